/*
 * Runs a product search screen. Text typed into the search box waits 600 ms, then goes to the
 * search integration named by the loaded search config, or to a Storefront product search when the
 * config names none. Each returned page is appended to products and shown in a RecyclerView whose
 * rows and sizes depend on searchLayoutId. searchTag carries the cursor for the next page:
 * scrolling near the end calls searchProducts again, and handleSearchResult drops any result whose
 * query no longer matches the box. Row actions change the cart through CartService and the local
 * cart, send wishlist requests through the host activity with a Messenger for replies, and open a
 * filter screen whose result restarts the search. When the box is empty, a category fragment
 * chosen from config fills categoryContainer instead.
 */
package com.zalvevik.app713744883.fragments;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.FilterActivity3;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.common.listeners.FragmentVisibilityListener;
import com.zalvevik.app713744883.common.listeners.FragmentVisibilityNotifier;
import com.zalvevik.app713744883.vision.barcode.BarcodeCaptureActivity;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.checkout.algolia.AlgoliaSearchService;
import ecommerce.plobalapps.shopify.checkout.filters.FilteredFacetsRequest;
import ecommerce.plobalapps.shopify.checkout.klevu.KlevuSearchRequest;
import ecommerce.plobalapps.shopify.checkout.liquid.LiquidSearchRequest;
import ecommerce.plobalapps.shopify.checkout.search.BoostCommerceService;
import ecommerce.plobalapps.shopify.checkout.search.InstantSearchKeywordsRequest;
import ecommerce.plobalapps.shopify.checkout.search.InstantSearchProductsRequest;
import ecommerce.plobalapps.shopify.checkout.search.SearchSpringService;
import ecommerce.plobalapps.shopify.checkout.search.SearchaniseRequest;
import ecommerce.plobalapps.shopify.checkout.storefront.ProductSearchRequest;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.utils.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Of the two interfaces, the visibility listener drives a retry of the filtered-facets fetch in
 * onFragmentVisible, while the FragmentCommunication callbacks at the end of the class have empty
 * bodies.
 */
