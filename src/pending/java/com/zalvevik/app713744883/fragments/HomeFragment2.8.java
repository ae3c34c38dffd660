package com.zalvevik.app713744883.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import java.util.ArrayList;
import privaza.android.baselib.common.AppData;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Home screen fragment. Product rows are built by the inner ProductListAdapter, and replies sent
 * to messenger are routed by their what code.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {
    private HomeAdapter adapter;
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    int bottomMargin = 0;
    private AppInfoHelper productLoader;
    public ArrayList<LayoutModel> layoutModels;
    private int containerHeight;
    private RelativeLayout containerLayout;
    private ImageConfigModel imageConfig;
    private boolean hasLoaded;


    /**
     * These what codes must match the values used by whoever sends to messenger. Other codes fall
     * through to Handler's default handleMessage, which does nothing with them.
     */
    private static final int WISHLIST_RESPONSE = 10;
    private static final int PRODUCTS_RESPONSE = 59;
    private static final int COLLECTION_RESPONSE = 55;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * messages sent to this messenger are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WISHLIST_RESPONSE: {
                    handleWishlistResponse(msg);
                    break;
                }
                case PRODUCTS_RESPONSE: {
                    handleProductsResponse(msg);
                    break;
                }
                case COLLECTION_RESPONSE: {
                    handleCollectionResponse(msg);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // The clicked view's tag must hold its Integer adapter position. A missing
                    // tag, a wrong type or a stale position throws, and the exception is reported
                    // through ErrorReportTask instead of crashing.
                    int position = (int) view.getTag();
                    ProductModel p = products.get(position);
                    AppLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + p.getProduct_id());
                    AnalyticsTracker.INSTANCE.track(context, p, getString(R.string.tag_analytics_home));

                } catch (Exception e) {
                    new ErrorReportTask(context, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, this.getClass().getSimpleName()).execute();

                }
            }
        }

        public class CollectionArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout itemLayout;

            public CollectionArrowViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.register_button_color));
                itemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);

                // gridHeight belongs to the fragment and is set only by the first arrow holder
                // created while it is below 1. Later holders keep that value and ignore their own
                // height argument, so all arrow cards share one height.
                if (gridHeight < 1) {
                    gridHeight = height;
                }
                // The width is padded by one pixel, so 300 becomes 301. FrameLayout params assume
                // itemLayout sits inside a FrameLayout.
                itemLayout.setLayoutParams(new FrameLayout.LayoutParams(width + 1, gridHeight));
            }
        }

        private ArrayList<ProductModel> products;
        private Bitmap likeIcon = null;
        private Bitmap errorBitmap = null;
        private ProductClickListener handler = null;
        private AddToCartClickListener actionClickListener = null;
        private ShareClickListener shareListener = null;
        private int columnCount = 0;
        private LayoutModel layout;
        private String actionItemsJson;
        private String gridType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String contentAlignment = "center";

        public ProductListAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            layout = layoutModel;
            // Both icons are decoded once per adapter rather than once per row.
            likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            handler = new ProductClickListener(layoutModel.getPosition());
            actionClickListener = new AddToCartClickListener(layoutModel, true);
            shareListener = new ShareClickListener();
            // Product actions are read from preferences once, when the adapter is built, with an
            // empty string when unset.
            actionItemsJson = preferences.getString(getString(R.string.product_actions_home), "");
            // With no config, every field keeps its default: grid type "1", center alignment, and
            // price, original price and discount all shown.
            if (AppData.config != null) {
                // Layout "2" skips the grid settings, so it keeps gridType "1" and center
                // alignment. The price and discount flags still apply to it.
                if (!layoutModel.getLayout_id().equals("2")) {
                    // Each key is read only when its object exists and the key is not null. A read
                    // that throws leaves the field default in place.
                    if (AppData.config.gridConfigJsonObject != null && !AppData.config.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            gridType = AppData.config.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {

                        }
                    }
                    if (AppData.config.gridConfigJsonObject != null && !AppData.config.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            contentAlignment = AppData.config.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppData.config.percentageConfigJsonObject != null && !AppData.config.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showDiscount = AppData.config.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppData.config.originalPriceConfigJsonObject != null && !AppData.config.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppData.config.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppData.config.priceConfigJsonObject != null && !AppData.config.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppData.config.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }

        }

        /**
         * columnCount stays 0 when the one-argument constructor is used.
         */
        public ProductListAdapter(LayoutModel layoutModel, int columnCount) {
            this(layoutModel);
            this.columnCount = columnCount;
        }

        /**
         * Only the slot at exactly the limit index is the arrow footer. With limit 6, positions 0
         * to 5 are products and 6 is the footer. A limit of 0 or below turns the footer off.
         */
        public boolean isLimitPosition(int position) {
            return (layout.getLimit() > 0 && position == layout.getLimit());
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitPosition(position)) {
                return 2;
            } else
                return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int itemWidth;
            int height;
            View root = null;
            // Views are inflated without a parent, so layout_ attributes on the root element in
            // XML are not applied.
            switch (viewType) {
                case 1:
                    switch (layout.getLayout_id()) {
                        case "1": {
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                // getImage_view_type must not return null here, since a switch on
                                // a null String throws NullPointerException.
                                switch (imageViewType) {
                                    case "square":
                                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        // Square cells take the container height less the bottom
                                        // margin as width, then trim 2.5 item margins for height.
                                        // With containerHeight 400, margin 20 and item_margin 8,
                                        // width is 380 and height is 380 - 20 = 360.
                                        itemWidth = containerHeight - margin;
                                        height = itemWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        // Grid type "2" picks product_grid_item_2 for every image
                                        // type. Other grid types use product_grid_item_1 for
                                        // square and vertical, and product_grid_item otherwise.
                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                                break;
                                        }
                                        break;

                                    case "vertical":
                                        margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        itemWidth = containerHeight - margin;
                                        // Vertical cells are 1.5 times as tall as wide before the
                                        // same trim. With the numbers above, 570 - 20 = 550. The
                                        // int casts truncate toward zero.
                                        height = (int) ((containerHeight - margin) * 1.5);
                                        height = height - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);

                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                                break;
                                        }
                                        break;

                                    default:
                                        // No size is derived for other image types, so -1 is
                                        // passed to the holder for both.
                                        itemWidth = -1;
                                        height = -1;
                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                                break;
                                        }
                                        break;

                                }
                            } else {
                                itemWidth = -1;
                                height = -1;
                                switch (gridType) {
                                    case "2":
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        break;
                                    default:
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        break;
                                }
                            }
                            break;
                        }
                        case "2": {
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                switch (imageViewType) {
                                    case "square":
                                        // List rows use the fixed product_listitem_width. Vertical
                                        // rows are 1.5 times taller, so 100 wide gives 150.
                                        itemWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = itemWidth;
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    case "vertical":
                                        itemWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = (int) (1.5 * itemWidth);
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    default:
                                        itemWidth = -1;
                                        height = -1;
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                        break;
                                }
                            } else {
                                itemWidth = -1;
                                height = -1;
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                            break;
                        }
                        case "horizontal_scroll":
                        case "horizontal_grid":
                        case "horizontal_carousel": {
                            // Horizontal layouts take their width from the
                            // item_grid_original_height dimension. Without a known image type the
                            // cell is square with no margin trim.
                            itemWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                switch (imageViewType) {
                                    case "square":
                                        height = itemWidth - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    case "vertical":
                                        height = (int) (1.5 * itemWidth);
                                        height = height - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    default:
                                        height = itemWidth;
                                        break;
                                }
                            } else {
                                height = itemWidth;
                            }
                            switch (gridType) {
                                case "2":
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    break;
                                default:
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                                    break;
                            }
                            break;
                        }
                        default:
                            itemWidth = -1;
                            height = -1;
                            break;
                    }

                    return new ProductViewHolder(root, itemWidth, height);
                case 2:
                    // The footer uses the same sizing as the horizontal layouts and always
                    // inflates the footer card layout.
                    itemWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    if (imageConfig != null) {
                        String imageViewType = imageConfig.getImage_view_type();
                        switch (imageViewType) {
                            case "square":
                                height = itemWidth - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                            case "vertical":
                                height = (int) (1.5 * itemWidth);
                                height = height - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                            default:
                                height = itemWidth;
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                        }
                    } else {
                        height = itemWidth;
                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                    }

                    return new CollectionArrowViewHolder(root, itemWidth, height);
            }
            // Not reached through getItemViewType, which yields only 1 or 2.
            return null;
        }


    }

}
