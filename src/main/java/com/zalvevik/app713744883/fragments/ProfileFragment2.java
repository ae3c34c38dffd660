/*
 * Builds a shopper's profile page: name and email, the default address, the latest order with its
 * line items, the first wish-list entry with its price and cart button, and any web view
 * integrations the server configures. Nearly all data arrives asynchronously. sendRequest passes a
 * command code and a Bundle to the hosting BaseActivity together with a Messenger, and
 * MessageHandler sends each reply, by msg.what, to a handler that switches that section's
 * progress, empty, error and content layouts. Start-up runs onCreateView, then initViews, then
 * loadIntegrations. The reply to loadIntegrations calls loadData, which sends the login check and
 * the wish-list request. A logged-in reply to the login check then requests orders and customer
 * details. onResume asks again for details and the wish list, and for orders once logged in. Two
 * broadcast receivers, registered in onCreateView and removed in onDestroy, refresh the address
 * card and switch the page back to the login prompt.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.cart.CartRefresher;
import ecommerce.plobalapps.shopify.checkout.api.ApiRequest;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderFactory;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import io.reactivex.observers.DisposableObserver;

/**
 * Fragment whose fields hold the bound views, the parsed customer, the latest order and the
 * wish-list snapshot that the reply handlers read and overwrite. Service replies come through
 * MessageHandler, and config and HTML replies come through RxJava observers that deliver on the
 * main thread, so those paths all change this state from the UI thread.
 */
public class ProfileFragment2 extends BaseFragment {

    /**
     * Replaced by a new AddToCartClickListener each time updateWishList renders an item; that
     * listener always acts on wish-list entry 0.
     */
    private AddToCartClickListener addToCartListener = null;
    private View rootView = null;
    private WishListAdapter wishListAdapter = null;
    private LinearLayoutManager layoutManager = null;
    private RecyclerView wishListRecycler = null;

    /**
     * Snapshot taken from CartManager.getWishList by updateWishList. It is also put into every
     * wish-list list request, so the first request from loadData carries null, because nothing has
     * been read yet.
     */
    private ArrayList<WishListItem> wishList = null;
    private RemoveClickListener removeClickListener = null;

    private TextView userNameText, userEmailText;
    private TextView productNameText, discountedPriceText,
            mrpText, discountPercentText;
    private ImageView removeProductIcon, productImage;
    private RelativeLayout emptyFavoriteLayout;

    private RelativeLayout myOrderCellLayout;
    private RelativeLayout emptyOrderLayout;
    private RelativeLayout userInfoLayout, addressCellLayout;

    private RelativeLayout emptyAddressLayout, customerProgressLayout, loginLayout,
            favoriteItemLayout, favoriteViewMoreLayout;
    private DotProgressBar productImageProgress;
    private TextView loginButton;
    private Button addAddressButton;
    private RelativeLayout orderViewMoreLayout;
    private RelativeLayout trackOrderLayout;
    private Button startShoppingButton, addToCartButton;
    private TextView orderIdText;
    private TextView orderDateText;
    private TextView orderTotalText;
    private TextView orderItemCountText;
    private TextView financialStatusText;
    private TextView fulfillmentStatusText;
    private LinearLayout orderListLayout;
    private TextView addressNameText;
    private TextView addressLineText;
    private TextView cityText;
    private TextView pincodeText;
    private TextView stateText;
    private TextView countryText;
    private TextView companyText;
    private TextView mobileText;
    private RelativeLayout viewMoreAddressLayout;
    private RelativeLayout editAddressLayout;
    private LayoutInflater inflater = null;
    private RelativeLayout favoriteProgressLayout;
    private RelativeLayout otherDetailsLayout;
    private LinearLayout addressHeadingLayout;
    private int selectedPosition = -1;
    private LogoutReceiver logoutReceiver;
    /**
     * Set while a logout dialog is open, so that an access-denied reply for addresses or orders
     * does not open a second session-expired dialog on top of it.
     */
    private boolean logoutInProgress = false;
    private RelativeLayout orderProgressLayout;
    private RelativeLayout addressProgressLayout;
    private RelativeLayout favoriteErrorLayout, orderErrorLayout, addressErrorLayout;
    private TextView errorScreenDescription;
    private Button continueShoppingButton;
    private Button errorRetryButton;
    private RelativeLayout errorScreenLayout;
    /**
     * Index of the wish-list entry most recently handed to moveToCart.
     */
    private int wishListPosition;
    /**
     * Parsed from the customer-details reply in handleAddressResponse. The edit-address click
     * reads its defaultAddress, and AddressReceiver overwrites that address with the first stored
     * one.
     */
    private Customer customer;
    /**
     * First element of the last order-list reply. The track-order click reads its URLs, id and
     * name, so that click expects showLatestOrder to have run first.
     */
    private Customer.Order latestOrder = null;
    /**
     * Comes from the account config in loadIntegrations and stays false until that reply arrives.
     * When false, an in-stock wish-list item shows no add-to-cart button at all.
     */
    private boolean addToCartEnabled;
    private RelativeLayout transparentLayout, logoutLayout;
    private AppInfoHelper productHelper;
    private PAEventLogger eventLogger;

    /**
     * Order-tracking settings from getMyOrderConfig. While this is null, the track-order click
     * opens customerUrl in a Custom Tab instead of the in-app web container.
     */
    private JSONObject trackingConfig;
    private CheckBox notificationCheckBox;

    private ScrollView scrollView;
    private int pendingIndex = 0;
    private ProductModel pendingProduct = null;

    /**
     * These three price switches come from AppConfig.priceDisplayConfig in onCreateView. Each
     * stays true when its "show" key is missing, null or unreadable as a boolean.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showDiscountPercent = true;

    /**
     * Taken from each successful wish-list reply, defaulting to true. When it is false, variant
     * choice skips variants that track quantity and have fewer than 1 in stock.
     */
    private boolean showOutOfStock = true;
    /**
     * Updated by the login-check and logout replies. onResume reads it to decide whether to ask
     * for the order list again.
     */
    private boolean isLoggedIn = false;
    /**
     * Read from the "is_MainActivityContainer" argument. When true, the shopping buttons finish
     * the activity instead of asking the host to switch to the home tab.
     */
    private boolean fromMainContainer;

    /**
     * The host activity cast to FragmentCommunication in initViews. A host that does not implement
     * it makes that cast throw ClassCastException.
     */
    private FragmentCommunication mainActivityCallback;
    /**
     * Reply channel sent with every service request. It wraps MessageHandler, so replies come back
     * as Messages on the thread that created the handler.
     */
    private Messenger messenger;
    private com.squareup.picasso.Picasso imageLoader;
    /**
     * CartManager instance that updateWishList reads the wish list from.
     */
    private CartManager dataStore;
    private AddressReceiver addressReceiver;
    /**
     * Integration descriptors from the account config. They drive renderIntegrations and the host
     * check in isIntegrationHost, and stay null until loadIntegrations succeeds.
     */
    private ArrayList<IntegrationsModel> integrations;
    private LinearLayout integrationsLayout;

