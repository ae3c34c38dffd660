package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.ImageConfigModel;

/**
 * Product listing screen that receives filter choices from FilterBottomSheet and results from
 * other activities.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {
    private TextView filterText;
    private LinearLayout headerLayout = null;
    TextView statusTextView = null;
    AlertDialog dialog = null;
    /**
     * Starts in grid mode; onCreateViewHolder reads this flag each time it builds a holder.
     */
    private boolean isGridView = true;
    private String columnMode = "1";

    private ImageConfigModel imageConfig;
    private int halfWidthPx;
    private int customImageSize;

    /**
     * Routes messages by their what code to the response, filter, refresh and sort handlers. Codes
     * not listed go to Handler's own handling.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10:
                    handleProductResponse(msg);
                    break;

                case 12:
                    handleFilterResponse(msg);
                    break;

                case 59:
                    handleFilterSettings(msg);
                    break;
                case 33:
                    refreshItem(msg);
                    break;

                case 34:
                    applySortOrder(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Maps view types to holders: 0 is the search placeholder, 1 and 3 are products, 2 is the
     * footer and 4 is the promo banner. Any other type leaves viewHolder null.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View footerView;
        private int cachedWidth;
        private final int columnCount;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Both sizes stay -1 whenever a branch below sets none, which covers the single-column
            // original layout and the plain list layout. ProductItemViewHolder receives -1 in
            // those cases.
            int display_width = -1;
            int display_height = -1;
            switch (viewType) {
                case 1: {
                    View itemView;
                    if (isGridView) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    if (viewType == 3) {
                                        display_height = customImageSize;
                                        display_width = customImageSize;
                                    } else {
                                        display_width = halfWidthPx;
                                        // Square grid cell is as wide as half the width, with two
                                        // and a half item margins taken off the height, so the
                                        // image sits slightly wider than tall. For example,
                                        // halfWidthPx 540 and a margin of 8 px give 540 by 520. A
                                        // 7 px margin gives 17.5, which truncates to 17, giving a
                                        // height of 523.
                                        display_height = halfWidthPx - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    // columnMode is compared by string. Only "2" picks the
                                    // two-column layout; any other value, including the default
                                    // "1", falls to the other layout.
                                    if (columnMode.equals("2")) {
                                        // Inflating with a null root drops the layout_* attributes
                                        // of the layout's root view, so the view gets default
                                        // parameters until RecyclerView supplies its own.
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    if (viewType == 3) {
                                        display_width = customImageSize;
                                        // Custom-size vertical cell keeps a 2:3 ratio with no
                                        // margin cut. For example, customImageSize 300 gives 300
                                        // by 450.
                                        display_height = (int) (customImageSize * 1.5);
                                    } else {
                                        display_width = halfWidthPx;
                                        // Vertical grid cell is 2:3 before the same margin cut.
                                        // The product and the margin are truncated separately. For
                                        // example, halfWidthPx 540 and an 8 px margin give 810 -
                                        // 20 = 790.
                                        display_height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (columnMode.equals("2")) {
                                        display_width = halfWidthPx;
                                        // The original-ratio layout takes its height from a fixed
                                        // dimension and only its width from the screen.
                                        display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        // Single-column original layout gets no size, so width and
                                        // height stay -1.
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }
                        } else {
                            if (columnMode.equals("2")) {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                display_width = halfWidthPx;
                                display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = display_width;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "vertical":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    // List rows share the fixed product_listitem_width. Vertical
                                    // images are 1.5 times taller, so a 100 px width gives a 150
                                    // px height.
                                    display_height = (int) (display_width * 1.5);
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    // Unknown image_view_type values fall here and use the plain
                                    // list layout with no size set.
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                        } else {
                            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    viewHolder = new ProductItemViewHolder(itemView, display_width, display_height);
                }
                break;
                // Built like type 1, except that square and vertical grid cells are sized from
                // customImageSize instead of halfWidthPx.
                case 3: {
                    View itemView;
                    if (isGridView) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    if (viewType == 3) {
                                        display_height = customImageSize;
                                        display_width = customImageSize;
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = halfWidthPx - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    if (viewType == 3) {
                                        display_width = customImageSize;
                                        display_height = (int) (customImageSize * 1.5);
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (columnMode.equals("2")) {
                                        display_width = halfWidthPx;
                                        display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }
                        } else {
                            if (columnMode.equals("2")) {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                display_width = halfWidthPx;
                                display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = display_width;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "vertical":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = (int) (display_width * 1.5);
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                        } else {
                            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    viewHolder = new ProductItemViewHolder(itemView, display_width, display_height);


                }
                break;


                case 2: {

                    // Every footer holder wraps the one footerView instance passed to the adapter
                    // rather than inflating a new view.
                    viewHolder = new EmptyViewHolder(footerView);
                }
                break;

                case 0: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new DummyViewHolder(itemView);
                }
                break;
                case 4: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                }
                break;
            }
            return viewHolder;
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View v) {
                super(v);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View v) {
                super(v);
                RelativeLayout room_layout = (RelativeLayout) v.findViewById(R.id.home_dummy_layout);
                // The params type must match the parent ViewGroup, so this assumes
                // home_dummy_layout sits inside a RelativeLayout. The height is fixed at
                // top_margin_60 and the width fills the parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));
                room_layout.setLayoutParams(layoutParams);
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View v) {
                super(v);
                collectionsLayout = v.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

    }
}
