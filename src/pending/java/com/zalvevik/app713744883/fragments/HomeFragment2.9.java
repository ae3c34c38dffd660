package com.zalvevik.app713744883.fragments;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.cart.CartHelper;
import privaza.android.baselib.utils.config.AppConfig;
import privaza.android.baselib.utils.config.FeatureFlags;

/**
 * Home screen fragment. It keeps the cart, the wishlist manager, image loader and loading flags
 * that the nested product adapter reads while binding rows.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private View emptyView;
    private TextView errorDescription;
    private Button actionButton;
    private RelativeLayout overlayLayout;
    private RecyclerView recyclerView;
    boolean isLoading = false;

    private JSONObject customerConfig;
    private com.zalvevik.app713744883.checkout.AppInfoHelper productLoader;
    private HomeAdapter adapter; // Adapter class for the recyclerview

    public ArrayList<LayoutModel> layoutModels;
    private Gson gson = new Gson();
    private String logPrefix = "HomPgNew-";
    private LocalCart localCart;
    private com.imaging.loader.ImageLoader picasso;
    public boolean isRefreshing = false, isEmpty = false;
    private privaza.android.baselib.utils.CartManager wishlistManager;
    private Context context;
    /**
     * Created once with the fragment and never replaced, so any handle to this messenger stays
     * valid for the fragment's lifetime.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private boolean isFirstLoad = false;
    private boolean isRequestPending = false;
    private com.zalvevik.app713744883.checkout.FragmentCommunication bannerLoader;
    private int containerHeight;
    private boolean hasLoaded;
    /**
     * When true, every bind of a product card requests that product's prices on its own and writes
     * them straight into the card's two price views.
     */
    private boolean hasPendingLoad;
    private ProgressDialog progressDialog = null;
    int counter = 0;

    /**
     * Adapter for the product row of one home layout. View type 1 binds a product card, which may
     * instead show a promo banner or shop-the-look cell. View type 2 binds an arrow cell that
     * opens ProductActivity for the layout's category.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int columnCount = 0;
        private ArrayList<ProductModel> products;
        /**
         * gridType "2" moves the discount badge and icon actions into the card corners. Any other
         * value uses the inline discount text and the action strip.
         */
        private String actionItemsJson, gridType = "1";
        private boolean showPrice = true, showOriginalPrice = true, showDiscount = true;
        private Bitmap likeIcon = null, errorBitmap = null;
        private MessageHandler handler = null;
        private String contentAlignment = "center";
        private AddToCartClickListener actionClickListener = null;
        private ShareClickListener shareListener = null;
        private LayoutModel layout;

        // Collection arrow view holder
        public class CollectionArrowViewHolder extends RecyclerView.ViewHolder {

            ImageView arrowImage;
            RelativeLayout itemLayout;

            /**
             * The arrow cell's size comes from the grid cell passed in, except for its height,
             * which is shared through the fragment.
             */
            public CollectionArrowViewHolder(View itemView, int gridWidth, int gridHeight) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment2.this.hostActivity.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                // Only the first arrow cell sets the fragment-wide height. While the stored value
                // is 1 or more, later gridHeight arguments are ignored, so every arrow cell uses
                // that first height.
                if (HomeFragment2.this.gridHeight < 1)
                    HomeFragment2.this.gridHeight = gridHeight;

                // The width is one pixel wider than the grid width passed in, e.g. 180 becomes
                // 181.
                android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(gridWidth + 1, HomeFragment2.this.gridHeight);
                itemLayout.setLayoutParams(layoutParams);
            }
        }

        /**
         * The whole bind runs inside one try. Any exception is printed and leaves the holder bound
         * only up to the failing step.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, final int i) {

            try {
                switch (vh.getItemViewType()) {

                    case 1:
                        final ProductViewHolder gridItemHolder = (ProductViewHolder) vh;
                        final ProductModel productModel = products.get(i);

                        boolean defaultView = true;
                        ConfigModel promoBannerConfig = null;
                        // Promo and shop-the-look cells are possible only for layout id "1"
                        // (case-insensitive), "horizontal_scroll", "horizontal_grid" and
                        // "horizontal_carousel". Other layouts always get the default card.
                        if (layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll")
                                || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")) {
                            // The result is dereferenced without a null check. A null here ends
                            // this bind in the outer catch.
                            promoBannerConfig = productLoader.getPromoConfig(hostActivity, productModel);

                            // A non-null object1 means this position shows promo content instead
                            // of the product. A null object4 selects a plain promo banner, and
                            // "shop_the_look" selects the shop-the-look cell. Any other object4
                            // value falls through to the default card.
                            if (promoBannerConfig.object1 != null) {
                                if (promoBannerConfig.object4 == null) {
                                    defaultView = false;

                                    gridItemHolder.gridItemLayout.setVisibility(View.GONE);

                                    gridItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    productLoader.loadPromoBanner(hostActivity, promoBannerConfig, productModel,
                                            gridItemHolder.promoBannerLayout, gridItemHolder.promoBannerImage, gridItemHolder.promoBannerProgress,
                                            containerHeight, picasso);
                                } else {
                                    if (promoBannerConfig.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        defaultView = false;

                                        gridItemHolder.gridItemLayout.setVisibility(View.GONE);

                                        gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if (gridItemHolder.shopTheLookButton != null)
                                            gridItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        gridItemHolder.shopTheLookProgress.setVisibility(View.VISIBLE);
                                        productLoader.loadShopTheLook(hostActivity, promoBannerConfig, productModel,
                                                gridItemHolder.shopTheLookLayout, gridItemHolder.shopTheLookImage, gridItemHolder.shopTheLookProgress,
                                                containerHeight, picasso);
                                    }
                                }
                            }
                        }

                        // Holders are recycled, so the promo and shop-the-look layouts must be
                        // hidden again here. A holder last used for a promo would otherwise keep
                        // covering the product card.
                        if (defaultView) {
                            try {
                                gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridItemHolder.promoBannerLayout.setVisibility(View.GONE);
                                gridItemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButton != null)
                                    gridItemHolder.shopTheLookButton.setVisibility(View.GONE);
                            } catch (Exception ignore) {
                            }

                            // The add-to-cart button on the card is always hidden here. Cart
                            // actions come only from actionItemsJson below.
                            if (gridItemHolder.addToCartButton != null)
                                gridItemHolder.addToCartButton.setVisibility(View.GONE);

                            productLoader.addProductLabels(hostActivity, getString(R.string.tag_analytics_home), gridItemHolder.additionalLabelLayout, null, productModel, gridType, contentAlignment);

                            // For carousel rows in grid type 2, every label child must contain
                            // txt_discount_message. A child without it throws and ends the bind
                            // through the outer catch.
                            if (layout.getLayout_id().equals("horizontal_carousel")) {
                                if (gridType.equals("2")) {
                                    int count = gridItemHolder.additionalLabelLayout.getChildCount();
                                    for (int j = 0; j < count; j++) {
                                        TextView messageText = (TextView) gridItemHolder.additionalLabelLayout.getChildAt(j)
                                                .findViewById(R.id.txt_discount_message);
                                        messageText.setLines(1);
                                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                    }
                                }
                            }

                            // Both branches set alpha and visibility, so a recycled holder does
                            // not keep the dimmed out-of-stock look.
                            if (productModel.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1.0f);
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            // Titles are rendered as HTML. An empty or null title clears the text
                            // so a recycled holder shows no stale name.
                            if (!TextUtils.isEmpty(productModel.getTitle()))
                                gridItemHolder.productNameText.setText(Html.fromHtml(productModel.getTitle()));
                            else
                                gridItemHolder.productNameText.setText("");

                            // A one-element list is passed, so this issues one price request per
                            // bound product rather than one per row.
                            if (hasPendingLoad) {
                                ArrayList<ProductModel> tempProducts = new ArrayList<>();
                                tempProducts.add(productModel);
                                loadProductPrices(tempProducts, this, false, gridItemHolder.discountedPriceText, gridItemHolder.mrpText);
                            }

                            displayHelper.applyTitleStyle(productModel, gridItemHolder.productNameText);

                            // Reviews
                            if (customerConfig != null) {
                                // Review loading failures are swallowed, so the card still binds
                                // without reviews. The product id tag is set before the load
                                // starts.
                                try {
                                    gridItemHolder.reviewText.setTag(productModel.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.reviewText;
                                    configModel.object4 = gridItemHolder.reviewRatingBar;
                                    productLoader.loadReviews(hostActivity.getApplicationContext(), productModel, customerConfig, configModel);
                                } catch (Exception ignored) {
                                }
                            }

                            // Bring sticker layout to front by default
                            if (gridItemHolder.stickerLayout != null)
                                gridItemHolder.stickerLayout.bringToFront();

                            loadImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, productModel.getImageInfo(), layout.getLayout_id());

                            // The strike-through flag is OR-ed in, so repeated binds leave it set
                            // exactly once.
                            gridItemHolder.mrpText.setPaintFlags(gridItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // Only bottomLeftActions is checked, yet all four corner containers
                            // are cleared. A layout with bottomLeftActions must also have the
                            // other three. Clearing is needed because grid type 2 adds badge and
                            // icon views to the corners on every bind.
                            if (gridItemHolder.bottomLeftActions != null) {
                                gridItemHolder.bottomLeftActions.removeAllViews();
                                gridItemHolder.bottomRightActions.removeAllViews();
                                gridItemHolder.topRightActions.removeAllViews();
                                gridItemHolder.topLeftActions.removeAllViews();
                            }

                            try {
                                // Stickers, prices and discounts use only the first variant. With
                                // no variants this whole block is skipped and the price views keep
                                // whatever they last showed.
                                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {

                                    Variant variant = productModel.getVariantList().get(0);

                                    try {
                                        applyProductSticker(gridItemHolder.stickerContainer, gridItemHolder.stickerImage, gridItemHolder.stickerTitle,
                                                variant, productModel, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                    } catch (Exception ignore) {
                                    }

                                    float original_price = variant.getOriginal_price();
                                    float price = variant.getPrice();
                                    float discount = variant.getTotal_discount();

                                    // The compare price shows only when enabled and above zero. An
                                    // original_price of 0 hides it.
                                    if (showOriginalPrice && original_price > 0) {
                                        gridItemHolder.mrpText.setVisibility(View.VISIBLE);
                                        gridItemHolder.mrpText.setText(displayHelper.formatComparePrice(String.valueOf(original_price)));
                                    } else
                                        gridItemHolder.mrpText.setVisibility(View.GONE);

                                    if (showPrice) {

                                        productLoader.applyPriceStyle(hostActivity, gridItemHolder.discountedPriceText, variant, productModel);
                                        gridItemHolder.discountedPriceText.setText(displayHelper.formatPrice(String.valueOf(price), "product.price"));
                                    } else
                                        gridItemHolder.discountedPriceText.setVisibility(View.GONE);

                                    // Outside grid type 2 the discount goes into
                                    // discountPercentText. A discount of 0 also hides the compare
                                    // price, even if it was just shown above.
                                    if (showDiscount && !gridType.equals("2")) {
                                        if (gridItemHolder.discountPercentText != null) {
                                            if (discount > 0) {
                                                String percentage = displayHelper.formatDiscount(String.valueOf(discount));
                                                gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                            } else {
                                                // Both views are hidden together, so a product
                                                // without a discount shows a single price.
                                                gridItemHolder.mrpText.setVisibility(View.GONE);
                                                gridItemHolder.discountPercentText.setVisibility(View.GONE);
                                            }
                                        }

                                    } else if (gridType.equals("2")) {

                                        /* Checking for discount percentage position */
                                        if (discount > 0) {
                                            if (showDiscount) {
                                                // In grid type 2 the badge appears only when the
                                                // grid config has discount_percentage.position. A
                                                // fresh badge view is inflated on every bind, which
                                                // is why the corners are cleared above.
                                                if (AppConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                    JSONObject discountObject = AppConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                    if (discountObject.has("position")) {
                                                        LayoutInflater inflater = hostActivity.getLayoutInflater();
                                                        View discountView = inflater.inflate(R.layout.discount_textview, null);
                                                        TextView discountPercentage = (TextView) discountView.findViewById(R.id.txt_discount_percent);

                                                        String percentage = displayHelper.formatDiscount(String.valueOf(discount));
                                                        discountPercentage.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                                        // Only the four corner names are recognised. Any
                                                        // other position inflates the badge but adds it
                                                        // nowhere.
                                                        switch (discountObject.getString("position")) {
                                                            case "bottom-left":
                                                                if (gridItemHolder.bottomLeftActions != null)
                                                                    gridItemHolder.bottomLeftActions.addView(discountView);
                                                                break;
                                                            case "bottom-right":
                                                                if (gridItemHolder.bottomRightActions != null)
                                                                    gridItemHolder.bottomRightActions.addView(discountView);
                                                                break;
                                                            case "top-left":
                                                                if (gridItemHolder.topLeftActions != null)
                                                                    gridItemHolder.topLeftActions.addView(discountView);
                                                                break;
                                                            case "top-right":
                                                                if (gridItemHolder.topRightActions != null)
                                                                    gridItemHolder.topRightActions.addView(discountView);
                                                                break;
                                                        }
                                                    }
                                                }

                                            }
                                        } else {
                                            // INVISIBLE keeps the compare-price space, so cards
                                            // with and without a discount stay the same height.
                                            // GONE is used when compare prices are switched off.
                                            if (showOriginalPrice)
                                                gridItemHolder.mrpText.setVisibility(View.INVISIBLE);
                                            else
                                                gridItemHolder.mrpText.setVisibility(View.GONE);

                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            /* Adding actions */
                            if (!TextUtils.isEmpty(actionItemsJson)) {

                                try {
                                    // Removing all views before adding new ones
                                    gridItemHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionItemsJson)) {

                                        JSONArray actionJsonArray = new JSONArray(actionItemsJson);

                                        LayoutInflater inflater = hostActivity.getLayoutInflater();
                                        // Icon actions move into the card corners only for grid
                                        // type 2 in the same four layout ids that allow promo
                                        // cells.
                                        boolean isTwoColumn = false;
                                        if (gridType.equals("2"))
                                            if (layout.getLayout_id().equals("1") || layout.getLayout_id().equals("horizontal_scroll")
                                                    || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel"))
                                                isTwoColumn = true;

                                        // Each action entry needs "type" and "layout_id". A
                                        // missing key throws, skipping this and all later entries
                                        // for the card. The exception is printed in the catch
                                        // below.
                                        for (int j = 0; j < actionJsonArray.length(); j++) {

                                            JSONObject actionItemJson = actionJsonArray.getJSONObject(j);
                                            String type = actionItemJson.getString("type"), layout_id = actionItemJson.getString("layout_id");

                                            // layout_id "1" is an icon action (wishlist, share or
                                            // add to cart). "2" is the quantity stepper. Any other
                                            // value is the add-to-cart button.
                                            if (layout_id.equals("1")) {
                                                boolean shouldAddView = false;
                                                // In two-column mode the first inflation is
                                                // discarded and replaced by the smaller item layout.
                                                View tagView = inflater.inflate(R.layout.product_action_item, null);
                                                if (isTwoColumn)
                                                    tagView = inflater.inflate(R.layout.product_action_item_2, null);

                                                final ImageView iconImageView = (ImageView) tagView.findViewById(R.id.product_action_item_imgView);
                                                // The adapter position is captured for the wishlist
                                                // click, because the view tag is overwritten with
                                                // the same index below.
                                                final int position = i;

                                                if (type.equals(getString(R.string.product_action_fav))) {

                                                    shouldAddView = true;
                                                    int index;
                                                    // With server wishlists, membership is checked by
                                                    // product and first variant id only for a logged-in
                                                    // user with a customer record. Everyone else sees
                                                    // the item as not wishlisted. Without server
                                                    // wishlists the lookup is by product alone.
                                                    if (FeatureFlags.serverWishlistEnabled) {
                                                        if (Utility.getInstance(hostActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
                                                            index = wishlistManager.getWishlistIndex(productModel, productModel.getVariantList().get(0).getVariants_Id());
                                                        else
                                                            index = -1;
                                                    } else
                                                        index = wishlistManager.getWishlistIndex(productModel);

                                                    // The tag records which state the icon shows. The
                                                    // icon view itself is passed to onWishListClicked so
                                                    // the click can swap it.
                                                    if (index != -1) {
                                                        if (likeIcon != null) {
                                                            iconImageView.setImageBitmap(likeIcon);
                                                            iconImageView.setTag("like");
                                                        } else {
                                                            iconImageView.setImageResource(R.drawable.fav);
                                                            iconImageView.setTag("unlike");
                                                        }

                                                    } else {
                                                        if (errorBitmap != null) {
                                                            iconImageView.setImageBitmap(errorBitmap);
                                                            iconImageView.setTag("unlike");
                                                        } else {
                                                            iconImageView.setImageResource(R.drawable.fav);
                                                            iconImageView.setTag("unlike");
                                                        }
                                                    }

                                                    tagView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            onWishListClicked(position, layout.getPosition(), iconImageView);
                                                        }
                                                    });
                                                } else if (type.equals(getString(R.string.product_action_share))) {
                                                    shouldAddView = true;
                                                    iconImageView.setImageResource(R.drawable.share);
                                                    // The share and add-to-cart listeners read the
                                                    // product index from the view tag set below.
                                                    tagView.setOnClickListener(shareListener);
                                                } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                    shouldAddView = true;
                                                    iconImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    tagView.setOnClickListener(actionClickListener);
                                                }

                                                // The divider is hidden for the last entry in the
                                                // array. This counts every entry, including types
                                                // that end up not shown.
                                                if ((actionJsonArray.length() - 1) == j)
                                                    ((TextView) tagView.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);

                                                // The shared listeners rely on this tag being the
                                                // list index, e.g. ShareClickListener casts it to
                                                // Integer.
                                                tagView.setTag(i);

                                                // Entries of an unrecognised type are inflated but
                                                // never added.
                                                if (shouldAddView)
                                                    // Adding only if it should be displayed
                                                    if (!isTwoColumn)
                                                        gridItemHolder.actionLayout.addView(tagView);
                                                    else {
                                                        ((TextView) tagView.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);
                                                        // In two-column mode the icon is a fixed square of
                                                        // wish_icon_small_size with top_margin_3 on every
                                                        // side. It is placed only in the corner named by
                                                        // "position". Without a recognised position it is
                                                        // not shown.
                                                        RelativeLayout.LayoutParams wishIconLayoutParam = new RelativeLayout.LayoutParams((int) hostActivity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) hostActivity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        wishIconLayoutParam.setMargins((int) hostActivity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) hostActivity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) hostActivity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) hostActivity.getResources().getDimension(R.dimen.top_margin_3));

                                                        iconImageView.setLayoutParams(wishIconLayoutParam);

                                                        if (actionItemJson.has("position")) {
                                                            switch (actionItemJson.getString("position")) {
                                                                case "bottom-left":
                                                                    if (gridItemHolder.bottomLeftActions != null)
                                                                        gridItemHolder.bottomLeftActions.addView(tagView);
                                                                    break;
                                                                case "bottom-right":
                                                                    if (gridItemHolder.bottomRightActions != null)
                                                                        gridItemHolder.bottomRightActions.addView(tagView);
                                                                    break;
                                                                case "top-left":
                                                                    if (gridItemHolder.topLeftActions != null)
                                                                        gridItemHolder.topLeftActions.addView(tagView);
                                                                    break;
                                                                case "top-right":
                                                                    if (gridItemHolder.topRightActions != null)
                                                                        gridItemHolder.topRightActions.addView(tagView);
                                                                    break;
                                                            }
                                                        }


                                                    }
                                            } else {
                                                // The action strip is cleared for each non-icon
                                                // entry. Only the last such entry stays, and any
                                                // icon views added to the strip before it are
                                                // removed.
                                                gridItemHolder.actionLayout.setVisibility(View.VISIBLE);
                                                gridItemHolder.actionLayout.removeAllViews();
                                                gridItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                                if (layout_id.equals("2")) {
                                                    View tagView;
                                                    // Get the product quantity already in cart
                                                    int currentQuantity = CartHelper.getCartQuantity(localCart, productModel, 0);
                                                    // Grid rows use the grid stepper layout by default.
                                                    // Layout id "2" uses its own stepper layout instead.
                                                    tagView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                    if (layout.getLayout_id().equalsIgnoreCase("2"))
                                                        tagView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);


                                                    final ImageView plusView = (ImageView) tagView.findViewById(R.id.product_item_addtocart_plus);
                                                    final ImageView removeView = (ImageView) tagView.findViewById(R.id.product_item_addtocart_minus);
                                                    final TextView quantityView = (TextView) tagView.findViewById(R.id.product_item_addtocart_total_quantity);

                                                    // Layouts other than "1" and "2" give the quantity
                                                    // text a fixed width of top_margin_40.
                                                    if (!layout.getLayout_id().equals("1") && !layout.getLayout_id().equals("2")) {
                                                        quantityView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                    }

                                                    plusView.setTag(i);
                                                    removeView.setTag(i);

                                                    // Set current quantity in view
                                                    quantityView.setText(String.valueOf(currentQuantity));
                                                    // The plus button uses its own listener seeded with
                                                    // the cart quantity at bind time. A cart change made
                                                    // elsewhere is seen only after the row is rebound.
                                                    final AddToCartClickListener clickListener = new AddToCartClickListener(layout, false);
                                                    plusView.setOnClickListener(clickListener);
                                                    clickListener.setExistingQuantity(currentQuantity);
                                                    // An empty listener makes the strip clickable, so
                                                    // taps between the stepper controls are consumed
                                                    // here and do not reach the card's click handler.
                                                    gridItemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    });
                                                    final int position = i;
                                                    // A tap on the quantity opens a dialog for typing an
                                                    // exact quantity. The dialog is prefilled with the
                                                    // quantity currently shown.
                                                    quantityView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            try {
                                                                final Dialog dialog = new Dialog(hostActivity);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setContentView(R.layout.dialog_edit_qty);
                                                                dialog.setCancelable(true);

                                                                final EditText qtyInput = (EditText) dialog.findViewById(R.id.editText_qty);

                                                                TextView submitButton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                qtyInput.setText(quantityView.getText().toString());

                                                                submitButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        // Empty input only shows a message and keeps the
                                                                        // dialog open. With no network the dialog also stays
                                                                        // open.
                                                                        if (!TextUtils.isEmpty(qtyInput.getText().toString())) {
                                                                            final Integer listPosition = position;
                                                                            if (listPosition != null) {

                                                                                if (networkHelper.isNetworkAvailable()) {

                                                                                    // The text is parsed as an int. Any value that is
                                                                                    // not a whole number in int range throws a
                                                                                    // NumberFormatException.
                                                                                    int updatedQty = Integer.parseInt(qtyInput.getText().toString());

                                                                                    dialog.dismiss();
                                                                                    if (products != null && products.size() > 0) {

                                                                                        ProductModel productModel = products.get(listPosition);

                                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                        cartItem.setAvailQuantity(-1);
                                                                                        cartItem.setAvailableForSale(true);

                                                                                        // A new cart item has no selling plan, so the line
                                                                                        // id below is built from "" rather than null.
                                                                                        if (cartItem.getSelling_plan_id() == null) {
                                                                                            cartItem.setSelling_plan_id("");
                                                                                        }
                                                                                        cartItem.setProduct(productModel);
                                                                                        cartItem.setQuantity(updatedQty);
                                                                                        cartItem.setVariantIndex(0);
                                                                                        cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());

                                                                                        // The line id combines variant, custom attributes,
                                                                                        // selling plan and the excluded_attributes
                                                                                        // preference. It must be built the same way as
                                                                                        // existing cart lines for getCartItemIndex to find
                                                                                        // them.
                                                                                        String cartItemId = CartHelper.getVariantUniqueId(cartItem.getVariant_id(), cartItem.getCustomAttributes(),
                                                                                                cartItem.getProduct(), cartItem.getSelling_plan_id(), preferences.getString("excluded_attributes", null));

                                                                                        // Bundle for the cart update
                                                                                        Bundle extras = new Bundle();
                                                                                        int operation = R.string.tag_update;

                                                                                        // -1 means no cart line has this exact id.
                                                                                        // currentQuantity counts the product across lines,
                                                                                        // so it can be above zero even when this line is
                                                                                        // missing.
                                                                                        int index = CartHelper.getCartItemIndex(localCart, cartItemId);
                                                                                        boolean shouldUpdate = false;

                                                                                        // Line missing and quantity positive. If the product
                                                                                        // is already in the cart under another line, an
                                                                                        // update is sent with the old quantity as "ID".
                                                                                        // Otherwise an add is sent.
                                                                                        if (index == -1 && updatedQty > 0) {
                                                                                            if (currentQuantity > 0) {
                                                                                                operation = R.string.tag_update;
                                                                                                cartItem.setQuantity(updatedQty);
                                                                                                extras.putString("TAG", getString(R.string.tag_update));
                                                                                                extras.putInt("ID", currentQuantity);
                                                                                                shouldUpdate = true;
                                                                                            } else {
                                                                                                operation = R.string.add;
                                                                                                extras.putString("TAG", getString(R.string.add));
                                                                                            }
                                                                                            extras.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                            extras.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                            extras.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                                                                            if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                                                                                extras.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                                                                            }

                                                                                            extras.putInt("adapter_position", layout.getPosition());

                                                                                            extras.putInt("product_position", listPosition);
                                                                                            updateCartItem(cartItem, operation, listPosition, shouldUpdate,
                                                                                                    extras, updatedQty);
                                                                                        } else {
                                                                                            // Item already in cart or quantity set to zero: update or delete it
                                                                                            if (updatedQty > 0) {
                                                                                                // This branch covers an existing line, or a typed
                                                                                                // quantity of 0 or less. A positive quantity updates
                                                                                                // the line. Zero or negative deletes it, carrying
                                                                                                // the quantity the cart currently holds.
                                                                                                cartItem.setQuantity(updatedQty);
                                                                                                extras.putString("TAG", getString(R.string.tag_update));
                                                                                                extras.putInt("ID", currentQuantity);
                                                                                            } else {
                                                                                                operation = R.string.delete;
                                                                                                extras.putString("TAG", getString(R.string.delete));
                                                                                                int quantity = CartHelper.getCartQuantity(localCart, productModel, 0);
                                                                                                cartItem.setQuantity(quantity);
                                                                                            }

                                                                                            // "ID" is always the quantity shown at bind time, on
                                                                                            // both the update and delete paths.
                                                                                            extras.putInt("ID", currentQuantity);
                                                                                            extras.putBoolean("send_order_details", true);
                                                                                            extras.putParcelable(getString(R.string.cart_item), cartItem);

                                                                                            extras.putInt("product_position", listPosition);
                                                                                            extras.putInt("adapter_position", layout.getPosition());

                                                                                            updateCartItem(cartItem, operation, listPosition, true,
                                                                                                    extras, updatedQty);

                                                                                        }
                                                                                    }

                                                                                } else
                                                                                    showMessage(getResources().getString(R.string.internet_unavailble));

                                                                            }
                                                                        } else {

                                                                            showMessage(getString(R.string.cart_edit_quantity_empty));

                                                                        }


                                                                    }
                                                                });
                                                                dialog.show();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });

                                                    removeView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                AppLogger.log(logPrefix + "product_action_LinearLayout-removeCartLayout");

                                                                // The minus button does nothing while the shown
                                                                // quantity is "0".
                                                                if (!quantityView.getText().toString().equals("0")) {
                                                                    Integer listPosition = (Integer) v.getTag();

                                                                    if (listPosition != null) {
                                                                        if (networkHelper.isNetworkAvailable()) {
                                                                            int quantity = Integer.parseInt(quantityView.getText().toString());
                                                                            // The new quantity is one less than the shown one.
                                                                            // For example, 3 sends an update to 2 with "ID" 3,
                                                                            // and 1 sends a delete with quantity 0.
                                                                            int updatedQty = quantity - 1;
                                                                            if (products != null && products.size() > 0) {

                                                                                ProductModel productModel = products.get(listPosition);

                                                                                // The progress dialog is shown before the update.
                                                                                // The paths below that fail (no network, any
                                                                                // exception) call dismissDialogs.
                                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                progressDialog.show();

                                                                                // Cart item with the reduced quantity
                                                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                cartItem.setProduct(productModel);
                                                                                cartItem.setAvailQuantity(-1);
                                                                                cartItem.setAvailableForSale(true);
                                                                                if (cartItem.getSelling_plan_id() == null) {
                                                                                    cartItem.setSelling_plan_id("");
                                                                                }

                                                                                cartItem.setQuantity(updatedQty);
                                                                                cartItem.setVariantIndex(0);
                                                                                cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());

                                                                                // Bundle for the cart update
                                                                                Bundle extras = new Bundle();
                                                                                int operation = R.string.tag_update;

                                                                                if (updatedQty > 0) {
                                                                                    if (quantity > 0) {
                                                                                        extras.putString("TAG", getString(R.string.tag_update));
                                                                                        extras.putInt("ID", quantity);
                                                                                    }
                                                                                } else {
                                                                                    operation = R.string.delete;
                                                                                    extras.putString("TAG", getString(R.string.delete));
                                                                                }

                                                                                extras.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                extras.putParcelable(getString(R.string.cart_item), cartItem);

                                                                                extras.putInt("adapter_position", layout.getPosition());

                                                                                extras.putInt("product_position", listPosition);
                                                                                updateCartItem(cartItem, operation, listPosition, true, extras, updatedQty);

                                                                            }
                                                                        } else {
                                                                            dismissDialogs();
                                                                            showMessage(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                dismissDialogs();
                                                            }
                                                        }
                                                    });
                                                    // The stepper is added only after the strip was
                                                    // cleared above, so it is the strip's only child.
                                                    gridItemHolder.actionLayout.addView(tagView);
                                                } else {
                                                    // Adding add to cart view
                                                    final View tagView;
                                                    tagView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);

                                                    // Add theme
                                                    if (actionItemJson.has("theme")) {
                                                        // Both colours go through Color.parseColor, which
                                                        // throws on strings it cannot parse. That skips the
                                                        // remaining actions for this card.
                                                        JSONObject themeObject = actionItemJson.getJSONObject("theme");
                                                        RelativeLayout parent = (RelativeLayout) tagView.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView textView = (TextView) tagView.findViewById(R.id.product_item_addtocart_textView);
                                                        parent.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                                        textView.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                                    }
                                                    // The add-to-cart listener finds the product through
                                                    // this index tag.
                                                    tagView.setTag(i);
                                                    tagView.setOnClickListener(actionClickListener);
                                                    gridItemHolder.actionLayout.addView(tagView);
                                                }
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A tap on the card opens ProductDetailsActivity with the product
                            // under "TAG" and "ID" 0. The scale-up animation starts from the
                            // tapped card's bounds.
                            gridItemHolder.rootView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AppLogger.log(logPrefix + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(hostActivity.getApplicationContext(), ProductDetailsActivity.class);
                                    intent.putExtra("TAG", productModel);
                                    // Only "limespot" layouts pass the extra details as "TYPE" and
                                    // the home page as "SOURCE PAGE".
                                    if (layout.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layout.getExtra_details())) {
                                            intent.putExtra("TYPE", String.valueOf(layout.getExtra_details()));
                                        }


                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);

                                    Bundle bndlanimation = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                                    hostActivity.startActivity(intent, bndlanimation);
                                }
                            });

                            // The holder is stored on its root view together with its bound
                            // position, so code holding the view can get back to both.
                            gridItemHolder.position = i;
                            gridItemHolder.rootView.setTag(gridItemHolder);
                        }

                        break;
                    // Opens ProductActivity for the layout's category, title and id.
                    case 2:
                        CollectionArrowViewHolder collectionArrowViewHolder = (CollectionArrowViewHolder) vh;
                        collectionArrowViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(hostActivity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layout.getName());
                                intent.putExtra("ID", layout.getId());
                                // For "limespot" layouts a fresh LayoutModel is passed under
                                // "LIMESPOT". It carries only the fields copied below, not the
                                // full layout.
                                if (layout.getType().equals("limespot")) {
                                    intent.putExtra("TAG", "LIMESPOT");

                                    // Creating layout model for limespot
                                    LayoutModel limespotLayoutModel = new LayoutModel();
                                    limespotLayoutModel.setLimit(layout.getLimit());
                                    limespotLayoutModel.setType(layout.getType());
                                    limespotLayoutModel.setOriginalLimit(layout.getOriginalLimit());
                                    limespotLayoutModel.setId(layout.getId());
                                    limespotLayoutModel.setLayout_id(layout.getLayout_id());
                                    limespotLayoutModel.setName(layout.getName());
                                    limespotLayoutModel.setExtra_details(layout.getExtra_details());
                                    limespotLayoutModel.setCategoryModel(layout.getCategoryModel());
                                    limespotLayoutModel.setPosition(layout.getPosition());
                                    limespotLayoutModel.setTimer(layout.getTimer());

                                    intent.putExtra("LIMESPOT", limespotLayoutModel);

                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Click listener for share button
        private class ShareClickListener implements View.OnClickListener {

            /**
             * Reads the product index from the view tag. Any failure, including a missing tag or
             * stale index, is sent to ErrorReportTask instead of being thrown.
             */
            @Override
            public void onClick(View view) {

                try {
                    Integer listPosition = (Integer) view.getTag();
                    ProductModel selectedProduct = products.get(listPosition);

                    AppLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + selectedProduct.getProduct_id());
                    AnalyticsTracker.shareProduct(hostActivity, selectedProduct, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(hostActivity, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_LEVEL, getClass().getSimpleName())
                            .execute();
                }
            }
        }

    }

}
