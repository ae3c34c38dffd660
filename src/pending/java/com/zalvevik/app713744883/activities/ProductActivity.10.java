package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.reporting.ErrorReportConstants;
import privaza.android.baselib.reporting.ErrorReportTask;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener,
        ActivityResultListener {

    TextView sortText = null;
    TextView filterText = null;
    SortClickListener sortListener = null;
    AlertDialog dialog = null;
    FilterClickListener filterListener = null;
    private CategoryModel category;
    private IntegrationsModel integrations;
    private ArrayList<FilterModel> filters;
    private ArrayList<ProductModel> products = null;
    private DotProgressBar progressBar;
    private LayoutInflater inflater;
    private ArrayList<SortItems> sortItems = null;
    /**
     * Read when each view holder is built. Holders already created keep the layout they were built
     * for.
     */
    private boolean isGridView = true;
    private int halfWidthPx;

    private boolean transparentBackground = false;
    /**
     * Compared as a string; only "2" enables the two-column styling in the item holder.
     */
    private String columnMode = "1";

    /**
     * An empty string means no sort order is applied or forwarded.
     */
    private String sortOrder = "";

    private TextView headerTitle;

    public AppInfoHelper appConfig;
    private BottomSheetDialog filterSheet;

    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppLogger.log("PLPg-FilterOnClickListener-onClick");
            // When offline, no filter screen or dialog opens; only the unavailable-network message
            // is shown.
            if (networkChecker.isConnected()) {
                try {
                    // The list is created before it is put in the intent, so the filter screen
                    // always receives a list, possibly empty, never null.
                    if (filters == null)
                        filters = new ArrayList<>();
                    Intent okToCallParent = null;
                    try {
                        String filterversion = preferences.getString("filter_version", "");
                        // Only "filter_v1.0" and "filter_v1.2" are matched, ignoring case. Any
                        // other value, including a missing preference, opens FilterActivity3.
                        if (!TextUtils.isEmpty(filterversion) && filterversion.equalsIgnoreCase("filter_v1.0")) {
                            okToCallParent = new Intent(v.getContext(), FilterActivity2.class);
                        } else if (!TextUtils.isEmpty(filterversion) && filterversion.equalsIgnoreCase("filter_v1.2")) {
                            // This branch shows the filter inline and leaves okToCallParent null,
                            // so the launch block below is skipped.
                            showFilterDialog();
                        } else
                            okToCallParent = new Intent(v.getContext(), FilterActivity3.class);

                        if (okToCallParent != null) {

                            okToCallParent.putExtra(getString(R.string.list), filters);
                            if (integrations != null) {
                                okToCallParent.putExtra(getString(R.string.integrations), integrations);
                            }
                            okToCallParent.putExtra(getString(R.string.categorymodel), category);
                            okToCallParent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            // Sort order is forwarded only when one is set, so the filter screen
                            // sees no extra at all rather than an empty string.
                            if (!TextUtils.isEmpty(sortOrder)) {
                                okToCallParent.putExtra("sort_order", sortOrder);
                            }
                            // The chosen filter screen returns its result under request code 101,
                            // so the result handler must check for this same code.
                            startActivityForResult(okToCallParent, 101);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                        // Failures while reading the preference or starting the screen are
                        // reported here. The click is then dropped without a user message.
                        new ErrorReportTask(ProductActivity.this, e, ErrorReportConstants.REPORT_ADDRESS, ErrorReportConstants.REPORT_SUBJECT, getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorReportConstants.REPORT_ADDRESS, ErrorReportConstants.REPORT_SUBJECT, getClass().getSimpleName()).execute();
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

    }

    private class SortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLogger.log("PLPg-SortOnClickListener-onClick");
            if (sortItems.size() > 0) {
                // Sorting is offered only when sort options exist and products have loaded;
                // otherwise the click does nothing.
                if (products != null && products.size() > 0) {
                    String sortingLayout_id = preferences.getString("sorting_layout_id", "");
                    // "version_1", ignoring case, selects the dialog; any other or missing value
                    // uses the bottom sheet below.
                    if (!TextUtils.isEmpty(sortingLayout_id) && sortingLayout_id.equalsIgnoreCase("version_1")) {

                        showSortDialog();

                    } else {
                        filterSheet = new BottomSheetDialog(ProductActivity.this);
                        // The window animation is set before show() so it applies to the opening
                        // transition.
                        filterSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                        View v_dl = inflater.inflate(R.layout.item_recyclerview_view, null);
                        RecyclerView optionListView = (RecyclerView) v_dl.findViewById(R.id.option_listview);
                        filterSheet.setContentView(v_dl);
                        filterSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The sheet is forced to fully expanded once shown, so the whole
                                // sort list is visible instead of only the collapsed peek height.
                                // design_bottom_sheet is the Material container that holds the
                                // content view.
                                BottomSheetDialog d = (BottomSheetDialog) dialog;
                                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
                        // Names are copied in sortItems order, so adapter position i stands for
                        // sortItems.get(i).
                        ArrayList<String> sorting_items = new ArrayList<>();
                        for (int i = 0; i < sortItems.size(); i++) {
                            sorting_items.add(sortItems.get(i).getName());
                        }
                        optionListView.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayout.VERTICAL, false));
                        optionListView.setHasFixedSize(true);
                        optionListView.setAdapter(new SortAdapter(sorting_items));
                        filterSheet.show();
                    }
                }
            }
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each message code is routed to its handler; codes not listed here fall through to
            // the base Handler.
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
                    applySortOrder(msg);
                    break;
                case 34:
                    refreshItem(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int columnCount;
        private final Context context;
        private String alignment;
        private int cachedWidth;

        public class ProductItemViewHolder extends RecyclerView.ViewHolder {

            DotProgressBar stickerProgress;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            TextView titleText;
            TextView discountedPriceText;
            TextView mrpText;
            TextView outOfStockText;
            ImageView productImage;
            ImageView wishIcon;
            ImageView stickerImage;
            ImageView shareIcon;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            ImageView videoPlayIcon;
            LinearLayout additionalLabelLayout;
            LinearLayout stickerLayout;
            LinearLayout gridItemLayout;
            LinearLayout topLeftActions;
            LinearLayout topRightActions;
            LinearLayout bottomLeftActions;
            LinearLayout bottomRightActions;
            LinearLayout ratingContainer;
            LinearLayout actionLayout;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            RatingBar ratingBar;
            TextView reviewCountText;
            TextView discountPercentText;
            TextView shopTheLookButton;
            DotProgressBar imageProgress;
            TextView stickerTitle;
            Button addToCartButton;
            int position;
            View itemView;

            /**
             * width and height use -1 to mean "not supplied". In grid mode, a width of -1 falls
             * back to halfWidthPx for the product and shop-the-look images.
             */
            public ProductItemViewHolder(View view, int width, int height) {
                super(view);
                itemView = view;


                this.discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                ratingContainer = (LinearLayout) view.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = (LinearLayout) view.findViewById(R.id.layout_addtional_lable);


                // Grid and list items use different view ids. Fields bound only in one branch stay
                // null in the other, for example addToCartButton in grid mode and the promo and
                // shop-the-look views in list mode.
                if (isGridView) {
                    promoBannerProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = (ImageView) view.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = (ImageView) view.findViewById(R.id.imageview_product_promo_banner);
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = (TextView) view.findViewById(R.id.btn_shopthelook);
                    gridItemLayout = (LinearLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                    titleText = (TextView) view.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) view.findViewById(R.id.imageview_product);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = halfWidthPx;
                        shopTheLookImage.getLayoutParams().width = halfWidthPx;
                    }

                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        // The promo banner, its layout and its progress bar are taller than the
                        // other images by the top_margin_60 dimension. For example, a height of
                        // 400 px with that dimension resolving to 90 px gives 490 px.
                        promoBannerImage.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }

                    // Only two-column mode binds the corner action layouts and restyles the card.
                    // In other modes those fields stay null.
                    if (columnMode.equals("2")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);

                        FlowLayout layout = (FlowLayout) view.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, price rows and
                        // additional labels. alignment must be non-null when this runs.
                        if (!ProductAdapter.this.alignment.equals("center")) {
                            LinearLayout layoutTitle = (LinearLayout) view.findViewById(R.id.linear_layout_product_title);
                            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.linear_layout_price);
                            layoutTitle.setGravity(Gravity.START);
                            layout1.setGravity(Gravity.START);
                            layout1.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setGravity(Gravity.START);
                            // The cast requires the price view's parent to be a FlowLayout.
                            // Setting the params back makes the view request a new layout.
                            FlowLayout.LayoutParams param = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(param);
                            // Some item layouts have no additional-label container, so it is
                            // restyled only when present.
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(param2);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            layout.setGravity(Gravity.CENTER);
                        }

                        CardView cv = (CardView) view.findViewById(R.id.product_grid_item_cardview);
                        // Card and inner layout share one background colour, chosen by
                        // transparentBackground, so the two always match.
                        cv.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        // The card gets the same top_margin_1 margin on all four sides.
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1)
                        );
                        cv.setLayoutParams(layoutParams);

                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);


                    }
                } else {
                    titleText = (TextView) view.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = (ImageView) view.findViewById(R.id.imgView_remove_product);
                    addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = (LinearLayout) view.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) view.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) view.findViewById(R.id.txt_sticker_title);
                // This runs after the grid branch and sets productImage to the supplied size. A
                // height of -1 here equals LayoutParams.MATCH_PARENT.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = (DotProgressBar) view.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = (RatingBar) view.findViewById(R.id.product_review_ratingbar);
                reviewCountText = (TextView) view.findViewById(R.id.product_review_TextView);
                outOfStockText = (TextView) view.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = (ImageView) view.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
                // This must stay after productImage and imageProgress are looked up, because both
                // are passed to the tracker together with the adapter's context.
                AnalyticsTracker.INSTANCE.bind(context, productImage, imageProgress);
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View view) {
                super(view);
                collectionsLayout = view.findViewById(R.id.home_screen_collections_LinearLayout);
            }

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummyContainer = view.findViewById(R.id.home_dummy_layout);
                // Placeholder rows fill the width and have a fixed height of the top_margin_60
                // dimension.
                dummyContainer.setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }
    }
}
