/*
 * Shows the shopper's favourites beside a My Account tab, which is a WebView page or native rows
 * depending on config, and lets favourites be opened, shared, removed or added to the cart.
 * Requests go through sendRequest to the host BaseActivity, and ResponseHandler routes the replies
 * by code. Rows come from the CartManager wish-list store into wishListItems, which
 * WishListAdapter renders by position and refreshWishList re-reads. A cart add either opens
 * OptionsDialogFragment or writes a ShoppingCartItem to the local cart and feeds the result to
 * handleAddToCartResult. onCreateView must run first, since it creates the views, dialogs and
 * messenger the rest uses.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.activities.SettingsActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutManager;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.cart.CartStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderFactory;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.MarginDecoration;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.CartItemValidator;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

/**
 * activity, networkChecker, appUtils, sharedPreferences and showMessage are not declared here;
 * they come from BaseFragment or its ancestors. Of the state screens, only showNoInternet,
 * showEmptyFavorites and showLoginRequired check isAdded before touching views.
 */
public class WishListFragment extends BaseFragment {
    /**
     * Static, so every instance shares it, and each constructor call replaces it with a new empty
     * list.
     */
    public static ArrayList<ProductModel> products;
    private FragmentCommunication activityHost;
    private PAEventLogger eventLogger;
    private Messenger responseMessenger;
    private CartManager wishListStore;
    /**
     * Package-private so CartItemAddListener can dismiss it. Built once in onCreateView and shown
     * while product details load or an add request is outstanding. The matching callback or list
     * reply closes it.
     */
    AlertDialog loadingDialog;
    /**
     * Package-private and recreated in each onCreateView; onDestroyView calls clearService on it.
     */
    CartService cartService;
    /**
     * Overlay shown while the remote list loads; the finally block of handleListResponse always
     * hides it.
     */
    RelativeLayout loadingOverlay;
    private boolean showAddToCartButton;
    private String featureId;
    private String logPrefix = "FavPg-";
    /**
     * Read from the "page_position" argument in onCreateView; stays -1 until then.
     */
    int pagePosition = -1;
    private AppInfoHelper productDetailsLoader;
    private RelativeLayout emptyFavoriteLayout;
    private ImageView errorImage;
    private View footerView;
    private DotProgressBar footerProgressBar;
    private TextView footerEndText;
    private TextView favoriteTab = null;
    private TextView myAccountTab = null;
    private TextView errorDescription = null;
    private Button errorRetryButton = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private boolean showOutOfStock = true;
    private LinearLayout myAccountLayout = null;
    /**
     * Rows for WishListAdapter, indexed by adapter position. loadFavorites and refreshWishList
     * replace the whole list with what wishListStore returns instead of editing it, so the adapter
     * sees a new list only once it is notified.
     */
    private ArrayList<WishListItem> wishListItems = null;
    private RemoveItemClickListener removeItemListener = null;
    private AddToCartClickListener addToCartListener = null;
    /**
     * Row of the last addItemToCart call; handleListResponse uses it as the removed position when
     * a reply carries "deleted".
     */
    private int selectedPosition;
    private WishListAdapter wishListAdapter = null;
    private boolean showMyAccount = true;
    private View rootView = null;
    LayoutInflater layoutInflater = null;
    /**
     * Set to "0" by loadFavorites and sent as the "pageNumber" of the list request.
     */
    private String pageNumber = "";
    /**
     * Set to true when a list request fails while the device is online.
     */
    private boolean listEnded = false;
    /**
     * Text colour of an unselected tab. It is captured from the favourites tab before that tab is
     * recoloured, so either tab can be switched back to it.
     */
    int defaultTabColor = 0;
    /**
     * -1 means no follow-up. The add-to-cart click records its row here. After a successful add,
     * handleAddToCartResult sends one more addItemToCart for that row, with the list-update flag
     * set, and resets this to -1.
     */
    private int pendingAddPosition = -1;
    /**
     * Non-cancelable spinner for the direct add path; handleAddToCartResult or handleListResponse
     * closes it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True while the account tab is selected; showEmptyFavorites reads it so the empty-list screen
     * does not cover the account views.
     */
    private boolean myAccountSelected = false;
    private WebView myAccountWebView;
    private DotProgressBar myAccountProgressBar;
    private RelativeLayout myAccountWebLayout;
    /**
     * True from the moment loadFavorites sends the list request until handleListResponse receives
     * a reply.
     */
    private boolean isLoadingList = false;
    /**
     * When true, the next non-removal list reply clicks the activity's btn_add_to_cart view once
     * and clears the flag.
     */
    private boolean addToCartPending = false;
    /**
     * When not -1, the next add-to-cart click uses this row instead of the button's tag, then
     * resets it to -1.
     */
    private int overridePosition = -1;
    private RelativeLayout buttonsLayout;
    private ScrollView profileScrollView;
    /**
     * These three display flags default to true. WishListAdapter's constructor overwrites each one
     * from AppData.displayConfig when that config has a "show" value for it.
     */
    private boolean showPrice = true;
    private boolean showCompareAtPrice = true;
    private boolean showPercentageOff = true;
    private TextView dividerText;
    /**
     * Set from the "favourite" argument; when true, onCreateView hides both tabs and all account
     * views so only the list remains.
     */
    private boolean favouriteOnly = false;

    private ArrayList<WishListItem> pendingWishListItems = new ArrayList<>();

    /**
     * Android recreates fragments through a public no-argument constructor, so setup data has to
     * travel in arguments, as setFeatureName does. This constructor only resets the shared
     * products list.
     */
    public WishListFragment() {
        products = new ArrayList<>();
    }

    /**
     * The name the menu gives the screen, set right after the fragment is made (before its views
     * exist): kept in the arguments as "feature_name".
     */
    public void setFeatureName(String featureName) {
        // Existing arguments are reused, so keys such as "page_position" and "app_feature_id"
        // survive this call.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putString("feature_name", featureName);
        setArguments(arguments);
    }