public class SearchFragment extends BaseFragment implements FragmentVisibilityListener, FragmentCommunication {
    private TextView titleView;
    private DotProgressBar searchProgress;
    private DotProgressBar footerProgress;
    private TextView endOfListText;
    private EditText searchEditText;
    private ImageView searchIcon, closeIcon, backArrow, sortIcon;
    private RecyclerView productsList;
    private RelativeLayout headerLayout, noRecentSearchLayout,layoutView;
    /**
     * Only one of these two layout managers is created, chosen in onCreateView by searchLayoutId.
     * gridLayoutManager stays null in the "search_v1.1" list layout, and the discount code in
     * onBindViewHolder tests that null to tell the two modes apart.
     */
    private PAGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ProductAdapter productAdapter;
    /**
     * Results gathered across every page of the current query. handleSearchResult appends each
     * page, clearProducts empties the list when the query or the filters change, and the adapter
     * and click listeners index into it.
     */
    private ArrayList<ProductModel> products;
    private ArrayList<CategoryModel> categories;
    private View footerView;
    /**
     * Reply channel handed to the host activity with each service request; replies are routed by
     * ResultHandler on the thread that created this fragment's view.
     */
    private Messenger messenger;
    private CartManager wishlist;
    private RecyclerView keywordsList, categoriesList;
    private SuggestionAdapter keywordsAdapter, categoriesAdapter;
    private TextView categoriesTitle, keywordsTitle, suggestedTitle;
    private View titleHeaderView,categoriesHeaderView,keywordsHeaderView;
    protected SharedPreferences preferences;
    public AppInfoHelper productRenderer;
    private AppInfoHelper productHelper;
    /**
     * Makes the offline toast in the scroll listener appear once per approach to the end of the
     * list; it is cleared again when the user scrolls back above the load threshold.
     */
    boolean errorShown=false;
    private boolean showOutOfStock = true;
    private boolean showDefaultVariantOnly;
    private boolean showVideo;
    private boolean showCurrency;
    private int halfWidthPx;
    /**
     * Optional image sizing from app settings; when null, onCreateViewHolder falls back to the
     * plain item layouts with no forced image size.
     */
    private ImageConfigModel imageConfig;
    private int sortIndex = -1;
    private Handler handler=null;
    String logTag="SrhPg-";
    private AlertDialog loadingDialog;
    ProgressDialog progressDialog=null;
    /**
     * Debounced search body posted by the text watcher; it drops applied filters, cancels
     * in-flight requests and starts a first-page search for the current text.
     */
    private Runnable searchRunnable=null;
    /**
     * Set from the "products_end" flag of the latest result; while true the scroll listener stops
     * asking for further pages.
     */
    private boolean productsEnd=false;
    private FrameLayout categoryContainer;
    /**
     * Set once a search request is sent and cleared when a matching result, a no-result message or
     * the product-details callback arrives; the scroll listener will not request another page
     * while it is true.
     */
    private boolean loadingMore=false;
    private boolean keywordSelected=false;
    /**
     * Cursor for the next page, returned as "TAG" in each result and passed back to performSearch.
     * Empty means the next request is for the first page, which is also when keyword and category
     * suggestions are requested and shown.
     */
    private String searchTag="";
    private boolean productsEnabled = true;
    /**
     * True while attachProducts is loading extra product details; handleSearchResult then leaves
     * loadingMore set, so paging waits until those details arrive.
     */
    private boolean productsLoading;
    /**
     * "reviews" block of the search config; when present, rows bind ratings and its metafield
     * identifiers go into reviewsList.
     */
    private JSONObject reviews;
    /**
     * Review metafield identifiers built from reviews; attachProducts is called only when this
     * list is non-empty, and the Storefront request receives it through object1.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> reviewsList;
    /**
     * Number of leading header rows in the adapter before the first product. It is 3 in the
     * "search_v1.1" list layout (keyword, category and title headers) and 0 in the grid layout;
     * showCategories, showKeywords and handleSearchResult lower it when suggestion headers take
     * the place of products.
     */
    private int prefetchCount = 3;
    private View rootView=null;
    private PAEventLogger eventLogger;
    /**
     * Grid item style read from the listing config; "2" switches to the item layout with corner
     * action slots and floating discount labels.
     */
    private String layoutId="1";
    private String contentAlignment="center";
    private boolean showPrice=true;
    private boolean showOriginalPrice=true;
    private boolean showPercentage = true;
    /**
     * Layout choice stored under the search integration key; "search_v1.1" (case-insensitive)
     * selects the single-column list with suggestion headers, and any other value the two-column
     * grid.
     */
    private String searchLayoutId = "";
    /**
     * A deep link opens this screen with a query: loadConfig puts deeplinkSearchKey into the box
     * and searches at once instead of showing categories.
     */
    private boolean isDeeplink = false;
    private String deeplinkSearchKey = "";
    private AlgoliaSearchService algoliaService=null;
    private SearchSpringService searchspringService = null;
    private BoostCommerceService boostService = null;
    private CartService cartService;
    private LocalCart localCart;
    /**
     * Holds the subscriptions of search and product-detail requests; cancelPendingSearch clears
     * it, which disposes them but keeps it usable, and onDestroy disposes it for good.
     */
    private CompositeDisposable disposables;
    /**
     * Kept apart from disposables so that cancelling a search does not also cancel a config load
     * that is still running.
     */
    private final CompositeDisposable configLoads = new CompositeDisposable();
    private ArrayList<String> keywords;
    private ArrayList<SortItems> sortItems = null;
    /**
     * Index in sortItems of the entry whose sort_by equals sortOrder, or -1 when none matched.
     */
    private int selectedSortPosition = -1;
    /**
     * Facets for the filter screen. handleSearchResult fills it from a result's object5 unless the
     * user has applied filters; onActivityResult replaces it with the user's selections.
     */
    private ArrayList<FilterModel> filters;
    /**
     * Sort key returned by the filter screen; empty means the integration's default order.
     */
    private String sortOrder="";
    /**
     * True when at least one filter value is selected. The searchspring and boost_commerce
     * branches clear filters before building their query when this is false, and a new typed query
     * resets it.
     */
    private boolean filtersApplied = false;
    /**
     * "filter" flag of the search config; it gates showing the sort icon and keeping the filter
     * integrations.
     */
    private boolean hasFilters ;
    /**
     * integrations selects the search back end in performSearch, and null means Storefront search;
     * filterIntegrations is handed to the filter screen.
     */
    private IntegrationsModel integrations,filterIntegrations;
    /**
     * Set once a non-empty facets response has been stored, so onFragmentVisible stops
     * re-fetching.
     */
    private boolean filtersLoaded = false;
    private boolean boostLoading;
    /**
     * Set to "shopify" when the Storefront branch runs.
     */
    private String sourceType = "";
    /**
     * Reloads the search config when a local "init_update_broadcast" arrives; it is registered in
     * onCreateView and unregistered in onDestroy.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
        }
    };

    /**
     * Inflates the screen, reads arguments, preferences and listing config, creates the header,
     * footer and list views and wires their listeners, then starts the config load, requests the
     * sort types from the host and registers for visibility events. The order matters:
     * searchProgress and productsList are assigned after the text watcher is set but before any
     * text can change, and footerView must exist before the first showProducts builds an adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so attributes that need one are ignored and the returned view
        // is what the caller attaches.
        rootView = inflater.inflate(R.layout.fragment_search_new_product, null);
        AppLogger.log(logTag + "onCreate");
        categoryContainer=rootView.findViewById(R.id.load_category_fragment);
        productRenderer=AppInfoHelper.getInstance();
        // The arguments bundle must be set: containsKey is called on it directly below.
        Bundle extras = getArguments();
        productHelper=AppInfoHelper.getInstance();
        if (extras.containsKey("is_deeplink")) {
            isDeeplink = extras.getBoolean("is_deeplink");
        }
        // A search key is read only when the deep-link flag itself is true.
        if (isDeeplink && extras.containsKey("search_key")) {
            deeplinkSearchKey = extras.getString("search_key");
        }
        // Preferences file named after the package; the feature flags, layout ids and action
        // configs below are all read from it.
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        showCurrency=preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        products = new ArrayList<>();
        keywords = new ArrayList<>();
        categories = new ArrayList<>();
        // Default column width in px for grid images, replaced only by a positive configured
        // value: a configured 0 keeps 240.
        halfWidthPx = 240;
        disposables = new CompositeDisposable();
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            imageConfig = AppConfig.appSettings.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        showOutOfStock=Utility.getInstance(activity.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        // Created once per fragment instance and reused; the product-details callback in
        // AddToCartClickListener dismisses it.
        if(loadingDialog==null)
            loadingDialog= AnalyticsTracker.createProgressDialog(activity,getString(R.string.please_wait),getLayoutInflater());
        titleView = rootView.findViewById(R.id.search_top_title_TextView);
        // Key built by joining the integrations and search strings with "layout_id".
        searchLayoutId = preferences.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        sortItems=new ArrayList<>();
        wishlist = CartManager.getInstance(activity);
        productHelper=AppInfoHelper.getInstance();
        // Handler built here runs on the main thread, because onCreateView is called there.
        messenger = new Messenger(new ResultHandler());
        productHelper=AppInfoHelper.getInstance();
        backArrow = rootView.findViewById(R.id.search_product_backarrow_imageview);
        backArrow.setColorFilter(appUtils.getIconColor());
        backArrow.setVisibility(View.GONE);
        // The three header views are inflated once and reused by the adapter's header view
        // holders, so each adapter shows these same instances.
        keywordsHeaderView=inflater.inflate(R.layout.list_item_search, productsList, false);
        keywordsTitle = keywordsHeaderView.findViewById(R.id.search_top_title);
        keywordsList = keywordsHeaderView.findViewById(R.id.search_listview);
        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();
        categoriesHeaderView = inflater.inflate(R.layout.list_item_search, productsList, false);
        categoriesTitle = categoriesHeaderView.findViewById(R.id.search_top_title);
        categoriesList = categoriesHeaderView.findViewById(R.id.search_listview);
        noRecentSearchLayout = rootView.findViewById(R.id.search_product_no_recent_search_relativelayout);
        titleHeaderView=inflater.inflate(R.layout.list_item_title_product, productsList, false);
        suggestedTitle=titleHeaderView.findViewById(R.id.search_top_title);
        // The body of the 600 ms debounce below; it runs once typing has paused.
        searchRunnable=new Runnable() {
            @Override
            public void run() {
                filtersApplied =false;
                // Recolours the sort icon now that filtersApplied is false, so the icon no longer
                // shows filters as active.
                updateSortIconColor();
                cancelPendingSearch();
                searchProducts();
            }
        };
        // The enable-permission banner shows only when the barcode scanner is on and the stored
        // camera flag is explicitly false; the default true hides it when nothing has been stored
        // yet.
        if(preferences.getBoolean(getString(R.string.barcode_scanner), false)&&!preferences.getBoolean(getString(R.string.has_camera_permission),true)){
            RelativeLayout enablePermissionLayout = rootView.findViewById(R.id.search_enable_permission_relativeLayout);
            enablePermissionLayout.setVisibility(View.VISIBLE);
            TextView clickHereTextView = rootView.findViewById(R.id.search_enable_permission_clickhere_TextView);
            clickHereTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                final String[] PERMISSIONS = {Manifest.permission.CAMERA};
                // Request code 2 is the only code onRequestPermissionsResult handles itself; other
                // codes go to the superclass.
                requestPermissions(PERMISSIONS, 2);
                }
            });
        }
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting activity with the reverse of the forward slide animation.
                activity.finish();
                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
        searchIcon = rootView.findViewById(R.id.search_product_searchicon_imageview);
        searchIcon.setColorFilter(getResources().getColor( R.color.black));

        closeIcon = rootView.findViewById(R.id.search_product_closeicon_imageview);
        closeIcon.setColorFilter(getResources().getColor( R.color.black));
        headerLayout = rootView.findViewById(R.id.search_product_header);
        sortIcon = rootView.findViewById(R.id.textView_sort);
        layoutView = rootView.findViewById(R.id.search_layoutView);
        headerLayout.setBackgroundColor(appUtils.getThemeColor());
        // Opens the filter and sort screen for the current query; its result comes back to
        // onActivityResult with request code 101.
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen receives a non-null list even before any result has supplied
                // facets.
                if (filters==null){
                    filters=new ArrayList<>();
                }
                try {
                    String filterVersion=preferences.getString("filter_version","");
                    Intent intent = new Intent(activity, FilterActivity3.class);
                    intent.putExtra(getString(R.string.list),filters);
                    if(filterIntegrations!=null){
                        intent.putExtra(getString(R.string.integrations),filterIntegrations);
                    }
                    // The current query is passed under both the keywords and the search keys.
                    intent.putExtra(getString(R.string.keywords),searchEditText.getText().toString());
                    intent.putExtra(getString(R.string.search),searchEditText.getText().toString());
                    intent.putExtra("SOURCE PAGE",getString(R.string.tag_analytics_search));
                    if (!TextUtils.isEmpty(sortOrder)) {
                        intent.putExtra("sort_order",sortOrder);
                    }
                    startActivityForResult(intent, 101);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing the box here fires the text watcher's empty branch, which shows the category
        // fragment; this handler then also hides the suggestion lists and the sort icon.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In-flight requests are dropped first so that a late result cannot refill the
                // list after the box is cleared.
                cancelPendingSearch();
                searchEditText.setText("");
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                categoriesTitle.setVisibility(View.GONE);
                keywordsTitle.setVisibility(View.GONE);
                categoriesList.setVisibility(View.GONE);
                keywordsList.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
            }
        });
        // Non-cancelable "please wait" dialog shown during cart changes and dismissed in
        // handleCartUpdate or when the add-to-cart path falls through.
        progressDialog=new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        searchEditText = rootView.findViewById(R.id.search_product_search_edittext);
        // Used to hide the keyboard on the search key and when the list starts being dragged.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the adapters makes the showProducts call below build a fresh
                // ProductAdapter for the new text, so rows of the old query are not reused.
                productAdapter=null;
                keywordsAdapter=null;
                categoriesAdapter=null;
                categoryContainer.setVisibility(View.INVISIBLE);
                // Any non-empty text counts; count alone matters only in the same cases where s is
                // already non-empty.
                if ((count>0)||s.length()>0)
                {
                    // Empties products and resets searchTag so the coming search starts at page
                    // one.
                    clearProducts();
                    closeIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.GONE);
                    noRecentSearchLayout.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.search_product_searching_product_message)+" \""+searchEditText.getText().toString().trim()+"\"");
                    // Debounce: every keystroke removes the pending runnable and posts it again
                    // 600 ms later. Typing "sh" and then "sho" within 600 ms starts a single
                    // search for "sho".
                    handler.removeCallbacks(searchRunnable);
                    searchProgress.setVisibility(View.VISIBLE);
                    searchTag="";
                    deeplinkSearchKey="";
                    // Binds the fresh, still empty adapter; the list is then hidden until a result
                    // arrives and handleSearchResult shows it.
                    showProducts();
                    handler.postDelayed(searchRunnable,600L);
                    productsList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.INVISIBLE);
                } else {
                    if (searchProgress.getVisibility()==View.VISIBLE  ) {
                        searchProgress.setVisibility(View.GONE);
                    }
                    closeIcon.setVisibility(View.GONE);
                    // With filters enabled, clearing the query also clears the chosen filters and
                    // sort so that the next query starts unfiltered.
                    if(hasFilters){
                        if(filters!=null)
                            filters.clear();
                        filtersApplied =false;
                        sortOrder="";
                        updateSortIconColor();
                        sortIcon.setVisibility(View.GONE);
                    }
                    searchIcon.setVisibility(View.VISIBLE);
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.select_from_category));
                    deeplinkSearchKey="";
                    productsList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.VISIBLE);
                    // Restores the three header rows of the list layout, which earlier results may
                    // have lowered.
                    if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        prefetchCount=3;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard's search key does not start a request, since the debounced watcher already
        // has. It only re-shows products already loaded, or the categories when the box is empty,
        // then hides the keyboard.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().length() != 0) {
                        if( products != null && products.size() > 0){
                            showProducts();
                        }
                    } else {
                        categoryContainer.setVisibility(View.VISIBLE);
                    }
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                // Returns true only for IME_ACTION_SEARCH, so other editor actions keep their
                // default handling.
                return handled;
            }
        });
        // Footer with a progress bar and an end-of-list text; it is the last adapter row and shows
        // page-loading state.
        footerView = inflater.inflate(R.layout.home_page_footer, productsList, false);
        footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endOfListText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        productsList = rootView.findViewById(R.id.search_product_productlist_listview);
        // The layout manager is fixed here, once per view; later code casts or uses the manager
        // that matches the same searchLayoutId test.
        if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(activity);
            productsList.setLayoutManager(linearLayoutManager);
        }
        else {
            // The grid has no header rows, so products start at adapter position 0.
            prefetchCount=0;
            gridLayoutManager = new PAGridLayoutManager(activity, 2);
            // The footer spans both columns and every product takes one. With 10 products the
            // footer is position 10 and fills a whole row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (productAdapter != null && productAdapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            productsList.setLayoutManager(gridLayoutManager);
            // Each of these listing settings keeps its field default when its key is missing, null
            // or unreadable.
            if (AppConfig.listingConfig != null) {
                if (AppConfig.listingConfig.gridConfigJsonObject != null && !AppConfig.listingConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        layoutId = AppConfig.listingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception ex) {
                    }
                }
                if (AppConfig.listingConfig.gridConfigJsonObject != null && !AppConfig.listingConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfig.listingConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception ex) {
                    }
                }
                if (AppConfig.listingConfig.percentageConfigJsonObject != null && !AppConfig.listingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppConfig.listingConfig.percentageConfigJsonObject.getBoolean("show");

                    } catch (Exception ex) {

                    }
                }

                if (AppConfig.listingConfig.originalPriceConfigJsonObject != null && !AppConfig.listingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.listingConfig.originalPriceConfigJsonObject.getBoolean("show");

                    } catch (Exception ex) {

                    }
                }
                if (AppConfig.listingConfig.priceConfigJsonObject != null && !AppConfig.listingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.listingConfig.priceConfigJsonObject.getBoolean("show");

                    } catch (Exception ex) {

                    }
                }
            }
        }
        keywordsList.setHasFixedSize(false);
        keywordsList.setLayoutManager(new LinearLayoutManager(activity));

        categoriesList.setHasFixedSize(false);
        categoriesList.setLayoutManager(new LinearLayoutManager(activity));
        // Row changes do not change the list's own size, so RecyclerView can skip re-measuring it.
        productsList.setHasFixedSize(true);
        searchProgress = rootView.findViewById(R.id.search_product_progressbar);

        // Hides the keyboard when a drag starts and loads the next page when the end of the list
        // comes near.
        productsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skipped for deep-link launches.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING  && !isDeeplink ) {
                    if( imm.isAcceptingText()){ // verify if the soft keyboard is open
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition;
                if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    lastVisibleItemPosition = ((LinearLayoutManager) productsList.getLayoutManager()).findLastVisibleItemPosition();
                }
                else{
                    lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                }
                // Loads the next page when the last visible adapter position plus the header rows
                // reaches the number of products. In the list layout with 10 products and 3
                // headers, last visible position 7 gives 7 + 3 = 10 >= 10, so the next page is
                // asked for while product index 4 is on screen. In the grid, with 0 headers, it
                // fires when position 10, the footer, comes into view.
                if ((lastVisibleItemPosition + prefetchCount) >= (products.size())) {
                    try {
                        // productsEnd stops paging at the last page, and loadingMore keeps a
                        // request from starting while another is running.
                        if (!productsEnd && !loadingMore) {
                            if (endOfListText.getVisibility() == View.VISIBLE) {
                                endOfListText.setVisibility(View.GONE);
                            }
                            if (networkChecker.isConnected()) {
                                footerProgress.setVisibility(View.VISIBLE);
                                if (endOfListText.getVisibility() == View.VISIBLE) {
                                    endOfListText.setVisibility(View.GONE);
                                }
                                // Drops leftover subscriptions before the page request; searchTag
                                // still holds the next-page cursor, so this continues rather than
                                // restarts the query.
                                cancelPendingSearch();
                                searchProducts();
                            } else {
                                if (endOfListText.getVisibility() == View.GONE) {
                                    endOfListText.setText(R.string.popular_product_end_error);
                                    endOfListText.setVisibility(View.VISIBLE);
                                }
                                // Offline: the end text shows a retry hint and the toast appears
                                // once until the user scrolls back up.
                                if (!errorShown) {
                                    showMessage(getString(R.string.check_internet));
                                    footerProgress.setVisibility(View.GONE);
                                    errorShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Scrolled back above the threshold: re-arms the offline toast and hides the
                    // footer spinner.
                    errorShown = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }
        });

        // A back arrow is shown only when the screen is hosted inside the main activity container.
        if (extras != null && extras.containsKey("is_MainActivityContainer")
                && extras.getBoolean("is_MainActivityContainer")) {
            backArrow.setVisibility(View.VISIBLE);
            backArrow.setColorFilter(appUtils.getIconColor());
        }
        // Registered on the local broadcast manager; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("init_update_broadcast"));
        loadVideoSetting();
        // The first search or the category fragment is started from loadConfig's result, not from
        // here.
        loadConfig();
        appUtils.trackScreen(getString(R.string.tag_analytics_search), getActivity());
        // Request 12 goes to the host with this fragment's messenger; replies with what 12 reach
        // sortResultHandler, which stores the sort types.
        sendToActivity(12, new Bundle());
        // Makes onFragmentVisible run, which retries the filtered-facets fetch.
        FragmentVisibilityNotifier.Companion.register(getActivity(), this);
        return rootView;
    }
    /**
     * Chooses the category fragment for the empty-query state and puts it in categoryContainer.
     * The layout id comes from the feature JSON for appFeatureId when that parses, otherwise from
     * layout config "25", otherwise stays "28"; grid, list or default fragment is picked by
     * comparing it with layout id string resources.
     */
    private void showCategoryFragment(String appFeatureId) {
        // setText("") fires the watcher's empty branch, which resets filters and the title before
        // the container is shown.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            searchEditText.setText("");
            categoryContainer.setVisibility(View.VISIBLE);
        }
        // Used when neither config supplies a layout_id, or when reading one throws.
        String layoutId = "28";
        try {
            JSONObject jsonObject=null;
            if(!TextUtils.isEmpty(appFeatureId)){
                try {
                    String categoryLayoutConfig=appUtils.getFeatureJson(appFeatureId);
                    if(!TextUtils.isEmpty(appFeatureId)){
                        jsonObject = new JSONObject(categoryLayoutConfig);
                    }
                }catch (Exception e){
                }
            }
            // Falls back to layout config "25" when there is no feature id or its JSON could not
            // be read.
            if (jsonObject == null) {
                jsonObject = appUtils.getLayoutConfig("25");
            }
            if (!jsonObject.isNull("layout_id")) {
                layoutId = jsonObject.getString("layout_id");
            }
        } catch (Exception ex) {
        }
        final androidx.fragment.app.FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // Grid fragment for the category_4 layout id; list fragment for category_2, 3 or 5;
        // default fragment for anything else. The feature id goes along as "app_feature_id" only
        // when non-empty.
        if (layoutId.equals(getString(R.string.layout_id_category_4))) {
            CategoryGridFragment categoryGridFragment = new CategoryGridFragment();
            if(!TextUtils.isEmpty(appFeatureId)){
                Bundle args = new Bundle();
                args.putString("app_feature_id", appFeatureId);
                categoryGridFragment.setArguments(args);
            }
            fragmentTransaction.replace(R.id.load_category_fragment,categoryGridFragment, "");
        } else if (layoutId.equals(getString(R.string.layout_id_category_2)) || layoutId.equals(getString(R.string.layout_id_category_3)) || layoutId.equals(getString(R.string.layout_id_category_5))) {
         CategoryListFragment categoryListFragment=new CategoryListFragment();
            if(!TextUtils.isEmpty(appFeatureId)){
                Bundle args = new Bundle();
                args.putString("app_feature_id", appFeatureId);
                categoryListFragment.setArguments(args);
            }
            fragmentTransaction.replace(R.id.load_category_fragment, categoryListFragment, "");
        }
        else{
            fragmentTransaction.replace(R.id.load_category_fragment,new DefaultCategoryFragment(), "");
        }

