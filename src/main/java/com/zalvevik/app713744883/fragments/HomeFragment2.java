package com.zalvevik.app713744883.fragments;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.customView.CustomMarginDecorationGrid;
import privaza.android.baselib.customView.CustomMarginDecorationList;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ConfigHolder;
import privaza.android.baselib.utils.Logger;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.browser.BrowserLauncher;
import ecommerce.plobalapps.shopify.checkout.api.ApiRequest;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import org.json.JSONArray;
import com.zalvevik.app713744883.checkout.AppPreferences;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ShopConfig;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.ResizeTransformation;
import android.os.CountDownTimer;
import androidx.core.content.ContextCompat;
import ecommerce.plobalapps.shopify.operations.ProductListOperation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import privaza.android.baselib.ImageResizeTransformation;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import java.util.Map;
import org.json.JSONException;
import privaza.android.baselib.model.ShoppingCartItem;
import android.annotation.SuppressLint;
import android.util.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import ecommerce.plobalapps.shopify.checkout.limespot.LimespotInitializer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.BaseConstants;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.webkit.JavascriptInterface;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.Locale;
import privaza.android.baselib.utils.LocalCartUtils;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import android.widget.FrameLayout;
import privaza.android.baselib.utils.AppData;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.FeatureFlags;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import privaza.android.baselib.customView.FlowLayout;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import privaza.android.baselib.common.AppSettings;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Home screen fragment showing the configured layout sections.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private Context context;
    /**
     * -1 until a wish list tap stores the tapped product's index.
     */
    private int selectedPosition = -1;
    /**
     * The adapter reads this list by position, so its order is the order of the sections on
     * screen.
     */
    public ArrayList<LayoutModel> layoutModels;
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout searchLayout;
    /**
     * Keyed by String.valueOf(layout position). The response handlers use the same key to find the
     * section views to update.
     */
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;
    private FragmentCommunication bannerLoader;
    private Button actionButton;
    boolean isLoading = false;
    private View emptyView;
    private TextView errorDescription;
    private Gson gson = new Gson();


    /**
     * Prefix for the log messages written by this fragment.
     */
    private String logPrefix = "HomPgNew-";
    private int halfScreenWidth;
    private boolean isFirstLoad = false;
    private boolean isRequestPending = false;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private Picasso picasso;
    private ImageConfigModel imageConfig;
    private PAEventLogger eventLogger;
    private String appFeatureId;
    private JSONObject customerConfig;
    private Utility utility;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppInfoHelper productLoader;



    //Wish List
    private CartManager wishlistManager;
    public boolean isRefreshing = false, isEmpty = false;
    private LocalCart localCart;
    private boolean showOutOfStock = true;
    private boolean hasSearchOnTop;
    /**
     * Counts the hidden sections (limit 0) at the top of the list. A section is treated as the
     * first visible one when its adapter position equals this count. Example: if positions 0 and 1
     * both have limit 0, the count becomes 2 and the section at position 2 gets the first-section
     * margins.
     */
    private int hiddenCount = 0;
    private TextView newUpdatesText;
    private ProgressDialog progressDialog = null;
    /**
     * Limespot layouts wait here while the session is being initialised. They are replayed and
     * cleared in onNext.
     */
    private List<LayoutModel> pendingLayouts = new ArrayList<>();
    private ArrayList<LayoutModel> displayedLayouts;
    private boolean locationPermissionRequested;
    private LocationManager locationManager;
    private boolean useShopifyCurrency;
    private boolean isMainActivityContainer;
    private CartService cartService;
    private ArrayList<IntegrationsModel> integrations;
    private AlertDialog alertDialog;
    private int retryCount = 0;

    /**
     * Bottom spacing applied after most sections.
     */
    int bottomMargin = 0;
    private boolean isReloadPending = false;

    private View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLogger.log(logPrefix + "new_updates_available_click-setOnClickListener");
            // Only while a refresh is held back: the stored layouts are shown, and
            // displayedLayouts is then nulled so the same set cannot be applied twice. Otherwise
            // the click just hides the notice.
            if (isRefreshing) {
                hiddenCount = 0;
                showLayouts(displayedLayouts);
                setLoading(false);
                displayedLayouts = null;
                isRefreshing = false;
            }
            newUpdatesText.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast always asks for the full section list. app_feature_id is added only when
            // it is non-empty.
            try {
                JSONObject requestParams = new JSONObject();
                if (!TextUtils.isEmpty(appFeatureId)) {
                    requestParams.put("app_feature_id", appFeatureId);
                }
                requestParams.put("send_list", true);
                fetchHomeConfig(requestParams);
            } catch (Exception e) {

            }
        }
    };

    private com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener bannerClickListener = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int position, BannerModel model) {
            handleBannerClick(getString(R.string.tag_type_banner), model, position);
        }
    };

    // Loads the sections that were waiting for the LimeSpot API call
    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each waiting section is fetched once and the list is then cleared, so a later
            // broadcast with nothing queued does nothing.
            if (pendingLayouts != null && pendingLayouts.size() > 0) {
                for (int i = 0; i < pendingLayouts.size(); i++) {
                    LayoutModel layoutModel = pendingLayouts.get(i);
                    requestLimespotProducts(layoutModel);
                }
                pendingLayouts.clear();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout parameters declared on the XML root are not applied.
        View view = inflater.inflate(R.layout.home_screen_new, null);
        AppLogger.log(logPrefix + "onCreateView");

        halfScreenWidth = computeHalfScreenWidth();
        Logger.log(logPrefix, "Half Screen Width : " + halfScreenWidth);
        adapter = new HomeAdapter();
        eventLogger = PAEventLogger.getInstance(activity);
        picasso = ImageLoaderProvider.getImageLoader(activity);
        wishlistManager = CartManager.getInstance(activity);
        productLoader = AppInfoHelper.getInstance();
        emptyView = view.findViewById(R.id.error_HomeScreen);
        actionButton = (Button) view.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) view.findViewById(R.id.error_screen_description);
        searchLayout = (RelativeLayout) view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        newUpdatesText = view.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // This cast throws ClassCastException unless the activity implements
        // FragmentCommunication.
        bannerLoader = (FragmentCommunication) activity;
        fragmentCommunication = bannerLoader;
        appInfoHelper = productLoader;
        recyclerView = (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager mLayoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        gridDecoration = new CustomMarginDecorationGrid(activity);
        listDecoration = new CustomMarginDecorationList(activity);
        useShopifyCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        bottomMargin = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The progress dialog is built only once, so a recreated view keeps the existing one.
        if (alertDialog == null) {
            alertDialog = AnalyticsTracker.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        integrations = new ArrayList<>();
        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();
        // && binds tighter than ||, so either the theme's search-on-top flag or menu type "7"
        // alone turns on the top search bar and its scroll hiding.
        if (ConfigHolder.config.getMenuThemeModel() != null && ConfigHolder.config.getMenuThemeModel().isShow_search_on_top()
                || !TextUtils.isEmpty(ConfigHolder.config.getMenu_type()) && ConfigHolder.config.getMenu_type().equalsIgnoreCase("7")) {
            ImageView searchImageView = (ImageView) view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            if (sharedPreferences.getBoolean(getString(R.string.barcode_scanner), false)) {
                searchImageView.setImageResource(R.drawable.barcode_search);
            }
            searchImageView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });
            recyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchLayout, null));
        }
        bannerSections = new LinkedHashMap<>();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        JSONObject requestParams = new JSONObject();

        try {
            Bundle args = getArguments();
            if (args != null) {
                // With org.json, putting a null value removes the key, so a missing argument
                // leaves app_feature_id out of the request.
                appFeatureId  = args.containsKey("app_feature_id") ? args.getString("app_feature_id") : null;
                requestParams.put("app_feature_id", appFeatureId);
            }
            // The section list is requested only when no layouts are already held.
            if (layoutModels != null && layoutModels.size() > 0) {
                requestParams.put("send_list", false);
            } else {
                requestParams.put("send_list", true);
            }
        } catch (Exception e) {

        }
        recyclerView.setAdapter(adapter);
        // The first fetch runs 500 ms after the view is set up. The same requestParams object is
        // reused by the retry button below.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchHomeConfig(requestParams);
            }
        }, 500);

        sendRequest(11, null);
        sendRequest(38, null);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log(logPrefix + "mBtnRetry-setOnClickListener");

                    // Retry hides the error and refetches only when the network is available.
                    // Otherwise it only updates the error text.
                    if (HomeFragment2.this.networkChecker.isConnected()) {

                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        fetchHomeConfig(requestParams);
                    } else {
                        showError(getString(R.string.check_internet));
                    }

                } catch (Exception e) {

                }
                // The animation runs after the try block, so it plays even when the retry path
                // throws.
                v.startAnimation(clickAnimation);
            }
        });
        LocalBroadcastManager.getInstance(activity).registerReceiver(initUpdateReceiver,
                new IntentFilter("home_init_update_broadcast"));

        LocalBroadcastManager.getInstance(activity).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));

        utility = Utility.getInstance(activity);
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        if(ConfigHolder.config.getImageConfigModel()!=null){
            imageConfig = ConfigHolder.config.getImageConfigModel();
        }
        // is_MainActivityContainer stays false when the arguments or the key are absent.
        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey("is_MainActivityContainer")){
                isMainActivityContainer = args.getBoolean("is_MainActivityContainer", false);
            }
        }
        readShowVideoSetting();

        // requireNonNull throws when the fragment is no longer attached to an activity.
        appUtils.trackScreen(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));
        return view;
    }

    /**
     * Uses system-wide display metrics in pixels. Integer division drops the odd pixel, e.g. 1081
     * becomes 540.
     */
    private int computeHalfScreenWidth() {
        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return deviceWidth / 2;
    }

    /**
     * This only shows the error view and its text. The retry path hides it again before
     * refetching.
     */
    private void showError(String message) {
        emptyView.setVisibility(View.VISIBLE);
        errorDescription.setText(message);
    }

    /** Shows the given sections, in their order, in place of the ones on screen. */
    private void showLayouts(ArrayList<LayoutModel> layouts) {
        layoutModels = layouts;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** While loading, the progress dialog shows; otherwise the dialogs are dismissed. */
    private void setLoading(boolean loading) {
        isLoading = loading;
        if (loading) {
            if (alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else {
            dismissDialogs();
        }
    }

    /**
     * Sections a home screen loaded (with their products), kept for the next home screen while
     * the app details list the same sections (cachedLayoutsJson); dropped after a cart change.
     */
    private static ArrayList<LayoutModel> cachedLayouts;
    private static String cachedLayoutsJson;
    /** The app details' home sections (JSON) the list on screen was made from. */
    private String shownLayoutsJson;
    /** Whether product cards mark products that have a video (setting show_video). */
    private boolean showVideo;

    /**
     * Shows the home sections of the app details (AppGlobals, read at start), in their order;
     * each gets its index as position, which the section replies use to find their rows. With
     * "send_list" false while sections are shown, changed sections wait behind the "new updates"
     * notice (displayedLayouts). Sections an earlier home screen loaded are shown again with
     * their products while the app details still hold the same ones. No sections: the error view.
     */
    private void fetchHomeConfig(JSONObject requestParams) {
        if (!isAdded()) {
            return;
        }
        JSONArray source = privaza.android.baselib.utils.AppGlobals.appDetails.getHome_layouts();
        String json = source.toString();
        if (!requestParams.optBoolean("send_list", true) && layoutModels != null && layoutModels.size() > 0) {
            if (!json.equals(shownLayoutsJson)) {
                displayedLayouts = numberSections(LayoutModel.listFromJson(source));
                shownLayoutsJson = json;
                isRefreshing = true;
                newUpdatesText.setVisibility(View.VISIBLE);
            }
            return;
        }
        ArrayList<LayoutModel> layouts = cachedLayouts != null && json.equals(cachedLayoutsJson)
                ? cachedLayouts : LayoutModel.listFromJson(source);
        shownLayoutsJson = json;
        if (layouts.isEmpty()) {
            showError(getString(R.string.msg_default_error));
            return;
        }
        hiddenCount = 0;
        showLayouts(numberSections(layouts));
    }

    /** Each section's position becomes its index in the list. */
    private static ArrayList<LayoutModel> numberSections(ArrayList<LayoutModel> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setPosition(i);
        }
        return layouts;
    }

    /**
     * The menus call it when the home page shows again or must refresh: the sections are read
     * again, as the home_init_update broadcast does. Before the view exists onCreateView loads them.
     */
    public void loadData() {
        if (getView() == null) {
            return;
        }
        JSONObject requestParams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(appFeatureId)) {
                requestParams.put("app_feature_id", appFeatureId);
            }
            requestParams.put("send_list", true);
        } catch (JSONException ignored) {
            // plain values
        }
        fetchHomeConfig(requestParams);
    }

    /**
     * The search bar: the barcode scanner when it is switched on (setting barcode_scanner) and the
     * camera was not refused (has_camera_permission), else the search screen (CONTAINER_SEARCH).
     */
    private void openSearch() {
        if (sharedPreferences.getBoolean(getString(R.string.barcode_scanner), false)
                && sharedPreferences.getBoolean(getString(R.string.has_camera_permission), true)) {
            Intent intent = new Intent(activity, com.zalvevik.app713744883.vision.barcode.BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            startActivity(intent);
            return;
        }
        try {
            JSONObject feature = new JSONObject();
            feature.put("container_id", "CONTAINER_SEARCH");
            feature.put("feature_name", getString(R.string.search));
            Intent intent = new Intent(activity, MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (JSONException ignored) {
            // plain values
        }
    }

    private void readShowVideoSetting() {
        showVideo = sharedPreferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Reply 10 (a card's wish list tap; its icon and message changed on the tap): the card
     * (product_position in the section at adapter_position) is drawn again from the wish list.
     */
    private void handleWishlistResponse(Message msg) {
        Bundle data = msg.getData();
        HomeAdapter.ImageLoadListener section = bannerSections.get(String.valueOf(data.getInt("adapter_position")));
        if (section != null && section.productAdapter != null) {
            section.productAdapter.notifyItemChanged(data.getInt("product_position"));
        }
    }

    /**
     * After a section's reply: once no section waits for its products, the page counts as loaded
     * (openFeatureScreen then opens features itself) and, with keep, the sections are kept with
     * their products for the next home screen.
     */
    private void cacheLayoutsIfLoaded(boolean keep) {
        if (layoutModels == null) {
            return;
        }
        for (LayoutModel layout : layoutModels) {
            if (layout.isIs_request_sent()) {
                return;
            }
        }
        layouts_loaded = true;
        if (keep) {
            cachedLayouts = layoutModels;
            cachedLayoutsJson = shownLayoutsJson;
        }
    }

    /** After a cart change from a card: the kept sections are dropped and the progress dialogs end. */
    private void clearCacheWithProgress() {
        cachedLayouts = null;
        cachedLayoutsJson = null;
        dismissDialogs();
    }

    /**
     * Loads the products' prices again from the Storefront into the models; then the whole row is
     * drawn again (refreshRow), or one card's price and compare-at texts are set from its first
     * variant.
     */
    private void loadProductPrices(final ArrayList<ProductModel> products, final ProductListAdapter adapter, final boolean refreshRow,
                                   final TextView priceText, final TextView mrpText) {
        productLoader.loadProductDetails(activity.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                if (refreshRow) {
                    adapter.notifyDataSetChanged();
                } else if (products.get(0).getVariantList() != null && products.get(0).getVariantList().size() > 0) {
                    Variant variant = (Variant) products.get(0).getVariantList().get(0);
                    priceText.setText(appUtils.formatPrice(String.valueOf(variant.getPrice())));
                    if (variant.getOriginal_price() > 0) {
                        mrpText.setText(appUtils.formatPrice(String.valueOf(variant.getOriginal_price())));
                    }
                }
            }

            @Override
            public void onTaskFailed(Object object) {
            }
        });
    }

    /**
     * The first sticker of the settings (product_image_sticker: [{show, conditions, type "image",
     * url, position}]) whose conditions the variant and product meet is shown on the card, at its
     * position over the product image; with none the sticker layout is hidden.
     */
    private void applyProductSticker(LinearLayout stickerLayout, final ImageView stickerImage, TextView stickerTitle, Variant variant,
                                     ProductModel product, ImageView productImage, final DotProgressBar progressBar) throws JSONException {
        stickerLayout.setVisibility(View.GONE);
        String stickers = sharedPreferences.getString("product_image_sticker", "");
        if (TextUtils.isEmpty(stickers)) {
            return;
        }
        JSONArray list = new JSONArray(stickers);
        ConfigModel subject = new ConfigModel();
        subject.object1 = variant;
        subject.object2 = product;
        for (int i = 0; i < list.length(); i++) {
            JSONObject sticker = list.getJSONObject(i);
            JSONArray conditions = sticker.optJSONArray("conditions");
            if (!sticker.optBoolean("show") || conditions == null || conditions.length() == 0
                    || !productLoader.matchesConditions(conditions, subject)) {
                continue;
            }
            stickerLayout.setVisibility(View.VISIBLE);
            stickerTitle.setVisibility(View.GONE);
            stickerLayout.bringToFront();
            if ("image".equalsIgnoreCase(sticker.optString("type")) && !TextUtils.isEmpty(sticker.optString("url"))) {
                progressBar.setVisibility(View.VISIBLE);
                picasso.load(sticker.optString("url")).into(stickerImage, new Callback() {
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
            if (sticker.has("position")) {
                AnalyticsTracker.positionSticker(stickerLayout, sticker.optString("position"), productImage);
            }
            return;
        }
    }

    /**
     * A banner grid (banner_grid): the section's banners, at most its limit, two to a row
     * (BannerPagerAdapter: image and title; a tap opens the banner's target).
     */
    private void bindProductGrid(HomeAdapter.CollectionHolder holder, LayoutModel layoutModel) {
        holder.collectionsLayout.removeAllViews();
        ArrayList<BannerModel> banners = layoutModel.getList();
        if (banners == null || banners.isEmpty()) {
            holder.collectionsLayout.setVisibility(View.GONE);
            return;
        }
        LayoutModel grid = new LayoutModel();
        grid.setDisplay_title(layoutModel.isDisplay_title());
        grid.setList(new ArrayList<>(banners.subList(0, Math.min(banners.size(), layoutModel.getLimit()))));
        holder.collectionsLayout.setVisibility(View.VISIBLE);
        holder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
        View gridLayout = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
        RecyclerView gridView = gridLayout.findViewById(R.id.product_recyclerview);
        gridView.setLayoutManager(new GridLayoutManager(activity, 2));
        gridView.setNestedScrollingEnabled(false);
        gridView.setAdapter(new BannerPagerAdapter(grid));
        holder.collectionsLayout.addView(gridLayout);
    }

    /**
     * A data-source section (data_source_api): its URL is read once (GET; JSON: an array of
     * layout objects, or an object holding them under "layouts"), and the sections it gives take
     * its place in the list (populateRecyclerView); a failed read drops it.
     */
    private void loadHomeLayout(final String url, int position, HomeAdapter.CollectionHolder holder) {
        holder.collectionsLayout.removeAllViews();
        final LayoutModel source = layoutModels.get(position);
        if (source.isIs_api_request_sent()) {
            return;
        }
        source.setIs_api_request_sent(true);
        io.reactivex.Observable.fromCallable(() -> ecommerce.plobalapps.shopify.checkout.api.Http.get(url, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String text) {
                        try {
                            Object json = new org.json.JSONTokener(text).nextValue();
                            JSONArray array = json instanceof JSONArray ? (JSONArray) json : ((JSONObject) json).optJSONArray("layouts");
                            ArrayList<LayoutModel> sections = new ArrayList<>(layoutModels);
                            int index = sections.indexOf(source);
                            if (index >= 0) {
                                sections.remove(index);
                                sections.addAll(index, LayoutModel.listFromJson(array));
                                populateRecyclerView(sections);
                            }
                        } catch (Exception e) {
                            populateRecyclerView(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        populateRecyclerView(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows the sections again after a data source: with layouts, those in their order; with null
     * (no network, or no answer) the current ones without the data-source sections. Runs after
     * the list's current layout pass, as a bind may call it.
     */
    private void populateRecyclerView(final ArrayList<LayoutModel> layouts) {
        recyclerView.post(() -> {
            if (!isAdded() || layoutModels == null) {
                return;
            }
            ArrayList<LayoutModel> sections = new ArrayList<>();
            for (LayoutModel layout : layouts != null ? layouts : layoutModels) {
                if (layouts != null || !"data_source_api".equals(layout.getType())) {
                    sections.add(layout);
                }
            }
            hiddenCount = 0;
            showLayouts(numberSections(sections));
        });
    }

    // Dispatches the service replies by their request code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 10, 55, 56 and 59 fall through to the default Handler handling.
            switch (msg.what) {
                case WISHLIST_RESPONSE:
                    handleWishlistResponse(msg);
                    break;
                case 56:
                case COLLECTION_RESPONSE:
                    handleCollectionResponse(msg);
                    break;
                case PRODUCTS_RESPONSE:
                    handleProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * replies are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    @Override
    protected Messenger replyMessenger() {
        return messenger;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    private AppInfoHelper appInfoHelper;

    private RelativeLayout rootLayout;
    private FragmentCommunication fragmentCommunication;

    private boolean layouts_loaded;

    /**
     * Opens the screen that the banner's type points to and logs the banner event.
     */
    private void handleBannerClick(String analyticsSource, BannerModel bannerModel, int bannerOperatingPosition) {
        // Any exception in the dispatch is sent through ErrorReportTask instead of crashing the
        // screen.
        try {
            // Type matching ignores case. A null type throws and is reported by the outer catch.
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                // The literal text "null" is treated the same as no URL.
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    JSONObject featureDetailsWithWebUrl = new JSONObject()
                            ;                        if (!TextUtils.isEmpty(bannerModel.getBanner_name())) featureDetailsWithWebUrl.put("feature_name", bannerModel.getBanner_name());
                            else featureDetailsWithWebUrl.put("feature_name", " ");
                            featureDetailsWithWebUrl.put("container_id", "4");
                            featureDetailsWithWebUrl.put("app_details", appInfoHelper.getAppDetails(activity));
                            JSONObject elementsJson = new JSONObject();
                            elementsJson.put("webview_url", bannerModel.getWeb_url());
                            featureDetailsWithWebUrl.put("elements_json", elementsJson);
                            Intent webViewIntent = new Intent(activity, MainActivityContainer.class);
                            webViewIntent.putExtra("feature_details", featureDetailsWithWebUrl.toString());
                            startActivity(webViewIntent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bannerModel.getWeb_url());
                    androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder =
                            new androidx.browser.customtabs.CustomTabsIntent.Builder();

                    intentBuilder.setToolbarColor(appUtils.getThemeColor());
                    intentBuilder.setShowTitle(true);
// set custom back arrow.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                    intentBuilder.setCloseButtonIcon(bitmap);
                    intentBuilder.addDefaultShareMenuItem();
                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), uri);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent;
                intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appInfoHelper.getProductFromBanner(bannerModel));
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                Intent intent;
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) ||
                    bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                Intent intent;
                intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("app_feature")) {
                AppPreferences preferences = AppPreferences.getInstance(activity.getApplicationContext());
                // The banner id is a "/"-separated path. The first segment is the key for the
                // stored feature details, and the rest walk into elements_json. For example,
                // "key/items/2" looks up "key", steps into elements_json.items, then takes element
                // 2 of that array.
                String[] featureConfig = bannerModel.getBanner_id().split("/");
                String previewParams = preferences.getFeatureDetails(featureConfig[0]);
                if (!TextUtils.isEmpty(previewParams)) {
                    JSONObject element = new JSONObject(previewParams);
                    CategoryModel categoryModel = null;
                    CategoryConfigModel categoryConfig = null;

                    String cat_id = "-1";
                    String layoutId = "";
                    // The layout id is passed on only when it equals the category_3 layout id.
                    // Otherwise it stays empty.
                    if (element.has("layout_id") && element.getString("layout_id").equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                        layoutId = element.getString("layout_id");
                    }
                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        //Depending upon the sub-menu path, get the Object from the JSONObject/JSONArray.
                        JSONObject ebjects = element.getJSONObject("elements_json");
                        String featureId = element.getString("feature_id");
                        String settingsType = "local";
                        if (ebjects.has("configuration")) {
                            JSONObject configObject = ebjects.getJSONObject("configuration");
                            if (configObject.has("type")) {
                                settingsType = configObject.getString("type");
                            }
                        }
                        Object object = ebjects;

                        //Get the desired Object.
                        for (int i = 1; i < featureConfig.length; i++) {
                            if (featureId.equals(getString(R.string.config_shop_categories))) {
                                // On the first segment, the theme config comes from that child
                                // object. Each later "configuration" found on a parent object is
                                // merged in over the previous result.
                                if (i == 1 && !ebjects.isNull(featureConfig[i]) && ebjects.get(featureConfig[i]) instanceof JSONObject) {
                                    categoryConfig = dynamicLayoutUtility.getCategoryThemeConfig(ebjects.getJSONObject(featureConfig[1]), null);
                                }
                                if (object instanceof JSONObject) {
                                    JSONObject parentObject = (JSONObject) object;
                                    // A missing key throws JSONException. The inner catch prints
                                    // it and no category opens.
                                    object = parentObject.get(featureConfig[i]);
                                    if (!parentObject.isNull("configuration")) {
                                        categoryConfig = dynamicLayoutUtility.getCategoryThemeConfig(parentObject.getJSONObject("configuration"), categoryConfig);
                                    }
                                } else if (object instanceof JSONArray) {
                                    JSONArray jsonArray = ((JSONArray) object);
                                    // A segment that is not all digits, or an empty array, leaves
                                    // object unchanged. An index past the end throws and is caught
                                    // like a missing key.
                                    if (featureConfig[i].matches("[0-9]+") && jsonArray != null && jsonArray.length() > 0) {
                                        object = jsonArray.get(Integer.parseInt(featureConfig[i]));
                                    }
                                }
                            }
                        }
                        //object is either of JSONObject/JSONArray, and can use it to create ArrayList<LayoutModel>
                        if (object instanceof JSONObject) {
                            categoryModel = dynamicLayoutUtility.getCategoryType(activity.getApplicationContext(), 0, (JSONObject) object, cat_id);
                        } else if (object instanceof JSONArray) {
                            JSONArray jEbjects = ((JSONArray) object);
                            if (jEbjects != null && jEbjects.length() > 0)
                                categoryModel = ((LayoutModel) dynamicLayoutUtility.getCategoryElementsList(activity, jEbjects, cat_id).get(0)).getCategoryModel();
                        }
                        //Set the CategoryType to SUB_CATEGORY if it is shop_categories with an api configuration
                        if (featureId.equals(getString(R.string.config_shop_categories)) && settingsType.equals("api")) {
                            if (categoryModel == null) categoryModel = new CategoryModel();
                            categoryModel.setCategoryType("sub_category");
                        }
                        appInfoHelper.openCategory(activity, categoryModel, categoryConfig, layoutId, bannerModel.getBanner_id(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {
                try {
                    String featureId = bannerModel.getBanner_id();
                    // Only the part before the first "/" is the lookup key. An id without "/" is
                    // used whole.
                    if (!TextUtils.isEmpty(featureId) && featureId.contains("/"))
                        featureId = featureId.split("/")[0];

                    String pref = appUtils.getFeatureJson(featureId);
                    if (!TextUtils.isEmpty(pref)) {
                        JSONObject details = new JSONObject(pref);

                        // Both keys must be present. A missing one throws, and the catch below
                        // ends the click with no screen and no event.
                        String app_feature_id = details.getString("app_feature_id");
                        String feature_id = details.getString("feature_id");
                        if (appUtils.isFeatureEnabled(app_feature_id)) {
                            // An empty app_feature_id falls through to openFeatureScreen with a
                            // fresh ConfigModel.
                            if (!TextUtils.isEmpty(app_feature_id)) {
                                Bundle extras = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "7");

                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "5");

                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "2");

                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "CONTAINER_CATEGORY");

                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "8");
                                    if (details.has("layout_id")) {
                                        String layout_id = details.getString("layout_id");
                                        if (!TextUtils.isEmpty(layout_id) && layout_id.contains(getString(R.string.layout_id_home_3))) {
                                            String banner_id = bannerModel.getBanner_id();
                                            if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                                String[] strings = banner_id.split("/");
                                                // Only the last path segment is kept, and only if it
                                                // is neither "configuration" nor "arrangement".
                                                // "key/a/b" stores "b"; "key/a/configuration" stores
                                                // nothing.
                                                for (int i = 1; i < strings.length; i++) {
                                                    String s = strings[i];
                                                    if (!s.equals("configuration") && !s.equals("arrangement")) {
                                                        if (i == strings.length - 1) {
                                                            extras.putString("_selectedapp_feature_id", s);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if ("32".equalsIgnoreCase(feature_id)) {
                                    details.put("container_id", "CONTAINER_SEARCH");

                                }
                                extras.putString("app_details", appInfoHelper.getAppDetails(activity).toString());
                                extras.putString("feature_details", details.toString());
                                extras.putString("app_feature_id", app_feature_id);

                                Intent webViewIntent = new Intent(activity, MainActivityContainer.class);
                                webViewIntent.putExtra("feature_details", details.toString());
                                webViewIntent.putExtra("TAG", extras);
                                activity.startActivity(webViewIntent);
                                // "no_event" suppresses this event. The banner promo event below
                                // is sent as well.
                                if (!analyticsSource.equals("no_event")) eventLogger.sendFeatureLinkedEvent(activity, app_feature_id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                            } else {
                                openFeatureScreen(details, feature_id, app_feature_id, new ConfigModel());
                                if (!analyticsSource.equals("no_event")) eventLogger.sendFeatureLinkedEvent(activity, app_feature_id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                            }
                        } else {
                            // For features the preferences do not list, the selected-feature
                            // bundle travels in configModel.object1 so openFeatureScreen can reuse
                            // it.
                            Bundle extras = null;
                            ConfigModel configModel = null;
                            configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                details.put("container_id", "8");
                                if (details.has("layout_id")) {
                                    String layout_id = details.getString("layout_id");
                                    if (!TextUtils.isEmpty(layout_id) && layout_id.contains(getString(R.string.layout_id_home_3))) {
                                        String banner_id = bannerModel.getBanner_id();
                                        if (!TextUtils.isEmpty(banner_id) && banner_id.contains("/")) {
                                            String[] strings = banner_id.split("/");
                                            for (int i = 1; i < strings.length; i++) {
                                                String s = strings[i];
                                                if (!s.equals("configuration") && !s.equals("arrangement")) {
                                                    if (i == strings.length - 1) {
                                                        extras = new Bundle();
                                                        extras.putString("_selectedapp_feature_id", s);
                                                        extras.putString("app_feature_id", app_feature_id);
                                                        configModel.object1 = extras;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            openFeatureScreen(details, feature_id, app_feature_id, configModel);
                            if (!analyticsSource.equals("no_event")) eventLogger.sendFeatureLinkedEvent(activity, app_feature_id, bannerModel.getBanner_name(), getString(R.string.source_screen_home));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                BrowserLauncher.openUrl(getActivity(), bannerModel.getWeb_url());
            }

            // This runs for every banner type, including unknown types and banners skipped for an
            // empty URL. It does not run if an earlier step threw. analyticsSource must not be
            // null.
            if (!analyticsSource.equals("no_event")) eventLogger.sendBannerPromoAnalytics(activity, analyticsSource, bannerModel, bannerOperatingPosition);

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE, getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Sets the same container_id mapping as the feature_link branch. Any exception here ends the
     * method with nothing opened and nothing reported.
     */
    public void openFeatureScreen(JSONObject details, String feature_id, String app_feature_id, ConfigModel configModel) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                details.put("container_id", "CONTAINER_IMAGES_GRID");

            } else if ("32".equalsIgnoreCase(feature_id)) {
                details.put("container_id", "CONTAINER_SEARCH");

            }

            // Once layouts are loaded the container activity is started directly. Before that, the
            // request is handed to fragmentCommunication with the "home_page" source.
            if (layouts_loaded) {
                Bundle extras = null;
                // object1 must be a Bundle. Any other type throws ClassCastException, which the
                // catch below absorbs.
                if (configModel != null && configModel.object1 != null) {
                    extras = (Bundle) configModel.object1;
                } else
                    extras = new Bundle();
                extras.putString("app_details", appInfoHelper.getAppDetails(activity).toString());
                extras.putString("feature_details", details.toString());
                extras.putString("app_feature_id", app_feature_id);
                Intent webViewIntent = new Intent(activity, MainActivityContainer.class);
                webViewIntent.putExtra("feature_details", details.toString());
                activity.startActivity(webViewIntent);
            } else {
                fragmentCommunication.onFeatureSelected(app_feature_id, "home_page", configModel);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * Inflates a web view for the layout and adds it to the parent layout.
     * A GET request loads the URL directly; for a POST request the returned HTML
     * is loaded with the layout URL as base URL.
     *
     * @param parentLayout
     */
    private void addWebViewToLayout(LinearLayout parentLayout, final LayoutModel layoutModel, boolean isHeader) {
        // The parent is made visible even when the layout URL is empty and nothing is added.
        parentLayout.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        if (!TextUtils.isEmpty(layoutModel.getUrl())) {
            final View layout = inflater.inflate(R.layout.webview_1_layout, null);

            final WebView webview = (WebView) layout.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = (DotProgressBar) layout.findViewById(R.id.webview_1_progressBar);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            webview.setLayoutParams(params);
            // Appends the app's native token to the default user agent.
            webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
            // setAcceptThirdPartyCookies exists only from API 21 on.
            if(Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
            }
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setJavaScriptEnabled(true);
            layout.setVisibility(View.VISIBLE);
            // The bridge is attached before the first load because shouldOverrideUrlLoading is not
            // called for the initial URL.
            webview.addJavascriptInterface(new HomeLayoutHolder(activity), "AndroidBridge");

            AddressModel addressModel = null;
            JSONObject appInfo = appInfoHelper.getCustomerDetails(activity.getApplicationContext(), addressModel);
            JSONObject params_json = new JSONObject();

            locationManager = (LocationManager) activity.getSystemService(Service.LOCATION_SERVICE);
            String requestType = "POST";
            try {
                // If any put fails, params_json may be sent without "json_data".
                appInfo.put("x-plobal-shop-url", ShopConfig.settings.getMyshopify_domain());
                appInfo.put("screen", "home_page");
                params_json.put("json_data", appInfo);
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                requestType = layoutModel.getExtra_details();
            }

            // requestType defaults to "POST" and is replaced by the layout's extra details when
            // set. Matching is case-sensitive, and any value other than "GET" or "POST" loads
            // nothing.
            switch (requestType) {
                case "GET":
                    webview.loadUrl(layoutModel.getUrl());
                    break;
                case "POST":
                    JSONObject header = new JSONObject();
                    try {
                        header.put("Version-No", String.valueOf(118L));
                    } catch (Exception e) {

                    }
                    ApiRequest apiRequest = new ApiRequest(layoutModel.getUrl(), params_json, header);
                    apiRequest.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
                        @Override
                        public void onNext(Object html) {
                            loadHtml((String) html);
                        }

                        public void loadHtml(String html) {
                            // An empty response loads nothing into the WebView.
                            if (!TextUtils.isEmpty(html)) {
                                // The layout URL serves as base URL, so relative links resolve
                                // against it. Pages reached from this HTML then pass the
                                // same-origin check.
                                webview.loadDataWithBaseURL(layoutModel.getUrl(),
                                        html,
                                        "text/html; charset=UTF-8", null, null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An API failure hides only the WebView and progress bar. The layout
                            // itself stays in the parent.
                            progressBar.setVisibility(View.GONE);
                            webview.setVisibility(View.GONE);

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error hides the whole inflated layout, not just the WebView.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                }

                // The "AndroidBridge" interface stays attached only while navigating within the
                // layout URL's origin and is removed for any other origin. Returning false lets
                // the WebView load the URL itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isSameOrigin(layoutModel.getUrl(), url)) {
                        view.addJavascriptInterface(new HomeLayoutHolder(activity), "AndroidBridge");
                    } else {
                        view.removeJavascriptInterface("AndroidBridge");
                    }
                    return false;
                }
            });
            // Each added web view is recorded under its layout id. integrations must be non-null
            // before this method runs.
            IntegrationsModel integrationsModel = new IntegrationsModel();
            integrationsModel.setIntegration_id(layoutModel.getId());
            integrationsModel.setDetailsObject(layout);
            integrations.add(integrationsModel);
            parentLayout.addView(layout);
        }
    }

    /**
     * Two URLs count as the same origin only when scheme and host match ignoring case and the
     * ports are equal. An empty URL, or a base URL with no host or scheme, always gives false.
     * Uri.getPort() returns -1 when no port is written, so an explicit port 443 and an omitted
     * port do not match.
     */
    private static boolean isSameOrigin(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Base height for banner pagers. Dynamic shelves use a quarter of it per shelf.
     */
    private int containerHeight;
    private boolean hasLoaded;



    /**
     * Builds banner rows from a layout model. A model with child models is handled by recursing
     * into each child, so every child gets its own horizontal row. Only a leaf model with no
     * children builds views.
     */
    private void addBannerImages(LinearLayout containerLayout, LayoutModel layoutModel,
                                 boolean isAddingSingleWidget) {
        containerLayout.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final Picasso picasso = ImageLoaderProvider.get(getContext());
        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int index = 0; index < layoutModel.getLayoutModels().size(); index++) {
                // Children are always added as rows (false), even when the parent call was adding
                // a single widget.
                addBannerImages(containerLayout, (LayoutModel) layoutModel.getLayoutModels().get(index), false);
            }
        } else {
            // Height per row is a quarter of the container, scaled by limit. For example,
            // containerHeight 800 gives 200, and limit 3 gives 600.
            int defaultHeight = containerHeight / 4;
            if (layoutModel.getLimit() > 0) {
                defaultHeight = defaultHeight * layoutModel.getLimit();
            }
            final int imageHeight = defaultHeight;
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            final ArrayList<BannerModel> bannerModels = layoutModel.getList();
            if (bannerModels != null && bannerModels.size() > 0) {
                // Each banner has weight 1 against a sum equal to the list size, so three banners
                // each take a third of the width. Banners skipped for an empty URL still count in
                // the sum and leave a gap.
                linearLayout.setWeightSum(bannerModels.size());
                for (int i = 0; i < bannerModels.size(); i++) {
                    final BannerModel bannerModel = bannerModels.get(i);
                    String bannerUrl = bannerModel.getBanner_url();
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        View v = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        v.setLayoutParams(layoutParams);
                        final ImageView errorView = v.findViewById(R.id.popular_offer_1);
                        // The tag holds the position in bannerModels, counting skipped banners,
                        // and the click handler reads it back.
                        v.setTag(i);
                        errorView.getLayoutParams().height = imageHeight;
                        // The match is exact and case-sensitive, so only "gif" takes this path,
                        // and this path has no retry step.
                        if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                            com.bumptech.glide.Glide.with(this)
                                    .load(bannerUrl)
                                    .timeout(30000)
                                    .error(R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .into(errorView);
                        } else {
                            // The first attempt is sized by imageHeight only. On failure it
                            // retries once with ResizeTransformation at screen width, and after a
                            // second failure it shows the no-image drawable.
                            picasso.load(bannerUrl)
                                    .resize(0, imageHeight)
                                    .into(errorView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // The callback can arrive after the fragment is
                                            // detached. Without this check the retry would run
                                            // against a host it no longer belongs to.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            picasso.load(bannerUrl)
                                                    .transform(new ResizeTransformation(activity,
                                                            screenWidth, imageHeight))
                                                    .into(errorView, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            errorView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    });
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = 0;
                                try {
                                    // The tag was set from the loop index, so parsing normally
                                    // succeeds. If it fails, index stays 0.
                                    index = Integer.parseInt(v.getTag().toString());
                                } catch (Exception e) {
                                    // keep the first position when the tag is not a number
                                }
                                handleBannerClick(getString(R.string.tag_type_promo),
                                        bannerModel, index);
                            }
                        });
                        // In single-widget mode each banner goes straight into the container and
                        // the row is never attached.
                        if (isAddingSingleWidget) {
                            containerLayout.addView(v);
                        } else {
                            linearLayout.addView(v);
                        }
                    }
                }
                if (!isAddingSingleWidget) {
                    containerLayout.addView(linearLayout);
                }
            } else {
                // A leaf with no banners hides the whole container, including rows already added
                // by earlier siblings.
                containerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the container with one view per collection banner, up to limit. Unlike
     * addBannerImages, it clears the container first, so calling it again does not stack
     * duplicates.
     */
    private void addCollectionImages(LinearLayout containerLayout, LayoutModel layoutModel) {
        final ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final Picasso picasso = ImageLoaderProvider.get(getContext());
            float weight = 0;

            if (layoutModel.getLimit() > 0) {
                // Each item gets an equal share of the width. For example, limit 4 gives 0.25
                // each. With limit 0 the loop never runs, so weight stays 0 unused.
                weight = 1 / (float) layoutModel.getLimit();
            }
            for (int i = 0; i < layoutModel.getLimit(); i++) {
                final BannerModel bannerModel = bannerModels.get(i);
                String bannerUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(bannerUrl)) {
                    View v;
                    // Layout "2" uses the circle layout and shows the banner name under the image.
                    if( layoutModel.getLayout_id().equalsIgnoreCase("2")){
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView=v.findViewById(R.id.home_page_collection_image_layout_textView);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            textView.setText(bannerModel.getBanner_name());
                            textView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = weight;
                    v.setLayoutParams(layoutParams);
                    final ImageView errorView = v.findViewById(R.id.popular_offer_1);
                    v.setTag(i);
                    // Layout "1" uses the container height minus the bottom margin dimension.
                    // Other layout ids keep the height the inflated layout sets.
                    int imageHeight = containerHeight - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if(layoutModel.getLayout_id().equalsIgnoreCase("1")){
                        errorView.getLayoutParams().height = imageHeight;
                    }else if(layoutModel.getLayout_id().equalsIgnoreCase("square")){
                        // A square tile is the screen width minus the margin on both sides. For
                        // example, 1080 - (16 + 16) = 1048.
                        imageHeight = screenWidth - ((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) +
                                (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        errorView.getLayoutParams().height = imageHeight;
                    }
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        com.bumptech.glide.Glide.with(this)
                                .load(bannerUrl)
                                .timeout(30000)
                                .error(R.drawable.icon_product_no_image)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                .into(errorView);
                    } else {
                        // A copy is needed for the anonymous callback, because imageHeight may be
                        // reassigned above.
                        int finalImageHeight = imageHeight;
                        picasso.load(bannerUrl)
                                .resize(0, imageHeight)
                                .into(errorView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // The callback may run after the fragment has left its
                                        // host, so the retry is skipped then.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        picasso.load(bannerUrl)
                                                .transform(new ResizeTransformation(activity, screenWidth, finalImageHeight))
                                                .into(errorView, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        errorView.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }
                                });
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = 0;
                            try {
                                index = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {
                                // keep the first position when the tag is not a number
                            }
                            handleBannerClick(getString(R.string.tag_type_promo),
                                    bannerModel, index);
                        }
                    });
                    containerLayout.addView(v);
                }
            }
        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * When true, every bind of a product card requests that product's prices on its own and writes
     * them straight into the card's two price views.
     */
    private boolean hasPendingLoad;

    private RelativeLayout sectionLayout;

    boolean isActive = false;
    public boolean isLoaded = false;
    public boolean isRefreshed = false;
    int loadCount = 0;

    /**
     * Rebuilds the banner row from scratch: removeAllViews runs first, so a second call (such as
     * the one from a finished countdown) replaces every banner instead of appending. A null or
     * empty list hides the container. The loop runs up to getLimit(), not up to the list size, so
     * the limit must not exceed the list size or get(i) throws.
     */
    private void showBanners(LinearLayout containerLayout, LayoutModel layoutModel) {
        final ArrayList<BannerModel> shopifyResponseBeanArrayList = layoutModel.getList();
        if (shopifyResponseBeanArrayList != null && shopifyResponseBeanArrayList.size() > 0) {
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            // Half the container height is used for the image, e.g. a containerHeight of 800 gives
            // 400.
            int height = containerHeight / 2;
            final Picasso picasso = ImageLoaderProvider.getImageLoader(getContext());
            // Each banner gets an equal share of the row, e.g. a limit of 4 gives each a weight of
            // 0.25. A limit of 0 leaves the weight at 0, and the loop below adds nothing.
            float weight = 0;

            if (layoutModel.getLimit() > 0) {
                weight = 1f / layoutModel.getLimit();
            }


            for (int i = 0; i < layoutModel.getLimit(); i++) {
                final BannerModel bannerModel = shopifyResponseBeanArrayList
                        .get(i);
                final String imagUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(imagUrl)) {
                    final View view;
                    // Layout id "2", compared ignoring case, picks the second announcement layout.
                    // Any other id uses the first.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(
                                R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = inflater.inflate(
                                R.layout.home_page_announcement_1_layout, null);
                    }

                    ImageView offerImage = view.findViewById(R.id.popular_offer_1);

                    final TextView day1Txt;
                    final TextView day2Txt;
                    final TextView hr1Txt;
                    final TextView hr2Txt;
                    final TextView min1Txt;
                    final TextView min2Txt;
                    final TextView sec1Txt;
                    final TextView sec2Txt;
                    day1Txt = view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    day2Txt = view.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    hr1Txt = view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    hr2Txt = view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    min1Txt = view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    min2Txt = view.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    sec1Txt = view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    sec2Txt = view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    TextView titleTxt = view.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // Stays empty when extra details are missing or not valid JSON. The parse
                    // error is swallowed, so such banners take the non-"fit" sizing below.
                    String layout_alignment_type = "";
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                        try {
                            JSONObject jsonObject = new JSONObject(layoutModel.getExtra_details());
                            if (jsonObject.has("layout_alignment_type")) {
                                layout_alignment_type = jsonObject.getString("layout_alignment_type");

                            }
                        } catch (Exception exc) {
                        }
                    }


                    // On screens with density up to 2.0, the inner layout gets top_margin_5 on
                    // every side. The layout params are cast to the type of the inner layout's
                    // parent in each layout file: LinearLayout for layout 2 and RelativeLayout for
                    // layout 1. Changing either XML parent makes these casts throw.
                    if (displaymetrics.density <= 2.0) {
                        RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTxt.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            titleTxt.setLayoutParams(layoutParams);
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams1.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(layoutParams1);
                        }
                    } else {
                        // On denser screens, only the "fit" alignment with layout 1 changes
                        // margins, using top_margin_12.
                        if (layout_alignment_type.equals("fit") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout.setLayoutParams(layoutParams);
                        }
                    }

                    // The index is read back as the click position in the listener below.
                    view.setTag(i);
                    int mainHeight = containerHeight;
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearParams.weight = weight;
                    if (layout_alignment_type.equals("fit")) {
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout layout = view.findViewById(R.id.home_page_announcement_layout);
                            layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            layout.setLayoutParams(layoutParams);
                            layout.getLayoutParams().height = height;
                            offerImage.getLayoutParams().height = height;
                        } else {
                            offerImage.getLayoutParams().height = height;
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            relativeLayout.setLayoutParams(layoutParams);
                            relativeLayout.getLayoutParams().height = mainHeight;
                        }
                    } else {
                        // Takes top_margin_2 off the half height, and layout 2 takes it off once
                        // more. With a half height of 400 and a 4 px margin, layout 1 gets 396 and
                        // layout 2 gets 392. mainHeight also loses home_layout_2_margin_bottom in
                        // this branch.
                        int quarterWidth = (height - (int) activity.getResources()
                                .getDimension(R.dimen.top_margin_2));
                        mainHeight -= (int) activity.getResources()
                                .getDimension(R.dimen.home_layout_2_margin_bottom);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout layout = view.findViewById(R.id.home_page_announcement_layout);
                            layout.getLayoutParams().height = quarterWidth -  (int) activity.getResources()
                                    .getDimension(R.dimen.top_margin_2);
                            offerImage.getLayoutParams().height = quarterWidth -  (int) activity.getResources()
                                    .getDimension(R.dimen.top_margin_2);
                        } else {
                            offerImage.getLayoutParams().height = quarterWidth;
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.getLayoutParams().height = mainHeight;

                        }
                    }

                    view.setLayoutParams(linearParams);
                    // Final copies captured by the image callbacks. In the non-"fit" branch
                    // mainHeight has already been reduced, so the first request and the retry both
                    // use the reduced height.
                    final int height1 = mainHeight;
                    final int width1 = width;
                    picasso.load(imagUrl)
                            .resize(0, height1)
                            .into(offerImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    if (isAdded()) {
                                        // retry with a resize transformation
                                        picasso.load(imagUrl)
                                                .transform(new ImageResizeTransformation(activity, width1, height1))
                                                .into(offerImage, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        //show placeholder image
                                                        offerImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }

                                }
                            });

                    boolean dateAvailAble = true;
                    try {
                        if (TextUtils.isEmpty(bannerModel.getStart_time()) || TextUtils.isEmpty(bannerModel.getEnd_time())) {
                            dateAvailAble = false;
                        }

                        if (dateAvailAble) {

                            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            // Formatting and then parsing in GMT with a pattern that has seconds
                            // but no milliseconds gives the same instant cut to whole seconds. For
                            // example, a value ending in 123 ms comes back ending in 000. Either
                            // time missing skips the countdown, and the banner is still added. A
                            // non-numeric time throws NumberFormatException, which the catch below
                            // absorbs.
                            Date startWithTimeZone = sdf.parse(sdf.format(Long.parseLong(bannerModel.getStart_time())));

                            Date endDateWithTimeZone = sdf.parse(sdf.format(Long.parseLong(bannerModel.getEnd_time())));

                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            // A Date holds an instant with no zone, so this is the current time
                            // whatever zone the Calendar was given.
                            Date currentDateWithTimeZone = c.getTime();

                            // The continue skips the click listener and addView, so an expired
                            // banner is never added to the row.
                            if (currentDateWithTimeZone.after(endDateWithTimeZone)) {
                                // offer already ended: the banner is not shown
                                continue;
                            }
                            //get difference and start countdown timer
                            if (startWithTimeZone.after(currentDateWithTimeZone)) {
                                //mean offer not started now
                                long difference = startWithTimeZone.getTime() - currentDateWithTimeZone.getTime(); // This will give difference in milliseconds
                                // The offer has not started yet. The countdown runs until the
                                // start time. onFinish then calls showBanners again, which
                                // rebuilds the whole row; on that pass the banner falls into the
                                // "sale ends in" branch below.
                                new CountDownTimer(difference, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        // Splits the remaining time into day, hour, minute and
                                        // second parts. For example, 93,784,000 ms gives 1 day, 2
                                        // h, 3 min and 4 s. 86,400,000 is the largest constant and
                                        // still fits in an int.
                                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                        long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long mins = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                                        long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

                                        // Each unit is shown as two digit views. A single digit
                                        // gets a leading "0". A zero value rewrites only the
                                        // second digit, and the first digit keeps whatever it
                                        // showed before. A value with more than two digits shows
                                        // only its first two.
                                        if (days != 0) {
                                            String dayString = String.valueOf(days);
                                            if (dayString.length() > 1) {
                                                day1Txt.setText(String.valueOf(dayString.charAt(0)));
                                                day2Txt.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                day1Txt.setText("0");
                                                day2Txt.setText(dayString);
                                            }
                                        } else {
                                            day2Txt.setText("0");
                                        }

                                        if (hours != 0) {
                                            String hoursString = String.valueOf(hours);
                                            if (hoursString.length() > 1) {
                                                hr1Txt.setText(String.valueOf(hoursString.charAt(0)));
                                                hr2Txt.setText(String.valueOf(hoursString.charAt(1)));
                                            } else {
                                                hr1Txt.setText("0");
                                                hr2Txt.setText(hoursString);
                                            }
                                        } else {
                                            hr2Txt.setText("0");
                                        }

                                        if (mins != 0) {
                                            String minString = String.valueOf(mins);
                                            if (minString.length() > 1) {
                                                min1Txt.setText(String.valueOf(minString.charAt(0)));
                                                min2Txt.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                min1Txt.setText("0");
                                                min2Txt.setText(minString);
                                            }
                                        } else {
                                            min2Txt.setText("0");
                                        }

                                        if (seconds != 0) {
                                            String secondString = String.valueOf(seconds);
                                            if (secondString.length() > 1) {
                                                sec1Txt.setText(String.valueOf(secondString.charAt(0)));
                                                sec2Txt.setText(String.valueOf(secondString.charAt(1)));
                                            } else {
                                                sec1Txt.setText("0");
                                                sec2Txt.setText(secondString);
                                            }
                                        } else {
                                            sec2Txt.setText("0");
                                        }
                                    }

                                    public void onFinish() {
                                        showBanners(containerLayout, layoutModel);
                                    }
                                }.start();

                            } else if (endDateWithTimeZone.after(currentDateWithTimeZone)) {
                                // The sale is running, so the title changes and the countdown runs
                                // to the end time. When it finishes, only this banner's view is
                                // removed and the rest of the row stays.
                                titleTxt.setText(getString(R.string.sale_ends_in));
                                long difference = endDateWithTimeZone.getTime() - currentDateWithTimeZone.getTime(); // This will give difference in milliseconds
                                new CountDownTimer(difference, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                        long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long mins = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                                        long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

                                        if (days != 0) {
                                            String dayString = String.valueOf(days);
                                            if (dayString.length() > 1) {
                                                day1Txt.setText(String.valueOf(dayString.charAt(0)));
                                                day2Txt.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                day1Txt.setText("0");
                                                day2Txt.setText(dayString);
                                            }
                                        } else {
                                            day2Txt.setText("0");
                                        }

                                        if (hours != 0) {
                                            String hoursString = String.valueOf(hours);
                                            if (hoursString.length() > 1) {
                                                hr1Txt.setText(String.valueOf(hoursString.charAt(0)));
                                                hr2Txt.setText(String.valueOf(hoursString.charAt(1)));
                                            } else {
                                                hr1Txt.setText("0");
                                                hr2Txt.setText(hoursString);
                                            }
                                        } else {
                                            hr2Txt.setText("0");
                                        }

                                        if (mins != 0) {
                                            String minString = String.valueOf(mins);
                                            if (minString.length() > 1) {
                                                min1Txt.setText(String.valueOf(minString.charAt(0)));
                                                min2Txt.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                min1Txt.setText("0");
                                                min2Txt.setText(minString);
                                            }
                                        } else {
                                            min2Txt.setText("0");
                                        }

                                        if (seconds != 0) {
                                            String secondString = String.valueOf(seconds);
                                            if (secondString.length() > 1) {
                                                sec1Txt.setText(String.valueOf(secondString.charAt(0)));
                                                sec2Txt.setText(String.valueOf(secondString.charAt(1)));
                                            } else {
                                                sec1Txt.setText("0");
                                                sec2Txt.setText(secondString);
                                            }
                                        } else {
                                            sec2Txt.setText("0");
                                        }

                                    }

                                    public void onFinish() {
                                        containerLayout.removeView(view);
                                    }
                                }.start();


                            }
                        }
                    } catch (Exception exception) {
                        // Any failure while reading or comparing the times lands here. The banner
                        // is then still added, just without a countdown.
                    }

                    // The position comes from the view's tag and falls back to 0 if the tag cannot
                    // be parsed.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(v.getTag().toString());
                            } catch (Exception exc) {
                            }
                            handleBannerClick(getString(R.string.tag_type_announcement), bannerModel, position);
                        }
                    });

                    // Reached only for banners with a non-empty image URL that have not expired.
                    containerLayout.addView(view);
                }

            }

        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Requests up to getLimit() products for this row and binds them into the row's adapter. Every
     * failure path ends the same way: an empty result, an exception, onError, or no network. In
     * each case it clears the request flags and hides the row's content layout.
     */
    private void loadProductRow(final LayoutModel layoutModel, final HomeAdapter.ImageLoadListener imageLoadListener) {
        if (networkChecker.isConnected()) {
            new ProductListOperation.Request(activity, new Bundle(), "", "", layoutModel.getId(), String.valueOf(layoutModel.getLimit())).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            ArrayList<ProductModel> productList = (ArrayList<ProductModel>) o;
                            handleProducts(productList);

                        }

                        public void handleProducts(final ArrayList<ProductModel> productList) {

                            try {
                                if (productList.size() > 0) {

                                    AppLogger.log(logPrefix + "_handleProductResponse");

                                    layoutModel.setProductModel(productList);
                                    // The limit shrinks to the number actually returned. If 10
                                    // were asked for and 6 came back, the limit becomes 6, and any
                                    // later request for this row asks for 6.
                                    layoutModel.setLimit(productList.size());
                                    imageLoadListener.productAdapter.bindProducts(layoutModel);
                                    imageLoadListener.productAdapter.notifyDataSetChanged();

                                    if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {
                                        imageLoadListener.progressBar.setVisibility(View.GONE);
                                        // At most one additional-details call is made per row. The
                                        // metafield call wins whenever identifiers exist. The
                                        // recommendations call runs only when there are none and
                                        // recommendations are enabled.
                                        boolean hasTried = false;
                                        if ((metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)) {
                                            hasTried = true;
                                            productLoader.loadProductDetails(activity.getApplicationContext(), productList, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(final Object response) {

                                                    if (imageLoadListener.productAdapter!= null) {
                                                        imageLoadListener.productAdapter.notifyDataSetChanged();
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object responseObject) {
                                                }
                                            });
                                        }

                                        if (!hasTried && useShopifyCurrency) {

                                            productLoader.loadProductDetails(activity.getApplicationContext(), productList, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(final Object response) {

                                                    if (imageLoadListener.productAdapter != null) {
                                                        imageLoadListener.productAdapter.notifyDataSetChanged();
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object responseObject) {
                                                    // Only a failed recommendations call dismisses the
                                                    // dialogs. A failed metafield call leaves them as
                                                    // they are.
                                                    dismissDialogs();

                                                }
                                            });
                                        }

                                        // Prices for this row are loaded only while hasPendingLoad
                                        // is set.
                                        if (hasPendingLoad) {
                                            loadProductPrices(productList, imageLoadListener.productAdapter, true, null, null);
                                        }


                                    } else {
                                        // hiddenCount only grows when the hidden row's position
                                        // equals the current count. It therefore counts an
                                        // unbroken run of hidden rows from the top, and only when
                                        // they are hidden in position order. With rows 0 and 1
                                        // hidden it becomes 2; a hidden row 3 after a shown row 2
                                        // leaves it at 2.
                                        if (layoutModel.getPosition() == hiddenCount) {
                                            hiddenCount++;
                                        }
                                        imageLoadListener.contentLayout.setVisibility(View.GONE);

                                    }
                                    // On success only the request flag is cleared, and the API
                                    // flag stays set. The failure paths clear both flags, so only
                                    // a failed row can have its API request sent again.
                                    layoutModel.setIs_request_sent(false);
                                } else {
                                    layoutModel.setIs_request_sent(false);
                                    layoutModel.setIs_api_request_sent(false);
                                    if (layoutModel.getPosition() == hiddenCount) {
                                        hiddenCount++;
                                    }
                                    imageLoadListener.contentLayout.setVisibility(View.GONE);
                                }


                            } catch (Exception exception) {
                                layoutModel.setIs_request_sent(false);
                                layoutModel.setIs_api_request_sent(false);
                                if (layoutModel.getPosition() == hiddenCount) {
                                    hiddenCount++;
                                }
                                imageLoadListener.contentLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Row state is touched only while the fragment is attached. An error
                            // after detaching leaves the flags as they were.
                            if (isAdded()) {
                                layoutModel.setIs_request_sent(false);
                                layoutModel.setIs_api_request_sent(false);
                                if (layoutModel.getPosition() == hiddenCount) {
                                    hiddenCount++;
                                }
                                imageLoadListener.contentLayout.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            //no network: hide this row
            layoutModel.setIs_request_sent(false);
            layoutModel.setIs_api_request_sent(false);
            if (layoutModel.getPosition() == hiddenCount) {
                hiddenCount++;
            }
            imageLoadListener.contentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Dismisses each dialog only if it exists and is showing, so it can be called any number of
     * times and does nothing when neither is shown.
     */
    final void dismissDialogs() {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Uses the picasso field rather than a loader fetched per call, as showBanners does. The
     * progress bar is hidden after a first-try success, a retry success or a final failure. If the
     * fragment is detached when the first try fails, no retry runs and the bar stays visible.
     */
    public void loadBannerImage(final String imagUrl, final ImageView imageView, final DotProgressBar progressBar, final int width, final int height) {
        picasso.load(imagUrl)
                .resize(0, height)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            // retry with a resize transformation
                            picasso.load(imagUrl)
                                    .transform(new ImageResizeTransformation(activity, width, height))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            //show placeholder image
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }

                    }
                });
    }
    private RelativeLayout relativeLayout;

    /**
     * Notifies every banner section's product adapter, in insertion order, before caching the
     * layouts. If the map is null or an entry fails, the error is reported and the caching step is
     * skipped.
     */
    public void refreshAdapters() {
        try {
            for (Map.Entry<String, HomeAdapter.ImageLoadListener> entry : bannerSections.entrySet()) {
                entry.getValue().productAdapter.notifyDataSetChanged();
            }
            cacheLayoutsIfLoaded(true);
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * A missing "product_position" key gives position 0. The text passed on is the value stored
     * under the add string's key.
     */
    public void addToCart4(Bundle b) {
        ShoppingCartItem shoppingCartItem = b.getParcelable(getString(R.string.cart_item));
        showCartResult(shoppingCartItem, R.string.add, b.getInt("product_position"), b.getString(getString(R.string.add)), b);
    }


    /**
     * Redraws the dots from scratch on each call, so it can be called again on every scroll. An
     * index outside 0 to size - 1 leaves every dot grey, and size 0 leaves the layout empty.
     */
    public void addIndicatorDots(LinearLayout indicatorLayout, int size, int currentIndex) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            // The dots are created with the application context, not the activity.
            ImageView bulletImage = new ImageView(activity.getApplicationContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));

            // The spacing is in raw pixels, not dp, so it looks narrower on dense screens.
            params.leftMargin = 12;
            bulletImage.setLayoutParams(params);
            if (i == currentIndex) {
                int circularColor = AppUtils.getThemeColor();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(circularColor);
                shape.setShape(GradientDrawable.OVAL);
                bulletImage.setBackground(shape);
            } else {
                int circularColor = Color.parseColor("#FFBBBBBB");
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(circularColor);
                shape.setShape(GradientDrawable.OVAL);
                bulletImage.setBackground(shape);
            }
            indicatorLayout.addView(bulletImage);
        }
    }

    private void bindStaggeredLayout(HomeAdapter.HorizontalHolder holder, LayoutModel staggredLayoutModel) {
        try {
            // All sizes below come from the full display width, not the width of the holder. With
            // a 1080 px display each column is 540 wide and 540 plus the adjust dimension tall.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = staggredLayoutModel.getLayoutModels();
            // Clearing first lets a recycled holder be bound again without keeping the previous
            // columns.
            holder.horizontalLayout.removeAllViews();
            // A weight sum of 2 with weight 1 per column lays out two columns side by side. A
            // third inner layout model would be squeezed into the same row.
            holder.horizontalLayout.setWeightSum(2f);
            ArrayList<BannerModel> list;
            String view_type;

            for (int j = 0; j < layoutModels.size(); j++) {
                LayoutModel verticalSectionLayoutModel = layoutModels.get(j);
                list = verticalSectionLayoutModel.getList();
                LinearLayout staggredTwoViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                LinearLayout.LayoutParams verticalViewParams = new LinearLayout.LayoutParams(width / 2, (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalViewParams.weight = 1f;

                staggredTwoViewLayout.setLayoutParams(verticalViewParams);

                for (int i = 0; i < list.size(); i++) {
                    BannerModel bannerModel = list.get(i);
                    view_type = bannerModel.getView_type();
                    // The view_type strings must match the data exactly, apart from case,
                    // including the "horizantal_large" spelling. An unknown type adds nothing, and
                    // a null type throws, which leaves the section half built.
                    if (view_type.equalsIgnoreCase("full")) {

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        int fullWidth = width / 2;
                        int fullHeight = (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        relativeLayoutParams.width = fullWidth;
                        relativeLayoutParams.height = fullHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView fullimageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        fullimageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(fullimageView, bannerModel, i);
                        AnalyticsTracker.INSTANCE.setupImageProgress(activity, fullimageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), fullimageView, fullbar, fullWidth, fullHeight);
                        staggredTwoViewLayout.addView(vgView);

                    } else if (view_type.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                        int horizentalWidth = width / 2;
                        // Half the column width by a quarter of the display, for example 540 by
                        // 270 on a 1080 px display.
                        int horizentalHeight = (width / 4);
                        relativeLayoutParams.width = horizentalWidth;
                        relativeLayoutParams.height = horizentalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.INSTANCE.setupImageProgress(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, horizentalWidth, horizentalHeight);
                        staggredTwoViewLayout.addView(vgView);
                    } else if (view_type.equalsIgnoreCase("normal")) {
                        LinearLayout staggredHorizentalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        staggredHorizentalViewLayout.setWeightSum(2);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                        // Square tiles a quarter of the display wide, for example 270 by 270, so
                        // two of them fill one column.
                        int normalWidth = width / 4;
                        int normalHeight = width / 4;
                        relativeLayoutParams.width = normalWidth;
                        relativeLayoutParams.height = normalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        LinearLayout.LayoutParams relativeLayoutParamsFill = new LinearLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        relativeLayoutParamsFill.weight = 1f;
                        vgView.setLayoutParams(relativeLayoutParamsFill);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.INSTANCE.setupImageProgress(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, normalWidth, normalHeight);

                        staggredHorizentalViewLayout.addView(vgView);

                        // A following "normal" banner shares this row and is consumed here
                        if (i + 1 < list.size()) {
                            BannerModel nextBannerModel = list.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("normal")) {
                                RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                int normalWidth1 = width / 4;
                                int normalHeight1 = (width / 4);
                                relativeLayoutParams1.width = normalWidth1;
                                relativeLayoutParams1.height = normalHeight1;

                                View vgView1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                                DotProgressBar fullbar1 = vgView1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView1 = vgView1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView1.setLayoutParams(relativeLayoutParams1);

                                LinearLayout.LayoutParams relativeLayoutParams1Fill = new LinearLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                relativeLayoutParams1Fill.weight = 1f;
                                vgView1.setLayoutParams(relativeLayoutParams1Fill);

                                setBannerClickListener(imageView1, nextBannerModel, i);
                                AnalyticsTracker.INSTANCE.setupImageProgress(activity, imageView1, fullbar1);

                                loadBannerImage(nextBannerModel.getBanner_url(), imageView1, fullbar1, normalWidth1, normalHeight1);
                                staggredHorizentalViewLayout.addView(vgView1);

                                // Skipping the paired banner keeps it from being drawn again as
                                // the first item of a new row. Both banners in the row are
                                // registered with the same position i.
                                i = i + 1;
                            }
                        }

                        staggredTwoViewLayout.addView(staggredHorizentalViewLayout);

                    } else if (view_type.equalsIgnoreCase("vertical_large")) {
                        LinearLayout staggredHorizentalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        // Tall tiles a quarter of the display wide and half tall, for example 270
                        // by 540, so two sit side by side.
                        int verticalWidth = width / 4;
                        int verticalHeight = width / 2;
                        relativeLayoutParams.width = verticalWidth;
                        relativeLayoutParams.height = verticalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.INSTANCE.setupImageProgress(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, verticalWidth, verticalHeight);
                        staggredHorizentalViewLayout.addView(vgView);

                        // A following "vertical_large" banner shares this row and is consumed here
                        if (i + 1 < list.size()) {
                            BannerModel nextBannerModel = list.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("vertical_large")) {
                                RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                int verticalWidth1 = width / 4;
                                int verticalHeight1 = width / 2;
                                relativeLayoutParams1.width = verticalWidth1;
                                relativeLayoutParams1.height = verticalHeight1;

                                View vgView1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                                DotProgressBar fullbar1 = vgView1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView1 = vgView1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView1.setLayoutParams(relativeLayoutParams1);

                                setBannerClickListener(imageView1, nextBannerModel, i);
                                AnalyticsTracker.INSTANCE.setupImageProgress(activity, imageView1, fullbar1);

                                loadBannerImage(nextBannerModel.getBanner_url(), imageView1, fullbar1, verticalWidth1, verticalHeight1);
                                staggredHorizentalViewLayout.addView(vgView1);
                                // Skipping the paired banner keeps it from being drawn again as
                                // the first item of a new row. Both banners in the row are
                                // registered with the same position i.
                                i = i + 1;
                            }
                        }
                        staggredTwoViewLayout.addView(staggredHorizentalViewLayout);
                    }
                }
                holder.horizontalLayout.addView(staggredTwoViewLayout);
            }
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    private void bindVerticalLayout(HomeAdapter.HorizontalHolder holder, LayoutModel verticalLayoutModel) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = verticalLayoutModel.getLayoutModels();
            // Clearing first lets a recycled holder be bound again without keeping the previous
            // columns.
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2f);
            ArrayList<BannerModel> list;
            for (int j = 0; j < layoutModels.size(); j++) {
                LayoutModel verticalSectionLayoutModel = layoutModels.get(j);
                list = verticalSectionLayoutModel.getList();
                LinearLayout staggredTwoViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                // The width is divided as an int before the cast, so the column is one
                // quarter-width slot per banner. With 1080 px and 3 banners that is 270 * 3 = 810
                // plus the adjust dimension.
                float heightFactor = (float) (width / 4) * list.size();
                LinearLayout.LayoutParams verticalViewParams = new LinearLayout.LayoutParams(width / 2, (int) (heightFactor + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalViewParams.weight = 1f;

                staggredTwoViewLayout.setLayoutParams(verticalViewParams);

                for (int i = 0; i < list.size(); i++) {
                    BannerModel bannerModel = list.get(i);
                    String view_type = bannerModel.getView_type();

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT
                    );
                    // Every banner is half the display wide and a quarter tall whatever its
                    // view_type, for example 540 by 270.
                    int fullWidth = width / 2;
                    int fullHeight = (int) (width / 4);
                    relativeLayoutParams.width = fullWidth;
                    relativeLayoutParams.height = fullHeight;

                    View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                    DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView fullimageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);

                    fullimageView.setLayoutParams(relativeLayoutParams);

                    setBannerClickListener(fullimageView, bannerModel, i);
                    AnalyticsTracker.INSTANCE.setupImageProgress(activity, fullimageView, fullbar);

                    loadBannerImage(bannerModel.getBanner_url(), fullimageView, fullbar, fullWidth, fullHeight);

                    staggredTwoViewLayout.addView(vgView);

                }
                holder.horizontalLayout.addView(staggredTwoViewLayout);
            }
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    private void bindSection(HomeAdapter.CollectionHolder collectionHolder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> collectionList = layoutModel.getList();
            int listSize = collectionList.size();
            // A limit at or below zero that is smaller than the list size copies nothing. The
            // section is then treated as empty and skipped by the next check.
            if (listSize > layoutModel.getLimit()) {
                ArrayList<BannerModel> collectionList1 = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    collectionList1.add(collectionList.get(i));
                }
                collectionList = collectionList1;
                listSize = collectionList.size();
            }

            // An empty list leaves the holder exactly as it was from its previous bind.
            if (listSize <= 0) {
                return;
            }

            String indicatorPosition = "", bannerCorner = "", bannerRatio = "";
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                try {
                    JSONObject extraObject = new JSONObject(layoutModel.getExtra_details());
                    if (extraObject.has("indicator_position")) {
                        indicatorPosition = extraObject.getString("indicator_position");
                    }
                    collectionHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The feature link is read when the text is clicked, not when the
                            // section is bound. A missing or empty link makes the click do
                            // nothing.
                            if (extraObject.has("feature_link")) {
                                String bannerId = null;
                                try {
                                    bannerId = extraObject.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(bannerId)) {
                                    BannerModel customClickBanner = new BannerModel();
                                    customClickBanner.setBanner_id(bannerId);
                                    customClickBanner.setType_of_banner("feature_link");
                                    // The click goes through the shared banner handler as a
                                    // synthetic feature_link banner at position 0, with no event
                                    // name.
                                    handleBannerClick("no_event", customClickBanner, 0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Malformed extra details are ignored
                }
            }
            if (layoutModel.getConfigurationBanner() != null) {
                JSONObject bannerObject = layoutModel.getConfigurationBanner();
                if (bannerObject != null) {
                    if (bannerObject.has("corner")) {
                        bannerCorner = bannerObject.getString("corner");
                    }
                    if (bannerObject.has("ratio")) {
                        bannerRatio = bannerObject.getString("ratio");
                    }
                    boolean viewAllShow = false;
                    // The view-all row is shown only when the flag is present and true. A
                    // configuration without it hides the row.
                    if (bannerObject.has("view_all_show")) {
                        viewAllShow = bannerObject.getBoolean("view_all_show");
                    }
                    if (viewAllShow) {
                        collectionHolder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        collectionHolder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Recycled holders keep their old children, so they are cleared before the new list is
            // added.
            collectionHolder.collectionsLayout.removeAllViews();

            int baseWidth = (AppUtils.getScreenWidth() / 2) - (int) getResources().getDimension(R.dimen.top_margin_9);
            float heightMultiplier = 1.0F;
            float widthMultiplier = 1.0F;
            int extraHeight = (int) getResources().getDimension(R.dimen.top_margin_100);

            if (!TextUtils.isEmpty(bannerRatio)) {
                try {
                    // A ratio without a colon still sets the first multiplier before the second
                    // index throws. So "3" scales the width by 3 and leaves the height multiplier
                    // at 1.
                    String[] ratioParts = bannerRatio.split(":");
                    heightMultiplier = Float.parseFloat(ratioParts[0]);
                    widthMultiplier = Float.parseFloat(ratioParts[1]);

                    // "2:1" first shrinks the base to three quarters and uses the smaller extra
                    // offset. With baseWidth 500 the base becomes 375, so items are 750 wide and
                    // 375 tall.
                    if (bannerRatio.equals("2:1")) {
                        int height = (int) (baseWidth * 0.75);
                        baseWidth = height;
                        extraHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                    }
                } catch (Exception e) {
                    // An unparsable ratio keeps the values read so far
                }
            }

            float infoBoxHeight = baseWidth * widthMultiplier;
            // The first ratio part ends up scaling the item width and the second part the height.
            // With baseWidth 500 and ratio "1:2", items are 500 wide and 1000 tall.
            float infoBoxWidth = baseWidth * heightMultiplier;
            int baseHeight = (int) infoBoxHeight;
            collectionHolder.collectionsLayout.getLayoutParams().height = baseHeight;

            View recyclerViewLayout = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            RecyclerView recyclerView = recyclerViewLayout.findViewById(R.id.product_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // The pending scroll is stored before the manager is attached and is applied on the
            // first layout, so the list opens at item 1 with this offset. This is why the dots
            // below start with index 1 highlighted.
            linearLayoutManager.scrollToPositionWithOffset(1, extraHeight);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            // The adapter is given a height 30 px less than the height set on the collections
            // layout.
            BannerSection horizontalProductAdapter = new BannerSection(collectionList, bannerCorner, baseHeight - 30, (int) infoBoxWidth);
            recyclerView.setAdapter(horizontalProductAdapter);

            collectionHolder.collectionsLayout.addView(recyclerViewLayout);


            if (!TextUtils.isEmpty(indicatorPosition)) {
                switch (indicatorPosition) {
                    case "bottom_overlap":
                        collectionHolder.indicatorLayout.setVisibility(View.VISIBLE);
                        // Fresh params replace any rules the indicator had from its layout, so the
                        // dots are pinned to the bottom of the collections layout with a margin.
                        RelativeLayout.LayoutParams parent_params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        parent_params.removeRule(RelativeLayout.BELOW);
                        parent_params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        parent_params.addRule(RelativeLayout.ALIGN_BOTTOM, collectionHolder.collectionsLayout.getId());
                        parent_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        collectionHolder.indicatorLayout.setLayoutParams(parent_params);
                        addIndicatorDots(collectionHolder.indicatorLayout, listSize, 1);
                        break;

                    case "bottom":
                        collectionHolder.indicatorLayout.setVisibility(View.VISIBLE);
                        addIndicatorDots(collectionHolder.indicatorLayout, listSize, 1);
                        // Raising the indicator keeps it drawn above siblings added earlier in the
                        // same parent.
                        collectionHolder.indicatorLayout.bringToFront();
                        break;
                    default:
                        break;
                }

                // Any non-empty indicator position, even one not handled above, resets the banner
                // layout to full width with no margins.
                RelativeLayout.LayoutParams parent_params1 = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                parent_params1.setMargins(0, 0, 0, 0);
                collectionHolder.bannerLayout.setLayoutParams(parent_params1);

            }
            // The listener is attached only when one of the indicator cases above made the dots
            // visible. Its dot count is fixed to the list size of this bind.
            if (collectionHolder.indicatorLayout.getVisibility() == View.VISIBLE) {
                final int size = listSize;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // State 0 is RecyclerView's idle state, so the dots are redrawn once per
                        // finished scroll, not per frame.
                        if (newState == 0) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // When no item is fully visible this returns -1, which matches no dot,
                            // so all dots are drawn grey.
                            int index = llm.findLastCompletelyVisibleItemPosition();
                            addIndicatorDots(collectionHolder.indicatorLayout, size, index);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        } catch (Exception ex) {
            // On any failure the section and its dots are hidden, not shown half built, and the
            // error is reported.
            collectionHolder.collectionsLayout.setVisibility(View.GONE);
            collectionHolder.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }
    private RelativeLayout headerLayout;



    /**
     * Banner taps are forwarded with the banner tag string and the tapped position.
     */
    private com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener bannerListener = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int position, BannerModel bannerModel) {

            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, position);

        }
    };

    private void bindTabBanner(HomeAdapter.CollectionHolder holder, LayoutModel layout) {

        try {
            ArrayList<LayoutModel> layoutModels = layout.getLayoutModels();
            holder.collectionsLayout.removeAllViews();

            View convertView = getLayoutInflater().inflate(R.layout.viewtype_tab_banner, null);
            TextView title = convertView.findViewById(R.id.tab_banner_title_textView);

            TextView itemTitle = convertView.findViewById(R.id.tab_banner_selected_banner_title_textView);
            LinearLayout carouselTitle = convertView.findViewById(R.id.tab_banner_item_title_linearLayout);
            AutoScrollViewPager viewPager = convertView.findViewById(R.id.tab_banner_item_viewPager);
            // Sets the pager height to the screen width, which makes the banner area square.
            viewPager.getLayoutParams().height = AppUtils.getScreenWidth();

            ImageView start = convertView.findViewById(R.id.tab_banner_item_start_imageView);
            ImageView end = convertView.findViewById(R.id.tab_banner_item_end_imageView);
            start.bringToFront();
            end.bringToFront();
            title.setText(layout.getName());
            // Each tab title is capped at an equal share of the screen minus a margin. Example:
            // 1080 px, 3 tabs and a 36 px margin give 324 px.
            int width = (int) ((AppUtils.getScreenWidth() / layoutModels.size()) - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < layoutModels.size(); i++) {


                final LayoutModel layoutModel = layoutModels.get(i);
                View viewItem = getLayoutInflater().inflate(R.layout.text_title, null);
                RelativeLayout textTitle_RelativeLayout = viewItem.findViewById(R.id.text_title_RelativeLayout);
                TextView textView = viewItem.findViewById(R.id.text_title_textView);
                textView.setMaxWidth(width);
                TextView viewById = viewItem.findViewById(R.id.text_title_selector_textView);
                textView.setText(layoutModel.getName());
                // The tab index is stored in the tag and copied to the pager's tag on selection.
                // The old selector and onPageSelected both read it back.
                viewItem.setTag(i);
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter bannerAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(context, layoutModel, HomeFragment2.this.bannerListener) {
                            @Override
                            public void loadImage(ImageView imageView, int position, BannerModel adapterItem) {


                            }
                        };
                        try {

                            // Hides the previously selected tab's marker. Errors here are ignored
                            // so the switch still happens.
                            if (viewPager.getTag() != null) {
                                int index = (int) viewPager.getTag();
                                if (index < carouselTitle.getChildCount()) {
                                    View viewAtPosition = carouselTitle.getChildAt(index);
                                    TextView selectedTextView = viewAtPosition.findViewById(R.id.text_title_selector_textView);
                                    selectedTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {

                        }

                        // Every tab click builds a fresh adapter and restarts at page 0.
                        viewPager.a(bannerAdapter, 0);
                        viewById.setVisibility(View.VISIBLE);
                        bannerAdapter.a();
                        viewPager.setTag(viewItem.getTag());
                        // Assumes every tab has at least one banner. This line is not inside a
                        // try.
                        itemTitle.setText(layoutModel.getList().get(0).getBanner_name());

                    }
                });

                // The first tab is preselected. The pager starts at page 0, so the back arrow
                // begins dimmed and disabled.
                if (i == 0) {

                    com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter bannerAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(context, layoutModel, HomeFragment2.this.bannerListener) {
                        @Override
                        public void loadImage(ImageView imageView, int position, BannerModel adapterItem) {

                        }
                    };
                    viewPager.a(bannerAdapter, 0);
                    viewById.setVisibility(View.VISIBLE);
                    bannerAdapter.a();
                    viewPager.setTag(viewItem.getTag());
                    start.setAlpha(0.3f);
                    start.setEnabled(false);
                    itemTitle.setText(layoutModel.getList().get(0).getBanner_name());
                }
                carouselTitle.addView(viewItem);
            }

            viewPager.getViewPager().addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int in) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {

                    try {

                        if (viewPager.getTag() != null) {
                            int index = (int) viewPager.getTag();
                            if (index < layoutModels.size()) {
                                LayoutModel model = layoutModels.get(index);
                                if (position == 0) {
                                    start.setAlpha(0.3f);
                                    start.setEnabled(false);
                                } else {
                                    start.setAlpha(1f);
                                    start.setEnabled(true);
                                }
                                // Maps the pager position back into the banner list. Example:
                                // limit 4 and position 9 give index 1. A limit of 0 throws, and
                                // the catch swallows it.
                                int tempPosition = (position % model.getLimit());


                                itemTitle.setText(model.getList().get(tempPosition).getBanner_name());
                            }
                        }
                    } catch (Exception ignored) {

                    }

                }
            });

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves back one page with animation. Reaching page 0 dims this arrow through
                    // onPageSelected.
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() - 1, true);
                }
            });

            end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves forward one page with animation.
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() + 1, true);
                }
            });

            holder.collectionsLayout.addView(convertView);
        } catch (Exception ex) {

            // Any setup failure is reported, and the section is left without the tab banner.
            new ErrorReportTask(context, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    private void setBannerClickListener(ImageView imageView, BannerModel model, int position) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }

    private void requestProducts(LayoutModel layoutModel) {

        // Sends when caching is off for this layout or no API request has been sent for it yet.
        boolean shouldSendRequest = false;
        if (layoutModel.isCache_disabled()) {

            shouldSendRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {

            shouldSendRequest = true;
        }

        if (shouldSendRequest) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_model", layoutModel);
            // Both flags are set before sending, so a second call before the reply does not resend
            // unless caching is disabled.
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            sendRequest(56, bundle);

            Logger.log(logPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        boolean shouldSendRequest = false;
        if (layoutModel.isCache_disabled()) {
            shouldSendRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            shouldSendRequest = true;
        }

        if (shouldSendRequest) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", "0");
            bundle.putParcelable("layout_model", layoutModel);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest(COLLECTION_RESPONSE, bundle);

            Logger.log(logPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }
    }

    private void queueLimespotRequest(LayoutModel layoutModel) {

        if (BaseConstants.Limespot.LIMESPOTENABLE) {

            boolean add = true;
            long currentTime = System.currentTimeMillis();
            // Stored expiry in milliseconds. The default 0 is always in the past, so the first
            // call queues and initialises.
            long old = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);

            // Request right away while the Limespot session is valid, otherwise queue until it is initialised
            if (!TextUtils.isEmpty(BaseConstants.Limespot.LIMESPOTUSERKEY) && currentTime < old) {

                add = false;
                requestLimespotProducts(layoutModel);
            }

            if (add) {
                pendingLayouts.add(layoutModel);

                // A static flag, so one initialisation at a time across all instances. It is
                // cleared only in onError, or in onNext while the fragment is attached.
                if (!BaseConstants.Limespot.LIMESPOTREQSENT) {

                    BaseConstants.Limespot.LIMESPOTREQSENT = true;
                    // Results are observed on the main thread, so pendingLayouts is only touched
                    // there.
                    new LimespotInitializer(context.getApplicationContext()).initialize().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle resultBundle) {

                            if (isAdded()) {

                                BaseConstants.Limespot.LIMESPOTREQSENT = false;

                                // Replays every layout queued during initialisation, then empties
                                // the queue so none is sent twice.
                                for (int i = 0; i < pendingLayouts.size(); i++) {
                                    LayoutModel layoutModel1 = pendingLayouts.get(i);
                                    requestLimespotProducts(layoutModel1);
                                }
                                pendingLayouts.clear();

                                // Tells local receivers that Limespot calls can now go ahead.
                                Intent intent = new Intent("limespot_apicall_broadcast");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            BaseConstants.Limespot.LIMESPOTREQSENT = false;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }
    }

    private void requestLimespotProducts(LayoutModel limeSpotLayout) {

        boolean shouldSendRequest = false;
        if (limeSpotLayout.isCache_disabled()) {

            shouldSendRequest = true;
        } else if (!limeSpotLayout.isIs_api_request_sent()) {

            shouldSendRequest = true;
        }

        if (shouldSendRequest) {

            Bundle bundle = new Bundle();
            bundle.putString("TAG", "LIMESPOT");


            if (!TextUtils.isEmpty(limeSpotLayout.getExtra_details())) {
                bundle.putString(getString(R.string.type), limeSpotLayout.getExtra_details());
            }
            bundle.putString("ID", limeSpotLayout.getId());

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            bundle.putParcelable("layout_model", limeSpotLayout);
            limeSpotLayout.setIs_request_sent(true);
            limeSpotLayout.setIs_api_request_sent(true);

            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest(PRODUCTS_RESPONSE, bundle);
        }
    }

    /**
     * Each identifier becomes its own one-key object. Example: namespace "custom" and key "size"
     * give [{"custom":"size"}]. Repeated namespaces stay apart because each goes into a separate
     * object.
     */
    private JSONArray buildMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsList) {

        JSONArray jsonProductsIds = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier metafield : metafieldsList) {
            JSONObject metafieldObj = new JSONObject();
            try {
                metafieldObj.put(metafield.getNamespace(), metafield.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", metafieldObj.toString());
            jsonProductsIds.put(metafieldObj);
        }
        return jsonProductsIds;
    }

    /**
     * Pairs options by index, so the product must have at least as many options as the variant.
     * Each line starts with a newline, for example "\nSize : M\nColor : Red". It returns "" when
     * either list is null or empty.
     */
    private String buildVariantOptionsText(ProductModel productModel, Variant variant) {

        ArrayList<ProductOptions> productOptions = productModel.getOptionList();
        ArrayList<ProductOptions> variantOptions = variant.getOptionList();

        String optionsText = "";
        if (variantOptions != null && productOptions != null) {

            if (variantOptions.size() > 0 && productOptions.size() > 0) {

                for (int i = 0; i < variantOptions.size(); i++) {

                    optionsText += "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                }
            }
        }

        return optionsText;
    }

    /**
     * Reads variant_options_display_type. "hide" always hides. "hide_single_variant" hides when
     * there are fewer than two variants. "hide_listed_options" hides only if every product option
     * name is in option_list. An unknown type, a missing key or any JSON error leaves options
     * shown.
     */
    private boolean shouldShowVariantOptions(ProductModel product) {

        boolean showVariant = true;

        if (BaseConstants.variantObj != null) {

            try {

                String variantOptionsDisplayType = BaseConstants.variantObj.getString("variant_options_display_type");

                switch (variantOptionsDisplayType) {

                    case "hide": {
                        showVariant = false;
                        break;
                    }

                    case "hide_single_variant": {

                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {

                            showVariant = false;
                        }
                        break;
                    }

                    case "hide_listed_options": {

                        if (!BaseConstants.variantObj.isNull("option_list")) {

                            JSONArray jsonOptionArray = BaseConstants.variantObj.getJSONArray("option_list");
                            if (jsonOptionArray.length() > 0) {

                                // Starts true, so a product with no options counts as fully listed
                                // and is hidden. Example: option_list ["Title"] with options
                                // [Title] hides; with [Size, Color] it shows.
                                boolean isListedOptionNameFound = true;

                                ArrayList<ProductOptions> productOptionList = product.getOptionList();
                                if (productOptionList != null) {

                                    if (productOptionList.size() > 0) {

                                        for (int optionIndex = 0; optionIndex < productOptionList.size(); optionIndex++) {

                                            isListedOptionNameFound = false;

                                            for (int jsonIndex = 0; jsonIndex < jsonOptionArray.length(); jsonIndex++) {

                                                if (jsonOptionArray.getString(jsonIndex).equals(productOptionList.get(optionIndex).getName())) {

                                                    isListedOptionNameFound = true;
                                                    break;
                                                }
                                            }

                                            if (!isListedOptionNameFound) {

                                                break;
                                            }
                                        }
                                    }
                                }

                                showVariant = !isListedOptionNameFound;
                            }
                        }

                        break;
                    }
                }

            } catch (Exception ignored) {

            }
        }

        return showVariant;
    }

    /**
     * The first attempt is resized to a square with the side of home_page_item_height. On failure
     * a retry without the resize runs, and then the no-image icon is shown. A flag of "1" skips
     * the gray background. flag must not be null.
     */
    private void loadImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, String flag) {

        if (imageInfo != null) {

            int placeHolderWidth = (int) context.getResources().getDimension(R.dimen.home_page_item_height);
            int placeHolderHeight = placeHolderWidth;

            picasso.load(imageInfo.getSrc()).resize(placeHolderWidth, placeHolderHeight).transform(new ImageTransformation(context.getApplicationContext(), placeHolderWidth, placeHolderHeight)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry needs context and resources, so it runs only while the fragment is
                    // attached.
                    if (isAdded()) {
                        picasso.load(imageInfo.getSrc()).transform(new ImageTransformation(context.getApplicationContext(), placeHolderWidth, placeHolderHeight)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                                if (!flag.equals("1")) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {

            if (!flag.equals("1")) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cart service together with the view.
        if (cartService != null) {
            cartService.clearService();
        }
    }

    @Override
    public void onDestroy() {
        // Failures while unregistering are ignored so that super.onDestroy always runs.
        try {
            AppLogger.log(logPrefix + "onDestroy");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(initUpdateReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(apiCallReceiver);

        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    private void handleProductsResponse(Message message) {

        try {

            Bundle data = message.getData();
            boolean didReceiveProductList = data.getBoolean("REQUEST_STATUS");
            // Only the three listed types update a section. Any other type only reaches
            // cacheLayoutsIfLoaded. A null type makes the switch throw, and the empty catch
            // swallows it.
            switch (data.getString(getString(R.string.type))) {

                case "NewArrival":
                case "YouMayLike":
                case "Popular": {
                    LayoutModel layoutModel = data.getParcelable("layout_model");
                    HomeAdapter.ImageLoadListener imageLoadListener = bannerSections.get(String.valueOf(layoutModel.getPosition()));
                    if (didReceiveProductList) {
                        AppLogger.log(logPrefix + "_handleProductResponse");
                        Logger.log(logPrefix, "Name : " + layoutModel.getName());
                        Logger.log(logPrefix, "Size : " + layoutModel.getProductModel().size());
                        imageLoadListener.productAdapter.bindProducts(layoutModel);

                        imageLoadListener.productAdapter.notifyDataSetChanged();
                        if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {
                            imageLoadListener.progressBar.setVisibility(View.GONE);

                            // Metafields load after the products are bound, and the list is
                            // refreshed again when they arrive.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                productLoader.loadProductDetails(context.getApplicationContext(), layoutModel.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {

                                        if (imageLoadListener.productAdapter != null) {
                                            imageLoadListener.productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                            }
                        } else {
                            // A section with no products is hidden rather than left with a
                            // spinner.
                            if (layoutModel.getPosition() == hiddenCount) {
                                hiddenCount++;
                            }
                            imageLoadListener.contentLayout.setVisibility(View.GONE);
                        }
                        // On success only is_request_sent is cleared, so a cached section is not
                        // fetched again. On failure both flags are cleared, so the next request
                        // call retries it.
                        layoutModel.setIs_request_sent(false);
                    } else {
                        layoutModel.setIs_request_sent(false);
                        layoutModel.setIs_api_request_sent(false);

                        if (layoutModel.getPosition() == hiddenCount) {
                            hiddenCount++;
                        }
                        imageLoadListener.contentLayout.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            cacheLayoutsIfLoaded(true);
        } catch (Exception ex) {

        }
    }

    private void handleCollectionResponse(Message message) {

        Logger.log(logPrefix, "_handleProductResponse");

        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {

            try {

                Bundle data = message.getData();
                LayoutModel layoutModel = data.getParcelable("layout_model");
                HomeAdapter.ImageLoadListener imageLoadListener = bannerSections.get(String.valueOf(layoutModel.getPosition()));
                boolean didReceiveProductList = data.getBoolean("REQUEST_STATUS");
                Logger.log(logPrefix, "didReceiveProductList : " + didReceiveProductList);

                if (didReceiveProductList) {
                    AppLogger.log(logPrefix + "_handleProductResponse");
                    Logger.log(logPrefix, "Name : " + layoutModel.getName());
                    Logger.log(logPrefix, "Size : " + layoutModel.getProductModel().size());

                    imageLoadListener.productAdapter.bindProducts(layoutModel);

                    imageLoadListener.productAdapter.notifyDataSetChanged();

                    if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {

                        imageLoadListener.progressBar.setVisibility(View.GONE);
                    } else {
                        if (layoutModel.getPosition() == hiddenCount) {
                            hiddenCount++;
                        }
                        imageLoadListener.contentLayout.setVisibility(View.GONE);
                    }
                    // Same flag rules as the products reply: only a failed reply reopens the
                    // section for another API request.
                    layoutModel.setIs_request_sent(false);
                } else {
                    layoutModel.setIs_request_sent(false);
                    layoutModel.setIs_api_request_sent(false);
                    if (layoutModel.getPosition() == hiddenCount) {
                        hiddenCount++;
                    }
                    imageLoadListener.contentLayout.setVisibility(View.GONE);
                }
                cacheLayoutsIfLoaded(true);
            } catch (Exception ex) {
                new ErrorReportTask(context, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
            }
        }
    }

    private static final int REQUEST_LOGIN = 201;
    private static final int REQUEST_REGISTER = 202;
    private HomeAdapter homeAdapter;

    /*
     * Requests location services
     */
    private void requestLocation(String callback) {
        if (locationManager != null) {
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                int permissionLocation = ActivityCompat
                        .checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                    int permissionLocationCoarse = ActivityCompat
                            .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permissionLocation != PackageManager.PERMISSION_GRANTED &&
                            permissionLocationCoarse != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    bestLocation = l;
                    break;
                }
            }
            if (bestLocation != null) {
                try {
                    Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(bestLocation.getLatitude(), bestLocation.getLongitude(), 1);
                    if (addresses != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("address_line_1", addresses.get(0).getAddressLine(0));
                        jsonObject.put("sub_area", addresses.get(0).getSubAdminArea());
                        jsonObject.put("country_code", addresses.get(0).getCountryCode());
                        jsonObject.put("postal_code", addresses.get(0).getPostalCode());
                        jsonObject.put("country_name", addresses.get(0).getCountryName());
                        jsonObject.put("latitude", addresses.get(0).getLatitude());
                        jsonObject.put("longitude", addresses.get(0).getLongitude());
                        if (!TextUtils.isEmpty(callback)) {
                            appInfoHelper.saveLocation(callback, jsonObject, integrations);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            }
        }
    }

    final void updateCartItem(ShoppingCartItem cartItem,
                              int operation, final Integer adapterPos,
                              boolean sendAnalytics, Bundle bundle, int quantity) {
        LocalCartUtils.INSTANCE.prepareCartItem(localCart, cartItem, sendAnalytics, sharedPreferences.getString("excluded_attributes", null));
        String status = cartService.performDBOperation(cartItem, operation, quantity);
        showCartResult(cartItem, operation, adapterPos, status, bundle);
    }

    private void showCartResult(ShoppingCartItem shoppingCartItem, int operation, final int subCategoryPos, String status, Bundle bundle) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            int adapterPos = -1;
            if (bundle != null) {
                adapterPos = bundle.getInt("adapter_position");
            }
            HomeAdapter.ImageLoadListener loadListener;
            switch (operation) {
                case R.string.add:
                    if (!status.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        LocalCartUtils.INSTANCE.resetCartItem(localCart, shoppingCartItem, "");
                        showMessage(status);
                    } else {
                        fragmentCommunication.hideLoading();
                        showMessage(getString(R.string.added_to_your_bag));
                        clearCacheWithProgress();
                        cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                        loadListener = bannerSections.get(String.valueOf(adapterPos));
                        if (loadListener == null && bannerSections != null && bannerSections.size() > 0) {
                            ArrayList<String> keys = new ArrayList<>(bannerSections.keySet());
                            loadListener = bannerSections.get(keys.get(0));
                        }
                        if (loadListener != null) {
                            loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                        }
                    }
                    break;
                case R.string.delete:
                    shoppingCartItem.setQuantity(0);
                    fragmentCommunication.hideLoading();
                    loadListener = bannerSections.get(String.valueOf(adapterPos));
                    loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                    clearCacheWithProgress();
                    cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                    break;
                case R.string.tag_update:
                    loadListener = bannerSections.get(String.valueOf(adapterPos));
                    if (!status.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        LocalCartUtils.INSTANCE.resetCartItem(localCart, shoppingCartItem, "");
                        showMessage(status);
                    } else {
                        fragmentCommunication.hideLoading();
                        showMessage(getString(R.string.product_update_to_cart));
                        clearCacheWithProgress();
                        cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                        loadListener = bannerSections.get(String.valueOf(adapterPos));
                        if (loadListener == null && bannerSections != null && bannerSections.size() > 0) {
                            ArrayList<String> keys = new ArrayList<>(bannerSections.keySet());
                            loadListener = bannerSections.get(keys.get(0));
                        }
                        if (loadListener != null) {
                            loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + operation);
            }
        } catch (Exception e) {
            dismissDialogs();
            e.printStackTrace();
        }
    }

    /*
    add banner section
     */
    private class BannerSection extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        int imageWidth, imageHeight;
        private String cardStyle;

        public BannerSection(ArrayList<BannerModel> banners, String cardStyle, int imageWidth, int imageHeight) {
            this.banners = banners;
            this.cardStyle = cardStyle;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateCardHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardHolder((CardBannerHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public CardBannerHolder inflateCardHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerHolder(view);
        }

        public class CardBannerHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private CardView cardView;
            private DotProgressBar progressBar;

            public CardBannerHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgView_selected_category);
                progressBar = itemView.findViewById(R.id.products_progressbar);
                cardView = itemView.findViewById(R.id.cardView_product);
                if (!TextUtils.isEmpty(cardStyle) && cardStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(radius);
                    imageView.setBackground(gd);
                }
                progressBar.getLayoutParams().width = imageHeight;
                imageView.getLayoutParams().width = imageHeight;
                imageView.getLayoutParams().height = imageWidth;
            }
        }

        public void bindCardHolder(final CardBannerHolder holder, final int tempPosition) {
            final BannerModel model = banners.get(tempPosition);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url())
                        .resize(imageHeight, imageWidth)
                        .into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.imageView.setVisibility(View.VISIBLE);
                                    holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                                }
                            }
                        });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, tempPosition);
                }
            });
        }
    }

    /*
    Adapter for banner pagtor
     */
    private class BannerPagerAdapter extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        private LayoutModel layout;

        public BannerPagerAdapter(LayoutModel layout) {
            this.banners = layout.getList();
            this.layout = layout;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateBannerHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBannerHolder((BannerPageHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public BannerPageHolder inflateBannerHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new BannerPageHolder(view);
        }

        public void bindBannerHolder(final BannerPageHolder holder, final int position) {
            final BannerModel model = banners.get(position);
            if (layout.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        public class BannerPageHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout progressContainer;

            public BannerPageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.pager_item_imageView);
                titleView = itemView.findViewById(R.id.pager_item_textView);
                progressBar = itemView.findViewById(R.id.pager_item_progressBar);
                progressContainer = itemView.findViewById(R.id.layout_item_progressBar);
                progressContainer.getLayoutParams().height = utility.getScreenWidth() / 2;
                progressContainer.getLayoutParams().width = utility.getScreenWidth() / 2;
                imageView.getLayoutParams().height = utility.getScreenWidth() / 2;
                imageView.getLayoutParams().width = utility.getScreenWidth() / 2;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    public class HomeLayoutHolder extends JsBridgeBase {

        private Context context;

        public HomeLayoutHolder(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen":
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);

                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        // start the registration activity
                        Intent registrationActivity = new Intent(activity, LoginRegisterActivity.class);
                        registrationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(registrationActivity, REQUEST_REGISTER);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void addToCart(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                ProductMapper productMapper = new ProductMapper(SDKUtility.graphClient(),
                        activity.getApplicationContext());
                productMapper.getProducts(json).toObservable().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<ProductModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(ArrayList<ProductModel> products) {
                                addProductsToCart(products);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject json = new JSONObject();
                json.put("feature_name", utility.getConfigValue(getString(R.string.config_shop_cart)));
                json.put("container_id", "2");
                Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", json.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
        }

        public void addProductsToCart(ArrayList<ProductModel> products) {
            try {
                for (int i = 0; i < products.size(); i++) {
                    try {
                        final ProductModel selectedProduct = products.get(i);

                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        // set quantity stuff here
                        cartItem.setAvailQuantity(-1);
                        cartItem.setAvailableForSale(true);

                        if (cartItem.getSelling_plan_id() == null) {
                            cartItem.setSelling_plan_id("");
                        }
                        cartItem.setProduct(selectedProduct);
                        cartItem.setQuantity(1);
                        cartItem.setVariantIndex(0);
                        String variantId = selectedProduct.getVariantList().get(0).getVariants_Id();
                        cartItem.setVariant_id(variantId);
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                        updateCartItem(cartItem, R.string.add, 0, true, bundle, 1);
                    } catch (Exception e) {

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void openURLNew(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String type = "";
                String webUrl = "";

                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }

                if (jsonObject.has("url")) {
                    webUrl = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(webUrl)) {
                    switch (type) {
                        case "in_app":
                            // throw them to webview
                            try {
                                JSONObject jsonObjectNew = new JSONObject();
                                String title = "";
                                String requestMethod = "";

                                if (!jsonObject.isNull("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (jsonObject.has("request_method")) {
                                    requestMethod = jsonObject.getString("request_method");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    jsonObjectNew.put("feature_name", title);
                                } else {
                                    jsonObjectNew.put("feature_name", "");
                                }
                                jsonObjectNew.put("container_id", "4");
                                jsonObjectNew.put("app_details", appInfoHelper.getAppDetails(activity));
                                JSONObject requestInfo;
                                if (TextUtils.isEmpty(requestMethod) || !requestMethod.equalsIgnoreCase("POST")) {
                                    requestInfo = new JSONObject();
                                } else {
                                    requestInfo = appInfoHelper.getCustomerDetails(activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        requestInfo.put("x-plobal-shop-url", StoreConfig.getInstance().getShopDomain());
                                        requestInfo.put("screen", "home_page");
                                        requestInfo.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                    }
                                }
                                requestInfo.put("webview_url", webUrl);
                                requestInfo.put("url", webUrl);
                                jsonObjectNew.put("elements_json", requestInfo);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObjectNew.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            break;
                        case "browser":
                            // open the url in a custom tab
                            Uri uri = Uri.parse(webUrl);
                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                            builder.setToolbarColor(utility.getToolbarColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void checkLocationPermission(String callback) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            requestLocation(callback);
        }

        @JavascriptInterface
        public void webviewStoreData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!TextUtils.isEmpty(json)) {
                try {
                    appInfoHelper.store(activity, json);
                } catch (Exception e) {
                }
            }
        }

        @JavascriptInterface
        public void getFeatureData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                appInfoHelper.loadFeatureData(activity, json, integrations, "home_page", null);
            } catch (Exception e) {
            }
        }
    }
    private RelativeLayout containerLayout;


    /**
     * These what codes must match the values used by whoever sends to messenger. Other codes fall
     * through to Handler's default handleMessage, which does nothing with them.
     */
    private static final int WISHLIST_RESPONSE = 10;
    private static final int PRODUCTS_RESPONSE = 59;
    private static final int COLLECTION_RESPONSE = 55;

    /**
     * Adapter for the product row of one home layout. View type 1 binds a product card, which may
     * instead show a promo banner or shop-the-look cell. View type 2 binds an arrow cell that
     * opens ProductActivity for the layout's category.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
                    AnalyticsTracker.shareProduct(activity, selectedProduct, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_LEVEL, getClass().getSimpleName())
                            .execute();
                }
            }
        }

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
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment2.this.activity.getApplicationContext(), R.color.register_button_color));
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

        private ArrayList<ProductModel> products;
        private Bitmap likeIcon = null;
        private Bitmap errorBitmap = null;
        private ProductClickListener handler = null;
        private AddToCartClickListener actionClickListener = null;
        private ShareClickListener shareListener = null;
        private int columnCount = 0;
        private LayoutModel layout;
        private String actionItemsJson;
        /**
         * The defaults "1" and "center" apply to any holder built before these fields are changed.
         */
        private String gridType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String contentAlignment = "center";

        public ProductListAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            layout = layoutModel;
            // Both icons are decoded once per adapter rather than once per row.
            likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            handler = new ProductClickListener(layoutModel.getPosition());
            actionClickListener = new AddToCartClickListener(layoutModel, true);
            shareListener = new ShareClickListener();
            // Product actions are read from preferences once, when the adapter is built, with an
            // empty string when unset.
            actionItemsJson = sharedPreferences.getString(getString(R.string.product_actions_home), "");
            // With no config, every field keeps its default: grid type "1", center alignment, and
            // price, original price and discount all shown.
            if (AppData.config != null) {
                // Layout "2" skips the grid settings, so it keeps gridType "1" and center
                // alignment. The price and discount flags still apply to it.
                if (!layoutModel.getLayout_id().equals("2")) {
                    // Each key is read only when its object exists and the key is not null. A read
                    // that throws leaves the field default in place.
                    if (AppData.config.gridConfigJsonObject != null && !AppData.config.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            gridType = AppData.config.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {

                        }
                    }
                    if (AppData.config.gridConfigJsonObject != null && !AppData.config.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            contentAlignment = AppData.config.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppData.config.percentageConfigJsonObject != null && !AppData.config.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showDiscount = AppData.config.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppData.config.originalPriceConfigJsonObject != null && !AppData.config.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppData.config.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppData.config.priceConfigJsonObject != null && !AppData.config.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppData.config.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }

        }

        /**
         * columnCount stays 0 when the one-argument constructor is used.
         */
        public ProductListAdapter(LayoutModel layoutModel, int columnCount) {
            this(layoutModel);
            this.columnCount = columnCount;
        }

        /**
         * Only the slot at exactly the limit index is the arrow footer. With limit 6, positions 0
         * to 5 are products and 6 is the footer. A limit of 0 or below turns the footer off.
         */
        public boolean isLimitPosition(int position) {
            return (layout.getLimit() > 0 && position == layout.getLimit());
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitPosition(position)) {
                return 2;
            } else
                return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int itemWidth;
            int height;
            View root = null;
            // Views are inflated without a parent, so layout_ attributes on the root element in
            // XML are not applied.
            switch (viewType) {
                case 1:
                    switch (layout.getLayout_id()) {
                        case "1": {
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                // getImage_view_type must not return null here, since a switch on
                                // a null String throws NullPointerException.
                                switch (imageViewType) {
                                    case "square":
                                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        // Square cells take the container height less the bottom
                                        // margin as width, then trim 2.5 item margins for height.
                                        // With containerHeight 400, margin 20 and item_margin 8,
                                        // width is 380 and height is 380 - 20 = 360.
                                        itemWidth = containerHeight - margin;
                                        height = itemWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        // Grid type "2" picks product_grid_item_2 for every image
                                        // type. Other grid types use product_grid_item_1 for
                                        // square and vertical, and product_grid_item otherwise.
                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                                break;
                                        }
                                        break;

                                    case "vertical":
                                        margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        itemWidth = containerHeight - margin;
                                        // Vertical cells are 1.5 times as tall as wide before the
                                        // same trim. With the numbers above, 570 - 20 = 550. The
                                        // int casts truncate toward zero.
                                        height = (int) ((containerHeight - margin) * 1.5);
                                        height = height - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);

                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                                break;
                                        }
                                        break;

                                    default:
                                        // No size is derived for other image types, so -1 is
                                        // passed to the holder for both.
                                        itemWidth = -1;
                                        height = -1;
                                        switch (gridType) {
                                            case "2":
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                                break;
                                            default:
                                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                                break;
                                        }
                                        break;

                                }
                            } else {
                                itemWidth = -1;
                                height = -1;
                                switch (gridType) {
                                    case "2":
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        break;
                                    default:
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        break;
                                }
                            }
                            break;
                        }
                        case "2": {
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                switch (imageViewType) {
                                    case "square":
                                        // List rows use the fixed product_listitem_width. Vertical
                                        // rows are 1.5 times taller, so 100 wide gives 150.
                                        itemWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = itemWidth;
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    case "vertical":
                                        itemWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = (int) (1.5 * itemWidth);
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    default:
                                        itemWidth = -1;
                                        height = -1;
                                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                        break;
                                }
                            } else {
                                itemWidth = -1;
                                height = -1;
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            }
                            break;
                        }
                        case "horizontal_scroll":
                        case "horizontal_grid":
                        case "horizontal_carousel": {
                            // Horizontal layouts take their width from the
                            // item_grid_original_height dimension. Without a known image type the
                            // cell is square with no margin trim.
                            itemWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            if (imageConfig != null) {
                                String imageViewType = imageConfig.getImage_view_type();
                                switch (imageViewType) {
                                    case "square":
                                        height = itemWidth - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    case "vertical":
                                        height = (int) (1.5 * itemWidth);
                                        height = height - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    default:
                                        height = itemWidth;
                                        break;
                                }
                            } else {
                                height = itemWidth;
                            }
                            switch (gridType) {
                                case "2":
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    break;
                                default:
                                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                                    break;
                            }
                            break;
                        }
                        default:
                            itemWidth = -1;
                            height = -1;
                            break;
                    }

                    return new ProductViewHolder(root, itemWidth, height);
                case 2:
                    // The footer uses the same sizing as the horizontal layouts and always
                    // inflates the footer card layout.
                    itemWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    if (imageConfig != null) {
                        String imageViewType = imageConfig.getImage_view_type();
                        switch (imageViewType) {
                            case "square":
                                height = itemWidth - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                            case "vertical":
                                height = (int) (1.5 * itemWidth);
                                height = height - (int) (context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                            default:
                                height = itemWidth;
                                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                                break;
                        }
                    } else {
                        height = itemWidth;
                        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                    }

                    return new CollectionArrowViewHolder(root, itemWidth, height);
            }
            // Not reached through getItemViewType, which yields only 1 or 2.
            return null;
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
                            promoBannerConfig = productLoader.getBannerConfig(activity, productModel);

                            // A non-null object1 means this position shows promo content instead
                            // of the product. A null object4 selects a plain promo banner, and
                            // "shop_the_look" selects the shop-the-look cell. Any other object4
                            // value falls through to the default card.
                            if (promoBannerConfig.object1 != null) {
                                if (promoBannerConfig.object4 == null) {
                                    defaultView = false;

                                    gridItemHolder.gridItemLayout.setVisibility(View.GONE);

                                    gridItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    productLoader.bindBanner(activity, promoBannerConfig, productModel,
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
                                        productLoader.bindShopTheLook(activity, promoBannerConfig, productModel,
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

                            productLoader.bindLabels(activity, getString(R.string.tag_analytics_home), gridItemHolder.addAdditionLayout, null, productModel, gridType, contentAlignment);

                            // For carousel rows in grid type 2, every label child must contain
                            // txt_discount_message. A child without it throws and ends the bind
                            // through the outer catch.
                            if (layout.getLayout_id().equals("horizontal_carousel")) {
                                if (gridType.equals("2")) {
                                    int count = gridItemHolder.addAdditionLayout.getChildCount();
                                    for (int j = 0; j < count; j++) {
                                        TextView messageText = (TextView) gridItemHolder.addAdditionLayout.getChildAt(j)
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
                                loadProductPrices(tempProducts, this, false, gridItemHolder.txtPriceDiscounted, gridItemHolder.txtPriceMRP);
                            }

                            appUtils.setProductLabels(productModel, gridItemHolder.productNameText, null, null);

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
                                    productLoader.bindRating(activity.getApplicationContext(), productModel, customerConfig, configModel);
                                } catch (Exception ignored) {
                                }
                            }

                            // Bring sticker layout to front by default
                            if (gridItemHolder.stickerLayout != null)
                                gridItemHolder.stickerLayout.bringToFront();

                            loadImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, productModel.getImageInfo(), layout.getLayout_id());

                            // The strike-through flag is OR-ed in, so repeated binds leave it set
                            // exactly once.
                            gridItemHolder.txtPriceMRP.setPaintFlags(gridItemHolder.txtPriceMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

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
                                        applyProductSticker(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle,
                                                variant, productModel, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                    } catch (Exception ignore) {
                                    }

                                    float original_price = variant.getOriginal_price();
                                    float price = variant.getPrice();
                                    float discount = variant.getTotal_discount();

                                    // The compare price shows only when enabled and above zero. An
                                    // original_price of 0 hides it.
                                    if (showOriginalPrice && original_price > 0) {
                                        gridItemHolder.txtPriceMRP.setVisibility(View.VISIBLE);
                                        gridItemHolder.txtPriceMRP.setText(appUtils.formatPrice(String.valueOf(original_price)));
                                    } else
                                        gridItemHolder.txtPriceMRP.setVisibility(View.GONE);

                                    if (showPrice) {

                                        productLoader.bindPrice(activity, gridItemHolder.txtPriceDiscounted, variant, productModel);
                                        gridItemHolder.txtPriceDiscounted.setText(appUtils.formatPrice(String.valueOf(price), "product.price"));
                                    } else
                                        gridItemHolder.txtPriceDiscounted.setVisibility(View.GONE);

                                    // Outside grid type 2 the discount goes into
                                    // discountPercentText. A discount of 0 also hides the compare
                                    // price, even if it was just shown above.
                                    if (showDiscount && !gridType.equals("2")) {
                                        if (gridItemHolder.discountPercentText != null) {
                                            if (discount > 0) {
                                                String percentage = appUtils.formatDiscount(String.valueOf(discount));
                                                gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                            } else {
                                                // Both views are hidden together, so a product
                                                // without a discount shows a single price.
                                                gridItemHolder.txtPriceMRP.setVisibility(View.GONE);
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
                                                        LayoutInflater inflater = activity.getLayoutInflater();
                                                        View discountView = inflater.inflate(R.layout.discount_textview, null);
                                                        TextView discountPercentage = (TextView) discountView.findViewById(R.id.txt_discount_percent);

                                                        String percentage = appUtils.formatDiscount(String.valueOf(discount));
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
                                                gridItemHolder.txtPriceMRP.setVisibility(View.INVISIBLE);
                                            else
                                                gridItemHolder.txtPriceMRP.setVisibility(View.GONE);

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

                                        LayoutInflater inflater = activity.getLayoutInflater();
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
                                                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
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
                                                        RelativeLayout.LayoutParams wishIconLayoutParam = new RelativeLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        wishIconLayoutParam.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3));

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
                                                                final Dialog dialog = new Dialog(activity);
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

                                                                                if (networkChecker.isConnected()) {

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
                                                                                                cartItem.getProduct(), cartItem.getSelling_plan_id(), sharedPreferences.getString("excluded_attributes", null));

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
                                                                        if (networkChecker.isConnected()) {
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
                            gridItemHolder.view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AppLogger.log(logPrefix + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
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
                                    activity.startActivity(intent, bndlanimation);
                                }
                            });

                            // The holder is stored on its root view together with its bound
                            // position, so code holding the view can get back to both.
                            gridItemHolder.itemPosition = i;
                            gridItemHolder.view.setTag(gridItemHolder);
                        }

                        break;
                    // Opens ProductActivity for the layout's category, title and id.
                    case 2:
                        CollectionArrowViewHolder collectionArrowViewHolder = (CollectionArrowViewHolder) vh;
                        collectionArrowViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, ProductActivity.class);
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
        public void bindProducts(LayoutModel layout) {
            products = layout.getProductModel();
        }
        @Override
        public int getItemCount() {
            // A null or empty list yields no rows whatever the limit. Otherwise the count is the
            // layout limit plus columnCount, for example 6 + 2 = 8, and does not depend on the
            // size of products.
            if (products==null || products.size()==0){
                return 0;
            }else {
                return layout.getLimit() + columnCount;
            }
        }
        /**
         * adapterPosition indexes into products and becomes product_position. position is sent as
         * adapter_position. Unlike WishListClickListener, this also toggles the heart icon.
         */
        public void onWishListClicked(final int adapterPosition, final int position, final ImageView wishListImage) {
            selectedPosition = adapterPosition;
            ProductModel model = (ProductModel) products.get(selectedPosition);
            AppLogger.log(
                    logPrefix + "product_action_LinearLayout-WishListClickListener-id-"
                            + model.getProduct_id());
            // The server wish list needs both a connection and a logged-in customer. Without a
            // customer the login screen opens instead, and nothing is sent.
            if (((FeatureFlags) null).serverWishlistEnabled) {
                if (networkChecker.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", position);
                        bundle.putInt("product_position", selectedPosition);
                        bundle.putParcelable(getString(R.string.wish_list), model);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Only the first variant's id is sent, so the product needs at least one
                        // variant.
                        bundle.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                        sendRequest(WISHLIST_RESPONSE, bundle);
                        // The icon and message flip as soon as the request is sent, without
                        // waiting for its reply. Any tag other than "unlike" counts as liked, so
                        // the tag must never be null.
                        if (wishListImage.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishListImage.setTag("like");
                            wishListImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), (int) R.drawable.like_icon_hover));

                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            wishListChanged = true;
                        } else {
                            wishListImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), (int) R.drawable.like_icon));
                            wishListImage.setTag("unlike");

                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            wishListChanged = true;
                        }
                    } else {
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        // The login result comes back under request code 201.
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // -1 means the product is not in the local wish list, so the message says adding.
                // Both branches send the same "add" request, and only the message text differs.
                int existingIndex = wishlistManager.getProductIndex(model);
                if (existingIndex != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    wishListChanged = true;

                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    wishListChanged = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", position);
                bundle.putInt("product_position", selectedPosition);
                bundle.putParcelable(getString(R.string.wish_list), model);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(WISHLIST_RESPONSE, bundle);

            }
        }
        /**
         * The layout position is captured once at construction, while the product index comes from
         * the clicked view's tag. existingQuantity stays 0 until it is set, which keeps the click
         * an add.
         */
        class AddToCartClickListener implements View.OnClickListener {
            int adapterPosition;
            private int existingQuantity;
            private LayoutModel layout;
            boolean isNewItem;

            public AddToCartClickListener(LayoutModel layout, boolean isNewItem) {
                this.adapterPosition = layout.getPosition();
                this.layout = layout;
                this.isNewItem = isNewItem;
            }

            public void setExistingQuantity(int existingQuantity) {
                this.existingQuantity = existingQuantity;
            }

            @Override
            public void onClick(final View view) {
                // Views without a tag are ignored. A tag that is not an Integer throws here.
                Integer position = (Integer) view.getTag();
                int quantity = 1;
                if (position != null) {
                    if (networkChecker.isConnected()) {
                        if (products != null && products.size() > 0) {
                            ProductModel product = products.get(position);
                            String opnTxt;
                            String varId = "";

                            AppLogger.log(logPrefix + "product_action_LinearLayout-AddToCartClickListener-id-"
                                    + product.getProduct_id());
                            // varId stays "" when there is no variant or its id is null, and
                            // opnTxt stays "" when there are no variants.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                if (variant.getVariants_Id() != null) {
                                    varId = variant.getVariants_Id();
                                }
                                opnTxt = buildVariantOptionsText(product, variant);
                            }else {
                                opnTxt = "";
                            }
                            // For an item that is not new, the text is forced to the default
                            // title, so the check below then hangs only on varId and hasOptions.
                            if (!isNewItem) {
                                opnTxt = getResources().getString(R.string.default_title_value);
                            }
                            final boolean hasOptions = shouldShowVariantOptions(product);

                            // Options must be chosen first unless a default variant can go straight to the cart
                            if ((TextUtils.isEmpty(varId) || !opnTxt.contains(getResources().getString(R.string.default_title_value)))
                                    && hasOptions) {
                                if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {
                                    // The dialog is shown only while the activity is not
                                    // finishing, and a failure to show it is only printed, so the
                                    // detail load below still starts.
                                    if (!requireActivity().isFinishing()) {
                                        try {
                                            alertDialog.show();
                                        } catch (Exception showError) {
                                            showError.printStackTrace();
                                        }
                                    }

                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = metafieldIdentifiers;
                                    // The callback closes both dialogs and opens the options
                                    // dialog for the loaded product. A loaded product with no
                                    // options is never written back into the list.
                                    productLoader.fetchProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {

                                        @Override
                                        public void onTaskCompleted(Object result) {
                                            if (alertDialog != null && alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            if (result != null && result instanceof ProductModel) {
                                                ProductModel loadedProduct = (ProductModel) result;
                                                loadedProduct.setIsAllDetailsAvailable(true);
                                                if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                    // Removing the old entry and inserting the loaded
                                                    // one at the same index keeps the list order, so the
                                                    // Integer tags on bound views still point at the
                                                    // same product.
                                                    products.remove(product);
                                                    products.add(position, loadedProduct);
                                                    if (alertDialog != null && alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", loadedProduct);
                                                        optionsDialogFragment.setArguments(bundle);
                                                        optionsDialogFragment.showDialog(
                                                                activity.getSupportFragmentManager(), optionsDialogFragment.getTag());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object result) {
                                            dismissDialogs();
                                        }
                                    });
                                } else {
                                    // details were available
                                    // no further api call needed
                                    product.setIsAllDetailsAvailable(true);
                                }

                                // Runs only for products whose details are already complete,
                                // including those just marked complete above; products still
                                // loading get their dialog from the callback instead.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                        optionsDialogFragment.setArguments(bundle);
                                        optionsDialogFragment.showDialog(
                                                activity.getSupportFragmentManager(), optionsDialogFragment.getTag());
                                    }

                                }

                            } else {
                                // The direct-add path shows the progress dialog before building
                                // the request. Other paths such as dismissDialogs close it.
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                final ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(quantity);
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                // A fresh item stores an empty string rather than null as its
                                // selling plan id.
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }

                                item.setVariantIndex(0);
                                // Only the first variant goes to the cart, matching the variant
                                // index 0 set above.
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                int addToCart = R.string.add;
                                boolean isUpdate = false;
                                // Only a known item with a positive count becomes an update. With
                                // 3 already in the cart, the quantity sent is 4, TAG becomes
                                // update, and ID carries the old count 3. Otherwise a single unit
                                // is added.
                                if (!isNewItem && existingQuantity > 0) {
                                    // if product exists then we need to update the quantity
                                    quantity = existingQuantity + 1;
                                    addToCart = R.string.tag_update;
                                    isUpdate = true;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", existingQuantity);
                                    item.setQuantity(quantity);
                                }
                                String source_page = getString(R.string.tag_analytics_home);
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", source_page);
                                // Only limespot layouts with extra details pass those details on
                                // as SOURCE.
                                if (layout != null && layout.getType().equals("limespot")
                                        && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                // adapter_position is the layout's position taken at construction.
                                // product_position is the product's index read from the tapped
                                // view's tag.
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                updateCartItem(item, addToCart, position, isUpdate, bundle, quantity);
                            }

                        }
                    } else {
                        // When offline, nothing is sent. Open dialogs are closed and the user is
                        // told.
                        dismissDialogs();
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }// onClick
        }
        /**
         * Sends the same wish list requests as onWishListClicked but leaves the icon alone.
         * adapterPosition is fixed when the listener is built, and the product index is read from
         * the view's tag on every click.
         */
        class WishListClickListener implements View.OnClickListener {
            int adapterPosition;

            public WishListClickListener(int pos) {
                adapterPosition = pos;
            }

            @Override
            public void onClick(View view) {
                // The tag must be an Integer. A null tag fails on unboxing here.
                selectedPosition = (Integer) view.getTag();

                ProductModel model = (ProductModel) products.get(selectedPosition);
                AppLogger.log(
                        logPrefix + "product_action_LinearLayout-WishListClickListener-id-"
                                + model.getProduct_id());
                if (((FeatureFlags) null).serverWishlistEnabled) {
                    if (networkChecker.isConnected()) {
                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", adapterPosition);
                            bundle.putInt("product_position", selectedPosition);
                            bundle.putParcelable(getString(R.string.wish_list), model);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                            sendRequest(WISHLIST_RESPONSE, bundle);
                        } else {
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(loginIntent, REQUEST_LOGIN);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    int existingIndex = wishlistManager.getProductIndex(model);
                    if (existingIndex != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        wishListChanged = true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        wishListChanged = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", adapterPosition);
                    bundle.putInt("product_position", selectedPosition);
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest(WISHLIST_RESPONSE, bundle);
                }
            }
        }
        /**
         * enabled and errorBitmap are not read by any holder code.
         */
        private boolean enabled = true;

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
                    if (AppConfig.appSettings.isLeftAligned() && addAdditionLayout != null) {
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
                AnalyticsTracker.setupImageProgress(context, productImage, this.imageProgressBar);
            }
        }
    }
    private RelativeLayout overlayLayout;
    int counter = 0;

    private HomeAdapter layoutAdapter;
    private boolean wishListChanged = false;


    private ArrayList<LayoutModel> visibleLayouts;

    private RelativeLayout layoutContainer;

    // Measured height of a horizontally scrolled product item; reused by the trailing arrow item.
    private int gridHeight = 0;



    /**
     * Binds one home section per entry in layoutModels. The view type decides which holder is used
     * and how the section is drawn.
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
                    return new ImageLoadListener(v);
                case 4:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new ImageLoadListener(v);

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
                    return new ImageLoadListener(v);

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
            LinearLayout indicatorLayout;
            LinearLayout collectionsLayout;
            TextView viewAllText;
            RelativeLayout viewAllLayout;
            RelativeLayout bannerLayout;

            public CollectionHolder(View view) {
                super(view);
                collectionsLayout = view.findViewById(R.id.home_screen_collections_LinearLayout);
                // The id is also used in BannerViewHolder. Each lookup searches only its own item
                // view, so the two holders do not share the view.
                indicatorLayout = view.findViewById(R.id.indicator);
                viewAllLayout = view.findViewById(R.id.view_all_layout);
                viewAllText = view.findViewById(R.id.txt_view_all);
                bannerLayout = view.findViewById(R.id.banner_main_relative_layout);

            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View bannerView;
            AutoScrollViewPager pager;
            LinearLayout indicatorLayout;
            RelativeLayout bannerLayout;

            public BannerViewHolder(View view) {
                super(view);
                bannerView = view;
                pager = view.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);

            }

        }


        /**
         * This starts at 0 and is added ahead of the model count. Any nonzero value adds that many
         * rows even when no models are loaded.
         */
        private int columnCount = 0;

        /**
         * The casts in each case assume the holder created for that view type is of the class used
         * here. A mismatch throws ClassCastException.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final LayoutModel layoutModel = layoutModels.get(position);


            switch (viewHolder.getItemViewType()) {

                case 0:
                case 1:
                case 7:
                    final CollectionHolder bannerHolder = (CollectionHolder) viewHolder;

                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, and this bind does not catch it. When no colour is set, the
                    // background the holder already had is left unchanged.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        bannerHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    // A limit of 0 hides the section. The bind stops here, so no images are added.
                    if (layoutModel.getLimit() == 0) {
                        bannerHolder.collectionsLayout.setVisibility(View.GONE);

                        // The count only grows when this section's own position equals it. So only
                        // an unbroken run of hidden sections from the top is counted. Binding the
                        // same hidden section again does not count it twice, because the count has
                        // already moved past it.
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // This is true only for the first visible section, provided the sections
                    // before it were bound first and raised hiddenCount. It gets the extra
                    // margins; every later section keeps the margins it already has.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerHolder.collectionsLayout.getLayoutParams();
                        // Layout "2" gets the margin on all four sides; other layouts get only a
                        // top margin.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            lp.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        bannerHolder.collectionsLayout.setLayoutParams(lp);

                    }

                    // Layout "2" lays its collection tiles out in a row; every other layout stacks
                    // them.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);

                    addCollectionImages(bannerHolder.collectionsLayout, layoutModel);

                    break;

                case 2:
                case 12:
                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                    // A non-recyclable holder is never returned to the pool for another item. A
                    // new pager adapter and page-change listener are attached on every bind, and
                    // this keeps them on a holder that only this item uses.
                    bannerViewHolder.setIsRecyclable(false);
                    // Unlike collection sections, banners fall back to white when no colour is
                    // set.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    else
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));

                    if (layoutModel.getLimit() == 0) {
                        bannerViewHolder.pager.setVisibility(View.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    } else {
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            // Integer division truncates: a containerHeight of 1202 still gives a
                            // 300 px shelf.
                            int shelfHeight = containerHeight / 4;
                            // Dynamic shelves are sized in quarters of the container height,
                            // scaled by the shelf multiplier. Example: containerHeight 1200 gives
                            // a shelf of 300; a multiplier of 2 gives a 600 px pager. The limit is
                            // non-zero in this branch, so a negative limit falls back to a single
                            // shelf.
                            int pagerHeight = layoutModel.getLimit() > 0 ? shelfHeight * layoutModel.getShelf_multiplier() : shelfHeight;
                            bannerViewHolder.pager.getLayoutParams().height = pagerHeight;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                            // The height equals the screen width in pixels, which gives a square
                            // pager when it spans the full width.
                            bannerViewHolder.pager.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
                        } else {
                            // All other banners use the full container height.
                            bannerViewHolder.pager.getLayoutParams().height = containerHeight;
                        }

                        // Malformed extra details JSON is ignored, and the indicator keeps its
                        // current placement and visibility.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {
                                JSONObject extraDetails = new JSONObject(layoutModel.getExtra_details());
                                // Only "bottom_overlap" and "none" change the indicator. Any other
                                // value, or a missing key, leaves it as laid out.
                                if (!extraDetails.isNull("indicator_position")) {
                                    switch (extraDetails.getString("indicator_position")) {
                                        case "bottom_overlap":
                                            // Place the indicator over the bottom edge of the pager
                                            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            indicatorParams.removeRule(RelativeLayout.BELOW);
                                            indicatorParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.pager.getId());
                                            indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            // The new params replace the ones from the layout
                                            // file, including any rule that placed the indicator
                                            // below the pager. The indicator now sits over the
                                            // pager's bottom edge, centred.
                                            bannerViewHolder.indicatorLayout.setLayoutParams(indicatorParams);
                                            break;
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        int interval;
                        // An empty or non-numeric timer gives an interval of 0. Example: "5"
                        // becomes 5000 ms below. Values above 2147483 seconds overflow int when
                        // multiplied by 1000.
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                interval = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                interval = 0;
                            }
                        } else {
                            interval = 0;
                        }

                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // New params replace the existing ones, so every banner ends with the same
                        // bottom margin no matter how it was laid out before.
                        bannerParams.setMargins(0, 0, 0, bottomMargin);
                        bannerViewHolder.bannerLayout.setLayoutParams(bannerParams);
                        final com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter bannerAdapter = new com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter(context, layoutModel, bannerListener) {
                            @Override
                            public void loadImage(ImageView view, int itemPosition, BannerModel model) {
                            }
                        };
                        // The timer is given in seconds
                        bannerViewHolder.pager.a(bannerAdapter, interval * 1000);
                        bannerAdapter.a();
                        // Starts the indicator on the first dot. It is skipped when the limit is
                        // negative.
                        if (layoutModel.getLimit() > 0)
                            addIndicatorDots(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        bannerAdapter.b.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int page) {
                                // The pager can report page numbers beyond the number of banners,
                                // so the index is folded back with a modulo. Example: with limit
                                // 3, page 7 lights dot 1. The limit is non-zero in this branch, so
                                // the modulo never divides by zero.
                                addIndicatorDots(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), page % layoutModel.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int page, float offset, int offsetPixels) {
                            }
                        });
                    }
                    // Stores the holder on the item view, so code that only has the view can reach
                    // the pager and indicator.
                    bannerViewHolder.bannerView.setTag(bannerViewHolder);
                    break;

                case 3:
                case 8:
                case 19:
                    ImageLoadListener listHolder = (ImageLoadListener) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    if (layoutModel.getLimit() == 0) {
                        listHolder.contentLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }


                    // The title is hidden when the section has no name.
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        listHolder.titleText.setVisibility(View.VISIBLE);
                        listHolder.titleText.setText(layoutModel.getName());
                    } else {
                        listHolder.titleText.setVisibility(View.GONE);
                    }

                    // The "lable" key is read exactly as spelled. When the extra details have no
                    // such key, the view-all text keeps whatever visibility it had from an earlier
                    // bind.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {

                            JSONObject jsonObject = layoutModel.getExtra_details_object();
                            if (jsonObject.has("lable")) {
                                if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                    listHolder.viewAllText.setVisibility(View.VISIBLE);
                                    listHolder.viewAllText.setText(jsonObject.getString("lable"));
                                } else
                                    listHolder.viewAllText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else {
                        // Without extra details, the view-all text is always shown.
                        listHolder.viewAllText.setVisibility(View.VISIBLE);
                    }

                    // The title bar is hidden only when there is neither a name nor a label.
                    // Nothing in this case shows it again.
                    if (TextUtils.isEmpty(layoutModel.getName()) && listHolder.viewAllText.getVisibility() == View.GONE)
                        listHolder.titleLayout.setVisibility(View.GONE);


                    // The first visible section gets the standard margin on three sides, plus the
                    // shared bottom margin.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listHolder.contentLayout.getLayoutParams();
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        lp.setMargins(margin, margin, margin, bottomMargin);
                        listHolder.contentLayout.setLayoutParams(lp);

                    }
                    // This listener captures the model from this bind. Rebinding the holder
                    // replaces the listener.
                    listHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layoutModel.getName());
                            intent.putExtra("ID", layoutModel.getId());

                            // Type 8 sections also pass the tag, a reduced copy of the model and
                            // the source page, so the product screen can tell where the request
                            // came from.
                            if (viewHolder.getItemViewType() == 8) {
                                intent.putExtra("TAG", "LIMESPOT");
                                // The copy carries only the fields set below, so the loaded
                                // product list, colours and other bind-time state stay out of the
                                // intent extra.
                                LayoutModel lmodel = new LayoutModel();
                                lmodel.setLimit(layoutModel.getLimit());
                                lmodel.setType(layoutModel.getType());
                                lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                lmodel.setId(layoutModel.getId());
                                lmodel.setLayout_id(layoutModel.getLayout_id());
                                lmodel.setName(layoutModel.getName());
                                lmodel.setExtra_details(layoutModel.getExtra_details());
                                lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                lmodel.setPosition(layoutModel.getPosition());
                                lmodel.setTimer(layoutModel.getTimer());
                                intent.putExtra("LIMESPOT", lmodel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            }
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    });
                    // When caching is disabled, the stored product list is cleared on every bind
                    // so that the fetch below loads it again.
                    if (layoutModel.isCache_disabled())
                        layoutModel.setProductModel(null);



                    // Layout ids not listed here set no product adapter on this bind, so the
                    // recyclers keep whatever they were given before.
                    switch (layoutModel.getLayout_id()) {
                        case "horizontal_grid":

                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter adapter = new ProductListAdapter(layoutModel);

                            // Rows below 1 are raised to 1. Example: a row count of 0 gives a
                            // single row, and 3 gives three rows that scroll sideways.
                            int span = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager llm = new GridLayoutManager(context, span, RecyclerView.HORIZONTAL, false);
                            listHolder.productRecycler.setLayoutManager(llm);
                            listHolder.productRecycler.setHasFixedSize(true);
                            // Horizontal rows always run left to right, whatever the locale.
                            listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.productRecycler.setAdapter(adapter);
                            RelativeLayout.LayoutParams gridRecyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            listHolder.productRecycler.setLayoutParams(gridRecyclerParams);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.BOLD);
                            listHolder.productAdapter = adapter;
                            listHolder.separatorText.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(layoutParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            listHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The model is read again when the click happens instead of
                                    // being captured at bind time, so it matches the item
                                    // currently in this slot. getBindingAdapterPosition returns
                                    // NO_POSITION (-1) once the holder is no longer bound, and
                                    // get(-1) would then throw.
                                    LayoutModel layoutModel = layoutModels.get(viewHolder.getBindingAdapterPosition());

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());
                                    if (viewHolder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel lmodel = new LayoutModel();
                                        lmodel.setLimit(layoutModel.getLimit());
                                        lmodel.setType(layoutModel.getType());
                                        lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        lmodel.setId(layoutModel.getId());
                                        lmodel.setLayout_id(layoutModel.getLayout_id());
                                        lmodel.setName(layoutModel.getName());
                                        lmodel.setExtra_details(layoutModel.getExtra_details());
                                        lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                        lmodel.setPosition(layoutModel.getPosition());
                                        lmodel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", lmodel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            // Each product section registers its holder under its position so it
                            // can be found again by position later.
                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "1":

                            ProductListAdapter productListAdapter = new ProductListAdapter(layoutModel);
                            GridLayoutManager mtLayoutManager = new GridLayoutManager(getActivity(), 2);
                            listHolder.productRecycler.setLayoutManager(mtLayoutManager);
                            listHolder.productRecycler.setHasFixedSize(true);
                            // Grid layouts follow the locale direction only when a language has
                            // been selected. Otherwise they keep their current direction.
                            if (AppSettings.current.getSelectedLanguage() != null) {
                                listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LOCALE);
                            }
                            listHolder.productRecycler.setAdapter(productListAdapter);
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            listHolder.viewAllText.setVisibility(View.GONE);
                            listHolder.separatorText.setVisibility(View.VISIBLE);
                            if (layoutModel.getExtra_details_object() != null) {
                                try {

                                    JSONObject jsonObject = layoutModel.getExtra_details_object();
                                    if (jsonObject.has("lable")) {
                                        if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                            listHolder.viewAllText.setVisibility(View.VISIBLE);
                                            listHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            listHolder.viewAllText.setText(jsonObject.getString("lable"));
                                        } else {
                                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                                            listHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            } else {
                                listHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            RelativeLayout.LayoutParams paramsVertical = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            listHolder.productRecycler.setLayoutParams(paramsVertical);
                            RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lpGrid.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lpGrid);
                            listHolder.productAdapter = productListAdapter;

                            bannerSections.put(String.valueOf(position), listHolder);

                            break;

                        case "2":
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            final ProductListAdapter productAdapter = new ProductListAdapter(layoutModel);
                            // One column for layout "2". The margins and params from an earlier
                            // bind are left unchanged.
                            GridLayoutManager grildLayoutManager = new GridLayoutManager(getActivity(), 1);
                            listHolder.productRecycler.setLayoutManager(grildLayoutManager);
                            listHolder.productRecycler.setHasFixedSize(true);
                            if (AppSettings.current.getSelectedLanguage() != null) {
                                listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LOCALE);
                            }
                            listHolder.viewAllText.setVisibility(View.GONE);
                            listHolder.productRecycler.setAdapter(productAdapter);

                            listHolder.productAdapter = productAdapter;
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "horizontal_scroll":
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter productAdapter3 = new ProductListAdapter(layoutModel, 1);
                            LinearLayoutManager mtLayoutManager2 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            listHolder.productRecycler.setLayoutManager(mtLayoutManager2);
                            listHolder.productRecycler.setHasFixedSize(true);
                            listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.productRecycler.setAdapter(productAdapter3);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            listHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            listHolder.productRecycler.setLayoutParams(layoutParams1);
                            listHolder.productAdapter = productAdapter3;
                            listHolder.separatorText.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp2.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lp2);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "horizontal_carousel":

                            ProductListAdapter productAdapter4 = new ProductListAdapter(layoutModel);
                            listHolder.productRecycler.setVisibility(View.GONE);
                            listHolder.zoomRecycler.setVisibility(View.VISIBLE);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.BOLD);
                            listHolder.zoomRecycler.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
                            listHolder.zoomRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.zoomRecycler.setAdapter(productAdapter4);
                            // Items animate between positions in 150 ms.
                            listHolder.zoomRecycler.setItemTransitionTimeMillis(150);
                            listHolder.zoomRecycler.setItemTransformer(
                                    new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                                            .setMinScale(0.8f)
                                            .build());
                            listHolder.zoomRecycler.scrollToPosition(layoutModel.getSelected_postion());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            listHolder.productRecycler.setLayoutParams(params);
                            listHolder.productAdapter = productAdapter4;
                            listHolder.separatorText.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lp3);

                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            listHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());
                                    if (viewHolder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel lmodel = new LayoutModel();
                                        lmodel.setLimit(layoutModel.getLimit());
                                        lmodel.setType(layoutModel.getType());
                                        lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        lmodel.setId(layoutModel.getId());
                                        lmodel.setLayout_id(layoutModel.getLayout_id());
                                        lmodel.setName(layoutModel.getName());
                                        lmodel.setExtra_details(layoutModel.getExtra_details());
                                        lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                        lmodel.setPosition(layoutModel.getPosition());
                                        lmodel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", lmodel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            bannerSections.put(String.valueOf(position), listHolder);

                            break;
                    }


                    // Three outcomes: an empty list shows the header view, a non-empty list hides
                    // the header and shows the content, and a null list leaves both unchanged
                    // unless caching is disabled, in which case both are shown.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            listHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            listHolder.progressBar.setVisibility(View.GONE);
                            listHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (layoutModel.isCache_disabled()) {
                        listHolder.progressBar.setVisibility(View.VISIBLE);
                        listHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                    // The fetch starts on every bind of this section, so scrolling a section back
                    // into view starts its product request again. Type 19 loads its row directly
                    // and never shows the view-more control.
                    if (viewHolder.getItemViewType() == 8) {

                        queueLimespotRequest(layoutModel);
                    } else if (viewHolder.getItemViewType() == 19)
                    {
                        loadProductRow(layoutModel, listHolder);
                        listHolder.viewMoreLayout.setVisibility(View.GONE);
                    } else {
                        requestCollectionProducts(layoutModel);
                    }

                    break;
                case 4:
                    // Poster sections reuse the list holder but always hide view-more and request
                    // products through a separate call.
                    final ImageLoadListener posterCollectionHolder = (ImageLoadListener) viewHolder;



                    if (layoutModel.getLimit() == 0) {
                        posterCollectionHolder.contentLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }

                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posterCollectionHolder.contentLayout.getLayoutParams();
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        lp.setMargins(margin, margin, margin, bottomMargin);
                        posterCollectionHolder.contentLayout.setLayoutParams(lp);

                    }
                    posterCollectionHolder.titleText.setText(layoutModel.getName());

                    posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                    // Layouts "1", "2" and "horizontal_scroll" share this adapter. The grid and
                    // carousel layouts create their own.
                    ProductListAdapter productAdapter1 = new ProductListAdapter(layoutModel);



                    switch (layoutModel.getLayout_id()) {
                        case "1":

                            GridLayoutManager mtLayoutManager = new GridLayoutManager(getActivity(), 2);
                            posterCollectionHolder.productRecycler.setLayoutManager(mtLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            posterCollectionHolder.separatorText.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            posterCollectionHolder.productRecycler.setLayoutParams(layoutParams1);
                            RelativeLayout.LayoutParams lpGrid1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lpGrid1.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lpGrid1);
                            // The decoration flag is set on the model itself, so it stays set for
                            // later binds and for anything else that reads this model.
                            layoutModel.setIs_item_decorated(true);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        // Layout "2" changes no margins or params, so it keeps those from the
                        // holder's previous bind.
                        case "2":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);

                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);

                            GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 1);
                            posterCollectionHolder.productRecycler.setLayoutManager(linearLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);


                            layoutModel.setIs_item_decorated(true);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        case "horizontal_grid":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter gridAdapter = new ProductListAdapter(layoutModel);
                            int span = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, span, RecyclerView.HORIZONTAL, false);
                            posterCollectionHolder.productRecycler.setLayoutManager(gridLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            posterCollectionHolder.productRecycler.setAdapter(gridAdapter);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams gridRecyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(gridRecyclerParams);
                            posterCollectionHolder.titleText.setTypeface(posterCollectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            posterCollectionHolder.productAdapter = gridAdapter;
                            posterCollectionHolder.separatorText.setVisibility(View.GONE);
                            posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridLayoutParams.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(gridLayoutParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        case "horizontal_scroll":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            posterCollectionHolder.productRecycler.setLayoutManager(linearLayoutManager1);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            layoutModel.setIs_item_decorated(true);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(layoutParams2);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            posterCollectionHolder.separatorText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lp3);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }


                            bannerSections.put(String.valueOf(position), posterCollectionHolder);

                            break;

                        case "horizontal_carousel":
                            ProductListAdapter carouselAdapter = new ProductListAdapter(layoutModel);
                            posterCollectionHolder.productRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.zoomRecycler.setVisibility(View.VISIBLE);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            posterCollectionHolder.zoomRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            posterCollectionHolder.titleText.setTypeface(posterCollectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            posterCollectionHolder.zoomRecycler.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
                            posterCollectionHolder.zoomRecycler.setAdapter(carouselAdapter);
                            posterCollectionHolder.zoomRecycler.setItemTransitionTimeMillis(150);
                            posterCollectionHolder.zoomRecycler.setItemTransformer(
                                    new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                                            .setMinScale(0.8f)
                                            .build());

                            RelativeLayout.LayoutParams gridRecyclerParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams1.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(gridRecyclerParams1);
                            posterCollectionHolder.productAdapter = carouselAdapter;
                            posterCollectionHolder.separatorText.setVisibility(View.GONE);
                            posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp11.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lp11);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }


                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;


                    }
                    // Unlike the list sections, a null product list here changes nothing, even
                    // when caching is disabled.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            posterCollectionHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            posterCollectionHolder.progressBar.setVisibility(View.GONE);
                            posterCollectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Products are requested on every bind of a poster section.
                    requestProducts(layoutModel);

                    break;
                case 6:
                    final CollectionHolder cHolder = (CollectionHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        cHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    if (layoutModel.getLimit() == 0) {
                        cHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // Type 6 gives the first visible section a top margin. Only non-"2" layouts
                    // also get the bottom margin.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cHolder.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        else
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        cHolder.collectionsLayout.setLayoutParams(lp);

                    }

                    showBanners(cHolder.collectionsLayout, layoutModel);
                    break;
                case 10:

                    final CollectionHolder cimageHolder = (CollectionHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        cimageHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));

                    if (layoutModel.getLimit() == 0) {
                        cimageHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // The first visible image section gets the standard margin above and below.
                    // Later ones get only the shared bottom margin.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cimageHolder.collectionsLayout.getLayoutParams();

                    if (position == hiddenCount)
                        lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    else
                        lp.setMargins(0, 0, 0, bottomMargin);
                    cimageHolder.collectionsLayout.setLayoutParams(lp);
                    cimageHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Views from an earlier bind are cleared first, so that rebinding does not
                    // stack a second set of images.
                    cimageHolder.collectionsLayout.removeAllViews();
                    addBannerImages(cimageHolder.collectionsLayout, layoutModel, true);
                    break;
                case 11:
                    // Any exception while building the web content is swallowed and leaves the
                    // section as far as it got.
                    try {
                        final CollectionHolder webLayoutHolder = (CollectionHolder) viewHolder;

                        if (layoutModel.getLimit() == 0) {
                            webLayoutHolder.collectionsLayout.setVisibility(View.GONE);

                            if (layoutModel.getPosition() == hiddenCount)
                                hiddenCount++;

                            // This break leaves the outer switch, so a hidden web section skips
                            // the rest of the bind.
                            break;
                        }
                        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webLayoutHolder.collectionsLayout.getLayoutParams();
                        if (position == hiddenCount)
                            webLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        else
                            webLayoutParams.setMargins(0, 0, 0, bottomMargin);
                        webLayoutHolder.collectionsLayout.setLayoutParams(webLayoutParams);
                        webLayoutHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Views from an earlier bind are cleared first, so that rebinding does not
                        // add a second web view.
                        webLayoutHolder.collectionsLayout.removeAllViews();
                        addWebViewToLayout(webLayoutHolder.collectionsLayout, layoutModel, false);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 14:
                    final CollectionHolder hHolder = (CollectionHolder) viewHolder;

                    if (layoutModel.getLimit() == 0) {
                        hHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams hlp = (RelativeLayout.LayoutParams) hHolder.collectionsLayout.getLayoutParams();
                        // Layout "2" gets the margin on all four sides; others get it above and
                        // below only.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            hlp.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            hlp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        hHolder.collectionsLayout.setLayoutParams(hlp);

                    }
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                        hHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        hHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // The background goes on the banner layout, with white when no colour is set.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        hHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    else
                        hHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    // Orientation and margins are set before the section content is bound.
                    bindSection(hHolder, layoutModel);
                    break;
                case 16:

                    final CollectionHolder meHolder = (CollectionHolder) viewHolder;

                    if (layoutModel.getLimit() == 0) {
                        meHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                        break;
                    }
                    // Type 16 always gets the same bottom margin and no first-section treatment.
                    RelativeLayout.LayoutParams melp = (RelativeLayout.LayoutParams) meHolder.collectionsLayout.getLayoutParams();
                    melp.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    meHolder.collectionsLayout.setLayoutParams(melp);
                    bindProductGrid(meHolder, layoutModel);


                    break;
                case 18:
                    try {

                        final CollectionHolder webViewHolder = (CollectionHolder) viewHolder;
                        // Without a network connection, nothing is loaded from the section URL.
                        // The list is populated with null instead.
                        if (networkChecker.isConnected()) {
                            loadHomeLayout(layoutModel.getUrl(), position, webViewHolder);
                        } else {
                            populateRecyclerView(null);
                        }

                    } catch (Exception e) {

                    }

                    break;
                case 13:
                    final CollectionHolder tabholder = (CollectionHolder) viewHolder;
                    // Unlike the other types, a tab section with limit 0 stays visible and still
                    // binds its tab banner. It only advances the hidden count.
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    } else {
                        RelativeLayout.LayoutParams tabsLayoutParams = (RelativeLayout.LayoutParams) tabholder.collectionsLayout.getLayoutParams();
                        // The margins here are the reverse of the other types: the first visible
                        // section has no top margin and later ones do. The params object is
                        // changed in place without being set again.
                        if (position == hiddenCount)
                            tabsLayoutParams.setMargins(0, 0, 0, bottomMargin);
                        else
                            tabsLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);

                    }
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        tabholder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));

                    bindTabBanner(tabholder, layoutModel);
                    break;
                case 5:
                    final HorizontalHolder fHolder = (HorizontalHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        fHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    // A limit of 0 advances the hidden count, but this section is not hidden and
                    // is still bound.
                    if (layoutModel.getLimit() == 0)
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    // This is an exact, case-sensitive match on the id as stored, while other
                    // layout checks here ignore case.
                    if (layoutModel.getLayout_id().equals("horizantal_large"))
                        bindVerticalLayout(fHolder, layoutModel);
                    else
                        bindStaggeredLayout(fHolder, layoutModel);
                    break;

                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both count as no model rows, so only columnCount rows
            // remain. With columnCount 0 and three models, the count is 3.
            if (layoutModels != null && layoutModels.size() > 0)
                return columnCount + layoutModels.size();
            else
                return columnCount;
        }

        public class ImageLoadListener extends RecyclerView.ViewHolder {
            RecyclerView productRecycler;
            DiscreteScrollView zoomRecycler;
            TextView titleText;
            TextView viewAllText;
            RelativeLayout viewMoreLayout;
            RelativeLayout contentLayout;
            RelativeLayout titleLayout;
            DotProgressBar progressBar;
            ProductListAdapter productAdapter;
            ImageView arrowImage;
            TextView separatorText;

            public ImageLoadListener(View view) {
                super(view);
                productRecycler = view.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                zoomRecycler = view.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = view.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = view.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = view.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = view.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = view.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = view.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // This reads the fragment's context while the holder is built, so the context must
                // already be set when the adapter creates holders.
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment2.this.context.getApplicationContext(), R.color.register_button_color));
                separatorText = view.findViewById(R.id.view_top_seperator);
                // Some item layouts may not contain home_content_view. The exception is ignored so
                // the holder is still built without the resized container.
                try {
                    RelativeLayout mainLayout = view.findViewById(R.id.home_content_view);

                    // The width matches the parent and the height follows the content. FILL_PARENT
                    // has the same value as MATCH_PARENT.
                    RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    mainLayout.setLayoutParams(mainParams);
                } catch (Exception e) {
                }

            }

        }
    }
}