    /**
     * Builds the views and helpers that every other method uses, in this order: dialogs and
     * messenger, then stores and listeners, list and tab views, the account area, and finally the
     * account-page request and feature config. Arguments must be set beforehand, because
     * "page_position" is read from them without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log(logPrefix + "onCreateView");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        wishListItems = new ArrayList<>();
        // A Handler made without a Looper binds to the calling thread's looper, here the main
        // thread. Replies are therefore handled on the UI thread and may touch views directly.
        responseMessenger = new Messenger(new ResponseHandler());
        Bundle arguments = getArguments();
        pagePosition = arguments.getInt("page_position");
        layoutInflater = inflater;
        // The host activity must implement FragmentCommunication, or this cast throws;
        // handleAddToCartResult uses it to refresh the cart count.
        activityHost = (FragmentCommunication) activity;
        rootView = layoutInflater.inflate(R.layout.profile_page, null);

        wishListStore = CartManager.getInstance(activity);
        eventLogger = PAEventLogger.getInstance(activity);
        removeItemListener = new RemoveItemClickListener();
        addToCartListener = new AddToCartClickListener();

        profileScrollView = rootView.findViewById(R.id.profile_page_scrollview);

        productDetailsLoader = AppInfoHelper.getInstance();
        // Created only once per fragment instance, so a recreated view reuses the dialog made for
        // the first one.
        if (loadingDialog == null) {
            loadingDialog = AnalyticsTracker.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        loadingOverlay = rootView.findViewById(R.id.product_details_transparent_view);
        recyclerView = rootView.findViewById(R.id.recyclelist_layout_favorite);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new MarginDecoration(activity));
        layoutManager = new LinearLayoutManager(getActivity());
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager set next.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), 1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // On first creation the adapter is still null. The list stays blank until loadFavorites or
        // refreshWishList creates WishListAdapter and sets it.
        recyclerView.setAdapter(wishListAdapter);
        myAccountLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_account);
        myAccountWebLayout = rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        buttonsLayout = rootView.findViewById(R.id.layout_buttons);
        dividerText = rootView.findViewById(R.id.txtView_divider);
        recyclerView.setVisibility(View.VISIBLE);
        emptyFavoriteLayout = rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);
        favoriteTab = (TextView) rootView.findViewById(R.id.txtView_Favorite);
        // The colour is captured before the favourites tab is recoloured as selected; read
        // afterwards, the unselected colour would equal the selected one.
        defaultTabColor = favoriteTab.getTextColors().getDefaultColor();
        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log(logPrefix + "mTxtFavorite-setOnClickListener");
                myAccountSelected = false;
                showFavoriteTab();
            }
        });


        //common error layout thing
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn_login);
        errorImage = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);

        myAccountTab = (TextView) rootView.findViewById(R.id.txtView_My_Account);
        // Inflated against the recycler only for layout parameters, without attaching; the adapter
        // wraps it in FooterViewHolder for view type 2.
        footerView = inflater.inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        cartService = new CartService(requireContext());

        // Selecting the account tab hides the list and the empty-state layout and shows whichever
        // account views the config uses. It then swaps the tab colours.
        myAccountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAccountSelected = true;
                recyclerView.setVisibility(View.GONE);
                showMyAccountViews();
                emptyFavoriteLayout.setVisibility(View.GONE);
                myAccountTab.setTextColor(getResources().getColor(R.color.title_background_color));
                favoriteTab.setTextColor(defaultTabColor);
            }
        });

        // The same config flag decides which views showMyAccountViews and hideMyAccountViews
        // toggle, and whether handleLoadResponse loads a URL into the web view.
        if (AppData.appConfig.is_myaccount_webview()) {
            initMyAccountWebView();
        } else {
            setupMyAccountButtons();
        }

        try {
            // Checked by simple class name; only inside MainActivityContainer is runFragmentExit
            // called and screen analytics sent from here. Any exception, including a failed cast,
            // is reported through ErrorReportTask so view creation goes on.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                MainActivityContainer mainActivityContainer = (MainActivityContainer) getActivity();
                mainActivityContainer.runFragmentExit(this);
                onAttachedToContainer();
            }
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(activity, e,
                    ErrorConstants.APP_ID, ErrorConstants.DETAILS, getClass().getSimpleName());
            task.execute();

        }

        // Must be read before the adapter binds rows, since onBindViewHolder uses it to decide
        // whether the add-to-cart button appears.
        loadAddToCartPreference();

        // Asks for the account page setup. handleLoadResponse handles the reply and may load a URL
        // into the web view prepared above.
        sendRequest(15, null);

        // featureId has to be read before applyFeatureConfig, which does nothing while it is
        // empty.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("app_feature_id")) {
                featureId = bundle.getString("app_feature_id");
            }
            if (bundle.containsKey("favourite")) {
                favouriteOnly = bundle.getBoolean("favourite");
            }
        }


        applyFeatureConfig();

        // Hides the same views as the favourites case of applyFeatureConfig, but is driven by the
        // argument instead of feature config.
        if (favouriteOnly) {
            myAccountTab.setVisibility(View.GONE);
            dividerText.setVisibility(View.GONE);
            favoriteTab.setVisibility(View.GONE);
            profileScrollView.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            myAccountWebLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }

        String favorite = getString(R.string.tag_analytics_favorite);
        appUtils.trackScreen(favorite, getActivity());

        return rootView;
    }

    /**
     * Public entry point for the container to signal that this screen is shown; it only sends the
     * screen analytics event.
     */
    public void onAttachedToContainer() {
        sendScreenAnalytics();
    }

    /**
     * Sends a screens-action event with the favourites feature name and a platform macro. JSON
     * errors are reported through ErrorReportTask instead of being thrown.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject properties = new JSONObject();
            String value = getString(R.string.tag_analytics_favorite);
            properties.put(getString(R.string.tag_analytics_feature_name), value);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroProperties = new HashMap<>();
            macroProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(macroProperties, properties);
        } catch (Exception exception) {
            ErrorReportTask task = new ErrorReportTask(getActivity(), exception, AppData.appConfig.getApp_id(),
                    "", getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Only "Favorite", compared ignoring case, switches back to the list; any other tab name is
     * ignored.
     */
    public void onTabSelected(String tabName) {
        if (tabName.equalsIgnoreCase("Favorite")) {
            myAccountSelected = false;
            showFavoriteTab();
        }
    }