        // Committed at once; a commit after the host has saved its state would throw, since
        // commit, not commitAllowingStateLoss, is used.
        fragmentTransaction.commit();
    }
    /**
     * The toolbar home button closes the host activity; the superclass still gets the event.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            activity.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebinds visible rows so cart quantities and wishlist icons read the current cart and
     * wishlist state, then logs the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        sendScreenAnalytics();
    }

    /**
     * Logs a screen event for the search screen with the platform macro as an app parameter; any
     * failure is swallowed.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject eventObject = new JSONObject();
            String screenName = getString(R.string.tag_analytics_search);
            eventObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            eventObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> appParamMap = new HashMap<>();
            appParamMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(appParamMap, eventObject);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends a service request through the host, which must be a BaseActivity; when the fragment is
     * detached the request is dropped.
     */
    public void sendToActivity(int requestAction, Bundle bundle) {

        if (getActivity() != null) {
            BaseActivity mylistActivity = (BaseActivity) getActivity();
            mylistActivity.sendServiceRequest(requestAction, bundle, messenger);

        }
    }

    /**
     * Turns the "TAG" string of a cart bundle into a resource id and forwards it. A "tag_update"
     * value maps to R.string.tag_update, a "delete" value to R.string.delete, and anything else,
     * or a missing key, to R.string.add.
     */
    public void onAddToCartResult(Bundle bundle) {
        String tag = bundle.getString("TAG", getString(R.string.add));
        int type = tag.equals(getString(R.string.tag_update)) ? R.string.tag_update : tag.equals(getString(R.string.delete)) ? R.string.delete : R.string.add;
        handleCartUpdate((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)), type, bundle.getString(getString(R.string.add)), bundle);
    }

    /**
     * Changes the cart in two steps: the in-memory local cart first, then the stored cart through
     * CartService. The message CartService returns is put into the bundle under the add key and
     * checked in handleCartUpdate, which undoes the local change when it is not the expected
     * success text.
     */
    final void performCartOperation(ShoppingCartItem shoppingCartItem, int TAG, Integer itemPosition
            , boolean handleCartResult, Bundle analyticBundle, int quantity) {
        CartUtils.Companion.updateLocalCart(localCart, shoppingCartItem, handleCartResult, preferences.getString("excluded_attributes", null));
        // performDBOperation returns its message directly, so the result is handled before this
        // method returns.
        analyticBundle.putString(getString(R.string.add), cartService.performDBOperation(shoppingCartItem, TAG, quantity));
        onAddToCartResult(analyticBundle);
    }

    /**
     * Closes the cart progress dialog and reacts to a cart result. For add and update, the result
     * is a success only when message equals the matching success string (case-insensitive);
     * otherwise the local cart change is reverted and the message shown. Delete has no failure
     * check.
     */
    private void handleCartUpdate(final ShoppingCartItem shoppingCartItem, int type, String message, Bundle bundle) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (type) {
                case R.string.add:
                    if (!message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        CartUtils.Companion.revertItem(localCart, shoppingCartItem, "");
                        showMessage(message);
                    } else {
                        cartService.sendAnalytics(shoppingCartItem, bundle, type);
                        productAdapter.notifyDataSetChanged();
                        showMessage( getString(R.string.added_to_your_bag));
                    }
                    break;
                case R.string.tag_update:
                    if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        CartUtils.Companion.revertItem(localCart, shoppingCartItem, "");
                        showMessage(message);
                    } else {
                        cartService.sendAnalytics(shoppingCartItem, bundle, type);
                        productAdapter.notifyDataSetChanged();
                        showMessage( getString(R.string.product_update_to_cart));
                    }
                    break;
                // A delete is treated as a success with no message check and no toast.
                case R.string.delete:
                    cartService.sendAnalytics(shoppingCartItem, bundle, type);
                    productAdapter.notifyDataSetChanged();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Handles reply 4. When the reply failed and the wishlist has not synced, it sends request 39
     * with no bundle while online and shows the spinner again; offline, it shows the no-internet
     * title. Any other reply just hides the spinner.
     */
    private void onRequestStatus(Message message) {
        searchProgress.setVisibility(View.GONE);
        try {
            Bundle extras = message.getData();
            boolean status = extras.getBoolean("REQUEST_STATUS");
            if ((wishlist.isSynced() == false) && (status == false)) {
                if (networkChecker.isConnected()) {
                    searchProgress.setVisibility(View.VISIBLE);
                    sendToActivity(39, null);
                } else {
                    titleView.setText( getString(R.string.internet_unavailble));
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Stores the sort types from reply 12 and, when a sort order is already set, finds its index
     * by sort_by. The first entry whose sort_by matches ends the search; its index is kept only
     * when that entry also has a sort_order. A failed reply hides the sort icon.
     */
    private void sortResultHandler(Message message) {
        try {
            Bundle extras = message.getData();
            boolean status = extras.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) extras.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if(!TextUtils.isEmpty(sortOrder)){
                    for (int i = 0; i <sortItems.size() ; i++) {
                        SortItems sortItem=sortItems.get(i);
                        if(!TextUtils.isEmpty(sortItem.getSort_by())&&sortOrder.equals(sortItem.getSort_by())){
                            if((!TextUtils.isEmpty(sortItem.getSort_by())&&!TextUtils.isEmpty(sortItem.getSort_order()))){
                                selectedSortPosition =i;
                            }
                            break;
                        }
                    }
                }
            } else {
              sortIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Reply 10 for a wishlist change; on success the rows are rebound so the heart icons follow
     * the new wishlist.
     */
    private void onWishlistResult(Message message) {
        try {
            Bundle extras = message.getData();
            boolean status = extras.getBoolean("REQUEST_STATUS");
            if (status) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Routes host replies by what: 4 request status, 10 wishlist, 12 sort types; other codes go to
     * the base Handler.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    try {
                        onRequestStatus(msg);
                    } catch (Exception ex) {
                    }
                    break;
                case 10:
                    onWishlistResult(msg);
                    break;
                case 12:
                    sortResultHandler(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * Releases the search service singleton if a search used it, clears CartService, and disposes
     * both subscription groups so later callbacks cannot touch the destroyed views. The broadcast
     * receiver is unregistered here rather than in onDestroyView.
     */
    @Override
    public void onDestroy() {
        Logger.debug(logTag,"ON DESTROY VIEW 1");
        if(algoliaService!=null){
            Logger.debug(logTag,"ON DESTROY VIEW 2");
            algoliaService.release();}
        if (cartService != null) {
            cartService.clearService();
        }
        if (disposables != null) {
            // dispose(), unlike clear(), also disposes anything added later, so a late onSubscribe
            // after this point is cancelled at once.
            disposables.dispose();
        }
        configLoads.dispose();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
    /**
     * Starts a request for the current text and cursor, setting loadingMore. With an empty box
     * nothing is sent; offline it shows the no-internet state and resets paging flags so scrolling
     * can retry.
     */
    private void searchProducts() {
        try {
            // Restores the three header rows of the list layout before each request.
            if (!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                prefetchCount=3;
            }
            if (networkChecker.isConnected()) {
                if (searchEditText.getText().toString().length() != 0) {
                    // The big spinner is shown only for a first page; later pages rely on the
                    // footer spinner.
                    if (products != null && products.size()>0){
                        searchProgress.setVisibility(View.GONE);
                    }
                    else{
                        searchProgress.setVisibility(View.VISIBLE);
                    }
                    AppLogger.log(logTag+getResources().getString(R.string.keywords) + "-" + searchEditText.getText().toString());
                    // The requests run on an io thread and report through the main thread, so
                    // loadingMore is set before any result handler can clear it.
                    performSearch();
                    loadingMore = true;
                }
            } else {
                showMessage(getString(R.string.check_internet));
                loadingMore = false;
                footerProgress.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    titleView.setText(getString(R.string.select_from_category));
                } else {
                    titleView.setText(getString(R.string.check_internet));
                }
                searchProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the search feature config on an io thread and applies it on the main thread: object1
     * the search integration, object2 a JSON of settings, object3 the filter integration, object4
     * general config with reviews. Once applied it either runs the deep-link search or shows the
     * category fragment. The subscription is kept in configLoads, so cancelling searches leaves it
     * running.
     */
    private void loadConfig() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity,activity.getString(R.string.search), new JSONObject());
        configLoads.add(getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel configModel) {
                        try {
                            String appFeatureId = "";
                            // A config without an integration turns searching back to Storefront
                            // search and re-checks custom filters with none set.
                            if (configModel.object1 != null) {
                                integrations = (IntegrationsModel) configModel.object1;
                                checkCustomFilter();
                            } else if (integrations != null) {
                                integrations = null;
                                checkCustomFilter();
                            }
                            // Settings JSON: app_feature_id chooses the category layout,
                            // show_default_variant_only is passed to product loading, and the
                            // filter flag sets hasFilters.
                            if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) configModel.object2;
                                if (jsonObject.has("app_feature_id")) {
                                    appFeatureId = jsonObject.getString("app_feature_id");
                                }
                                if (jsonObject.has("show_default_variant_only")) {
                                    showDefaultVariantOnly = jsonObject.getBoolean("show_default_variant_only");
                                }
                                if(jsonObject.has(getString(R.string.filter))){
                                    hasFilters=jsonObject.getBoolean(getString(R.string.filter));
                                }
                                // The filter integration is kept only when filters are enabled and
                                // object3 is an IntegrationsModel.
                                if(hasFilters && configModel.object3 != null && configModel.object3 instanceof IntegrationsModel) {
                                    filterIntegrations = (IntegrationsModel) configModel.object3;
                                }
                            }
                            // setText fires the text watcher, which clears deeplinkSearchKey and
                            // schedules the debounced search; a later config reload will therefore
                            // show categories. The direct searchProducts call starts the deep-link
                            // search at once.
                            if(isDeeplink && !TextUtils.isEmpty(deeplinkSearchKey)){
                                searchEditText.setText(deeplinkSearchKey);
                                searchProducts();
                            }
                            else {
                                showCategoryFragment(appFeatureId);
                            }
                            // The reviews block turns into a one-element list for
                            // getMetafieldIdentifiers, whose result feeds attachProducts and the
                            // Storefront request.
                            if(configModel.object4 != null) {
                                JSONObject configObject = (JSONObject) configModel.object4;
                                if (!configObject.isNull("reviews")) {
                                    reviews = configObject.getJSONObject("reviews");
                                }
                                if(reviews != null) {
                                    ArrayList<JSONObject> reviewConfigs = new ArrayList<>();
                                    reviewConfigs.add(reviews);
                                    reviewsList= AnalyticsTracker.getMetafieldIdentifiers(reviewConfigs);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if(isDeeplink && !TextUtils.isEmpty(deeplinkSearchKey)){
                                searchEditText.setText(deeplinkSearchKey);
                                searchProducts();
                            }
                            else {
                                showCategoryFragment("");
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
    /**
     * Loads a product image at a square size from home_page_item_height with centre crop. If that
     * fails it tries once more without resize or crop, and on a second failure shows the no-image
     * drawable. A null imageInfo shows that drawable at once.
     */
    private void loadImage(final com.squareup.picasso.Picasso picasso,final ImageView imageview,
                           final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if(imageInfo!=null){
            final int width = (int) getResources().getDimension(R.dimen.home_page_item_height);
            final int height = width;
            picasso.load(imageInfo.getSrc()).resize(width,height).transform(new ImageTransformation(activity,height,width)).centerCrop().into(imageview, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    imageview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    picasso.load(imageInfo.getSrc()).transform(new ImageTransformation(activity,height,width)).into(imageview, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            imageview.setVisibility(View.VISIBLE);
                            imageview.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            imageview.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter once per query, since the text watcher nulls it per keystroke, or
     * refreshes the existing one. It then shows the list over the category container.
     */
    private void showProducts() {
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(footerView, activity);
            productsList.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
        productsList.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles only request code 2 from the enable-permission banner. On a grant it stores the
     * permission flag, closes this activity and opens the barcode scanner with autofocus on and
     * flash off. On a denial or an empty result it shows a dialog whose OK stores the flag as
     * false, which keeps the banner visible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            Logger.info(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as when the request is interrupted, is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            storeBoolean(getString(R.string.has_camera_permission),true);
            // The host is finished before the scanner starts, so going back from the scanner does
            // not return here.
            activity.finish();
            startActivity(intent);
            return;
        }
        Logger.error(logTag, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                storeBoolean(getString(R.string.has_camera_permission), false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage( R.string.no_camera_permission )
                .setPositiveButton("Ok", listener)
                .show();
    }

    private void loadVideoSetting(){
        showVideo=preferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Dispatches the current text to the back end chosen by integrations' type, or to Storefront
     * search when there is no integration. The text and cursor are captured first so callbacks
     * report the query they were made for. Every result goes to handleSearchResult, whose query
     * check drops stale pages; keyword and category suggestions are requested or shown only on
     * first pages (empty tag).
     */
    private void performSearch(){
        final String searchText=searchEditText.getText().toString();
        final String tag=searchTag;
        // An unknown integration type matches no case and sends no request.
        if(integrations!=null){
            switch (integrations.getType()) {
                case "algolia":
                    // Filter expression built from the user's selected filter values; see
                    // buildAlgoliaFilters.
                    String filtersString = buildAlgoliaFilters();
                    algoliaService = AlgoliaSearchService.getInstance();
                    algoliaService.search(activity, searchText, integrations, tag, getString(R.string.source_screen_search), filtersString)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Adding the subscription lets cancelPendingSearch stop this
                                    // request when a newer search starts.
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    try {
                                        // Review metafields are loaded for the page before it is
                                        // shown; attachProducts sets productsLoading, which keeps
                                        // paging locked until the details callback.
                                        if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachProducts(products);
                                        }
                                        handleSearchResult(configModel);
                                        // Suggestions are shown only for the first page, when no
                                        // cursor was sent.
                                        if(TextUtils.isEmpty(tag)){
                                            showKeywords(configModel);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // A failed request is reported as a no-result for the query it was
                                // made for, so showNoResults ignores it if the box has changed.
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords),searchText);
                                        jsonObject.put(getString(R.string.status),"no_api_call");
                                        showNoResults(jsonObject);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                // The details object is re-parsed from its string form. When "enabled" is true
                // with a "showing_sections" array, each enabled section is requested in array
                // order; when "enabled" is missing or false, a single product request goes to the
                // integration's URL.
                case "instantsearchplus":
                    if(integrations.getDetailsObject()!=null){
                        try {
                            String object = String.valueOf(integrations.getDetailsObject());
                            JSONObject settingsObject = new JSONObject(object);
                            if(settingsObject.has("enabled") && settingsObject.getBoolean("enabled")){
                                if(settingsObject.has("showing_sections")){
                                    final JSONArray sectionArray = settingsObject.getJSONArray("showing_sections");
                                    boolean productSearch = false;
                                    // Order matters: a "categories" section sets productSearch
                                    // only for a "products" section that comes after it in the
                                    // array.
                                    for (int j = 0; j < sectionArray.length() ; j++) {
                                        if(sectionArray.getJSONObject(j).getBoolean("enabled")){
                                            String type = sectionArray.getJSONObject(j).getString("type");
                                            String url = sectionArray.getJSONObject(j).getString("url");
                                            switch (type) {
                                                // Keyword suggestions are fetched only for the first
                                                // page.
                                                case "keywords":
                                                    if (TextUtils.isEmpty(tag)) {
                                                        new InstantSearchKeywordsRequest(activity, url, searchText, tag,showOutOfStock).request()
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribeOn(Schedulers.io())
                                                                .subscribeWith(new Observer<ConfigModel>() {
                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        disposables.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(ConfigModel configModel) {
                                                                        try {
                                                                            if (configModel.object4 != null) {
                                                                                // Keyword suggestions come back in object4, which
                                                                                // showCategories renders into the keyword list.
                                                                                showCategories(configModel, integrations.getType());
                                                                            } else {
                                                                                searchProgress.setVisibility(View.GONE);
                                                                                keywordsTitle.setVisibility(View.GONE);
                                                                                keywordsList.setVisibility(View.GONE);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            searchProgress.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            // Reports no result only when the section array is
                                                                            // empty.
                                                                            if (sectionArray.length() == 0) {
                                                                                JSONObject jsonObject = new JSONObject();
                                                                                jsonObject.put(getString(R.string.keywords), searchText);
                                                                                jsonObject.put(getString(R.string.status), "no_api_call");
                                                                                showNoResults(jsonObject);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                    }
                                                    break;
                                                // On the first page, a categories section sends no
                                                // request of its own; it asks the later products
                                                // request to include category results.
                                                case "categories":
                                                    if (TextUtils.isEmpty(tag)) {
                                                        productSearch = true;
                                                    }
                                                    break;
                                                case "products":
                                                    new InstantSearchProductsRequest(activity, url,searchText, tag, showOutOfStock, productSearch).request()
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer<ConfigModel>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(ConfigModel configModel) {
                                                                    try {
                                                                        if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                            attachProducts(products);
                                                                        }
                                                                        // Extended product data and currency-titled data are
                                                                        // loaded after the reviews step, each updating rows
                                                                        // through notifyDataSetChanged when done.
                                                                        if(appUtils.isExtendedProductDataEnabled()) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                            attachSearchProducts(products);
                                                                        }
                                                                        if(showCurrency) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                            attachTitledProducts(products);
                                                                        }
                                                                        handleSearchResult(configModel);
                                                                        if(TextUtils.isEmpty(tag)){
                                                                            showKeywords(configModel);
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject();
                                                                        jsonObject.put(getString(R.string.keywords), searchText);
                                                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                                                        showNoResults(jsonObject);
                                                                    } catch (Exception ex) {
                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                // Plain product request with suggestions off; its result is not
                                // enriched with reviews or extended data.
                                new InstantSearchProductsRequest(activity, integrations.getUrl(),searchText, tag, showOutOfStock, false).request()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(new Observer<ConfigModel>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                disposables.add(d);
                                            }

                                            @Override
                                            public void onNext(ConfigModel configModel) {
                                                try {
                                                    handleSearchResult(configModel);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put(getString(R.string.keywords),searchText);
                                                    jsonObject.put(getString(R.string.status),"no_api_call");
                                                    showNoResults(jsonObject);
                                                }catch (Exception ex){
                                                }
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        }catch (Exception ex)
                        {

                        }
                    }
                    break;
                // Suggestions are shown from the same response on the first page: keywords through
                // showCategories and categories through showKeywords.
                case "klevu":
                    new KlevuSearchRequest(activity, integrations, searchText, tag,getString(R.string.source_screen_search))
                            .request()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    try {
                                        if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachProducts(products);
                                        }
                                        if(appUtils.isExtendedProductDataEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachSearchProducts(products);
                                        }
                                        if(showCurrency) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachTitledProducts(products);
                                        }
                                        handleSearchResult(configModel);
                                        if(TextUtils.isEmpty(tag)){
                                            showCategories(configModel, integrations.getType());
                                        }
                                        if(TextUtils.isEmpty(tag)){
                                            showKeywords(configModel);
                                        }
                                    }
                                    catch (Exception ex){
                                        // A failure while handling the response is reported as a
                                        // no-result for this query.
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(getString(R.string.keywords), searchText);
                                            jsonObject.put(getString(R.string.status), "no_api_call");
                                            showNoResults(jsonObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), searchText);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showNoResults(jsonObject);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                // subscribeWith returns this observer but it is not added to disposables, so
                // cancelPendingSearch does not stop it; a late result for an older query is
                // dropped by the query check in handleSearchResult.
                case "shopify_liquid":
                    new LiquidSearchRequest(activity,integrations,searchText,tag,logTag,showOutOfStock)
                            .request()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<ConfigModel>() {
                                @Override
                                public void onNext(ConfigModel configModel) {
                                    try {
                                        if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachProducts(products);
                                        }
                                        handleSearchResult(configModel);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), searchText);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showNoResults(jsonObject);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                // Sort order is sent with the request, so a new sort from the filter screen
                // reaches this back end in the restarted search.
                case "searchanise":
                    new SearchaniseRequest(activity, integrations, searchText, tag, sortOrder,getString(R.string.source_screen_search))
                            .request("")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    try {
                                        if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachProducts(products);
                                        }
                                        if(appUtils.isExtendedProductDataEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachSearchProducts(products);
                                        }
                                        if(showCurrency) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            attachTitledProducts(products);
                                        }
                                        handleSearchResult(configModel);
                                        if(TextUtils.isEmpty(tag)){
                                            showCategories(configModel, integrations.getType());
                                        }
                                        if(TextUtils.isEmpty(tag)){
                                            showKeywords(configModel);
                                        }
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), searchText);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showNoResults(jsonObject);
                                    }catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                case "searchspring" :
                    // Unless the user applied filters, the previous result's facets are cleared so
                    // that they do not become constraints of the new query.
                    searchspringService = SearchSpringService.getInstance();
                    if(!filtersApplied && filters != null){
                        filters.clear();
                    }
                    // The filter query string comes from the current filters list; with filters
                    // cleared it holds no selections.
                    String query = searchspringService.buildFilterQuery(this.filters);
                    searchspringService.search(getContext(), integrations, searchText, tag, query, showOutOfStock, getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>(){

                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    Logger.debug( "SearchSpring", configModel +"..." );
                                    if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachProducts(products);
                                    }

                                    if (appUtils.isExtendedProductDataEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachSearchProducts(products);
                                    }

                                    if (showCurrency) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachTitledProducts(products);
                                    }
                                    handleSearchResult(configModel);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    break;
                case "boost_commerce":
                    // Handled like the branch above: facets from an earlier result are cleared
                    // unless the user applied them, then the query is built from what is left.
                    boostService = BoostCommerceService.getInstance();
                    if(!filtersApplied && filters != null){
                        filters.clear();
                    }
                    String uri = boostService.buildFilterQuery(filters);
                    boostService.search(getContext(), integrations, searchText, tag, uri, showOutOfStock, getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>(){
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel configModel) {
                                    Logger.debug( "BoostCommerce", configModel +"..." );
                                    if(reviewsList != null && reviewsList.size() > 0 && configModel.object1 != null) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachProducts(products);
                                    }
                                    if (appUtils.isExtendedProductDataEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachSearchProducts(products);
                                    }
                                    if (showCurrency) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        attachTitledProducts(products);
                                    }
                                    handleSearchResult(configModel);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }

                            });
                    break;
                default:
                    break;
            }
        }
        else {
            TextUtils.isEmpty(sortOrder);
            // Marks the results as coming from Storefront search.
            sourceType = "shopify";
            ConfigModel model = new ConfigModel();
            // The reviews metafield identifiers reach the Storefront request through object1 of
            // this model, the sort order through object2, the filters chosen in the filter screen
            // through object3.
            model.object1 = reviewsList;
            model.object2 = sortOrder;
            model.object3 = filters;
            // Storefront search through the shared GraphQL client; the Single is turned into an
            // Observable to reuse the observer shape of the other branches. Its subscription is
            // not added to disposables.
            new ProductSearchRequest(SDKUtility.graphClient(), activity.getApplicationContext(), showDefaultVariantOnly)
                    .search(searchText, model, tag)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ConfigModel>() {
                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The Storefront result carries the next cursor in object3 and a
                                // Boolean "has next page" in object2; both are rewritten into the
                                // JSON form handleSearchResult expects.
                                String newTag = (String) configModel.object3;
                                Boolean nextPageAvailable = (Boolean) configModel.object2;
                                jsonObject.put(getString(R.string.keywords), searchText);
                                // products_end is the negation of the next-page flag: false next
                                // page gives true, so paging stops.
                                if (!nextPageAvailable) {
                                    jsonObject.put("products_end", true);
                                } else {
                                    jsonObject.put("products_end", false);
                                }
                                jsonObject.put("TAG", newTag);
                                jsonObject.put("REQUEST_STATUS", true);
                                configModel.object2 = jsonObject;
                                // Clearing object3 and object4 means handleSearchResult treats an
                                // empty page as plain products (and may fetch the next page)
                                // rather than as a category-suggestion result.
                                configModel.object3 = null;
                                configModel.object4 = null;
                                handleSearchResult(configModel);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), searchText);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                                // A failed request clears the keyword-selected state set by a
                                // suggestion click.
                                keywordSelected = false;
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
    /**
     * Adapter over products plus leading header rows and one footer row. In the "search_v1.1" list
     * layout, positions 0, 1 and 2 are the keyword, category and title headers, products follow
     * from prefetchCount, and the footer is last; in the grid there are no headers. Row actions
     * and click handlers close over the fragment's fields and read products by product index.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final View footerView;
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder; only
         * VIEW_TYPE_ITEM rows are bound.
         */
        private static final int VIEW_TYPE_KEYWORD_HEADER = 1;
        private static final int VIEW_TYPE_CATEGORY_HEADER = 2;
        private static final int VIEW_TYPE_SUGGESTION = 3;
        private static final int VIEW_TYPE_ITEM = 4;
        private static final int VIEW_TYPE_FOOTER = 5;
        private final int spanOffset = 1;
        private com.squareup.picasso.Picasso imageLoader;
        private  String actionsConfig;
        /**
         * Wishlist heart bitmaps decoded once per adapter; a null decode falls back to the fav
         * drawable when binding.
         */
        private Bitmap likeBitmap=null,likeHoverBitmap=null;

        public ProductAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            imageLoader = ImageLoader.get(context);
            likeBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            // JSON array of row actions, read once per adapter; an empty value means rows get no
            // action buttons.
            actionsConfig=preferences.getString(getString(R.string.product_actions_search),"");
        }
        /**
         * Maps adapter positions to products. The footer comes after all products plus
         * prefetchCount leading rows, or right after those rows when there are no products. With 10
         * products and prefetchCount 3 the footer is position 13. In the grid layout prefetchCount
         * is 0, so it is position 10.
         */
        public boolean isFooter(int position) {
            return ((products != null && products.size() > 0)) ? position == (products.size() + prefetchCount) : position == prefetchCount;
        }
        /**
         * In the list layout, positions 0 to 2 return the header types before the footer is
         * tested, so a header wins when the footer position coincides with one of them, as it does
         * after prefetchCount is lowered with no products. The inner layout test is the same as
         * the outer, so position 2 gives VIEW_TYPE_SUGGESTION.
         */
        @Override
        public int getItemViewType(int position) {
            if ( !(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                if (isKeywordsHeader(position))
                    return VIEW_TYPE_KEYWORD_HEADER;
                else if (isCategoriesHeader(position))
                    return VIEW_TYPE_CATEGORY_HEADER;
                else if (isTitleHeader(position)) {
                    if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        return VIEW_TYPE_SUGGESTION;
                    } else {
                        return VIEW_TYPE_ITEM;
                    }
                }
            }
            if (isFooter(position))
                return VIEW_TYPE_FOOTER;
            else{
                return VIEW_TYPE_ITEM;
            }
        }
        /**
         * Header and footer types reuse the single views inflated in onCreateView. Product rows
         * choose an item layout and a target image size from the layout mode, imageConfig and
         * layoutId; -1 for width or height means the holder leaves that size as the layout sets
         * it.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            ProductViewHolder otherViewHolder = null;
            int height = -1, width;
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    // List layout: "square" and "vertical" use product_list_item_1 with a fixed
                    // width from product_listitem_width and a height equal to that width; other
                    // types and a missing config use product_list_item.
                    if ( !(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        if (imageConfig == null) {
                            width = -1;
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                        } else {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = (int)(1*width);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                default:
                                    width = -1;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                                    break;
                            }
                        }
                        otherViewHolder = new ProductViewHolder(view, width, height);
                    }
                    else {
                        // Grid layout: layoutId "2" uses product_grid_item_2 for every image type,
                        // and otherwise the plain or _1 grid item is chosen by image type.
                        if (imageConfig == null) {
                            height = -1;
                            if (layoutId.equals("2")) {
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }

                            width = -1;
                        } else {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    // Square grid image: width halfWidthPx, height width minus 2.5
                                    // item margins, truncated. With 240 px and an 8 px margin,
                                    // height = 240 - 20 = 220.
                                    width = halfWidthPx;
                                    height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    if (layoutId.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    width = halfWidthPx;
                                    // Vertical grid image is 1.5 times the width, less the same
                                    // margin. With 240 px and an 8 px margin, height = 360 - 20 =
                                    // 340.
                                    height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    if (layoutId.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    height = -1;
                                    if (layoutId.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    width = -1;
                                    break;
                            }
                        }
                        otherViewHolder = new ProductViewHolder(view, width, height);
                    }
                    break;
                case VIEW_TYPE_FOOTER:
                    return new FooterViewHolder(footerView);
                case VIEW_TYPE_KEYWORD_HEADER :
                    return new KeywordHeaderViewHolder(keywordsHeaderView);
                case VIEW_TYPE_CATEGORY_HEADER :
                    return new CategoryHeaderViewHolder(categoriesHeaderView);
                case VIEW_TYPE_SUGGESTION:
                    return new TitleViewHolder(titleHeaderView);
            }
            return otherViewHolder;
        }
        /**
         * Binds a product row in stages, each in its own try so that a failure skips only the rest
         * of the row. The stages are the promo banner or shop-the-look swap, title and stock
         * state, rating, labels and image, price and discount, the configured action buttons, and
         * the click into product details. Rows are recycled, so each stage sets visibility both
         * ways.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer rows keep their views as they are; nothing is bound into them.
            if (holder.getItemViewType() != VIEW_TYPE_ITEM) {
                return;
            }
            final ProductViewHolder listItemHolder;
            final ProductModel product;
            try {
                // Converts the adapter position to a product index by removing the header rows;
                // the index is what later tags and listeners use. With prefetchCount 3, adapter
                // position 3 binds products.get(0).
                if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    position = position - prefetchCount;
                }
                if (!productsEnabled) {
                    return;
                }
                listItemHolder = (ProductViewHolder) holder;
                product = products.get(position);
                // Banner and shop-the-look rows apply only in grid layouts with a non-empty layout
                // id. A non-null banner with no object4 shows the promo banner; an object4 of
                // "shop_the_look" shows that card. Either replaces the product body for this row.
                if(!TextUtils.isEmpty(searchLayoutId) && !searchLayoutId.equalsIgnoreCase("search_v1.1")){
                    ConfigModel configModel = productRenderer.getBannerConfig(activity, product);
                    if (configModel.object1 != null) {
                        if(configModel.object4 == null){
                            listItemHolder.gridItemLayout.setVisibility(View.GONE);
                            listItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                            if(listItemHolder.shopTheLookButton != null){
                                listItemHolder.shopTheLookButton.setVisibility(View.GONE);
                            }
                            productRenderer.bindBanner(activity, configModel, product, listItemHolder.promoBannerLayout, listItemHolder.promoBannerImage, listItemHolder.promoBannerProgress, halfWidthPx, imageLoader);
                            return;
                        }else if(configModel.object4.toString().equalsIgnoreCase("shop_the_look")){
                            listItemHolder.gridItemLayout.setVisibility(View.GONE);
                            listItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                            if(listItemHolder.shopTheLookButton != null){
                                listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            productRenderer.bindShopTheLook(activity, configModel, product, listItemHolder.shopTheLookLayout, listItemHolder.shopTheLookImage, listItemHolder.shopTheLookProgress, halfWidthPx, imageLoader);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // Restores the normal product body, since a recycled holder may have shown a banner or
            // shop-the-look card before.
            try {
                if (listItemHolder.shopTheLookButton != null) {
                    listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                }
                listItemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                listItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                listItemHolder.promoBannerLayout.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            try {
                // Out-of-stock products get a half-transparent image and the out-of-stock label.
                if(product.isOutOfStock()) {
                    listItemHolder.productImage.setAlpha(0.5f);
                    listItemHolder.outOfStockLabel.setVisibility(View.VISIBLE);
                } else {
                    listItemHolder.productImage.setAlpha(1f);
                    listItemHolder.outOfStockLabel.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(product.getTitle())) {
                    // Titles may hold HTML and are rendered through Html.fromHtml.
                    listItemHolder.productTitle.setText(Html.fromHtml(product.getTitle()));
                } else {
                    listItemHolder.productTitle.setText("");
                }
                appUtils.setProductLabels(product,listItemHolder.productTitle, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // Ratings are bound only when the config has a reviews block; the text view is tagged
            // with the product id.
            if(reviews != null) {
                try {
                    listItemHolder.reviewText.setTag(product.getProduct_id());
                    ConfigModel configModel = new ConfigModel();
                    configModel.object3 = listItemHolder.reviewText;
                    configModel.object4 = listItemHolder.reviewRating;
                    productHelper.bindRating(activity.getApplicationContext(), product, reviews, configModel);
                } catch (Exception ex) {
                }
            }
            try {
                productHelper.bindLabels(context, getString(R.string.tag_analytics_search), listItemHolder.additionalLabel, null, product, layoutId, contentAlignment);
                loadImage(imageLoader, listItemHolder.productImage, listItemHolder.imageProgress, product.getImageInfo());
                // The strike-through flag is added on every bind; OR-ing it again has no further
                // effect.
                listItemHolder.originalPriceText.setPaintFlags(listItemHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            try {
                // Corner action slots exist only in the layoutId "2" item; they are emptied before
                // actions and discount labels are added again.
                if (listItemHolder.bottomLeftActions != null) {
                    listItemHolder.bottomLeftActions.removeAllViews();
                    listItemHolder.bottomRightActions.removeAllViews();
                    listItemHolder.topRightActions.removeAllViews();
                    listItemHolder.topLeftActions.removeAllViews();
                }
                //PRICING AND SALE LABEL
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Price, discount, stickers and the cart key all use the first variant;
                    // products without variants skip the whole pricing block.
                    Variant variant = product.getVariantList().get(0);
                    try {
                        applyProductStickers(listItemHolder.stickerContainer, listItemHolder.stickerImage, listItemHolder.stickerTitle, variant, product,listItemHolder.productImage,listItemHolder.stickerProgress);
                    } catch (Exception e) {
                    }
                    // The list layout always shows the price; the grid hides it when the listing
                    // config turns price off.
                    final float price = variant.getPrice();
                    if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")){
                        listItemHolder.discountedPrice.setText(appUtils.formatPrice(price + "", "product.price"));
                    } else if (showPrice) {
                        if(!TextUtils.isEmpty(sourceType)) {
                            sourceType.equals("shopify");
                        }
                        listItemHolder.discountedPrice.setText(appUtils.formatPrice(price + "", "product.price"));
                    } else {
                        listItemHolder.discountedPrice.setVisibility(View.GONE);
                    }
                    // total_discount above zero switches to the sale display; zero or less shows
                    // the plain price and hides the original price.
                    float discountPrice = variant.getTotal_discount();
                    if (discountPrice > 0) {
                        // In the grid, the percentage flag is read again from the listing config,
                        // keeping the current value when "show" is missing.
                        if (gridLayoutManager != null && AppConfig.listingConfig != null && AppConfig.listingConfig.percentageConfigJsonObject != null) {
                            showPercentage = AppConfig.listingConfig.percentageConfigJsonObject.optBoolean("show", showPercentage);
                        }
                        if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")){
                            listItemHolder.discountedPrice.setText(appUtils.formatPrice(price + "", "product.price"));
                        } else if (showPrice) {
                            listItemHolder.discountedPrice.setText(appUtils.formatPrice(price + "", "product.price"));
                        } else{
                            listItemHolder.discountedPrice.setVisibility(View.GONE);
                        }
                        // List layout: the percentage text comes from formatDiscount of the
                        // discount value, and the strike-through original price shows when
                        // original_price is above zero.
                        if(showPercentage && (!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1"))){
                            productHelper.bindPrice(activity, listItemHolder.discountedPrice, variant, product);
                            String discount_percentage = appUtils.formatDiscount(discountPrice +"");
                            listItemHolder.discountPercent.setVisibility(View.VISIBLE);
                            listItemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discount_percentage));
                            float mrpPrice = variant.getOriginal_price();
                            if (mrpPrice > 0) {
                                productHelper.bindPrice(activity, listItemHolder.discountedPrice, variant, product);
                                listItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                                listItemHolder.originalPriceText.setText(appUtils.formatPrice(mrpPrice + "", "product.compare_at_price"));
                            } else {
                                listItemHolder.originalPriceText.setVisibility(View.GONE);
                            }
                        } else{
                            // Grid items other than layout "2" show the discount in their fixed
                            // percentage view. Layout "2" instead inflates a floating label into
                            // the corner named by discount_percentage.position in the grid config;
                            // an unknown position adds nothing.
                            if(showPercentage && (!layoutId.equals("2") && listItemHolder.discountPercent != null)){
                                String discount_percentage = appUtils.formatDiscount(discountPrice +"");
                                listItemHolder.discountPercent.setVisibility(View.VISIBLE);
                                listItemHolder.discountPercent.setText(String.format(context.getString(R.string.msg_percentage_off), discount_percentage));
                            }else if(layoutId.equals("2") && (showPercentage && AppConfig.listingConfig.gridConfigJsonObject.has("discount_percentage"))){
                                JSONObject discountPercentageConfig = AppConfig.listingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                if(discountPercentageConfig.has("position")){
                                    View view = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                    TextView discountPercentView = view.findViewById(R.id.txt_discount_percent);
                                    String discount_percentage = appUtils.formatDiscount(discountPrice +"");
                                    discountPercentView.setText(String.format(context.getString(R.string.msg_percentage_off), discount_percentage));
                                    switch (discountPercentageConfig.getString("position")){
                                        case "top-left":
                                            if(listItemHolder.topLeftActions != null) {
                                                listItemHolder.topLeftActions.addView(view);
                                            }
                                            break;
                                        case "bottom-left":
                                            if(listItemHolder.bottomLeftActions != null) {
                                                listItemHolder.bottomLeftActions.addView(view);
                                            }
                                            break;
                                        case "top-right":
                                            if(listItemHolder.topRightActions != null) {
                                                listItemHolder.topRightActions.addView(view);
                                            }
                                            break;
                                        case "bottom-right":
                                            if(listItemHolder.bottomRightActions != null) {
                                                listItemHolder.bottomRightActions.addView(view);
                                            }
                                            break;
                                    }
                                }
                            }
                            // In these layouts the original price also depends on the listing flag
                            // showOriginalPrice.
                            float mrpPrice = variant.getOriginal_price();
                            if (showOriginalPrice && mrpPrice > 0) {
                                productHelper.bindPrice(activity, listItemHolder.discountedPrice, variant, product);
                                listItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                                listItemHolder.originalPriceText.setText(appUtils.formatPrice(mrpPrice + "", "product.compare_at_price"));
                            } else {
                                listItemHolder.originalPriceText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // No discount: the percentage view is set INVISIBLE rather than GONE, so
                        // it still takes its space and rows line up.
                        listItemHolder.originalPriceText.setVisibility(View.GONE);
                        productHelper.bindPrice(activity, listItemHolder.discountedPrice, variant, product);
                        if (listItemHolder.discountPercent != null) {
                            listItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                //PRICING AND SALE LABEL

                //ACTIONS
                if(!(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                    try {
                        listItemHolder.actionLayout.removeAllViews();
                        if (!TextUtils.isEmpty(actionsConfig)) {
                            boolean isLayout2=layoutId.equals("2");
                            JSONArray actionsArray = new JSONArray(actionsConfig);
                            LayoutInflater inflater = getLayoutInflater();
                            for (int i = 0; i < actionsArray.length(); i++) {
                                JSONObject actionObject = actionsArray.getJSONObject(i);
                                String actionKey = actionObject.getString("type");
                                String actionLayoutId = actionObject.getString("layout_id");
                                // An action type other than wishlist, share or add to cart leaves
                                // setOnClick false and its view is not added.
                                if (actionLayoutId.equals("1")) {
                                    View actionView = inflater.inflate(R.layout.product_action_item, null);
                                    if(isLayout2){
                                        actionView = inflater.inflate(R.layout.product_action_item_2, null);
                                    }
                                    ImageView actionImageView = actionView.findViewById(R.id.product_action_item_imgView);
                                    boolean setOnClick = false;
                                    if (actionKey.equals(getString(R.string.product_action_fav))) {
                                        setOnClick = true;
                                        // Captured at bind time; the login-required click path
                                        // uses it to choose between the remove and add messages.
                                        final int wishlistpos = wishlist.getWishlistPosition(product);
                                        if (wishlistpos != -1) {
                                            if (likeHoverBitmap != null) {
                                                actionImageView.setImageBitmap(likeHoverBitmap);
                                            } else {
                                                actionImageView.setImageResource(R.drawable.fav);
                                            }
                                        } else {
                                            if (likeBitmap != null) {
                                                actionImageView.setImageBitmap(likeBitmap);

                                            } else {
                                                actionImageView.setImageResource(R.drawable.fav);

                                            }
                                        }
                                        actionView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // When the wishlist needs a login, the request is
                                                // sent only for a logged-in customer while online;
                                                // otherwise the login screen opens with request code
                                                // 900.
                                                if (AppConfig.FeatureFlags.wishlistLoginRequired) {
                                                    if (networkChecker.isConnected()) {
                                                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                                                            if (wishlistpos != -1) {
                                                                showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                            } else {
                                                                showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                            }
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                            bundle.putString("TAG", getString(R.string.add));
                                                            bundle.putParcelable(getString(R.string.wish_list), product);
                                                            try {
                                                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                    bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                }
                                                            } catch (Exception ex) {
                                                            }
                                                            // Request 10 to the host; a successful reply rebinds
                                                            // rows through onWishlistResult. The bundle always
                                                            // uses the add tag, and the message shown is chosen
                                                            // from the current wishlist position.
                                                            sendToActivity(10, bundle);
                                                        } else {
                                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                            intent.putExtra("is_guest_login", false);
                                                            intent.putExtra("isFromPlaceOrder", true);
                                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_pdp));
                                                            startActivityForResult(intent, 900);
                                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                        }
                                                    } else {
                                                        showMessage(getString(R.string.internet_unavailble));
                                                    }
                                                } else {
                                                    // Without the login requirement the wishlist
                                                    // position is looked up again at click time, so the
                                                    // message reflects changes made since the bind.
                                                    AppLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                                                    int currentWishlistPos = wishlist.getWishlistPosition(product);
                                                    if (currentWishlistPos != -1) {
                                                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                    } else {
                                                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                    }
                                                    Bundle bundle = new Bundle();

                                                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                    bundle.putString("TAG", getString(R.string.add));
                                                    bundle.putParcelable(getString(R.string.wish_list), product);
                                                    try {
                                                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                            bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                        }
                                                    } catch (Exception ex) {

                                                    }
                                                    sendToActivity(10, bundle);
                                                }
                                            }
                                        });
                                    } else if (actionKey.equals(getString(R.string.product_action_share))) {
                                        // Shares the product title (the selected-language title
                                        // when multi-language is on) plus either a deep link to
                                        // the product id or the product URL, then logs a share
                                        // event.
                                        actionImageView.setImageResource(R.drawable.share);
                                        setOnClick = true;
                                        actionView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                                                String titleText = product.getTitle();
                                                if (appUtils.isMultiLanguageEnabled() && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                                                    titleText = product.product_selected_lang_title;
                                                }
                                                Spanned title;
                                                if (!TextUtils.isEmpty(titleText)) {
                                                    title = Html.fromHtml(titleText);
                                                } else {
                                                    title = Html.fromHtml(" ");
                                                }
                                                String shareBody;
                                                if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
                                                    shareBody = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), title)
                                                            + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getProduct_id();
                                                } else {
                                                    shareBody = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), title)
                                                            + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + product.getProductURL();
                                                }
                                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                sharingIntent.setType("text/plain");
                                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                                startActivity(Intent.createChooser(sharingIntent, "Sharing " + title + " via " + getString(R.string.app_name)));
                                                eventLogger.logProductShareAnalytics(activity, product, getString(R.string.tag_analytics_search));
                                            }
                                        });
                                    } else if (actionKey.equals(getString(R.string.product_action_addtocart))) {
                                        setOnClick = true;
                                        actionImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                        actionView.setOnClickListener(new AddToCartClickListener(true));
                                    }
                                    // The last action in the array hides its trailing divider.
                                    if (actionsArray.length() - 1 == i) {
                                        TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                        divider.setVisibility(View.GONE);
                                    }
                                    // The tag holds the product index; AddToCartClickListener
                                    // reads it to find the product.
                                    actionView.setTag(position);
                                    if (setOnClick) {
                                        // Layout "2" puts each action as a small icon in the
                                        // corner given by its "position", using fixed size and
                                        // margins; without a position, or with an unknown one, it
                                        // is not added.
                                        if (!isLayout2) {
                                            listItemHolder.actionLayout.addView(actionView);
                                        } else {
                                            TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                            divider.setVisibility(View.GONE);
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                            actionImageView.setLayoutParams(layoutParams);
                                            if (actionObject.has("position")) {
                                                switch (actionObject.getString("position")) {
                                                    case "top-left":
                                                        if (listItemHolder.topLeftActions != null) {
                                                            listItemHolder.topLeftActions.addView(actionView);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (listItemHolder.bottomLeftActions != null) {
                                                            listItemHolder.bottomLeftActions.addView(actionView);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (listItemHolder.topRightActions != null) {
                                                            listItemHolder.topRightActions.addView(actionView);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (listItemHolder.bottomRightActions != null) {
                                                            listItemHolder.bottomRightActions.addView(actionView);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    listItemHolder.actionLayout.removeAllViews();
                                    listItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                    // Quantity stepper: plus adds one through
                                    // AddToCartClickListener in quantity mode, minus removes one,
                                    // and tapping the count opens a dialog to type a quantity.
                                    if (actionLayoutId.equals("2")) {
                                        // Quantity in the local cart at bind time; it becomes the
                                        // stepper's starting value and the "ID" of update
                                        // requests.
                                        final int qty = CartUtils.Companion.getQuantity(localCart, product, 0);
                                        View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                        ImageView addMoreImageView = actionView.findViewById(R.id.product_item_addtocart_plus);
                                        ImageView removeImageView = actionView.findViewById(R.id.product_item_addtocart_minus);
                                        final TextView totalQuantity = actionView.findViewById(R.id.product_item_addtocart_total_quantity);
                                        addMoreImageView.setTag(position);
                                        removeImageView.setTag(position);
                                        totalQuantity.setText(String.valueOf(qty));
                                        final AddToCartClickListener qtyListener = new AddToCartClickListener(false);
                                        addMoreImageView.setOnClickListener(qtyListener);
                                        qtyListener.setQuantity(qty);
                                        // Product index captured for the dialog; products may
                                        // change before the dialog is submitted.
                                        final Integer iPos = position;
                                        totalQuantity.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Dialog to type a quantity. An empty entry shows a
                                                    // message, offline shows another, text that does not
                                                    // parse as an int is ignored, and a valid number
                                                    // dismisses the dialog and changes the cart.
                                                    final Dialog dialog_qty = new Dialog(context);
                                                    dialog_qty.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog_qty.setContentView(R.layout.dialog_edit_qty);
                                                    dialog_qty.setCancelable(true);
                                                    final EditText qtyEditText = dialog_qty.findViewById(R.id.editText_qty);
                                                    TextView submit_editqty = dialog_qty.findViewById(R.id.qty_dialog_button_submit);
                                                    dialog_qty.show();
                                                    qtyEditText.setText(totalQuantity.getText().toString());
                                                    submit_editqty.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (!TextUtils.isEmpty(qtyEditText.getText().toString())) {
                                                                if (iPos != null) {
                                                                    if (networkChecker.isConnected()) {
                                                                        final int quantity;
                                                                        try {
                                                                            quantity = Integer.parseInt(qtyEditText.getText().toString());
                                                                        } catch (NumberFormatException ex) {
                                                                            return;
                                                                        }

                                                                        dialog_qty.dismiss();
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel product = products.get(iPos);
                                                                            ShoppingCartItem item = new ShoppingCartItem();
                                                                            item.setProduct(product);
                                                                            item.setQuantity(quantity);
                                                                            item.setAvailableForSale(true);
                                                                            item.setAvailQuantity(-1);
                                                                            item.setSelling_plan_id("");
                                                                            item.setVariantIndex(0);
                                                                            item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                            int TAG;
                                                                            boolean handleCartResult = false;
                                                                            Bundle bundle = new Bundle();
                                                                            // Cart key from variant, attributes, selling plan
                                                                            // and the excluded-attributes preference; the same
                                                                            // key finds an existing item in the local cart.
                                                                            String idKey = CartUtils.Companion.buildItemKey(item.getVariant_id(), item.getCustomAttributes(), item.getProduct(), item.getSelling_plan_id(), preferences.getString("excluded_attributes", null));
                                                                            int id = CartUtils.Companion.findItemIndex(localCart, idKey);
                                                                            // No item with this key: an add, or an update when
                                                                            // the row showed a quantity above zero at bind.
                                                                            // Entering 3 with a shown 0 adds 3.
                                                                            if (id == -1) {
                                                                                TAG = R.string.add;
                                                                                if (qty > 0) {
                                                                                    item.setQuantity(quantity);
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", qty);
                                                                                    handleCartResult = true;
                                                                                    TAG = R.string.tag_update;
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.add));
                                                                                }
                                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                bundle.putParcelable(getString(R.string.cart_item), item);
                                                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                bundle.putInt("product_position", iPos);
                                                                                performCartOperation(item, TAG, iPos, handleCartResult, bundle, quantity);
                                                                            } else {
                                                                                // Item found: a positive number updates to it, and 0
                                                                                // or a negative number deletes. With 2 in the cart
                                                                                // and 0 entered the tag is delete and ID is 2.
                                                                                if (quantity > 0) {
                                                                                    item.setQuantity(quantity);
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", qty);
                                                                                    TAG = R.string.tag_update;
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                                    item.setQuantity(quantity);
                                                                                    TAG = R.string.delete;
                                                                                }
                                                                                bundle.putInt("ID", qty);
                                                                                bundle.putBoolean("send_order_details", true);
                                                                                bundle.putInt("product_position", iPos);
                                                                                bundle.putParcelable(getString(R.string.cart_item), item);
                                                                                performCartOperation(item, TAG, iPos, true, bundle, quantity);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            } else {
                                                                showMessage(getString(R.string.cart_edit_quantity_empty));

                                                            }
                                                        }
                                                    });

                                                } catch (Exception ex) {
                                                    ex.getMessage();
                                                }

                                            }
                                        });
                                        // Lowers the shown quantity by one; a result of 0 or less
                                        // deletes the line. Shown "1" gives 0 and a delete; shown
                                        // "3" gives 2 and an update with ID 3. A shown "0" does
                                        // nothing.
                                        removeImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    AppLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");
                                                    if (!(totalQuantity.getText().toString().equals("0"))) {
                                                        Integer iPos = (Integer) view.getTag();
                                                        if (iPos != null) {
                                                            final int quantity;
                                                            if (networkChecker.isConnected()) {
                                                                quantity = Integer.parseInt(totalQuantity.getText().toString());
                                                                int newCalculatedQty = quantity - 1;
                                                                if (products != null && products.size() > 0) {
                                                                    ProductModel product = products.get(iPos);
                                                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                    progressDialog.show();
                                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                                    item.setProduct(product);
                                                                    item.setQuantity(newCalculatedQty);
                                                                    item.setAvailQuantity(-1);
                                                                    item.setAvailableForSale(true);
                                                                    if (item.getSelling_plan_id() == null) {
                                                                        item.setSelling_plan_id("");
                                                                    }
                                                                    item.setVariantIndex(0);
                                                                    item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                    int TAG = R.string.tag_update;
                                                                    Bundle bundle = new Bundle();
                                                                    if (newCalculatedQty > 0) {
                                                                        bundle.putString("TAG", getString(R.string.tag_update));
                                                                        bundle.putInt("ID", quantity);
                                                                    } else {
                                                                        bundle.putString("TAG", getString(R.string.delete));
                                                                        item.setQuantity(newCalculatedQty);
                                                                        TAG = R.string.delete;
                                                                    }
                                                                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                    bundle.putParcelable(getString(R.string.cart_item), item);
                                                                    bundle.putInt("product_position", iPos);
                                                                    performCartOperation(item, TAG, iPos, true, bundle, newCalculatedQty);
                                                                }
                                                            } else {
                                                                showMessage(getResources().getString(R.string.internet_unavailble));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                        listItemHolder.actionLayout.addView(actionView);
                                    } else {
                                        // Full-width add-to-cart button; the optional "theme" sets
                                        // background and title colours, and a colour
                                        // Color.parseColor cannot read throws and ends the actions
                                        // stage for this row.
                                        View actionView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                        if (actionObject.has("theme")) {
                                            JSONObject themeObject = actionObject.getJSONObject("theme");
                                            RelativeLayout linearLayout = actionView.findViewById(R.id.product_item_main_relative_layout);
                                            TextView addToCartText = actionView.findViewById(R.id.product_item_addtocart_textView);
                                            linearLayout.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                            addToCartText.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                        }
                                        actionView.setTag(position);
                                        actionView.setOnClickListener(new AddToCartClickListener(true));
                                        listItemHolder.actionLayout.addView(actionView);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                //ACTIONS
            } catch (Exception ex) {
            }
            try {
                // Opens product details with the product and its first variant id, scaling up from
                // the tapped row.
                listItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());
                        Bundle bndlanimation = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                        context.startActivity(intent, bndlanimation);
                    }
                });
                // Stores the product index, not the adapter position, on the holder, which is set
                // as the row's tag.
                listItemHolder.position = position;
                listItemHolder.itemView.setTag(listItemHolder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Products plus one footer plus the header rows, or just the headers and footer when
         * empty. In the list layout with 10 products that is 10 + 1 + 3 = 14 rows; in the grid,
         * 11.
         */
        @Override
        public int getItemCount() {
            if(products != null && products.size() > 0) {
                return products.size() + 1 + prefetchCount;
            }
            return prefetchCount + 1;
        }

        /**
         * Header slots are fixed adapter positions 0, 1 and 2; getItemViewType consults them only
         * in the list layout.
         */
        public boolean isKeywordsHeader(int position) {
            return position == 0;
        }
        public boolean isCategoriesHeader(int position) {
            return position == 1;
        }
        public boolean isTitleHeader(int position) {
            return position == 2;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {


            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the views of either item layout; fields missing from the inflated layout stay
         * null, which is why bind code checks the corner slots, the shop-the-look button and the
         * discount view. In the layoutId "2" grid item it also applies content alignment and card
         * margins once, when the holder is created.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            ImageView productImage;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            TextView productTitle;
            TextView shopTheLookButton;
            TextView discountedPrice;
            TextView originalPriceText;
            Button addToCartButton;
            LinearLayout ratingContainer;
            LinearLayout additionalLabel;
            LinearLayout actionLayout;
            RatingBar reviewRating;
            TextView reviewText;
            ImageView shareIcon;
            ImageView videoPlayIcon;
            DotProgressBar imageProgress;
            DotProgressBar shopTheLookProgress;
            DotProgressBar promoBannerProgress;
            TextView discountPercent;
            LinearLayout gridItemLayout;
            LinearLayout topLeftActions,topRightActions,bottomLeftActions,bottomRightActions;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            LinearLayout stickerContainer;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;
            /**
             * Product index of the last bind, set in onBindViewHolder.
             */
            int position;
            TextView outOfStockLabel;
            View itemView;
            public ProductViewHolder(final View itemView, int imageWidth, int imageHeight){
                super(itemView);
                this.itemView = itemView;
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                originalPriceText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingContainer = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabel = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);
                // List items hide their own add-to-cart button; grid items look up the banner and
                // shop-the-look views instead.
                if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    productTitle = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                }
                else {
                    productTitle = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    if(layoutId.equals("2")){
                        topLeftActions = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout linearLayout = itemView.findViewById(R.id.flow_layout_price);
                        // Non-centred alignment left-aligns the title, price row and labels of the
                        // layout "2" item; centred alignment centres only the price flow.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout productTitleLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinearLayout = itemView.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLinearLayout.setGravity(Gravity.START);
                            priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) originalPriceText.getLayoutParams();
                            originalPriceText.setLayoutParams(layoutParams);
                            if (additionalLabel != null) {
                                LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabel.setLayoutParams(layoutParams_2);
                                additionalLabel.setGravity(Gravity.START);
                            }
                        } else {
                            linearLayout.setGravity(Gravity.CENTER);
                        }
                        CardView row_first_cardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams layoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams_1.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        row_first_cardView.setLayoutParams(layoutParams_1);
                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    // A fixed image height also sizes the shop-the-look image and the banner,
                    // which adds extra dimensions on top of that height.
                    if(imageHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = imageHeight;
                        shopTheLookProgress.getLayoutParams().height = imageHeight;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_80) + imageHeight;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + imageHeight;
                    }
                }
                // A width of -1 leaves the image size from the item layout.
                if(imageWidth != -1) {
                    productImage.getLayoutParams().width = imageWidth;
                    productImage.getLayoutParams().height = imageHeight;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockLabel = itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercent = itemView.findViewById(R.id.txt_discount_percent);
                // Sets up the image's progress indicator before any load starts.
                AnalyticsTracker.setupImageProgress(activity, productImage, imageProgress);
                ///Product Stickers////
                stickerContainer = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                reviewRating = itemView.findViewById(R.id.product_review_ratingbar);
            }
        }
    }

    /**
     * Click handler for adding a product to the cart from a row. With isAddToCart true it adds one
     * unit; with false it is the stepper's plus button and raises the quantity it was given at
     * bind by one. Products whose first variant has real options go to the variant chooser
     * instead.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * Cart quantity shown when the row was bound; only the stepper sets it.
         */
        private int quantity;
        boolean isAddToCart;

        public AddToCartClickListener(boolean isAddToCart) {
            this.isAddToCart = isAddToCart;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onClick(View view) {
            // The view's tag must be the product index set in onBindViewHolder; a view without a
            // tag does nothing.
            final Integer position = (Integer) view.getTag();
            if (position != null) {
                if (networkChecker.isConnected()) {
                    if (products != null && products.size() > 0) {
                        final ProductModel product = products.get(position);
                        AppLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                        String title = "";
                        // Builds "\nOption : Value" lines pairing each variant option with the
                        // product option at the same index.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptions = product.getOptionList();
                            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                            if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                                for (int i = 0; i < variantOptions.size(); i++) {
                                    title = title + "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                                }
                            }
                        }
                        // The stepper always takes the direct path. The add button takes it only
                        // when the built text contains the default-title resource; other products
                        // need a variant choice.
                        String newTitle = !isAddToCart ? getResources().getString(R.string.default_title_value) : title;
                        if (newTitle.contains(getResources().getString(R.string.default_title_value))) {
                            // A single-variant, in-stock product with a subscription plan opens
                            // the variant chooser so a plan can be picked, when subscriptions are
                            // enabled.
                            if(isSubscriptionEnabled() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                                VariantChooserFragment fragment = new VariantChooserFragment();
                                Bundle args = new Bundle();
                                args.putParcelable("TAG", product);
                                args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                fragment.setArguments(args);
                                fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
                                return;
                            }
                            // Shown for the synchronous cart change below; handleCartUpdate
                            // dismisses it.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setAvailQuantity(-1);
                            item.setAvailableForSale(true);
                            if (item.getSelling_plan_id() == null) {
                                item.setSelling_plan_id("");
                            }
                            item.setProduct(product);
                            item.setQuantity(1);
                            item.setVariantIndex(0);
                            item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            int TAG;
                            int newQuantity;
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            // Stepper with a positive quantity: an update to one more. Shown 2
                            // gives new quantity 3, tag update, ID 2. Otherwise it is an add of 1.
                            if (!this.isAddToCart && this.quantity > 0) {
                                newQuantity = this.quantity + 1;
                                item.setQuantity(newQuantity);
                                bundle.putString("TAG", getString(R.string.tag_update));
                                bundle.putInt("ID", this.quantity);
                                TAG = R.string.tag_update;
                            } else {
                                TAG = R.string.add;
                                newQuantity = 1;
                            }
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            bundle.putInt("product_position", position);
                            performCartOperation(item, TAG, position, true, bundle, newQuantity);
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Products with options: out of stock gives a message, otherwise full
                            // details are fetched and the variant chooser opens when the fetched
                            // product has options.
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else {
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = reviewsList;
                                productHelper.fetchProductDetails(activity.getApplicationContext(), product, configModel,
                                        getString(R.string.tag_analytics_plp), new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                                            loadingDialog.dismiss();
                                                        }
                                                        if (o != null && o instanceof ProductModel) {
                                                            ProductModel updatedProduct = (ProductModel) o;
                                                            updatedProduct.setIsAllDetailsAvailable(true);
                                                            if(updatedProduct.getOptionList()!=null&& updatedProduct.getOptionList().size() > 0) {
                                                                // Swaps the fetched full product into the same
                                                                // index, so later binds and clicks use the complete
                                                                // data.
                                                                products.remove(product);
                                                                products.add(position.intValue(), updatedProduct);
                                                                VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                                Bundle args = new Bundle();
                                                                args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                                args.putParcelable("TAG", updatedProduct);
                                                                args.putString("SOURCE PAGE",getString(R.string.tag_analytics_search));
                                                                variantChooserFragment.setArguments(args);
                                                                variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {
                                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                                            loadingDialog.dismiss();
                                                        }
                                                    }
                                                });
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
     * Holder for the fixed title header view; nothing is bound into it.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);

        }
    }
    public class KeywordHeaderViewHolder extends RecyclerView.ViewHolder {

        public KeywordHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }
    public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {

        public CategoryHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Small list adapter for suggestions: with layoutType "keywords" it lists keyword strings that
     * re-run the search when tapped; otherwise it lists categories that open that category's
     * product listing. Only the list for the chosen layoutType is read, so the other may be null.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        private LayoutInflater inflater;
        private List<String> keywordItems;
        private List<CategoryModel> categoryItems;
        private String layoutType="";

        SuggestionAdapter(Context context, List<String> inputItems,String layout,List<CategoryModel> inputCategoryItems) {
            this.inflater = LayoutInflater.from(context);
            keywordItems=inputItems;
            this.layoutType=layout;
            categoryItems=inputCategoryItems;
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (layoutType.equals("keywords")) {
                view = inflater.inflate(R.layout.list_item_keyword, parent, false);
            }
            else {
                view = inflater.inflate(R.layout.list_item_category, parent, false);
            }
            SuggestionViewHolder viewHolder = new SuggestionViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {

            if(layoutType.equals("keywords")) {
                final String keyword = keywordItems.get(position);

                holder.titleText
                        .setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Tapping the keyword already in the box does nothing.
                            if(!searchEditText.getText().toString().equalsIgnoreCase(keyword)) {
                                // setText fires the text watcher, which clears the list and
                                // schedules the debounced search; the direct search below starts
                                // at once and the debounced one replaces it 600 ms later.
                                searchEditText.setText(keyword);
                                AppLogger.log(logTag + "Keyword-setOnClickListener" + keyword);
                                if (networkChecker.isConnected()) {
                                    // Puts the cursor at the end of the inserted keyword.
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    cancelPendingSearch();
                                    keywordSelected = true;
                                    searchProducts();
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        }catch (Exception ex)
                        {
                            keywordSelected = false;

                        }
                    }
                });
            } else {
                final CategoryModel category = categoryItems.get(position);

                holder.titleText
                        .setText(category.getCategory_name());
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // Dividers are turned on for every item but the last one.
                if(categoryItems.size()-1 > position){
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (networkChecker.isConnected()) {
                            AppLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());
                            eventLogger.sendCategoryAnalytics(activity.getApplicationContext(), category, null);
                            // Opens the category's product listing with its id, name and the
                            // model; offline only shows a message.
                            Intent intent_products = new Intent(activity.getApplicationContext(), ProductActivity.class);
                            intent_products.putExtra("ID", (category.getCategory_id()));
                            intent_products.putExtra(getString(R.string.title), (category.getCategory_name()));
                            intent_products.putExtra(getString(R.string.categorymodel),
                                    category);
                            startActivity(intent_products);
                        } else {
                            showMessage(getString(R.string.check_internet));

                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if(layoutType.equals("keywords")) {
                return (keywordItems.size());
            } else {
                return (categoryItems.size());

            }
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View divider;
            SuggestionViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txtListItem);
                arrowIcon = (ImageView) itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }
    }

    /**
     * In the list layout, fills the keyword suggestion header from object4 of a first-page result.
     * When there are keywords but no products, one header row is removed from the count, except
     * for the instantsearchplus type. Empty or missing keywords hide the keyword header.
     */
    private void showCategories(ConfigModel configModel, String type) {
        searchProgress.setVisibility(View.GONE);
        if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")){
            if(configModel.object4 != null){
                keywords = (ArrayList<String>) configModel.object4;
                if (keywords.size() > 0) {
                    if (configModel.object1 == null && !type.equals("instantsearchplus")) {
                        productsList.setVisibility(View.VISIBLE);
                        // Lowers prefetchCount by one without going below zero. With no products,
                        // 3 becomes 2 and getItemCount becomes 3, so position 2 shows the title
                        // header rather than the footer because headers are tested first.
                        if(prefetchCount>0)
                            prefetchCount--;
                    }
                    productsList.setVisibility(View.VISIBLE);
                    keywordsTitle.setVisibility(View.VISIBLE);
                    keywordsList.setVisibility(View.VISIBLE);
                    keywordsTitle.setText(getString(R.string.product_keyword));
                    keywordsAdapter = new SuggestionAdapter(activity, keywords, "keywords",null);
                    keywordsList.setAdapter(keywordsAdapter);
                } else {
                    keywordsTitle.setVisibility(View.GONE);
                    keywordsList.setVisibility(View.GONE);
                }
            }else{
                keywordsTitle.setVisibility(View.GONE);
                keywordsList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In the list layout, fills the category suggestion header from object3 of a first-page
     * result; with categories but no products it also removes one header row, floored at zero.
     * Empty or missing categories hide that header.
     */
    private void showKeywords(ConfigModel configModel) {
        searchProgress.setVisibility(View.GONE);
        if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")){
            if(configModel.object3 != null){
                categories = (ArrayList<CategoryModel>) configModel.object3;
                if (categories.size() > 0) {
                    if (configModel.object1 == null ) {
                        productsList.setVisibility(View.VISIBLE);
                        if(prefetchCount>0)
                            prefetchCount--;
                    }
                    categoriesTitle.setVisibility(View.VISIBLE);
                    categoriesList.setVisibility(View.VISIBLE);
                    categoriesTitle.setText(getString(R.string.product_category));
                    categoriesAdapter = new SuggestionAdapter(activity, null, "categories",categories);
                    categoriesList.setAdapter(categoriesAdapter);
                } else {
                    categoriesTitle.setVisibility(View.GONE);
                    categoriesList.setVisibility(View.GONE);
                }
            }else{
                    categoriesList.setVisibility(View.GONE);
                categoriesTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies one search result. object2 is the status JSON (REQUEST_STATUS, keywords, TAG,
     * products_end), object1 the products, object3 category suggestions and object5 facets. A
     * result is used only if its query still matches the box; pages with products are appended,
     * while empty pages either fetch the next page or show the no-result title.
     */
    private void handleSearchResult(ConfigModel configModel){
        try {
            searchProgress.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            if(configModel.object2 != null) {
                jsonObject = (JSONObject) configModel.object2;
            }
            // A result without status JSON counts as a failed request for the current text.
            if (jsonObject == null || jsonObject.length() <= 0) {
                try {
                    JSONObject noapiCallObject = new JSONObject();
                    noapiCallObject.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    noapiCallObject.put(getString(R.string.status), "no_api_call");
                    showNoResults(noapiCallObject);
                } catch (Exception ex) {
                }
            }
            else {
                // A missing REQUEST_STATUS throws and is caught below, which skips the rest of
                // this result.
                boolean status = jsonObject.getBoolean("REQUEST_STATUS");
                String searchedQuery = "";
                if (jsonObject.has(getString(R.string.keywords))) {
                    searchedQuery = jsonObject.getString(getString(R.string.keywords));
                }
                if (status) {
                    footerProgress.setVisibility(View.GONE);
                    productsList.setVisibility(View.VISIBLE);
                    // Updated before the stale check, so a late page from an older query also
                    // changes paging state.
                    if (jsonObject.has("products_end")) {
                        productsEnd = jsonObject.getBoolean("products_end");
                    }
                    ArrayList<ProductModel> products = null;
                    if (configModel.object1 != null) {
                        products = (ArrayList<ProductModel>) configModel.object1;
                        suggestedTitle.setText(getString(R.string.suggested_products));
                        suggestedTitle.setVisibility(View.VISIBLE);
                    }
                    // The cursor for the next page is stored even for a stale result, before the
                    // query check.
                    if (jsonObject.has("TAG")) {
                        searchTag = jsonObject.getString("TAG");
                    }

                    // Results for an older query stop here; the match is case-insensitive, so a
                    // result for "Shoe" still applies while the box reads "shoe".
                    if (searchedQuery.equalsIgnoreCase(searchEditText.getText().toString())) {
                        footerProgress.setVisibility(View.GONE);
                        // While product details are still loading, loadingMore stays set so the
                        // scroll listener does not ask for more pages yet.
                        if (!productsLoading) {
                            loadingMore = false;
                        }
                        searchProgress.setVisibility(View.GONE);

                        if( products != null && products.size() > 0){
                            if(hasFilters){
                                sortIcon.setVisibility(View.VISIBLE);
                            }
                            searchTag = jsonObject.getString("TAG");
                            try {
                                if(!TextUtils.isEmpty(searchTag)){
                                    eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // Title shows the query after a space inside the quotes, since a space
                            // is prefixed to the trimmed query.
                            titleView.setText(String.format ("%s \"%s\"", getString(R.string.search_result), " " + searchedQuery.trim()));
                            titleView.setVisibility(View.VISIBLE);
                            if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")){
                                noRecentSearchLayout.setVisibility(View.GONE);
                            }
                            // Appends to the fragment's list, not the local page list, so paging
                            // builds one growing list.
                            this.products.addAll(products);
                            if (productsEnd) {
                                productsList.setVisibility(View.VISIBLE);
                                endOfListText.setVisibility(View.GONE);
                            }
                            showProducts();
                            if(this.products.size()==0){
                                suggestedTitle.setVisibility(View.GONE);
                            }
                        } else if(configModel.object3 == null) {
                            if (this.products.size() < 1) {
                                if (productsEnd) {
                                    productsList.setVisibility(View.GONE);
                                    if(!filtersApplied){
                                        sortIcon.setVisibility(View.GONE);
                                    }
                                    endOfListText.setVisibility(View.GONE);
                                    titleView.setText(getString(R.string.no_search_result) + " \"" + searchedQuery + "\"");
                                    titleView.setVisibility(View.VISIBLE);
                                } else {
                                    // Calls searchProducts again with the new cursor, so empty
                                    // pages are skipped one request after another until products
                                    // arrive or products_end is true.
                                    productsList.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.GONE);
                                    cancelPendingSearch();
                                    searchProducts();
                                }

                                // The search is logged whichever of the two cases above ran.
                                eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());

                            } else {
                                // Products already shown: at the end the list is refreshed,
                                // otherwise the next page is fetched with the footer spinner
                                // visible.
                                if (productsEnd) {
                                    productsList.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.GONE);
                                    showProducts();
                                } else {
                                    footerProgress.setVisibility(View.VISIBLE);
                                    cancelPendingSearch();
                                    searchProducts();
                                }
                            }
                        }
                        else {
                            // Category suggestions without products: in the list layout only the
                            // keyword and category headers stay. With no products getItemCount is
                            // 2, and positions 0 and 1 are those headers.
                            if(!(TextUtils.isEmpty(searchLayoutId))&&searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                prefetchCount=1;
                            }
                            if (this.products.size()<1){
                                titleView.setText(getString(R.string.no_search_result) + " \"" + searchedQuery + "\"");
                                titleView.setVisibility(View.VISIBLE);
                                endOfListText.setVisibility(View.GONE);
                            }
                            productsList.setVisibility(View.VISIBLE);
                            showProducts();
                        }
                    }
                }
                else {
                    // REQUEST_STATUS false hides the list and reports no result for the query
                    // named in the result.
                    try {
                        productsList.setVisibility(View.GONE);
                        suggestedTitle.setVisibility(View.GONE);
                        JSONObject noapiCallObject = new JSONObject();
                        noapiCallObject.put(getString(R.string.keywords), searchedQuery);
                        noapiCallObject.put(getString(R.string.status), "no_api_call");
                        showNoResults(noapiCallObject);
                    } catch (Exception ex) {
                    }
                }
            }

            // Facets from the result replace filters only while the user has none applied, so
            // their selections are not overwritten; the sort icon shows once facets exist.
            if(configModel.object5 != null && filtersApplied == false) {
                filters = (ArrayList<FilterModel>) configModel.object5;
                if(filters != null && filters.size() > 0) {
                    sortIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the no-result state for a query, but only if it still matches the box. When the
     * category fragment is visible the title reads select-a-category instead. loadingMore is
     * cleared so scrolling can retry.
     */
    private void showNoResults(JSONObject jsonObject) {
        try {

            String searchedQuery = jsonObject.getString(getString(R.string.keywords));
            if (searchedQuery.equalsIgnoreCase(searchEditText.getText().toString())) {

                if (searchProgress.getVisibility()==View.VISIBLE  ) {
                    searchProgress.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
                titleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                footerProgress.setVisibility(View.GONE);
                loadingMore = false;
                // The category container is visible when the box was cleared before the failure
                // arrived, so no no-result message is shown over it.
                if (categoryContainer.getVisibility()==View.VISIBLE) {
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleView.setText(getString(R.string.select_from_category));
                } else if (products.size() == 0) {
                    titleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes every subscription added to disposables, including product-detail loads started by
     * attachProducts, and keeps the group usable for the next search. productsLoading is reset
     * because a cancelled details load will not call back.
     */
    private void cancelPendingSearch() {
        disposables.clear();
        productsLoading = false;
    }
    /**
     * Resets to the first page: empties products and the cursor, but keeps the adapter, which
     * still reads this list.
     */
    private void clearProducts() {
        products.clear();
        searchTag = "";
    }

    /**
     * Reads "show" from the subscription JSON stored under the PDP key; missing, empty or
     * unreadable values give false.
     */
    private boolean isSubscriptionEnabled(){
        String jsonArrayString = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(jsonArrayString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonArrayString);
                if(jsonObject.has("show"))
                    return jsonObject.getBoolean("show");
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Applies the filter screen's result (request 101). A returned sort order replaces sortOrder;
     * if none is returned, sortOrder is cleared. Returned filters set filtersApplied and restart
     * the search from page one. With no filters returned, the search restarts only when a sort
     * order was cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(logTag + "onActivityResult-requestCode-" + requestCode);
        boolean isChangeLayout=false;
        if (requestCode == 101 && data != null) {
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
                isChangeLayout=false;
            } else{
                // Example: sortOrder "price" before and no sort_order returned gives
                // isChangeLayout true and an empty sortOrder; without a filter list the search
                // then restarts unsorted.
                isChangeLayout = !TextUtils.isEmpty(sortOrder);
                sortOrder = "";
            }
            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    boolean appliedFilter = false;
                    // Filters count as applied when at least one has a selected value; a list with
                    // no selections leaves them off.
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            appliedFilter = true;
                            break;
                        }
                    }
                    filtersApplied = appliedFilter;
                } else {
                    filtersApplied = false;
                }
                // Restart from page one: spinner on, list hidden, products and cursor cleared,
                // pending requests dropped.
                searchProgress.setVisibility(View.VISIBLE);
                productsList.setVisibility(View.GONE);
                categoryContainer.setVisibility(View.INVISIBLE);
                clearProducts();
                cancelPendingSearch();
                searchProducts();
                endOfListText.setVisibility(View.GONE);
                updateSortIconColor();
            } else {
                if(filters == null || filters.size() == 0) {
                    filtersApplied =false;
                    updateSortIconColor();
                }
                if (isChangeLayout) {
                    searchProgress.setVisibility(View.VISIBLE);
                    productsList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.INVISIBLE);
                    clearProducts();
                    cancelPendingSearch();
                    searchProducts();
                    endOfListText.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Highlights the sort icon while a sort order is set or filters are applied; otherwise it uses
     * the normal icon colour.
     */
    private void updateSortIconColor() {
        try {
            boolean isApplyFilter=false;
            if(!TextUtils.isEmpty(sortOrder) || filtersApplied){
                isApplyFilter=true;
            }
            if(isApplyFilter){
                sortIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            }else{
                sortIcon.setColorFilter(appUtils.getIconColor());
            }
        }catch (Exception ex){}
    }

    /**
     * Shows at most one product sticker from the "product_image_sticker" JSON array in
     * preferences. A sticker qualifies with show true and a non-empty conditions array that
     * matches this variant and product. An image sticker loads its URL into the sticker image;
     * "position" places the container over the product image, and "image_layout" multipliers size
     * the sticker from the product image width.
     */
    public void applyProductStickers(LinearLayout stickerContainer, final ImageView stickerImage, TextView stickerTitle, Variant variant, ProductModel product,ImageView productImageView,final DotProgressBar stickerProgressBar) {
        try{
            String jsonArrayString = preferences.getString("product_image_sticker","");
            if(!TextUtils.isEmpty(jsonArrayString)) {
                JSONArray stickerArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < stickerArray.length() ; i++) {
                    JSONObject stickerObject = stickerArray.getJSONObject(i);
                    // Stickers switched off or without conditions are skipped and leave the
                    // container as it is.
                    if((stickerObject.has("show") && stickerObject.getBoolean("show")) && (!stickerObject.isNull("conditions"))){
                        JSONArray conditions = stickerObject.getJSONArray("conditions");
                        if(conditions.length() > 0 &&  variant != null){
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = product;
                            if(productHelper.matchesConditions(conditions, configModel)){
                                stickerContainer.setVisibility(View.VISIBLE);
                                stickerTitle.setVisibility(View.GONE);
                                // Brought to the front so the sticker draws over the product
                                // image.
                                stickerContainer.bringToFront();
                                if(stickerObject.has("type")){
                                    String type = stickerObject.getString("type");
                                    if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")){
                                        String url = stickerObject.getString("url");
                                        if(!TextUtils.isEmpty(url)){
                                            stickerProgressBar.setVisibility(View.VISIBLE);
                                            ImageLoader.get(activity)
                                                    .load(url)
                                                    .into(stickerImage, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            stickerImage.setVisibility(View.VISIBLE);
                                                            stickerProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            stickerProgressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                        }
                                    }
                                }
                                if(stickerObject.has("position")){
                                    try {
                                        AnalyticsTracker.positionSticker(stickerContainer, stickerObject.getString("position"), productImageView);
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    if(stickerObject.has("image_layout")){
                                        JSONObject imgLayout = stickerObject.getJSONObject("image_layout");
                                        // Both multipliers scale the image width: width 240 with
                                        // width_multiplier 0.25 gives 60, and height_multiplier
                                        // 0.5 gives 120.
                                        double imageWidth = productImageView.getLayoutParams().width;
                                        if(imgLayout.has("width_multiplier")){
                                            int width = (int) (imgLayout.getDouble("width_multiplier") * imageWidth);
                                            stickerImage.getLayoutParams().width = width;
                                        }
                                        if(imgLayout.has("height_multiplier")){
                                            int height = (int) (imageWidth * imgLayout.getDouble("height_multiplier"));
                                            stickerImage.getLayoutParams().height = height;
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error("error", e.getMessage());
                                }
                                // only the first matching sticker is applied
                                return;
                            }
                            // A sticker with conditions that does not match hides the container,
                            // and the loop goes on to the next sticker.
                            stickerContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }catch (Exception ex){
        }
    }
    /**
     * Loads review metafields and details for a page through the shared disposables, so
     * cancelPendingSearch also cancels it. It sets productsLoading until the callback; success
     * rebinds rows, and both outcomes clear loadingMore so paging can continue.
     */
    public void attachProducts(ArrayList<ProductModel> products) {
        productsLoading = true;
        productHelper.loadProductDetails(activity.getApplicationContext(), products, disposables,showDefaultVariantOnly,false,reviewsList, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if(productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                productsLoading = false;
                loadingMore = false;
            }

            @Override
            public void onTaskFailed(Object o) {
                productsLoading = false;
                loadingMore = false;
            }
        });
    }

    /**
     * Loads extended product data for a page through disposables and rebinds rows on success;
     * boostLoading is set while it runs. Failures leave boostLoading set.
     */
    public void attachSearchProducts(ArrayList<ProductModel> products) {
        boostLoading = true;
        productHelper.loadProductDetails(activity.getApplicationContext(), products, disposables,showDefaultVariantOnly,true,reviewsList, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if(productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                boostLoading = false;
                boostLoading = false;
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }
    /**
     * Loads extra product data with no disposable group, so cancelPendingSearch does not stop it;
     * on success it rebinds rows.
     */
    private void attachTitledProducts(ArrayList<ProductModel> products) {
        productRenderer.loadProductDetails(activity.getApplicationContext(), products, null, true, true, null, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {
            }
        });
    }


    /**
     * Builds a filter expression from selected filter values: values within one filter are joined
     * with OR and wrapped in parentheses, and filters are joined with AND. Example: price values
     * "10,50" and "50,100" plus color "red" give (price:10 TO 50 OR price:50 TO 100) AND
     * "color":"red". No selections give an empty string.
     */
    private String buildAlgoliaFilters(){
        StringBuilder sb = new StringBuilder();
        if(filters != null && filters.size() > 0){
            for (FilterModel filter : filters){
                if(filter.getSelectedValues().size() > 0){
                    String key = "";
                    for (FilterValueModel value : filter.getSelectedValues()){
                        if("price".equalsIgnoreCase(filter.getName())){
                            String tempKey;
                            String filterValue = value.getValue();
                            // Price values must hold a comma; they are split at the last one into
                            // a range's lower and upper bound.
                            int pos = filterValue.lastIndexOf(",");
                            tempKey = filter.getName() + ":" + filterValue.substring(0, pos) + " TO " + filterValue.substring(pos + 1, filterValue.length());
                            if (TextUtils.isEmpty(key))
                                key = tempKey;
                            else
                                key = key + " OR " + tempKey;
                        }else {
                            String tempKey = "\"" + filter.getName() + "\":";
                            tempKey = tempKey + "\"" + value.getValue() + "\"";
                            if (TextUtils.isEmpty(key))
                                key = tempKey;
                            else key = key + " OR " + tempKey;
                        }
                    }
                    // A substring test: any key containing "OR", including a single value with
                    // those letters, is wrapped, which does not change what it matches.
                    if(key.contains("OR"))
                        key = "(" + key + ")";
                    if(TextUtils.isEmpty(sb))
                        sb.append(key);
                    else sb.append(" AND ").append(key);
                }
            }
        }
        Logger.info(logTag, "getAlgoliaFilters string >>> " + sb.toString());
        return sb.toString();
    }

    /**
     * When the search integration's details JSON has a "filters" object that is enabled (true by
     * default), it fetches filtered facets from "filtered_facets_url". Missing pieces, or a
     * details object that is not a JSONObject, do nothing.
     */
    private void checkCustomFilter(){
        try {
            if(integrations != null && integrations.getDetailsObject() instanceof JSONObject ) {
                JSONObject jsonObj = (JSONObject)integrations.getDetailsObject();
                if(jsonObj != null){
                    JSONObject filtersObj = jsonObj.optJSONObject("filters");
                    if(filtersObj != null){
                        if(filtersObj.optBoolean("enabled", true)) {
                            String getFacetsUrl = filtersObj.optString("filtered_facets_url", "");
                            fetchFilteredFacets(getFacetsUrl);
                        } else {
                            Logger.info(logTag, "checkCustomFilter: is disabled");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches filtered facets on an io thread and passes the parsed JSON to the search service
     * singleton on the main thread. An empty URL sends nothing.
     */
    private void fetchFilteredFacets(String url){
        if(!TextUtils.isEmpty(url)){
            new FilteredFacetsRequest(url, getActivity())
                    .request()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            onFacetsLoaded(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }

                        // A non-empty response marks filters as loaded before parsing, so a
                        // response that fails to parse is not fetched again.
                        public void onFacetsLoaded(String response) {
                            Logger.info(logTag, "onNext: response >> " + response);
                            if(!TextUtils.isEmpty(response)) {
                                try {
                                    filtersLoaded = true;
                                    JSONObject facetsJson = new JSONObject(response);
                                    AlgoliaSearchService.getInstance().setFilteredFacets(facetsJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Retries the facets fetch each time the fragment becomes visible until a response has been
     * stored.
     */
    @Override
    public void onFragmentVisible(boolean isVisible) {
        if(isVisible && !filtersLoaded){
            checkCustomFilter();
        }
    }

    /**
     * The FragmentCommunication callbacks from here to the end of the class have empty bodies, so
     * these events are ignored by this screen.
     */
    @Override
    public void onDismiss() {

    }

    @Override
    public void openTaggedUrl(String url, String tag) {

    }

    @Override
    public void openUrl(String url, Bundle data) {
    }

    @Override
    public void onBack() {

    }

    @Override
    public void showCategoryProducts(String category, String subCategory, ConfigModel productsModel) {

    }
}
