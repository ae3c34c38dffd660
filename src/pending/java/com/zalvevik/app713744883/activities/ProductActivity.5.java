package com.zalvevik.app713744883.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.interfaces.ProductListCallbacks;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.checkout.api.ProductsApi;
import ecommerce.plobalapps.shopify.common.CartService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.ActivityResultListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.ErrorConstants;

public class ProductActivity extends BaseActivity implements
        ProductListCallbacks.FilterResultListener, ActivityResultListener {

    /**
     * getInstance returns this field as it is, so callers can get null.
     */
    public static ProductActivity instance;
    private LinearLayout headerLayout = null;
    private LinearLayout filterBar = null;
    private RecyclerView productList;
    TextView sortText = null;
    TextView filterText = null;
    private BottomSheetDialog filterSheet;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private TextView emptyText;
    private TextView headerText;
    private DotProgressBar footerProgressBar;
    ProductActivity.SortClickListener sortListener = null;
    AlertDialog dialog = null;
    ProductActivity.FilterClickListener filterListener = null;
    /**
     * -1 means no sort is selected; otherwise it indexes both the sort names and sortItems.
     */
    private int selectedSortIndex = -1;
    public AppInfoHelper appConfig;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductActivity.ProductAdapter productAdapter = null;
    private String pageNumber = "";
    private boolean isLoading = false;
    private boolean hasReachedEnd = false;
    private String sortOrder = "";
    private String title;
    private boolean filtersApplied = false;
    boolean hasFilters2 = false;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean cacheEnabled;
    private String sourceType = "";
    private String layoutVersion = "version_1";
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout buttonsLayout;
    private IntegrationsModel fallbackIntegration;
    private LinearLayout bottomLayout;
    private LinearLayout contentContainer;
    private RelativeLayout contentLayout;
    private Button button;
    private DotProgressBar progressBar;
    private LinearLayout bottomButtons;
    private LinearLayout topButtons;
    private View buttonsDivider;
    private CartService cartService;
    private final LocalCart localCart = LocalCart.getInstance();


    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Failures are ignored; the adapter is only refreshed when one exists. addProducts makes the
     * same call with the boolean flag set to true.
     */
    public void refreshProducts(ArrayList<ProductModel> mProducts) {
        appConfig.fetchMetafields(getApplicationContext(), mProducts,
                disposables, cacheEnabled, false, metafieldIdentifiers, new privaza.android.baselib.callbacks.TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                    }
                });
    }

    private void showProductList(ArrayList<ProductModel> mProducts) {
        appConfig.fetchProductDetails(this, mProducts, "",
                disposables, true, true, new privaza.android.baselib.callbacks.TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                    }
                });
    }

    public void addProducts(ArrayList<ProductModel> mProducts) {
        appConfig.fetchMetafields(getApplicationContext(), mProducts, disposables,
                cacheEnabled, true, metafieldIdentifiers, new privaza.android.baselib.callbacks.TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                    }
                });
    }

    private void loadCategoryProducts(CategoryModel categoryModel, String filters) {
        ProductsApi.getInstance()
                .getCategoryProducts(getApplicationContext(), categoryModel.getCategory_id(), categoryModel.getHandle(),
                        sortOrder, fallbackIntegration, filters,
                        getString(R.string.source_screen_search), 6)
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .c(new Observer<Object>() {
                    @Override
                    public void onNext(Object result) {
                        handleResult((ConfigModel) result);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept in the shared container so this request is released together with
                        // the activity's other work.
                        disposables.a(disposable);
                    }

                    // showProducts is only reached for a response whose REQUEST_STATUS is true; a
                    // missing status, a false status or any exception leaves the screen as it was.
                    public void handleResult(ConfigModel configModel) {
                        try {
                            ArrayList<ProductModel> mProducts = null;
                            JSONObject response = null;
                            if (configModel.object2 != null) {
                                response = (JSONObject) configModel.object2;
                            }
                            if (response != null && response.length() > 0) {
                                // getBoolean throws when REQUEST_STATUS is absent, which ends up
                                // in the catch below.
                                boolean success = response.getBoolean("REQUEST_STATUS");
                                if (response.has(getString(R.string.keywords))) {
                                    response.getString(getString(R.string.keywords));
                                }
                                if (success) {
                                    if (response.has("products_end")) {
                                        hasReachedEnd = response.getBoolean("products_end");
                                    }
                                    if (configModel.object1 != null) {
                                        mProducts = (ArrayList<ProductModel>) configModel.object1;
                                    }
                                    // Without a TAG the next page key becomes an empty string.
                                    String mPage = "";
                                    if (response.has("TAG")) {
                                        mPage = response.getString("TAG");
                                    }
                                    // Metafields are fetched only when identifiers are configured;
                                    // this runs alongside showProducts, and the adapter is
                                    // refreshed when it completes.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        appConfig.fetchMetafields(getApplicationContext(), mProducts,
                                                disposables, cacheEnabled, false, metafieldIdentifiers,
                                                new privaza.android.baselib.callbacks.TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null)
                                                            productAdapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object result) {

                                                    }
                                                });
                                    }
                                    // The title is passed as the message, so a successful page
                                    // also sets the header text.
                                    showProducts(true, title, mProducts, hasReachedEnd, mPage);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Receives one page of results: a non-empty page is appended; an empty page either ends the
     * list or requests the next page at once; a failure keeps any loaded products and only shows
     * an error under them.
     */
    private void showProducts(boolean success, String message,
                              ArrayList<ProductModel> mProducts,
                              boolean products_end, String mPage) {

        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);

        try {
            // Cleared before anything that may throw, so the flag is reset even when the rest of
            // this method fails.
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                hasReachedEnd = products_end;
                pageNumber = mPage;
                if (!TextUtils.isEmpty(message)) {
                    showHeaderText(Html.fromHtml(message));
                }
                if (mProducts != null && mProducts.size() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    // products must already hold a list here; new rows are appended, never
                    // replaced.
                    products.addAll(mProducts);
                    invalidateProductList(false);
                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    }
                } else if (products != null && products.size() >= 1) {
                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        // An empty page that is not the last one triggers the next request
                        // straight away, with the footer spinner shown while it runs.
                        loadProducts2();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hasReachedEnd) {
                        // When nothing at all was found, the wording depends on whether filters
                        // are active, and the action buttons are hidden since there is nothing to
                        // act on.
                        String message1 = filtersApplied ? getString(R.string.no_prod_for_filter) :
                                getString(R.string.no_prod_for_category);
                        showEmptyMessage(message1);
                        button.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        loadProducts2();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // Once some products are shown, a failed page leaves them in place and shows an
                // end-of-list error below.
                if (products != null && products.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.popular_product_end_error);
                } else {
                    if (filtersApplied)
                        showEmptyMessage(message);
                    else
                        showErrorMessage(message);
                    button.setVisibility(View.GONE);
                }
            }

            updateFilterStyle();

        } catch (Exception ex) {
            new privaza.android.baselib.utils.ErrorReportTask(this, ex, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_CATEGORY, getClass().getSimpleName()).execute();
        }

        // Runs even when the block above threw, so the layout is refreshed either way.
        refreshLayout();
    }

    public void applyProductStickers(LinearLayout parentLayout,
                                     ImageView stickerImage, TextView stickerText,
                                     Variant lowestVariant, ProductModel model, ImageView innerImage, DotProgressBar dotProgress) {

        try {
            String stringExtra = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stringExtra)) {
                JSONArray stickerConfigs = new JSONArray(stringExtra);
                for (int i = 0; i < stickerConfigs.length(); i++) {
                    JSONObject stickerConfig = stickerConfigs.getJSONObject(i);
                    if (stickerConfig.has("show") && stickerConfig.getBoolean("show")) {
                        if (!stickerConfig.isNull("conditions") && stickerConfig.getJSONArray("conditions").length() > 0) {
                            JSONArray conditionsJsonArray = stickerConfig.getJSONArray("conditions");
                            if (lowestVariant == null) {
                                // With no variant passed, the first variant stands in; an empty
                                // variant list throws here, and the outer catch then stops all
                                // further stickers for this product.
                                lowestVariant = model.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = lowestVariant;
                            configModel.object2 = model;
                            // Configs are checked in array order, and a later non-matching config
                            // hides the parent again, so a sticker shown by an earlier match stays
                            // only if that match returned through an image layout or no later
                            // config fails.
                            if (appConfig.matchesConditions(conditionsJsonArray, configModel)) {
                                parentLayout.setVisibility(View.VISIBLE);
                                stickerText.setVisibility(View.GONE);
                                // Raised so the sticker draws over the product image.
                                parentLayout.bringToFront();

                                if (stickerConfig.has("type")) {
                                    String type = stickerConfig.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String imageUrl = stickerConfig.getString("url");
                                        if (!TextUtils.isEmpty(imageUrl)) {

                                            // The spinner is hidden on both load outcomes, but the
                                            // sticker image is shown only on success.
                                            dotProgress.setVisibility(View.VISIBLE);
                                            privaza.android.baselib.ImageLoader.with(getApplicationContext())
                                                    .a(imageUrl).a(stickerImage,
                                                    new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                            stickerImage.setVisibility(View.VISIBLE);
                                                            dotProgress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {

                                                            dotProgress.setVisibility(View.GONE);
                                                        }
                                                    });
                                        }
                                    }
                                }

                                if (stickerConfig.has("position")) {
                                    String position1 = stickerConfig.getString("position");
                                    AnalyticsTracker.Companion.setStickerPosition(parentLayout, position1, innerImage);
                                }

                                try {
                                    if (stickerConfig.has("image_layout")) {
                                        JSONObject imageLayout = stickerConfig.getJSONObject("image_layout");
                                        ViewGroup.LayoutParams parentParams = innerImage.getLayoutParams();
                                        // This is the declared layout width, so it only scales as
                                        // expected when innerImage has a fixed pixel width;
                                        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, which cast to
                                        // 0 after multiplying by a fraction such as 0.25.
                                        double parentWidth = parentParams.width;
                                        if (imageLayout.has("width_multiplier")) {
                                            double widthMultiplier = imageLayout.getDouble("width_multiplier");
                                            int width = (int) (parentWidth * widthMultiplier);
                                            stickerImage.getLayoutParams().width = width;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            double heightMultiplier = imageLayout.getDouble("height_multiplier");
                                            // Height is also scaled from the image width, not its
                                            // height, so both sticker sides follow one measure;
                                            // with a 300 px width, 0.25 and 0.2 give a 75 by 60
                                            // sticker.
                                            int height = (int) (parentWidth * heightMultiplier);
                                            stickerImage.getLayoutParams().height = height;
                                        }
                                        // Stop after the first matching sticker that defines an image layout
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else
                                parentLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public void applyLayoutVersion() {
        // The bar is 60 units high unless layout version 1 is active, which uses 45; the divider
        // takes the 1-unit width.
        int barHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
        int zeroSixtyOne = (int) getResources().getDimension(R.dimen.top_margin_1);
        if (!TextUtils.isEmpty(layoutVersion) && layoutVersion.equalsIgnoreCase("version_1")) {
            barHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            buttonsLayout.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams layoutParams = buttonsDivider.getLayoutParams();
            layoutParams.width = zeroSixtyOne;
            layoutParams.height = barHeight;
            buttonsDivider.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = buttonsLayout.getLayoutParams();
            layoutParams1.height = barHeight;

            // Fresh params replace any alignment rules bottomLayout had; the position switch below
            // reads these params and adds its own rule, so it must run after this block.
            RelativeLayout.LayoutParams rel_btn =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_btn.height = barHeight;
            bottomLayout.setLayoutParams(rel_btn);

            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterBar.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // The "position" preference defaults to "bottom"; any value other than "top" or "bottom"
        // leaves the bar and content layout unchanged.
        switch (preferences.getString("position", "bottom")) {
            case "bottom":
                RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                // Both alignment rules are cleared and set on each call, so switching between top
                // and bottom never leaves the bar pinned to both edges.
                top_params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                top_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayout.setLayoutParams(top_params);
                RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The content is inset by the bar height so its last rows are not drawn under the
                // bar.
                fl.bottomMargin = barHeight;
                contentContainer.setLayoutParams(fl);
                break;
            case "top":
                RelativeLayout.LayoutParams bottom_params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottom_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottom_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomLayout.setLayoutParams(bottom_params);
                RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                frameLayout.topMargin = barHeight;
                contentContainer.setLayoutParams(frameLayout);

                RelativeLayout.LayoutParams content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // In the top position the content area is placed below the bar, which this layout
                // must contain under the id bottomLayout.
                content.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                contentLayout.setLayoutParams(content);
                break;
        }
    }

    public void applyBottomPosition() {
        // Same preference and default as in applyLayoutVersion; for the two known values exactly
        // one button row is visible, and for any other value both keep their current visibility.
        switch (preferences.getString("position", "bottom")) {
            case "bottom":
                bottomButtons.setVisibility(View.VISIBLE);
                topButtons.setVisibility(View.GONE);
                break;
            case "top":
                topButtons.setVisibility(View.VISIBLE);
                bottomButtons.setVisibility(View.GONE);
                break;
        }
    }

    private void showLayout(LinearLayout layoutContainer, JSONObject jsonObject) {
        layoutContainer.setVisibility(View.VISIBLE);
        // Old views are removed first so repeated calls do not stack metafield views.
        layoutContainer.removeAllViews();
        layoutContainer.addView(appConfig.createMetafieldView(ProductActivity.this, jsonObject, metaFields));
    }

    private class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

        /**
         * Positions here index sortItems as well, so the two lists must stay in the same order and
         * size.
         */
        private ArrayList<String> items;

        public SortAdapter(ArrayList<String> sortNames) {
            this.items = sortNames;

        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class SortViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout itemLayout;
            TextView textView;
            ImageView selectedIcon;

            public SortViewHolder(View v) {
                super(v);
                itemLayout = (ConstraintLayout) v.findViewById(R.id.sort_list_item_main);
                textView = (TextView) v.findViewById(R.id.txtListItem);
                selectedIcon = (ImageView) v.findViewById(R.id.imgview_selected);
            }
        }

        public SortViewHolder inflateHolder(ViewGroup parent, int type) {
            // With a null parent the root layout_ attributes of the inflated row are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, null);

            SortViewHolder viewHolder = new SortViewHolder(view);

            return viewHolder;
        }

        public void bindHolder(SortViewHolder holder, final int position) {

            holder.textView.setText(items.get(position));

            if (selectedSortIndex != -1 && selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(getResources()
                        .getColor(R.color.sort_filter_selected_text_color));
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // When offline, the sort is left unchanged and only a message is shown.
                        if (networkChecker.isConnected()) {
                            String oldSortId = "";
                            if (selectedSortIndex != -1) {
                                oldSortId = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            } else {
                                selectedSortIndex = position;
                            }
                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                            // Selecting the active sort again clears it
                            if (!TextUtils.isEmpty(oldSortId) && oldSortId.equalsIgnoreCase(sortOrder)) {
                                sortOrder = "";
                                selectedSortIndex = -1;
                            }
                            // The list is hidden behind the full progress bar until the reloaded
                            // results arrive; showProducts makes it visible again.
                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProducts();
                            loadProducts2();

                            // A confirmation is shown only when a sort remains active; clearing
                            // the sort shows nothing.
                            if (!TextUtils.isEmpty(sortOrder)) {
                                String message1 = getString(R.string.sort_select_message) + "  "
                                        + sortItems.get(selectedSortIndex).getName();
                                showMessage(message1);
                            }

                            trackSortSelection(items.get(position).toString());
                            if (filterSheet != null && filterSheet.isShowing())
                                filterSheet.dismiss();
                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // Runs whether or not the tap changed the sort.
                        updateSortStyle();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void handleCartResult(ShoppingCartItem cartItem, int action,
                                  int productPosition, String message, boolean onlyAddCustomAttribute, Bundle bundle) {

        try {
            // Shift the position past the header row and any row inserted before it
            if (hasHeader) productPosition = productPosition + 1;


            // A JSON row stored at the shifted position pushes the product one further; e.g. with
            // a header, 3 becomes 4, and if key 4 is present it becomes 5. This check runs once
            // only.
            if (jsonByPosition != null && jsonByPosition.size() > 0 && jsonByPosition.containsKey(productPosition)) {
                productPosition = productPosition + 1;
            }


            switch (action) {
                case R.string.add:
                    // Success is detected by comparing the returned text with the localized
                    // success string; any other text is treated as an error message, and the item
                    // is reset and its quantity set to zero.
                    if (message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        cartService.sendAnalytics(cartItem, bundle, action);
                        showMessage(getString(R.string.added_to_your_bag));
                    } else {
                        showMessage(message);
                        CartHelper.Companion.resetCartItem(localCart, cartItem, "");
                        cartItem.setQuantity(0);
                    }
                    // The progress dialog is shown after every handled action, whether it
                    // succeeded or not.
                    showProgressDialogWhileLoading();
                    break;
                case R.string.delete:
                    cartService.sendAnalytics(cartItem, bundle, action);
                    showProgressDialogWhileLoading();
                    break;
                case R.string.tag_update:
                    if (message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        cartService.sendAnalytics(cartItem, bundle, action);
                        showMessage(getString(R.string.product_update_to_cart));
                    } else {
                        showMessage(message);
                        CartHelper.Companion.resetCartItem(localCart, cartItem, "");
                        cartItem.setQuantity(0);
                    }
                    showProgressDialogWhileLoading();
                    break;
                default:
                    // The action is a string resource id used as a code; anything other than add,
                    // delete or update lands in the catch below and is reported.
                    throw new IllegalStateException("Unexpected value: " + sourceType);
            }

            if (productPosition != -1)
                productAdapter.notifyDataSetChanged();
            // The cart badge is updated after every handled action, including failed ones.
            updateCartBadge();
        } catch (Exception ex) {
            ex.printStackTrace();
            new privaza.android.baselib.utils.ErrorReportTask(this, ex, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_CATEGORY, getClass().getSimpleName()).execute();
        }
    }

    private void performCartOperation(ShoppingCartItem cartItem, int action,
                                      Integer productPosition, boolean onlyAddCustomAttribute,
                                      Bundle bundle) {

        // excluded_attributes may be missing, in which case null is passed on.
        CartHelper.Companion.prepareCartItem(localCart, cartItem, onlyAddCustomAttribute, preferences.getString
                ("excluded_attributes", null));

        // The returned text is what handleCartResult compares against the localized success
        // strings.
        String result = cartService.performDBOperation(cartItem, action, cartItem.getQuantity());
        handleCartResult(cartItem, action, productPosition, result, onlyAddCustomAttribute, bundle);
    }

    @Override
    public void onCartBundle(Bundle bundle) {
        // The bundle is always handled as an add; a missing "product_position" reads as 0, and the
        // result message is stored under the key named by R.string.add.
        handleCartResult((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)),
                R.string.add, bundle.getInt("product_position"), bundle.getString
                        (getString(R.string.add)), false, bundle);
    }

}