    /**
     * Inflates the page and calls initViews, which also starts the integrations config request. It
     * then wires the notification checkbox, asks for tracking config, registers the two receivers
     * and reads the price switches. The switches are set after initViews but are still ready
     * before any reply uses them, because replies are posted to the main thread, which is busy
     * running this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log("ProPg-onCreateView");
        inflater = inflater_;
        rootView = inflater_.inflate(R.layout.fragment_profile, container, false);
        imageLoader = ImageLoaderFactory.create(getContext());
        // initViews depends on rootView and on the fragment's activity reference, so it runs right
        // after inflation and before anything that looks up views.
        initViews();

        //Notification Setting Checkbox
        notificationCheckBox = rootView.findViewById(R.id.checkbox_notification);
        RelativeLayout notificationLayout = rootView.findViewById(R.id.relative_notification);
        TextView separatorText = rootView.findViewById(R.id.textview_seperator);

        eventLogger = PAEventLogger.getInstance(activity);

        // A preview build hides the notification row and its separator, but the checkbox is still
        // bound to its stored preference.
        if (AppConfig.appData.is_preview_app()) {
            notificationLayout.setVisibility(View.GONE);
            separatorText.setVisibility(View.GONE);
        }

        productHelper = AppInfoHelper.getInstance();
        // The first call's result sets the initial tick. The listener calls the same helper with
        // true and the new state, then sends that state to the CleverTap profile as its push
        // opt-in.
        notificationCheckBox.setChecked(appUtils.notificationPreference(false, false));
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                appUtils.notificationPreference(true, b);
                syncCleverTapProfile(b);
            }
        });

        // Work runs on an IO thread and the result comes back on the main thread. Only a
        // JSONObject in object1 becomes trackingConfig. An error or any other shape leaves it
        // null, so order tracking falls back to a Custom Tab.
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(activity.getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel configData) {
                if (configData != null && configData.object1 != null && configData.object1 instanceof JSONObject) {
                    trackingConfig = (JSONObject) configData.object1;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Registered on the activity rather than locally, for the "logout_broadcast" and
        // "address_broadcast" actions. Both are unregistered in onDestroy, so they outlive the
        // view between onDestroyView and onDestroy.
        logoutReceiver = new LogoutReceiver();
        activity.registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));

        addressReceiver = new AddressReceiver();
        activity.registerReceiver(addressReceiver, new IntentFilter("address_broadcast"));

        // Each key is read only when its object exists and "show" is non-null. A getBoolean
        // failure is swallowed, which keeps the default of true.
        if (AppConfig.priceDisplayConfig != null) {
            if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                try {
                    showDiscountPercent = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
            if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                try {
                    showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
            if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                try {
                    showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
        }

        appUtils.trackScreen(getString(R.string.tag_analytics_my_profile), getActivity());
        return rootView;
    }

    /**
     * Pushes name, email, id and message opt-ins to the CleverTap profile. Email and SMS are
     * always sent as true, and push follows the checkbox. Any exception, for example when no
     * customer is stored, is sent to ErrorReportTask instead of reaching the checkbox listener.
     */
    private void syncCleverTapProfile(boolean msgpush) {
        try {
            com.clevertap.android.sdk.CleverTapAPI cleverTap = CartManager.getCleverTapInstance(activity);
            // The SDKUtility instance is created or fetched for the activity first, and its return
            // value is unused, before the static getCustomer read.
            SDKUtility.getInstance(activity);
            Customer customer = SDKUtility.getCustomer();

            Map<String, Object> profileUpdate = new HashMap<String, Object>();
            // The name is built as first name, a space and last name, from whatever the stored
            // customer holds.
            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);
            profileUpdate.put("Email", customer.email);
            profileUpdate.put("Identity", customer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", msgpush);
            profileUpdate.put("MSG-sms", true);

            cleverTap.pushProfile(profileUpdate);
            Logger.log("ProPg-", "Analytics : Clevertap");
            // Logs each pushed key and its value for debugging, after the push has already been
            // made.
            for (Map.Entry<String, Object> m : profileUpdate.entrySet()) {
                Logger.log("ProPg-", m.getKey().toString() + " : " + m.getValue().toString());
            }

        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getContext().getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the integrations container each time it is called. Only "webview" integrations get
     * a view, and only those positioned "above_favorites" are added. Each of those posts the
     * customer details plus shop domain, label and id to its URL, then loads the returned HTML. It
     * is called from loadData, the customer-details reply, logout and request code 301. Any
     * exception, including a null integrations list after removeAllViews, ends the loop silently
     * and keeps whatever was added so far.
     */
    public void renderIntegrations() {
        integrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);
                View view1 = null;

                switch (integration.getType()) {
                    case "webview":
                        view1 = inflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = view1.findViewById(R.id.webview_1_progressBar);

                        // The container gets 20px of top padding as soon as any webview
                        // integration is found, even if that view ends up not added.
                        integrationsLayout.setPadding(0, 20, 0, 0);
                        final WebView webView = view1.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        // Exposes NativeBridge to page script as "AndroidBridge", so the loaded
                        // HTML can call shareData, redirectTo and openURLNew.
                        webView.addJavascriptInterface(new ProfileFragment2.NativeBridge(getContext()), "AndroidBridge");
                        // setAcceptThirdPartyCookies exists only from API 21, so older devices
                        // keep the default cookie policy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);

                        AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
                        JSONObject jsonObject = new JSONObject();
                        // The request body has the shape {"json_data": {...customer fields, shop,
                        // integration, info, get_customer_details: 1}}. Here "integration" holds
                        // the label and "info" holds the id.
                        JSONObject info = appInfoHelper.getCustomerDetails(activity, (AddressModel) null);
                        info.put("shop", AppConfig.appData.getMyshopify_domain());
                        info.put("integration", integration.getLabel());
                        info.put("info", integration.getId());
                        info.put("get_customer_details", 1);
                        jsonObject.put("json_data", info);
                        JSONObject headers = new JSONObject();
                        try {
                            // Every integration request sends the same fixed Version-No header.
                            headers.put("Version-No", String.valueOf(118L));
                        } catch (Exception e) {

                        }
                        // The ApiRequest observable is subscribed on an IO thread and delivers on
                        // the main thread, so the progress bar and WebView can be changed safely
                        // in the callbacks.
                        ApiRequest request = new ApiRequest(integration.getValue(), jsonObject, headers);
                        request.getObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        onHtmlLoaded((String) o);
                                    }

                                    public void onHtmlLoaded(String Html) {
                                        // An empty reply changes nothing, so the progress bar
                                        // keeps the state it was inflated with.
                                        if (!TextUtils.isEmpty(Html)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            // Using the integration URL as the base URL makes
                                            // relative links and same-origin rules in the returned
                                            // HTML resolve against the integration's own host.
                                            webView.loadDataWithBaseURL(integration.getValue(), Html, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed request hides both the spinner and the web
                                        // view, leaving an empty row for that integration.
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                        break;
                }
                // The view is tagged with its descriptor. The switch adds only "above_favorites"
                // views, so any other position value yields a view that is built but never shown.
                if (!(null == view1)) {
                    view1.setTag(integration);
                    switch (integration.getPosition()) {
                        case "above_favorites":
                            integrationsLayout.addView(view1);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads the container flag, builds the Messenger and helpers, binds every view and click
     * listener, then starts loadIntegrations. It must run after rootView exists and while the
     * fragment is attached, because it casts and calls the activity.
     */
    private void initViews() {
        AppLogger.log("ProPg-initComponents");
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
            fromMainContainer = bundle.getBoolean("is_MainActivityContainer", false);
        }

        mainActivityCallback = (FragmentCommunication) activity;
        // Handler's no-argument constructor binds to the current thread's looper. Since this runs
        // from onCreateView on the main thread, every service reply is handled on the UI thread.
        messenger = new Messenger(new MessageHandler());
        dataStore = CartManager.getInstance(activity);
        removeClickListener = new RemoveClickListener();
        wishListAdapter = new WishListAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        transparentLayout = rootView.findViewById(R.id.product_details_transparent_view);
        errorScreenLayout = rootView.findViewById(R.id.error_screen_view);
        scrollView = rootView.findViewById(R.id.scroll_view);
        errorScreenDescription = rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = rootView.findViewById(R.id.error_screen_retry_btn);
        // Retry goes through loadData, so it checks connectivity again and either shows the error
        // screen or starts the full reload.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-error_screen_retry_btn-setOnClickListener");
                loadData();
                view.startAnimation(clickAnimation);
            }
        });

        userInfoLayout = rootView.findViewById(R.id.relative_layout_userinfo);
        customerProgressLayout = rootView.findViewById(R.id.layout_customer_progress_bar);
        userNameText = rootView.findViewById(R.id.textview_user_name);
        userEmailText = rootView.findViewById(R.id.textview_user_email);

        loginLayout = rootView.findViewById(R.id.relative_myprofile_login);
        loginButton = rootView.findViewById(R.id.btn_myprofile_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-btn_myprofile_login-setOnClickListener");

                // LoginActivity opens only when the application's custom login returns false. It
                // opens with request code 201, whose result onActivityResult handles by reloading
                // the page.
                if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                    intent.putExtra("is_guest_login", false);
                    startActivityForResult(intent, 201);
                    getActivity().overridePendingTransition(
                            R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        });

        favoriteItemLayout = rootView.findViewById(R.id.layout_favorite_item);
        emptyFavoriteLayout = rootView.findViewById(R.id.empty_fav_RelativeLayout);
        continueShoppingButton = rootView.findViewById(R.id.btn_continue_shopping);
        productImageProgress = rootView.findViewById(R.id.product_grid_item_image_progressBar);
        productNameText = rootView.findViewById(R.id.txtView_product_name);
        discountedPriceText = rootView.findViewById(R.id.txt_price_discounted);
        mrpText = rootView.findViewById(R.id.txt_price_mrp);
        discountPercentText = rootView.findViewById(R.id.txt_discount_percent);

        favoriteViewMoreLayout = rootView.findViewById(R.id.relative_fav_view_more);
        productImage = rootView.findViewById(R.id.imgView_product_image);
        removeProductIcon = rootView.findViewById(R.id.imgView_remove_product);
        removeProductIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
        addToCartButton = rootView.findViewById(R.id.btn_add_to_cart);
        addToCartButton.setOnClickListener(addToCartListener);

        orderProgressLayout = rootView.findViewById(R.id.layout_order_progress_bar);
        favoriteProgressLayout = rootView.findViewById(R.id.layout_favorite_progress_bar);
        favoriteErrorLayout = rootView.findViewById(R.id.layout_favorite_error);

        // In the main-container tab layout, the host switches to the home tab with
        // "change_tab_to_home". When the page lives in its own container activity, that activity
        // is finished instead. Both shopping buttons follow this rule.
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppLogger.log("ProPg-btn_continue_shopping-setOnClickListener");
                    if (!fromMainContainer) {
                        mainActivityCallback.onFeatureSelected(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                    } else {
                        activity.finish();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity,
                            e,
                            ErrorConstants.ERROR_CODE,
                            ErrorConstants.ERROR_TYPE,
                            getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        // Opens the favourites feature in a new MainActivityContainer using container id "6" and
        // the favourite flag. It also asks the host to switch to the favourite tab, then logs a
        // view-more event with the favourites source.
        favoriteViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log("ProPg-relative_fav_view_more-setOnClickListener");
                    JSONObject elementJson = new JSONObject();
                    elementJson.put("feature_name", activity.getString(R.string.label_favorite));
                    elementJson.put("container_id", "6");
                    elementJson.put("favourite", true);
                    Intent favoriteIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    favoriteIntent.putExtra("feature_details", elementJson.toString());
                    startActivity(favoriteIntent);
                    getActivity().overridePendingTransition(
                            R.anim.shopify_right_in, R.anim.shopify_left_out);
                    mainActivityCallback.onFeatureSelected(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    logViewMoreEvent(activity.getString(R.string.tag_source_screen_favorites));
                } catch (Exception e) {
                    new ErrorReportTask(activity,
                            e,
                            ErrorConstants.ERROR_CODE,
                            ErrorConstants.ERROR_TYPE,
                            getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        otherDetailsLayout = rootView.findViewById(R.id.relative_other_details);
        orderErrorLayout = rootView.findViewById(R.id.relative_order_error);
        orderIdText = rootView.findViewById(R.id.textview_orderId);
        orderDateText = rootView.findViewById(R.id.textview_order_date);
        orderItemCountText = rootView.findViewById(R.id.textview_order_item);
        orderTotalText = rootView.findViewById(R.id.textview_order_total);

        financialStatusText = rootView.findViewById(R.id.textView_financialStatus);
        fulfillmentStatusText = rootView.findViewById(R.id.textView_fulfillmentStatus);
        orderListLayout = rootView.findViewById(R.id.linearLayout_order_list);
        trackOrderLayout = rootView.findViewById(R.id.relative_order_track_order);
        orderViewMoreLayout = rootView.findViewById(R.id.relative_order_view_more);

        myOrderCellLayout = rootView.findViewById(R.id.relative_myorder_cell);
        emptyOrderLayout = rootView.findViewById(R.id.empty_myorder_RelativeLayout);
        startShoppingButton = rootView.findViewById(R.id.btn_start_shopping);
        integrationsLayout = rootView.findViewById(R.id.profile_top_integrations);

        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppLogger.log("ProPg-btn_start_shopping-setOnClickListener");
                    if (!fromMainContainer) {
                        mainActivityCallback.onFeatureSelected(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                    } else {
                        activity.finish();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity,
                            e,
                            ErrorConstants.ERROR_CODE,
                            ErrorConstants.ERROR_TYPE,
                            getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        // Chooses the tracking URL for the latest order. Without trackingConfig, customerUrl opens
        // in a themed Custom Tab and only that path logs the track-order event. With
        // trackingConfig, "statusUrl" uses statusUrl when it is present, "customerUrl" keeps
        // customerUrl, and "customUrl" builds the URL from a template. The result then opens in
        // MainActivityContainer as container "4" with webview_url.
        trackOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-relative_order_track_order-setOnClickListener");
                String status_url = latestOrder.customerUrl;

                if (trackingConfig != null) {
                    try {
                        // A config without "tracking_type" behaves like "customerUrl". An unknown
                        // type also keeps customerUrl, because the switch has no default.
                        String trackingType = trackingConfig.optString("tracking_type", "customerUrl");
                        JSONObject jsonData = new JSONObject();
                        JSONObject config = new JSONObject();

                        switch (trackingType) {
                            case "statusUrl":
                                if (latestOrder.statusUrl != null) {
                                    status_url = latestOrder.statusUrl;
                                }
                                break;

                            case "customerUrl":
                                break;

                            case "customUrl":
                                if (!trackingConfig.isNull("script")) {
                                    JSONObject script = trackingConfig.getJSONObject("script");
                                    if (!script.isNull("url")) {
                                        status_url = script.getString("url");
                                        // Placeholders are swapped in turn. For example, a
                                        // template ending in "track/REPLACE_ORDER_ID" for an order
                                        // whose id is 1001 becomes "track/1001".
                                        // REPLACE_STATUS_URL prefers statusUrl and falls back to
                                        // customerUrl.
                                        if (status_url.contains("REPLACE_STATUS_URL")) {
                                            status_url = status_url.replace("REPLACE_STATUS_URL", latestOrder.statusUrl != null ? latestOrder.statusUrl : latestOrder.customerUrl);
                                        }
                                        if (status_url.contains("REPLACE_ORDER_ID")) {
                                            status_url = status_url.replace("REPLACE_ORDER_ID", String.valueOf(latestOrder.id));
                                        }
                                        if (status_url.contains("REPLACE_CUSTOMER_URL")) {
                                            status_url = status_url.replace("REPLACE_CUSTOMER_URL", latestOrder.customerUrl);
                                        }
                                        // request_method is copied into elements_json so that the
                                        // container opening webview_url can use it.
                                        if (script.has("request_method")) {
                                            config.put("request_method", script.getString("request_method"));
                                        }
                                    }
                                }
                                break;
                        }
                        try {
                            jsonData.put("feature_name", latestOrder.name);
                            jsonData.put("container_id", "4");
                            config.put("webview_url", status_url);
                            jsonData.put("elements_json", config);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", jsonData.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Uri uri;
                    uri = Uri.parse(status_url);
                    CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                    // The Custom Tab uses the app's theme colour, shows the page title, uses the
                    // back-arrow drawable as its close button and adds the default share item.
                    customTabsIntent.setToolbarColor(appUtils.getThemeColor());
                    customTabsIntent.setShowTitle(true);
                    customTabsIntent.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    customTabsIntent.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent2 = customTabsIntent.build();
                    customTabsIntent2.launchUrl(getActivity(), uri);
                    activity.overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                    logTrackOrderEvent(latestOrder);
                }
            }
        });

        // Opens the full order list in TrackOrderActivity and logs a view-more event with the
        // orders source.
        orderViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-relative_order_view_more-setOnClickListener");
                Intent orderListIntent = new Intent(getActivity(), TrackOrderActivity.class);
                startActivity(orderListIntent);
                getActivity().overridePendingTransition(
                        R.anim.shopify_right_in, R.anim.shopify_left_out);
                logViewMoreEvent(activity.getString(R.string.tag_source_screen_orders));
            }
        });

        addressProgressLayout = rootView.findViewById(R.id.layout_address_progress_bar);
        addressCellLayout = rootView.findViewById(R.id.relative_address_cell);

        addressNameText = rootView.findViewById(R.id.textview_name);
        addressLineText = rootView.findViewById(R.id.textview_address);
        companyText = rootView.findViewById(R.id.textview_company);
        cityText = rootView.findViewById(R.id.textview_city);
        pincodeText = rootView.findViewById(R.id.textview_pincode);
        stateText = rootView.findViewById(R.id.textview_state);
        countryText = rootView.findViewById(R.id.textview_country);
        mobileText = rootView.findViewById(R.id.textview_mobile);

        addressHeadingLayout = rootView.findViewById(R.id.linear_address_heading);
        viewMoreAddressLayout = rootView.findViewById(R.id.relative_view_more_address);
        editAddressLayout = rootView.findViewById(R.id.relative_edit_address_view);

        addressErrorLayout = rootView.findViewById(R.id.layout_address_error);
        emptyAddressLayout = rootView.findViewById(R.id.empty_address_RelativeLayout);
        addAddressButton = rootView.findViewById(R.id.btn_add_address);

        // Opens an empty AddressSheet in add mode, tagged with the "user_profile_page" source
        // screen.
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-btn_add_address-setOnClickListener");
                AddressSheet addressSheet = new AddressSheet();
                Bundle bundle = new Bundle();
                bundle.putString("source_screen", "user_profile_page");
                bundle.putString("TAG", getString(R.string.add));
                addressSheet.setArguments(bundle);
                addressSheet.show(activity.getSupportFragmentManager(), addressSheet.getTag());
            }
        });

        // Opens AddressSheet in edit mode with the current default address as a Parcelable.
        // Nothing happens when the parsed customer has no default address.
        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-relative_edit_address_view-setOnClickListener");
                if (customer.defaultAddress != null) {
                    AddressSheet addressSheet = new AddressSheet();
                    Bundle bundle = new Bundle();
                    bundle.putString("source_screen", "user_profile_page");
                    bundle.putString("TAG", getString(R.string.edit));
                    bundle.putParcelable(getString(R.string.address_model), customer.defaultAddress);
                    addressSheet.setArguments(bundle);
                    addressSheet.show(activity.getSupportFragmentManager(), addressSheet.getTag());
                }
            }
        });

        // Opens AddressSelectionFragment so the user can pick among stored addresses.
        viewMoreAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-relative_view_more_address-setOnClickListener");
                showAddressList();
            }
        });

        logoutLayout = rootView.findViewById(R.id.relativelayout_logout);

        // The user-initiated logout dialog offers a cancel button, unlike the session-expired
        // dialog raised by access-denied replies.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                String msg = getString(R.string.dialog_logout_message);
                showLogoutDialog(msg, true);
            }
        });

        // Runs after every view is bound, because its reply calls loadData, which touches most of
        // the layouts found above.
        loadIntegrations();
    }

    /**
     * Shows the address picker as a dialog fragment on the activity's fragment manager, tagged
     * with the profile source screen.
     */
    public void showAddressList() {
        AddressSelectionFragment addressSheet = new AddressSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        addressSheet.setArguments(bundle);
        addressSheet.show(activity.getSupportFragmentManager(), addressSheet.getTag());
    }

    /**
     * Logs the same click twice: once as a templated analytics event carrying feature name, action
     * and source screen, and once as a "view_more" Bundle event with "source". Any failure goes to
     * ErrorReportTask.
     */
    private void logViewMoreEvent(String sourceScreen) {
        try {
            JSONObject template = new JSONObject();
            template.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            template.put(getString(R.string.tag_analytics_action), getString(R.string.action_view_more));
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            appUtils.logAnalyticsEvent(attributes, template);

            Bundle data = new Bundle();
            data.putString("source", sourceScreen);
            appUtils.logEvent("view_more", data);
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the track-order event through both analytics channels. The order's name is the order
     * id and totalPrice is the amount. Currency.getInstance throws IllegalArgumentException for an
     * unknown currency code, which lands in the catch and skips the second event.
     */
    private void logTrackOrderEvent(Customer.Order order) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));
            HashMap<String, Object> map = new HashMap<>();
            map.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(order.name));
            map.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(order.totalPrice));
            map.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
            appUtils.logAnalyticsEvent(map, jsonObject);
            Bundle data = new Bundle();
            data.putString("order_id", String.valueOf(order.name));
            data.putString("source", getString(R.string.tag_source_screen_my_profile));
            data.putString("value", String.valueOf(order.totalPrice));
            data.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            appUtils.logEvent("track_order", data);
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Dispatches results by request code: 201 is login, 202 is register and 301 is an in-app web
     * view opened from an integration. Any exception is reported, not thrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                // login
                case 201:
                    if (data == null) {
                        return;
                    }
                    // Only a "login" extra equal to 10 hides the prompt and reloads. Any other
                    // value leaves the page as it was.
                    if (data.getIntExtra("login", 0) == 10) {
                        loginLayout.setVisibility(View.GONE);
                        loadData();
                    }
                    // The phone-number check runs even when the login extra did not match. A phone
                    // login whose customer profile is still incomplete then opens the edit-profile
                    // container.
                    if (!data.hasExtra("phone_number"))
                        return;
                    boolean loginWithPhoneNumber = data.getBooleanExtra("phone_number", false);
                    try {
                        if (loginWithPhoneNumber && !AnalyticsTracker.isCustomerProfileComplete(activity)) {
                            JSONObject elementJson = new JSONObject();
                            elementJson.put("feature_name", getString(R.string.edit_profile));
                            elementJson.put("container_id", "edit_profile_info");
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", elementJson.toString());
                            startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {

                    }
                    break;
                // register
                case 202:
                    if (data == null) {
                        return;
                    }
                    // Register results use the same rule with the "register" extra.
                    if (data.getIntExtra("register", 0) == 10) {
                        loginLayout.setVisibility(View.GONE);
                        loadData();
                    }
                    break;

                // in-app web view opened from an integration
                case 301:
                    // Coming back from an integration's in-app page rebuilds the integration
                    // views, so their HTML is fetched again.
                    renderIntegrations();
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }

    }


    /**
     * Marks logoutInProgress before showing the dialog. OK sends the sign-out command 23 with the
     * profile source screen. When the app's first feature is "loginscreen" and this is not a
     * preview build, it also finishes the activity and restarts SplashActivity. The dialog starts
     * non-cancelable; only the cancel-button variant becomes cancelable, so the session-expired
     * variant can only be answered with OK.
     */
    private void showLogoutDialog(String msg, boolean showCancelBtn) {
        logoutInProgress = true;
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(activity);
        logoutDialog.setMessage(msg);
        logoutDialog.setCancelable(false);
        logoutDialog.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isAdded guards the getString calls, which throw IllegalStateException
                        // once the fragment has detached.
                        if (isAdded()) {
                            logoutInProgress = false;
                            AppLogger.log("ProPg-logout-setOnClickListener");
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            sendRequest(23, bundle);
                            dialog.dismiss();

                            if (AppConfig.featureList.size() > 0 && AppConfig.featureList.get(0).getId().equals("loginscreen")) {
                                if (!AppConfig.appData.is_preview_app()) {
                                    activity.finish();
                                    Intent intent = new Intent(activity, SplashActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
        if (showCancelBtn) {
            logoutDialog.setCancelable(true);
            logoutDialog.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutInProgress = false;
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog temp_alert = logoutDialog.create();
        temp_alert.show();
    }

    /**
     * Handles the sign-out reply. It broadcasts "user_update_broadcast" whatever the outcome. On
     * success, a missing login flag counts as logged out.
     */
    private void handleLogoutResponse(Message msg) {
        try {
            Intent intent = new Intent("user_update_broadcast");
            activity.sendBroadcast(intent);
            final Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            customerProgressLayout.setVisibility(View.GONE);
            if (status) {
                mainActivityCallback.hideLoading();
                isLoggedIn = data.containsKey(getString(R.string.is_user_loged_in)) ? data.getBoolean(getString(R.string.is_user_loged_in)) : false;
                // Logging out also ends the Intercom session and registers an unidentified
                // Intercom user, except in preview builds. The finally block resets the page to
                // the login prompt even if Intercom throws.
                if (!isLoggedIn) {
                    try {
                        if (!AppConfig.appData.is_preview_app()) {
                            Intercom.client().logout();
                            Intercom.client().registerUnidentifiedUser();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isLoggedIn = false;
                        loginLayout.setVisibility(View.VISIBLE);
                        orderListLayout.removeAllViews();
                        otherDetailsLayout.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                        // Integrations are rebuilt after logout, and their request bodies are
                        // built again from the customer details.
                        renderIntegrations();
                    }
                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(activity,
                        e,
                        ErrorConstants.ERROR_CODE,
                        ErrorConstants.ERROR_TYPE,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Offline, the scroll content is replaced by the error screen with the no-internet text.
     * Online, it shows the customer and address spinners, then sends the login check (command 8)
     * and the wish-list list request (command 10). Integrations are shown only when the list is
     * non-empty.
     */
    public void loadData() {
        if (networkChecker.isConnected()) {
            scrollView.setVisibility(View.VISIBLE);
            errorScreenLayout.setVisibility(View.GONE);
            Bundle bundle1 = new Bundle();
            customerProgressLayout.setVisibility(View.VISIBLE);
            myOrderCellLayout.setVisibility(View.GONE);
            addressCellLayout.setVisibility(View.GONE);
            addressProgressLayout.setVisibility(View.VISIBLE);
            emptyAddressLayout.setVisibility(View.GONE);
            bundle1.putString("TAG", getString(R.string.is_user_loged_in));
            sendRequest(8, bundle1);

            Bundle bundle2 = new Bundle();
            favoriteProgressLayout.setVisibility(View.VISIBLE);
            favoriteItemLayout.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);
            bundle2.putString("TAG", getString(R.string.list));
            // wishList is null on the first call, so the service receives no prior list.
            bundle2.putParcelableArrayList(getString(R.string.wish_list), wishList);
            sendRequest(10, bundle2);
            if (null != integrations && integrations.size() > 0) {
                try {
                    integrationsLayout.setVisibility(View.VISIBLE);
                    renderIntegrations();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                integrationsLayout.setVisibility(View.GONE);
            }
        } else {
            scrollView.setVisibility(View.GONE);
            errorScreenLayout.setVisibility(View.VISIBLE);
            errorScreenDescription.setText(getString(R.string.internet_unavailble));
        }
    }

    /**
     * Every resume refreshes customer details and the wish list. The order list is re-requested
     * only when the last login-check or logout reply said the user is logged in. On first display
     * isLoggedIn is still false, so orders arrive through the login-check reply instead.
     */
    @Override
    public void onResume() {
        AppLogger.log("ProPg-onResume");
        requestProfileUpdate();
        if (isLoggedIn) {
            requestOrderList();
        }
        super.onResume();
    }

    /**
     * Shows the address spinner and sends the customer-details request (command 49). It then shows
     * the favourites spinner and sends a wish-list list request (command 10). On first display
     * this repeats loadData's wish-list request, and each reply just re-renders from CartManager.
     */
    public void requestProfileUpdate() {
        AppLogger.log("ProPg-sendUpdateAddressRequest");
        Bundle bundle = new Bundle();
        addressErrorLayout.setVisibility(View.GONE);
        addressProgressLayout.setVisibility(View.VISIBLE);
        addressCellLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        bundle.putString("TAG", getString(R.string.customer_details));
        sendRequest(49, bundle);

        Bundle wishListBundle = new Bundle();
        favoriteProgressLayout.setVisibility(View.VISIBLE);
        favoriteItemLayout.setVisibility(View.GONE);
        emptyFavoriteLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        wishListBundle.putString("TAG", getString(R.string.list));
        wishListBundle.putParcelableArrayList(getString(R.string.wish_list), wishList);
        sendRequest(10, wishListBundle);
    }

    /**
     * Handles the customer-details reply (command 49). The address spinner is hidden first, even
     * when detached. On success it parses the customer JSON with Gson into the shared customer
     * field, fills name, email and the address card, and rebuilds integrations. An access-denied
     * failure raises the session-expired dialog once. Any other non-empty message shows the
     * address retry view, and an empty message only hides the error layout.
     */
    private void handleAddressResponse(Message msg) {
        addressProgressLayout.setVisibility(View.GONE);
        Bundle data = msg.getData();
        boolean status = data.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (status) {
                if (data.containsKey("TAG")) {
                    userInfoLayout.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    String customerData = data.getString(getString(R.string.customer_details));
                    if (customerData != null) {
                        customerProgressLayout.setVisibility(View.GONE);
                        customer = gson.fromJson(customerData, Customer.class);
                        // The name shows the first name alone, "first last" when both exist, or
                        // the last name alone. Nothing is set when both are empty.
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            userNameText.setText(customer.firstName);
                        }
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameText.setText(customer.firstName + " " + customer.lastName);
                            } else {
                                userNameText.setText(customer.lastName);
                            }
                        }
                        if (!TextUtils.isEmpty(customer.email)) {
                            String email = customer.email;
                            // Emails on the shop's own domain are shortened. For an email made of
                            // "ann", "@" and the shop domain, removing the domain and then every
                            // "@" leaves "ann". Other emails are shown whole.
                            if (email.contains(AppConfig.appData.getMyshopify_domain())) {
                                email = email.replace(AppConfig.appData.getMyshopify_domain(), "");
                                email = email.replace("@", "");
                            }
                            userEmailText.setText(email);
                        } else {
                            userEmailText.setVisibility(View.GONE);
                        }
                        if (customer.defaultAddress != null) {
                            addressHeadingLayout.setVisibility(View.VISIBLE);
                            showAddress(customer.defaultAddress);
                        } else {
                            addressErrorLayout.setVisibility(View.GONE);
                            addressCellLayout.setVisibility(View.GONE);
                            emptyAddressLayout.setVisibility(View.VISIBLE);
                        }
                        renderIntegrations();
                    }
                }
            } else {
                String message = data.getString(getString(R.string.message));
                addressErrorLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message)) {
                    if (message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!logoutInProgress) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }
                    } else {
                        showErrorView(getString(R.string.address));
                    }
                }
            }
        }
    }

    /**
     * Handles the order-list reply (command 48). A successful reply renders the serialized order
     * history. A failure raises the session-expired dialog for access-denied. Any other message,
     * empty or not, shows the order retry view.
     */
    private void handleOrderResponse(Message msg) {
        try {
            orderProgressLayout.setVisibility(View.GONE);
            final Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (status) {
                    if (data.containsKey("TAG")) {
                        final ArrayList<Customer.Order> orderList = (ArrayList<Customer.Order>) data.getSerializable(getResources().getString(R.string.order_history));
                        if (orderList != null) {
                            showLatestOrder(orderList);
                        }
                    }
                } else {
                    final String message = data.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message)) {
                        if (message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!logoutInProgress) {
                                showLogoutDialog(getString(R.string.session_expire), false);
                            }
                        } else {
                            showErrorView(getString(R.string.order_details));
                        }
                    } else {
                        showErrorView(getString(R.string.order_details));
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(getActivity(),
                        e,
                        ErrorConstants.ERROR_CODE,
                        ErrorConstants.ERROR_TYPE,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Treats the first element as the latest order and fills the order cell: number, date, total,
     * payment and fulfilment status, and one inflated row per line item. An empty list shows only
     * the empty-orders layout. Any exception is reported and leaves the cell partly filled.
     */
    private void showLatestOrder(ArrayList<Customer.Order> orderList) {
        try {
            if (orderList.size() > 0) {
                myOrderCellLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                latestOrder = orderList.get(0);
                // The number is set only when it is positive. Otherwise the text keeps its
                // previous value.
                if (latestOrder.orderNumber > 0) {
                    orderIdText.setText(String.format(getString(R.string.myorders_tab_order_no), latestOrder.orderNumber));
                }
                Date convertedDate = latestOrder.processedAt;
                // The pattern gives a two-digit day, the full month name and a four-digit year,
                // separated by hyphens, in the device's default locale.
                DateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");
                final String orderedDate = formatter.format(convertedDate);
                orderDateText.setText(getString(R.string.ordered_on) + " " + orderedDate);

                final List<LineItem> lineItem = latestOrder.lineItems;
                orderListLayout.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // BigDecimal.compareTo ignores scale, so totals of 0, 0.0 and 0.00 all count as
                // zero and leave the total text unchanged.
                if (latestOrder.totalPrice.compareTo(new BigDecimal(0.0d)) != 0) {
                    orderTotalText.setText(getString(R.string.order_total) + " "
                            + appUtils.formatPrice(String.valueOf(latestOrder.totalPrice)));
                }

                if (appUtils.showPaymentStatus()) {
                    financialStatusText.setVisibility(View.VISIBLE);
                    if (latestOrder.getFinancialStatus() != null) {
                        // The status is lowercased, passed through appUtils.capitalize and wrapped
                        // in black bold HTML. Then every underscore in the whole string becomes a
                        // space, so a status of "PARTIALLY_PAID" shows as words rather than an
                        // underscore-joined token.
                        String paymentStatus = getString(R.string.payment_status) + " : " + "<font color='#000000'><strong> "
                                + appUtils.capitalize(latestOrder.getFinancialStatus().toLowerCase()) + "</strong></font>";
                        paymentStatus = paymentStatus.replaceAll("_", " ");
                        financialStatusText.setText(Html.fromHtml(paymentStatus));
                    }
                }
                if (appUtils.showFulfillmentStatus()) {
                    fulfillmentStatusText.setVisibility(View.VISIBLE);
                    if (latestOrder.getFulfillmentStatus() != null) {
                        String orderStatus = getString(R.string.fulfillment_status) + " : " + "<font color='#000000'><strong> "
                                + appUtils.capitalize(latestOrder.getFulfillmentStatus().toLowerCase()) + "</strong></font>";
                        orderStatus = orderStatus.replaceAll("_", " ");
                        fulfillmentStatusText.setText(Html.fromHtml(orderStatus));
                    }
                }
                // Rows are rebuilt from scratch after removeAllViews. Each row shows title,
                // optional variant title, quantity and a non-zero price. Every row except the last
                // shows its divider. For three items, dividers appear under rows 0 and 1.
                if (lineItem != null && lineItem.size() != 0) {
                    for (int l = 0; l < lineItem.size(); l++) {
                        orderItemCountText.setText(getString(R.string.item) + " " + lineItem.size());
                        View myView = inflater.inflate(R.layout.order_item, null);
                        ImageView productImage = myView.findViewById(R.id.imageView_product);

                        TextView productName = myView
                                .findViewById(R.id.textview_product_name);
                        TextView productVariant = myView
                                .findViewById(R.id.textview_product_variant);
                        TextView productQuantity = myView
                                .findViewById(R.id.textview_quantity);
                        TextView productPrice = myView
                                .findViewById(R.id.textView_product_price);
                        View view = myView.findViewById(R.id.view_order_item);
                        productName.setText(lineItem.get(l).title);
                        if (!TextUtils.isEmpty(lineItem.get(l).variantTitle)) {
                            productVariant.setVisibility(View.VISIBLE);
                            productVariant.setText(lineItem.get(l).variantTitle);
                        } else {
                            productVariant.setVisibility(View.GONE);
                        }
                        productQuantity.setText(String
                                .format(getString(R.string.msg_quantity),
                                        String.valueOf(lineItem.get(l).quantity)));
                        if (lineItem.get(l).price.compareTo(new BigDecimal(0.0d)) != 0) {
                            productPrice.setText(appUtils.formatPrice(String
                                    .valueOf(lineItem.get(l).price)));
                        }

                        if (l != lineItem.size() - 1) {
                            view.setVisibility(View.VISIBLE);
                        }
                        orderListLayout.addView(myView);
                    }
                }
            } else {
                emptyOrderLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the login-check reply (command 8) and broadcasts "user_update_broadcast" first. If
     * logged in, it shows the cached name and email from the "user_new_basic_details" preferences,
     * then requests the order list and the customer details. If not, it shows the login prompt.
     * When anything throws, the order list is still requested before the error is reported.
     */
    private void handleUserUpdate(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            Intent intent = new Intent("user_update_broadcast");
            activity.sendBroadcast(intent);
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                    if (isLoggedIn) {
                        customerProgressLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.GONE);
                        otherDetailsLayout.setVisibility(View.VISIBLE);
                        Utility mUtility = Utility.getInstance(getContext());
                        SharedPreferences preferences = getActivity()
                                .getSharedPreferences(
                                        "user_new_basic_details",
                                        Context.MODE_PRIVATE);
                        // The cached customer is parsed into a local variable, not the shared
                        // customer field. That field is set only by the customer-details reply.
                        String customerData = preferences.getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerData)) {
                            Gson gson = new Gson();
                            Customer customer = gson.fromJson(customerData, Customer.class);
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameText.setText(customer.firstName);
                            }
                            if (!TextUtils.isEmpty(customer.lastName)) {
                                if (!TextUtils.isEmpty(customer.firstName)) {
                                    userNameText.setText(customer.firstName + " " + customer.lastName);
                                } else {
                                    userNameText.setText(customer.lastName);
                                }
                            }
                            if (!TextUtils.isEmpty(customer.email)) {
                                String email = customer.email;
                                if (email.contains(AppConfig.appData.getMyshopify_domain())) {
                                    email = email.replace(AppConfig.appData.getMyshopify_domain(), "");
                                    email = email.replace("@", "");
                                }
                                userEmailText.setText(email);
                            } else {
                                userEmailText.setVisibility(View.GONE);
                            }
                        }

                        requestOrderList();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.customer_details));
                        emptyAddressLayout.setVisibility(View.GONE);
                        sendRequest(49, bundle);
                    } else {
                        customerProgressLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        otherDetailsLayout.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            requestOrderList();
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Refreshes the address card when "address_broadcast" arrives, using the address list stored
     * in CartManager. The first stored address is shown. An empty list switches the card to the
     * empty-address layout.
     */
    public class AddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<AddressModel> addressList = CartManager.getInstance(activity).getAddressList();
            if (addressList.size() > 0) {
                addressHeadingLayout.setVisibility(View.VISIBLE);
                addressCellLayout.setVisibility(View.VISIBLE);
                emptyAddressLayout.setVisibility(View.GONE);
                if (customer != null) customer.defaultAddress = addressList.get(0); // the store's default, which the card edits
                showAddress(addressList.get(0));
            } else {
                addressErrorLayout.setVisibility(View.GONE);
                addressCellLayout.setVisibility(View.GONE);
                emptyAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the address card from one AddressModel and hides each line whose source fields are
     * empty. The name follows the same first, "first last" or last rule as the profile name. The
     * city line appends the pincode after a space, and the mobile line is prefixed with its label
     * and two spaces.
     */
    private void showAddress(AddressModel address) {
        addressCellLayout.setVisibility(View.VISIBLE);
        addressErrorLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(address.getFirst_name())) {
            addressNameText.setText(address.getFirst_name());
        }
        if (!TextUtils.isEmpty(address.getLast_name())) {
            if (!TextUtils.isEmpty(address.getFirst_name())) {
                addressNameText.setText(address.getFirst_name() + " " + address.getLast_name());
            } else {
                addressNameText.setText(address.getLast_name());
            }
        }
        // When both names are empty, the name text keeps whatever the previous address set but is
        // hidden.
        if (TextUtils.isEmpty(address.getFirst_name()) && TextUtils.isEmpty(address.getLast_name())) {
            addressNameText.setVisibility(View.GONE);
        } else {
            addressNameText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(address.getAddress1())) {
            String addressString = address.getAddress1();
            addressLineText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(address.getAddress2())) {
                addressString = addressString + ", " + address.getAddress2();
            }
            addressLineText.setText(addressString);
        } else {
            addressLineText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(address.getCity());
            if (!TextUtils.isEmpty(address.getPincode())) {
                cityText.setText(address.getCity() + " " + address.getPincode());
            }
        } else {
            cityText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address.getCompany())) {
            companyText.setVisibility(View.VISIBLE);
            companyText.setText(address.getCompany());
        } else {
            companyText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address.getState())) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(address.getState());
        } else {
            stateText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address.getCountry())) {
            countryText.setVisibility(View.VISIBLE);
            countryText.setText(address.getCountry());
        } else {
            countryText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address.getMobile())) {
            mobileText.setVisibility(View.VISIBLE);
            mobileText.setText(getString(R.string.mobile_collon) + "  " + address.getMobile());
        } else {
            mobileText.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the page to the logged-out view when "logout_broadcast" arrives. It clears the
     * order rows and hides the details and user info. It does not reset the customer, latestOrder
     * or isLoggedIn fields.
     */
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loginLayout.setVisibility(View.VISIBLE);
            orderListLayout.removeAllViews();
            otherDetailsLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    public class NativeBridge extends JsBridgeBase {
        private Context context;

        public NativeBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Opens the system share chooser for plain text titled "Sharing via" plus the app name.
         * Any failure is ignored, so the page gets no error back.
         */
        @Override
        @JavascriptInterface
        public void shareData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, text);
                ProfileFragment2.this.startActivity(Intent.createChooser(share, "Sharing via " + ProfileFragment2.this.getString(R.string.app_name)));
            } catch (Exception e) {
            }
        }

        /**
         * Takes a JSON string such as {"app_feature_id":"registerscreen"}. "loginscreen" follows
         * the same login flow as the login button with request code 201. "registerscreen" opens
         * LoginRegisterActivity with CLEAR_TOP for code 202. Any other id, a missing id or
         * malformed JSON does nothing.
         */
        @JavascriptInterface
        public void redirectTo(String jss) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String app_feature_id = "";
                JSONObject settings = new JSONObject(jss);
                if (settings.has("app_feature_id")) {
                    app_feature_id = settings.getString("app_feature_id");
                }

                switch (app_feature_id) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().openCustomLogin(ProfileFragment2.this.requireActivity())) {
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(ProfileFragment2.this.getString(R.string.tag_analytics_macro_source_screen), ProfileFragment2.this.getString(R.string.tag_source_screen_my_profile));
                            ProfileFragment2.this.startActivityForResult(loginIntent, 201);
                            activity.overridePendingTransition(
                                    R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;

                    case "registerscreen":
                        Intent registerIntent = new Intent(activity, LoginRegisterActivity.class);
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProfileFragment2.this.startActivityForResult(registerIntent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Takes a JSON settings string. Type "in_app" opens the settings as elements_json in
         * MainActivityContainer container "4" for result code 301. Any other type posts the
         * settings to "url" and shows the returned HTML in a dialog. Customer details are merged
         * into the settings only when the target host matches an integration's host.
         */
        @JavascriptInterface
        public void openURLNew(String jss) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject settings;
            try {
                settings = new JSONObject(jss);
                String typ = "";
                if (settings.has("type"))
                    typ = settings.getString("type");

                if (typ.equals("in_app")) {
                    AppInfoHelper appInfoHelper = new AppInfoHelper();
                    JSONObject jsonData = new JSONObject();
                    // getString throws when "title" is missing, which falls into the catch below,
                    // so nothing opens. An empty title is kept as an empty feature name.
                    String title = settings.getString("title");

                    if (!TextUtils.isEmpty(title)) {
                        jsonData.put("feature_name", title);
                    } else {
                        jsonData.put("feature_name", "");
                    }

                    jsonData.put("container_id", "4");
                    jsonData.put("app_details", appInfoHelper.getAppDetails(activity));
                    // The "url" key is used, with "webview_url" as fallback. When neither exists,
                    // optString gives "", which has no host, so no customer details are merged.
                    JSONObject info = isIntegrationHost(settings.optString("url", settings.optString("webview_url"))) ? appInfoHelper.getCustomerDetails(activity, (AddressModel) null) : new JSONObject();
                    Iterator<String> temp = info.keys();
                    while (temp.hasNext()) {
                        try {
                            String key = temp.next();
                            settings.put(key, info.get(key));
                        } catch (Exception ignored) {

                        }
                    }
                    jsonData.put("elements_json", settings);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonData.toString());
                    ProfileFragment2.this.startActivityForResult(intent, 301);
                    return;
                }
            } catch (Exception e) {
                // Returning here means the code below only runs with settings parsed and with a
                // type other than "in_app".
                e.printStackTrace();
                return;
            }
            try {
                String url = settings.getString("url");
                AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
                JSONObject info = isIntegrationHost(url) ? appInfoHelper.getCustomerDetails(activity, (AddressModel) null) : new JSONObject();
                Iterator<String> temp = info.keys();
                while (temp.hasNext()) {
                    try {
                        String key = temp.next();
                        settings.put(key, info.get(key));
                    } catch (Exception ignored) {

                    }
                }
                JSONObject headers1 = new JSONObject();
                try {
                    // Sends the same fixed Version-No header as renderIntegrations.
                    headers1.put("Version-No", String.valueOf(118L));
                } catch (Exception e) {

                }
                ApiRequest request = new ApiRequest(url, settings, headers1);
                request.getObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                onHtmlLoaded((String) o);
                            }

                            public void onHtmlLoaded(String Html) {
                                if (!TextUtils.isEmpty(Html)) {
                                    showWebDialog(Html);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request hides the whole integrations container, not
                                // just one view.
                                integrationsLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    public void onRefresh() {

    }

    /**
     * Routes each service reply by msg.what: 8 is customer sync, 9 add to cart, 10 wish list, 23
     * sign out, 48 order list and 49 customer details. Any other code is dropped.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // customer sync
                case 8:
                    handleUserUpdate(msg);
                    break;

                // add to cart
                case 9:
                    handleCartMessage(msg);
                    break;

                // wish list
                case 10:
                    handleWishListResponse(msg);
                    break;

                // sign out
                case 23:
                    handleLogoutResponse(msg);
                    break;

                // order list
                case 48:
                    handleOrderResponse(msg);
                    break;

                // customer details
                case 49:
                    handleAddressResponse(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles every wish-list reply, both list requests and the removals sent by moveToCart.
     * Success stores the out-of-stock flag, defaulting to true, and re-renders from CartManager.
     * Failure shows the favourites retry view. Replies that arrive after detach are ignored.
     */
    private void handleWishListResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (isAdded()) {
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                    updateWishList();
                } else {
                    showErrorView(getString(R.string.favorite));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Picks the section by comparing the message with the favourite, order-details and address
     * strings, ignoring case. For that section it shows the error layout, hides its spinner and
     * sibling layouts, and attaches a fresh retry view whose image re-sends that section's request
     * when online. A message matching none of them changes nothing.
     */
    private void showErrorView(String message) {
        AppLogger.log("ProPg-showFavErrorView");
        if (message.equalsIgnoreCase(getString(R.string.favorite))) {
            favoriteErrorLayout.setVisibility(View.VISIBLE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            favoriteProgressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImage = myView.findViewById(R.id.retry_imageview);
            retryImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (networkChecker.isConnected()) {
                        Bundle wishListBundle = new Bundle();
                        favoriteErrorLayout.setVisibility(View.GONE);
                        favoriteProgressLayout.setVisibility(View.VISIBLE);
                        wishListBundle.putString("TAG", getString(R.string.list));
                        wishListBundle.putParcelableArrayList(getString(R.string.wish_list), wishList);
                        sendRequest(10, wishListBundle);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
            addRetryView(favoriteErrorLayout, myView);
        }
        if (message.equalsIgnoreCase(getString(R.string.order_details))) {
            orderErrorLayout.setVisibility(View.VISIBLE);
            emptyOrderLayout.setVisibility(View.GONE);
            myOrderCellLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImage = myView.findViewById(R.id.retry_imageview);
            retryImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (networkChecker.isConnected()) {
                        requestOrderList();
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
            addRetryView(orderErrorLayout, myView);
        }

        if (message.equalsIgnoreCase(getString(R.string.address))) {
            addressErrorLayout.setVisibility(View.VISIBLE);
            addressProgressLayout.setVisibility(View.GONE);
            addressCellLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImage = myView.findViewById(R.id.retry_imageview);
            retryImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (networkChecker.isConnected()) {
                        Bundle bundle = new Bundle();
                        emptyAddressLayout.setVisibility(View.GONE);
                        addressErrorLayout.setVisibility(View.GONE);
                        addressProgressLayout.setVisibility(View.VISIBLE);
                        addressCellLayout.setVisibility(View.GONE);
                        bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.customer_details));
                        sendRequest(49, bundle);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
            addRetryView(addressErrorLayout, myView);
        }
    }

    /**
     * Removes any earlier view tagged "retry_view" before adding the new one, so repeated failures
     * leave one retry view per section instead of stacking them.
     */
    private void addRetryView(RelativeLayout layout, View retryView) {
        View previous = layout.findViewWithTag("retry_view");
        if (previous != null) {
            layout.removeView(previous);
        }
        retryView.setTag("retry_view");
        layout.addView(retryView);
    }

    /**
     * Hides the order error and the cell, shows the spinner and sends the order-list request
     * (command 48). The reply goes to handleOrderResponse.
     */
    private void requestOrderList() {
        orderErrorLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        orderProgressLayout.setVisibility(View.VISIBLE);
        myOrderCellLayout.setVisibility(View.GONE);
        bundle.putString("TAG", getString(R.string.order_list));
        sendRequest(48, bundle);
    }

    /** Shows the favourites part of the page: the wish list read again and scrolled into view. */
    public void showFavourites() {
        // favoriteItemLayout is null until initViews runs, so a call before the view exists does
        // nothing.
        if (favoriteItemLayout == null) {
            return;
        }
        updateWishList();
        // Posting waits for the next layout pass, when width and height are known.
        // requestRectangleOnScreen then asks the enclosing ScrollView to scroll the whole card
        // into view.
        favoriteItemLayout.post(() -> favoriteItemLayout.requestRectangleOnScreen(
                new android.graphics.Rect(0, 0, favoriteItemLayout.getWidth(), favoriteItemLayout.getHeight())));
    }

    /**
     * Reads the wish list again from CartManager and renders only entry 0 in the single favourites
     * card. It sets image, title, labels, prices, discount badge and cart-button state, then
     * attaches the remove, add-to-cart and item click listeners. An empty or null list shows the
     * empty-favourites layout instead.
     */
    private void updateWishList() {
        wishList = dataStore.getWishList();
        favoriteProgressLayout.setVisibility(View.GONE);
        favoriteItemLayout.setVisibility(View.GONE);
        if (wishList != null && wishList.size() > 0) {
            favoriteItemLayout.setVisibility(View.VISIBLE);
            favoriteErrorLayout.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            final ProductModel product = wishList.get(0).getProduct();
            final boolean isAvailableInStore = wishList.get(0)
                    .isAvailable_onStore();
            if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                ImageInfo imageInfo = (ImageInfo) product.getImageInfoList().get(0);
                if (imageInfo != null) {
                    String productImageUrl = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(productImageUrl)) {
                        int w = (int) getResources().getDimension(R.dimen.fav_item_width);
                        int h = (int) getResources().getDimension(R.dimen.product_listitem_height);
                        // Image sizes are changed only when an image config exists. Without one,
                        // the default favourite width and list-item height stay as they were.
                        if (AppConfig.appData.getImageConfigModel() != null) {
                            ImageConfigModel imageConfigModel = AppConfig.appData.getImageConfigModel();
                            if (imageConfigModel != null) {
                                switch (imageConfigModel.getImage_view_type()) {

                                    case "vertical":
                                        w = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                        // "vertical" uses a 2:3 box, so a list-item width of 200px
                                        // gives a height of 300px. "square" sets height equal to
                                        // width. Any other type keeps the default size and paints
                                        // a white background.
                                        h = (int) (w * 1.5);
                                        break;

                                    case "square":
                                        w = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                        h = w;
                                        break;

                                    default:
                                        productImage.setBackgroundColor(Color.WHITE);
                                        break;
                                }
                                productImage.getLayoutParams().width = w;
                                productImage.getLayoutParams().height = h;
                            } else {
                                productImage.setBackgroundColor(Color.WHITE);
                            }
                        }
                        AnalyticsTracker.loadImage(requireContext(), productImage, productImageUrl);
                        productImageProgress.setVisibility(View.GONE);
                    } else {
                        productImageProgress.setVisibility(View.GONE);
                        productImage.setImageResource(R.drawable.icon_product_no_image);
                    }
                } else {
                    productImageProgress.setVisibility(View.GONE);
                    productImage.setImageResource(R.drawable.icon_product_no_image);
                }
            } else {
                productImageProgress.setVisibility(View.GONE);
                productImage.setImageResource(R.drawable.icon_product_no_image);
            }

            // The title is rendered as HTML, so entities and simple tags in product titles display
            // as formatted text.
            if (!TextUtils.isEmpty(product.getTitle())) {
                productNameText.setText(Html.fromHtml(product.getTitle()));
            } else {
                productNameText.setText("");
            }

            appUtils.setProductLabels(product, productNameText, null, null);
            int variantPosition;

            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                if (!showOutOfStock) {
                    try {
                        // If every variant is tracked and out of stock, the loop never breaks and
                        // index 0 is used. For tracked quantities [0, 3, 5], the chosen index is
                        // 1.
                        variantPosition = 0;
                        // first variant that is in stock
                        for (int i = 0; i < product.getVariantList().size(); i++) {
                            Variant variant = product.getVariantList().get(i);
                            if (variant.isQuantityCheck() && variant.getQuantity() < 1)
                                continue;
                            else {
                                variantPosition = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        variantPosition = 0;
                    }
                } else {
                    variantPosition = 0;
                }
                final Variant variant = product.getVariantList().get(variantPosition);
                float compareAtPrice = variant.getOriginal_price();
                float price = variant.getPrice();

                // With showPrice off, the price view is hidden. Nothing turns it back on for later
                // items in this fragment's life.
                if (showPrice) {
                    discountedPriceText.setText(appUtils.formatPrice(String.valueOf(price), "product.price"));
                } else {
                    discountedPriceText.setVisibility(View.GONE);
                }

                float totalDiscount = variant.getTotal_discount();
                if (showOriginalPrice) {
                    if (compareAtPrice > 0) {
                        mrpText.setVisibility(View.VISIBLE);
                        mrpText.setText(appUtils.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                    } else {
                        mrpText.setVisibility(View.GONE);
                    }
                } else {
                    mrpText.setVisibility(View.GONE);
                }

                // Without a positive discount, the struck-through original price is hidden as
                // well, even if the showOriginalPrice branch above made it visible.
                if (totalDiscount > 0) {
                    if (showDiscountPercent) {
                        String discountPercentage = appUtils.formatDiscount(String.valueOf(totalDiscount));
                        discountPercentText.setVisibility(View.VISIBLE);
                        discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));
                    }
                } else {
                    mrpText.setVisibility(View.GONE);
                    discountPercentText.setVisibility(View.GONE);
                }

                // Cart button states: an item not available on the store shows a disabled "not
                // available" label. An out-of-stock product shows a disabled out-of-stock label.
                // An available product shows an enabled "add to cart" only when addToCartEnabled
                // is true, and otherwise has no button.
                if (isAvailableInStore) {
                    if (product.isOutOfStock()) {
                        addToCartButton.setVisibility(View.VISIBLE);
                        addToCartButton
                                .setText(R.string.outOfStock);
                        addToCartButton.setEnabled(false);
                        addToCartButton.setTextColor(getResources()
                                .getColor(R.color.tab_unselection_color));
                    } else {
                        if (addToCartEnabled) {
                            addToCartButton.setVisibility(View.VISIBLE);
                            addToCartButton
                                    .setText(R.string.addToCart);
                            addToCartButton.setEnabled(true);
                            addToCartButton.setTextColor(getResources()
                                    .getColor(R.color.border_style_text_color));
                        } else {
                            addToCartButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    addToCartButton.setVisibility(View.VISIBLE);
                    addToCartButton
                            .setText(R.string.product_not_available_onstore);
                    addToCartButton.setEnabled(false);
                    addToCartButton.setTextColor(getResources()
                            .getColor(R.color.tab_unselection_color));
                }
                mrpText.setPaintFlags(mrpText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            removeProductIcon.setOnClickListener(removeClickListener);
            addToCartListener = new AddToCartClickListener();
            addToCartButton.setOnClickListener(addToCartListener);
            // The item click reads the cart button's label as its state. Product details open for
            // every case except the "not available on store" label.
            favoriteItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!addToCartButton.getText()
                            .toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        AppLogger.log("ProPg-layout_favorite_item-setOnClickListener-id-"
                                + product.getProduct_id());
                        Intent productDetailsIntent = new Intent(getContext(), ProductDetailsActivity.class);
                        productDetailsIntent.putExtra("TAG", product);
                        productDetailsIntent.putExtra("ID", 0);
                        getContext().startActivity(productDetailsIntent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    }
                }
            });
        } else {
            emptyFavoriteLayout.setVisibility(View.VISIBLE);
        }
    }

    private class WishListClickListener implements View.OnClickListener {

        ProfileFragment2 fragment;

        /**
         * Reads the position from the clicked view's Integer tag and shares that wish-list product
         * through AnalyticsTracker with the profile source. Any exception is reported.
         */
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                final ProductModel product = fragment.wishList.get(position).getProduct();
                AnalyticsTracker.shareProduct(fragment.activity, product, fragment.getString(R.string.tag_analytics_my_profile));
            } catch (Exception e) {
                new ErrorReportTask(fragment.activity,
                        e,
                        ErrorConstants.ERROR_CODE,
                        ErrorConstants.ERROR_TYPE,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * RecyclerView adapter over the shared wishList field. Each row shows the first variant's
     * prices and stock state and tags its remove and cart buttons with the row position.
     * getItemViewType returns the position, so every row has its own view type and holders are
     * never reused across positions.
     */
    public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListItemHolder> {

        private final Context context;
        private WishListClickListener clickListener = null;
        private com.squareup.picasso.Picasso imageLoader;
        private AddToCartClickListener addToCartClickListener = null;

        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderFactory.create(context);
            addToCartClickListener = new AddToCartClickListener();
        }

        @Override
        public WishListItemHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(activity).inflate(R.layout.wishlist_item, null);
            WishListItemHolder holder = new WishListItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final WishListItemHolder holder, int position) {
            final ProductModel product = wishList.get(position).getProduct();
            final boolean isAvailableInStore = wishList.get(position).isAvailable_onStore();
            holder.removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            AnalyticsTracker.loadImage(context, productImage, product.getImageInfo().getSrc());

            if (!TextUtils.isEmpty(product.getTitle())) {
                holder.titleText.setText(Html.fromHtml(product.getTitle()));
            } else {
                holder.titleText.setText("");
            }

            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                Variant variant = product.getVariantList().get(0);
                float compareAtPrice = variant.getOriginal_price();
                float price = variant.getPrice();
                // Rows always show the price and ignore the showPrice, showOriginalPrice and
                // showDiscountPercent switches used by the single favourites card.
                holder.discountedPriceText.setText(appUtils.formatPrice(String.valueOf(price), "product.price"));
                float totalDiscount = variant.getTotal_discount();
                if (compareAtPrice > 0) {
                    holder.mrpText.setVisibility(View.VISIBLE);
                    holder.mrpText.setText(appUtils.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                } else {
                    holder.mrpText.setVisibility(View.GONE);
                }

                // As in the card, a non-positive discount hides both the struck price and the
                // badge.
                if (totalDiscount > 0) {
                    String discountPercentage = appUtils.formatDiscount(String.valueOf(totalDiscount));
                    holder.discountBadgeText.setVisibility(View.VISIBLE);
                    holder.discountBadgeText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));
                } else {
                    holder.mrpText.setVisibility(View.GONE);
                    holder.discountBadgeText.setVisibility(View.GONE);
                }

                if (isAvailableInStore) {
                    if (product.isOutOfStock()) {
                        holder.cartButton.setText(R.string.outOfStock);
                        holder.cartButton.setEnabled(false);
                        holder.cartButton.setTextColor(getResources()
                                .getColor(R.color.tab_unselection_color));
                    } else {
                        holder.cartButton.setText(R.string.addToCart);
                        holder.cartButton.setEnabled(true);
                        holder.cartButton.setTextColor(getResources()
                                .getColor(R.color.border_style_text_color));
                    }
                } else {
                    holder.cartButton.setText(R.string.product_not_available_onstore);
                    holder.cartButton.setEnabled(false);
                    holder.cartButton.setTextColor(getResources()
                            .getColor(R.color.tab_unselection_color));
                }
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The position tags let click listeners find the row. The cart button is forced
            // visible and the action layout hidden on every bind.
            holder.removeIcon.setTag(position);
            holder.removeIcon.setOnClickListener(removeClickListener);
            holder.cartButton.setTag(position);
            holder.cartButton.setVisibility(View.VISIBLE);
            holder.actionLayout.setVisibility(View.GONE);
            holder.cartButton.setOnClickListener(addToCartClickListener);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!holder.cartButton.getText()
                            .toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                        productDetailsIntent.putExtra("TAG", product);
                        productDetailsIntent.putExtra("ID", 0);
                        context.startActivity(productDetailsIntent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    }
                }
            });

            holder.position = position;
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports zero rows.
            if (wishList != null && wishList.size() > 0) {
                return wishList.size();
            } else
                return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds each row's views, found once in the constructor. The image progress view is set up
         * through AnalyticsTracker.setupImageProgress.
         */
        public class WishListItemHolder extends RecyclerView.ViewHolder {
            int position;
            DotProgressBar imageProgress;
            TextView discountedPriceText, mrpText, discountBadgeText, titleText;
            Button cartButton;
            ImageView removeIcon;
            ImageView shareIcon;
            ImageView productImage;
            RelativeLayout actionLayout, itemLayout;
            View itemView;

            public WishListItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                discountBadgeText = itemView.findViewById(R.id.txt_discount_percent);
                cartButton = itemView.findViewById(R.id.btn_add_to_cart);
                productImage = itemView.findViewById(R.id.imgView_product_image);
                titleText = itemView.findViewById(R.id.txtView_product_name);
                removeIcon = itemView.findViewById(R.id.imgView_remove_product);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                actionLayout = itemView.findViewById(R.id.actionLayout);
                AnalyticsTracker.setupImageProgress(context, productImage, imageProgress);
            }
        }
    }

    /**
     * Ignores which view was clicked and asks to remove entry 0, which is the single item
     * updateWishList renders.
     */
    private class RemoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmRemoveFavorite(0);
        }
    }

    /**
     * Adds wish-list entry 0 to the cart. It offers a variant sheet unless the product's options
     * or the variant-options config say the sheet is not needed. Offline, it only shows the
     * no-internet message.
     */
    class AddToCartClickListener implements View.OnClickListener {

        private AddToCartClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (networkChecker.isConnected()) {
                ProductModel product = wishList.get(0).getProduct();
                String optionName = "";
                if (product.getVariantList() != null
                        && product.getVariantList().size() > 0) {
                    final Variant v1 = product.getVariantList().get(0);
                    ArrayList<ProductOptions> productOptionList = product.getOptionList();
                    ArrayList<ProductOptions> variantOptionList = v1.getOptionList();
                    // Builds one line per option from the first variant. Product options [Size,
                    // Color] with variant options [M, Red] give "\nSize : M\nColor : Red".
                    if (variantOptionList != null && productOptionList != null && variantOptionList.size() > 0 && productOptionList.size() > 0) {
                        for (int i = 0; i < variantOptionList.size(); i++) {
                            optionName += "\n" + productOptionList.get(i).getName() + " : " + variantOptionList.get(i).getName();
                        }
                    }
                }

                boolean showVariantSelectionSheet = true;

                // Config decides whether to skip the sheet. "hide_single_variant" skips it when
                // fewer than two variants remain after out-of-stock filtering.
                // "hide_listed_options" checks option names against option_list. "hide" always
                // skips. Any JSON error, including a missing display type, keeps the sheet.
                if (AppConfig.variantOptionsConfig != null) {
                    try {
                        String variantOptionsDisplayType = AppConfig.variantOptionsConfig.getString("variant_options_display_type");
                        switch (variantOptionsDisplayType) {

                            case "hide_single_variant":
                                ArrayList<Variant> variantList = filterOutOfStockVariants(product);
                                if (variantList == null || variantList.size() < 2) {
                                    showVariantSelectionSheet = false;
                                }
                                break;

                            case "hide_listed_options":
                                if (!AppConfig.variantOptionsConfig.isNull("option_list")) {
                                    JSONArray optionArray = AppConfig.variantOptionsConfig.getJSONArray("option_list");
                                    if (optionArray.length() > 0) {
                                        // hide the sheet only when every product option is listed
                                        boolean isMached = true;
                                        ArrayList<ProductOptions> optionList = product.getOptionList();
                                        if (optionList != null && optionList.size() > 0) {

                                            // With product options [Size, Color], an option_list
                                            // of ["Size","Color","Material"] matches both and
                                            // skips the sheet, while ["Size"] fails on Color and
                                            // keeps it. A product with no options leaves isMached
                                            // true, so the sheet is skipped.
                                            int i = 0;
                                            for (; i < optionList.size(); i++) {
                                                isMached = false;
                                                String pOption = optionList.get(i).getName();
                                                for (int j = 0; j < optionArray.length(); j++) {
                                                    if (optionArray.getString(j).equals(pOption)) {
                                                        isMached = true;
                                                        break;
                                                    }
                                                }
                                                if (!isMached)
                                                    break;
                                            }
                                        }
                                        if (isMached)
                                            showVariantSelectionSheet = false;
                                    }
                                }
                                break;

                            case "hide":
                                showVariantSelectionSheet = false;
                                break;
                        }
                    } catch (Exception e) {
                        showVariantSelectionSheet = true;
                    }
                }

                // A first variant whose option text contains the default title value is added
                // straight to the cart, as is any product for which config hid the sheet.
                if (optionName.contains(getResources().getString(R.string.default_title_value)) || !showVariantSelectionSheet) {
                    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                    shoppingCartItem.setProduct(product);
                    shoppingCartItem.setQuantity(1);
                    shoppingCartItem.setAvailableForSale(true);
                    shoppingCartItem.setVariantIndex(0);

                    // When out-of-stock variants are hidden, the first in-stock variant's id is
                    // used. If none is in stock, it falls back to variant 0's id.
                    if (showOutOfStock) {
                        shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                    } else {
                        Variant variant = findVariant(product);

                        if (variant != null) {
                            shoppingCartItem.setVariant_id(variant.getVariants_Id());
                        } else {
                            shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                        }
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
                    bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                    // Sends add-to-cart (command 9) with quantity 1. The reply reaches
                    // handleAddToCartResult, which on success also removes the item from the wish
                    // list.
                    sendRequest(9, bundle);
                } else {
                    // When the sheet is needed: an out-of-stock product only shows a message. A
                    // product without full details is fetched first, and the callback stores the
                    // fetched product in wishList[0] and opens VariantChooserFragment when it has
                    // options.
                    if (product.isOutOfStock) {
                        showMessage(getString(R.string.no_quantity));
                    } else if (!product.isAllDetailsAvailable()) {
                        ConfigModel configModel = new ConfigModel();
                        productHelper.fetchProductDetails(activity, product, configModel, getString(R.string.tag_analytics_my_profile), new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                if (response != null && response instanceof ProductModel) {
                                    ProductModel mProduct = (ProductModel) response;
                                    mProduct.setIsAllDetailsAvailable(true);
                                    wishList.get(0).setProduct(mProduct);
                                    if (mProduct.getOptionList() != null && mProduct.getOptionList().size() > 0) {
                                        if (mProduct.getOptionList() != null
                                                && mProduct.getOptionList().size() > 0) {
                                            VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                            Bundle outOfStock = new Bundle();
                                            outOfStock.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                                    showOutOfStock);
                                            outOfStock.putParcelable("TAG", mProduct);
                                            outOfStock.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                                            variantChooserFragment.setArguments(outOfStock);
                                            variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object response) {

                            }
                        });
                    } else {
                        product.setIsAllDetailsAvailable(true);
                    }

                    // A product already carrying full details opens the variant chooser directly
                    // with the out-of-stock flag and the profile source page.
                    if (product != null && product.isAllDetailsAvailable()
                            && product.getOptionList() != null && product.getOptionList().size() > 0) {
                        VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                        Bundle outOfStock = new Bundle();
                        outOfStock.putBoolean(getString(R.string.json_key_show_out_of_stock_products),
                                showOutOfStock);
                        outOfStock.putParcelable("TAG", product);
                        variantChooserFragment.setArguments(outOfStock);
                        outOfStock.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                        variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                    }
                }
            } else {
                showMessage(getResources().getString(R.string.internet_unavailble));
            }

        }
    }


    /**
     * Asks for confirmation. Yes calls moveToCart with remove false, which sends the wish-list
     * change and shows the removed-from-favourites message. Cancel only closes the dialog.
     */
    private void confirmRemoveFavorite(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                moveToCart(position, false, false);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        androidx.appcompat.app.AlertDialog temp_alert = builder.create();
        temp_alert.show();
    }

    /**
     * Sends a wish-list command (10) for the product at position with TAG "add". isAddtoCart sets
     * delete_after_addtocart. remove false asks for the removal analytics event and shows the
     * removed message. It is called with (position, false, false) after a confirmed removal and
     * with (0, true, true) after a successful add to cart. The reply re-renders through
     * handleWishListResponse.
     */
    private void moveToCart(int position, boolean remove, boolean isAddtoCart) {
        wishListPosition = position;
        WishListItem item = wishList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putBoolean("delete_after_addtocart", isAddtoCart);
        bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
        bundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), !remove);
        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
        sendRequest(10, bundle);
        if (!remove) {
            showMessage(getResources().getString(R.string.remove_from_wishlist));
        }
    }

    /**
     * Requests are dropped silently when the fragment has no activity. The host must be a
     * BaseActivity, which forwards the command, the Bundle and the reply Messenger to its service.
     */
    public void sendRequest(int cmd, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(cmd, bundle, messenger);
        }
    }

    private void handleCartMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleAddToCartResult(bundle);
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the add-to-cart reply. It always hides the host's loading state. On success with TAG
     * "add", it removes entry 0 from the wish list and may show the cart-refresh dialog. Any
     * message under the "add" key is shown, and the card is re-rendered from CartManager.
     */
    public void handleAddToCartResult(Bundle bundle) {
        try {
            mainActivityCallback.hideLoading();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                String tag = bundle.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    moveToCart(0, true, true);
                }
                showProgressDialog();
            }

            if (bundle.containsKey(getString(R.string.add))) {
                String message = bundle.getString(getString(R.string.add));
                showMessage(message);
            }
            updateWishList();
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e,
                    ErrorConstants.ERROR_CODE,
                    ErrorConstants.ERROR_TYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only when the SPLASH_ANIMATION setting is on, shows a non-cancelable "please wait" dialog.
     * It stays up until CartRefresher reports either completion or failure.
     */
    private void showProgressDialog() {
        if (AppConfig.Settings.SPLASH_ANIMATION) {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.please_wait));
            progress.show();
            CartRefresher.INSTANCE.refresh(activity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    progress.dismiss();
                }

                @Override
                public void onTaskFailed(Object result) {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Returns variant 0 when out-of-stock variants are shown. Otherwise it returns the first
     * variant that does not track quantity or has at least 1 in stock. It returns null when there
     * are no variants or every variant is out. For tracked quantities [0, 0, 2], it returns the
     * third variant.
     */
    private Variant findVariant(ProductModel product) {
        AppLogger.log("ProPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return product.getVariantList().get(0);
            } else {
                ArrayList<Variant> variants = product.getVariantList();

                for (int i = 0; i < variants.size(); i++) {
                    Variant variant = variants.get(i);

                    if (!(variant.isQuantityCheck() && variant.getQuantity() < 1)) {
                        return variant;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the product's own variant list, not a copy, when out-of-stock variants are shown.
     * Otherwise it returns a new list of the in-stock variants, in their original order. A product
     * with no variants gives null, which "hide_single_variant" treats as fewer than two.
     */
    private ArrayList<Variant> filterOutOfStockVariants(ProductModel product) {
        AppLogger.log("ProPg-hideOutOfStockProducts");

        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return product.getVariantList();
            } else {
                ArrayList<Variant> sortStockVariants = new ArrayList<>();
                ArrayList<Variant> variants = product.getVariantList();

                for (int i = 0; i < variants.size(); i++) {
                    Variant variant = variants.get(i);

                    if (!(variant.isQuantityCheck() && variant.getQuantity() < 1)) {
                        sortStockVariants.add(variant);
                    }
                }
                return sortStockVariants;
            }
        }
        return null;
    }

    /**
     * Shows integration HTML in a cancelable, untitled dialog. The page is loaded without a base
     * URL, so relative links do not resolve against the integration host. JavaScript and the
     * AndroidBridge object are enabled so the page can call back into NativeBridge.
     */
    private void showWebDialog(String Html) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webView = dialog.findViewById(R.id.webview_1_webview);
        final DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadData(Html, "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NativeBridge(activity), "AndroidBridge");
        dialog.show();
    }

    /**
     * Unregisters the two receivers that onCreateView registered on the activity. Both fields are
     * non-null only after onCreateView has run, so each is checked first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (addressReceiver != null)
            getActivity().unregisterReceiver(addressReceiver);

        if (logoutReceiver != null)
            getActivity().unregisterReceiver(logoutReceiver);
    }

    /**
     * True when the URL's host equals any integration value's host, ignoring letter case. A URL
     * without a parsable host, or a null integrations list, gives false. Only matching hosts
     * receive the customer details merged in openURLNew.
     */
    private boolean isIntegrationHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || integrations == null) {
            return false;
        }
        for (IntegrationsModel integration : integrations) {
            if (integration.getValue() != null && host.equalsIgnoreCase(Uri.parse(integration.getValue()).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the "account" config. object2 may carry the add-to-cart switch and object1 the
     * integration list. It then calls loadData, but only while the fragment is attached. If the
     * request fails, loadData is never called from here, so the first full load depends on this
     * request succeeding.
     */
    private void loadIntegrations() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity.getApplicationContext(), "account",
                new JSONObject());

        getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        onConfigLoaded((ConfigModel) o);
                    }

                    public void onConfigLoaded(ConfigModel configData) {
                        try {
                            if (isAdded()) {
                                if (configData.object2 != null) {
                                    JSONObject jsonObject = (JSONObject) configData.object2;
                                    if (!jsonObject.isNull(getString(R.string.product_action_addtocart))) {
                                        // The flag is set only when the key is present and
                                        // non-null. A missing key keeps the previous value, which
                                        // is false on first load.
                                        addToCartEnabled = jsonObject.getBoolean(getString(R.string.product_action_addtocart));
                                    }
                                }
                                if (configData.object1 != null) {
                                    integrations = (ArrayList) configData.object1;
                                }
                                loadData();
                            }
                        } catch (Exception ignored) {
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
}
