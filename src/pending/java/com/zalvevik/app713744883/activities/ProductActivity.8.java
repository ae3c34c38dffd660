package com.zalvevik.app713744883.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.f.b.t;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.utils.AppConstants;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Product listing screen. Service replies arrive through MessageHandler, and ProductAdapter binds
 * one row per product, plus header, collection and spacer rows.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {

    private Messenger messenger;
    public AppInfoHelper appConfig;
    private DotProgressBar progressBar;
    private LinearLayout headerLayout = null;
    private LinearLayout filterBar = null;
    TextView sortText = null, filterText = null;
    ProductActivity.SortClickListener sortListener = null;
    AlertDialog dialog = null;
    ProductActivity.FilterClickListener filterListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private boolean isGridView = true;
    /**
     * Set only by the wishlist icon click, to the data index of the tapped product; stays -1 until
     * then.
     */
    private int lastClickedPosition = -1;
    boolean hasFilters2 = false;
    private LayoutModel layoutModel;
    private String sourceType = "";
    private TextView headerTitle;
    /**
     * The grid has two columns when this is "2" and isGridView is true. List view binds as "1" for
     * the in-item discount text whatever this holds.
     */
    private String columnMode = "1";
    private int halfWidthPx;
    private CartManager dataManager;
    private boolean showHeader = true;
    private boolean showComparePrice = true;
    private boolean showCategoryButton = true;
    private final LocalCart localCart = LocalCart.getInstance();
    // Layout metadata and extra config
    private HashMap<Integer, JSONObject> jsonByPosition;
    private JSONObject extraJson;
    private boolean hasHeader;

    /**
     * Dispatches replies by msg.what. Any code not listed falls through to the default Handler
     * behaviour, which does nothing.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 59:
                    handleProductResponse(msg);
                    break;
                case 34:
                    handleFilterSettings(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 10:
                    refreshItem(msg);
                    break;
                case 12:
                    applySortOrder(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            reloadConfig();
        }
    };

    /**
     * Adapter positions include an optional header row and headerCount leading rows before the
     * products. onBindViewHolder maps them back to indexes in products.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int columnCount;
        private int cachedWidth;
        private String layoutJson;
        private String alignment;
        private final Context context;
        private int headerCount;
        private t imageLoader;
        private AddToCartClickListener addToCartListener;
        private ShareClickListener shareListener;
        // Cached bitmaps for wishlist icon
        private Bitmap likeBitmap;
        private Bitmap likeHoverBitmap;
        private final View footerView;

        /**
         * The clicked view's tag must hold the product's data index, as set during binding. A
         * missing or non-integer tag, or an index past the list, ends in the catch and is reported
         * instead of crashing.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // Runs before the product lookup, so it fires even when the lookup then fails.
                    onActionClicked(v, 6);
                    int pos = (int) v.getTag();
                    ProductModel productModel = products.get(pos);

                    AppLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.instance.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_TAG, getClass().getSimpleName())
                            .execute();
                }
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Fixed-height spacer row whose height comes from the top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                dummyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only types 1 and 3 are product rows. Type 4 draws a collections block from
            // jsonByPosition, and every other type is left as inflated.
            int type = holder.getItemViewType();
            if (type != 3 && type != 1) {
                if (type == 4) {
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    // jsonByPosition is keyed by adapter position, not by data index.
                    showLayout(collectionsViewHolder.collectionsLayout, jsonByPosition.get(position));
                }
                return;
            }
            // Compute adjusted data index for product items
            int dataIndex = position;
            // Example: with a header row and headerCount 2, adapter position 5 maps to products
            // index 2. products must hold an entry for every product row, or the get below throws.
            if (hasHeader) dataIndex -= 1;
            dataIndex -= headerCount;
            // Extract product and variant data
            if (holder instanceof ProductItemViewHolder) {
                ProductItemViewHolder itemHolder = (ProductItemViewHolder) holder;
                ProductModel product = products.get(dataIndex);
                Logger.log("Product list size..", String.valueOf(products.size()));
                boolean layoutApplied = false;
                // Banners replace product cards only in grid view; list view always takes the
                // default card.
                if (isGridView) {
                    ConfigModel configModel = appConfig.getBannerConfig(ProductActivity.this, product);
                    // A non-null object1 means a banner applies here, and object4 selects its
                    // kind. None gives a plain promo banner, "shop_the_look" gives the look
                    // layout, and anything else falls back to the default card.
                    if (configModel.object1 != null) {
                        if (configModel.object4 == null) {
                            // Basic promo banner layout
                            itemHolder.gridItemLayout.setVisibility(View.GONE);
                            itemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                            appConfig.bindBanner(ProductActivity.this, configModel, product,
                                    itemHolder.promoBannerLayout,
                                    itemHolder.promoBannerImage,
                                    itemHolder.promoBannerProgress,
                                    halfWidthPx,
                                    imageLoader);
                        } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                            itemHolder.gridItemLayout.setVisibility(View.GONE);
                            itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                            // Show the "Shop the look" button in the shop the look layout
                            if (itemHolder.shopTheLookButton != null) {
                                itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            appConfig.bindShopTheLook(ProductActivity.this, configModel, product,
                                    itemHolder.shopTheLookLayout,
                                    itemHolder.shopTheLookImage,
                                    itemHolder.shopTheLookProgress,
                                    halfWidthPx,
                                    imageLoader
                            );
                        } else {
                            layoutApplied = true; // Fallback to default layout when config type is unrecognized
                        }
                    } else {
                        layoutApplied = true; // Fallback to default layout when no config is available
                    }
                } else {
                    layoutApplied = true; // List view uses default layout
                }

                // Holders are recycled, so a row that showed a banner before must hide its banner
                // views and show the card again.
                if (layoutApplied) {
                    // Hide the banner layouts and show the default layout
                    try {
                        if (itemHolder.shopTheLookButton != null)
                            itemHolder.shopTheLookButton.setVisibility(View.GONE);
                        itemHolder.promoBannerLayout.setVisibility(View.GONE);
                        itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                        itemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                    } catch (Exception ignore) {
                    }
                    // The standalone add-to-cart button is always hidden here; cart actions come
                    // only from the layoutJson entries below.
                    if (itemHolder.addToCartButton != null) {
                        itemHolder.addToCartButton.setVisibility(View.GONE);
                    }
                    appConfig.bindLabels(ProductActivity.this, getString(R.string.tag_analytics_plp), itemHolder.additionalLabelLayout, null, product, columnMode, alignment);
                    // Show out-of-stock indicator and fade image when product is unavailable
                    if (product.isOutOfStock()) {
                        itemHolder.productImage.setAlpha(0.5f);
                        itemHolder.outOfStockText.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.productImage.setAlpha(1f);
                        if (isGridView)
                            itemHolder.outOfStockText.setVisibility(View.INVISIBLE);
                        else
                            itemHolder.outOfStockText.setVisibility(View.GONE);
                    }
                    // Set product title
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        // Titles may carry HTML markup, which Html.fromHtml renders. An empty or
                        // null title clears text left from a recycled row.
                        itemHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        itemHolder.titleText.setText("");
                    }
                    if (itemHolder.wishIcon != null)
                        itemHolder.wishIcon.bringToFront();
                    // Show review/rating for product if JSON meta available
                    if (extraJson != null) {
                        try {
                            itemHolder.reviewCountText.setTag(product.getProduct_id());
                            ConfigModel ratingConfig = new ConfigModel();
                            ratingConfig.object3 = itemHolder.reviewCountText;
                            ratingConfig.object4 = itemHolder.ratingBar;
                            appConfig.bindRating(getApplicationContext(), product, extraJson, ratingConfig);
                        } catch (Exception e) {
                            //Do Nothing
                        }
                    }
                    utility.applyTitleStyle(product, itemHolder.titleText);
                    // Load product image based on layout type
                    if (holder.getItemViewType() != 3) {
                        loadImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, product.getImageInfo(), isGridView);
                    } else {
                        loadOriginalImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, product.getImageInfo(), isGridView);
                    }
                    // Mark compare price text with strike-through
                    itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    try {
                        // Reset all action containers to a clean state
                        if (itemHolder.bottomLeftActions != null) {
                            itemHolder.bottomLeftActions.removeAllViews();
                            itemHolder.bottomRightActions.removeAllViews();
                            itemHolder.topRightActions.removeAllViews();
                            itemHolder.topLeftActions.removeAllViews();
                        }
                        // Price, stickers and discount come from the first variant only; with no
                        // variants this whole block is skipped.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            float itemPrice = variant.getPrice();
                            if (variant != null) {
                                applyProductStickers(itemHolder.stickerLayout, itemHolder.stickerImage, itemHolder.stickerTitle, variant, product, itemHolder.productImage, itemHolder.stickerProgress);
                            }
                            // Display product price based on visibility setting
                            if (showHeader) {
                                appConfig.bindPrice(ProductActivity.this, itemHolder.discountedPriceText, variant, product);
                                itemHolder.discountedPriceText.setText(utility.formatPrice(String.valueOf(itemPrice), "product.price"));
                            } else {
                                itemHolder.discountedPriceText.setVisibility(View.GONE);
                            }
                            // Apply discount percentage displays
                            float discountPercent = variant.getTotal_discount();
                            // A positive total discount shows the compare price and a discount
                            // label. Zero or less hides the compare price and blanks the discount
                            // text while keeping its space.
                            if (discountPercent > 0) {

                                String layoutType = columnMode;

                                // Compare price handling
                                float compareAtPrice = variant.getOriginal_price();
                                // The compare price is shown only when enabled and above zero.
                                if (showComparePrice && compareAtPrice > 0) {
                                    itemHolder.mrpText.setVisibility(View.VISIBLE);
                                    itemHolder.mrpText.setText(utility.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                                } else {
                                    itemHolder.mrpText.setVisibility(View.GONE);
                                }
                                // List view counts as single column, so it always takes the
                                // in-item discount text branch.
                                if (!isGridView) {
                                    layoutType = "1";
                                }
                                // Discount text inside the item
                                if (showCategoryButton && (!layoutType.equals("2")
                                        && itemHolder.discountPercentText != null)) {
                                    String formattedDiscount = utility.formatDiscount(String.valueOf(discountPercent));
                                    itemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                    itemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), formattedDiscount));
                                } else if (isGridView && (columnMode.equals("2") && (showCategoryButton
                                        && AppConstants.settings.gridConfigJsonObject.has("discount_percentage")))) {
                                    // Discount badge at a configured corner of a two-column grid item
                                    JSONObject discountConfig = AppConstants.settings.gridConfigJsonObject.getJSONObject("discount_percentage");

                                    // The badge is placed by the "position" value. Any value other
                                    // than the four corners, or a missing container, leaves the
                                    // badge unplaced.
                                    if (discountConfig.has("position")) {
                                        LayoutInflater inflater = LayoutInflater.from(context);
                                        View discountView = inflater.inflate(R.layout.discount_textview, null);
                                        TextView discountText = discountView.findViewById(R.id.txt_discount_percent);
                                        String formattedDiscount = utility.formatDiscount(String.valueOf(discountPercent));
                                        discountText.setText(String.format(context.getString(R.string.msg_percentage_off), formattedDiscount));
                                        String corner = discountConfig.getString("position");
                                        switch (corner) {
                                            case "top-left":
                                                if (itemHolder.topLeftActions != null) {
                                                    itemHolder.topLeftActions.addView(discountView);
                                                }
                                                break;
                                            case "top-right":
                                                if (itemHolder.topRightActions != null) {
                                                    itemHolder.topRightActions.addView(discountView);
                                                }
                                                break;

                                            case "bottom-left":
                                                if (itemHolder.bottomLeftActions != null) {
                                                    itemHolder.bottomLeftActions.addView(discountView);
                                                }
                                                break;
                                            case "bottom-right":
                                                if (itemHolder.bottomRightActions != null) {
                                                    itemHolder.bottomRightActions.addView(discountView);
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                itemHolder.mrpText.setVisibility(View.GONE);
                                if (itemHolder.discountPercentText != null)
                                    itemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // A failure in price or discount binding is reported, and the row still
                        // gets its action icons and click handler.
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_TAG, getClass().getSimpleName()).execute();
                    }
                    // Build and apply dynamic action icons
                    try {
                        // layoutJson is a JSON array of action entries, each needing "type" and
                        // "layout_id". A missing key throws and stops the remaining entries,
                        // keeping only what was already added.
                        itemHolder.actionLayout.removeAllViews();
                        if (!TextUtils.isEmpty(layoutJson)) {
                            boolean isGridLayout = columnMode.equals("2") && isGridView;
                            JSONArray iconArray = new JSONArray(layoutJson);
                            LayoutInflater inflater = getLayoutInflater();
                            for (int i = 0; i < iconArray.length(); i++) {
                                JSONObject iconObj = iconArray.getJSONObject(i);
                                String actionType = iconObj.getString("type");
                                String iconId = iconObj.getString("layout_id");
                                boolean enable = true;
                                // Any layout_id other than "1" replaces everything in
                                // actionLayout, including icons from earlier entries, and skips
                                // the icon handling below.
                                if (!iconId.equals("1")) {
                                    itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                    itemHolder.actionLayout.removeAllViews();
                                    itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                    switch (iconId) {
                                        // Quantity stepper showing the current cart quantity. Plus
                                        // and minus carry the data index in their tags so the
                                        // listeners can find the product.
                                        case "2":
                                            int quantity = CartUtils.instance.getQuantity(localCart, product, 0);
                                            View cartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                            // List view swaps in its own stepper layout, and the
                                            // grid layout inflated above is dropped.
                                            if (!isGridView)
                                                cartView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                            ImageView plus = cartView.findViewById(R.id.product_item_addtocart_plus);
                                            ImageView minus = cartView.findViewById(R.id.product_item_addtocart_minus);
                                            TextView addToCartTextView = cartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                            minus.setTag(dataIndex);
                                            plus.setTag(dataIndex);
                                            addToCartTextView.setText(String.valueOf(quantity));
                                            AddToCartClickListener addToCartClickListener1 = new AddToCartClickListener(false);
                                            plus.setOnClickListener(addToCartClickListener1);
                                            addToCartClickListener1.setCartQuantity(quantity);
                                            itemHolder.actionLayout.setOnClickListener(v -> ignoreView(v));
                                            // Copied into a final local so the lambda can capture
                                            // it.
                                            final int cartIndex = dataIndex;
                                            addToCartTextView.setOnClickListener(v -> showQuantityDialog(addToCartTextView, cartIndex, quantity, v));
                                            minus.setOnClickListener(v -> removeCartItem(addToCartTextView, v));
                                            itemHolder.actionLayout.addView(cartView);
                                            break;
                                        default:
                                            View addToCartIconView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                            // Theme colours are optional. When present, both
                                            // bg_color and title_color must parse as colours, or
                                            // Color.parseColor throws and the remaining entries
                                            // are skipped.
                                            if (iconObj.has("theme")) {
                                                JSONObject theme = iconObj.getJSONObject("theme");
                                                RelativeLayout layout = addToCartIconView.findViewById(R.id.product_item_main_relative_layout);
                                                TextView textView = addToCartIconView.findViewById(R.id.product_item_addtocart_textView);
                                                layout.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                textView.setTextColor(Color.parseColor(theme.getString("title_color")));
                                            }
                                            addToCartIconView.setTag(dataIndex);
                                            addToCartIconView.setOnClickListener(addToCartListener);
                                            itemHolder.actionLayout.addView(addToCartIconView);
                                    }
                                    continue;
                                }
                                View iconView;
                                // layout_id "1" is an icon entry. The two-column grid uses a
                                // smaller icon layout.
                                iconView = inflater.inflate(R.layout.product_action_item, null);
                                if (isGridLayout)
                                    iconView = inflater.inflate(R.layout.product_action_item_2, null);
                                final ImageView img = iconView.findViewById(R.id.product_action_item_imgView);
                                // The "like"/"unlike" tag records the state shown, for use by the
                                // wishlist toggle.
                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                    img.setTag("unlike");

                                    // Determine liked state; per-variant lookups only apply to a logged-in customer
                                    int vid;
                                    // In per-variant mode, only a logged-in user with a customer
                                    // record gets a lookup against the first variant. Everyone
                                    // else sees the icon as not liked.
                                    if (AppConstants.Features.wishlistByVariant) {
                                        if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn()
                                                && SDKUtility.getCustomer() != null) {
                                            vid = dataManager.findWishlistIndex(product, product.getVariantList().get(0).getVariants_Id());
                                        } else {
                                            vid = -1;
                                        }
                                    } else {
                                        vid = dataManager.findWishlistIndex(product);
                                    }
                                    // -1 means not in the wishlist. Without cached bitmaps the
                                    // plain fav drawable is used and the state is tagged as not
                                    // liked.
                                    Bitmap iconBmp = (vid != -1) ? likeHoverBitmap : likeBitmap;
                                    if (iconBmp != null) {
                                        img.setImageBitmap(iconBmp);
                                        img.setTag(vid != -1 ? "like" : "unlike");
                                    } else {
                                        img.setImageResource(R.drawable.fav);
                                        img.setTag("unlike");
                                    }
                                    final int itemIndex = dataIndex;
                                    iconView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Records which row was tapped before the toggle runs.
                                            lastClickedPosition = itemIndex;
                                            toggleWishList(products.get(itemIndex), img);
                                        }
                                    });
                                } else if (actionType.equals(getString(R.string.product_action_share))) {
                                    img.setImageResource(R.drawable.share);
                                    iconView.setOnClickListener(shareListener);
                                } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                    img.setImageResource(R.drawable.add_to_cart_icon_listing);
                                    iconView.setOnClickListener(addToCartListener);
                                } else {
                                    enable = false;
                                }
                                // Handle icon visibility and positioning
                                if (iconArray.length() - 1 == i)
                                    ((TextView) iconView.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);
                                // The share and add-to-cart listeners read the data index from
                                // this tag.
                                iconView.setTag(dataIndex);
                                // Entries of an unknown type are built but never added.
                                if (enable) {
                                    // Outside the two-column grid, icons sit in a row in
                                    // actionLayout. In the grid each becomes a small corner icon
                                    // with no divider, and an entry without a recognised
                                    // "position" is not shown.
                                    if (!isGridLayout) {
                                        itemHolder.actionLayout.addView(iconView);
                                    } else {
                                        ((TextView) iconView.findViewById(R.id.product_action_item_divider)).setVisibility(View.GONE);
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                        img.setLayoutParams(params);
                                        if (iconObj.has("position")) {
                                            String corner = iconObj.getString("position");
                                            switch (corner) {
                                                case "top-left":
                                                    if (itemHolder.topLeftActions != null) {
                                                        itemHolder.topLeftActions.addView(iconView);
                                                    }
                                                    break;
                                                case "top-right":
                                                    if (itemHolder.topRightActions != null) {
                                                        itemHolder.topRightActions.addView(iconView);
                                                    }
                                                    break;

                                                case "bottom-left":
                                                    if (itemHolder.bottomLeftActions != null) {
                                                        itemHolder.bottomLeftActions.addView(iconView);
                                                    }
                                                    break;
                                                case "bottom-right":
                                                    if (itemHolder.bottomRightActions != null) {
                                                        itemHolder.bottomRightActions.addView(iconView);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Opens the details screen for this row's product with a scale-up animation
                    // from the tapped card.
                    itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            // TYPE is passed only for a limespot layout with extra details, and
                            // only when sourceType is set.
                            if (!TextUtils.isEmpty(sourceType) &&
                                    layoutModel != null &&
                                    layoutModel.getType().equals("limespot")
                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                            }
                            intent.putExtra("ID", getVariantId(product));
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                            Bundle bundle = options.toBundle();
                            context.startActivity(intent, bundle);
                        }
                    });
                    // Stores the data index, not the adapter position, and makes the holder
                    // reachable from the root view's tag.
                    itemHolder.position = dataIndex;
                    itemHolder.rootLayout.setTag(itemHolder);
                }
            }
        }
    }
}
