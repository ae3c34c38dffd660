package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.buy3.network.ConnectivityChecker;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.errors.ErrorConstants;
import privaza.android.baselib.errors.ErrorReportTask;
import privaza.android.baselib.interfaces.ActivityResultListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

/**
 * Product listing page for one collection. It loads products page by page, offers sort and filter
 * options, and can add a header row and a promo row above the products.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {
    private CategoryModel category;
    private String title;
    private String sourceType = "";
    private TextView emptyText;                                                    // to display the message when no products are available for a collection
    private TextView titleText;
    private RecyclerView productList;                                            // product list view to display products
    private DotProgressBar footerProgressBar, progressBar;
    private boolean hasFilters;                                                    // used to dynamically show or hide filters button
    private boolean cacheEnabled;
    private Button button;                                                        // single button displayed in footer
    private String sortOrder = "";                                                // to get sort order
    private LinearLayout headerLayout = null;                                    // sort text holder layout
    private ArrayList<ProductModel> products = null;                            // to hold the list of products to be displayed
    private ProductAdapter productAdapter = null;
    private int customImageSize;                                                // width and height to be used for crop for the custom images
    private RelativeLayout contentLayout;
    private RelativeLayout buttonsLayout;
    private LinearLayout bottomLayout, contentContainer;
    private LinearLayout filterBar = null;
    TextView sortText = null;
    TextView filterText = null;
    private String pageNumber = "";                                                // to check page number of products list to be requested
    private boolean isLoading = false;                                            // used to decide when to request the products
    private boolean hasReachedEnd = false;                                        // used to check if products are fully available
    public AppInfoHelper appConfig;
    private View buttonsDivider, footerView;                                    // view to display line between products and buttons
    boolean isLoadingMore = false;
    private TextView emptyMessage;                                                // to display the message when error returned when trying to fetch products
    private ArrayList<FilterModel> filters;                                        // filter model objects to be applied for the collection
    private ArrayList<SortItems> sortItems = null;                                // to hold the sort and filter values
    private TextView emptyHeading;
    private boolean showOutOfStock = true;                                        // to hold if out of stock products to be displayed
    private boolean hasHeader;
    private boolean showVideo;
    private boolean transparentBackground = false;
    private boolean showItemCount = false;
    private int lastClickedPosition = -1;
    private boolean filtersApplied = false;
    Utility utility;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject extraJson;
    private int bannerInterval = -1;
    private IntegrationsModel integrations;
    private IntegrationsModel fallbackIntegration;
    SortClickListener sortListener = null;
    AlertDialog dialog = null;
    FilterClickListener filterListener = null;
    private int halfWidthPx;

    private int selectedSortIndex = -1;

    /**
     * Dispatches the request responses to their handlers by message code
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes: 10 redraws the last opened product, 12 carries sort options, 33 the
            // filter list, 34 the filter settings, and 59 a page of products.
            switch (message.what) {
                case 10:
                    refreshItem(message);
                    break;
                case 12:
                    applySortOrder(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;
                case 34:
                    handleFilterSettings(message);
                    break;
                case 59:
                    handleProductResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Redraws the product row the user last opened, once the request for it succeeds. The adapter
     * has extra rows before the products: one for the header when hasHeader is set, and one for
     * the promo when jsonByPosition holds an entry. For example, a lastClickedPosition of 3 with
     * both present becomes adapter position 5. A failed status leaves the list untouched.
     */
    private void refreshItem(Message message) {

        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                int position = lastClickedPosition;
                if (hasHeader) {
                    position++;
                }
                if (jsonByPosition != null && jsonByPosition.size() > 0) {
                    position++;
                }
                this.productAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the response holding the available sort options
     *
     * @param message - Message containing the bundle which holds the sort options and the request
     *                status as success or failure
     */
    private void applySortOrder(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) bundle.getSerializable
                        (getResources().getString(R.string.avail_soting_type_list));

                // The category's sort key is turned into a label first, because the sort options
                // are matched by their sort_by text. selectedSortIndex stays -1 when no option
                // matches.
                this.sortOrder = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(this.sortOrder)) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems model = sortItems.get(i);
                        if (!TextUtils.isEmpty(model.getSort_by()) && sortOrder.equals(model.getSort_by())) {
                            selectedSortIndex = i;
                            break;
                        }
                    }
                }

                // The first page of products is requested only here, after the sort options have
                // arrived. isLoading is set after the call so that a second sort response cannot
                // start a parallel load.
                if (!isLoading && ConnectivityChecker.isConnected()) {
                    loadProducts2();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortStyle();
            } else {
                // A failed sort request hides the sort header. No product load is started from
                // this path.
                headerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }

    }

    private String getSortLabel(String sortOrder) {
        AppLogger.log(
                "PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }
        }
        // An unrecognised or empty key falls back to the raw category sort order. That value may
        // itself be empty or null, and then no sort item is preselected.
        return category.getSortOrder();
    }

    /**
     * This method is used to refresh the layout according to the state
     */
    private void refreshLayout() {

        RelativeLayout.LayoutParams v_layout1 = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        v_layout1.bottomMargin = 0;
        if (products != null && products.size() > 0) {
            boolean showBottom;
            // A complete list of fewer than 6 products with no filters applied gets no bottom bar.
            // For example, 5 products and the end reached hide it, while 6 products show it.
            if (hasReachedEnd && products.size() < 6 && !filtersApplied) {
                showBottom = false;
            } else {
                boolean showSort;
                if (sortItems.size() > 0 && ConnectivityChecker.isConnected()) {
                    headerLayout.setVisibility(View.VISIBLE);
                    showSort = true;
                } else {
                    headerLayout.setVisibility(View.GONE);
                    showSort = false;
                }
                // The filter bar is never shown for the "LIMESPOT" source, whatever hasFilters
                // says.
                if (!sourceType.equals("LIMESPOT") && hasFilters) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    filterBar.setVisibility(View.VISIBLE);
                    showBottom = true;
                    // Offline the sort header is hidden, so showSort is false here. The bottom bar
                    // is therefore hidden even when filters exist.
                    if (!ConnectivityChecker.isConnected()) {
                        showBottom = showSort;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    filterBar.setVisibility(View.GONE);
                    contentContainer.setLayoutParams(v_layout1);
                    showBottom = showSort;
                }
            }

            if (showBottom) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                applyBottomPosition();
                applyLayoutVersion();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                contentContainer.setLayoutParams(v_layout1);
            }
        } else {
            // An empty list hides the sort and filter buttons but keeps the bottom layout visible.
            buttonsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            contentContainer.setLayoutParams(v_layout1);
        }

        // Applied filters always show the buttons. This overrides every branch above, including
        // the empty list, so the filters can still be changed when a filter matches nothing.
        if (filtersApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            applyBottomPosition();
        }

    }

    /**
     * Handles the response holding the filters of the collection
     *
     * @param message - Message containing the bundle which holds the filters
     */
    private void handleFilterResponse(Message message) {
        try {
            AppLogger.log(
                    "PLPg-_handleFilterResponse");
            Bundle bundle = message.getData();
            String tag = bundle.getString("TAG");
            // Responses tagged with anything other than the list key are ignored.
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                // Once filters are applied, a later filter list does not replace the stored one.
                if (filtersApplied) {
                    return;
                }

                filters = bundle.getParcelableArrayList(getString(R.string.list));
                // Only an empty list hides the filter bar. A null list leaves the bar as it is.
                if (filters != null && filters.size() == 0) {
                    filterBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the response holding the filter settings
     *
     * @param message - Message containing the bundle which holds the settings and the request
     *                status as success or failure
     */
    private void handleFilterSettings(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // A failed request keeps the previous hasFilters and cacheEnabled values.
            if (status) {
                hasFilters = bundle.getBoolean(getString(R.string.filter));
                cacheEnabled = bundle.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the response holding a page of products
     *
     * @param message - Message containing the bundle which holds the data of products and the request
     *                status as success or failure
     */
    private void handleProductResponse(Message message) {
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // Every product response overwrites this setting. It defaults to true when the bundle
            // lacks the key.
            showOutOfStock = bundle.getBoolean(getString(R.string
                    .json_key_show_out_of_stock_products), true);
            // Cleared before the result is examined, so a follow-up page can be requested from
            // inside this handler.
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {
                // This local list holds only the page just received and shadows the field. It is
                // appended to this.products, which keeps every page loaded so far.
                ArrayList<ProductModel> products =
                        bundle.getParcelableArrayList(getResources().getString(R.string
                                .product_list));
                hasReachedEnd = bundle.getBoolean("products_end");
                // The "TAG" value is kept as the page marker for the next request.
                this.pageNumber = bundle.getString("TAG");
                if (bundle.containsKey(getString(R.string.title))) {
                    title = bundle.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        // The title may contain HTML markup, so it is rendered as spanned text.
                        Spanned spannedtitle = Html.fromHtml(title);
                        setToolbarTitle(spannedtitle);
                    }
                }
                if (products != null && products.size() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    this.products.addAll(products);
                    invalidateProductList(false);

                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    }
                } else if (this.products != null && this.products.size() >= 1) {
                    // empty,error
                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        loadProducts2();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // empty,error
                    if (hasReachedEnd) {
                        // filtersApplied still holds the value from before this response, because
                        // the bundle's filter flag is read only after the messages are chosen.
                        if (filtersApplied) {
                            showEmptyMessage(getString(R.string.no_prod_for_filter));
                        } else {
                            showEmptyMessage(getString(R.string.no_prod_for_category));
                        }

                        button.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                    } else {
                        // Nothing is listed yet and the page was empty, so the next page is
                        // requested straight away. Only the main progress state is involved; the
                        // footer spinner stays hidden.
                        loadProducts2();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }

            } else {

                if (bundle.containsKey(getString(R.string.message))) {
                    String message1 = bundle.getString(getString(R.string.message));
                    // When rows are already shown, a failure keeps them and puts an end-of-list
                    // error line below. Only an empty list gets the full-screen message.
                    if (this.products != null && this.products.size() >= 1) {
                        footerProgressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.popular_product_end_error);
                    } else {
                        if (filtersApplied) {
                            showEmptyMessage(message1);
                        } else {
                            showErrorMessage(message1);
                        }
                        button.setVisibility(View.GONE);
                    }
                }

            }

            // The filter flag is read after the display decisions, and it only replaces the stored
            // state when the bundle carries the key.
            if (bundle.containsKey(getString(R.string.filter))) {
                filtersApplied = bundle.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }
        // Runs outside the try block, so the bars are laid out again even when parsing the
        // response throws.
        refreshLayout();
    }

    /**
     * update the product list and notifies that the data set state is changed
     *
     * @param isNotifyRequired true to recreate the adapter instead of notifying the existing one
     */
    private void invalidateProductList(boolean isNotifyRequired) {

        AppLogger.log(
                "PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            // Passing true, or having no adapter yet, builds a new adapter. Otherwise the existing
            // adapter is told that the whole data set changed.
            if (productAdapter != null && !isNotifyRequired) {
                productAdapter.notifyDataSetChanged();
            } else {
                productAdapter = new ProductAdapter(footerView, this);
                productList.setAdapter(productAdapter);
            }
            productList.setVisibility(View.VISIBLE);

            if (showItemCount) {
                // Counts only products, not the header or promo rows. For example, two pages of 12
                // show "24 items".
                String stringSub = products.size() + " items";
                toolbar.setSubtitle(stringSub);
            }
        } else {
            productList.setVisibility(View.GONE);
        }
    }

    /**
     * Method to display the message when no products are fetched from server based on
     * the filters as well as when no products
     *
     * @param message, message to be displayed
     */
    private void showEmptyMessage(String message) {
        // Unlike showErrorMessage, this keeps the sort and filter bars, so filters can be changed
        // from the empty screen.
        contentLayout.setVisibility(View.VISIBLE);
        emptyHeading.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        // An empty or null message keeps the text already in the view.
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * Method to display the message when error returned when trying to fetch products
     *
     * @param message, message to be displayed
     */
    private void showErrorMessage(String message) {
        contentLayout.setVisibility(View.VISIBLE);
        emptyHeading.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        // An error hides both bars as well, since sorting or filtering has nothing to act on.
        buttonsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * display the image for the given image info, or the placeholder image.
     *
     * @param picasso        - image loader
     * @param imageview      - image view to display the image
     * @param progressBar    - progress bar hidden once loading has finished
     * @param imageInfo      - image to be displayed
     * @param keepBackground - true to leave the image view background unchanged when no image is shown
     */
    private void loadImage(final Picasso picasso, final ImageView imageview,
                           final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        if (imageInfo != null) {
            // The image is requested as a square of halfWidthPx on each side.
            final int width = this.halfWidthPx;
            final int height = this.halfWidthPx;
            boolean isGif = false;
            if(!TextUtils.isEmpty(imageInfo.getSrc())) {
                // The text ".gif" anywhere in the source, a query string included, sends the image
                // to the GIF loader instead of Picasso.
                if (imageInfo.getSrc().contains(".gif")) {
                    isGif = true;
                }
            }
            if (isGif) {
                AnalyticsTracker.INSTANCE.loadGif(this, imageview, imageInfo.getSrc(),
                        progressBar, width, height);
                // The progress bar is hidden as soon as the GIF load is handed off, not when it
                // finishes.
                progressBar.setVisibility(View.GONE);
            } else {

                picasso.load(imageInfo.getSrc()).resize(width, height).transform(new ResizeTransformation(this, width, height)).c().into
                        (imageview, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onError() {
                                // try again without resizing
                                picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation
                                        (ProductActivity.this, width, height)).into(imageview, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // When keepBackground is set, only the placeholder icon
                                        // replaces the image and the background colour is left
                                        // alone.
                                        if (!keepBackground) {
                                            if (transparentBackground)
                                                imageview.setBackgroundColor(getResources().getColor(
                                                        R.color.grid_item_background_color_transparent));
                                            else {
                                                imageview.setBackgroundColor(getResources()
                                                        .getColor(R
                                                                .color
                                                                .image_background_gray));
                                            }
                                        }
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        imageview.setImageResource(
                                                R.drawable
                                                        .icon_product_no_image);
                                    }
                                });
                            }
                        });
            }
        } else {
            if (!keepBackground) {
                if (transparentBackground)
                    imageview.setBackgroundColor(getResources().getColor(R.color
                            .grid_item_background_color_transparent));
                else {
                    imageview.setBackgroundColor(getResources().getColor(R.color
                            .image_background_gray));
                }
            }
            imageview.setImageResource(
                    R.drawable
                            .icon_product_no_image);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }


    }


    /**
     * display the custom sized image for the original image url, or the placeholder image.
     *
     * @param picasso        - image loader
     * @param imageview      - image view to display the image
     * @param progressBar    - progress bar hidden once loading has finished
     * @param imageInfo      - image to be displayed
     * @param keepBackground - true to leave the image view background unchanged when no image is shown
     */
    private void loadOriginalImage(final Picasso picasso, final ImageView imageview,
                           final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        // The custom-size URL is built only from a non-empty original source. Otherwise the
        // placeholder is shown directly.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            int width = customImageSize;
            int height = customImageSize;
            // The image is requested as a square of customImageSize on each side, and the URL is
            // built for that width.
            String imgsrc  = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(),
                    imageInfo.getOriginalSrc(), width);
            boolean isGif = false;
            if(!TextUtils.isEmpty(imgsrc)) {
                if (imgsrc.contains(".gif")) {
                    isGif = true;
                }
            }
            if (isGif) {
                AnalyticsTracker.INSTANCE.loadGif(this, imageview, imgsrc,
                        progressBar, width, height);
                progressBar.setVisibility(View.GONE);
            } else {

                picasso.load(imgsrc).resize(width, height).transform(new ResizeTransformation(this, width, height)).c().into
                        (imageview, new Callback() {
                            @Override
                            public void onSuccess() {

                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // try again with the plain image source
                                picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(ProductActivity.this, width, height)).into
                                        (imageview, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (!keepBackground) {
                                            if (transparentBackground)
                                                imageview.setBackgroundColor(getResources().getColor(
                                                        R.color.grid_item_background_color_transparent));
                                            else {
                                                imageview.setBackgroundColor(getResources()
                                                        .getColor(R.color.image_background_gray));
                                            }
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        imageview.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        });
            }
        } else {
            if (!keepBackground) {
                if (transparentBackground)
                    imageview.setBackgroundColor(getResources().getColor(R.color
                            .grid_item_background_color_transparent));
                else {
                    imageview.setBackgroundColor(getResources().getColor(R.color
                            .image_background_gray));
                }
            }
            imageview.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }


    }



    /**
     * Reads the stored "subscription" JSON. A missing value, malformed JSON or an absent "show"
     * key all give false.
     */
    private boolean isSubscriptionEnabled() {
        String subscriptionJson = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        boolean showSubscription = false;
        if (!TextUtils.isEmpty(subscriptionJson)) {
            try {
                JSONObject subscription = new JSONObject(subscriptionJson);
                if (subscription.has("show")) {
                    showSubscription = subscription.getBoolean("show");
                }
            } catch (Exception e) {
            }
        }
        return showSubscription;
    }

    /**
     * Reads the page settings, then starts two config requests. Their results arrive on the main
     * thread after this method has returned.
     */
    private void loadPageConfig() {
        this.showVideo = preferences.getBoolean(getString(R.string.show_video), false);

        String settingsJson = preferences.getString(getString(R.string.tag_analytics_plp) + "settings", "");

        if (!TextUtils.isEmpty(settingsJson)) {
            try {
                JSONObject settingObj = new JSONObject(settingsJson);
                // bannerInterval stays -1 when the settings, the grid object or its "after" value
                // is missing or malformed.
                if (settingObj.has("grid")) {
                    JSONObject gridObj = settingObj.getJSONObject("grid");
                    if (gridObj.has("after")) {
                        this.bannerInterval = gridObj.getInt("after");
                    }
                }
            } catch (Exception ex) {
            }
        }

        Disposable disposable = new GetConfigHandler(getApplicationContext(), getString(R.string.product),
                new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel obj) {
                        // Recomputed from the stored setting when the config arrives. A later
                        // product response overwrites it again.
                        showOutOfStock =
                                utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (obj.object1 != null) {
                            try {
                                JSONObject data = (JSONObject) obj.object1;
                                // getBoolean throws when a key is missing, and the catch below
                                // swallows it. A missing filter key therefore leaves both flags
                                // and the reviews data unchanged.
                                hasFilters = data.getBoolean(getString(R.string.filter));
                                cacheEnabled = data.getBoolean("show_default_variant_only");
                                if (!data.isNull("reviews")) {
                                    extraJson = data.getJSONObject("reviews");
                                }

                                if (extraJson != null) {
                                    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                                    jsonObjectArrayList.add(extraJson);
                                    if (metafieldIdentifiers == null) {
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    // Identifiers can be appended both by the promo parsing below
                                    // and by this callback, so the list is de-duplicated after
                                    // each append.
                                    metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.parseJson
                                                    (jsonObjectArrayList));
                                    metafieldIdentifiers = AnalyticsTracker.INSTANCE.dedupe(metafieldIdentifiers);
                                }

                            } catch (Exception ex) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Kept in disposables so the request can be cancelled together with the activity's other
        // subscriptions.
        disposables.add(disposable);

        String promoJson = preferences.getString(getString(R.string.tag_analytics_plp) + "promo", "");

        if (!TextUtils.isEmpty(promoJson)) {
            try {
                JSONObject promoObj = new JSONObject(promoJson);
                if (promoObj.has("data")) {
                    // Only the first entry of the "data" array is used. If it has no "api" object,
                    // the exception is thrown after jsonByPosition is already set, so the promo
                    // row stays without its metafield identifiers.
                    JSONObject promoZerothObj = promoObj.getJSONArray("data").getJSONObject(0);
                    boolean canShow = promoZerothObj.getBoolean("show");
                    if (canShow) {

                        jsonByPosition = new HashMap<>();
                        // The promo takes the first adapter row after the header: position 1 with
                        // a header, 0 without. refreshItem counts this same extra row when it maps
                        // a product index to an adapter position.
                        jsonByPosition.put(hasHeader ? 1 : 0, promoZerothObj);
                        if (this.metafieldIdentifiers == null) {
                            this.metafieldIdentifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                        jsonObjectArrayList.add(promoZerothObj.getJSONObject("api"));
                        this.metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.parseJson(jsonObjectArrayList));
                        this.metafieldIdentifiers = AnalyticsTracker.INSTANCE.dedupe(
                                this.metafieldIdentifiers);

                    }
                }
            } catch (Exception ex) {
            }
        }

        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel obj) {
                        try {
                            // Each slot is taken only when it holds an IntegrationsModel. Any
                            // other value keeps the previous integrations.
                            if (obj.object1 != null && obj.object1 instanceof IntegrationsModel) {
                                integrations = (IntegrationsModel) obj.object1;
                            }
                            if (obj.object2 != null && obj.object2 instanceof IntegrationsModel) {
                                fallbackIntegration = (IntegrationsModel) obj.object2;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
