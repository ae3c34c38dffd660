/*
 * Drives a home screen that shows a swipeable row of smart banners, a column of custom banners and
 * a two-column product grid that pages in as the user scrolls. Requests go out through the hosting
 * BaseActivity's sendServiceRequest together with a Messenger. Replies come back to
 * MessageHandler, which routes each message type to a handle method. Products and banners live in
 * static lists, so they outlast the view. The first product page and the banner lists are also
 * kept as JSON strings through storeString. A fresh reply is compared with that stored copy, and
 * when they differ the change is held behind a "new updates" button instead of being shown at
 * once. Static CartManager flags (productsLoading, productsEnded and the *Updated flags) carry the
 * load state between the scroll listener, the request code and the reply handlers.
 */
package com.zalvevik.app713744883.fragments;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.vision.barcode.BarcodeCaptureActivity;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parsers.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * This class contains the code which will provide user easy access to
 * collections and products.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Shared product list behind the grid. It is static, so it survives the fragment's view being
     * rebuilt, and onCreateView creates it empty only when it is still null. The adapter reads it
     * directly, so product index i is shown at adapter position i + 1 because of the header row.
     */
    public static ArrayList<ProductModel> products;
    /**
     * Tags put on a wishlist icon: LIKE marks a product shown as in the wishlist, UNLIKE one that
     * is not. onWishlistClicked reads the tag to decide which icon and message to show next.
     */
    private static final String LIKE = "like";
    private static final String UNLIKE = "unlike";
    /**
     * Paging tag sent as TAG with each product request. A reply's non-empty TAG replaces it in
     * displayProducts. callProductList sends products.size() as SIZE only while this tag is
     * non-empty, so with an empty tag every request asks from offset 0.
     */
    public static String productTag = "";
    /**
     * Custom banners listed one under another in the header. The list is static and is restored
     * from the stored custom-banner JSON when empty. bannerClickListener indexes it with the view
     * tag set in showCustomBanners.
     */
    public static ArrayList<BannerModel> customBanners;
    /**
     * Smart banners paged through bannerViewPager. BannerPagerAdapter reads this static field on
     * every call, so reassigning it in displayCachedResponse still reaches the pager.
     */
    public static ArrayList<BannerModel> smartBanners;
    /**
     * Set once a non-empty product page arrives; until then handleProductListResponse leaves
     * resetPaging alone and skips the cache comparison. It is static, so once set it stays set for
     * as long as the class is loaded.
     */
    public static boolean hasProductList = false;
    /**
     * True while a load loadData started waits for its product page; the product reply clears it,
     * and the menu when it closes.
     */
    public static boolean isLoading = false;
    /**
     * Marks that a received page has been compared with the stored product JSON, so later pages
     * skip the comparison. displayCachedResponse clears it when it restores the cache, which makes
     * the next non-empty page be compared again.
     */
    public static boolean cachedProductsStored = false;
    /**
     * Builds a product from a banner, fetches full product details for the options flow, and
     * supplies app details for webview banners.
     */
    private AppInfoHelper productHelper;
    /**
     * Parses stored product and banner JSON strings back into model lists.
     */
    private ResponseParser productApiHelper;
    /**
     * CartManager instance that holds the smart and custom banner lists, the wishlist index and
     * the cart quantities that the handlers and the grid read.
     */
    private CartManager bannerApiHelper;
    /**
     * Product index (not adapter position) of the last wishlist tap. handleWishlistResponse adds 1
     * to it for the header when it redraws that row.
     */
    private int selectedProductIndex = -1;
    /**
     * True after a cached page is restored, so the next product request asks from SIZE 0. It is
     * cleared when the first non-empty page arrives.
     */
    private boolean resetPaging = false;
    /**
     * Blocks further type-2 requests (logged as TOP_BANNER_DATA) in sendRequest. It is set right
     * after one is sent and cleared when a custom-collection reply (what 3) arrives.
     */
    private boolean topBannerPending = false;
    /**
     * Non-cancelable dialog shown while a cart add, update or delete runs. handleCartResponse
     * dismisses it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Passed to the product options dialog. It is read from Utility only on the normal
     * onCreateView path, so it stays true when the view returns early because updates are pending.
     */
    private boolean showOutOfStock = true;
    private ProductGridAdapter productAdapter;
    private GridLayoutManager gridLayoutManager;
    private TextView newUpdatesButton, errorDescriptionText, popularProductsText;
    private View footerDivider, noResultsFooterView, errorView;
    /**
     * Keeps the no-internet toast to once per approach to the end of the list. It is reset when
     * the user scrolls back away from the end.
     */
    boolean scrollErrorShown = false;
    /**
     * Applies the updates the reply handlers held back. Each kind is rebuilt from what those
     * handlers stored: products from the cached product JSON, and banners from the stored banner
     * JSON, where an empty string means the list was emptied. Each flag is cleared afterwards, so
     * the next reply is compared against the new stored copy.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLogger.log("HomPg-new_updates_available_click");
            newUpdatesButton.setVisibility(View.GONE);
            // The stored product JSON was already overwritten with the new first page in
            // handleProductListResponse, so parsing it here yields the new list. products is
            // cleared first, so displayProducts appends to an empty grid.
            if (CartManager.productsUpdated || CartManager.featuredUpdated) {
                String productJson = getStoredString(getString(R.string.home_product_cached_list_json), "");

                ArrayList<ProductModel> newList = null;
                if (!TextUtils.isEmpty(productJson)) {
                    newList = productApiHelper.parseProducts(productJson, getString(R.string.source_screen_home));
                }

                // Paging restarts from the new first page, so the end flag left by the old list
                // must not stop the scroll listener.
                CartManager.productsEnded = false;
                products.clear();
                displayProducts(true, newList, "", productTag);
                // An empty stored list leaves nothing to show, so the section title and the end
                // text are hidden.
                if (products.size() == 0) {
                    popularProductsView.setVisibility(View.GONE);
                    footerEndText.setVisibility(View.GONE);
                }
                CartManager.productsUpdated = false;
                CartManager.featuredUpdated = false;
            }
            // An empty stored smart-banner JSON means every smart banner was removed. The list is
            // cleared, and showSmartBanners then hides the pager.
            if (CartManager.smartBannersUpdated) {
                String bannerJson = getStoredString(getString(R.string.smart_banner_response), "");

                if (!TextUtils.isEmpty(bannerJson)) {
                    ArrayList<BannerModel> smartBannersList = productApiHelper.parseBanners(bannerJson);
                    smartBanners.clear();
                    smartBanners.addAll(smartBannersList);
                } else {
                    smartBanners.clear();
                }

                showSmartBanners(true);
                CartManager.smartBannersUpdated = false;
            }
            // Same steps as for the smart banners, applied to the custom banner column.
            if (CartManager.customBannersUpdated) {
                String bannerJson = getStoredString(getString(R.string.custom_banner_response), "");

                if (!TextUtils.isEmpty(bannerJson)) {
                    ArrayList<BannerModel> customBannersList = productApiHelper.parseBanners(bannerJson);
                    customBanners.clear();
                    customBanners.addAll(customBannersList);
                } else {
                    customBanners.clear();
                }

                showCustomBannersOrHide(true);
                CartManager.customBannersUpdated = false;
            }
            // Shows the error view if nothing is left to display after the refresh.
            showErrorScreenIfRequired();
        }
    };
    /**
     * Width in pixels used for grid images in the vertical and square image layouts. It is 240
     * unless the image config gives a positive half width.
     */
    private int halfWidthPx;
    /*
     * Header Items
     */
    private RelativeLayout popularProductsView;
    private ViewPager bannerViewPager;
    private CirclePageIndicator bannerIndicator;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout customBannerLayout;
    /**
     * Dialog shown while fetchProductDetails runs for an add-to-cart tap.
     */
    private AlertDialog loadingDialog;
    /**
     * Image config from AppData. When it is null, or its view type is neither vertical nor square,
     * rows use the default product_grid_item layout.
     */
    private ImageConfigModel imageConfig;

    private RecyclerView productRecyclerView;
    private FragmentCommunication fragmentCommunication;
    private DotProgressBar loadingProgressBar;
    private TextView footerEndText;
    private View gridViewHeaderView;
    private Button errorRetryButton;
    private DotProgressBar footerProgressBar;
    private RelativeLayout searchLayout;

    /**
     * Opens the target of a tapped custom banner; the view tag holds the banner's index in
     * customBanners. The banner type picks the screen: category, sub categories and all products
     * open ProductActivity with the banner id, name and category model. Product opens
     * ProductDetailsActivity with a model built from the banner, and webview opens
     * MainActivityContainer. A type matching none of these does nothing.
     */
    private final OnClickListener bannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLogger.log("HomPg-imageClickListener");
            int position = Integer.parseInt(view.getTag().toString());
            if (position != -1 && customBanners != null) {
                BannerModel bannerModel = customBanners.get(position);
                if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                    Intent intent = new Intent(view.getContext(), ProductActivity.class);
                    intent.putExtra("ID", customBanners.get(position).getBanner_id());
                    intent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                    startActivity(intent);
                    // Only the two category branches set this slide transition; the other branches
                    // use the default one.
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                    Intent intent = new Intent(view.getContext(), ProductActivity.class);
                    intent.putExtra("ID", customBanners.get(position).getBanner_id());
                    intent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                    try {
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        // getProductFromBanner builds the product from the banner. Any exception
                        // is reported, and the tap then opens nothing.
                        intent.putExtra("TAG", productHelper.getProductFromBanner(bannerModel));
                        intent.putExtra("ID", 0);
                        startActivity(intent);
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                                ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                    }
                } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                    try {
                        // A missing URL, or the literal text null in any case, makes the tap do
                        // nothing.
                        if (!TextUtils.isEmpty(bannerModel.getBanner_url()) && !bannerModel.getBanner_url().equalsIgnoreCase("null")) {
                            // The feature is passed as a JSON string holding feature_name (a
                            // single space when the banner has no name), container_id,
                            // app_details, and elements_json carrying webview_url.
                            JSONObject featureObj = new JSONObject();
                            if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                                featureObj.put("feature_name", bannerModel.getBanner_name());
                            } else {
                                featureObj.put("feature_name", " ");
                            }
                            featureObj.put("container_id", "4");
                            featureObj.put("app_details", productHelper.getAppDetails(activity));
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("webview_url", bannerModel.getBanner_url());
                            featureObj.put("elements_json", jsonObject);
                            Intent in = new Intent(activity, MainActivityContainer.class);
                            in.putExtra("feature_details", featureObj.toString());
                            startActivity(in);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.APP_ID,
                                ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                    }

                } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                    Intent intent = new Intent(activity, ProductActivity.class);
                    intent.putExtra("ID", bannerModel.getBanner_id());
                    intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                    intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                    startActivity(intent);
                }
            }
        }
    };

    private Gson gson = new Gson();
    /**
     * Reply channel handed to every service request. Its Handler is bound to the looper of the
     * thread that constructs the fragment, so replies are handled there.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private Utility utility;
    private PAEventLogger eventLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the home screen becomes visible again; it only logs the screen analytics event.
     */
    public void onScreenResume() {
        sendScreenAnalytics();
    }

    /**
     * The menus call it when the home tab shows again or the page must refresh: the rows are
     * drawn again (cart quantities, wish list icons), and when no products are held yet the
     * banners and the first product page are asked for, once at a time (isLoading).
     */
    public void loadData() {
        // Before onCreateView has run there are no widgets to update.
        if (getView() == null) {
            return;
        }
        // Redraws the rows, so cart quantities and wishlist icons changed on other screens show
        // up.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        // Nothing is requested while a load runs, when products are already held, or when offline.
        if (isLoading || (products != null && products.size() > 0) || !networkChecker.isConnected()) {
            return;
        }
        // The type-2 request is sent before topBannerPending is set, because sendRequest drops
        // type 2 while that flag is true. Setting the flag afterwards blocks repeats until the
        // custom-collection reply arrives.
        sendRequest(2, null);
        topBannerPending = true;
        callProductList();
        // callProductList sets CartManager.productsLoading only when it actually sends a request,
        // so isLoading ends up true only if this call started one.
        isLoading = CartManager.productsLoading;
    }

    /**
     * Logs a screens event for the home feature with the platform macro. A failure is sent to
     * ErrorReportTask rather than thrown.
     */
    private void sendScreenAnalytics() {

        try {
            JSONObject features = new JSONObject();
            final String FEATURE_NAME = getString(R.string.tag_analytics_home);
            features.put(getString(R.string.tag_analytics_feature_name), FEATURE_NAME);
            features.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroProperties = new HashMap<>();
            macroProperties.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(macroProperties, features);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppData.config.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the view tree and decides how to fill it. The grid, header, footer and banner widgets
     * are wired first. If any update flag is set, the held state is shown with the updates button
     * and the method returns. Otherwise cached JSON is restored, the current load state is
     * reflected, and, when online, banners and the next product page are requested.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        AppLogger.log("HomPg-onCreateView");

        Bundle args = getArguments();

        View view = inflater.inflate(R.layout.home_screen_page, null);
        // The static lists may still hold data from an earlier view of this fragment. They are
        // only created when null and are never cleared here.
        if (products == null) {
            products = new ArrayList<>();
        }

        if (customBanners == null) {
            customBanners = new ArrayList<>();
        }

        if (smartBanners == null) {
            smartBanners = new ArrayList<>();
        }
        newUpdatesButton = (TextView) view.findViewById(R.id.home_new_updates_available);
        newUpdatesButton.setOnClickListener(newUpdatesClickListener);
        eventLogger = PAEventLogger.getInstance(activity);

        // Created once, then reused when the fragment instance is kept and its view is rebuilt.
        if (loadingDialog == null) {
            loadingDialog = AnalyticsTracker.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());

        }

        // The footer (progress dots, end text and divider) is a grid row served by the adapter,
        // not part of the page layout. Its views are looked up here once.
        noResultsFooterView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = ((DotProgressBar) noResultsFooterView
                .findViewById(R.id.home_screen_collections_popular_product_progress));
        footerEndText = ((TextView) noResultsFooterView
                .findViewById(R.id.home_screen_collections_popular_product_ends_textview));
        footerDivider = (View) noResultsFooterView
                .findViewById(R.id.no_more_product_divider);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        fragmentCommunication = ((FragmentCommunication) activity);
        productRecyclerView = ((RecyclerView) view
                .findViewById(R.id.home_screen_collections_popular_product_gridview));
        // Two columns; the span lookup set below makes the header and footer rows take the full
        // width.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setHasFixedSize(true);
        productApiHelper = new ResponseParser(activity);

        // Default image width when the config has no positive half width; for example, a config
        // value of 0 keeps 240.
        halfWidthPx = 240;
        if (AppData.config.getImageConfigModel() != null) {
            imageConfig = AppData.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        // The search bar, tinted with the theme colour, is shown only when the configured menu
        // type is "7". It shows the barcode icon when the barcode scanner preference is on.
        if (!TextUtils.isEmpty(AppData.config.getMenu_type()) && AppData.config.getMenu_type().equalsIgnoreCase("7")) {

            searchLayout = ((RelativeLayout) view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout));
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setBackgroundColor(appUtils.getThemeColor());
            searchLayout.bringToFront();
            ImageView searchImageView = (ImageView) view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            boolean addBarcodeScanner = sharedPreferences.getBoolean(getString(R.string.barcode_scanner) , false);
            if (addBarcodeScanner){
                searchImageView.setImageResource(R.drawable.barcode_search);
            }
            searchImageView.setColorFilter(getResources().getColor(R.color.button_search_back));

            searchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();

                }
            });
        }

        // Pages products in as the grid nears its end, and keeps the footer text current while
        // scrolling.
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                if (!products.isEmpty()) {
                    // Fires when the last visible adapter position is within 3 of the list size.
                    // Adapter positions are offset by one for the header, so with 20 products the
                    // load starts once position 17, product 16, is on screen.
                    if (lastVisibleItem + 3 >= products.size()) {
                        try {
                            // A running request, or a list the server marked as ended, stops
                            // further paging.
                            if (CartManager.productsLoading || CartManager.productsEnded) {
                                return;
                            }
                            if (networkChecker.isConnected()) {
                                callProductList();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                if (!scrollErrorShown) {
                                    showMessage(getString(R.string.check_internet));
                                    scrollErrorShown = true;
                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                        }
                    } else {
                        scrollErrorShown = false;
                        if (!networkChecker.isConnected()) {
                            footerProgressBar.setVisibility(View.GONE);
                            if (footerEndText.getVisibility() == View.GONE) {
                                showFooterText(R.string.popular_product_end_error);
                            }
                        } else if (CartManager.productsEnded) {
                            showFooterText(R.string.product_list_end);
                        }
                    }
                } else {
                    scrollErrorShown = false;
                    if (!networkChecker.isConnected()) {
                        footerProgressBar.setVisibility(View.GONE);
                        if (footerEndText.getVisibility() == View.GONE) {
                            showFooterText(R.string.popular_product_end_error);
                        }
                    } else if (CartManager.productsEnded) {
                        showFooterText(R.string.product_list_end);
                    }
                }
            }
        });

        // The header holds the section title, the smart banner pager, its indicator and the custom
        // banner column. These views belong to the adapter's header row.
        gridViewHeaderView = inflater.inflate(R.layout.home_page_header, productRecyclerView,
                false);
        productAdapter = new ProductGridAdapter(gridViewHeaderView, noResultsFooterView, activity, true);
        productRecyclerView.setAdapter(productAdapter);

        popularProductsText = ((TextView) gridViewHeaderView
                .findViewById(R.id.home_screen_collections_popular_product_textview));

        bannerViewPager = (ViewPager) gridViewHeaderView.findViewById(R.id.pager);
        // The banner views start hidden; showSmartBanners and showCustomBanners reveal them only
        // when there are banners.
        bannerViewPager.setVisibility(View.GONE);

        customBannerLayout = (LinearLayout) gridViewHeaderView.findViewById(R.id.home_screen_collections_LinearLayout);
        customBannerLayout.setVisibility(View.GONE);

        popularProductsView = ((RelativeLayout) gridViewHeaderView
                .findViewById(R.id.home_screen_popularproducts_view));
        bannerAdapter = new BannerPagerAdapter(getActivity());
        productHelper = AppInfoHelper.getInstance();
        bannerApiHelper = CartManager.getInstance(activity);
        bannerIndicator = (CirclePageIndicator) gridViewHeaderView.findViewById(R.id.indicator);
        bannerIndicator.setVisibility(View.GONE);

        // Header and footer rows span both columns, and every product row takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (productAdapter.isHeaderPosition(position)
                        || productAdapter.isFooterPosition(position))
                        ? gridLayoutManager.getSpanCount()
                        : 1;
            }
        });
        bannerIndicator.setSnap(true);
        bannerIndicator.setFillColor(appUtils.getThemeColor());
        bannerIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));
        loadingProgressBar = ((DotProgressBar) view
                .findViewById(R.id.home_screen_progressBar));
        errorView = view.findViewById(R.id.error_HomeScreen);
        errorRetryButton = ((Button) view.findViewById(R.id.error_screen_retry_btn));
        errorDescriptionText = ((TextView) view.findViewById(R.id.error_screen_description));

        // Both requests are sent on every view creation, before any cached state is shown.
        sendRequest(11, null);
        sendRequest(38, null);

        // Retry from the error view. When online, it hides the error, asks for banners again,
        // marks collections as not loaded, and requests the first product page with an empty TAG
        // and SIZE 0. Offline, it keeps the error view with the internet message.
        errorRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("HomPg-mBtnRetry-setOnClickListener");
                if (networkChecker.isConnected()) {
                    showEmptyLoader();
                    errorView.setVisibility(View.GONE);
                    // sendRequest drops this type-2 request if an earlier one is still pending.
                    sendRequest(2, null);
                    bannerApiHelper.setCollectionsLoaded(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "");
                    bundle.putInt("SIZE", 0);
                    // Sent directly rather than through callProductList, so
                    // CartManager.productsLoading is not set for this request.
                    sendRequest(18, bundle);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorDescriptionText.setText(getResources().getString(R.string.check_internet));
                }
                v.startAnimation(clickAnimation);
            }
        });

        /*
        * Products are already in memory,
        * so request the title of the product section
        * */
        if (products != null && products.size() > 0) {
            // The product section title (type 29) depends on whether the cached page held featured
            // products, so the flag stored with that page is sent along.
            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.get_featured_title), getStoredBoolean(
                    getString(R.string.home_product_cached_list_is_featured),
                    false));
            sendRequest(29, bundle);
        }

        /*
        * First check is there any new updates or not
        * */

        if (hasNewUpdatesAvailable()) {
            // Updates are pending from an earlier reply. The held state and the updates button are
            // shown, and the refresh is left to the button's click.
            newUpdatesButton.setVisibility(View.VISIBLE);
            /*
            * Here we are forcefully making views visible
            * */
            showSmartBanners(true);
            showCustomBannersOrHide(true);
            productAdapter.notifyDataSetChanged();
            productRecyclerView.setVisibility(View.VISIBLE);
            /*
            * New updates are available, so no other requests are sent here
            * and the view is returned directly
            * */
            return view;
        }

        // Cached products and banners are restored first, so the screen has content before any
        // reply arrives.
        displayCachedResponse();
        displayCurrentState();

        // Same order as in loadData: send type 2, set topBannerPending, then ask for products.
        if (networkChecker.isConnected()) {
            sendRequest(2, null);
            topBannerPending = true;
            callProductList();
        }

        utility = Utility.getInstance(activity);

        // Read from the show-out-of-stock setting for the home screen and passed to the options
        // dialog.
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));


        appUtils.trackScreen(getString(R.string.tag_analytics_home), getActivity());
        return view;
    }

    /**
     * True when a reply found that the server's data differs from the stored copy and the change
     * has not been applied yet.
     */
    private boolean hasNewUpdatesAvailable() {
        AppLogger.log("HomPg-isNewUpdatesAvailable");
        return CartManager.productsUpdated || CartManager.featuredUpdated
                || CartManager.smartBannersUpdated || CartManager.customBannersUpdated;
    }

    /**
     * Shows the given end text together with its divider in the footer row.
     */
    private void showFooterText(int stringResId) {
        footerEndText.setText(stringResId);
        footerEndText.setVisibility(View.VISIBLE);
        footerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Reflects the shared CartManager load state on a newly built view. An ended list may bring up
     * the error view, and a running load shows the full-screen loader. Footer text is set only
     * when no load runs. Banners are shown last, and with empty lists those calls also erase the
     * stored banner JSON.
     */
    private void displayCurrentState() {
        Logger.log("HomPg-","displayCurrentState");
        AppLogger.log("HomPg-displayTextOnFooter");
        if (CartManager.productsEnded) {
            showErrorScreenIfRequired();
        } else if (CartManager.productsLoading) {
            showEmptyLoader();
        }
        Logger.log("HomPg-","displayAppropriateTextOnFooter");
        if (!CartManager.productsLoading) {
            displayAppropriateTextOnFooter();
        }

        if (products != null && products.size() > 0) {
            productAdapter.notifyDataSetChanged();
            productRecyclerView.setVisibility(View.VISIBLE);
        }

        showCustomBannersOrHide(true);
        showSmartBanners(true);
    }

    /**
     * Refills empty lists from the stored JSON. Restoring products sets resetPaging, so the next
     * request starts at offset 0, and clears cachedProductsStored, so the first live page is
     * compared with this cache. Banners with no stored JSON fall back to CartManager's lists,
     * filtered to those with an image.
     */
    private void displayCachedResponse() {
        AppLogger.log("HomPg-displayCachedResponse");
        Logger.log("HomPg-","displayCachedResponse");
        if (products.size() == 0) {
            String productJson = getStoredString(getString(R.string.home_product_cached_list_json), "");

            if (!TextUtils.isEmpty(productJson)) {
                products.clear();
                cachedProductsStored = false;
                resetPaging = true;
                ArrayList<ProductModel> productModelArrayList = productApiHelper.parseProducts(productJson,
                        getString(R.string.source_screen_home));
                CartManager.productsEnded = false;

                displayProducts(true, productModelArrayList, "", "");
            }
        }
        if (smartBanners.size() == 0) {
            String smartBannerJson = getStoredString(getString(R.string.smart_banner_response), "");

            if (!TextUtils.isEmpty(smartBannerJson)) {
                // The list is replaced, not refilled. BannerPagerAdapter and the click handlers
                // read the static field, so they see the new list.
                smartBanners = productApiHelper.parseBanners(smartBannerJson);
            } else {
                smartBanners = filterBannersWithImage(bannerApiHelper.getSmartBanners());
            }

            // Shown only when non-empty, since showSmartBanners with an empty list would erase the
            // stored banner JSON.
            if (smartBanners.size() > 0) {
                showSmartBanners(true);
            }

        }

        if (customBanners.size() == 0) {
            String customBannerJson = getStoredString(getString(R.string.custom_banner_response), "");

            if (!TextUtils.isEmpty(customBannerJson)) {
                customBanners = productApiHelper.parseBanners(customBannerJson);
                showCustomBannersOrHide(true);
            } else {
                // Custom banners taken from CartManager here are shown by the
                // showCustomBannersOrHide call in displayCurrentState.
                customBanners = filterBannersWithImage(bannerApiHelper.getCustomBanners());
            }
        }

    }

    /**
     * Requests the next product page (type 18) unless offline, already loading, holding unapplied
     * product updates, or at the end of the list. It sets CartManager.productsLoading before
     * sending and handleProductListResponse clears it, so only one page request runs at a time.
     */
    private void callProductList() {
        try {
            AppLogger.log("HomPg-callProductList");
            if (!networkChecker.isConnected()) {
                showErrorScreenIfRequired();
                return;
            }

            if (CartManager.productsLoading || CartManager.featuredUpdated || CartManager.productsUpdated
                    || CartManager.productsEnded) {
                // While product updates are pending, the footer says so instead of loading more.
                // The next page would follow a list that is about to be replaced.
                if (CartManager.productsUpdated || CartManager.featuredUpdated) {
                    footerEndText.setText(getString(R.string.msg_new_updates_available));
                    footerProgressBar.setVisibility(View.GONE);
                    footerEndText.setVisibility(View.VISIBLE);
                }

                return;
            }

            CartManager.productsLoading = true;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", productTag);
            // SIZE is the offset to ask from: 0 after a cache restore or with an empty tag,
            // otherwise the count already held. For example, 40 products with a non-empty tag and
            // resetPaging false sends SIZE 40.
            if (products != null && products.size() > 0) {
                footerProgressBar.setVisibility(View.VISIBLE);
                if (resetPaging) {
                    bundle.putInt("SIZE", 0);
                } else if (TextUtils.isEmpty(productTag)) {
                    bundle.putInt("SIZE", 0);
                } else {
                    bundle.putInt("SIZE", products.size());
                }
            } else {
                bundle.putInt("SIZE", 0);
            }

            // The current list goes with the request under the list key, but only when it is
            // non-empty.
            if (products != null && products.size() > 0) {
                bundle.putSerializable(getString(R.string.list), products);

            }

            Logger.log("HomPg-","Get Products : " + productTag);
            sendRequest(18, bundle);
            // The end text is hidden while the page loads. showEmptyLoader shows the full-screen
            // loader only if nothing at all is on screen.
            hideTextInFooter();
            showEmptyLoader();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }
    }

    private void hideTextInFooter() {
        AppLogger.log("HomPg-hideTextInFooter");
        footerEndText.setVisibility(View.GONE);
        footerDivider.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Sets the footer for the current state. With products: ended shows the end text, online hides
     * it, and offline shows the end-error text. Without products: ended shows the end text and
     * offline shows the no-internet text. Online with more to come leaves the footer as it is.
     */
    private void displayAppropriateTextOnFooter() {
        AppLogger.log("HomPg-displayAppropriateTextOnFooter");
        if (products != null && products.size() > 0) {
            if (CartManager.productsEnded) {
                footerEndText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else if (networkChecker.isConnected()) {
                footerEndText.setVisibility(View.GONE);
                footerDivider.setVisibility(View.GONE);
            } else {
                footerEndText.setText(getString(R.string.popular_product_end_error));
                footerEndText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
            }
        } else {
            /*No Products currently in Cache*/
            if (CartManager.productsEnded) {
                footerEndText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else if (!networkChecker.isConnected()) {
                footerEndText.setText(getString(R.string.internet_unavailble));
                footerEndText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the grid, attaches bannerAdapter to the pager and ties the indicator to it. The
     * adapter is set again on each call, so the pager rebuilds its pages from the current
     * smartBanners.
     */
    private void showBannerViews() {
        productRecyclerView.setVisibility(View.VISIBLE);

        bannerViewPager.setVisibility(View.VISIBLE);
        bannerViewPager.setAdapter(bannerAdapter);

        bannerIndicator.setVisibility(View.VISIBLE);
        bannerIndicator.setViewPager(bannerViewPager);

    }

    /**
     * Rebuilds the custom banner column from the given list. Each banner whose image has a
     * non-empty src gets one full-width row, loaded at screen width by home_page_item_height. A
     * null or empty list hides the column.
     */
    private void showCustomBanners(ArrayList<BannerModel> customBannersList) {

        if (customBannersList != null && customBannersList.size() > 0) {
            customBannerLayout.setVisibility(View.VISIBLE);
            productRecyclerView.setVisibility(View.VISIBLE);
            customBannerLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final int height = (int) getResources().getDimension(R.dimen.home_page_item_height);
            final int width = getResources().getDisplayMetrics().widthPixels;
            final com.squareup.picasso.Picasso picasso = ImageLoader.getInstance(getContext());
            for (int i = 0; i < customBannersList.size(); i++) {
                BannerModel bannerModel = customBannersList.get(i);
                ImageInfo imageInfo = bannerModel.getImageInfo();
                if (imageInfo != null) {
                    final String src = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(src)) {
                        View view = inflater.inflate(
                                R.layout.home_page_collection_image_layout, null);

                        final ImageView imageView1 = ((ImageView) view.findViewById(R.id.popular_offer_1));
                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.home_page_collection_image_layout);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.home_page_item_height));
                        relativeLayout.setLayoutParams(layoutParams);

                        // The tag is the banner's index in the list passed in, and it is kept even
                        // when earlier banners were skipped. This method is only called with
                        // customBanners, so bannerClickListener finds the right entry.
                        view.setTag(i);

                        // First tries a center-cropped resize. On failure it retries once through
                        // ImageTransformation, then falls back to the no-image icon. The retry is
                        // skipped once the fragment is detached.
                        picasso.load(src).resize(width, height).centerCrop()
                                .into(imageView1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            picasso.load(src).transform(new ImageTransformation(activity, width, height)).into(imageView1, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    imageView1.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                        }
                                    }
                                });

                        view.setOnClickListener(bannerClickListener);
                        customBannerLayout.addView(view);
                    }
                }


            }
        } else {
            customBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a product image square at home_page_item_height on each side, and hides the row's
     * progress dots when done. On failure it retries once without resize and crop, and shows the
     * no-image icon if that also fails. A null ImageInfo gets the icon at once.
     */
    private void loadProductImage(final com.squareup.picasso.Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int height = (int) activity.getResources()
                    .getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(height, height).transform(new ImageTransformation(activity, height, height)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        picasso.load(imageInfo.getSrc()).transform(new ImageTransformation(activity, height, height))
                                .into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        progressBar.setVisibility(View.GONE);
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                    }
                }
            });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }

    }


    /**
     * Logs the request code only; no result is read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppLogger.log("HomPg-onActivityResult-requestCode" + requestCode);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();


    }

    /**
     * Handles a wishlist reply (what 10). On success it shows the removed message when the reply's
     * ID is not -1, and the added message otherwise. It then redraws the tapped row at
     * selectedProductIndex + 1, the +1 stepping over the header at position 0.
     */
    private void handleWishlistResponse(Message msg) {
        try {

            Bundle bundle = msg.getData();

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            if (requestStatus) {
                if (productAdapter != null) {
                    int id = bundle.getInt("ID");
                    if (id != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                    }
                    if (productAdapter.getItemViewType(0) == ProductGridAdapter.VIEW_TYPE_HEADER) {
                        productAdapter.notifyItemChanged(selectedProductIndex + 1);
                    } else {
                        productAdapter.isHeaderPosition(selectedProductIndex);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the section title reply (what 29). It parses the config string as JSON and uses its
     * message field as the title above the products, hiding the title block when the message is
     * empty. A missing field or bad JSON is passed to ErrorReportTask.
     */
    private void handleConfigResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle b = msg.getData();
                boolean requestStatus = b.getBoolean("REQUEST_STATUS");
                if (requestStatus) {
                    String configData = b.getString(getString(R.string.config));
                    JSONObject jsonObject = new JSONObject(configData);
                    String message = jsonObject.getString(getString(R.string.message));
                    if (TextUtils.isEmpty(message)) {
                        popularProductsView.setVisibility(View.GONE);
                    } else {
                        popularProductsView.setVisibility(View.VISIBLE);
                        popularProductsText.setText(message);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("HomPg-onResume");
        bannerViewPager.setCurrentItem(bannerIndicator.a);
        // Rows are redrawn, so cart and wishlist changes made on other screens appear on return.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a product page reply (what 18). It clears the loading flags, reads the page, its
     * featured flag and the end flag, and compares the first non-empty page's JSON with the stored
     * copy. An identical page means the cache on screen is current, so the next page is requested
     * without redrawing. A different page is stored and held behind the updates button. Any other
     * page is appended through displayProducts.
     */
    private void handleProductListResponse(Message msg) {
        try {
            // Cleared first, so the callProductList calls made below and inside displayProducts
            // are not blocked by this finished request.
            CartManager.productsLoading = false;
            isLoading = false;
            Bundle bundle = msg.getData();

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            Logger.log("HomPg-","_handleProductListResponse " + "Page/Product_ID : " + productTag + "\n Status :" + requestStatus);

            ArrayList<ProductModel> productModels = null;

            if (requestStatus) {
                productModels = bundle.getParcelableArrayList(getString(R.string.product_list));

                boolean isFeaturedProducts;
                if (productModels != null) {
                    Logger.log("HomPg-","List Size : " + productModels.size());
                } else {
                    Logger.log("HomPg-","List Not Received");
                }

                if (bundle.containsKey("is_featured_product")) {
                    isFeaturedProducts = bundle.getBoolean("is_featured_product");
                } else {
                    isFeaturedProducts = false;
                }

                Logger.log("HomPg-","Is featured products : " + isFeaturedProducts);

                // Every successful reply overwrites the end flag. The scroll listener and
                // callProductList stop paging while it is true.
                CartManager.productsEnded = bundle.getBoolean("products_end");

                Logger.log("HomPg-","is_products_ends : " + CartManager.productsEnded);

                String requestedTag = bundle.getString("TAG");

                // The first non-empty page ends the cache-restore offset: resetPaging goes false,
                // so later requests send the held count.
                if (!hasProductList) {
                    if (productModels != null && productModels.size() > 0) {
                        resetPaging = false;
                        hasProductList = true;
                    }
                }

                // Runs once per cache restore. The page is saved as the new cached JSON, together
                // with its featured flag, before it is compared with what was stored.
                if (hasProductList && !cachedProductsStored) {
                    Logger.log("HomPg-","Storing product json");
                    cachedProductsStored = true;
                    String previousProductListJson = getStoredString(getString(R.string.home_product_cached_list_json), "");
                    String currentProductListJson = gson.toJson(productModels);
                    storeString(getString(R.string.home_product_cached_list_json), currentProductListJson);

                    boolean previousIsFeatured = getStoredBoolean(getString(R.string.home_product_cached_list_is_featured),
                            false);
                    storeBoolean(getString(R.string.home_product_cached_list_is_featured), isFeaturedProducts);

                    if (!TextUtils.isEmpty(previousProductListJson)) {
                        productTag = bundle.getString("TAG");
                        // Same JSON as before means the cached page already on screen is this
                        // page, so it is not appended again and the next page is requested
                        // instead. productsLoading was cleared above, so this call is not blocked.
                        if (previousProductListJson.equalsIgnoreCase(currentProductListJson)) {
                            CartManager.productsUpdated = false;

                            callProductList();
                            Logger.log("HomPg-","Already added calling next page");
                            return;
                        } else {
                            // featuredUpdated records whether the page switched between featured
                            // and non-featured products, for example stored false and now true.
                            if (previousIsFeatured != isFeaturedProducts) {
                                CartManager.featuredUpdated = true;
                            } else {
                                CartManager.featuredUpdated = false;
                            }

                            // The new page is not shown here. The button's click reparses the JSON
                            // stored above and rebuilds the list.
                            CartManager.productsUpdated = true;
                            newUpdatesButton.setVisibility(View.VISIBLE);
                            Logger.log("HomPg-","Some thing is changed in json");
                            return;
                        }
                    } else {
                        Logger.log("HomPg-","This is first time");
                    }
                }

                // cachedProductsStored is still false here only when no non-empty page has
                // arrived. If the server ended the list while a cached page exists, the cache is
                // erased and the change held behind the updates button. With no cache, the error
                // view may show.
                if (!cachedProductsStored && CartManager.productsEnded) {
                    String previousProductListJson = getStoredString(getString(R.string.home_product_cached_list_json), "");
                    if (!TextUtils.isEmpty(previousProductListJson)) {
                        storeString(getString(R.string.home_product_cached_list_json), "");
                        CartManager.productsUpdated = true;
                        newUpdatesButton.setVisibility(View.VISIBLE);
                        Logger.log("HomPg-","Some thing is changed in json");
                        return;
                    } else {
                        showErrorScreenIfRequired();
                    }
                }

                // A missing status key is passed as an empty string, so displayProducts can
                // compare it without a null check.
                displayProducts(requestStatus, productModels,
                        bundle.containsKey(getString(R.string.status))
                                ? bundle.getString(getString(R.string.status)) : ""
                        , requestedTag);
            } else {
                showErrorScreenIfRequired();
            }
            // Hides the full-screen loader, unless all three lists are still empty.
            hideEmptyLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a page to the grid and sets the footer and title for what came back. A non-empty
     * page is appended and the section title requested again. An empty page on an empty list hides
     * the title when the list ended, and otherwise asks for another page. An empty page on a
     * non-empty list shows the end text or asks again. A failed request shows the end-error text,
     * except that status no_api_call on an empty list leaves the end text hidden.
     */
    private void displayProducts(boolean requestStatus, ArrayList<ProductModel> productModels,
                                 String errorStatus, String requestedTag) {
        try {
            Logger.log("HomPg-", "Displaying products");
            if (isAdded()) {
                if (requestStatus) {
                    if (!TextUtils.isEmpty(requestedTag)) {
                        productTag = requestedTag;
                    }

                    if (productModels != null && productModels.size() > 0) {
                        footerProgressBar.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean(getString(R.string.get_featured_title), getStoredBoolean(
                                getString(R.string.home_product_cached_list_is_featured),
                                false));
                        // The section title is asked for again on every non-empty page, using the
                        // featured flag stored with the cache.
                        sendRequest(29, bundle);
                        products.addAll(productModels);
                        productAdapter.notifyDataSetChanged();

                        productRecyclerView.setVisibility(View.VISIBLE);
                        popularProductsText.setVisibility(View.VISIBLE);

                    } else {

                        if (products == null || products.size() == 0) {

                            productAdapter.notifyDataSetChanged();

                            if (CartManager.productsEnded) {
                                footerEndText.setVisibility(View.GONE);
                                popularProductsView.setVisibility(View.GONE);
                                popularProductsText.setVisibility(View.GONE);
                            } else {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                popularProductsView.setVisibility(View.VISIBLE);
                                popularProductsText.setVisibility(View.VISIBLE);
                                callProductList();
                            }
                        } else {
                            if (CartManager.productsEnded) {
                                footerEndText.setVisibility(View.VISIBLE);
                                footerDivider.setVisibility(View.VISIBLE);
                                footerEndText.setText(getString(R.string.product_list_end));
                                footerProgressBar.setVisibility(View.GONE);
                            } else {
                                callProductList();
                            }
                        }
                    }
                } else {
                    if (products == null || products.size() == 0) {
                        popularProductsView.setVisibility(View.GONE);
                        popularProductsText.setVisibility(View.GONE);
                        footerDivider.setVisibility(View.VISIBLE);
                        footerProgressBar.setVisibility(View.GONE);

                        if (errorStatus.equalsIgnoreCase("no_api_call")) {
                            footerEndText.setVisibility(View.GONE);
                        } else {
                            footerEndText.setText(getString(R.string.popular_product_end_error));
                            footerEndText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        footerProgressBar.setVisibility(View.GONE);
                        footerEndText.setText(getString(R.string.popular_product_end_error));
                        footerEndText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles a smart banner reply (what 2); a reply that arrives offline changes nothing beyond
     * the loader. On success, CartManager's smart banners with an image are compared as JSON with
     * the stored copy. Equal lists are shown. A changed list is stored and held behind the updates
     * button. An empty list with a stored copy erases it and flags an update. SHOW, when present,
     * decides whether the pager is shown.
     */
    void handleSmartCollectionResponse(Message msg) {
        hideEmptyLoader();
        Logger.log("HomPg-", "_handleSmartCollectionResponse");
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        boolean show = true;
        try {
            if (bundle.containsKey("SHOW")) {
                show = bundle.getBoolean("SHOW");
            }

            if (isAdded()) {

                if (networkChecker.isConnected()) {
                    if (requestStatus) {
                        ArrayList<BannerModel> modifiedArrayList = filterBannersWithImage(bannerApiHelper.getSmartBanners());
                        String previousSmartBannerListJson = getStoredString(getString(R.string.smart_banner_response), "");
                        if (modifiedArrayList.size() > 0) {
                            // Stored before comparing, so the updates button later reparses this
                            // new list.
                            String currrentSmartBannerListJson = gson.toJson(modifiedArrayList);
                            storeString(getString(R.string.smart_banner_response), currrentSmartBannerListJson);
                            if (!TextUtils.isEmpty(previousSmartBannerListJson)) {
                                if (previousSmartBannerListJson.equals(currrentSmartBannerListJson)) {
                                    CartManager.smartBannersUpdated = false;
                                    smartBanners.clear();
                                    smartBanners.addAll(modifiedArrayList);
                                    Logger.log("HomPg-", "Smart collections received are same");
                                } else {
                                    CartManager.smartBannersUpdated = true;
                                    newUpdatesButton.setVisibility(View.VISIBLE);
                                    Logger.log("HomPg-", "Smart collections new updates available");
                                    return;
                                }
                            } else {
                                // Read with the marker text itself as the default. Only a stored
                                // value other than the marker enters the branch below.
                                String isFirstLaunch = getStoredString("is_first_launch", "is_first_launch");
                                if (!isFirstLaunch.equals("is_first_launch")) {
                                    if (!TextUtils.isEmpty(previousSmartBannerListJson)) {
                                        CartManager.smartBannersUpdated = true;
                                        newUpdatesButton.setVisibility(View.VISIBLE);
                                        Logger.log("HomPg-", "Smart collections new updates available");
                                        return;
                                    }
                                }

                                Logger.log("HomPg-", "Smart collections received first time");
                                smartBanners.clear();
                                smartBanners.addAll(modifiedArrayList);
                            }
                        } else {
                            Logger.log("HomPg-", "Smart collections list size 0");
                            if (!TextUtils.isEmpty(previousSmartBannerListJson)) {
                                Logger.log("HomPg-", "Smart collections all hided");
                                storeString(getString(R.string.smart_banner_response), "");
                                CartManager.smartBannersUpdated = true;
                                newUpdatesButton.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        // A failed request while smart banners are shown erases the stored JSON
                        // and flags an update. With none shown, the hide below runs instead.
                        if (smartBanners.size() > 0) {
                            Logger.log("HomPg-", "Smart collections all hided");
                            storeString(getString(R.string.smart_banner_response), "");
                            CartManager.smartBannersUpdated = true;
                            newUpdatesButton.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // SHOW defaults to true when the reply does not carry it.
                    showSmartBanners(show);
                    hideEmptyLoader();
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shows the pager when asked and there are banners. Otherwise it hides the pager and
     * indicator, empties smartBanners, hands the empty list to CartManager and erases the stored
     * JSON, so a hide also drops the cached copy.
     */
    private void showSmartBanners(boolean show) {
        if (show && smartBanners.size() > 0) {

            showBannerViews();
        } else {
            show = false;
        }

        if (!show) {
            bannerIndicator.setVisibility(View.GONE);
            bannerViewPager.setVisibility(View.GONE);
            smartBanners.clear();
            bannerApiHelper.setSmartBanners(smartBanners);
            storeString(getString(R.string.smart_banner_response), "");
        }
    }

    /**
     * Keeps banners whose image src is non-empty and is not the text null in any case. For
     * example, srcs of a URL, "" and "NULL" keep only the first. Returns a new list and leaves the
     * input as it was.
     */
    private ArrayList<BannerModel> filterBannersWithImage(ArrayList<BannerModel> banners) {
        ArrayList<BannerModel> arrayList = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {

            BannerModel bannerModel = banners.get(i);
            ImageInfo imageInfo = bannerModel.getImageInfo();
            if (imageInfo != null) {
                String src = imageInfo.getSrc();
                if (!TextUtils.isEmpty(src) && !src.equalsIgnoreCase("null")) {
                    arrayList.add(bannerModel);
                }
            }
        }
        return arrayList;
    }

    /**
     * Handles a cart reply (what 9) for the add, update and delete actions sent from the grid. On
     * success, the cart badge is refreshed through FragmentCommunication and the row at
     * product_position, already offset by 1 for the header, is redrawn. An add reply may carry a
     * message under the add key, which is shown whatever the status.
     */
    private void handleCartResponse(Message msg) {
        try {
            if (progressDialog == null
                    || (progressDialog != null
                    && progressDialog.isShowing())) {
                progressDialog.dismiss();
            }

            Bundle bundle = msg.getData();

            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            // A reply without a TAG cannot be matched to an action and is dropped.
            if (!bundle.containsKey("TAG")) {
                return;
            }

            // The tag names the action: add, update or delete. Each one refreshes the badge and
            // the row on success.
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                if (requestStatus) {
                    try {
                        fragmentCommunication.refreshCartCount();
                        productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                    } catch (Exception e) {
                    }
                }
                if (bundle.containsKey(getString(R.string.add))) {
                    showMessage(bundle.getString(getString(R.string.add)));
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                if (requestStatus) {
                    fragmentCommunication.refreshCartCount();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                if (requestStatus) {
                    fragmentCommunication.refreshCartCount();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            }

            if (bundle.containsKey("REQUEST_STATUS")) {
                bundle.getBoolean("REQUEST_STATUS");
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles a custom banner reply (what 3) with the same comparison as the smart banner handler,
     * against the stored custom banner JSON. It always clears topBannerPending first, even when
     * detached or offline, so sendRequest accepts the next type-2 request.
     */
    private void handleCustomCollectionResponse(Message msg) {
        try {
            hideEmptyLoader();
            topBannerPending = false;
            Logger.log("HomPg-", "_handleCustomCollectionResponse");
            if (isAdded()) {
                if (networkChecker.isConnected()) {
                    boolean show = true;
                    Bundle bundle = msg.getData();
                    boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

                    if (bundle.containsKey("SHOW")) {
                        show = bundle.getBoolean("SHOW");
                    }
                    if (requestStatus) {
                        ArrayList<BannerModel> modifiedArrayList = filterBannersWithImage(bannerApiHelper.getCustomBanners());
                        String previousCustomBannerListJson = getStoredString(getString(R.string.custom_banner_response), "");
                        if (modifiedArrayList.size() > 0) {
                            String currentCustomBannerListJson = gson.toJson(modifiedArrayList);
                            storeString(getString(R.string.custom_banner_response), currentCustomBannerListJson);
                            if (!TextUtils.isEmpty(previousCustomBannerListJson)) {
                                if (previousCustomBannerListJson.equals(currentCustomBannerListJson)) {
                                    CartManager.customBannersUpdated = false;
                                    customBanners.clear();
                                    customBanners.addAll(modifiedArrayList);
                                    Logger.log("HomPg-", "Custom collections received are same");
                                } else {
                                    CartManager.customBannersUpdated = true;
                                    newUpdatesButton.setVisibility(View.VISIBLE);
                                    Logger.log("HomPg-", "Custom collections new updates available");
                                    return;
                                }
                            } else {
                                // When nothing was stored before and the marker holds a value
                                // other than its default, a non-empty list is treated as an update
                                // rather than shown at once.
                                String isFirstLaunch = getStoredString("is_first_launch", "is_first_launch");
                                if (!isFirstLaunch.equals("is_first_launch")) {
                                    CartManager.customBannersUpdated = true;
                                    newUpdatesButton.setVisibility(View.VISIBLE);
                                    Logger.log("HomPg-", "Custom collections new updates available");
                                    return;
                                }
                                Logger.log("HomPg-", "Custom collections received first time");
                                customBanners.clear();
                                customBanners.addAll(modifiedArrayList);
                            }
                        } else {
                            Logger.log("HomPg-", "Custom collections list size 0");
                            if (!TextUtils.isEmpty(previousCustomBannerListJson)) {
                                Logger.log("HomPg-", "Custom collections all hided");
                                storeString(getString(R.string.custom_banner_response), "");
                                CartManager.customBannersUpdated = true;
                                newUpdatesButton.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        // A failed request while custom banners are shown erases the stored JSON
                        // and flags an update. With none shown, the hide call below runs.
                        if (customBanners.size() > 0) {
                            Logger.log("HomPg-", "Custom collections all hided");
                            storeString(getString(R.string.custom_banner_response), "");
                            CartManager.customBannersUpdated = true;
                            newUpdatesButton.setVisibility(View.VISIBLE);
                            return;
                        }
                    }

                    showCustomBannersOrHide(show);
                    hideEmptyLoader();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.APP_ID,
                    ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();

        }

    }

    /**
     * Same rule as showSmartBanners, for the custom column. A hide, or a show with no banners,
     * empties the list, clears CartManager's copy and erases the stored JSON.
     */
    private void showCustomBannersOrHide(boolean show) {
        if (show) {
            if (customBanners.size() > 0) {
                showCustomBanners(customBanners);
            } else {
                show = false;
            }
        }

        if (!show) {
            customBannerLayout.setVisibility(View.GONE);
            customBannerLayout.removeAllViews();
            customBanners.clear();
            bannerApiHelper.setCustomBanners(customBanners);
            storeString(getString(R.string.custom_banner_response), "");
        }
    }

    /**
     * Shows the full-screen loader only when no smart banners, custom banners or products are
     * held; anything already on screen stands in for it.
     */
    private void showEmptyLoader() {
        if (smartBanners == null || smartBanners.size() == 0) {
            if (customBanners == null || customBanners.size() == 0) {
                if (products == null || products.size() == 0) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Hides the loader only once some list has content. With all three empty it stays, and
     * showErrorScreenIfRequired hides it when the error view takes over.
     */
    private void hideEmptyLoader() {
        if (smartBanners == null || smartBanners.size() <= 0) {
            if (customBanners == null || customBanners.size() <= 0) {
                if (products == null || products.size() <= 0) {
                    return;
                }
            }
        }
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Forwards a request of the given type and bundle to the hosting BaseActivity, along with
     * messenger for the reply. Type 2 is dropped while topBannerPending is true. Nothing is sent
     * when the fragment is not attached.
     */
    public void sendRequest(int messageType, Bundle bundle) {
        if (messageType == 2) {
            // skip while a top banner request is still pending
            if (topBannerPending) {
                return;
            }
        }

        // Log label for each request type. Types without a label, such as the cart type 9, log NOT
        // FOUND.
        Logger.log("HomPg-",
                messageType == 11 ? "sendRequest : " + "MORE_PAGE_INFO_REQUEST" :
                        messageType == 38 ? "sendRequest : " + "MORE_PAGE_MORE_REQUEST" :
                                messageType == 29 ? "sendRequest : " + "PRODUCT_TITLE_REQUEST" :
                                        messageType == 2 ? "sendRequest : " + "TOP_BANNER_DATA" :
                                                messageType == 10 ? "sendRequest : " + "WISHLIST_REQUEST" :
                                                        messageType == 18 ? "sendRequest : " + "HOME_FEATURED_PRODUCT_REQUEST" : "sendRequest : " + "NOT FOUND"
        );

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(messageType, bundle,
                    messenger);
        }
    }

    /**
     * Switches between the error view and the grid. With no banners and no products, the error
     * view shows the internet message when offline and the general error when online; otherwise
     * the grid is shown. The online case also writes the first-launch marker that the banner
     * handlers read.
     */
    private void showErrorScreenIfRequired() {
        AppLogger.log("HomPg-showErrorScreenIfRequired");
        if ((smartBanners == null || smartBanners.size() == 0)
                && (customBanners == null || customBanners.size() == 0
                && !topBannerPending)
                && (products == null || products.size() == 0)) {
            if (!networkChecker.isConnected()) {
                errorDescriptionText.setText(getString(R.string.check_internet));
            } else {
                errorDescriptionText.setText(getString(R.string.error_msg));
                storeString("is_first_launch", "is_first_launch");
            }
            errorView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
            productRecyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            productRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens search from the search bar. With the barcode scanner preference on, the stored camera
     * permission flag is first brought in line with the real permission, but only if the flag was
     * stored before. A true or missing flag opens BarcodeCaptureActivity with autofocus and no
     * flash, and a false one opens the search container. Without the scanner, the search container
     * opens directly.
     */
    private void openSearch() {
        boolean isBarcode = sharedPreferences.getBoolean(getString(R.string.barcode_scanner), false);
        String config_id = sharedPreferences.getString(getString(R.string.integrations)
                + getString(R.string.search) + "layout_id", "");

        if (isBarcode) {

            int cameraPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (sharedPreferences.contains(getString(R.string.has_camera_permission))) {
                if (!sharedPreferences.getBoolean(getString(R.string.has_camera_permission), true)
                        && cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    storeBoolean(getString(R.string.has_camera_permission), true);
                } else if (sharedPreferences.getBoolean(getString(R.string.has_camera_permission), true)
                        && cameraPermissionCheck == PackageManager.PERMISSION_DENIED) {
                    storeBoolean(getString(R.string.has_camera_permission), false);
                }
            }

            if (sharedPreferences.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                try {
                    // The container screen is picked by container_id in the feature JSON. Failures
                    // while building it are ignored.
                    JSONObject featureObj = new JSONObject();
                    featureObj.put("container_id", "CONTAINER_SEARCH");
                    featureObj.put("feature_name", getString(R.string.search));
                    Intent in = new Intent(activity, MainActivityContainer.class);
                    in.putExtra("feature_details", featureObj.toString());
                    startActivity(in);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                }
            }

        } else {
            try {
                JSONObject featureObj = new JSONObject();
                featureObj.put("container_id", "CONTAINER_SEARCH");
                featureObj.put("feature_name", getString(R.string.search));
                Intent in = new Intent(activity, MainActivityContainer.class);
                in.putExtra("feature_details", featureObj.toString());
                startActivity(in);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } catch (Exception e) {
            }

            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }

    }


    /**
     * Shows the first configured sticker whose conditions match the row's product and variant.
     * Stickers come from the product_image_sticker preference as a JSON array. An entry needs show
     * true and a non-empty conditions array, which AppInfoHelper.matchesConditions checks against
     * a ConfigModel holding the variant and the product. A non-matching entry hides the sticker
     * layout, which a later match shows again. Any parse error ends the method silently.
     */
    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerTitle, Variant productVaraint, ProductModel
            productModel, ImageView productImage, DotProgressBar progressBar) {

        try {
            String productStickers = sharedPreferences.getString("product_image_sticker" , "");
            if (!TextUtils.isEmpty(productStickers)) {
                JSONArray jsonArray = new JSONArray(productStickers);


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show") && jsonObject.getBoolean("show")) {
                        if (!jsonObject.isNull("conditions")) {
                            JSONArray conditionArray = jsonObject.getJSONArray("conditions");
                            if (conditionArray.length() > 0 && productVaraint != null) {
                                AppInfoHelper appInfoHelper = new AppInfoHelper();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = productVaraint;
                                configModel.object2 = productModel;
                                if (appInfoHelper.matchesConditions(conditionArray, configModel)) {
                                    stickerLayout.setVisibility(View.VISIBLE);
                                    stickerTitle.setVisibility(View.GONE);
                                    stickerLayout.bringToFront();

                                    if (jsonObject.has("type")) {
                                        String type = jsonObject.getString("type");
                                        // Only image stickers load a picture. The title text is
                                        // hidden for every match.
                                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                            String imageUrl = jsonObject.getString("url");
                                            if (!TextUtils.isEmpty(imageUrl)) {

                                                progressBar.setVisibility(View.VISIBLE);
                                                ImageLoader.getInstance(activity)
                                                        .load(imageUrl).into(stickerImage, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        stickerImage.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        progressBar.setVisibility(View.GONE);

                                                    }
                                                });
                                            }
                                        }
                                    }

                                    if (jsonObject.has("position")) {
                                        String stickerPosition = jsonObject.getString("position");
                                        AnalyticsTracker.INSTANCE.positionSticker(stickerLayout, stickerPosition, productImage);

                                    }

                                    //image layout; the first sticker that gets this far ends the method
                                    try {
                                        if (!jsonObject.has("image_layout")) {
                                            return;
                                        }
                                        JSONObject imageLayoutJsonObject = jsonObject.getJSONObject("image_layout");
                                        // Both sizes are scaled from the product image's layout
                                        // width. For example, width 300 with width_multiplier 0.3
                                        // and height_multiplier 0.2 gives a 90 by 60 sticker.
                                        double productImageWidth = productImage.getLayoutParams().width;
                                        if (imageLayoutJsonObject.has("width_multiplier")) {
                                            double widthMultiplier = imageLayoutJsonObject.getDouble("width_multiplier");
                                            int widthInpx = (int) (productImageWidth * widthMultiplier);
                                            stickerImage.getLayoutParams().width = widthInpx;
                                        }
                                        if (imageLayoutJsonObject.has("height_multiplier")) {
                                            double heightMultiplier = imageLayoutJsonObject.getDouble("height_multiplier");
                                            int heightInPx = (int) (productImageWidth * heightMultiplier);
                                            stickerImage.getLayoutParams().height = heightInPx;
                                        }
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    stickerLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                    }

                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Grid adapter over the static products list, with one header row at position 0 and one footer
     * row after the last product. Product rows pick a layout from the image config, load the
     * image, build action buttons from the product actions preference, show prices and stickers,
     * and open product details on tap. With no products it still reports the header and the
     * footer.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_REGULAR = 1;
        private static final int VIEW_TYPE_FOOTER = 2;
        /**
         * The header and the footer each add one to the item count.
         */
        private final int headerSpan = 1;
        private final int footerSpan = 1;
        private final View headerView;
        private final View footerView;
        private final Context context;
        /**
         * Wishlist icons are decoded once and reused for every row.
         */
        private Bitmap likeIconBitmap = null;
        private Bitmap likeIconHoverBitmap = null;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;
        private boolean showHeader = true;
        private com.squareup.picasso.Picasso picasso;
        private String productActions;

        public ProductGridAdapter(View header, View footer, Context context, boolean showHeader) {
            this.context = context;
            if (header == null) {
                throw new IllegalArgumentException("header may not be null");
            }
            headerView = header;
            footerView = footer;
            this.showHeader = showHeader;

            picasso = ImageLoader.getInstance(context);

            likeIconBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            likeIconHoverBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            wishListListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            // JSON array of row actions, read once here. Changes to the preference reach the grid
            // only when a new adapter is created.
            productActions = sharedPreferences.getString(getString(R.string.product_actions_home), "");
        }

        /**
         * The footer sits right after the last product, at position products.size() + 1: for
         * example 11 for 10 products, or 1 when the list is empty.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                if (position == (products.size() + 1)) {
                    return true;
                }
            } else {
                if (position == 1) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return VIEW_TYPE_HEADER;
            } else if (isFooterPosition(position)) {
                return VIEW_TYPE_FOOTER;
            }

            return VIEW_TYPE_REGULAR;
        }

        /**
         * Header and footer reuse the single views given to the constructor. Product rows use
         * product_grid_item_1 with a fixed image size for the vertical and square image types, and
         * product_grid_item otherwise. Sizes of -1 tell ProductViewHolder to keep the layout's own
         * size.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null; // create a View holder base on the viewType;
            View viewItem = null;
            int parentWidth = -1;
            int parentHeight = -1;
            if (viewType == VIEW_TYPE_HEADER) {
                holder = new HeaderViewHolder(headerView);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                holder = new FooterViewHolder(footerView);
            } else if (viewType == VIEW_TYPE_REGULAR) {
                if (imageConfig != null) {
                    String image_view_type = imageConfig.getImage_view_type();
                    switch (image_view_type) {
                        case "vertical": {
                            viewItem = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_item_1, null);
                            parentWidth = halfWidthPx;
                            // Vertical images are 1.5 times as tall as they are wide, less 2.5
                            // item margins. For example, a width of 240 with an 8 px margin gives
                            // 360 - 20 = 340.
                            parentHeight = (int) (halfWidthPx * 1.5) - (int) (getResources()
                                    .getDimension(R.dimen.item_margin) * 2.5);
                            break;
                        }
                        case "square": {
                            viewItem = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_item_1, null);
                            parentWidth = halfWidthPx;
                            // Square images take the width less 2.5 item margins: 240 with an 8 px
                            // margin gives 220.
                            parentHeight = parentWidth - (int) (getResources()
                                    .getDimension(R.dimen.item_margin) * 2.5);
                            break;
                        }
                        default:
                            viewItem = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_item, null);
                            break;
                    }
                } else {
                    viewItem = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_grid_item, null);
                }
                holder = new ProductViewHolder(viewItem, parentWidth, parentHeight);
            }

            return holder;
        }

        /**
         * Binds only product rows; the header and footer show their own views as they are. The
         * adapter position minus 1 is the product index, used for the list and stored in every
         * view tag the click listeners read.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

            int itemType = holder.getItemViewType();

            if (itemType == VIEW_TYPE_REGULAR) {
                final int position = i - 1;
                final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                final ProductModel productModel = products.get(position);

                // Out-of-stock products are dimmed to half alpha and labelled. Both are set back
                // for in-stock products, because rows are recycled.
                if (productModel.isOutOfStock()) {
                    gridItemHolder.productImage.setAlpha(0.5f);
                    gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    gridItemHolder.productImage.setAlpha(1.0f);
                    gridItemHolder.outOfStockText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(productModel.getTitle())) {
                    // Titles may contain HTML, which Html.fromHtml renders.
                    gridItemHolder.titleText.setText(Html.fromHtml(productModel.getTitle()));
                } else {
                    gridItemHolder.titleText.setText("");
                }

                gridItemHolder.wishIcon.bringToFront();
                loadProductImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, productModel.getImageInfo());
                try {
                    // Actions are rebuilt on each bind, since the recycled row may still hold
                    // another product's buttons.
                    gridItemHolder.actionLayout.removeAllViews();
                    if (!TextUtils.isEmpty(productActions)) {
                        JSONArray jsonArray = new JSONArray(productActions);
                        final LayoutInflater inflater = getLayoutInflater();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            boolean addView = false;
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            final String actionName = jsonObject.getString("type");
                            String layoutId = jsonObject.getString("layout_id");
                            // layout_id 1 adds an icon button for fav, share or add to cart. Any
                            // other layout_id clears the row and puts a quantity stepper in its
                            // place.
                            if (layoutId.equals("1")) {
                                final View view1 = inflater.inflate(R.layout.product_action_item, null);
                                final ImageView actionImage1 = ((ImageView) view1.findViewById(R.id.product_action_item_imgView));
                                if (actionName.equals(getString(R.string.product_action_fav))) {
                                    addView = true;
                                    actionImage1.setTag(UNLIKE);
                                    if (((AppData.FeatureFlags) null).loginRequired) {
                                        if (networkChecker.isConnected()) {
                                            if (Utility.getInstance(context).IsUserLoggedIn()
                                                    && SDKUtility.getCustomer() != null) {
                                                // getWishlistIndex gives -1 when the product is not
                                                // in the wishlist. Any other value selects the
                                                // filled icon and the LIKE tag.
                                                int favorite = bannerApiHelper.getWishlistIndex(productModel);
                                                Bitmap wishListBitmap;
                                                if (favorite != -1) {
                                                    wishListBitmap = likeIconHoverBitmap;
                                                    actionImage1.setTag(LIKE);
                                                } else {
                                                    wishListBitmap = likeIconBitmap;
                                                    actionImage1.setTag(UNLIKE);
                                                }

                                                if (wishListBitmap != null) {
                                                    actionImage1.setImageBitmap(wishListBitmap);
                                                } else {
                                                    actionImage1.setImageResource(R.drawable.fav);
                                                    actionImage1.setTag(UNLIKE);
                                                }
                                                view1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onWishlistClicked(position, actionImage1);
                                                    }
                                                });
                                            } else {
                                                // A logged-out user gets the plain icon, and a tap
                                                // opens the login screen with request code 201.
                                                actionImage1.setImageResource(R.drawable.like_icon);
                                                view1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(HomeFragment.this.activity, LoginActivity.class);
                                                        intent.putExtra("is_guest_login", false);
                                                        intent.putExtra("isFromPlaceOrder", true);
                                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                                                , getString(R.string.tag_source_screen_my_profile));
                                                        startActivityForResult(intent,
                                                                201);
                                                        HomeFragment.this.activity.overridePendingTransition(
                                                                R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                });
                                            }
                                        } else {
                                            actionImage1.setImageResource(R.drawable.like_icon);
                                            view1.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showMessage(getString(R.string.internet_unavailble));
                                                }
                                            });
                                        }
                                    } else {
                                        int favorite = bannerApiHelper.getWishlistIndex(productModel);
                                        Bitmap wishListBitmap;
                                        if (favorite != -1) {
                                            wishListBitmap = likeIconHoverBitmap;
                                            actionImage1.setTag(LIKE);
                                        } else {
                                            wishListBitmap = likeIconBitmap;
                                            actionImage1.setTag(UNLIKE);
                                        }

                                        if (wishListBitmap != null) {
                                            actionImage1.setImageBitmap(wishListBitmap);
                                        } else {
                                            actionImage1.setImageResource(R.drawable.fav);
                                            actionImage1.setTag(UNLIKE);
                                        }
                                        view1.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onWishlistClicked(position, actionImage1);
                                            }
                                        });
                                    }
                                } else if (actionName.equals(getString(R.string.product_action_share))) {
                                    addView = true;
                                    actionImage1.setImageResource(R.drawable.share);
                                    view1.setOnClickListener(shareListener);
                                } else if (actionName.equals(getString(R.string.product_action_addtocart))) {
                                    addView = true;
                                    actionImage1.setImageResource(R.drawable.add_to_cart_icon_listing);
                                    view1.setOnClickListener(addToCartListener);
                                }

                                // The divider after the last action in the JSON array is hidden;
                                // with three actions, that is the one at j = 2.
                                int actionSize = jsonArray.length() - 1;
                                if (actionSize == j) {
                                    TextView divider = ((TextView) view1.findViewById(R.id.product_action_item_divider));
                                    divider.setVisibility(View.GONE);
                                }

                                // The share and add-to-cart listeners read the product index from
                                // this tag.
                                view1.setTag(position);
                                if (addView) {
                                    gridItemHolder.actionLayout.addView(view1);
                                }

                            } else {
                                gridItemHolder.actionLayout.removeAllViews();

                                // Current cart quantity of the product's first variant, shown
                                // between the minus and plus buttons.
                                int canItemAddedInCart = bannerApiHelper.getCartQuantity(productModel, 0);
                                View pdpAddToCartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                ImageView addToCartImageView = (ImageView) pdpAddToCartView.findViewById(R.id.product_item_addtocart_plus);
                                ImageView removeFromCartImageView = (ImageView) pdpAddToCartView.findViewById(R.id.product_item_addtocart_minus);
                                final TextView totalQuantityTextView = (TextView) pdpAddToCartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                addToCartImageView.setTag(position);
                                removeFromCartImageView.setTag(position);
                                totalQuantityTextView.setText(String.valueOf(canItemAddedInCart));
                                // With checkOptions false, the plus button adds one of the first
                                // variant without the options dialog.
                                addToCartImageView.setOnClickListener(new AddToCartClickListener(false));

                                // Makes the action area clickable with no action, so taps between
                                // the buttons are taken here rather than by the row.
                                gridItemHolder.actionLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                                removeFromCartImageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppLogger.log("HomPg-product_action_LinearLayout-removeCartLayout");
                                        try {
                                            // A shown quantity of 0 leaves nothing to remove, so
                                            // the tap does nothing.
                                            if (!totalQuantityTextView.getText().toString().equals("0")) {
                                                Integer i = (Integer) v.getTag();
                                                if (i != null) {
                                                    if (networkChecker.isConnected()) {
                                                        int quantity = Integer.parseInt(totalQuantityTextView.getText().toString()) - 1;
                                                        if (products != null && products.size() > 0) {
                                                            ProductModel newProductModel = products.get(i);
                                                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                            progressDialog.show();
                                                            ShoppingCartItem item = new ShoppingCartItem();
                                                            item.setProduct(newProductModel);
                                                            item.setQuantity(quantity);
                                                            item.setVariantIndex(0);
                                                            item.setVariant_id(newProductModel.getVariantList().get(0).getVariants_Id());
                                                            Bundle data = new Bundle();
                                                            // Above zero sends an update with the new quantity
                                                            // in ID. Reaching zero sends a delete carrying the
                                                            // full current cart quantity. For example, a shown 3
                                                            // updates to 2, and a shown 1 deletes.
                                                            if (quantity > 0) {
                                                                data.putString("TAG", getString(R.string.tag_update));
                                                                data.putInt("ID", quantity);
                                                            } else {
                                                                data.putString("TAG", getString(R.string.delete));
                                                                item.setQuantity(bannerApiHelper.getCartQuantity(newProductModel, 0));
                                                            }
                                                            data.putString(getString(R.string.tag_analytics_feature_name)
                                                                    , getString(R.string.tag_analytics_home));
                                                            data.putParcelable(getString(R.string.cart_item), item);
                                                            // Adapter position of the row (the product index
                                                            // plus 1 for the header), which handleCartResponse
                                                            // redraws.
                                                            data.putInt("product_position", i + 1);
                                                            sendRequest(9, data);
                                                        }
                                                    } else
                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                gridItemHolder.actionLayout.addView(pdpAddToCartView);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The compare-at price is drawn struck through.
                gridItemHolder.mrpText.setPaintFlags(gridItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    if (productModel.getVariantList() != null
                            && productModel.getVariantList().size() > 0) {
                        Variant productVariant = productModel.getVariantList().get(0);

                        applyProductStickers(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle, productVariant, productModel, gridItemHolder.productImage,
                                gridItemHolder.stickerProgressBar);

                        // Prices come from the first variant. A positive compare-at price shows
                        // the struck MRP, and a positive total discount shows the percent-off
                        // text. With no discount, the MRP is hidden again and the percent text
                        // made invisible, keeping its space in the row.
                        float compareAtPrice = productVariant.getOriginal_price();
                        float discountedPrice = productVariant.getPrice();
                        if (compareAtPrice > 0) {
                            gridItemHolder.mrpText.setVisibility(View.VISIBLE);
                            gridItemHolder.mrpText.setText(appUtils
                                    .formatPrice(String.valueOf(compareAtPrice),
                                            "product.compare_at_price"));
                        } else {
                            gridItemHolder.mrpText.setVisibility(View.GONE);
                        }

                        gridItemHolder.discountedPriceText.setText(appUtils
                                .formatPrice(String.valueOf(discountedPrice),
                                        "product.price"));

                        float percetage = productVariant.getTotal_discount();
                        if (percetage > 0) {
                            String price = appUtils
                                    .formatDiscount(String.valueOf(percetage));
                            gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                            gridItemHolder.discountPercentText.setText(String.format(
                                    getString(R.string.msg_percentage_off), price));
                        } else {
                            gridItemHolder.mrpText.setVisibility(View.GONE);
                            gridItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                        }

                    }
                } catch (Exception e) {
                    new ErrorReportTask(HomeFragment.this.activity, e, ErrorConstants.APP_ID,
                            ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                }
                // Tapping the row opens product details for this model, with a scale-up animation
                // from the tapped view.
                gridItemHolder.rootView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppLogger.log("HomPg-gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());

                        Intent in = new Intent(context,
                                ProductDetailsActivity.class);
                        in.putExtra("TAG", productModel);
                        in.putExtra("ID", 0);
                        Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                        context.startActivity(in, bundle);

                    }
                });
                gridItemHolder.position = position;
                gridItemHolder.rootView.setTag(gridItemHolder);
            }
        }

        /**
         * Products plus header and footer, so 10 products gives 12. An empty list still gives 2,
         * so the header with its banners and the footer are shown.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return products.size() + headerSpan + footerSpan;
            } else {
                return 2;
            }
        }

        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * Reads the product index from the view tag and sends a wishlist request (type 10) for
         * that product; it does not change the icon. When the login-required flag is off, the
         * request is sent at once. Otherwise it needs a connection and a signed-in customer, and a
         * logged-out user is sent to the login screen.
         */
        class WishListClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                selectedProductIndex = (Integer) v.getTag();
                ProductModel productModel = products
                        .get(selectedProductIndex);
                AppLogger.log("HomPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
                if (!((AppData.FeatureFlags) null).loginRequired) {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), productModel);
                    data.putString(getString(R.string.tag_analytics_feature_name)
                            , getString(R.string.tag_analytics_home));
                    // Finds the product option named Color (any case) and takes the first
                    // variant's option at the same index as the colour value. For example, options
                    // Size, Color with variant values M, Red send Color = Red.
                    int len = productModel.getOptionList().size();
                    for (int i = 0; i < len; i++) {
                        String name = productModel.getOptionList()
                                .get(i).getName();
                        if (name.equalsIgnoreCase("Color")) {
                            name = productModel.getVariantList().get(0).getOptionList().get(i).getName();
                            if (!TextUtils.isEmpty(name)) {
                                data.putString("Color", name);
                            }
                            break;
                        }
                    }
                    data.putString("id", productModel.getVariantList().get(0)
                            .getVariants_Id());
                    sendRequest(10, data);
                    return;
                }

                if (networkChecker.isConnected()) {
                    if (Utility.getInstance(HomeFragment.this.activity).IsUserLoggedIn()
                            && SDKUtility.getCustomer() != null) {

                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), productModel);
                        data.putString(getString(R.string.tag_analytics_feature_name)
                                , getString(R.string.tag_analytics_home));
                        int len = productModel.getOptionList().size();
                        for (int i = 0; i < len; i++) {
                            String name = productModel.getOptionList()
                                    .get(i).getName();
                            if (name.equalsIgnoreCase("Color")) {
                                name = productModel.getVariantList().get(0).getOptionList().get(i).getName();
                                if (!TextUtils.isEmpty(name)) {
                                    data.putString("Color", name);
                                }
                                break;
                            }
                        }
                        data.putString("id", productModel.getVariantList().get(0)
                                .getVariants_Id());
                        sendRequest(10, data);
                    } else {
                        Intent intent = new Intent(HomeFragment.this.activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                , getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        HomeFragment.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Sends a wishlist request (type 10) for the product at the given index, with its first
         * variant id and colour. It flips the icon and its LIKE/UNLIKE tag at once, before the
         * reply arrives. When the login-required flag is off, no sign-in check is made. Otherwise,
         * offline shows a message and a logged-out user is sent to the login screen.
         */
        public void onWishlistClicked(int position, ImageView imgView) {
            selectedProductIndex = position;
            ProductModel productModel = products
                    .get(selectedProductIndex);
            AppLogger.log("HomPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            if (!((AppData.FeatureFlags) null).loginRequired) {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), productModel);
                data.putString(getString(R.string.tag_analytics_feature_name)
                        , getString(R.string.tag_analytics_home));
                int len = productModel.getOptionList().size();
                for (int i = 0; i < len; i++) {
                    String name = productModel.getOptionList()
                            .get(i).getName();
                    if (name.equalsIgnoreCase("Color")) {
                        name = productModel.getVariantList().get(0).getOptionList().get(i).getName();
                        if (!TextUtils.isEmpty(name)) {
                            data.putString("Color", name);
                        }
                        break;
                    }
                }
                data.putString("id", productModel.getVariantList().get(0)
                        .getVariants_Id());
                sendRequest(10, data);

                // The icon's tag tells which state it shows. UNLIKE turns into the filled icon
                // with the adding message; LIKE turns back into the plain icon with the removing
                // message.
                if (imgView.getTag().toString().equalsIgnoreCase(UNLIKE)) {
                    imgView.setTag(LIKE);
                    (imgView).setImageBitmap(BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    (imgView).setImageBitmap(BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                    imgView.setTag(UNLIKE);
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }
                return;
            }

            if (networkChecker.isConnected()) {
                if (Utility.getInstance(HomeFragment.this.activity).IsUserLoggedIn()
                        && SDKUtility.getCustomer() != null) {

                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), productModel);
                    data.putString(getString(R.string.tag_analytics_feature_name)
                            , getString(R.string.tag_analytics_home));
                    int len = productModel.getOptionList().size();
                    for (int i = 0; i < len; i++) {
                        String name = productModel.getOptionList()
                                .get(i).getName();
                        if (name.equalsIgnoreCase("Color")) {
                            name = productModel.getVariantList().get(0).getOptionList().get(i).getName();
                            if (!TextUtils.isEmpty(name)) {
                                data.putString("Color", name);
                            }
                            break;
                        }
                    }
                    data.putString("id", productModel.getVariantList().get(0)
                            .getVariants_Id());
                    sendRequest(10, data);

                    if (imgView.getTag().toString().equalsIgnoreCase(UNLIKE)) {
                        imgView.setTag(LIKE);
                        imgView.setImageBitmap(BitmapFactory
                                .decodeResource(context.getResources(),
                                        R.drawable.like_icon_hover));
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                    } else {
                        imgView.setImageBitmap(BitmapFactory
                                .decodeResource(context.getResources(),
                                        R.drawable.like_icon));
                        imgView.setTag(UNLIKE);
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    }
                } else {
                    Intent intent = new Intent(HomeFragment.this.activity, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                            , getString(R.string.tag_analytics_home));
                    startActivityForResult(intent, 201);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Adds the tapped product to the cart. With checkOptions true, a product whose option text
         * lacks the default title value goes through ProductOptionsDialog, with full details
         * fetched first when not yet loaded. Otherwise, or whenever checkOptions is false, one of
         * the first variant is added directly.
         */
        private class AddToCartClickListener implements OnClickListener {
            boolean checkOptions;

            public AddToCartClickListener(boolean checkOptions) {
                this.checkOptions = checkOptions;
            }

            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkChecker.isConnected()) {
                        if (products != null && products.size() > 0) {
                            final ProductModel productModel = products.get(position);
                            AppLogger.log("HomPg-product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
                            String optionString = "";
                            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                                Variant variant = productModel.getVariantList().get(0);
                                ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                                ArrayList<ProductOptions> productOptions = productModel.getOptionList();
                                if (variantOptions != null && productOptions != null
                                        && variantOptions.size() > 0 && productOptions.size() > 0) {
                                    // Builds lines such as "\nSize : M\nColor : Red" from the
                                    // product option names and the first variant's values. If the
                                    // text contains the default title value, the product is added
                                    // without the dialog.
                                    for (int i = 0; i < variantOptions.size(); i++) {
                                        optionString += "\n" + productOptions.get(i).getName() + " : "
                                                + variantOptions.get(i).getName();
                                    }
                                }
                            }
                            if (!checkOptions) {
                                optionString = getResources().getString(R.string.default_title_value);
                            }
                            if (optionString.contains(getResources().getString(R.string.default_title_value))) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(productModel);
                                item.setQuantity(1);
                                item.setVariantIndex(0);
                                item.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                Bundle data = new Bundle();
                                data.putString("TAG", getString(R.string.add));
                                data.putString(getString(R.string.tag_analytics_feature_name)
                                        , getString(R.string.tag_analytics_home));
                                data.putParcelable(getString(R.string.cart_item), item);
                                // Adapter row of the product (index plus 1 for the header), so
                                // handleCartResponse can redraw it.
                                data.putInt("product_position", position + 1);
                                sendRequest(9, data);
                            } else {
                                // Details are fetched asynchronously. The callback swaps the
                                // fuller model into the same index and opens the options dialog
                                // when the model has options.
                                if (!productModel.isAllDetailsAvailable()) {
                                    loadingDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = null;
                                    productHelper
                                            .fetchProductDetails(HomeFragment.this.activity, productModel, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object data) {
                                                    if (loadingDialog == null || loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                    if (data != null && data instanceof ProductModel) {
                                                        ProductModel  apiProductModel = (ProductModel) data;
                                                        apiProductModel.setIsAllDetailsAvailable(true);

                                                        if (apiProductModel.getOptionList() != null
                                                                && apiProductModel.getOptionList().size() > 0) {
                                                            // Removing and re-adding at position keeps the
                                                            // product at the same index and its row in place.
                                                            products.remove(productModel);
                                                            products.add(position,
                                                                    apiProductModel);

                                                            if (loadingDialog.isShowing()) {
                                                                loadingDialog.dismiss();
                                                            }
                                                            if (apiProductModel != null && apiProductModel.getOptionList() != null
                                                                    && apiProductModel.getOptionList().size() > 0) {
                                                                ProductOptionsDialog productOptionsDialog = new ProductOptionsDialog(HomeFragment.this.activity,
                                                                        getString(R.string.tag_analytics_home),
                                                                        showOutOfStock,
                                                                        apiProductModel,
                                                                        position, position + 1,
                                                                        new TaskCallback() {
                                                                            @Override
                                                                            public void onTaskCompleted(Object o) {
                                                                                if (o != null && o instanceof ShoppingCartItem) {
                                                                                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) o;
                                                                                    Bundle data = new Bundle();
                                                                                    data.putString("TAG", getString(R.string.add));
                                                                                    data.putString(getString(R.string.tag_analytics_feature_name)
                                                                                            , getString(R.string.tag_analytics_home));
                                                                                    data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                    data.putInt("product_position", position + 1);
                                                                                    sendRequest(9, data);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onTaskFailed(Object o) {

                                                                            }
                                                                        });
                                                                productOptionsDialog.show();
                                                            }
                                                        }

                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object data) {
                                                    if (loadingDialog == null || loadingDialog.isShowing())
                                                        loadingDialog.dismiss();

                                                }
                                            });
                                } else {
                                    productModel.setIsAllDetailsAvailable(true);
                                }

                                // A product that was already loaded opens the dialog at once. A
                                // product still being fetched has its flag false here, so only the
                                // callback opens the dialog.
                                if (productModel != null && productModel.isAllDetailsAvailable()) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (productModel != null && productModel.getOptionList() != null
                                            && productModel.getOptionList().size() > 0) {
                                        ProductOptionsDialog productOptionsDialog = new ProductOptionsDialog(HomeFragment.this.activity,
                                                getString(R.string.tag_analytics_home),
                                                showOutOfStock,
                                                productModel,
                                                position,
                                                position + 1,
                                                new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (o != null && o instanceof ShoppingCartItem) {
                                                            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) o;
                                                            Bundle data = new Bundle();
                                                            data.putString("TAG", getString(R.string.add));
                                                            data.putString(getString(R.string.tag_analytics_feature_name)
                                                                    , getString(R.string.tag_analytics_home));
                                                            data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                            data.putInt("product_position", position + 1);
                                                            sendRequest(9, data);
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {

                                                    }
                                                });
                                        productOptionsDialog.show();
                                    }
                                }
                            }
                        }
                    } else {
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }

            }
        }

        /**
         * Shares the product whose index is in the view tag, through AnalyticsTracker. Errors are
         * reported rather than thrown.
         */
        private class ShareClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    Integer position = (Integer) v.getTag();
                    ProductModel productModel = products
                            .get(position);
                    AppLogger.log("HomPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(HomeFragment.this.activity, productModel
                            , getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(HomeFragment.this.activity, e, ErrorConstants.APP_ID,
                            ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                }

            }
        }

        /**
         * Holds a product row's views. They are looked up only when the adapter's showHeader is
         * true, which is the value this screen passes. Image sizes from onCreateViewHolder replace
         * the layout's own sizes when they are not -1.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            DotProgressBar imageProgressBar;
            TextView titleText;
            ImageView productImage, wishIcon;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;
            TextView discountedPriceText, mrpText, discountPercentText;
            View rootView;
            LinearLayout additionalLabelLayout;
            /**
             * Product index bound to this row, set in onBindViewHolder.
             */
            int position;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgressBar;


            public ProductViewHolder(View view, int parentWidth, int parentHeight) {
                super(view);
                rootView = view;
                if (showHeader) {
                    imageProgressBar = (DotProgressBar) view
                            .findViewById(R.id.product_grid_item_image_progressBar);

                    titleText = (TextView) view
                            .findViewById(R.id.txt_product_title);

                    productImage = (ImageView) view
                            .findViewById(R.id.imageview_product);

                    wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);
                    outOfStockText = view.findViewById(R.id.out_of_stock);
                    actionLayout = (LinearLayout) view
                            .findViewById(R.id.product_action_linearLayout);
                    shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                    discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                    mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                    discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
                    additionalLabelLayout = (LinearLayout) view.findViewById(R.id.layout_addtional_lable);

                    if (parentWidth != -1) {
                        productImage.getLayoutParams().width = parentWidth;
                        productImage.getLayoutParams().height = parentHeight;
                    }

                    stickerLayout = (LinearLayout) view.findViewById(R.id.layout_sticker);
                    stickerImage = (ImageView) view.findViewById(R.id.pdp_image_sticker);
                    stickerTitle = (TextView) view.findViewById(R.id.txt_sticker_title);
                    stickerProgressBar = (DotProgressBar) view.findViewById(R.id.progressbar_pdp_image_sticker);

                    AnalyticsTracker.INSTANCE.setupImageProgress(HomeFragment.this.activity, productImage, imageProgressBar);
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Routes service replies by their what value: 2 smart banners, 3 custom banners, 18 products,
     * 29 section title, 10 wishlist and 9 cart. Any other value goes to the default Handler
     * handling.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    handleSmartCollectionResponse(msg);
                    break;
                case 3:
                    handleCustomCollectionResponse(msg);
                    break;
                case 18:
                    handleProductListResponse(msg);
                    break;
                case 29:
                    handleConfigResponse(msg);
                    break;
                case 10:
                    handleWishlistResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Pager adapter with one page per smart banner, reading the static smartBanners list on each
     * call. Each page loads the banner image at screen width by home_page_item_height, and a tap
     * opens the banner's target with the same routing as the custom banners.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;
        private com.squareup.picasso.Picasso picasso;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            picasso = ImageLoader.getInstance(context);
        }

        @Override
        public int getCount() {
            return smartBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key object, so the view returned from instantiateItem is
            // compared directly.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = inflater.inflate(R.layout.home_pager_item,
                    container, false);
            final ImageView pagerImage = (ImageView) view
                    .findViewById(R.id.pager_item_imageView);

            final DotProgressBar progressBar = (DotProgressBar) view
                    .findViewById(R.id.pager_item_progressBar);
            // A banner with no ImageInfo, or a page built while the fragment is detached, keeps
            // the layout's own image. An empty src shows the no-image icon.
            final ImageInfo imageInfo = smartBanners.get(position).getImageInfo();
            if (imageInfo != null) {
                if (isAdded()) {
                    if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                        final int width = getResources().getDisplayMetrics().widthPixels;
                        int height = (int) getResources()
                                .getDimension(R.dimen.home_page_item_height);
                        picasso.load(imageInfo.getSrc()).resize(width, height)
                                .centerCrop()
                                .into(pagerImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            picasso.load(imageInfo.getSrc())
                                                    .transform(new ImageTransformation(context, width, (int) getResources()
                                                            .getDimension(R.dimen.home_page_item_height)))
                                                    .into(pagerImage, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            progressBar.setVisibility(View.GONE);

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            progressBar.setVisibility(View.GONE);
                                                            pagerImage
                                                                    .setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
                    } else
                        pagerImage
                                .setImageResource(R.drawable.icon_product_no_image);
                }
            }

            // The tag holds the page position, which is the banner's index in smartBanners.
            pagerImage.setTag(position);
            pagerImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    if (position != -1 && smartBanners != null) {
                        BannerModel bannerModel = smartBanners.get(position);
                        AppLogger.log("HomPg-ViewPagerAdapter-imageView-setOnClickListener-id-" + bannerModel.getBanner_id());
                        String type = bannerModel.getType_of_banner();
                        if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            Intent intent = new Intent(v.getContext(),
                                    ProductActivity.class);
                            intent.putExtra("ID", bannerModel.getBanner_id());
                            intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                            startActivity(intent);

                        } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {

                            Intent intent = new Intent(v.getContext(),
                                    ProductActivity.class);
                            intent.putExtra("ID", bannerModel.getBanner_id());
                            intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                            startActivity(intent);
                        } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                Intent intent = new Intent(HomeFragment.this.activity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", productHelper.getProductFromBanner(bannerModel));
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                            } catch (Exception e) {
                                new ErrorReportTask(HomeFragment.this.activity, e, ErrorConstants.APP_ID,
                                        ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                            }
                        } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                if (!TextUtils.isEmpty(bannerModel.getBanner_url()) && !bannerModel.getBanner_url().equalsIgnoreCase("null")) {
                                    JSONObject featureObj = new JSONObject();
                                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                                        featureObj.put("feature_name", bannerModel.getBanner_name());
                                    } else {
                                        featureObj.put("feature_name", " ");
                                    }
                                    featureObj.put("container_id", "4");
                                    featureObj.put("app_details", productHelper.getAppDetails(HomeFragment.this.activity));
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("webview_url", bannerModel.getBanner_url());
                                    featureObj.put("elements_json", jsonObject);
                                    Intent in = new Intent(HomeFragment.this.activity, MainActivityContainer.class);
                                    in.putExtra("feature_details", featureObj.toString());
                                    startActivity(in);
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.APP_ID,
                                        ErrorConstants.APP_VERSION, getClass().getSimpleName()).execute();
                            }

                        } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                            Intent intent = new Intent(v.getContext(),
                                    ProductActivity.class);
                            intent.putExtra("ID", bannerModel.getBanner_id());
                            intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                            intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                            startActivity(intent);
                        }
                    }
                }
            });
            // The page must be added to the container here; destroyItem removes the same view.
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }
}
