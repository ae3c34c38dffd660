/*
 * Shows a paged product listing for one category, with a horizontal category strip, sort and
 * filter controls, promo and interval rows, and cart, wishlist and share actions on each item.
 * Loading starts in onServiceConnected. Service requests carry the messenger, so their replies
 * come back through MessageHandler, while loadProducts calls search, filter or category services
 * directly and reports through showProducts. Both reply paths append to the shared products list,
 * store pageNumber and hasReachedEnd, clear isLoading and end in refreshLayout. The scroll
 * listener asks for the next page near the end of the list unless isLoading or hasReachedEnd is
 * set, and a change of sort, filter or category calls resetProducts first so paging restarts from
 * an empty cursor. ProductAdapter maps adapter positions to products by subtracting the header and
 * promo rows, and its item actions write to the local cart through performCartOperation and
 * handleCartResult.
 */
package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.CategoryAdapter;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSettings;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.common.DataManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.listeners.ScrollCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import ecommerce.plobalapps.shopify.data.tasks.PendingTaskRunner;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.utils.AppGlobals;
import android.text.Spanned;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.buy3.network.ConnectivityChecker;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.services.CategoryInfoService;
import ecommerce.plobalapps.shopify.buy3.services.CollectionProductsService;
import ecommerce.plobalapps.shopify.buy3.services.HandleProductsService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.SearchQueryService;
import ecommerce.plobalapps.shopify.checkout.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.checkout.search.BoostCommerceService;
import ecommerce.plobalapps.shopify.checkout.search.SearchSpringService;
import ecommerce.plobalapps.shopify.checkout.search.searchanise.SearchaniseService;
import io.reactivex.Observer;
import org.json.JSONException;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.plobalapps.shopify.checkout.api.ProductsApi;
import org.json.JSONArray;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.zalvevik.app713744883.fragments.VariantChooserFragment;
import com.google.gson.Gson;
import privaza.android.baselib.common.GlobalConfig;
import privaza.android.baselib.model.ProductOptions;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.Paint;
import privaza.android.baselib.utils.AppConstants;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.Logger;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;
import android.view.Gravity;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.reporting.ErrorReportConstants;

/**
 * Acts as the result listener for FilterBottomSheet and as an ActivityResultListener whose
 * onResult feeds cart results into handleCartResult. Most of its state is shared between the
 * network callbacks, the adapter and the click listeners. The products list in particular is
 * appended to by responses, emptied by resetProducts and indexed by every item action, so a data
 * index taken from a view tag is only valid until the next reset.
 */
