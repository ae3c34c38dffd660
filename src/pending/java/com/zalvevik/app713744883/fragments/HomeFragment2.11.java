package com.zalvevik.app713744883.fragments;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.LayoutModel;

/**
 * Home screen fragment that renders its layout sections (banners, promos, product shelves)
 * in a RecyclerView.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private ArrayList<LayoutModel> visibleLayouts;

    // Default product image width, used when no explicit width is given.
    private int containerHeight;

    private RelativeLayout layoutContainer;
    private boolean hasLoaded;

    public ArrayList<LayoutModel> layoutModels;
    private HomeAdapter adapter;
    boolean isLoading = false;

    public boolean isEmpty = false;

    // Measured height of a horizontally scrolled product item; reused by the trailing arrow item.
    private int gridHeight = 0;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so replies
     * delivered to this Messenger run on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHander());

    /**
     * Dispatches incoming messages by their code.
     */
    private class MessageHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Code 10 carries a collection response, 55 a products response and 59 a wishlist
            // response. Any other code goes to the default Handler.
            if (what != 10) {
                if (what != 55) {
                    if (what != 59) {
                        super.handleMessage(msg);
                    } else {
                        HomeFragment2.this.handleWishlistResponse(msg);
                    }
                } else {
                    HomeFragment2.this.handleProductsResponse(msg);
                }
            } else {
                HomeFragment2.this.handleCollectionResponse(msg);
            }
        }
    }

    /**
     * Adapter for the products of one collection shelf.
     */
    public class CollectionProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Bitmap errorBitmap = null;
        /**
         * The defaults "1" and "center" apply to any holder built before these fields are changed.
         */
        private String gridType = "1";
        /**
         * enabled and errorBitmap are not read by any holder code.
         */
        private boolean enabled = true;
        private String contentAlignment = "center";
        private LayoutModel layout;

        /**
         * Holder for a single product card.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            /**
             * Everything from here to the end of the constructor is resolved once per holder;
             * views missing from the inflated layout stay null.
             */
            int itemPosition;
            View view;
            LinearLayout gridItemLayout;
            DotProgressBar imageProgressBar, promoBannerProgress, shopTheLookProgress, stickerProgress;
            ImageView promoBannerImage, removeIcon, productImage, shopTheLookImage, stickerImage, videoPlayIcon;
            TextView productNameText, outOfStockText, txtPriceMRP, txtPriceDiscounted, shopTheLookButton, stickerTitle,
                    reviewText, discountPercentText;

            RatingBar reviewRatingBar;
            Button addToCartButton;
            LinearLayout stickerLayout, ratingContainer, addAdditionLayout, actionLayout;
            LinearLayout topLeftActions, topRightActions, bottomLeftActions, bottomRightActions;

            RelativeLayout promoBannerLayout, shopTheLookLayout;

            public ProductViewHolder(View v, int imageWidgth, int imageHeight) {
                super(v);

                view = v;

                imageProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_progressBar);
                txtPriceDiscounted = (TextView) v.findViewById(R.id.txt_price_discounted);
                txtPriceMRP = (TextView) v.findViewById(R.id.txt_price_mrp);
                ratingContainer = (LinearLayout) v.findViewById(R.id.product_review_ratingbar_LinearLayout);
                addAdditionLayout = (LinearLayout) v.findViewById(R.id.layout_addtional_lable);

                // Holders read the adapter's layout, gridType and contentAlignment while they are
                // built, so those must be set before any holder is created. Layout id "1" and the
                // three horizontal ids use the title and image views under the second set of ids;
                // every other layout id uses the grid ids.
                if (!layout.getLayout_id().equalsIgnoreCase("1") && !layout.getLayout_id().equals("horizontal_scroll") && !layout.getLayout_id().equals("horizontal_grid") && !layout.getLayout_id().equals("horizontal_carousel")) {
                    // layout Grid
                    productNameText = (TextView) v.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
                    removeIcon = (ImageView) v.findViewById(R.id.imgView_remove_product);

                } else {
                    productNameText = (TextView) v.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) v.findViewById(R.id.imageview_product);
                    removeIcon = (ImageView) v.findViewById(R.id.imageview_wish_icon);
                    gridItemLayout = (LinearLayout) v.findViewById(R.id.product_grid_item_LinearLayout);

                    // Only layout "1" with grid type "2" wires the four corner action containers
                    // here and gives the card an equal top_margin_1 margin on all four sides.
                    if (gridType.equals("2") && layout.getLayout_id().equalsIgnoreCase("1")) {
                        topLeftActions = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);

                        if (layout.getLayout_id().equalsIgnoreCase("1")) {
                            CardView cardView = (CardView) v.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(
                                    (int) (context.getResources().getDimension(R.dimen.top_margin_1)),
                                    (int) (context.getResources().getDimension(R.dimen.top_margin_1)),
                                    (int) (context.getResources().getDimension(R.dimen.top_margin_1)),
                                    (int) (context.getResources().getDimension(R.dimen.top_margin_1))
                            );
                            cardView.setLayoutParams(params);
                        }

                        FlowLayout flowLayout = (FlowLayout) v.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, the price row
                        // and the price flow layout. The price row is laid out horizontally and
                        // the additional labels span the full width.
                        if (!(contentAlignment.equals("center"))) {
                            LinearLayout prText = (LinearLayout) v.findViewById(R.id.linear_layout_product_title);
                            LinearLayout prPriceText = (LinearLayout) v.findViewById(R.id.linear_layout_price);
                            prText.setGravity(Gravity.START);
                            prPriceText.setGravity(Gravity.START);
                            prPriceText.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams mrpParam = (FlowLayout.LayoutParams) txtPriceMRP.getLayoutParams();
                            txtPriceMRP.setLayoutParams(mrpParam);
                            if (addAdditionLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                addAdditionLayout.setLayoutParams(params);
                                addAdditionLayout.setGravity(Gravity.START);
                            }
                        } else {
                            flowLayout.setGravity(Gravity.CENTER);

                        }
                        // The rating row is always centred horizontally, whatever the content
                        // alignment.
                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerImage = (ImageView) v.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) v.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) v.findViewById(R.id.btn_shopthelook);
                    promoBannerProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    // Grid type "2" wires the corner action containers for every horizontal
                    // layout, not only layout "1".
                    if (gridType.equals("2")) {
                        topLeftActions = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }

                    // -1 means "keep the inflated size". The promo banner is taller than the image
                    // by top_margin_50: with a 300 px image and that dimension at 50 px, the
                    // banner is 350 px.
                    if (imageHeight != -1) {
                        promoBannerImage.getLayoutParams().height = (int) HomeFragment2.this.getResources().getDimension(R.dimen.top_margin_50) + imageHeight;
                        promoBannerLayout.getLayoutParams().height = (int) HomeFragment2.this.getResources().getDimension(R.dimen.top_margin_50) + imageHeight;
                        shopTheLookProgress.getLayoutParams().height = imageHeight;
                        shopTheLookImage.getLayoutParams().height = imageHeight;
                    }

                    // Only the banner and shop-the-look containers get the explicit width. The
                    // product image itself is sized further down.
                    if (imageWidgth != -1) {
                        promoBannerImage.getLayoutParams().width = imageWidgth;
                        promoBannerLayout.getLayoutParams().width = imageWidgth;
                        shopTheLookLayout.getLayoutParams().width = imageWidgth;
                    }
                }


                stickerLayout = (LinearLayout) v.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) v.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) v.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) v.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) v.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) v.findViewById(R.id.product_action_linearLayout);

                reviewRatingBar = (RatingBar) v.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) v.findViewById(R.id.product_review_TextView);

                videoPlayIcon = (ImageView) v.findViewById(R.id.imageView_video_play);

                discountPercentText = (TextView) v.findViewById(R.id.txt_discount_percent);

                addToCartButton = (Button) v.findViewById(R.id.btn_add_to_cart);

                try {

                    // Size the product image from the given dimensions, or fall back to the default width
                    if (imageWidgth != -1) {
                        productImage.getLayoutParams().width = imageWidgth;
                        productImage.getLayoutParams().height = imageHeight;
                    } else {
                        // With no explicit width, only the width changes, to containerHeight; the
                        // height stays as inflated.
                        productImage.getLayoutParams().width = containerHeight;
                    }

                } catch (Exception e) {
                    e.getMessage();
                }

                if (layout.getLayout_id().equals("horizontal_scroll")) {
                    // Horizontal items are one pixel wider than the image: a 300 px image gives a
                    // 301 px item. This relies on a real width being passed, because -1 gives a
                    // width of 0.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidgth + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(params);

                    // One-shot listener: it removes itself on the first layout pass and stores the
                    // measured item height in the fragment-wide gridHeight. The arrow holder reads
                    // that value, and the last item measured overwrites it.
                    gridItemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            gridItemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            gridItemLayout.getMeasuredWidth();
                            gridHeight = gridItemLayout.getMeasuredHeight();
                        }
                    });

                    if (gridType.equals("2")) {
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        txtPriceMRP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        txtPriceDiscounted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        // Every child of addAdditionLayout must contain a txt_discount_message
                        // view, and addAdditionLayout must be present here. Otherwise the cast or
                        // setLines throws, because this branch does not check for null.
                        int count = addAdditionLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            TextView txt_additional_label;
                            txt_additional_label = (TextView) addAdditionLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            txt_additional_label.setLines(1);
                            txt_additional_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                } else if (layout.getLayout_id().equalsIgnoreCase("1")) {
                    if (gridType.equals("2")) {
                        // The params class must match the item's parent. Grid type "2" fills the
                        // frame in both directions, and other grid types use LinearLayout params
                        // that wrap the height.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        gridItemLayout.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridItemLayout.setLayoutParams(params);
                    }
                } else if (layout.getLayout_id().equals("horizontal_carousel") || layout.getLayout_id().equals("horizontal_grid")) {

                    // The left-aligned app setting indents the additional labels by 10 raw pixels,
                    // not dp.
                    if (appSettings.isLeftAligned() && addAdditionLayout != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 0, 0);
                        addAdditionLayout.setLayoutParams(params);
                        addAdditionLayout.setGravity(Gravity.START);
                    }
                    if (ratingContainer != null) {
                        // Carousel and horizontal grid items clamp the rating row to the
                        // top_margin_5 height.
                        ratingContainer.getLayoutParams().height = (int) HomeFragment2.this.getResources().getDimension(R.dimen.top_margin_5);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidgth + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(params);

                    // Same shrinking as the horizontal scroll case, but prices are also kept to
                    // one line.
                    if (gridType.equals("2")) {
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        txtPriceMRP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        txtPriceMRP.setLines(1);
                        txtPriceDiscounted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        txtPriceDiscounted.setLines(1);

                        int count = addAdditionLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            TextView txt_additional_label;
                            txt_additional_label = (TextView) addAdditionLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            txt_additional_label.setLines(1);
                            txt_additional_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                    // Shrinks the shop-the-look label to fit the narrow carousel card. Errors here
                    // are ignored.
                    try {
                        if (shopTheLookButton != null) {
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Runs for every layout id, after productImage has been resolved by one of the
                // branches above.
                com.zalvevik.app713744883.checkout.AnalyticsTracker.AnalyticsTracker.attachProgressBar(context, productImage, this.imageProgressBar);
            }
        }

        /**
         * Arrow view type holder
         */
        public class CollectionArrowViewHolder extends RecyclerView.ViewHolder {

            ImageView arrowImage;
            RelativeLayout itemLayout;

            /**
             * i is the item width and j the fallback height used until a product item has been
             * measured.
             */
            public CollectionArrowViewHolder(View view, int i, int j) {
                super(view);
                arrowImage = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                // A gridHeight below 1 means no product item has been measured yet, so the passed
                // fallback height j is used and kept in gridHeight for later arrows.
                if (gridHeight < 1)
                    gridHeight = j;
                // Width is i + 1 to match the product items, which are sized imageWidgth + 1 wide.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(i + 1, gridHeight);
                itemLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Recycler view adapter to contain items in recycler view.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int currentPosition = 0;

        @Override
        public int getItemViewType(int position) {
            // The position indexes layoutModels directly, so the list must be set and hold at
            // least getItemCount() entries. Switching on a null type throws NullPointerException.
            LayoutModel item = layoutModels.get(position);
            String secondType = item.getType();

            switch (secondType) {
                // Promos with layout id "1" or "square" share the rectangular banner layout (0).
                // Every other promo layout id gets the circle layout (1).
                case "promo":
                    if (item.getLayout_id().equalsIgnoreCase("1")) {
                        return 0;
                    } else if (item.getLayout_id().equalsIgnoreCase("square")) {
                        return 0;
                    } else {
                        return 1;
                    }

                case "animated_promo":
                    return 7;
                case "announcement_promo":
                    return 6;
                case "products":
                    return 4;

                case "staggered":
                    return 5;

                case "card_banner":
                    return 14;

                case "banner":
                    return 2;

                case "banner_dynamic_shelf":
                    return 12;

                case "limespot":
                    return 8;
                case "nosto":
                    return 19;
                case "dynamic_shelf":
                    return 10;

                case "tab_banner":
                    return 13;

                case "banner_grid":
                    return 16;

                case "webview":
                    return 11;

                case "productcollection":
                    return 3;

                case "data_source_api":
                    return 18;

                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
            }

            // Unknown types fall back to the rectangular promo view type.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            // Every inflate passes a null root, so layout_* attributes on each root view are
            // dropped and RecyclerView supplies default item params.
            switch (viewType) {
                case 0:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    return new CollectionHolder(v);
                case 2:
                // Static banners and banners on dynamic shelves share one pager layout and holder.
                case 12:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    return new BannerViewHolder(v);
                case 3:
                // Collection, nosto, products and limespot rows (3, 19, 4, 8) all inflate the same
                // collection-products layout.
                case 19:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new ProductListAdapter(v);
                case 4:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new ProductListAdapter(v);

                case 5:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    return new HorizontalHolder(v);

                case 6:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);

                case 7:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);
                case 9:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new EmptyHolder(v);
                case 10:
                case 14:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);
                case 13:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);
                case 16:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);

                case 11:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);

                case 18:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionHolder(v);

                case 8:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new ProductListAdapter(v);

                // getItemViewType never returns a type without a case here, so this null is
                // reached only for unmapped types.
                default:
                    return null;
            }
        }

        /**
         * Main Staggered list (it holds all the staggered collection in itself)
         */
        public class HorizontalHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalHolder(View v) {
                super(v);
                horizontalLayout = (LinearLayout) v.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        public class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View v) {
                super(v);
            }
        }

        public class CollectionHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            TextView viewAllText;
            RelativeLayout viewAllLayout;

            public CollectionHolder(View v) {
                super(v);
                collectionsLayout = (LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) v.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) v.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);

            }
        }

        /**
         * Banner list holder
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            AutoScrollViewPager pager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            View view;

            public BannerViewHolder(View v) {
                super(v);
                view = v;
                pager = (AutoScrollViewPager) v.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);


            }
        }
    }
}