    /**
     * Web mode shows only the web layout; native mode shows the scroll view and the row layout
     * together.
     */
    private void showMyAccountViews() {
        if (AppData.appConfig.is_myaccount_webview()) {
            myAccountWebLayout.setVisibility(View.VISIBLE);
        } else {
            profileScrollView.setVisibility(View.VISIBLE);
            myAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMyAccountViews() {
        if (AppData.appConfig.is_myaccount_webview()) {
            myAccountWebLayout.setVisibility(View.GONE);
        } else {
            myAccountLayout.setVisibility(View.GONE);
            profileScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The list is made visible first. When wishListItems is empty, showEmptyFavorites hides it
     * again and shows the empty state. Both callers in this class clear myAccountSelected before
     * calling, so that empty state is not suppressed.
     */
    public void showFavoriteTab() {
        recyclerView.setVisibility(View.VISIBLE);
        hideMyAccountViews();

        if (wishListAdapter != null) {
            wishListAdapter.notifyDataSetChanged();
        }

        if (wishListItems.size() == 0) {
            showEmptyFavorites();
        }

        favoriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
        myAccountTab.setTextColor(defaultTabColor);
    }


    /**
     * JavaScript is enabled, and the app's native marker is appended to the default user agent.
     * The progress bar is hidden and the page shown only once a page finishes loading;
     * handleLoadResponse loads the URL later.
     */
    private void initMyAccountWebView() {
        AppLogger.log(logPrefix + "initMyAccountWebView");
        myAccountProgressBar = (DotProgressBar) rootView.findViewById(R.id.profile_page_my_account_progressBar);
        myAccountWebView = (WebView) rootView.findViewById(R.id.profile_page_my_account_webview);
        myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        myAccountWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupMyAccountButtons() {
        RelativeLayout myOrdersLayout = (RelativeLayout) rootView.findViewById(R.id.layout_my_orders);
        myOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        RelativeLayout myAddressesLayout = (RelativeLayout) rootView.findViewById(R.id.layout_my_addresses);
        myAddressesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // This local shadows the myAccountLayout field, which keeps pointing at
        // R.id.layout_my_account.
        RelativeLayout myAccountLayout = (RelativeLayout) rootView.findViewById(R.id.layout_my_settings);
        myAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is started through the fragment's startActivity; the application
                // context is only used to build it.
                Context context = view.getContext().getApplicationContext();
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads only when online and the list is empty, so returning to a filled list does not
     * refetch; offline, the retry screen replaces the list. The adapter is rebound either way, so
     * rows reflect the current wishListItems.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log(logPrefix + "onResume");
        if (networkChecker.isConnected()) {
            if (wishListItems.size() == 0) {
                loadingOverlay.setVisibility(View.VISIBLE);
                loadFavorites();
            }
        } else {
            loadingOverlay.setVisibility(View.GONE);
            showNoInternet();
        }
        if (wishListAdapter != null) {
            wishListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Guarded by isAdded because service replies can call it after the fragment is detached. The
     * retry button reloads when online and signed in with a customer, shows the login screen when
     * signed out, and only shows a message while still offline.
     */
    void showNoInternet() {
        if (isAdded()) {
            recyclerView.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.VISIBLE);
            errorDescription.setText(getString(R.string.internet_unavailble));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_arrow));
            errorRetryButton.setBackground(getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            errorRetryButton.setText(getString(R.string.tryagain));
            errorRetryButton.setVisibility(View.VISIBLE);
            errorRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (networkChecker.isConnected()) {
                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            loadFavorites();
                        } else {
                            showLoginRequired();
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
        }
    }

    /**
     * While the account tab is selected, the empty layout stays hidden so it does not cover the
     * account views. The favourites image is still set, ready for when the tab switches back.
     */
    void showEmptyFavorites() {
        if (isAdded()) {
            loadingOverlay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorImage.invalidate();
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            if (myAccountSelected) {
                emptyFavoriteLayout.setVisibility(View.GONE);
            } else {
                emptyFavoriteLayout.setVisibility(View.VISIBLE);
                errorDescription.setText(getString(R.string.no_favorite_item_added));
                errorRetryButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The login button launches LoginActivity with request code 201. onActivityResult answers that
     * code by registering the update receiver and reloading.
     */
    void showLoginRequired() {
        if (isAdded()) {
            loadingOverlay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.VISIBLE);
            errorRetryButton.invalidate();
            errorDescription.setText(getString(R.string.login_error_message_fav_list));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            errorRetryButton.setText(getString(R.string.login));
            errorRetryButton.setVisibility(View.VISIBLE);
            errorRetryButton.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            errorRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (networkChecker.isConnected()) {

                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                        startActivityForResult(loginIntent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });

        }
    }

    /**
     * Acts only on a result with data and request code 201; any exception here is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppLogger.log(logPrefix + "onActivityResult-requestCode" + requestCode);
            if (data != null) {
                // Check which request we're responding to
                if (requestCode == 201) {
                    // The update receiver is registered only here, after a login result; onDestroy
                    // unregisters it.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(wishListUpdateReceiver, new IntentFilter("update_on_wishlist_api_response"));
                    loadFavorites();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * In remote mode, the cached store contents show at once; then page "0" is requested as
     * request 10, and the overlay stays up until handleListResponse. Remote mode does nothing
     * while offline, so callers such as onResume show the offline screen themselves; signed out,
     * it shows the login screen. Local mode reads only the store and never contacts the service.
     */
    public void loadFavorites() {
        if (AppData.WishListSettings.remote) {
            if (networkChecker.isConnected()) {
                if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    wishListItems = wishListStore.getWishListItems();
                    if (wishListItems != null && wishListItems.size() > 0) {
                        if (wishListAdapter == null) {
                            wishListAdapter = new WishListAdapter(getActivity());
                            recyclerView.setAdapter(wishListAdapter);
                        } else {
                            wishListAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyFavoriteLayout.setVisibility(View.GONE);
                    } else {
                        showEmptyFavorites();
                    }
                    loadingOverlay.setVisibility(View.GONE);
                    isLoadingList = true;
                    Bundle params = new Bundle();
                    params.putString("TAG", getString(R.string.list));
                    pageNumber = "0";
                    loadingOverlay.setVisibility(View.VISIBLE);
                    params.putString("pageNumber", pageNumber);
                    sendRequest(10, params);
                } else {
                    showLoginRequired();
                }
            }
        } else {
            wishListItems = wishListStore.getWishListItems();
            if (wishListItems != null && wishListItems.size() > 0) {
                if (wishListAdapter == null) {
                    wishListAdapter = new WishListAdapter(getActivity());
                    recyclerView.setAdapter(wishListAdapter);
                } else {
                    wishListAdapter.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyFavoriteLayout.setVisibility(View.GONE);
            } else {
                showEmptyFavorites();
            }
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * With rows and no adapter yet, it creates and sets the adapter and brings the list forward.
     * Later calls clear the recycled view pool, so no holder from the old list is reused, then
     * rebind everything. An empty or null store result shows the empty state.
     */
    private void refreshWishList() {
        wishListItems = wishListStore.getWishListItems();
        if (wishListItems != null && wishListItems.size() > 0) {
            if (wishListAdapter == null) {
                wishListAdapter = new WishListAdapter(getActivity());
                recyclerView.setAdapter(wishListAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyFavoriteLayout.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                recyclerView.bringToFront();
            } else {
                recyclerView.getRecycledViewPool().clear();
                wishListAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyFavorites();
        }
    }


    /**
     * Sends request 10, tagged as an add, for one row; the flags come from the arguments.
     * removeFromListAfterAdd adds "delete_after_message", updateListAfterAdd becomes
     * "delete_after_addtocart", and skipAnalytics is inverted into the remove-from-cart analytics
     * flag. Example: confirmRemoveItem passes (row, false, false, true), giving
     * delete_after_message true, delete_after_addtocart false and analytics on. The follow-up from
     * handleAddToCartResult passes (row, true, true, false), giving delete_after_addtocart true
     * and analytics off.
     */
    private void addItemToCart(int position, boolean skipAnalytics, boolean updateListAfterAdd, boolean removeFromListAfterAdd) {
        boolean canAddToCart = true;
        // In remote mode, the request goes ahead only when online and signed in with a customer; a
        // signed-out shopper gets the login screen and nothing is sent.
        if (AppData.WishListSettings.remote) {
            canAddToCart = false;
            if (!networkChecker.isConnected()) {
                showMessage(getString(R.string.internet_unavailble));
            } else if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                loginIntent.putExtra("is_guest_login", false);
                loginIntent.putExtra("isFromPlaceOrder", true);
                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                activity.startActivityForResult(loginIntent, 201);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                canAddToCart = true;
            }
        }

        if (canAddToCart) {
            if (networkChecker.isConnected()) {
                // selectedPosition is recorded before sending, so handleListResponse knows which
                // row a "deleted" reply refers to; that reply also closes the dialog shown here.
                loadingDialog.show();
                selectedPosition = position;
                WishListItem item = wishListItems.get(position);
                Bundle params = new Bundle();
                params.putString("TAG", getString(R.string.add));
                if (removeFromListAfterAdd) {
                    params.putBoolean("delete_after_message", true);
                }
                params.putBoolean("delete_after_addtocart", updateListAfterAdd);
                // The row's product goes with the request along with the variant id saved on the
                // row, not a recomputed default variant.
                params.putParcelable(getString(R.string.wish_list), item.getProduct());
                params.putBoolean(getString(R.string.send_remove_from_cart_analytics), !skipAnalytics);
                params.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                params.putString("VARIANT", item.getVariant_id());
                sendRequest(10, params);
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Handles the reply to request 15. On success, "tag_my_account_show" (default true) decides
     * whether the account area exists. In web mode the URL under "TAG" is loaded; in native mode
     * the rows stay hidden until the tab is chosen. A failed reply clears both the wish-list store
     * and CartStore and shows the empty state. Nothing runs once the fragment is detached.
     */
    private void handleLoadResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean paramBoolean = bundle.getBoolean("REQUEST_STATUS");
                if (paramBoolean) {
                    showMyAccount = bundle.getBoolean(getString(R.string.tag_my_account_show), true);
                    if (showMyAccount) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        if (AppData.appConfig.is_myaccount_webview()) {
                            String account_page_url = bundle.getString("TAG");
                            myAccountWebView.loadUrl(account_page_url);
                        } else {
                            myAccountLayout.setVisibility(View.GONE);
                            profileScrollView.setVisibility(View.GONE);
                        }
                    } else {
                        myAccountWebLayout.setVisibility(View.GONE);
                        myAccountLayout.setVisibility(View.GONE);
                        profileScrollView.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                    }
                } else {
                    wishListStore.clearWishList();
                    CartStore.getInstance(activity).clear();
                    showEmptyFavorites();
                }
            }
        } catch (Exception exception) {
            ErrorReportTask task = new ErrorReportTask(activity, exception,
                    ErrorConstants.APP_ID, ErrorConstants.DETAILS, getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Handles every request 10 reply: list loads as well as the add and remove requests from
     * addItemToCart. The finally block always re-reads the store and hides the overlay. So
     * whichever branch ran, or if one threw, the list ends up showing the store's current rows.
     */
    private void handleListResponse(Message msg) {
        try {
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                loadingOverlay.setVisibility(View.GONE);
            }

            // This checks connectivity when the reply arrives, not whether the request succeeded;
            // "REQUEST_STATUS" carries that.
            if (networkChecker.isConnected()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyFavoriteLayout.setVisibility(View.GONE);

                Bundle bundle = msg.getData();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                isLoadingList = false;
                progressDialog.dismiss();
                boolean deleted = false;

                // A reply carrying the "deleted" key is a removal result; its message is shown
                // before anything else.
                if (bundle != null && bundle.containsKey("deleted")) {
                    deleted = true;
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }
                if (isAdded() && deleted) {
                    // A successful removal updates the out-of-stock setting and notifies the
                    // removed row at selectedPosition, or shows the empty state when no rows are
                    // left.
                    if (bundle.getBoolean("REQUEST_STATUS")) {
                        showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        } else {
                            wishListAdapter.notifyItemRemoved(selectedPosition);
                            wishListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed reply turns the footer into an end marker. It shows end-of-list
                        // text and sets listEnded when online, and the offline text otherwise.
                        footerProgressBar.setVisibility(View.GONE);
                        footerEndText.setVisibility(View.VISIBLE);
                        if (networkChecker.isConnected()) {
                            footerEndText.setText(getString(R.string.product_list_end));
                            listEnded = true;
                        } else {
                            footerEndText.setText(getString(R.string.internet_unavailble));
                        }
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        }
                    }
                } else {
                    // Non-removal replies: the out-of-stock flag changes only when the reply
                    // carries it, and a non-empty "products" list triggers a store re-read. A
                    // reply without a "products" key just rebinds the current rows.
                    isLoadingList = false;
                    if (bundle.getBoolean("REQUEST_STATUS")) {
                        if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        }

                        if (bundle.containsKey("products")) {
                            ArrayList<ProductModel> resultItems = bundle.getParcelableArrayList("products");
                            if (resultItems.size() > 0) {
                                refreshWishList();
                            }
                        } else {
                            recyclerView.getRecycledViewPool().clear();
                            wishListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Same footer handling as for a failed removal reply above.
                        footerProgressBar.setVisibility(View.GONE);
                        footerEndText.setVisibility(View.VISIBLE);
                        if (networkChecker.isConnected()) {
                            footerEndText.setText(getString(R.string.product_list_end));
                            listEnded = true;
                        } else {
                            footerEndText.setText(getString(R.string.internet_unavailble));
                        }
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();
                        }
                    }

                    // Runs after either outcome of a non-removal reply; it clicks the first
                    // btn_add_to_cart view found in the activity's view hierarchy.
                    if (addToCartPending) {
                        addToCartPending = false;
                        Button addToCartButton = (Button) getActivity().findViewById(R.id.btn_add_to_cart);
                        addToCartButton.performClick();
                    }
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                showNoInternet();
            }
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(activity, e,
                    ErrorConstants.APP_ID, ErrorConstants.DETAILS, getClass().getSimpleName());
            task.execute();
        } finally {
            refreshWishList();
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while detached from an activity, so no reply will arrive; the host must be a
     * BaseActivity.
     */
    public void sendRequest(int requestCode, Bundle params) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(requestCode, params, responseMessenger);
        }
    }

    /**
     * Request 9 replies go straight to handleAddToCartResult, which reports its own exceptions;
     * this catch only covers reading the message data.
     */
    private void handleBundleMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleAddToCartResult(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called for request 9 replies and directly by addToLocalCart. The cart count is refreshed for
     * every result, but only results tagged as an add are handled further. A success sends
     * analytics, rebinds the rows, runs any pending follow-up add and syncs the cart. A message
     * stored under the add key is shown either way. pendingAddPosition always ends at -1, so a
     * follow-up runs at most once per result.
     */
    public void handleAddToCartResult(Bundle paramBundle) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String tag = null;
            boolean requestStatus = paramBundle.getBoolean("REQUEST_STATUS");
            activityHost.refreshCartCount();
            if (paramBundle.containsKey("TAG")) {
                tag = paramBundle.getString("TAG");
            }
            // The containsKey check has to come first, because tag stays null when "TAG" is
            // absent.
            if (paramBundle.containsKey("TAG") && tag.equalsIgnoreCase(getString(R.string.add))) {
                if (requestStatus) {
                    ShoppingCartItem cartItem = paramBundle.getParcelable(getString(R.string.cart_item));
                    cartService.sendAnalytics(cartItem, paramBundle, R.string.add);
                    wishListAdapter.notifyDataSetChanged();
                    if (wishListItems.size() == 0) {
                        showEmptyFavorites();
                    }
                    // Example: tapping Add on row 2 of a product that needs no dialog sets
                    // pendingAddPosition to 2. The local add then reports success here, and
                    // addItemToCart(2, true, true, false) sends request 10 for row 2 before the
                    // position is cleared.
                    if (pendingAddPosition != -1) {
                        addItemToCart(pendingAddPosition, true, true, false);
                        pendingAddPosition = -1;
                    }
                    syncCartWithProgress();
                }

                if (paramBundle.containsKey(getString(R.string.add))) {
                    showMessage(paramBundle.getString(getString(R.string.add)));
                }
                if (paramBundle.containsKey("REQUEST_STATUS") && !paramBundle.getBoolean("REQUEST_STATUS")) {
                    pendingAddPosition = -1;
                }
            }
            pendingAddPosition = -1;
        } catch (Exception exception) {
            ErrorReportTask task = new ErrorReportTask(activity, exception,
                    ErrorConstants.APP_ID, ErrorConstants.DETAILS, getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Runs only when cart sync is enabled. A non-cancelable dialog blocks the screen until
     * CheckoutManager reports completion or failure.
     */
    private void syncCartWithProgress() {
        if (AppData.CartSync.enabled) {
            ProgressDialog pdialog = new ProgressDialog(activity);
            pdialog.setCancelable(false);
            pdialog.setMessage(getString(R.string.please_wait));
            pdialog.show();
            CheckoutManager.INSTANCE.syncCart(activity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object o) {
                    pdialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object o) {
                    pdialog.dismiss();
                }
            });
        }
    }

    /**
     * Confirming reuses addItemToCart with only removeFromListAfterAdd set, so removal travels as
     * an add-tagged request 10; cancelling does nothing. The appcompat builder is named in full
     * because android.app.AlertDialog is the imported one.
     */
    private void confirmRemoveItem(int position) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addItemToCart(position, false, false, true);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        androidx.appcompat.app.AlertDialog create = alertDialogBuilder.create();
        create.show();
    }

    /**
     * The next onCreateView makes a new CartService, so releasing it here matches its lifetime to
     * the view's.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cartService != null) {
            cartService.clearService();
        }
    }

    /**
     * The receiver is registered only after a login result, so this can run without it ever having
     * been registered.
     */
    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(wishListUpdateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Returns the first variant when out-of-stock items are shown, otherwise the first one in
     * stock (quantity check off, or quantity 1 or more). Returns null for a missing or empty
     * variant list or when none qualifies. Example: [checked 0, checked 0, checked 3] with
     * showOutOfStock false gives the third.
     */
    private Variant getDefaultVariant(ProductModel productModel) {
        AppLogger.log(logPrefix + "hideOutOfStockProducts");
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return productModel.getVariantList().get(0);
            }
            ArrayList<Variant> variants = productModel.getVariantList();
            for (int i = 0; i < variants.size(); i++) {
                Variant v = variants.get(i);
                if (!(v.isQuantityCheck() && v.getQuantity() < 1)) {
                    return v;
                }
            }
        }
        return null;
    }


    /**
     * Applies the same in-stock rule as getDefaultVariant but collects every variant that passes.
     * It returns the product's own list when out-of-stock items are shown, otherwise a new
     * filtered list, and null when the product has no variants. Example: [checked 0, unchecked 0,
     * checked 2] with showOutOfStock false gives the last two.
     */
    private ArrayList<Variant> getAvailableVariants(ProductModel productModel) {
        AppLogger.log(logPrefix + "hideOutOfStockProducts");
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return productModel.getVariantList();
            }
            ArrayList<Variant> filteredVariants = new ArrayList<>();
            ArrayList<Variant> variants = productModel.getVariantList();
            for (int i = 0; i < variants.size(); i++) {
                Variant v = variants.get(i);
                if (!(v.isQuantityCheck() && v.getQuantity() < 1)) {
                    filteredVariants.add(v);
                }
            }
            return filteredVariants;
        }
        return null;
    }

    /**
     * Stored under "account" plus the add-to-cart action string; defaults to true, so the button
     * shows unless the preference turns it off.
     */
    private void loadAddToCartPreference() {
        showAddToCartButton = sharedPreferences.getBoolean("account" + getString(R.string.product_action_addtocart), true);
    }

    // Hides the tabs and account views when this screen is opened as the favourites feature
    private void applyFeatureConfig() {
        // Does nothing without a feature id. Views are hidden only when the feature's "feature_id"
        // equals the favourites config value, ignoring case; any JSON error leaves every view as
        // it was.
        try {
            if (!TextUtils.isEmpty(featureId)) {
                JSONObject featureConfig = appUtils.getConfigByFeatureId(featureId);
                if (featureConfig != null && featureConfig.has("feature_id") && featureConfig.getString("feature_id")
                        .equalsIgnoreCase(getString(R.string.config_shop_fav))) {
                    ((RelativeLayout) rootView.findViewById(R.id.layout_buttons)).setVisibility(View.GONE);
                    myAccountTab.setVisibility(View.GONE);
                    dividerText.setVisibility(View.GONE);
                    favoriteTab.setVisibility(View.GONE);
                    profileScrollView.setVisibility(View.GONE);
                    myAccountLayout.setVisibility(View.GONE);
                    myAccountWebLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads the store when an "update_on_wishlist_api_response" broadcast arrives; it is
     * registered in onActivityResult.
     */
    BroadcastReceiver wishListUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                refreshWishList();
            }
        }
    };

    /**
     * Message codes match the request codes this fragment sends: 15, 10 and 9. Any other code is
     * ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    handleLoadResponse(msg);
                    break;
                case 10:
                    handleListResponse(msg);
                    break;
                case 9:
                    handleBundleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Handles a row's Add button. Using the row's product and the variant-options config, it
     * decides between the options dialog and a direct one-item add.
     */
    class AddToCartClickListener implements View.OnClickListener {

        /**
         * The listener classes in this package reach the fragment's strings, loading dialog and
         * sendRequest through this field.
         */
        final WishListFragment fragment = WishListFragment.this;

        private AddToCartClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (networkChecker.isConnected()) {
                String source = getString(R.string.tag_analytics_favorite);
                // The tag is the adapter position set in onBindViewHolder.
                Integer position = (Integer) v.getTag();

                pendingAddPosition = position;
                // When overridePosition is set, it wins over the tag and is used up by this click.
                if (overridePosition != -1) {
                    position = overridePosition;
                    pendingAddPosition = overridePosition;
                    overridePosition = -1;
                }

                if (position != null) {

                    // A stale tag at or beyond the list size is ignored without a message.
                    if (wishListItems.size() > position.intValue()) {
                        String optionsLogString = "";
                        ProductModel wishListProduct = wishListItems.get(position).getProduct();
                        AppLogger.log(logPrefix + "AddToCartClickListener-onClick-id-" + wishListProduct.getProduct_id());
                        boolean multiOptionsAvailable = true;

                        // optionsLogString pairs each product option name with the first variant's
                        // option value at the same index, so the product needs at least as many
                        // options as that variant. Example: options [Size, Color] with variant [M,
                        // Red] give "\nSize : M\nColor : Red".
                        if (wishListProduct.getVariantList() != null && wishListProduct.getVariantList().size() > 0) {
                            Variant variant = wishListProduct.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptionsArray = wishListProduct.getOptionList();
                            ArrayList<ProductOptions> variantOptionsArray = variant.getOptionList();
                            if (variantOptionsArray != null && productOptionsArray != null &&
                                    variantOptionsArray.size() > 0 && productOptionsArray.size() > 0) {
                                for (int index = 0; index < variantOptionsArray.size(); index++) {
                                    optionsLogString = optionsLogString + "\n" +
                                            productOptionsArray.get(index).getName() + " : " +
                                            variantOptionsArray.get(index).getName();
                                }
                            }
                        }

                        // Decide whether the options dialog has to be shown before adding to cart
                        if (AppData.variantOptionsConfig != null) {
                            // With no variant-options config, the dialog stays allowed.
                            // "hide_single_variant" allows it only with two or more available
                            // variants, and "hide" never allows it. "hide_listed_options" decides
                            // from the option list, and any other value or a JSON error allows it.
                            try {
                                String handling = AppData.variantOptionsConfig.getString("variant_options_display_type");
                                switch (handling) {
                                    case "hide_single_variant":
                                        ArrayList<Variant> availableVariants = getAvailableVariants(wishListProduct);
                                        if (availableVariants != null && availableVariants.size() >= 2) {
                                            multiOptionsAvailable = true;
                                        } else {
                                            multiOptionsAvailable = false;
                                        }
                                        break;
                                    case "hide":
                                        multiOptionsAvailable = false;
                                        break;
                                    // The dialog is skipped only when every option name of the
                                    // product appears in "option_list". Example: list ["Size"]
                                    // with product options [Size] skips it, while [Size, Color]
                                    // shows it. A product with no options also skips it; a null or
                                    // empty list leaves the dialog allowed.
                                    case "hide_listed_options":
                                        if (!AppData.variantOptionsConfig.isNull("option_list")) {
                                            JSONArray options = AppData.variantOptionsConfig.getJSONArray("option_list");
                                            if (options.length() > 0) {
                                                boolean match = true;
                                                ArrayList<ProductOptions> optionList = wishListProduct.getOptionList();
                                                if (optionList != null && optionList.size() > 0) {
                                                    for (int i = 0; i < optionList.size(); i++) {
                                                        boolean display = false;
                                                        for (int j = 0; j < options.length(); j++) {
                                                            if (options.getString(j).equals(optionList.get(i).getName())) {
                                                                display = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!display) {
                                                            match = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (match == true) {
                                                    multiOptionsAvailable = false;
                                                } else {
                                                    multiOptionsAvailable = true;
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        multiOptionsAvailable = true;
                                }
                            } catch (Exception e) {
                                multiOptionsAvailable = true;
                            }
                        }
                        // When the option text built above contains the default-title string, or
                        // the config rules out the dialog, the item is added directly; otherwise
                        // it goes through the options dialog.
                        if (!optionsLogString.contains(getResources().getString(R.string.default_title_value)) && multiOptionsAvailable) {
                            if (wishListProduct.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!wishListProduct.isAllDetailsAvailable()) {
                                loadingDialog.show();
                                ConfigModel bundle = new ConfigModel();
                                final Integer itemPosition = position;
                                productDetailsLoader.fetchProductDetails(activity, wishListProduct, bundle, source,
                                        new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object o) {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                if (o != null && o instanceof ProductModel) {
                                                    ProductModel productModel = (ProductModel) o;
                                                    productModel.setIsAllDetailsAvailable(true);
                                                    productModel.setIsAllDetailsAvailable(true);
                                                    if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                        OptionsDialogFragment dialogFragment = new OptionsDialogFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", productModel);
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));
                                                        dialogFragment.setArguments(bundle);
                                                        dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getTag());
                                                    }
                                                    wishListItems.get(itemPosition).setProduct(productModel);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object o) {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        });
                            } else {
                                wishListProduct.setIsAllDetailsAvailable(true);
                            }
                            // With details already present, the dialog opens at once; a product
                            // without options opens nothing and drops the pending follow-up add.
                            if (wishListProduct != null && wishListProduct.isAllDetailsAvailable()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (wishListProduct.getOptionList() != null && wishListProduct.getOptionList().size() > 0) {
                                    OptionsDialogFragment dialogFragment = new OptionsDialogFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    bundle.putParcelable("TAG", wishListProduct);
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));
                                    dialogFragment.setArguments(bundle);
                                    dialogFragment.show(activity.getSupportFragmentManager(), dialogFragment.getTag());
                                } else {
                                    pendingAddPosition = -1;
                                }
                            }
                        } else {
                            // Direct add of one unit, with unknown available quantity and an empty
                            // selling plan when none is set; CartItemAddListener gives loaded
                            // items the same shape.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(wishListProduct);
                            cartItem.setQuantity(1);
                            cartItem.setAvailQuantity(-1);
                            cartItem.setAvailableForSale(true);

                            if (cartItem.getSelling_plan_id() == null) {
                                cartItem.setSelling_plan_id("");
                            }

                            cartItem.setVariantIndex(0);
                            // The first variant is used when out-of-stock items are shown;
                            // otherwise the first in-stock one, falling back to the first variant
                            // when none qualifies. The variant list must not be empty here.
                            if (showOutOfStock) {
                                cartItem.setVariant_id(wishListProduct.getVariantList().get(0).getVariants_Id());
                            } else {
                                Variant defaultVariant = getDefaultVariant(wishListProduct);
                                if (defaultVariant != null) {
                                    cartItem.setVariant_id(defaultVariant.getVariants_Id());
                                } else {
                                    cartItem.setVariant_id(wishListProduct.getVariantList().get(0).getVariants_Id());
                                }
                            }
                            Bundle params = new Bundle();
                            params.putString("TAG", getString(R.string.add));
                            params.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            params.putParcelable(getString(R.string.cart_item), cartItem);
                            // The local add reports straight back into handleAddToCartResult,
                            // which closes progressDialog and runs the pending follow-up.
                            addToLocalCart(cartItem, params);
                        }

                    }
                } else {
                    // A button without a tag clears any pending follow-up.
                    pendingAddPosition = -1;
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }

        }
    }

    /**
     * Shares the tapped row's product under the my-profile analytics label; a bad tag or index is
     * reported through ErrorReportTask.
     */
    private class ShareProductClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                final int position = ((Integer) v.getTag()).intValue();
                ProductModel product = WishListFragment.this.wishListItems.get(position).getProduct();
                AppLogger.log(logPrefix + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                AnalyticsTracker.INSTANCE.shareProduct(WishListFragment.this.activity, product, WishListFragment.this.getString(R.string.tag_analytics_my_profile));
            } catch (Exception exception) {
                ErrorReportTask task = new ErrorReportTask(activity, exception,
                        ErrorConstants.APP_ID, ErrorConstants.DETAILS, getClass().getSimpleName());
                task.execute();
            }
        }
    }

    /**
     * Renders the fragment's wishListItems directly; every row uses view type 1.
     */
    public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private com.squareup.picasso.Picasso imageLoader;
        private AddToCartClickListener addToCartListener = null;
        private ShareProductClickListener shareListener = null;
        private ImageConfigModel imageConfig;

        /**
         * The display-config flags are written to the fragment's fields, so the last adapter built
         * decides them for all rows. A config without a "show" value keeps the current setting.
         */
        public WishListAdapter(Context ctx) {
            context = ctx;
            imageLoader = ImageLoaderFactory.create(ctx);
            addToCartListener = new AddToCartClickListener();
            Logger.log(logPrefix, "WishListRecyclerDataAdapter created in constructor");
            shareListener = new ShareProductClickListener();
            if (AppData.appConfig.getImageConfigModel() != null) {
                imageConfig = AppData.appConfig.getImageConfigModel();
            }
            if (AppData.displayConfig != null) {
                if (AppData.displayConfig.percentageConfigJsonObject != null && !AppData.displayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentageOff = AppData.displayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }

                if (AppData.displayConfig.originalPriceConfigJsonObject != null && !AppData.displayConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showCompareAtPrice = AppData.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }

                if (AppData.displayConfig.priceConfigJsonObject != null && !AppData.displayConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppData.displayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Type 2 wraps the shared footer view and type 1 inflates a row; any other type
            // returns null.
            if (viewType == 2) {
                return new FooterViewHolder(footerView);
            } else if (viewType == 1) {
                // -1 means no fixed image size. "square" uses the list-item width for both sides,
                // and "vertical" makes the height one and a half times the width. Example: a width
                // of 120 px gives a height of 180 px. Other types keep -1.
                int itemWidth = -1, itemHeight = -1;
                if (imageConfig != null) {
                    switch (imageConfig.getImage_view_type()) {
                        case "square":
                            itemWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                            itemHeight = itemWidth;
                            break;
                        case "vertical":
                            itemWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                            itemHeight = (int) ((itemWidth * 1.5));
                            break;
                        default:
                            break;
                    }
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.wishlist_item, null);
                return new ItemViewHolder(view, itemWidth, itemHeight);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int itemPosition = position;
            final int itemViewType = holder.getItemViewType();

            if (itemViewType == 1) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                ImageInfo imageInfo = null;
                final ProductModel product = wishListItems.get(position).getProduct();
                boolean isAvailableOnStore = wishListItems.get(position).isAvailable_onStore();
                itemHolder.removeImage.setColorFilter(getResources().getColor(R.color.img_remove_color));

                // Takes the first image of the variant whose id matches the row's saved variant
                // id; when several match, the last one wins. An exception, such as a matching
                // variant with no images, ends the search and leaves the fallbacks below.
                try {

                    if (product.getVariantList().size() > 0) {
                        ArrayList<Variant> arrayList = product.getVariantList();
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (wishListItems.get(position).getVariant_id().equalsIgnoreCase(arrayList.get(i).getVariants_Id())) {
                                ArrayList<ImageInfo> arrayList2 = arrayList.get(i).getImageInfoArrayList();
                                imageInfo = arrayList2.get(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fallbacks: the product's own image first, then the first variant's image, used
                // only when that variant has exactly one.
                if (imageInfo == null) {
                    if (product.getImageInfo() != null) {
                        imageInfo = product.getImageInfo();
                    }
                }

                try {
                    if (imageInfo == null) {
                        if (wishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().size() == 1) {
                            imageInfo = wishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList()
                                    .get(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                itemHolder.imageProgressBar.setVisibility(View.GONE);

                if (imageInfo != null) {
                    AnalyticsTracker.INSTANCE.loadImage(requireContext(), itemHolder.productImage, imageInfo.getSrc());
                }

                if (!TextUtils.isEmpty(product.getTitle())) {
                    itemHolder.productNameText.setText(Html.fromHtml(product.getTitle()));
                } else {
                    itemHolder.productNameText.setText("");
                }

                appUtils.setProductLabels(product, itemHolder.productNameText, null, null);

                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // The index stays 0 when out-of-stock items are shown or no variant is in
                    // stock. Example: [checked 0, checked 4] with showOutOfStock false prices the
                    // row from the second variant.
                    int defaultVariantIndex = 0;
                    // When out-of-stock variants are hidden, show the price of the first available one
                    try {
                        if (!showOutOfStock) {
                            for (int i = defaultVariantIndex; i < product.getVariantList().size(); i++) {
                                Variant variant = product.getVariantList().get(Integer.valueOf(i));
                                if (!(variant.isQuantityCheck() && variant.getQuantity() < 1)) {
                                    defaultVariantIndex = i;
                                    break;
                                }
                            }

                        }
                    } catch (Exception ignored) {

                    }

                    Variant defaultVariant = product.getVariantList().get(defaultVariantIndex);

                    float original_price = defaultVariant.getOriginal_price();
                    float price = defaultVariant.getPrice();

                    if (showPrice) {
                        itemHolder.discountedPriceText.setText(appUtils.formatPrice(String.valueOf(price), "product.price"));
                    } else {
                        itemHolder.discountedPriceText.setVisibility(View.GONE);
                    }

                    float total_discount = defaultVariant.getTotal_discount();

                    // The compare-at price appears only when the setting allows it and the price
                    // is above zero.
                    if (showCompareAtPrice) {
                        if (original_price > 0) {
                            itemHolder.mrpText.setVisibility(View.VISIBLE);
                            itemHolder.mrpText.setText(appUtils.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                        } else {
                            itemHolder.mrpText.setVisibility(View.GONE);
                        }
                    } else {
                        itemHolder.mrpText.setVisibility(View.GONE);
                    }


                    // With no discount, the compare-at price is hidden even if shown just above,
                    // so a struck-through price appears only alongside a discount. Example:
                    // original 50 and price 50 with discount 0 show only the price.
                    if (total_discount > 0) {
                        if (showPercentageOff) {
                            String discountPercentage = appUtils.formatDiscount(String.valueOf(total_discount));

                            itemHolder.discountPercentText.setVisibility(View.VISIBLE);
                            itemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));
                        }
                    } else {
                        itemHolder.mrpText.setVisibility(View.GONE);
                        itemHolder.discountPercentText.setVisibility(View.GONE);
                    }
                    // Not on the store, or out of stock, disables the button with a matching
                    // label; otherwise the add-to-cart preference decides whether it shows. The
                    // row click handler below reads this label.
                    if (isAvailableOnStore) {
                        if (product.isOutOfStock()) {
                            itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            itemHolder.addToCartButton.setText(R.string.outOfStock);
                            itemHolder.addToCartButton.setEnabled(false);
                            itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                        } else {
                            if (showAddToCartButton) {
                                itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                itemHolder.addToCartButton.setText(R.string.addToCart);
                                itemHolder.addToCartButton.setEnabled(true);
                                itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                            } else {
                                itemHolder.addToCartButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                        itemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                        itemHolder.addToCartButton.setEnabled(false);
                        itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    }
                    itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                }

                // Builds the option line from the variant whose id matches the saved one, ignoring
                // case. It joins option names with " / " and leaves out any option containing the
                // default-title string. Example: options [M, Red] give "M / Red".
                String variantId = wishListItems.get(position).getVariant_id();
                String optionsText = "";
                Variant variant = null;
                if (!TextUtils.isEmpty(variantId)) {
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        ArrayList<Variant> variantList = product.getVariantList();
                        for (int i = 0; i < variantList.size(); i++) {
                            if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && (!TextUtils.isEmpty(variantId))) {
                                if (variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                    variant = variantList.get(i);
                                }
                            }
                        }
                    }

                    if (variant != null) {
                        ArrayList<ProductOptions> productOptionsArray = variant.getOptionList();
                        if (productOptionsArray != null) {
                            for (int index = 0; index < productOptionsArray.size(); index++) {
                                String optionText = productOptionsArray.get(index).getName();
                                if (!optionText.contains(getResources().getString(R.string.default_title_value))) {
                                    optionsText = optionsText + optionText;
                                    if (index < productOptionsArray.size() - 1) {
                                        optionsText = optionsText + " / ";
                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(optionsText)) {
                            itemHolder.variantOptionText.setVisibility(View.VISIBLE);
                            itemHolder.variantOptionText.setText(Html.fromHtml(optionsText));
                        } else {
                            itemHolder.variantOptionText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    itemHolder.variantOptionText.setVisibility(View.GONE);
                }

                // Both listeners read the row back from these tags, so positions are refreshed on
                // every bind.
                itemHolder.removeImage.setTag(Integer.valueOf(position));
                itemHolder.removeImage.setOnClickListener(removeItemListener);

                itemHolder.addToCartButton.setTag(Integer.valueOf(position));
                itemHolder.addToCartButton.setOnClickListener(addToCartListener);

                // A row whose button shows the not-available-on-store label does not open.
                // Otherwise the product, its saved variant and the source "fav" go to
                // ProductDetailsActivity.
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemHolder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        } else {
                            AppLogger.log(logPrefix + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());
                            Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                            productDetailsIntent.putExtra("TAG", product);
                            productDetailsIntent.putExtra("SOURCE PAGE", "fav");
                            productDetailsIntent.putExtra("selected_variant", wishListItems.get(position).getVariant_id());
                            productDetailsIntent.putExtra("ID", 0);
                            context.startActivity(productDetailsIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                });

                // The holder keeps its bound position and tags its root view with itself.
                itemHolder.position = itemPosition;
                itemHolder.itemRoot.setTag(itemHolder);
            }
        }

        @Override
        public int getItemCount() {
            if (wishListItems != null && wishListItems.size() > 0) {
                return wishListItems.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            View itemRoot;
            RelativeLayout itemLayout, actionLayout;
            ImageView productImage, removeImage, shareImage;
            TextView productNameText, variantOptionText, discountedPriceText, mrpText, discountPercentText;
            DotProgressBar imageProgressBar;
            Button addToCartButton;
            int position;

            /**
             * A known image size fixes the image view's dimensions; without one, the image gets
             * the grid background colour instead.
             */
            public ItemViewHolder(View itemView, int itemWidth, int itemHeight) {
                super(itemView);
                itemRoot = itemView;
                itemLayout = itemView.findViewById(R.id.layout_favorite_item);
                imageProgressBar = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                variantOptionText = itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                productImage = itemView.findViewById(R.id.imgView_product_image);
                productNameText = itemView.findViewById(R.id.txtView_product_name);
                removeImage = itemView.findViewById(R.id.imgView_remove_product);
                shareImage = itemView.findViewById(R.id.imageview_share_icon);
                actionLayout = itemView.findViewById(R.id.actionLayout);
                if (itemWidth != -1) {
                    productImage.getLayoutParams().width = itemWidth;
                    productImage.getLayoutParams().height = itemHeight;
                } else {
                    productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color));
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Removal asks for confirmation first; a missing or negative tag is ignored.
     */
    private class RemoveItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            AppLogger.log(logPrefix + "RemoveItemClickListener-onClick-position-" + position);
            if (position != null && position >= 0) {
                confirmRemoveItem(position);
            }
        }
    }

    /**
     * Validates the item against LocalCart using the "excluded_attributes" preference, then writes
     * it through CartService. It always reports success with the returned message, so
     * handleAddToCartResult treats every local add as succeeded and runs its follow-up.
     */
    private void addToLocalCart(ShoppingCartItem cartItem, Bundle params) {
        CartItemValidator.INSTANCE.updateValidatedCartItem(LocalCart.getInstance(), cartItem, false, sharedPreferences.getString("excluded_attributes", null));
        String message = cartService.performDBOperation(cartItem, R.string.add, cartItem.getQuantity());
        params.putString(getString(R.string.add), message);
        params.putBoolean("REQUEST_STATUS", true);
        handleAddToCartResult(params);
    }

}
