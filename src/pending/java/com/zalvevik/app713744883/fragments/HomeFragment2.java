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
import com.zalvevik.app713744883.utils.dialog.DialogHelper;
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

/**
 * Home screen fragment showing the configured layout sections.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private Context context;
    private int selectedPosition = -1;
    public ArrayList<LayoutModel> layoutModels;
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout searchLayout;
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;
    private FragmentCommunication bannerLoader;
    private Button actionButton;
    boolean isLoading = false;
    private View emptyView;
    private TextView errorDescription;
    private Gson gson = new Gson();
    private String logPrefix = "HomPgNew-";
    private int halfScreenWidth;
    private boolean isFirstLoad = false;
    private boolean isRequestPending = false;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private com.f.b.t picasso;
    private ImageConfigModel imageConfig;
    private PAEventLogger eventLogger;
    private String appFeatureId;
    private JSONObject customerConfig;
    private Utility utility;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppInfoHelper productLoader;
    private CartManager wishlistManager;
    public boolean isRefreshing = false, isEmpty = false;
    private LocalCart localCart;
    private boolean showOutOfStock = true;
    private boolean hasSearchOnTop;
    private int hiddenCount = 0;
    private TextView newUpdatesText;
    private ProgressDialog progressDialog = null;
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

    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel model) {
            onBannerClicked(getString(R.string.tag_type_banner), model, position);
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
                    fetchLayoutProducts(layoutModel);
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
        eventLogger = PAEventLogger.getInstance(appContext);
        picasso = ImageLoaderProvider.getImageLoader(appContext);
        wishlistManager = CartManager.getInstance(appContext);
        productLoader = AppInfoHelper.getInstance();
        emptyView = view.findViewById(R.id.error_HomeScreen);
        actionButton = (Button) view.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) view.findViewById(R.id.error_screen_description);
        searchLayout = (RelativeLayout) view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        newUpdatesText = view.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // This cast throws ClassCastException unless the application context implements
        // FragmentCommunication.
        bannerLoader = (FragmentCommunication) appContext;
        recyclerView = (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager mLayoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        gridDecoration = new CustomMarginDecorationGrid(appContext);
        listDecoration = new CustomMarginDecorationList(appContext);
        useShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        bottomMargin = (int) appContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The progress dialog is built only once, so a recreated view keeps the existing one.
        if (alertDialog == null) {
            alertDialog = DialogHelper.createProgressDialog(appContext, getString(R.string.please_wait), getLayoutInflater());
        }
        integrations = new ArrayList<>();
        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();
        // && binds tighter than ||, so either the theme's search-on-top flag or menu type "7"
        // alone turns on the top search bar and its scroll hiding.
        if (ConfigHolder.config.getMenuThemeModel() != null && ConfigHolder.config.getMenuThemeModel().isShow_search_on_top()
                || !TextUtils.isEmpty(ConfigHolder.config.getMenu_type()) && ConfigHolder.config.getMenu_type().equalsIgnoreCase("7")) {
            ImageView searchImageView = (ImageView) view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            if (preferences.getBoolean(getString(R.string.barcode_scanner), false)) {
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
        progressDialog = new ProgressDialog(appContext);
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

        sendRequest4(11, null);
        sendRequest4(38, null);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log(logPrefix + "mBtnRetry-setOnClickListener");

                    // Retry hides the error and refetches only when the network is available.
                    // Otherwise it only updates the error text.
                    if (HomeFragment2.this.networkChecker.isNetworkAvailable()) {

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
        LocalBroadcastManager.getInstance(appContext).registerReceiver(initUpdateReceiver,
                new IntentFilter("home_init_update_broadcast"));

        LocalBroadcastManager.getInstance(appContext).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));

        utility = Utility.getInstance(appContext);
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
        analytics.trackScreen(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));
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

    // Dispatches the service replies by their request code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 10, 55 and 59 fall through to the default Handler handling.
            switch (msg.what) {
                case 10:
                    handleProductsResponse(msg);
                    break;
                case 55:
                    handleCollectionResponse(msg);
                    break;
                case 59:
                    handleWishlistResponse(msg);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

}
