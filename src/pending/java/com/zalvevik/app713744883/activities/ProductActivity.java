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
import privaza.android.baselib.common.CartUtils;
import privaza.android.baselib.common.DataManager;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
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

/**
 * Product listing screen. It shows products in a two-column grid or a one-column list, loads pages
 * as the user nears the end, and offers sort and filter sheets, an optional horizontal category
 * strip and a cart badge. Replies from background work arrive as Messages on MessageHandler.
 */
public class ProductActivity extends BaseActivity implements
        FilterBottomSheet.FilterResultListener, ActivityResultListener {

    /**
     * The handler is bound to the looper of the thread that builds it. It is created in onCreate,
     * so replies sent through messenger are handled on the main thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleProductResponse(msg);
                    break;

                case 12:
                    refreshItem(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;

                case 34:
                    applySortOrder(msg);
                    break;

                case 59:
                    handleFilterSettings(msg);
                    break;

                // Codes other than 10, 12, 33, 34 and 59 fall through to the default Handler
                // behaviour.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Set true in onCreate and reloadConfig, and false in onDestroy.
     */
    public static boolean isActive;
    public static ProductActivity instance;
    private DataManager productDataManager;
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager listLayoutManager;
    private RecyclerView productList;
    private DotProgressBar footerProgressBar;
    private TextView emptyText;
    private TextView cartBadge;
    private String title;
    private View footerView;
    public AppInfoHelper appConfig;
    private LayoutModel layoutModel;
    private boolean isLoadingMore;
    private com.google.android.material.bottomsheet.a_2 filterSheet;
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private JSONObject extraJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel primaryIntegration;
    private IntegrationsModel fallbackIntegration;
    private LinearLayout bottomLayout;
    private LinearLayout contentContainer;
    private LinearLayout bottomButtons;
    private LinearLayout topButtons;
    private RelativeLayout buttonsLayout;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout contentLayout;
    private TextView emptyHeading;
    private TextView emptyMessage;
    private Button button;
    private boolean cacheEnabled;
    private boolean hasFilters;
    private ImageConfigModel imageConfig;
    private int halfWidthPx;
    private int customImageSize;
    private View buttonsDivider;
    private LayoutInflater inflater;
    private boolean loadMoreEnabled;
    private CartService cartService;
    Utility utility;
    private Messenger messenger;
    private DotProgressBar progressBar;
    private LinearLayout headerLayout = null;
    private LinearLayout filterBar = null;
    TextView sortText = null;
    TextView filterText = null;
    ProductActivity.SortClickListener sortListener = null;
    AlertDialog dialog = null;
    ProductActivity.FilterClickListener filterListener = null;
    /**
     * A value of -1 means no sort option is chosen. It is reset together with sortOrder "" on
     * category change.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridView = true;
    private ProductActivity.ProductAdapter productAdapter = null;
    private String pageNumber = "";
    private boolean isLoading = false;
    private boolean hasReachedEnd = false;
    private String categoryId = "";
    private String sortOrder = "";
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean showItemCount = false;
    private int lastClickedPosition = -1;
    private boolean filtersApplied = false;
    boolean hasFilters2 = false;
    private long lastRefreshTime = 0L;
    private String sourceType = "";
    String sourcePage = "";
    private String columnMode = "1";
    /**
     * A value of -1 disables periodic full-width rows in getSpanSize.
     */
    private int bannerInterval = -1;
    private boolean showHeader = true;
    private boolean showComparePrice = true;
    private boolean showCategoryButton = true;
    private int loadedCount = 0;
    private boolean isRefreshing = true;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryPosition = 0;
    private boolean isCategoryChanged = false;
    private String layoutVersion = "version_1";
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private final LocalCart localCart = LocalCart.getInstance();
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
        // isActive goes false here, while instance still refers to this activity until the next
        // onCreate or reloadConfig replaces it.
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

        // The default half width is 240 px. It is replaced only by a positive value from the image
        // config.
        halfWidthPx = 240;

        if (loadingDialog == null)
            loadingDialog = AnalyticsTracker.Companion.showProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());

        instance = this;
        isActive = true;

        if (AppSettings.config.getImageConfigModel() != null) {
            imageConfig = AppSettings.config.getImageConfigModel();

            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        Intent passedIntent = getIntent();

        if (passedIntent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = passedIntent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        // The flag is read under the PLP tag prefix followed by "is_transparent_bg", and it
        // defaults to an opaque background.
        transparentBackground = resourceHelper.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        customImageSize = priceFormatter.getCustomImageSize();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyText = footerView.findViewById(
                R.id.home_screen_collections_popular_product_ends_textview);

        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);

        // Keeps the category strip drawn above the product list, which it overlays and which hides
        // or shows it while scrolling.
        categoryLayout.bringToFront();

        // The category strip appears only when there are at least two categories, because a single
        // one gives nothing to switch to. hasHeader then shifts the full-width row arithmetic in
        // getSpanSize.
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
                // Header and footer rows span the full grid, and every other row defers to
                // getSpanSize. productAdapter must be assigned before the first layout pass runs
                // this lookup.
                return productAdapter.isFooterPosition(position) || productAdapter.isHeaderPosition(position) ?
                        gridLayoutManager.getSpanCount() : ProductActivity.this.getSpanSize(position);
            }
        });

        listLayoutManager = new PAGridLayoutManager(this, 1);

        productList.setLayoutManager(gridLayoutManager);
        // Declares that adapter changes never resize the RecyclerView itself, which saves a full
        // relayout on each page appended.
        productList.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout rootLayout = footerView.findViewById(R.id.rlLoaderContainer);

        if (transparentBackground) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }

        // This registration is paired with the unregister call in onDestroy. The receiver re-reads
        // page config whenever "init_update_broadcast" arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver,
                new IntentFilter("init_update_broadcast"));

        productList.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollCallback() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int last;
                if (isGridView) {
                    last = gridLayoutManager.findLastVisibleItemPosition();
                } else
                    last = listLayoutManager.findLastVisibleItemPosition();

                // Loading starts three items before the end of the list. For example, with 20
                // products, a last visible index of 17 gives 17 + 3 = 20 >= 20, which triggers the
                // next page.
                last = last + 3;
                if (last >= products.size()) {

                    try {
                        // isLoading keeps a second request from starting while one is in flight.
                        // hasReachedEnd stops requests once no further pages remain.
                        if (!isLoading && !hasReachedEnd) {
                            if (emptyText.getVisibility() == View.VISIBLE)
                                emptyText.setVisibility(View.GONE);

                            if (connectivity.isConnected()) {
                                int size = products.size();
                                // The footer spinner is shown only when some products are already
                                // on screen. On an empty list, progress is shown elsewhere.
                                if (size > 0)
                                    footerProgressBar.setVisibility(View.VISIBLE);

                                if (emptyText.getVisibility() == View.VISIBLE)
                                    emptyText.setVisibility(View.GONE);

                                loadProducts2();

                            } else {
                                footerProgressBar.setVisibility(View.GONE);

                                emptyText.setText(R.string.popular_product_end_error);
                                emptyText.setVisibility(View.VISIBLE);

                                // hasFilters2 acts as a "message already shown" flag, so the
                                // offline message appears once while the user stays near the end.
                                // It is cleared at 341 once the list scrolls back above the
                                // threshold, which lets the message show again.
                                if (!hasFilters2) {
                                    ProductActivity.this.showMessage(getString(R.string.check_internet));
                                    hasFilters2 = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        ErrorReportTask errorReport = new ErrorReportTask(
                                ProductActivity.this, e,
                                ErrorConstants.reportTag,
                                ErrorConstants.reportSubTag, this.getClass().getSimpleName());
                        errorReport.execute();
                    }

                } else {
                    hasFilters2 = false;
                    footerProgressBar.setVisibility(View.GONE);
                }

            }
        }));
        progressBar = findViewById(R.id.product_image_progressBar);
        messenger = new Messenger(new ProductActivity.MessageHandler());
        sortItems = new ArrayList<>();
        headerLayout = findViewById(R.id.linear_layout_sort);
        filterBar = findViewById(R.id.linear_layout_filter);
        sortText = findViewById(R.id.textView_sort);
        filterText = findViewById(R.id.textView_filter);
        filterIcon = findViewById(R.id.imageview_filter_img);
        rightIcon = findViewById(R.id.imageview_sort_img);
        sortListener = new ProductActivity.SortClickListener();
        headerLayout.setOnClickListener(sortListener);
        sortText.setOnClickListener(sortListener);
        filterListener = new ProductActivity.FilterClickListener();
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
        loadMoreEnabled = resourceHelper.getBoolean(getString(R.string.tag_shopify_currency), false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("PLPg-error_screen_retry_btn");
                contentLayout.setVisibility(View.GONE);
                productList.setVisibility(View.INVISIBLE);
                if (connectivity.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // LIMESPOT sources retry through message 59 using the layout's id, so
                    // layoutModel must be non-null on this path. Every other source retries
                    // through message 12 with an empty bundle.
                    if (sourceType.equals("LIMESPOT")) {
                        Bundle b = new Bundle();
                        b.putString("TAG", "LIMESPOT");

                        // The type extra is added only when extra details exist, so the receiver
                        // may find it absent.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            b.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }

                        b.putString("ID", layoutModel.getId());
                        b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendMessage(59, b);
                    } else {
                        Bundle b = new Bundle();
                        sendMessage(12, b);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                view.startAnimation(retryAnimation);

            }
        });

        layoutVersion = resourceHelper.getString("layout_id", "version_1");
        loadPageConfig();

        applyLayoutVersion();
        categoryRecyclerView.bringToFront();
    }

    /**
     * Runs after the init broadcast and re-applies image sizing, layout version, background and
     * out-of-stock settings to the live screen.
     */
    private void reloadConfig() {
        instance = this;
        isActive = true;

        if (AppSettings.config.getImageConfigModel() != null) {
            imageConfig = AppSettings.config.getImageConfigModel();

            // A missing or non-positive config value leaves the previous halfWidthPx unchanged.
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        refreshLayout();

        layoutVersion = resourceHelper.getString("layout_id", "version_1");
        transparentBackground = resourceHelper.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    private void setupCategoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            String cId = intent.getStringExtra("ID");

            categoryId = cId;
        }

        CategoryAdapter adapter = new CategoryAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View v, int position) {
                String cId = categories.get(position).getCategory_id();

                // Picking the category that is already selected does nothing. An empty categoryId
                // counts as a change, so the first pick always loads.
                boolean isCategoryChanged = TextUtils.isEmpty(categoryId) || !categoryId.equals(cId);

                if (isCategoryChanged) {
                    category = categories.get(position);

                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));

                    categoryId = categories.get(position).getCategory_id();
                    // The outer field is written through ProductActivity.this because the local
                    // isCategoryChanged shadows it.
                    ProductActivity.this.isCategoryChanged = false;
                    // Switching category drops filters, sort order and sort index before products
                    // are reset and reloaded. Otherwise the old selections would apply to the new
                    // category.
                    if (filters != null)
                        filters.clear();
                    filtersApplied = false;

                    sortOrder = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();

                    if (ProductActivity.this.productAdapter != null) {
                        resetProducts();
                    }


                    if (connectivity.isConnected()) {
                        emptyText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);

                        loadProducts2();
                        categoryRecyclerView.e(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }

            }
        }, transparentBackground);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(manager);
        categoryRecyclerView.setAdapter(adapter);

        // If no category matches categoryId, position 0 stays selected. If several match, the last
        // one wins.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryPosition = i;
            }
        }

        categoryRecyclerView.e(selectedCategoryPosition);
    }

    /**
     * Decides how many of the grid's 2 columns an item takes; 2 means a full-width row. When
     * bannerInterval is -1, only positions found in jsonByPosition go full width. Otherwise a
     * full-width row falls wherever the adjusted position is a multiple of bannerInterval + 1. For
     * example, with bannerInterval 4, no header and no JSON entries, position 4 becomes 5, and 5 %
     * 5 == 0, so positions 4, 9, 14 and so on span the whole row.
     */
    private int getSpanSize(int position) {
        if (bannerInterval == -1) {
            return getBannerSpan(position);
        }

        // Without a header the count starts at 1, so the first full-width slot is index
        // bannerInterval rather than index 0. With a header the raw position is used, because
        // index 0 is already taken by the header.
        int updatedPosition = (position + 1);

        if (hasHeader) {
            updatedPosition = position;
        }

        // For a position that is not itself a JSON entry, the whole size of jsonByPosition is
        // subtracted, not only the entries before it. For example, with 2 entries, position 9 and
        // no header gives 10 - 2 = 8.
        if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position)) {
            updatedPosition = updatedPosition - jsonByPosition.size();
        }
        if (updatedPosition % (bannerInterval + 1) == 0) {
            return 2;
        } else {
            return getBannerSpan(position);
        }
    }

    private int getBannerSpan(int position) {
        return jsonByPosition != null && jsonByPosition.containsKey(position) ? 2 : 1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem item2 = menu.findItem(R.id.action_cart);
        // The grid/list toggle is always hidden here, and the cart action is always shown.
        item.setVisible(false);
        item2.setVisible(true);
        View view = item2.getActionView();

        // cartBadge is assigned here, before updateCartBadge uses it. Calling updateCartBadge
        // before the menu is prepared would find it unset.
        cartBadge = view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject details = new JSONObject();
                    details.put("feature_name",
                            priceFormatter.getFeatureName(getString(R.string.config_shop_cart)));
                    // The cart screen is opened as container "2" inside MainActivityContainer,
                    // with the shop-cart feature name passed as JSON.
                    details.put("container_id", "2");
                    Intent cartIntent = new Intent(getApplicationContext(),
                            MainActivityContainer.class);
                    cartIntent.putExtra("feature_details", details.toString());
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                } catch (Exception ex) {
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
        if (localCart != null) {
            int count = CartUtils.Companion.getCartCount(localCart);
            // A zero count shows an empty badge instead of "0".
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
    public void onActivityResult(int requestCode, Intent data) {

        // The request code is ignored, so every result delivered here is treated as a filter
        // result.
        handleFilterResult(data);
    }
}