public class ProductActivity extends BaseActivity implements
        FilterBottomSheet.FilterResultListener, ActivityResultListener {

    /**
     * Dispatches service replies by their what code: 10 goes to refreshItem, 12 to applySortOrder,
     * 59 to handleProductResponse, 33 to handleFilterResponse and 34 to handleFilterSettings. It
     * is built with the no-argument Handler constructor inside onCreate, so it binds to the main
     * looper, and every handler it calls may touch views directly.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    refreshItem(msg);
                    break;
                case 12:
                    applySortOrder(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterSettings(msg);
                    break;
                // Any other code goes to the base Handler, whose handleMessage does nothing.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Raised in onCreate and reloadConfig and lowered in onDestroy. Being static, it reflects only
     * the most recently created or destroyed instance, not every open one.
     */
    public static boolean isActive;

    /**
     * Set in onCreate and reloadConfig and returned by getInstance. onDestroy does not reset it,
     * so it keeps pointing at the last created activity.
     */
    public static ProductActivity instance;
    private DataManager productDataManager;
    /**
     * Two-column grid manager. Its span lookup gives header and footer rows both columns and asks
     * getSpanSize for the rest, which also widens promo and interval rows.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One-column manager kept for list mode; the scroll listener reads its last visible position
     * whenever isGridView is false.
     */
    private PAGridLayoutManager listLayoutManager;
    private RecyclerView productList;                                            // product list view to display products
    /**
     * Spinner inside the shared footer row. It is shown while a further page is in flight and
     * hidden again by every response handler and by resetting paths.
     */
    private DotProgressBar footerProgressBar;
    private TextView emptyText;                                                    // to display the message when no products are available for a collection
    /**
     * Badge view found in onPrepareOptionsMenu. updateCartBadge writes into it, so it can only be
     * called after the menu has been prepared at least once.
     */
    private TextView cartBadge;
    private String title;
    /**
     * Inflated once in onCreate and handed to ProductAdapter, which wraps this same view in the
     * footer holder; the footer spinner and end text above live inside it.
     */
    private View footerView;
    public AppInfoHelper appConfig;

    /******************************* Products ********************************/
    private LayoutModel layoutModel;
    private boolean isLoadingMore;
    /**
     * Bottom sheet of sort options built by SortClickListener. The SortAdapter click dismisses it,
     * and the integration callbacks in loadProducts test whether it is showing.
     */
    private BottomSheetDialog filterSheet;
    /**
     * Built once in onCreate. AddToCartClickListener shows it while full product details are
     * fetched, and both callbacks of that fetch dismiss it.
     */
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    /**
     * True when the category strip has two or more entries. It adds one leading row to the
     * adapter, so every mapping between adapter positions and product indexes shifts by one.
     */
    private boolean hasHeader;
    // Layout metadata and extra config
    private HashMap<Integer, JSONObject> jsonByPosition;
    /**
     * Reviews configuration from the product config. When present, its metafield identifiers are
     * merged into metafieldIdentifiers and each item binds a rating from it.
     */
    private JSONObject extraJson;
    /**
     * Identifiers collected from the reviews and promo configuration and deduped after each merge.
     * When the list is non-empty, the integration branches of loadProducts fetch extra details for
     * each page.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Metafields returned with the latest category response; showLayout hands them to
     * createMetafieldView when a promo row is bound. Each response either replaces them or sets
     * them to null.
     */
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel primaryIntegration;
    /**
     * Second integration from getPLPConfig. Its type decides how the unfiltered branch of
     * loadProducts fetches the category: the "algolia" type goes through loadCategoryProducts, any
     * other through the store services.
     */
    private IntegrationsModel fallbackIntegration;
    private LinearLayout bottomLayout;
    private LinearLayout contentContainer;
    private LinearLayout bottomButtons;
    private LinearLayout topButtons;
    private RelativeLayout buttonsLayout;
    /**
     * The category being shown. It comes from the intent or from a tap in the strip and is passed
     * to every fetch; responses fill in its handle or id when one of them is missing.
     */
    private CategoryModel category;
    /**
     * Replaced by each filter result and by the filter list reply; filtersApplied is true only
     * while one of these has selected values.
     */
    private ArrayList<FilterModel> filters;                                        // filter model objects to be applied for the collection
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout contentLayout;
    private TextView emptyHeading;
    private TextView emptyMessage;                                                // to display the message when error returned when trying to fetch products
    private Button button;                                                        // single button displayed in footer
    /**
     * Read from the show_default_variant_only key of the product config and passed on to the
     * product services and detail loads.
     */
    private boolean cacheEnabled;
    private boolean hasFilters;                                                    // used to dynamically show or hide filters button
    private ImageConfigModel imageConfig;
    /**
     * Pixel size used for grid images and the default product image width. It stays at the 240 set
     * in onCreate unless the image configuration gives a positive value.
     */
    private int halfWidthPx;
    private int customImageSize;                                                // width and height to be used for crop for the custom images
    private View buttonsDivider;
    private LayoutInflater inflater;
    /**
     * Read from a preference in onCreate. When true, the integration callbacks in loadProducts
     * also run showProductList on each page they receive.
     */
    private boolean loadMoreEnabled;
    private CartService cartService;
    Utility utility;
    /**
     * Wraps MessageHandler; the sendServiceRequest override attaches it to every request so
     * replies are delivered to this activity.
     */
    private Messenger messenger;
    /**
     * Full-screen spinner shown while the first page is loading. showProducts and
     * handleProductResponse hide it before handling any result, success or failure.
     */
    private DotProgressBar progressBar;
    /******************************* Layout Parts ******************************/
    private LinearLayout headerLayout = null;
    /**
     * Filter button container. refreshLayout shows it only when filters are enabled and the source
     * is not the LIMESPOT tag, and handleFilterResponse hides it for an empty filter list.
     */
    private LinearLayout filterBar = null;



    //For showing SORT
    TextView sortText = null;
    TextView filterText = null;
    /**
     * One instance shared by the sort container and its label, so a tap on either opens the same
     * picker.
     */
    ProductActivity.SortClickListener sortListener = null;
    /**
     * The sort dialog built by showSortDialog; the item click inside that dialog dismisses it
     * through this field.
     */
    AlertDialog dialog = null;
    ProductActivity.FilterClickListener filterListener = null;
    /**
     * Index into sortItems of the active sort, or -1 for none. It decides which entry is checked
     * in both sort pickers and whether updateSortStyle marks the sort button as selected.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;                            // to hold the list of products to be displayed
    private ArrayList<SortItems> sortItems = null;                                // to hold the sort and filter values
    /**
     * Not changed anywhere in this class, so the grid layout manager and grid item layouts are the
     * ones in use.
     */
    private boolean isGridView = true;
    private ProductActivity.ProductAdapter productAdapter = null;
    /**
     * Paging cursor sent with each request. Empty asks for the first page; every successful
     * response stores the TAG or last product value it returns, and resetProducts empties it
     * again.
     */
    private String pageNumber = "";
    private boolean isLoading = false;                                            // used to decide when to request the products
    private boolean hasReachedEnd = false;                                        // used to check if products are fully available
    private String categoryId = "";

    /**
     * Sort key sent with every product request; empty means the default order. It holds the
     * sort_by of the chosen item, the label from getSortLabel or the value returned by a filter
     * screen.
     */
    private String sortOrder = "";
    private boolean showOutOfStock = true;                                        // to hold if out of stock products to be displayed
    private boolean transparentBackground = false;
    private boolean showItemCount = false;
    /**
     * Index into products of the last wishlist tap; refreshItem turns it back into an adapter
     * position when the wishlist reply arrives.
     */
    private int lastClickedPosition = -1;
    /**
     * True while any filter has selected values. It picks the no-product message, keeps the sort
     * and filter bar visible with an empty list, and makes handleFilterResponse keep the current
     * filter list.
     */
    private boolean filtersApplied = false;
    /******************************* Layout Related Data ********************************/
    boolean hasFilters2 = false;
    //limespot analytics data
    private long lastRefreshTime = 0;
    /**
     * TAG extra of the launching intent. The LIMESPOT value makes the first request and the retry
     * use the layout model, and it hides the filter bar in refreshLayout.
     */
    private String sourceType = "";
    String sourcePage = "";
    /**
     * Layout id from the listing grid config. The value "2" selects the second grid item layouts,
     * the corner action slots and the corner discount badge; anything else uses the first layouts.
     */
    private String columnMode = "1";
    /**
     * Read from grid.after in the page settings. -1 turns interval rows off; otherwise every
     * (bannerInterval + 1)th counted row takes both columns and uses view type 3.
     */
    private int bannerInterval = -1;
    /**
     * Set from the price config show flag in the adapter constructor; false hides the price text
     * of every item.
     */
    private boolean showHeader = true;
    /**
     * Set from the original price config show flag; false hides the struck-through compare price
     * even on discounted items.
     */
    private boolean showComparePrice = true;
    /**
     * Set from the percentage config show flag; it gates both the discount text inside an item and
     * the corner discount badge.
     */
    private boolean showCategoryButton = true;
    private int loadedCount = 0;
    private boolean isRefreshing = true;
    /**
     * Categories for the horizontal strip, taken from the intent; a tap in the strip indexes into
     * this list.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Strip position of the open category, found by id in setupCategoryList and scrolled to; 0
     * when no entry matches.
     */
    private int selectedCategoryPosition = 0;
    private boolean isCategoryChanged = false;
    /**
     * Style id read from preferences; "version_1" recolors the sort and filter buttons and sizes
     * the bar, "version_2" switches their labels between bold and normal.
     */
    private String layoutVersion = DEFAULT_STYLE;
    /**
     * Copy of the filters kept only while some are applied. It is passed to the filter bottom
     * sheet and emptied when the user leaves with back.
     */
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    /**
     * Rebuilt at the start of every loadProducts call; only the shopify_filters integration type
     * fills it, and a non-empty list selects the filtered store query.
     */
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private final LocalCart localCart = LocalCart.getInstance();


    /**
     * Registered in onCreate for the init_update_broadcast action and removed in onDestroy. A
     * broadcast rereads the page configuration and then reapplies the image, layout and stock
     * settings.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            reloadConfig();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initUpdateReceiver);
        if (cartService != null) {
            cartService.clearService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AppLogger.log("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();

        productDataManager = DataManager.getInstance(this);
        cartService = new CartService(this);

        // Default image size used when the image configuration gives no positive half width.
        halfWidthPx = 240;

        // Created once and reused for the product detail fetches started by the add-to-cart
        // listener.
        if (loadingDialog == null)
            loadingDialog = AnalyticsTracker.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());

        instance = this;
        isActive = true;

        if (AppSettings.config.getImageConfigModel() != null) {
            imageConfig = AppSettings.config.getImageConfigModel();

            // Only a positive configured width replaces the default; zero or a negative value
            // keeps 240.
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        Intent passedIntent = getIntent();

        // A category list in the extras feeds the horizontal strip; without it the field keeps its
        // empty list.
        if (passedIntent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = passedIntent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        // Preference key built from the listing analytics tag plus is_transparent_bg; when true,
        // several backgrounds switch to the transparent colors.
        transparentBackground = sharedPreferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        customImageSize = appHelper.getCustomImageSize();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated before productList is looked up, with attachToRoot false, so the footer is not
        // added to any parent here; the adapter places it later.
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyText = footerView.findViewById(
                R.id.home_screen_collections_popular_product_ends_textview);

        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);

        // Keeps the category strip drawn above the product list it overlaps.
        categoryLayout.bringToFront();

        // The strip appears only for two or more categories; with one or none hasHeader stays
        // false and no header row is added to the adapter.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasHeader = true;
            setupCategoryList();

        }

        productList = findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);

        // Header and footer rows take the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Other rows defer to getSpanSize, which widens promo and interval rows. The
                // lookup reads productAdapter, so no layout pass may run before the adapter
                // exists.
                return productAdapter.isFooterPosition(position) || productAdapter.isHeaderPosition(position) ?
                        gridLayoutManager.getSpanCount() : ProductActivity.this.getSpanSize(position);
            }
        });

        listLayoutManager = new PAGridLayoutManager(this, 1);

        productList.setLayoutManager(gridLayoutManager);
        // The list keeps its own size when items change, so appending a page does not trigger a
        // relayout of the whole screen.
        productList.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout rootLayout = footerView.findViewById(R.id.rlLoaderContainer);

        if (transparentBackground) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver,
                new IntentFilter("init_update_broadcast"));

        // Hides or shows the category strip as the list scrolls and, in the callback, starts the
        // next page when the user nears the end.
        scrollListener = new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollCallback() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int last;
                if (isGridView) {
                    last = gridLayoutManager.findLastVisibleItemPosition();
                } else
                    last = listLayoutManager.findLastVisibleItemPosition();

                // Loads ahead: the next page is asked for once the last visible position plus
                // three reaches the product count. Example: with 20 products, a last visible
                // position of 17 gives 20 >= 20 and a load starts; at 16 it gives 19 and nothing
                // happens.
                last = last + 3;
                if (last >= products.size()) {

                    try {
                        // isLoading blocks repeat requests while a page is in flight, and
                        // hasReachedEnd stops paging after the last page has arrived.
                        if (!isLoading && !hasReachedEnd) {
                            if (emptyText.getVisibility() == View.VISIBLE)
                                emptyText.setVisibility(View.GONE);

                            if (networkChecker.isConnected()) {
                                int size = products.size();
                                // The footer spinner shows only when some products are already
                                // listed; the first page uses the full-screen progressBar instead.
                                if (size > 0)
                                    footerProgressBar.setVisibility(View.VISIBLE);

                                if (emptyText.getVisibility() == View.VISIBLE)
                                    emptyText.setVisibility(View.GONE);

                                loadProducts2();

                            } else {
                                footerProgressBar.setVisibility(View.GONE);

                                // Offline near the end, the footer shows the end-of-list error
                                // text instead of a spinner.
                                emptyText.setText(R.string.popular_product_end_error);
                                emptyText.setVisibility(View.VISIBLE);

                                // The toast is shown once and then suppressed until the user
                                // scrolls away from the end.
                                if (!hasFilters2) {
                                    ProductActivity.this.showMessage(getString(R.string.check_internet));
                                    hasFilters2 = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Any failure in the paging check is reported and the scroll itself
                        // carries on.
                        ErrorReportTask errorReport = new ErrorReportTask(
                                ProductActivity.this, e,
                                ErrorConstants.reportTag,
                                ErrorConstants.reportSubTag, this.getClass().getSimpleName());
                        errorReport.execute();
                    }

                } else {
                    // Scrolling away from the end re-arms the offline toast and hides the footer
                    // spinner.
                    hasFilters2 = false;
                    footerProgressBar.setVisibility(View.GONE);
                }

            }
        });
        productList.addOnScrollListener(scrollListener);
        progressBar = findViewById(R.id.product_image_progressBar);
        // The handler is created here on the main thread so every reply is handled there.
        messenger = new Messenger(new ProductActivity.MessageHandler());
        sortItems = new ArrayList<>();
        headerLayout = findViewById(R.id.linear_layout_sort);
        filterBar = findViewById(R.id.linear_layout_filter);
        sortText = findViewById(R.id.textView_sort);
        filterText = findViewById(R.id.textView_filter);
        filterIcon = findViewById(R.id.imageview_filter_img);
        rightIcon = findViewById(R.id.imageview_sort_img);
        sortListener = new ProductActivity.SortClickListener();
        // Both the container and its label get the listener, so a tap anywhere on the sort button
        // opens the picker.
        headerLayout.setOnClickListener(sortListener);
        sortText.setOnClickListener(sortListener);
        filterListener = new ProductActivity.FilterClickListener();
        // Same pattern for the filter button: container and label share one listener.
        filterBar.setOnClickListener(filterListener);
        filterText.setOnClickListener(filterListener);
        appConfig = AppInfoHelper.getInstance();

        contentLayout = findViewById(R.id.error_screen_view);
        emptyHeading = findViewById(R.id.error_screen_title);
        emptyMessage = findViewById(R.id.error_screen_description);
        button = findViewById(R.id.error_screen_retry_btn);
        bottomButtons = findViewById(R.id.line_layout_transparent);
        topButtons = findViewById(R.id.line_layout_top);
        contentContainer = findViewById(R.id.layout_products);
        bottomLayout = findViewById(R.id.bottomLayout);
        buttonsLayout = findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        // Read once here; the integration callbacks of loadProducts check it for every page.
        loadMoreEnabled = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        final android.view.animation.Animation retryAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.bounce);
        // Retry repeats the first request for this screen: the layout-model request for the
        // LIMESPOT tag, otherwise the sort request, whose reply in applySortOrder starts the
        // product load. Offline it shows the connection error again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("PLPg-error_screen_retry_btn");
                contentLayout.setVisibility(View.GONE);
                // INVISIBLE keeps the list's space while the request runs, so the error panel
                // hidden above does not make the layout jump.
                productList.setVisibility(View.INVISIBLE);
                if (networkChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (sourceType.equals("LIMESPOT")) {
                        Bundle b = new Bundle();
                        b.putString("TAG", "LIMESPOT");

                        // layoutModel is set in onServiceConnected for this tag, before any retry
                        // can be tapped.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            b.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }

                        b.putString("ID", layoutModel.getId());
                        b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendServiceRequest(59, b);
                    } else {
                        Bundle b = new Bundle();
                        sendServiceRequest(12, b);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                view.startAnimation(retryAnimation);

            }
        });

        // Falls back to "version_1" when the preference is missing; applyLayoutVersion reads the
        // value just below.
        layoutVersion = sharedPreferences.getString("layout_id", "version_1");
        // Reads the banner interval, promo row and integration config before the first layout
        // pass; the two config requests inside it finish later.
        loadPageConfig();

        applyLayoutVersion();
        // Keeps the strip above the list once the layout version has changed the bar and content
        // params.
        categoryRecyclerView.bringToFront();
    }

    private void reloadConfig() {
        // Called by the init broadcast: rereads image settings and layout flags after new
        // configuration arrives.
        instance = this;
        isActive = true;

        if (AppSettings.config.getImageConfigModel() != null) {
            imageConfig = AppSettings.config.getImageConfigModel();

            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        // refreshLayout runs before layoutVersion and transparentBackground are reread below, so
        // it uses the values held so far; the new values apply on the next layout pass.
        refreshLayout();

        layoutVersion = sharedPreferences.getString("layout_id", "version_1");
        transparentBackground = sharedPreferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        // The out-of-stock setting is reread from the listing key so later requests follow the new
        // configuration.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    /**
     * Fills the horizontal strip and scrolls it to the open category. The ID extra becomes
     * categoryId here, so the adapter can mark the current entry.
     */
    private void setupCategoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            String cId = intent.getStringExtra("ID");

            categoryId = cId;
        }

        // A tap on a different category resets sort, filters and the product list and loads its
        // first page; a tap on the open category does nothing.
        CategoryAdapter adapter = new CategoryAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View v, int position) {
                String cId = categories.get(position).getCategory_id();

                // An empty categoryId counts as a change, so the first tap after launch without an
                // ID always loads.
                boolean isCategoryChanged = TextUtils.isEmpty(categoryId) || !categoryId.equals(cId);

                if (isCategoryChanged) {
                    category = categories.get(position);

                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));

                    categoryId = categories.get(position).getCategory_id();
                    // Clears the field of the same name, not the local flag tested above.
                    ProductActivity.this.isCategoryChanged = false;
                    // Filters belong to the previous category, so they are cleared along with the
                    // applied flag, the sort key and the sort selection.
                    if (filters != null)
                        filters.clear();
                    filtersApplied = false;

                    sortOrder = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();

                    // Emptying products and the cursor first makes loadProducts2 ask for page one
                    // of the new category.
                    if (ProductActivity.this.productAdapter != null) {
                        resetProducts();
                    }


                    if (networkChecker.isConnected()) {
                        emptyText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);

                        loadProducts2();
                        // Moves the tapped entry into view after the request has been sent.
                        categoryRecyclerView.smoothScrollToPosition(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }

            }
        }, transparentBackground);

        // Replaces the vertical manager set at the top of this method with a horizontal one, which
        // the strip needs.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(manager);
        categoryRecyclerView.setAdapter(adapter);

        // Finds the open category by id, ignoring case. The last match wins; with no match the
        // position stays at 0.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }

        categoryRecyclerView.smoothScrollToPosition(selectedCategoryPosition);
    }

    /**
     * Returns 2 for rows that take both columns and 1 for normal product cells. Example without
     * header or promo and bannerInterval 4: position 4 gives 5 % 5 == 0, so 2; position 5 gives 6
     * % 5, so 1; position 9 gives 10 % 5 == 0, so 2 again.
     */
    private int getSpanSize(int position) {
        // With interval rows off, only promo rows are widened.
        if (bannerInterval == -1) {
            return getBannerSpan(position);
        }

        // Without a header, rows are counted from 1 so the interval row lands at position
        // bannerInterval; with a header, position 0 is the header and product rows already start
        // at 1.
        int updatedPosition = (position + 1);

        if (hasHeader) {
            updatedPosition = position;
        }

        // Rows other than the promo row are shifted back by the promo count so the interval counts
        // products only; the promo row itself keeps the span getBannerSpan gives it.
        if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position)) {
            updatedPosition = updatedPosition - jsonByPosition.size();
        }
        if (updatedPosition % (bannerInterval + 1) == 0) {
            return 2;
        } else {
            return getBannerSpan(position);
        }
    }

    /**
     * Promo positions take both columns; every other row takes one.
     */
    private int getBannerSpan(int position) {
        return jsonByPosition != null && jsonByPosition.containsKey(position) ? 2 : 1;
    }

    /** The toolbar menu whose grid/list and cart items onPrepareOptionsMenu sets up. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem item2 = menu.findItem(R.id.action_cart);
        item.setVisible(false);
        item2.setVisible(true);
        View view = item2.getActionView();

        // The badge is looked up again on each call because the action view is recreated with the
        // menu.
        cartBadge = view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject details = new JSONObject();
                    // The feature name comes from app configuration; the cart container reads
                    // these details from the feature_details extra.
                    details.put("feature_name",
                            appHelper.getFeatureName(getString(R.string.config_shop_cart)));
                    details.put("container_id", "2");
                    Intent cartIntent = new Intent(getApplicationContext(),
                            MainActivityContainer.class);
                    cartIntent.putExtra("feature_details", details.toString());
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                } catch (Exception ex) {
                    // A failure to build the details or start the cart screen is reported; the tap
                    // then has no effect.
                    ErrorReportTask errorReport = new ErrorReportTask(
                            ProductActivity.this, ex,
                            ErrorConstants.reportTag,
                            ErrorConstants.reportSubTag, this.getClass().getSimpleName());
                    errorReport.execute();
                }
            }
        });

        return true;
    }

    private void updateCartBadge() {
        // A missing cart or a count of zero shows an empty badge instead of "0".
        if (localCart != null) {
            int count = CartUtils.Companion.getCartCount(localCart);
            if (count > 0) {
                cartBadge.setText(String.valueOf(count));
            } else {
                cartBadge.setText("");
            }

        } else {
            cartBadge.setText("");
        }
    }

    @Override
    public void onFilterResult(int resultCode, Intent data) {

        // The result code is ignored, so every result delivered here is treated as a filter
        // result.
        handleFilterResult(data);
    }

    /**
     * Style id compared ignoring case by the sort and filter styling, and the default value for
     * layoutVersion.
     */
    private static final String DEFAULT_STYLE = "version_1";
    /**
     * Primary integration from getPLPConfig. Its type decides how filters turn into a query in
     * loadProducts, and it is passed to the filter screens.
     */
    private IntegrationsModel integrations;
    private TextView headerText;


    /**
     * Opens the filter bottom sheet with the current filters, the applied copy, the sort key and
     * the category. The tag lookup prevents a second sheet while one is attached; the result
     * returns through onFilterResult.
     */
    private void showFilterDialog() {
        FilterBottomSheet filterSheet;
        if (getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") == null) {
            filterSheet = new FilterBottomSheet();
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(getString(R.string.list), filters);
            arguments.putParcelableArrayList("filters", appliedFilters);
            // Only a non-empty sort key is passed, so the sheet sees no sort_order when the
            // default order is in use.
            if (!TextUtils.isEmpty(sortOrder))
                arguments.putString("sort_order", sortOrder);
            if (integrations != null)
                arguments.putSerializable(getString(R.string.integrations), integrations);
            arguments.putParcelable(getString(R.string.categorymodel), category);
            filterSheet.setArguments(arguments);
            filterSheet.setFilterResultListener(this);
            filterSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code the filter activities are started with and 201 the one used for
        // the login screen. Both are acted on whatever the result code is.
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        if (requestCode == 101) {
            handleFilterResult(data);
        }

        if (requestCode == 201) {
            // After the login screen returns, request 10 is sent; its reply reaches refreshItem,
            // which redraws the row tapped last.
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendServiceRequest(10, bundle);
        }
    }

    /**
     * Reads sort and filters from a filter screen result and restarts paging. A null intent
     * changes nothing; an intent without a filter list only resets the filter style when no
     * filters remain.
     */
    private void handleFilterResult(Intent data) {
        if (data != null) {

            // The returned sort key replaces the current one, including an empty key that restores
            // default order.
            if (data.hasExtra("sort_order"))
                sortOrder = data.getStringExtra("sort_order");
            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                // filtersApplied becomes true as soon as one filter has a selected value. Example:
                // three filters with selected counts 0, 2 and 0 give true; all zero gives false
                // even though the list is non-empty.
                if (filters != null && filters.size() > 0) {
                    filtersApplied = false;
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            filtersApplied = true;
                            break;
                        }
                    }


                    // The applied copy is emptied and refilled only when filters are actually
                    // applied, so clearing every selection leaves it empty.
                    if (appliedFilters != null && appliedFilters.size() > 0) {
                        appliedFilters.clear();
                    }
                    if (filtersApplied && appliedFilters != null)
                        appliedFilters.addAll(new ArrayList<>(filters));

                } else {
                    filtersApplied = false;
                }
                // Paging restarts: resetProducts empties the list and the cursor, then
                // callProductList fetches page one with the new filters.
                resetProducts();
                callProductList();
                footerProgressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                updateFilterStyle();
            } else {
                if (filters == null || filters.size() == 0) {
                    filtersApplied = false;
                    updateFilterStyle();
                }
            }
        }
    }

    /**
     * Marks the sort button as active when a sort is selected. Only the "version_1" and
     * "version_2" styles are handled; other versions leave the label as it is.
     */
    private void updateSortStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase(DEFAULT_STYLE)) {
                    // "version_1" shows the active sort by color on both the label and its icon.
                    if (selectedSortIndex != -1) {
                        sortText.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        sortText.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    // "version_2" shows it by weight instead, using the app-wide typeface.
                    if (selectedSortIndex != -1) {
                        sortText.setTypeface(AppGlobals.typeface, Typeface.BOLD);
                    } else {
                        sortText.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Same marking for the filter button, driven by filtersApplied instead of the sort index.
     */
    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase(DEFAULT_STYLE)) {
                    if (filtersApplied) {
                        filterText.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        filterText.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (filtersApplied) {
                        filterText.setTypeface(AppGlobals.typeface, Typeface.BOLD);
                    } else {
                        filterText.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();

        AppLogger.log("PLPg-onResume");

        if (AppGlobals.Limespot.enabled)
            lastRefreshTime = System.currentTimeMillis();

        trackProductListingView();


    }

    @Override
    protected void onPause() {

        super.onPause();

        if (AppGlobals.Limespot.enabled) {
            // Elapsed time is taken in whole seconds: 75,000 ms gives 75 / 1000 = 75. The event
            // is sent only when that value is above 5, so 62 s sends 62.
            long secondsTimeSpent = ((System.currentTimeMillis()) - (lastRefreshTime));
            long diff = (secondsTimeSpent) / (1000);

            if (diff > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(diff));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                // Only a layout model of type "limespot" with extra details adds a SOURCE value to
                // the event.
                if (layoutModel != null)
                    if (layoutModel.getType().equals("limespot")) {
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                // The same ID, source page and source fields as the view event sent in
                // onServiceConnected, with the time spent added.
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendServiceRequest(59, bundle);
            }

        }
    }


    /**
     * Tracking for product listing page when it open.
     */
    private void trackProductListingView() {
        try {
            // Feature name and action go in the event properties; the platform macro goes in the
            // separate map.
            JSONObject jProperty = new JSONObject();
            String productListing = getString(R.string.tag_analytics_productlisting);
            jProperty.put(getString(R.string.tag_analytics_feature_name), productListing);
            jProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appHelper.logAnalyticsEvent(hashMap, jProperty);

        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    /**
     * Builds a single-choice dialog from the sort item names with the current selection checked;
     * -1 checks none. Picking an entry restarts paging with the new sort.
     */
    private void showSortDialog() {

        ArrayList<CharSequence> sortOptions = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            sortOptions.add(sortItems.get(i).getName());
        }
        final CharSequence[] items = sortOptions.toArray(new CharSequence[sortOptions.size()]);

        final AlertDialog.Builder builder;
        // Material light alert theme from API 21 on; older releases use the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }


        builder.setTitle(getString(R.string.sort));

        builder.setSingleChoiceItems(items, selectedSortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {

                AppLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);

                // Offline, the selection is left unchanged and only a toast is shown.
                if (networkChecker.isConnected()) {

                    String selected_id = "";


                    // The id of the previous selection is kept so the comparison below can spot a
                    // repeat. Example: when the active item's id equals the sort_by of the tapped
                    // item, sortOrder becomes empty and the index -1, restoring default order.
                    if (selectedSortIndex != -1) {
                        selected_id = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = itemPosition;
                    } else {
                        selectedSortIndex = itemPosition;
                    }

                    sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                    // Choosing the already selected option clears the sort
                    if (!TextUtils.isEmpty(selected_id) && selected_id.equalsIgnoreCase(sortOrder)) {
                        sortOrder = "";
                        selectedSortIndex = -1;
                    }

                    // The list is hidden and the full spinner shown because the products are about
                    // to be replaced, not appended.
                    progressBar.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);


                    footerProgressBar.setVisibility(View.GONE);

                    // resetProducts must run before callProductList so the request asks for page
                    // one with the new sort.
                    resetProducts();
                    callProductList();

                    // No confirmation toast is shown when the sort was cleared.
                    if (!TextUtils.isEmpty(sortOrder))
                        showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());

                    // Tracks the tapped name even when the tap cleared the sort.
                    trackSortSelection(items[itemPosition].toString());
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
                // The dialog is dismissed in both the online and offline cases, then the button
                // style follows the new index.
                ProductActivity.this.dialog.dismiss();
                updateSortStyle();
            }
        });


        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        dialog.show();

    }

    /**
     * Empties products and the cursor, stops any fling and resets the scroll listener, so the next
     * request asks for page one. hasReachedEnd is left as is; the next response sets it. Any
     * exception here is ignored.
     */
    private void resetProducts() {
        try
        {
            if (productList != null)
                productList.stopScroll();

            // Resetting the listener lets it show the strip and detect the end of the list afresh.
            scrollListener.reset();

            products.clear();
            pageNumber = "";
            if (productAdapter != null)
                productAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    /**
     * The parameter is the display name of the tapped option, not the sort key field with the same
     * name.
     */
    private void trackSortSelection(String sortOrder) {
        try {

            JSONObject jProperty = new JSONObject();
            jProperty.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            jProperty.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            hashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            hashMap.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            hashMap.put(getString(R.string.tag_analytics_macro_sorting_option), sortOrder);

            appHelper.logAnalyticsEvent(hashMap, jProperty);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        AppLogger.log("PLPg-onNewIntent");

        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            loadProductsFromIntent(intent);
    }

    /**
     * Replaces the list with products carried in the intent. A missing or empty list closes the
     * screen with the back animation; otherwise the products are shown and the optional item count
     * set. Failures are reported and the screen stays as it is.
     */
    private void loadProductsFromIntent(Intent intent) {

        try {
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }

            setToolbarTitle(title);



            // The list is assigned directly, so it replaces any earlier products rather than being
            // appended.
            products = intent.getExtras().getParcelable(getResources().getString(R.string.product_list));

            if (products == null || products.size() <= 0) {

                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            } else {

                // Creates the adapter on first use or notifies the existing one.
                invalidateProductList(false);

                if (products.size() > 0) {
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);

                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }


            }
        } catch (Exception e) {

            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (appliedFilters != null) {
            appliedFilters.clear();
        }
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {


        final Intent intent = getIntent();


        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            loadProductsFromIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // A category that already has an id gets its handle blanked, so loadProducts takes
                // the id branches; responses fill the handle in again later.
                if (!TextUtils.isEmpty(category.getCategory_id()))
                    category.setHandle("");
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }

            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");

            // The title may hold HTML entities, so it is rendered through Html.fromHtml; with no
            // title the toolbar title is cleared.
            if (!TextUtils.isEmpty(title))
                setToolbarTitle(Html.fromHtml(title));
            else
                setTitle("");

            if (intent.hasExtra("TAG")) {
                sourceType = intent.getStringExtra("TAG");
            }


            // The full spinner covers the first load; the first response handler hides it.
            progressBar.setVisibility(View.VISIBLE);

            // For the LIMESPOT tag the layout model from the intent supplies the id and type of
            // the request.
            if (sourceType.equals("LIMESPOT")) {

                layoutModel = intent.getParcelableExtra("LIMESPOT");

                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");

                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {

                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                }

                bundle.putString("ID", layoutModel.getId());

                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));

                sendServiceRequest(59, bundle);


            } else {
                // Asks for filter settings (34), rereads page config, then asks for sort options
                // (12); the first product load starts in applySortOrder once the sort reply
                // arrives.
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendServiceRequest(34, bundle);
                loadPageConfig();
                sendServiceRequest(12, new Bundle());
            }


            // With the analytics flag on, a view event for this category is sent through request
            // 59 alongside the loading requests.
            if (AppGlobals.Limespot.enabled) {

                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);


                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                if (layoutModel != null)
                    if (layoutModel.getType().equals("limespot")) {
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                bundle.putString("ACTIVTY_LOG", "CollectionView");

                sendServiceRequest(59, bundle);

            }


        }

        // Screen tracking runs for search and category launches alike.
        appHelper.trackScreen(getString(R.string.tag_analytics_plp), this);
    }


    /**
     * Sets isLoading before fetching so the scroll listener does not ask again, and shows the full
     * spinner only for an empty list. Offline, it clears the flag and the spinners and shows a
     * toast.
     */
    private void callProductList() {
        try {
            if (networkChecker.isConnected()) {
                AppLogger.log("PLPg-callProductList-popular_products_page_number-" + pageNumber);

                isLoading = true;
                if (products == null || products.size() <= 0)
                    progressBar.setVisibility(View.VISIBLE);
                loadProducts();
            } else {
                showMessage(getString(R.string.check_internet));

                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    @Override
    public void sendServiceRequest(int service, Bundle bundle) {
        sendServiceRequest(service, bundle, messenger);
    }

    /**
     * When a pending task is flagged, blocks the screen with a non-cancelable dialog until
     * PendingTaskRunner reports success or failure; otherwise it does nothing.
     */
    private void showProgressDialogWhileLoading() {
        if (AppGlobals.PendingTask.active) {

            final ProgressDialog progressDialog = new ProgressDialog(ProductActivity.this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();

            PendingTaskRunner.INSTANCE.run(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object object) {

                    progressDialog.dismiss();

                }

                @Override
                public void onTaskFailed(Object object) {

                    progressDialog.dismiss();
                }
            });
        }
    }
    private TextView titleText;
    private boolean showVideo;

    /**
     * Redraws the row of the last wishlist tap after a successful reply. Example:
     * lastClickedPosition 3 with a header row gives 4, and with a promo row as well gives 5. A
     * failed reply leaves the row as it is.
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
                // Any promo entry adds one, whether the promo row sits before the product or after
                // it.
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

                // The category's own sort order becomes a label, and the first item whose sort_by
                // equals it becomes selected. Example: an order containing "price-desc" yields the
                // price_desc string; if no item matches, selectedSortIndex keeps its previous
                // value.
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

                // Starts the first page only when nothing is in flight. Offline with nothing in
                // flight it shows the connection error instead.
                if (!isLoading && ConnectivityChecker.isConnected()) {
                    loadProducts2();
                    isLoading = true;
                } else if (!isLoading) {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortStyle();
            } else {
                // A failed sort request hides the sort button; products are then loaded by no
                // other path in this handler.
                headerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Turns a category sort order into a display label by substring match, testing more specific
     * keys first: "created-desc" is checked before "created", since every value containing the
     * first also contains the second. An empty or unmatched value returns the category's own sort
     * order unchanged.
     */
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
        // Decides whether the sort and filter bar shows and where the content sits, using the
        // product count, the end flag, connectivity, sort items and filter settings.
        if (products != null && products.size() > 0) {
            boolean showBottom;
            // A short final list needs no bar. Example: 4 products, end reached and no filters
            // hides the bar; 6 products or more keep it.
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
                // The filter button shows only for non-LIMESPOT sources with filters enabled, and
                // then the bar is shown.
                if (!sourceType.equals("LIMESPOT") && hasFilters) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    filterBar.setVisibility(View.VISIBLE);
                    showBottom = true;
                    // Offline, the bar follows the sort button's visibility.
                    if (!ConnectivityChecker.isConnected()) {
                        showBottom = showSort;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    filterBar.setVisibility(View.GONE);
                    // Without filters the content goes back to full height with no bottom margin.
                    contentContainer.setLayoutParams(v_layout1);
                    showBottom = showSort;
                }
            }

            // applyLayoutVersion runs after applyBottomPosition so the bar height and content
            // margin match the chosen style.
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
            // With no products, the button row is hidden while the outer bar container stays
            // visible.
            buttonsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            contentContainer.setLayoutParams(v_layout1);
        }

        // Applied filters keep the bar visible even for an empty result, so the filter control
        // stays reachable.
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
            // Only replies tagged with the list string are used. While filters are applied the
            // current list is kept, so the user's selections are not replaced.
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                if (filtersApplied) {
                    return;
                }

                filters = bundle.getParcelableArrayList(getString(R.string.list));
                // An empty list hides the filter button; a null list leaves it as it is.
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
            if (status) {
                // Filter availability and the default-variant flag are taken only from a
                // successful reply.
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
        // The full spinner is hidden and the list shown before parsing, so failure paths hide them
        // too.
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // Missing keys default to showing out-of-stock products.
            showOutOfStock = bundle.getBoolean(getString(R.string
                    .json_key_show_out_of_stock_products), true);
            // Clearing isLoading here lets the scroll listener ask for the next page again.
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {
                ArrayList<ProductModel> products =
                        bundle.getParcelableArrayList(getResources().getString(R.string
                                .product_list));
                // The end flag and the next cursor come from this reply and replace the previous
                // values.
                hasReachedEnd = bundle.getBoolean("products_end");
                this.pageNumber = bundle.getString("TAG");
                if (bundle.containsKey(getString(R.string.title))) {
                    title = bundle.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        Spanned spannedtitle = Html.fromHtml(title);
                        setToolbarTitle(spannedtitle);
                    }
                }
                // A non-empty page is appended and the list redrawn. An empty page after some
                // products asks for the next page at once unless the end was reached; an empty
                // first page shows the empty message at the end, otherwise asks again.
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
                        if (filtersApplied) {
                            showEmptyMessage(getString(R.string.no_prod_for_filter));
                        } else {
                            showEmptyMessage(getString(R.string.no_prod_for_category));
                        }

                        // With no products at all, the retry button and the sort and filter bar
                        // are hidden.
                        button.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                    } else {
                        loadProducts2();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }

            } else {

                // A failure with products already listed shows the end-of-list error under them;
                // with none, the message fills the screen, as an empty message when filters are
                // applied and as an error otherwise.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message1 = bundle.getString(getString(R.string.message));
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

            // A filter flag in the reply overrides filtersApplied and restyles the filter button.
            if (bundle.containsKey(getString(R.string.filter))) {
                filtersApplied = bundle.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute();
        }
        // Runs after the try so the bar and content layout update even when handling failed.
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
            // The first call creates the adapter around the shared footer; later calls only
            // notify. An empty list hides the list view instead.
            if (productAdapter != null && !isNotifyRequired) {
                productAdapter.notifyDataSetChanged();
            } else {
                productAdapter = new ProductAdapter(footerView, this);
                productList.setAdapter(productAdapter);
            }
            productList.setVisibility(View.VISIBLE);

            // The subtitle counts only products loaded so far, not the category's total.
            if (showItemCount) {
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
        // Unlike showErrorMessage, this leaves the sort and filter bar alone, so filters can still
        // be changed.
        contentLayout.setVisibility(View.VISIBLE);
        emptyHeading.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        // An empty message keeps the text already in the view.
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
        // Hides the sort and filter bar as well, leaving only the message on screen.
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
            // Requests a square of halfWidthPx on each side.
            final int width = this.halfWidthPx;
            final int height = this.halfWidthPx;
            boolean isGif = false;
            // Any source containing ".gif" is treated as animated and loaded by the GIF loader
            // instead of Picasso.
            if(!TextUtils.isEmpty(imageInfo.getSrc())) {
                if (imageInfo.getSrc().contains(".gif")) {
                    isGif = true;
                }
            }
            if (isGif) {
                AnalyticsTracker.INSTANCE.loadGif(this, imageview, imageInfo.getSrc(),
                        progressBar, width, height);
                progressBar.setVisibility(View.GONE);
            } else {

                // First attempt: resize, transform and center-crop to the square. The error
                // callback retries once without the resize and centerCrop, and a second failure
                // shows the placeholder.
                picasso.load(imageInfo.getSrc()).resize(width, height).transform(new ResizeTransformation(this, width, height)).centerCrop().into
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
                                        // Callers pass isGridView here, so grid cells keep their
                                        // background and list cells get the gray or transparent
                                        // fill behind the placeholder.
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
            // A product with no image gets the placeholder at once, with the same background rule.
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

        // Needs the original source; a missing one goes straight to the placeholder.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            int width = customImageSize;
            int height = customImageSize;
            // Builds a URL for the original image at customImageSize, the size of interval rows.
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

                // First attempt uses the custom URL; the error callback falls back to the plain
                // source before the placeholder.
                picasso.load(imgsrc).resize(width, height).transform(new ResizeTransformation(this, width, height)).centerCrop().into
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
     * Reads the show flag from the subscription JSON stored under the detail page prefix. A
     * missing key, an empty string or unparsable JSON gives false.
     */
    private boolean isSubscriptionEnabled() {
        String subscriptionJson = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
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
     * Reads the video flag, banner interval and promo row from preferences and starts two config
     * requests whose results arrive later on the main thread. Because they are asynchronous, the
     * first page may be requested before filter, review or integration settings are known.
     */
    private void loadPageConfig() {
        this.showVideo = sharedPreferences.getBoolean(getString(R.string.show_video), false);

        String settingsJson = sharedPreferences.getString(getString(R.string.tag_analytics_plp) + "settings", "");

        if (!TextUtils.isEmpty(settingsJson)) {
            try {
                JSONObject settingObj = new JSONObject(settingsJson);
                // grid.after sets bannerInterval. Example: after 4 makes every fifth counted row
                // an interval row; a missing key keeps the earlier value.
                if (settingObj.has("grid")) {
                    JSONObject gridObj = settingObj.getJSONObject("grid");
                    if (gridObj.has("after")) {
                        this.bannerInterval = gridObj.getInt("after");
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Fetches the product config on an I/O thread and handles it on the main thread; the
        // subscription is added to disposables.
        Disposable disposable = new GetConfigHandler(getApplicationContext(), getString(R.string.product),
                new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel obj) {
                        showOutOfStock =
                                utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (obj.object1 != null) {
                            try {
                                JSONObject data = (JSONObject) obj.object1;
                                // A missing filter or default-variant key throws and is ignored,
                                // leaving the remaining settings unread.
                                hasFilters = data.getBoolean(getString(R.string.filter));
                                cacheEnabled = data.getBoolean("show_default_variant_only");
                                if (!data.isNull("reviews")) {
                                    extraJson = data.getJSONObject("reviews");
                                }

                                // The reviews config also names metafields, so its identifiers are
                                // merged and deduped for the detail loads.
                                if (extraJson != null) {
                                    ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                                    jsonObjectArrayList.add(extraJson);
                                    if (metafieldIdentifiers == null) {
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.getMetafieldIdentifiers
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
        disposables.add(disposable);

        // Only the first entry of the promo data array is used, and only when its show flag is
        // true.
        String promoJson = sharedPreferences.getString(getString(R.string.tag_analytics_plp) + "promo", "");

        if (!TextUtils.isEmpty(promoJson)) {
            try {
                JSONObject promoObj = new JSONObject(promoJson);
                if (promoObj.has("data")) {
                    JSONObject promoZerothObj = promoObj.getJSONArray("data").getJSONObject(0);
                    boolean canShow = promoZerothObj.getBoolean("show");
                    if (canShow) {

                        jsonByPosition = new HashMap<>();
                        // The promo row sits after the header row when there is one, otherwise
                        // first.
                        jsonByPosition.put(hasHeader ? 1 : 0, promoZerothObj);
                        if (this.metafieldIdentifiers == null) {
                            this.metafieldIdentifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
                        // Metafield identifiers named by the promo's api object are merged and
                        // deduped so detail loads include them.
                        jsonObjectArrayList.add(promoZerothObj.getJSONObject("api"));
                        this.metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(jsonObjectArrayList));
                        this.metafieldIdentifiers = AnalyticsTracker.INSTANCE.dedupe(
                                this.metafieldIdentifiers);

                    }
                }
            } catch (Exception ex) {
            }
        }

        // Loads the integration settings. object1 and object2 are taken only when they are
        // IntegrationsModel instances; other values leave the fields unchanged.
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
    private int selectedIndex = -1;
    /**
     * Created in onCreate; resetProducts calls its reset so strip visibility and paging start
     * over.
     */
    private RecyclerViewUtils.ShowHideToolbarOnScrollingListener scrollListener;

    /** Loads the next page; isLoading stays set until the page is shown, so scrolling asks once. */
    private void loadProducts2() {
        isLoading = true;
        loadProducts();
    }

    // Loads the product list for the current category, either through the configured search
    // integration, through Shopify filters or through the storefront category queries.
    private void loadProducts() {
        // Category id, sort, page and category are copied into locals at call time, so callbacks
        // use the values of this request even if the fields change before the reply.
        String cat = categoryId, sortText = sortOrder;
        String typeStr = "";
        if (sortText == null)
            sortText = "";
        String pNo = pageNumber;
        CategoryModel category = this.category;
        String connection = "";

        // Rebuilt each call so filters from an earlier request never leak into this one.
        productFilters = new ArrayList<>();
        if (filtersApplied) {
            if (filters != null) {
                // A null integration and the instantsearchplus and searchtap types use the generic
                // query builder; other types pick their own builder below.
                if (integrations == null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")) {
                    connection = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
                } else {
                    // An unknown type builds nothing, so an unfiltered request follows.
                    switch ((integrations.getType())) {
                        case "shopify_filters":
                            productFilters = new ShopifyFilterBuilder().buildProductFilters(filters);
                            break;
                        case "algolia"://algolia filters
                            connection = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
                            break;
                        case "searchanise":
                            connection = SearchaniseService.INSTANCE.buildFilterQuery(filters);
                            break;
                        case "boost_commerce":
                            connection = BoostCommerceService.getInstance().buildFilterQuery(filters);
                            break;
                        case "searchspring":
                            connection = SearchSpringService.getInstance().buildFilterQuery(filters);
                            break;
                    }
                }
            }
        }
        // A non-empty query string means a filtered search through one of the remote services.
        if (!TextUtils.isEmpty(connection)) {
            try {
                // searchspring and boost_commerce fetch through their own services; the null,
                // algolia, instantsearchplus and searchtap cases go through SearchQueryService
                // below.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap")) {
                    if (integrations.getType().equals("searchspring")) {
                        SearchSpringService.getInstance().fetchProducts(getApplicationContext(), integrations, category, pNo,
                                connection, sortText, showOutOfStock, getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ConfigModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ConfigModel model) {
                                handleConfig(model);
                            }

                            public void handleConfig(ConfigModel model) {
                                // object1 holds the page of products and object2 a JSON status
                                // with the end flag and next cursor.
                                if (model.object1 != null) {
                                    try {
                                        ArrayList<ProductModel> collection = (ArrayList<ProductModel>) model.object1;
                                        String handle = "1";
                                        JSONObject jsonObject = new JSONObject();
                                        if (model.object2 != null) {
                                            jsonObject = (JSONObject) model.object2;
                                            // Only a successful status updates the end flag and
                                            // the cursor; otherwise the cursor defaults to "1".
                                            if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                    refreshProducts(collection);
                                                } else if (filterSheet.isShowing())
                                                    addProducts(collection);
                                                if (loadMoreEnabled)
                                                    showProductList(collection);
                                                if (jsonObject.has("products_end"))
                                                    hasReachedEnd = jsonObject.getBoolean("products_end");
                                                if (jsonObject.has("TAG"))
                                                    handle = jsonObject.getString("TAG");
                                            }
                                        }
                                        // A non-empty page is shown; an empty one is not passed
                                        // on.
                                        if (collection != null && collection.size() > 0) {
                                            showProducts(true, "", collection, hasReachedEnd, handle);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else if (integrations.getType().equals("boost_commerce")) {
                        // Same handling as the branch above; this subscription is also added to
                        // disposables.
                        BoostCommerceService.getInstance().fetchProducts(getApplicationContext(), integrations, category, pNo, connection, sortText, showOutOfStock, getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ConfigModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(ConfigModel model) {
                                handleConfig(model);
                            }

                            public void handleConfig(ConfigModel model) {
                                if (model.object1 != null) {
                                    try {
                                        ArrayList<ProductModel> collection = (ArrayList<ProductModel>) model.object1;
                                        String handle = "1";
                                        JSONObject jsonObject = new JSONObject();
                                        if (model.object2 != null) {
                                            jsonObject = (JSONObject) model.object2;
                                            if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                    refreshProducts(collection);
                                                } else if (filterSheet.isShowing())
                                                    addProducts(collection);
                                                if (loadMoreEnabled)
                                                    showProductList(collection);
                                                if (jsonObject.has("products_end"))
                                                    hasReachedEnd = jsonObject.getBoolean("products_end");
                                                if (jsonObject.has("TAG"))
                                                    handle = jsonObject.getString("TAG");
                                            }
                                        }
                                        if (collection != null && collection.size() > 0) {
                                            showProducts(true, "", collection, hasReachedEnd, handle);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                } else {
                    // The collection clause limits the query to the current category, except for
                    // searchtap. Example: a query Q with key K and category id 123 becomes "Q AND
                    // (K ==123)".
                    String collectionKey = sharedPreferences.getString(getString(R.string.filters_collection_key), "");
                    if (integrations != null) {
                        if (!integrations.getType().equals("searchtap"))
                            connection = connection + " AND (" + collectionKey + " ==" + category.getCategory_id() + ")";
                    } else {
                        connection = connection + " AND (" + collectionKey + " ==" + category.getCategory_id() + ")";
                    }
                    // The app details JSON is parsed again for the search service.
                    String config = this.appConfig.getAppDetails(this).toString();
                    JSONObject configJson = new JSONObject(config);
                    SearchQueryService searchService = new SearchQueryService(getApplicationContext(), configJson, getString(R.string.source_screen_plp), pNo, sortText, connection, category, integrations);
                    searchService.search().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Bundle returnedBundle) {
                            handleBundle(returnedBundle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleBundle(Bundle returnedBundle) {
                            try {
                                // A successful bundle shows its page with its end flag and cursor;
                                // any other result shows the no-products message.
                                if (returnedBundle.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> collection = returnedBundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        refreshProducts(collection);
                                    }
                                    showProducts(true, "", collection, returnedBundle.getBoolean("products_end"), returnedBundle.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                ConfigModel configModel = new ConfigModel();
                // Metafield identifiers ride along so each product comes back with the fields the
                // list binds.
                configModel.object1 = metafieldIdentifiers;

                /** Fetch filter products **/
                CollectionProductsService dataService = new CollectionProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                dataService.fetchFilteredProducts(productFilters, cat, configModel, pNo, sortText, category.getTagsForCategory(), new ResponseCallbacks.ProductListCallback() {
                    @Override
                    public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                        handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                    }

                    public void handleResponse(ArrayList<ProductModel> collection, String lastProduct, Boolean productsEnding, ConfigModel configModel) {
                        try {
                            boolean shouldShow = true;
                            // The service flag is negated before it becomes the end flag, so a
                            // true value from the service leaves paging open.
                            boolean end = !productsEnding;
                            String mTitle = "";
                            // A blank title is filled from the name returned with the response and
                            // passed on for the toolbar.
                            if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {//load title key from additional keys
                                title = String.valueOf(configModel.object2);
                                mTitle = title;
                            }
                            // A response whose returned category id differs from the current
                            // categoryId is dropped without being shown. This keeps a late reply
                            // for an earlier category off the screen. When object1 is null the
                            // response is always shown.
                            if (configModel.object1 != null && !String.valueOf(configModel.object1).equals(categoryId))
                                shouldShow = false;
                            // The handle is filled in only when the current category has none.
                            if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                String categoryHandle = String.valueOf(configModel.object4);
                                ProductActivity.this.category.setHandle(categoryHandle);
                            }
                            if (configModel.object3 != null) {
                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                            } else {
                                metaFields = null;
                            }
                            if (shouldShow) {
                                showProducts(true, mTitle, collection, end, lastProduct);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // With no filters, the fallback integration type chooses how the category is fetched.
            typeStr = fallbackIntegration != null ? fallbackIntegration.getType() : "";
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = metafieldIdentifiers;
            // A category with a handle but no id is fetched by handle.
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                switch(typeStr){
                    case "algolia":
                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            CategoryInfoService dataService = new CategoryInfoService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext());
                            // Looks the category up by handle to learn its handle and metafields,
                            // then loads products through loadCategoryProducts.
                            dataService.fetchByHandle( category.getHandle(), configModel,new ResponseCallbacks.ConfigCallback() {
                                @Override
                                public void onResponse(Object variantsBundle) {
                                    handleConfig((ConfigModel) variantsBundle);
                                }

                                public void handleConfig(ConfigModel productConfigObtained) {
                                    try {
                                        if (productConfigObtained.object4 != null) {
                                            String categoryHandle = String.valueOf(productConfigObtained.object4);
                                            category.setHandle(categoryHandle);
                                        }
                                        if (productConfigObtained.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) productConfigObtained.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        loadCategoryProducts(category, pNo);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                }
                            });
                        } else {
                            loadCategoryProducts(category, pNo);
                        }
                        break;
                    // Any other type fetches products by handle from the store; the response also
                    // returns the category id, stored for later pages.
                    default:
                        HandleProductsService dataService1 = new HandleProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                        dataService1.fetchProductsByHandle(category.getHandle(), configModel, pNo, new ResponseCallbacks.ProductListCallback() {
                            @Override
                            public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                                handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                            }

                            public void handleResponse(ArrayList<ProductModel> collection, String lastProductId, Boolean productsEnding, ConfigModel configModel) {
                                try {
                                    boolean end = !productsEnding;
                                    if (configModel.object1 != null) {
                                        categoryId = String.valueOf(configModel.object1);
                                        category.setCategory_id(categoryId);
                                    }
                                    if (configModel.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    // object2 is used as the toolbar title of this page.
                                    showProducts(true, String.valueOf(configModel.object2), collection, end, lastProductId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }

            } else {
                // A category with an id, or with neither id nor handle, is fetched by id.
                switch(typeStr){
                    case "algolia":
                        // Without a handle, the category is looked up by id first to learn it.
                        if (TextUtils.isEmpty(category.getHandle())) {
                            CategoryInfoService dataService = new CategoryInfoService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext());
                            dataService.fetchById( cat, configModel, new ResponseCallbacks.ConfigCallback() {
                                @Override
                                public void onResponse(Object variantsBundle) {
                                    handleConfig((ConfigModel) variantsBundle);
                                }

                                public void handleConfig(ConfigModel productConfigObtained) {
                                    try {
                                        if (productConfigObtained.object4 != null) {
                                            String categoryHandle = String.valueOf(productConfigObtained.object4);
                                            category.setHandle(categoryHandle);
                                        }
                                        if (productConfigObtained.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) productConfigObtained.object3;

                                        } else {
                                            metaFields = null;
                                        }
                                        loadCategoryProducts(category, pNo);
                                    } catch (Exception e) {
                                    }
                                }


                                @Override
                                public void onError(Throwable error) {
                                }
                            });
                        } else {
                            loadCategoryProducts(category, pNo);
                        }
                        break;
                    default:
                        // The store's collection query by id, with sort, cursor and the category
                        // tags.
                        CollectionProductsService dataService1 = new CollectionProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                        dataService1.fetchProducts(cat, configModel, pNo, sortText, category.getTagsForCategory(), new ResponseCallbacks.ProductListCallback() {
                            @Override
                            public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                                handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                            }

                            public void handleResponse(ArrayList<ProductModel> collection, String lastProduct, Boolean productsEnding, ConfigModel configModel) {
                                try {
                                    boolean shouldShow = true;
                                    boolean end = !productsEnding;
                                    String mTitle = "";
                                    if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {//load title key from additional keys
                                        title = String.valueOf(configModel.object2);
                                        mTitle = title;
                                    }
                                    // A response whose returned category id differs from the
                                    // current categoryId is dropped without being shown. When
                                    // object1 is null the response is always shown.
                                    if (configModel.object1 != null && !String.valueOf(configModel.object1).equals(categoryId))
                                        shouldShow = false;
                                    if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                        String categoryHandle = String.valueOf(configModel.object4);
                                        ProductActivity.this.category.setHandle(categoryHandle);
                                    }
                                    if (configModel.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    if (shouldShow) {
                                        showProducts(true, mTitle, collection, end, lastProduct);
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }

            }
        }
    }


    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Loads extra details for a page and redraws the list when they arrive; failures leave the
     * rows as they are.
     */
    public void refreshProducts(ArrayList<ProductModel> mProducts) {
        appConfig.loadProductDetails(getApplicationContext(), mProducts,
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

    /**
     * Same redraw on completion, but with the activity as context and both flags set to true.
     */
    private void showProductList(ArrayList<ProductModel> mProducts) {
        appConfig.loadProductDetails(this, mProducts,
                disposables, true, true, metafieldIdentifiers, new privaza.android.baselib.callbacks.TaskCallback() {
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

    /**
     * Same detail load with the cache flag from config and the second flag true.
     */
    public void addProducts(ArrayList<ProductModel> mProducts) {
        appConfig.loadProductDetails(getApplicationContext(), mProducts, disposables,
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

    /**
     * The second parameter carries the page cursor. The sort key is read from the field when this
     * runs, not from the snapshot taken in loadProducts.
     */
    private void loadCategoryProducts(CategoryModel categoryModel, String filters) {
        ProductsApi.getInstance()
                .getCategoryProducts(getApplicationContext(), categoryModel.getCategory_id(), categoryModel.getHandle(),
                        sortOrder, fallbackIntegration, filters,
                        getString(R.string.source_screen_search), 6)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new Observer<Object>() {
                    @Override
                    public void onNext(Object result) {
                        handleResult((ConfigModel) result);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    public void handleResult(ConfigModel configModel) {
                        try {
                            ArrayList<ProductModel> mProducts = null;
                            JSONObject response = null;
                            // object2 carries the JSON status and object1 the page; a missing or
                            // empty status drops the result.
                            if (configModel.object2 != null) {
                                response = (JSONObject) configModel.object2;
                            }
                            if (response != null && response.length() > 0) {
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
                                    String mPage = "";
                                    if (response.has("TAG")) {
                                        mPage = response.getString("TAG");
                                    }
                                    // Extra details are loaded in the background; the page is
                                    // shown at once and redrawn when they arrive.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        appConfig.loadProductDetails(getApplicationContext(), mProducts,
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
     * Shared result path for direct service calls. The message is the toolbar title on success and
     * the error text on failure; the page handling matches handleProductResponse.
     */
    private void showProducts(boolean success, String message,
                              ArrayList<ProductModel> mProducts,
                              boolean products_end, String mPage) {

        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);

        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                // The end flag and the cursor come from the reply and replace the previous values.
                hasReachedEnd = products_end;
                pageNumber = mPage;
                if (!TextUtils.isEmpty(message)) {
                    setToolbarTitle(Html.fromHtml(message));
                }
                if (mProducts != null && mProducts.size() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    products.addAll(mProducts);
                    invalidateProductList(false);
                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    }
                } else if (products != null && products.size() >= 1) {
                    if (hasReachedEnd) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        loadProducts2();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty first page shows the empty message at the end and hides the bar and
                    // retry button; otherwise it asks again.
                    if (hasReachedEnd) {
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
                // A failure with products listed shows the end-of-list error under them; with
                // none, the message fills the screen.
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

            // The filter style is reapplied after every result.
            updateFilterStyle();

        } catch (Exception ex) {
            new privaza.android.baselib.utils.ErrorReportTask(this, ex, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_CATEGORY, getClass().getSimpleName()).execute();
        }

        refreshLayout();
    }

    /**
     * Shows a product sticker from the sticker config in preferences. Each enabled entry with
     * conditions is tested against the variant and product; a match shows the sticker layout and
     * may load an image and set its place and size, and a miss hides the layout. Processing stops
     * after the first match that defines an image layout; JSON errors are ignored.
     */
    public void applyProductStickers(LinearLayout parentLayout,
                                     ImageView stickerImage, TextView stickerText,
                                     Variant lowestVariant, ProductModel model, ImageView innerImage, DotProgressBar dotProgress) {

        try {
            String stringExtra = sharedPreferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stringExtra)) {
                JSONArray stickerConfigs = new JSONArray(stringExtra);
                for (int i = 0; i < stickerConfigs.length(); i++) {
                    JSONObject stickerConfig = stickerConfigs.getJSONObject(i);
                    if (stickerConfig.has("show") && stickerConfig.getBoolean("show")) {
                        // Entries without conditions are skipped, so they never show a sticker.
                        if (!stickerConfig.isNull("conditions") && stickerConfig.getJSONArray("conditions").length() > 0) {
                            JSONArray conditionsJsonArray = stickerConfig.getJSONArray("conditions");
                            // The conditions are tested against the first variant when no variant
                            // is passed in.
                            if (lowestVariant == null) {
                                lowestVariant = model.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = lowestVariant;
                            configModel.object2 = model;
                            if (appConfig.matchesConditions(conditionsJsonArray, configModel)) {
                                parentLayout.setVisibility(View.VISIBLE);
                                stickerText.setVisibility(View.GONE);
                                parentLayout.bringToFront();

                                if (stickerConfig.has("type")) {
                                    String type = stickerConfig.getString("type");
                                    // Only the "image" type loads a picture; the text view stays
                                    // hidden either way.
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String imageUrl = stickerConfig.getString("url");
                                        if (!TextUtils.isEmpty(imageUrl)) {

                                            dotProgress.setVisibility(View.VISIBLE);
                                            privaza.android.baselib.ImageLoader.with(getApplicationContext())
                                                    .load(imageUrl).into(stickerImage,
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
                                    // The position string places the sticker over the product
                                    // image.
                                    AnalyticsTracker.INSTANCE.positionSticker(parentLayout, position1, innerImage);
                                }

                                try {
                                    if (stickerConfig.has("image_layout")) {
                                        JSONObject imageLayout = stickerConfig.getJSONObject("image_layout");
                                        ViewGroup.LayoutParams parentParams = innerImage.getLayoutParams();
                                        // Both multipliers scale the product image width. Example:
                                        // width 300 with width_multiplier 0.3 gives 90 and
                                        // height_multiplier 0.2 gives 60.
                                        double parentWidth = parentParams.width;
                                        if (imageLayout.has("width_multiplier")) {
                                            double widthMultiplier = imageLayout.getDouble("width_multiplier");
                                            int width = (int) (parentWidth * widthMultiplier);
                                            stickerImage.getLayoutParams().width = width;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            double heightMultiplier = imageLayout.getDouble("height_multiplier");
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

    /**
     * Sizes the sort and filter bar and places it at the top or bottom from the position
     * preference, then offsets the content by the bar height.
     */
    public void applyLayoutVersion() {
        int barHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
        int zeroSixtyOne = (int) getResources().getDimension(R.dimen.top_margin_1);
        // "version_1" uses the shorter bar height and restyles the divider, icons and button
        // backgrounds.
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
        // The position preference defaults to "bottom"; any other value leaves the layout as it
        // is.
        switch (sharedPreferences.getString("position", "bottom")) {
            case "bottom":
                RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                top_params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                top_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayout.setLayoutParams(top_params);
                RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // At the bottom, the content gets a bottom margin equal to the bar height so the
                // last items are not hidden.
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

                // At the top, the message panel is also placed below the bar.
                RelativeLayout.LayoutParams content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                content.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                contentLayout.setLayoutParams(content);
                break;
        }
    }

    public void applyBottomPosition() {
        // Shows the button row matching the bar position; any other value changes neither.
        switch (sharedPreferences.getString("position", "bottom")) {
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

    /**
     * Clears the container on each bind so a recycled promo holder does not stack views.
     */
    private void showLayout(LinearLayout layoutContainer, JSONObject jsonObject) {
        layoutContainer.setVisibility(View.VISIBLE);
        layoutContainer.removeAllViews();
        layoutContainer.addView(appConfig.createMetafieldView(ProductActivity.this, jsonObject, metaFields));
    }

    /**
     * Lists the sort names in the sort bottom sheet and marks the active one.
     */
    private class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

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
            // One row layout for every entry.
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
            // Inflated without a parent, so the row ignores layout params from the list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, null);

            SortViewHolder viewHolder = new SortViewHolder(view);

            return viewHolder;
        }

        public void bindHolder(SortViewHolder holder, final int position) {

            holder.textView.setText(items.get(position));

            // Only the selected row's icon is set visible and tinted here.
            if (selectedSortIndex != -1 && selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(getResources()
                        .getColor(R.color.sort_filter_selected_text_color));
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the sort dialog, but the load goes through loadProducts2 and
                    // the sheet is dismissed after a change.
                    try {
                        if (networkChecker.isConnected()) {
                            String oldSortId = "";
                            if (selectedSortIndex != -1) {
                                oldSortId = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            } else {
                                selectedSortIndex = position;
                            }
                            // sortItems and the name list are built in the same order, so the row
                            // position indexes both.
                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                            // Selecting the active sort again clears it
                            if (!TextUtils.isEmpty(oldSortId) && oldSortId.equalsIgnoreCase(sortOrder)) {
                                sortOrder = "";
                                selectedSortIndex = -1;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProducts();
                            loadProducts2();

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
                        updateSortStyle();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Reacts to the result of a local cart write. A success message sends analytics and a toast;
     * any other message is shown and the cart item is reset to quantity 0. Afterwards a pending
     * task may block the screen, the list is redrawn and the badge updated.
     */
    private void handleCartResult(ShoppingCartItem cartItem, int action,
                                  int productPosition, String message, boolean onlyAddCustomAttribute, Bundle bundle) {

        try {
            // Shift the position past the header row and any row inserted before it
            if (hasHeader) productPosition = productPosition + 1;


            if (jsonByPosition != null && jsonByPosition.size() > 0 && jsonByPosition.containsKey(productPosition)) {
                productPosition = productPosition + 1;
            }


            switch (action) {
                case R.string.add:
                    if (message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        cartService.sendAnalytics(cartItem, bundle, action);
                        showMessage(getString(R.string.added_to_your_bag));
                    } else {
                        showMessage(message);
                        CartHelper.Companion.resetCartItem(localCart, cartItem, "");
                        cartItem.setQuantity(0);
                    }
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
                    // Any other action throws, which the catch below reports.
                    throw new IllegalStateException("Unexpected value: " + sourceType);
            }

            if (productPosition != -1)
                productAdapter.notifyDataSetChanged();
            updateCartBadge();
        } catch (Exception ex) {
            ex.printStackTrace();
            new privaza.android.baselib.utils.ErrorReportTask(this, ex, ErrorConstants.ERROR_TAG,
                    ErrorConstants.ERROR_CATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Prepares the cart item for the local cart, writes it with the given action and quantity, and
     * passes the returned message to handleCartResult.
     */
    private void performCartOperation(ShoppingCartItem cartItem, int action,
                                      Integer productPosition, boolean onlyAddCustomAttribute,
                                      Bundle bundle) {

        CartHelper.Companion.prepareCartItem(localCart, cartItem, onlyAddCustomAttribute, sharedPreferences.getString
                ("excluded_attributes", null));

        String result = cartService.performDBOperation(cartItem, action, cartItem.getQuantity());
        handleCartResult(cartItem, action, productPosition, result, onlyAddCustomAttribute, bundle);
    }

    @Override
    public void onResult(Bundle bundle) {
        handleCartResult((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)),
                R.string.add, bundle.getInt("product_position"), bundle.getString
                        (getString(R.string.add)), false, bundle);
    }
    private TextView titleView;

    /**
     * Handles add-to-cart taps. A product with choosable variants opens the variant chooser,
     * loading full details first if needed; other products, or stepper taps, write the first
     * variant straight to the local cart.
     */
    class AddToCartClickListener implements View.OnClickListener {
        boolean isAddMode;
        private int cartQuantity;

        public AddToCartClickListener(boolean operation) {
            // False marks the stepper plus button, which updates an existing quantity.
            this.isAddMode = operation;
        }

        public void setCartQuantity(int quantity) {
            cartQuantity = quantity;
        }

        @Override
        public void onClick(View view) {
            // The view tag holds the product index; an untagged view does nothing.
            Integer position = (Integer) view.getTag();
            if (position == null) {
                return;
            }
            boolean hasAllVariants = true;
            if (!networkChecker.isConnected()) {
                showMessage(getResources().getString(R.string.internet_unavailble));
                return;
            }
            if (products != null && products.size() > 0) {
                ProductModel model = products.get(position);
                AppLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + model.getProduct_id());
                String variantName = "";
                // Builds a variant name from the first variant's options. Example: Size and Color
                // with M and Red give "\nSize : M\nColor : Red". A product without options gets an
                // empty name.
                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                    Variant variant = model.getVariantList().get(0);
                    ArrayList<ProductOptions> productOptions = model.getOptionList();
                    ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                    if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                        for (int index = 0; index < variantOptions.size(); index++) {
                            variantName = variantName + "\n" + productOptions.get(index).getName() + " : " + variantOptions.get(index).getName();
                        }
                    }
                }
                // The stepper uses the default title as its name, which sends it to the direct add
                // branch below.
                if (!isAddMode) {
                    variantName = getResources().getString(R.string.default_title_value);
                }
                if (GlobalConfig.variantOptionsConfig != null) {
                    try {
                        String variantDisplay = GlobalConfig.variantOptionsConfig.getString("variant_options_display_type");
                        // Config can hide the chooser: "hide_single_variant" for fewer than two
                        // variants, "hide" always, "hide_listed_options" when all options are
                        // listed. A config error leaves it enabled.
                        switch (variantDisplay) {
                            case "hide_single_variant":
                                if (model.getVariantList() == null || model.getVariantList().size() < 2) {
                                    hasAllVariants = false;
                                } else {
                                    hasAllVariants = true;
                                }
                                break;
                            // Example: listed Size and Color with a product having only Size skips
                            // the chooser; a product also having Material opens it.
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


                                        hasAllVariants = !hasAllOptions;
                                    }
                                }
                                break;
                            case "hide":
                                hasAllVariants = false;
                                break;
                        }
                    } catch (Exception e) {
                        hasAllVariants = true;
                    }
                }

                // The chooser is used only when the name is not the default title and hiding is
                // off.
                if (!variantName.contains(getResources().getString(R.string.default_title_value)) && hasAllVariants) {
                    if (model.isOutOfStock) {
                        showMessage(getString(R.string.no_quantity));
                    } else if (!model.isAllDetailsAvailable()) {
                        loadingDialog.show();
                        ConfigModel configModel = new ConfigModel();
                        configModel.object1 = metafieldIdentifiers;
                        appConfig.fetchProductDetails(getApplicationContext(), model, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                if (response != null && response instanceof ProductModel) {
                                    ProductModel loadedModel = (ProductModel) response;
                                    loadedModel.setIsAllDetailsAvailable(true);
                                    if (loadedModel.getOptionList() != null && loadedModel.getOptionList().size() > 0) {
                                        // The loaded product replaces the listed one at the same
                                        // index so later taps see the details.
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
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }
                        });
                    } else {
                        model.setIsAllDetailsAvailable(true);
                    }

                    // Products that already had full details open the chooser at once when they
                    // have options.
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
                    // A single-variant product with a subscription plan opens the chooser so a
                    // plan can be picked.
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

                    // Direct adds always use the first variant and a quantity of 1.
                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(model);
                    cartItem.setSelling_plan_id("");
                    cartItem.setAvailableForSale(true);
                    cartItem.setAvailQuantity(-1);
                    cartItem.setQuantity(1);
                    cartItem.setVariantIndex(0);
                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));

                    int snackBarType = R.string.add;
                    boolean isUpdate = false;
                    // A stepper tap on an item already in the cart becomes an update to quantity
                    // plus one. Example: quantity 2 sends 3 with the old quantity under ID.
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
                    // The last cart item is kept in preferences as JSON under the cart item key.
                    sharedPreferences.edit().putString(GlobalConfig.PrefKeys.cartItemKey, itemJson).apply();

                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if (layoutModel != null) {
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


    /**
     * Lays rows out as an optional header, products with an optional promo row and interval rows,
     * then the footer. Configuration is read once in the constructor, so a new adapter is needed
     * when the header or promo layout changes.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int columnCount;
        private final View footerView;
        private String alignment;
        /**
         * 1 when there is a header row, otherwise 0.
         */
        private int headerCount;
        private Picasso imageLoader;
        private String layoutJson;
        /**
         * Holds the promo row count; it is subtracted from positions and added to the item count.
         */
        private int cachedWidth;
        // Cached bitmaps for wishlist icon
        private Bitmap likeBitmap;
        private Bitmap likeHoverBitmap;
        private AddToCartClickListener addToCartListener;
        private WishListClickListener wishlistListener;
        private ShareClickListener shareListener;

        /**
         * Shares the product whose index is in the tapped view's tag.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    performHaptic(v, 6);
                    int pos = (int) v.getTag();
                    ProductModel productModel = products.get(pos);

                    AppLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_TAG, getClass().getSimpleName())
                            .execute();
                }
            }
        }

        /**
         * Reads the listing config for column mode, alignment and the show flags. headerCount and
         * the promo count are fixed here, so they follow hasHeader and jsonByPosition as they were
         * when the adapter was built.
         */
        public ProductAdapter(View view, Context context) {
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
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);

            wishlistListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            // The product action layout config is read once; an empty value leaves the action row
            // empty.
            layoutJson = sharedPreferences.getString(getString(R.string.product_actions_plp), "");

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
                        showHeader = (GlobalConfig.listingConfig.priceConfigJsonObject.getBoolean("show"));
                    } catch (Exception e) {
                    }
                }
            }

            if (hasHeader)
                headerCount = 1;
            if (jsonByPosition != null && jsonByPosition.size() > 0)
                cachedWidth = jsonByPosition.size();
        }

        public boolean isHeaderPosition(int position) {
            return hasHeader && position == 0;
        }

        /**
         * The footer is the row after all products, header and promo rows. Example: 10 products, a
         * header and a promo give position 12; an empty list makes position 0 the footer.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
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
            if (bannerInterval == -1) {
                return getBannerViewType(position);
            }
            // The same interval counting as getSpanSize, so types and spans agree.
            int actualPosition = position + 1;
            if (hasHeader)
                actualPosition = position;
            if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position))
                actualPosition = actualPosition - cachedWidth;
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

        /**
         * Header spacer with a fixed height, leaving room for the category strip drawn over the
         * list.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View v) {
                super(v);
                RelativeLayout room_layout = (RelativeLayout) v.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));
                room_layout.setLayoutParams(layoutParams);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            int display_width = -1;
            int display_height = -1;
            switch (viewType) {
                case 1: {
                    View itemView;
                    if (isGridView) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    if (viewType == 3) {
                                        display_height = customImageSize;
                                        display_width = customImageSize;
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = halfWidthPx - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    if (viewType == 3) {
                                        display_width = customImageSize;
                                        display_height = (int) (customImageSize * 1.5);
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (columnMode.equals("2")) {
                                        display_width = halfWidthPx;
                                        display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }
                        } else {
                            if (columnMode.equals("2")) {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                display_width = halfWidthPx;
                                display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = display_width;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "vertical":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = (int) (display_width * 1.5);
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                        } else {
                            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    viewHolder = new ProductItemViewHolder(itemView, display_width, display_height);
                }
                break;
                // Interval rows size square and vertical images from customImageSize, the size
                // loadOriginalImage requests.
                case 3: {
                    View itemView;
                    if (isGridView) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    if (viewType == 3) {
                                        display_height = customImageSize;
                                        display_width = customImageSize;
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = halfWidthPx - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    if (viewType == 3) {
                                        display_width = customImageSize;
                                        display_height = (int) (customImageSize * 1.5);
                                    } else {
                                        display_width = halfWidthPx;
                                        display_height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }
                                    if (columnMode.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (columnMode.equals("2")) {
                                        display_width = halfWidthPx;
                                        display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }
                        } else {
                            if (columnMode.equals("2")) {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                display_width = halfWidthPx;
                                display_height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "square":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = display_width;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "vertical":
                                    display_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    display_height = (int) (display_width * 1.5);
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                        } else {
                            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    viewHolder = new ProductItemViewHolder(itemView, display_width, display_height);


                }
                break;


                case 2: {

                    // The footer holder wraps the single footer view created in onCreate.
                    viewHolder = new EmptyViewHolder(footerView);
                }
                break;

                case 0: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new DummyViewHolder(itemView);
                }
                break;
                case 4: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                }
                break;
            }
            return viewHolder;
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type != 3 && type != 1) {
                if (type == 4) {
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    showLayout(collectionsViewHolder.collectionsLayout, jsonByPosition.get(position));
                }
                return;
            }
            // Compute adjusted data index for product items
            int dataIndex = position;
            // Example: with a header row and one promo row, adapter position 5 maps to products
            // index 3. products must hold an entry for every product row, or the get below throws.
            dataIndex -= cachedWidth;
            dataIndex -= headerCount;
            // Extract product and variant data
            if (holder instanceof ProductItemViewHolder) {
                ProductItemViewHolder itemHolder = (ProductItemViewHolder) holder;
                ProductModel product = products.get(dataIndex);
                Logger.log("Product list size..", String.valueOf(products.size()));
                boolean layoutApplied = false;
                if (isGridView) {
                    // A banner config for the product can turn its cell into a promo banner or a
                    // shop-the-look layout; otherwise the default layout is used.
                    ConfigModel configModel = appConfig.getBannerConfig(ProductActivity.this, product);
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

                // The banner layouts are hidden before the default one is shown, since recycled
                // holders may have shown them.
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
                    if (itemHolder.addToCartButton != null) {
                        itemHolder.addToCartButton.setVisibility(View.GONE);
                    }
                    // Extra labels follow the listing config, column mode and alignment.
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
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            // Prices and stickers come from the first variant.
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
                            // A positive discount may show the compare price and the percentage;
                            // otherwise both are hidden.
                            if (discountPercent > 0) {

                                String layoutType = columnMode;

                                // Compare price handling
                                float compareAtPrice = variant.getOriginal_price();
                                if (showComparePrice && compareAtPrice > 0) {
                                    itemHolder.mrpText.setVisibility(View.VISIBLE);
                                    itemHolder.mrpText.setText(utility.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                                } else {
                                    itemHolder.mrpText.setVisibility(View.GONE);
                                }
                                // List mode is treated as single-column for the discount
                                // placement.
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
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.REPORT_TYPE, ErrorConstants.REPORT_TAG, getClass().getSimpleName()).execute();
                    }
                    // Build and apply dynamic action icons
                    try {
                        // Rebuilds the action icons from the layout config on each bind. A layout
                        // id other than "1" replaces the row with a single cart control; "1"
                        // entries become icons in the row or in corner slots.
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
                                // Each such entry clears the row first, so the last one in the
                                // array wins.
                                if (!iconId.equals("1")) {
                                    itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                    itemHolder.actionLayout.removeAllViews();
                                    itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                    switch (iconId) {
                                        case "2":
                                            // The quantity shown comes from the local cart for the
                                            // first variant.
                                            int quantity = CartUtils.instance.getQuantity(localCart, product, 0);
                                            View cartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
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
                                            final int cartIndex = dataIndex;
                                            // The quantity field opens the edit dialog; the minus
                                            // button lowers the quantity by one.
                                            addToCartTextView.setOnClickListener(v -> showQuantityDialog(addToCartTextView, cartIndex, quantity, v));
                                            minus.setOnClickListener(v -> removeCartItem(addToCartTextView, v));
                                            itemHolder.actionLayout.addView(cartView);
                                            break;
                                        default:
                                            View addToCartIconView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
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
                                iconView = inflater.inflate(R.layout.product_action_item, null);
                                if (isGridLayout)
                                    iconView = inflater.inflate(R.layout.product_action_item_2, null);
                                final ImageView img = iconView.findViewById(R.id.product_action_item_imgView);
                                // The like state follows the wishlist, per variant only for a
                                // logged-in customer when variant wishlists are enabled.
                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                    img.setTag("unlike");

                                    // Determine liked state; per-variant lookups only apply to a logged-in customer
                                    int vid;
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
                                    // A found index shows the hover icon and sets the "like" tag,
                                    // which toggleWishList reads.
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
                                iconView.setTag(dataIndex);
                                if (enable) {
                                    // In the two-column grid icons go into corner slots by
                                    // position; entries without a position are not added.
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
                    // The card opens product details with the product and its first variant id.
                    itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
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
                    // The data index is stored on the holder, and the holder in the root tag.
                    itemHolder.position = dataIndex;
                    itemHolder.rootLayout.setTag(itemHolder);
                }
            }
        }
        /**
         * Opens a dialog to type a quantity. The caller passes the shown quantity as cartItemId. A
         * product not in the cart is added, or updated when a quantity is already shown; one
         * already in the cart is updated, or deleted for 0.
         */
        private void showQuantityDialog(TextView quantity, final int position, final int cartItemId, View view) {

            try {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_qty);
                dialog.setCancelable(true);
                final EditText qtyInput = (EditText) dialog.findViewById(R.id.editText_qty);
                final TextView submitButton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                qtyInput.setText(quantity.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field shows a toast and keeps the dialog open.
                        if (!TextUtils.isEmpty(qtyInput.getText().toString())) {
                            Integer pos = Integer.valueOf(position);
                            if (pos != null) {
                                if (networkChecker.isConnected()) {

                                    int quantity = Integer.parseInt(qtyInput.getText().toString());
                                    dialog.dismiss();
                                    if (products != null && products.size() > 0) {
                                        ProductModel product = products.get(Integer.valueOf(pos));
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(product);
                                        cartItem.setQuantity(quantity);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setVariantIndex(0);
                                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                        cartItem.setAvailQuantity(-1);
                                        String excludedKey = sharedPreferences.getString("excluded_attributes", null);
                                        String cartKey = CartUtils.Companion.getCartKey(cartItem.getVariant_id(), cartItem.getCustomAttributes(),
                                                cartItem.getProduct(), cartItem.getSelling_plan_id(), excludedKey);

                                        int operation;
                                        // The cart key combines variant, attributes, product, plan
                                        // and the excluded attribute list, so the lookup matches
                                        // how items are stored.
                                        int index = CartUtils.Companion.findCartIndex(localCart, cartKey);
                                        Bundle bundle;

                                        // -1: the item is not in the local cart yet
                                        if (index == -1 && quantity > 0) {

                                            if (cartItemId > 0) {
                                                cartItem.setQuantity(quantity);
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                bundle.putInt("ID", cartItemId);
                                                operation = R.string.tag_update;
                                            } else {
                                                operation = R.string.add;
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                            }
                                            //analytics code
                                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                    getString(R.string.tag_analytics_productlisting));
                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                            if (TextUtils.isEmpty(sourcePage))
                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            else
                                                bundle.putString("SOURCE PAGE", sourcePage);

                                            if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }
                                            bundle.putInt("product_position", pos);
                                            performCartOperation(cartItem, operation, pos, operation == R.string.tag_update,
                                                    bundle);
                                        } else {

                                            // An existing item, or a quantity of 0 or less, lands
                                            // here. Example: typing 0 deletes the line, typing 4
                                            // updates it.
                                            if (quantity > 0) {
                                                cartItem.setQuantity(quantity);
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                bundle.putInt("ID", cartItemId);
                                                operation = R.string.tag_update;
                                            } else {
                                                operation = R.string.delete;
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.delete));
                                                cartItem.setQuantity(quantity);
                                            }

                                            if (TextUtils.isEmpty(sourcePage))
                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            else
                                                bundle.putString("SOURCE PAGE", sourcePage);

                                            if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }


                                            bundle.putInt("product_position", pos);
                                            bundle.putInt("ID", cartItemId);
                                            bundle.putBoolean("send_order_details", true);
                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                            performCartOperation(cartItem, operation, pos, true, bundle);
                                        }
                                    }

                                } else {
                                    showMessage(getResources().getString(R.string.internet_unavailble));
                                }
                            }

                        } else showMessage(getString(R.string.cart_edit_quantity_empty));
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lowers the shown quantity by one. Example: 3 becomes an update to 2, and 1 becomes a
         * delete. A shown 0 does nothing.
         */
        private void removeCartItem(TextView quantity, View v) {
            AppLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                //remove button pressed
                if (!(quantity.getText().toString().equals("0"))) {
                    Integer pos = (Integer) v.getTag();
                    if (pos != null) {
                        if (networkChecker.isConnected()) {
                            int qty = Integer.parseInt(quantity.getText().toString());
                            qty = qty - 1;
                            if (products != null && products.size() > 0) {
                                ProductModel product = products.get(Integer.valueOf(pos));
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setQuantity(qty);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                cartItem.setAvailQuantity(-1);
                                int operation;
                                Bundle bundle = new Bundle();
                                if (qty > 0) {
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", Integer.parseInt(quantity.getText().toString()));
                                    operation = R.string.tag_update;
                                } else {
                                    bundle.putString("TAG", getString(R.string.delete));
                                    operation = R.string.delete;
                                }
                                //analytics code
                                bundle.putString(getString(R.string.tag_analytics_feature_name),
                                        getString(R.string.tag_analytics_productlisting));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putInt("product_position", pos);
                                performCartOperation(cartItem, operation, pos, true, bundle);
                            }
                        } else {
                            showMessage(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Falls back to "0" when the product has no variants.
         */
        private String getVariantId(ProductModel product) {
            if (product.getVariantList() != null && product.getVariantList().size() > 0)
                return product.getVariantList().get(0).getVariants_Id();
            else return "0";
        }

        /**
         * Products plus footer, header and promo rows. Example: 10 products with a header and a
         * promo give 13; an empty list gives only the footer.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return products.size() + 1 + headerCount + cachedWidth;
            }
            // Single dummy item for empty screen
            return 1;
        }


        /**
         * Changes the wishlist state of a product. With the server wishlist on, a logged-in
         * customer sends request 10 and the icon flips at once; without login the login screen
         * opens with code 201. Otherwise the local wishlist is used.
         */
        public void toggleWishList(ProductModel product, ImageView wish_list) {
            AppLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-"+product.getProduct_id());

            // server-side wishlist needs a logged-in customer, otherwise the local wishlist is used
            if (AppSettings.wishListEnabled) {
                if (networkChecker.isConnected()) {

                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        bundle.putString(getString(R.string.tag_analytics_feature_name),
                                getString(R.string.tag_analytics_productlisting));
                        sendServiceRequest(10, bundle);

                        if (wish_list.getTag().toString().equalsIgnoreCase("unlike")) {
                            wish_list.setTag("like");
                            wish_list.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            wish_list.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            wish_list.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }

                    } else {
                        // onActivityResult handles code 201 by sending request 10 so the row
                        // redraws.
                        Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // The toast reflects the current state before the request is sent.
                int index = dataManager.indexOfWishItem(product);
                if (index != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_productlisting));
                sendServiceRequest(10, bundle);

            }

        }
        /**
         * Empty click target; setting it on the action row consumes taps there so they do not
         * reach the card.
         */
        private static void ignoreView(View view) {

        }

        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The tag holds the product index; it is stored so refreshItem can redraw the row.
                lastClickedPosition = (Integer) v.getTag();
                ProductModel product = products.get(lastClickedPosition);
                AppLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-"+product.getProduct_id());
                if (AppSettings.wishListEnabled) {
                    if (networkChecker.isConnected()) {

                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list), product);
                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                    getString(R.string.tag_analytics_productlisting));
                            sendServiceRequest(10, bundle);

                        } else {
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), product);
                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                            getString(R.string.tag_analytics_productlisting));
                    sendServiceRequest(10, bundle);

                }
            }
        }

        /**
         * Holds the views of one product cell. Grid and list items use different view ids, so some
         * fields stay null in one mode and binding checks them.
         */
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
            View rootLayout;

            /**
             * A width or height of -1 means the layout's own size is kept for that dimension.
             */
            public ProductItemViewHolder(View view, int width, int height) {
                super(view);
                itemView = view;
                // The whole card opens the product.
                rootLayout = view;


                this.discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                ratingContainer = (LinearLayout) view.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = (LinearLayout) view.findViewById(R.id.layout_addtional_lable);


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
                    // Without a computed width, the product and shop-the-look images fall back to
                    // halfWidthPx.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = halfWidthPx;
                        shopTheLookImage.getLayoutParams().width = halfWidthPx;
                    }

                    // Promo banner views are taller than the image by the caption height.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }

                    // Two-column items have corner action slots, an optional left alignment, the
                    // card background and margins.
                    if (columnMode.equals("2")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);

                        FlowLayout layout = (FlowLayout) view.findViewById(R.id.flow_layout_price);
                        if (!ProductAdapter.this.alignment.equals("center")) {
                            LinearLayout layoutTitle = (LinearLayout) view.findViewById(R.id.linear_layout_product_title);
                            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.linear_layout_price);
                            layoutTitle.setGravity(Gravity.START);
                            layout1.setGravity(Gravity.START);
                            layout1.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams param = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(param);
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(param2);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            layout.setGravity(Gravity.CENTER);
                        }

                        CardView cv = (CardView) view.findViewById(R.id.product_grid_item_cardview);
                        cv.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1)
                        );
                        cv.setLayoutParams(layoutParams);

                        ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);


                    }
                } else {
                    // List items use their own ids and add a button row.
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
                // A computed size is applied to the product image in both modes.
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
                AnalyticsTracker.INSTANCE.setupImageProgress(context, productImage, imageProgress);
            }
        }
    }
    TextView statusTextView = null;
    private TextView headerTitle;
    /**
     * Cart manager used for the wishlist index lookups when binding favorite icons.
     */
    private CartManager dataManager;

    /**
     * Opens the filter screen chosen by the filter_version preference: the older activity for
     * "filter_v1.0", the bottom sheet for "filter_v1.2", the newer activity otherwise. Results
     * return through onActivityResult with code 101 or through onFilterResult.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppLogger.log("PLPg-FilterOnClickListener-onClick");
            if (networkChecker.isConnected()) {
                try {
                    // A null list is replaced with an empty one so the filter screen always
                    // receives a list.
                    if (filters == null)
                        filters = new ArrayList<>();
                    Intent okToCallParent = null;
                    try {
                        String filterversion = sharedPreferences.getString("filter_version", "");
                        if (!TextUtils.isEmpty(filterversion) && filterversion.equalsIgnoreCase("filter_v1.0")) {
                            okToCallParent = new Intent(v.getContext(), FilterActivity2.class);
                        } else if (!TextUtils.isEmpty(filterversion) && filterversion.equalsIgnoreCase("filter_v1.2")) {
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
                            // Only a non-empty sort key is passed, so the filter screen keeps
                            // default order otherwise.
                            if (!TextUtils.isEmpty(sortOrder)) {
                                okToCallParent.putExtra("sort_order", sortOrder);
                            }
                            startActivityForResult(okToCallParent, 101);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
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

    /**
     * Opens the sort picker, only when sort items exist and products are listed. The "version_1"
     * sorting layout uses the dialog; any other value uses the bottom sheet with SortAdapter.
     */
    private class SortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLogger.log("PLPg-SortOnClickListener-onClick");
            if (sortItems.size() > 0) {
                if (products != null && products.size() > 0) {
                    String sortingLayout_id = sharedPreferences.getString("sorting_layout_id", "");
                    if (!TextUtils.isEmpty(sortingLayout_id) && sortingLayout_id.equalsIgnoreCase("version_1")) {

                        showSortDialog();

                    } else {
                        filterSheet = new BottomSheetDialog(ProductActivity.this);
                        filterSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                        View v_dl = inflater.inflate(R.layout.item_recyclerview_view, null);
                        RecyclerView optionListView = (RecyclerView) v_dl.findViewById(R.id.option_listview);
                        filterSheet.setContentView(v_dl);
                        filterSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                BottomSheetDialog d = (BottomSheetDialog) dialog;
                                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                // The sheet opens fully expanded so all sort options show without
                                // dragging.
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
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
}
