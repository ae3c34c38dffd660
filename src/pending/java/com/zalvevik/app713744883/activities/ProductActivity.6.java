package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.zalvevik.app713744883.fragments.VariantChooserFragment;
import com.f.b.t;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.GlobalConfig;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {
    /******************************* Layout Parts ******************************/
    private LinearLayout headerLayout = null;
    private TextView titleView;
    TextView sortText = null, filterText = null;
    SortClickListener sortListener = null;
    private DotProgressBar progressBar;
    private Button button;
    AlertDialog dialog = null;
    FilterClickListener filterListener = null;

    /******************************* Products ********************************/
    private LayoutModel layoutModel;
    private ArrayList<ProductModel> products = null;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private AlertDialog loadingDialog;
    private boolean showOutOfStock = true;
    /******************************* Layout Related Data ********************************/
    boolean hasFilters2 = false;
    String sourcePage = "";
    private boolean hasHeader;
    private String columnMode = "1";
    private int bannerInterval = -1;
    private boolean showHeader = true;
    private boolean showComparePrice = true;
    private boolean showCategoryButton = true;

    public AppInfoHelper appConfig;

    private Messenger messenger;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;


    /**
     * Reloads the page config before reloadConfig(), so the reload works from the freshly loaded
     * page settings.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            reloadConfig();
        }
    };

    /**
     * Routes each incoming message by its what code to one handler; any code not listed falls
     * through to the default Handler behaviour.
     */
    private class MessageHandler extends android.os.Handler {//implementation of handler
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10:
                    handleProductResponse(msg);
                    break;
                case 12:
                    handleFilterResponse(msg);
                    break;
                case 33:
                    handleFilterSettings(msg);
                    break;
                case 34:
                    applySortOrder(msg);
                    break;
                case 59:
                    refreshItem(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Handles the add-to-cart button on a listing row. Either opens the variant chooser or adds
     * the product's first variant to the cart directly.
     */
    class AddToCartClickListener implements View.OnClickListener {
        boolean isAddMode;
        private int cartQuantity;

        /**
         * When operation is false, variantName is forced to the default title in onClick, so the
         * chooser is always skipped and the cart path runs.
         */
        public AddToCartClickListener(boolean operation) {
            this.isAddMode = operation;
        }

        public void setCartQuantity(int quantity) {
            cartQuantity = quantity;
        }

        @Override
        public void onClick(View view) {
            // The view tag carries the adapter position of the product; a view without a tag is
            // ignored.
            Integer position = (Integer) view.getTag();
            if (position == null) {
                return;
            }
            boolean hasAllVariants = true;
            if (!connectionDetector.isConnected()) {
                showMessage(getResources().getString(R.string.internet_unavailble));
                return;
            }
            if (products != null && products.size() > 0) {
                ProductModel model = products.get(position);
                AppLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + model.getProduct_id());
                String variantName = "";
                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                    Variant variant = model.getVariantList().get(0);
                    ArrayList<ProductOptions> productOptions = model.getOptionList();
                    ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                    if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                        for (int index = 0; index < variantOptions.size(); index++) {
                            // Builds one "\nOption : Value" line per variant option, e.g.
                            // Size/Color with M/Red gives "\nSize : M\nColor : Red". The product
                            // option list is indexed in step with the variant's list, so it needs
                            // at least as many entries.
                            variantName = variantName + "\n" + productOptions.get(index).getName() + " : " + variantOptions.get(index).getName();
                        }
                    }
                }
                if (!isAddMode) {
                    variantName = getResources().getString(R.string.default_title_value);
                }
                // The display type decides whether a chooser is needed. An empty name or "hide"
                // sends the click straight to the cart; any unlisted type leaves hasAllVariants
                // true.
                if (GlobalConfig.variantOptionsConfig != null) {
                    try {
                        String variantDisplay = GlobalConfig.variantOptionsConfig.getString("variant_options_display_type");
                        switch (variantDisplay) {
                            case "hide_single_variant":
                                if (model.getVariantList() == null || model.getVariantList().size() < 2) {
                                    hasAllVariants = false;
                                } else {
                                    hasAllVariants = true;
                                }
                                break;
                            case "hide_listed_options":
                                if (!GlobalConfig.variantOptionsConfig.isNull("option_list")) {
                                    JSONArray optionJsonArray = GlobalConfig.variantOptionsConfig.getJSONArray("option_list");
                                    if (optionJsonArray.length() > 0) {
                                        boolean hasAllOptions = true;

                                        ArrayList<ProductOptions> prodOptionList = model.getOptionList();
                                        if (prodOptionList != null && prodOptionList.size() > 0) {
                                            for (int pi = 0; pi < prodOptionList.size(); pi++) {
                                                boolean hasOption = false;

                                                for (int oi = 0; oi < optionJsonArray.length(); oi++) {
                                                    if (optionJsonArray.getString(oi).equals(prodOptionList.get(pi).getName())) {
                                                        hasOption = true;
                                                        break;
                                                    }
                                                }
                                                if (!hasOption) {
                                                    hasAllOptions = false;
                                                    break;
                                                }
                                            }
                                        }


                                        // If every product option is in the configured list (or
                                        // the product has no options), all options are hidden and
                                        // the product goes straight to the cart. A single unlisted
                                        // option brings the chooser back.
                                        hasAllVariants = !hasAllOptions;
                                    }
                                }
                                break;
                            case "hide":
                                hasAllVariants = false;
                                break;
                        }
                    } catch (Exception e) {
                        // Any config read failure falls back to showing the chooser.
                        hasAllVariants = true;
                    }
                }

                // The chooser path needs both a real option summary and a display mode that allows
                // options. Otherwise the first variant is added directly below.
                if (!variantName.contains(getResources().getString(R.string.default_title_value)) && hasAllVariants) {
                    if (model.isOutOfStock) {
                        showMessage(getString(R.string.no_quantity));
                    } else if (!model.isAllDetailsAvailable()) {
                        // Details load asynchronously. The check further down then normally finds
                        // them still missing, so the chooser opens from the callback instead.
                        loadingDialog.show();
                        ConfigModel configModel = new ConfigModel();
                        configModel.object1 = metafieldIdentifiers;
                        appConfig.fetchProductDetails(getApplicationContext(), model, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                if (loadingDialog != null || loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                if (response != null && response instanceof ProductModel) {
                                    ProductModel loadedModel = (ProductModel) response;
                                    loadedModel.setIsAllDetailsAvailable(true);
                                    if (loadedModel.getOptionList() != null && loadedModel.getOptionList().size() > 0) {
                                        // Replaces the partial model at the same position, so
                                        // later clicks on this row skip the fetch.
                                        products.remove(model);
                                        products.add(position, loadedModel);

                                        VariantChooserFragment fragment = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                        bundle.putParcelable("TAG", loadedModel);
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        fragment.setArguments(bundle);
                                        fragment.show(getSupportFragmentManager(), fragment.getTag());
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object o) {
                                if (loadingDialog != null || loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }
                        });
                    } else {
                        model.setIsAllDetailsAvailable(true);
                    }

                    // Reached right after the synchronous branches. It opens the chooser
                    // immediately only when details were already loaded.
                    if (model != null && model.isAllDetailsAvailable()) {

                        if (model.getOptionList() != null && model.getOptionList().size() > 0) {
                            VariantChooserFragment fragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            bundle.putParcelable("TAG", model);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            fragment.setArguments(bundle);
                            fragment.show(getSupportFragmentManager(), fragment.getTag());
                        }
                    }

                } else {
                    // A single-variant product with a subscription plan still opens the chooser so
                    // a plan can be picked, unless it is out of stock.
                    if (isSubscriptionEnabled()) {
                        if (model.getVariantList().size() == 1) {
                            if (!model.isOutOfStock && model.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                                VariantChooserFragment fragment = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", model);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                fragment.setArguments(bundle);
                                fragment.show(getSupportFragmentManager(), fragment.getTag());
                                return;
                            }
                        }
                    }

                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(model);
                    cartItem.setSelling_plan_id("");
                    cartItem.setAvailableForSale(true);
                    cartItem.setAvailQuantity(-1);
                    cartItem.setQuantity(1);
                    cartItem.setVariantIndex(0);
                    // Always uses the first variant, so the variant list must not be empty here.
                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));

                    int snackBarType = R.string.add;
                    boolean isUpdate = false;
                    // Update mode only applies when the product is already in the cart. The new
                    // quantity is one more than the current one, and "ID" carries the old
                    // quantity, e.g. 2 in cart gives quantity 3 and ID 2.
                    if (!isAddMode && cartQuantity > 0) {
                        isUpdate = true;
                        bundle.putString("TAG", getString(R.string.tag_update));
                        snackBarType = R.string.tag_update;
                        cartItem.setQuantity(cartQuantity + 1);
                        bundle.putInt("ID", cartQuantity);
                    }
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    bundle.putParcelable(getString(R.string.cart_item), cartItem);

                    Gson gson = new Gson();
                    String itemJson = gson.toJson(cartItem);
                    // The latest cart item is kept as JSON in preferences under cartItemKey,
                    // overwriting the previous one.
                    preferences.edit().putString(GlobalConfig.PrefKeys.cartItemKey, itemJson).apply();

                    // With no source page set, analytics attribute the add to the category page.
                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if (layoutModel != null) {
                        // Only "limespot" layouts forward their extra details as the SOURCE.
                        if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }
                    bundle.putInt("product_position", position);
                    performCartOperation(cartItem, snackBarType, position, isUpdate, bundle);
                }
            }
        }

    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int columnCount;
        private final View footerView;
        private String alignment;
        private int headerCount;
        private t imageLoader;
        private String layoutJson;
        private int cachedWidth;
        private Bitmap likeBitmap;
        private Bitmap likeHoverBitmap;
        private AddToCartClickListener addToCartListener;
        private WishListClickListener wishlistListener;
        private ShareClickListener shareListener;


        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                try {
                    onProductActionClick(view, 6);
                    // Any failure while sharing, including a missing tag, is reported through
                    // ErrorReportTask rather than thrown.
                    int position = (Integer) view.getTag();
                    ProductModel productModel = products.get(position);
                    AppLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.instance.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.category, ErrorConstants.subCategory, getClass().getSimpleName()).execute().execute();
                }
            }
        }

        public ProductAdapter(View view, Context context) {
            // Column count is fixed at 1 regardless of columnMode.
            columnCount = 1;
            headerCount = 0;
            cachedWidth = 0;
            likeBitmap = null;
            likeHoverBitmap = null;
            addToCartListener = null;
            wishlistListener = null;
            shareListener = null;
            alignment = "center";
            this.context = context;
            footerView = view;
            imageLoader = privaza.android.baselib.ImageLoaderProvider.get(context);
            // Like-icon bitmaps are decoded once per adapter and shared by all rows.
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);

            wishlistListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            layoutJson = preferences.getString(getString(R.string.product_actions_plp), "");

            // Each listing setting overrides its default only when the key is present and not
            // null; a read error keeps the default. These write activity fields, so creating the
            // adapter changes activity state.
            if (GlobalConfig.listingConfig != null) {
                if (GlobalConfig.listingConfig.gridConfigJsonObject != null && !(GlobalConfig.listingConfig.gridConfigJsonObject.isNull("layout_id"))) {
                    try {
                        columnMode = GlobalConfig.listingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (GlobalConfig.listingConfig.gridConfigJsonObject != null && !(GlobalConfig.listingConfig.gridConfigJsonObject.isNull("content_alignment"))) {
                    try {
                        alignment = (GlobalConfig.listingConfig.gridConfigJsonObject.getString("content_alignment"));
                    } catch (Exception e) {
                    }
                }
                if (GlobalConfig.listingConfig.percentageConfigJsonObject != null && !(GlobalConfig.listingConfig.percentageConfigJsonObject.isNull("show"))) {
                    try {
                        showCategoryButton = (GlobalConfig.listingConfig.percentageConfigJsonObject.getBoolean("show"));
                    } catch (Exception e) {
                    }
                }
                if (GlobalConfig.listingConfig.originalPriceConfigJsonObject != null && !(GlobalConfig.listingConfig.originalPriceConfigJsonObject.isNull("show"))) {
                    try {
                        showComparePrice = (GlobalConfig.listingConfig.originalPriceConfigJsonObject.getBoolean("show"));
                    } catch (Exception e) {
                    }
                }
                if (GlobalConfig.listingConfig.priceConfigJsonObject != null && !(GlobalConfig.listingConfig.priceConfigJsonObject.isNull("show"))) {
                    try {
                        // showHeader follows the price config's show flag.
                        showHeader = (GlobalConfig.listingConfig.priceConfigJsonObject.getBoolean("show"));
                    } catch (Exception e) {
                    }
                }
            }

            // Positions are laid out as optional header, products, entries from jsonByPosition,
            // then the footer. headerCount and cachedWidth hold the sizes of the extra parts.
            if (hasHeader)
                headerCount = 1;
            if (jsonByPosition != null && jsonByPosition.size() > 0)
                cachedWidth = jsonByPosition.size();
        }

        public boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                // With 10 products, a header and 2 map entries, the footer sits at position 13.
                // With no products the footer is at 0, but a header, checked first, takes that
                // slot.
                return position == (products.size() + headerCount + cachedWidth);
            } else {
                return position == 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            // An interval of -1 turns interval banners off.
            if (bannerInterval == -1) {
                return getBannerViewType(position);
            }
            // Without a header the count is made 1-based. With a header, position 0 is the header,
            // so the raw position already counts from 1.
            int actualPosition = position + 1;
            if (hasHeader)
                actualPosition = position;
            // Positions that are not map entries are shifted back by the number of map entries
            // before the interval test.
            if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position))
                actualPosition = actualPosition - cachedWidth;
            // With an interval of 4 and no header, positions 4 and 9 (counts 5 and 10) become
            // banners.
            if (actualPosition % (bannerInterval + 1) == 0)
                return 3;
            else
                return getBannerViewType(position);
        }

        private int getBannerViewType(int position) {
            if (jsonByPosition != null && jsonByPosition.containsKey(position)) {
                return 4;
            }
            return 1;
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                // Forces the dummy row to full width and the top_margin_60 height.
                RelativeLayout layout = itemView.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                layout.setLayoutParams(layoutParams);
            }
        }
    }
}
