/*
 * Runs a checkout web page inside a fragment and ends the host activity with the order or payment
 * outcome. The start address is built from fragment arguments, stored preferences and replies from
 * the host activity. Requests go out through sendMessageToActivity with a Messenger, and
 * ResponseHandler routes each reply on the main thread into handleResponse or handleUserUpdate.
 * The page calls back through CheckoutJsBridge, whose methods update the shared checkout held by
 * SDKUtility, log analytics, edit cart lines, open login or the discount dialog, and finish the
 * activity. WebViewClient and WebChromeClient callbacks switch between the progress bar, the page
 * and the error view. Returning from login with request code 100 re-associates the checkout with
 * the customer token and reloads the page.
 */
package com.zalvevik.app713744883.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.FeatureRegistry;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.checkout.StringUtils;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.api.GraphCall;
import ecommerce.plobalapps.shopify.buy3.calls.CheckoutCustomerAssociateCall;
import ecommerce.plobalapps.shopify.buy3.calls.ShippingAddressUpdateCall;
import ecommerce.plobalapps.shopify.buy3.calls.product.VariantProductCall;
import ecommerce.plobalapps.shopify.buy3.executor.CallExecutor;
import ecommerce.plobalapps.shopify.buy3.model.BillingAddress;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.model.Payment;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.ShopPayUriBuilder;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.PaymentStatusCall;
import ecommerce.plobalapps.shopify.network.ReadDiscountRequest;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutEmailUpdateCall;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutLineItemsCall;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutRefreshCall;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutSyncCall;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConstants;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import io.reactivex.observers.DisposableObserver;

public class WebCheckoutFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Substrings that mark a URL as a checkout exit in shouldOverrideUrlLoading. setupWebView
     * starts it as an empty list, so nothing is intercepted until the activity answers the
     * call_back request and handleResponse replaces the list.
     */
    private ArrayList<String> allowedUrlPatterns;
    private WebView webView;
    private DotProgressBar progressBar;
    private View errorView;
    /**
     * When true, onProgressChanged and onPageCommitVisible reveal the page before it finishes
     * loading. Defaults to true and can be overwritten by the "hide_loader_on_webview" flag in the
     * checkout config.
     */
    private boolean hideLoaderOnWebView = true;
    /**
     * Load progress percent that must be exceeded before onProgressChanged reveals the page. With
     * the default of 60, progress 60 keeps the loader and 61 reveals the page. The config key
     * "estimated_progress" can replace it.
     */
    private int progressThreshold = 60;
    /**
     * Reply address passed with every service request; it wraps ResponseHandler, so replies come
     * back to this fragment.
     */
    private Messenger messenger;
    /**
     * In this declaration only userPseudoId gets an initial value; the other four start as null.
     * resolvedUrl stays null until a get_url reply takes the POST path, and resolveAccountUrl
     * returns it as is. userPseudoId keeps "N/A" until the installation ID arrives and is then
     * appended to the checkout URL.
     */
    private String checkoutUrl, resolvedUrl, orderId, paymentId, checkoutType, queryParams, userPseudoId = "N/A";
    /**
     * Integrations whose observer lists are not empty, filled by fetchIntegrations and read by
     * runObservers; stays null when none qualify.
     */
    private ArrayList<IntegrationsModel> integrations;
    private PaymentOptionsModel paymentModel;
    /**
     * Amount received in the arguments and returned unchanged in finishWithResult.
     */
    private float paymentAmount;
    /**
     * Handler and task of the three-minute polling timer started in startTimeoutTimer; onDestroy
     * removes the task.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Last guest email reported to analytics, so the same address, compared ignoring case, is not
     * reported twice in a row.
     */
    private String lastEmail = "";
    /**
     * Parsed "feature_details" argument. When it holds elements_json.webview_url, the fragment
     * runs in direct-URL mode, which changes loading in onCreateView, the login return in
     * onActivityResult and prefixing in the discount dialog.
     */
    private JSONObject elementsJson;
    private boolean isFromBuyNow = false;
    /**
     * Read from the "checkout_backpress" config value; when false, updateBackNavigation removes
     * the toolbar icon and swallows the back key.
     */
    private boolean backPressEnabled = true;
    /**
     * Ensures integration observers run only on the first finished page load, and only when a
     * payment model was supplied.
     */
    private boolean firstPageLoad = true;
    /**
     * Set to true once the checkout has been tied to a logged-in customer. The retry button then
     * reloads the failing URL with the token header instead of running reloadCheckout again.
     */
    private boolean userLoggedOutFlag = false;
    /**
     * True while the checkout is being re-associated after login. It keeps onPageCommitVisible
     * from hiding the progress bar and revealing a page that is about to be replaced.
     */
    boolean awaitingPayment = false;
    SDKUtility sdkUtility;
    Utility utility;
    /**
     * Set by successV1 before it calls success, so the delayed finishWithResult started for an
     * intercepted URL does not finish the activity a second time.
     */
    boolean checkoutRedirected = false;

    /**
     * Last URL loaded directly by the fragment. Retry buttons reload it, the login return reloads
     * it with the token, and isTrustedPage compares hosts against it. The POST path in
     * handleResponse leaves it unchanged.
     */
    String lastLoadedUrl = "";
    /**
     * Subscription of the discount lookup request, kept so onDestroy can dispose of it.
     */
    private Disposable discountDisposable;



    /**
     * Builds the screen and starts loading. Order matters here: the Messenger and WebView must
     * exist before any request or load, TYPE must be known before setupWebView decides about
     * cookies, and query parameters must be assembled before any URL is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The installation ID arrives asynchronously. A get_url reply that is handled before it
        // arrives appends user_pseudo_id=N/A instead.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(s ->
                setUserPseudoId(s)
        );

        utility =Utility.getInstance(activity);
        AppLogger.log("OPayPg-onCreateView");
        // The screen-open analytics event is sent once per view creation, before the layout is
        // inflated.
        sendOpenAnalytics();
        rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
        setHasOptionsMenu(true);
        sdkUtility=ecommerce.plobalapps.shopify.common.SDKUtility.getInstance(activity);
        // Created before the first sendMessageToActivity call, because every request carries this
        // Messenger as its reply address.
        messenger = new Messenger(new WebCheckoutFragment.ResponseHandler());
        Bundle bundle = getArguments();
        // TYPE is read here, ahead of setupWebView, because setupWebView keeps cookies only for
        // "3d-secure". The second read inside the try block repeats the same value.
        if (bundle != null && bundle.containsKey("TYPE")) {
            checkoutType = bundle.getString("TYPE");
        }
        // setupWebView must run after inflate, because it looks up its views in rootView.
        setupWebView();
        try {
            // The preference holds a JSON array of objects with enabled, key and value. Only
            // entries with enabled true are used; values are URL-encoded and keys are not. For
            // example, [{"enabled":true,"key":"src","value":"a b"}] gives "src=a+b". A parse error
            // stops the loop, and the entries joined before it are kept.
            String paramsStr = sharedPreferences.getString("checkout_url_param", "");
            if (!TextUtils.isEmpty(paramsStr)) {
                JSONArray array = new JSONArray(paramsStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has("enabled") && obj.getBoolean("enabled")) {
                        String key = obj.getString("key");
                        String value = obj.getString("value");
                        // The first pair starts the string with no separator; every later pair is
                        // prefixed with '&'.
                        if (TextUtils.isEmpty(queryParams)) {
                            queryParams = key + "=" + URLEncoder.encode(value, "utf-8");
                        } else {
                            queryParams += "&" + key + "=" + URLEncoder.encode(value, "utf-8");
                        }
                    }
                }
            }
        }
        catch (Exception e){

        }
        if (bundle != null && bundle.containsKey(activity.getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = bundle.getBoolean(activity.getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        // paymentModel may stay null here. onPageFinished and the shop_pay check test for null
        // before using it.
        if (bundle != null && bundle.containsKey(activity.getString(R.string.tag_payment_model))) {
            paymentModel = bundle.getParcelable(activity.getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }
        // Inside this block a missing argument bundle or an unparsable feature_details throws and
        // is sent to ErrorReportTask. No URL is loaded and no call_back request is sent in that
        // case, though the timer still starts.
        try {
            Bundle messageConfig = new Bundle();
            messageConfig.putString("ID", activity.getString(R.string.config));
            // Asks the activity for the config. handleResponse reads checkout_backpress from the
            // reply and updates back navigation.
            sendMessageToActivity(16, messageConfig);
            String params = bundle.getString("feature_details");
            if (bundle.containsKey("TYPE")) {
                checkoutType = bundle.getString("TYPE");
            }
            paymentAmount = bundle.getFloat("payment_amount", 0.0f);
            orderId = bundle.getString("orderId");
            // An empty or missing order id becomes "0" before it is returned by finishWithResult.
            if (TextUtils.isEmpty(orderId)) {
                orderId = "0";
            }
            // The config loads asynchronously, so integrations can still be null when the first
            // page finishes. runObservers is then skipped and the page is revealed directly.
            fetchIntegrations();
            elementsJson = new JSONObject(params);
            if (elementsJson.has("elements_json")) {
                JSONObject item = elementsJson.getJSONObject("elements_json");
                if (item.has("webview_url")) {
                    String webViewUrl = item.getString("webview_url");
                    // The stored query parameters are joined with '&' if the URL already has a
                    // '?', otherwise with '?'. For example, a URL ending in "c?a=1" plus "b=2"
                    // becomes "c?a=1&b=2".
                    if (!TextUtils.isEmpty(queryParams)) {
                        if (webViewUrl.contains("?")) {
                            webViewUrl = webViewUrl + "&" + queryParams;
                        } else {
                            webViewUrl = webViewUrl + "?" + queryParams;
                        }
                    }
                    // When the element carries a param object, its pairs are sent as a POST body
                    // instead of a GET. Values are joined as key=value with '&' in the JSONObject
                    // key order and are not URL-encoded.
                    if (item.has(activity.getString(R.string.param))) {
                        String postData = item.getString(this.getString(R.string.param));
                        JSONObject dataObj = new JSONObject(postData);
                        Iterator<String> iterator = dataObj.keys();
                        String qParams = "";
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object value = dataObj.get(key);
                            if (!TextUtils.isEmpty(qParams)) {
                                qParams = qParams + "&" + key + "=" + value;
                            } else {
                                qParams = qParams + key + "=" + value;
                            }
                        }
                        webView.postUrl(webViewUrl, EncodingUtils.getBytes(qParams, "BASE64"));
                        this.lastLoadedUrl = webViewUrl;
                    } else {
                        // The customer token header is added only when the user is logged in and
                        // SDKUtility holds a customer with a non-empty access token. Otherwise a
                        // plain load is used.
                        Utility gcUtil = Utility.getInstance(activity.getApplicationContext());
                        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        if (gcUtil.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().token.accessToken)) {
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().token.accessToken);
                        }
                        if (additionalHttpHeaders.size() > 0) {
                            webView.loadUrl(webViewUrl, additionalHttpHeaders);
                            this.lastLoadedUrl = webViewUrl;
                        } else {
                            webView.loadUrl(webViewUrl);
                            this.lastLoadedUrl = webViewUrl;
                        }
                    }
                }
                else {
                    // With no webview_url the activity supplies the address. The get_url reply is
                    // loaded in handleResponse, and the buy-now flag is passed along.
                    Bundle messageGet = new Bundle();
                    messageGet.putString("ID", activity.getString(R.string.get_url));
                    messageGet.putBoolean(activity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    sendMessageToActivity(16, messageGet);
                }
            } else {
                // Same get_url request as above, used when feature_details has no elements_json at
                // all.
                Bundle messageGet = new Bundle();
                messageGet.putString("ID", activity.getString(R.string.get_url));
                messageGet.putBoolean(activity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                sendMessageToActivity(16, messageGet);
            }
            // Requests the URL patterns that mark checkout completion; handleResponse stores them
            // in allowedUrlPatterns.
            Bundle messageCallBack = new Bundle();
            messageCallBack.putString("ID", activity.getString(R.string.call_back));
            sendMessageToActivity(16, messageCallBack);
            // For a 3-D Secure flow with a Payment in extra_details, payment status checking
            // starts at once. The web view is shown with the progress bar brought to front over
            // it.
            if (!TextUtils.isEmpty(checkoutType) && checkoutType.equals("3d-secure") && bundle.containsKey("extra_details")) {
                Payment payment = bundle.getParcelable("extra_details");
                verifyPayment(payment);
                webView.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
        // Started whether or not loading began, so the polling broadcast is always scheduled for
        // this view.
        startTimeoutTimer();
        return rootView;
    }

    private void setUserPseudoId(String s){
        userPseudoId=s;
    }

    /**
     * Loads the checkout config on an io thread and handles it on the main thread. Errors are
     * ignored and the defaults are kept. Qualifying integrations are appended to the existing
     * list, so a second emission would add them again.
     */
    private void fetchIntegrations() {
        GetConfigHandlerNew.INSTANCE.getCheckoutConfig(activity.getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ConfigModel t) {
                        handleConfig(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleConfig(ConfigModel configModel) {
                        if (configModel != null) {
                            if (configModel.object1 != null) {
                                // object1 is cast to a list of IntegrationsModel. Only entries
                                // whose observer list is non-empty are kept, because runObservers
                                // walks those lists.
                                ArrayList<IntegrationsModel> tempIntegrations = (ArrayList<IntegrationsModel>) configModel.object1;
                                for (int i = 0; i < tempIntegrations.size(); i++) {
                                    IntegrationsModel integrationsModel = tempIntegrations.get(i);
                                    ArrayList<ObserverModel> temp = tempIntegrations.get(i).getObserverModelArrayList();
                                    if (temp != null && temp.size() > 0) {
                                        // The list is created lazily, so integrations stays null
                                        // when no entry qualifies. onPageFinished uses that null
                                        // to decide whether to skip observers.
                                        if (integrations == null) {
                                            integrations = new ArrayList<>();
                                        }
                                        integrations.add(integrationsModel);
                                    }
                                }
                            }
                            // object2 carries loader settings. Any parse failure is ignored and
                            // leaves both loader fields at their previous values.
                            if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                                try {
                                    JSONObject configObj = (JSONObject) configModel.object2;
                                    if (configObj.has("hide_loader_on_webview")) {
                                        hideLoaderOnWebView = configObj.getBoolean("hide_loader_on_webview");
                                    }
                                    if (configObj.has("estimated_progress")) {
                                        progressThreshold = configObj.getInt("estimated_progress");
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends one analytics event for opening the web checkout screen, with the feature name, the
     * screens action and a platform macro. Failures go to ErrorReportTask with the app id from
     * AppConstants.
     */
    private void sendOpenAnalytics() {
        try {
            JSONObject json = new JSONObject();
            String analyticsFeatureName = activity.getString(R.string.tag_analytics_webview_checkout);
            json.put(activity.getString(R.string.tag_analytics_feature_name), analyticsFeatureName);
            json.put(activity.getString(R.string.tag_analytics_action), activity.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroHashMap = new HashMap<>();
            macroHashMap.put(activity.getString(R.string.tag_analytics_macro_platform), activity.getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(macroHashMap, json);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, AppConstants.appData.getApp_id(), "", activity.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back navigation is reapplied on every resume, so a back-press setting received earlier
        // also takes effect when the fragment returns to the front.
        updateBackNavigation();
        AppLogger.log("OPayPg-onResume");
    }

    /**
     * Forwards a request to the host activity, which must be a BaseActivity, with this fragment's
     * Messenger for the reply. The request is dropped when activity is null. The ID selects the
     * reply handling in ResponseHandler.
     */
    public void sendMessageToActivity(int ID, Bundle payload) {
        if (activity != null) {
            ((BaseActivity) activity).sendServiceRequest(ID, payload, messenger);
        }
    }

    /**
     * Runs when a what-23 reply arrives, which follows the logout request sent from the bridge. It
     * sends a global user_update_broadcast and re-fetches the checkout. The message contents are
     * not read.
     */
    private void handleUserUpdate(Message msg) {
        Intent intent = new Intent("user_update_broadcast");
        activity.sendBroadcast(intent);
        syncCheckout();

    }

    /**
     * Acts only while the fragment is added and only on replies whose REQUEST_STATUS is true;
     * failed replies are dropped silently. The "ID" tag selects one of three handlers: get_url
     * loads the checkout, call_back stores the exit patterns, and config applies back-press.
     */
    private void handleResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle dataBundle = msg.getData();
                boolean success = dataBundle.getBoolean("REQUEST_STATUS");
                if (success) {
                    String tag = dataBundle.getString("ID");
                    if (tag.equalsIgnoreCase(activity.getString(R.string.get_url))) {

                        SDKUtility instance=ecommerce.plobalapps.shopify.common.SDKUtility.getInstance(activity);
                        Utility utility = Utility.getInstance(activity);
                        String urlTag = dataBundle.getString("TAG");
                        // For the shop_pay payment option, the activity's URL is replaced by one
                        // built from the current checkout, the SDK API key and the local discount.
                        if(paymentModel!=null && paymentModel.getId().equals("shop_pay")) {

                            urlTag = ShopPayUriBuilder.buildShopPayURI(instance.getCheckoutNew(), utility.get_Sdk_api_key(), instance.getLocalDiscount()).toString();
                        }

                        // Query parameters are appended with the same '?' or '&' rule used in
                        // onCreateView.
                        if(!TextUtils.isEmpty(queryParams)) {
                            if (urlTag.contains("?")) {
                                urlTag = urlTag + "&" +  queryParams;
                            } else {
                                urlTag = urlTag + "?" + queryParams;
                            }
                        }

                        // The pseudo ID is always appended with '&'. For example, a tag ending in
                        // "?a=1" becomes "?a=1&user_pseudo_id=N/A" if the installation ID has not
                        // arrived yet.
                        urlTag =urlTag+ "&user_pseudo_id="+userPseudoId;
                        // When the reply carries a param object, its pairs are posted to the
                        // reply's URL. The built urlTag is only kept in resolvedUrl, which
                        // resolveAccountUrl later returns for account links.
                        if (dataBundle.containsKey(getString(R.string.param))) {
                            String postData = dataBundle.getString(activity.getString(R.string.param));
                            JSONObject dataObj = new JSONObject(postData);
                            Iterator<String> iterator = dataObj.keys();
                            String qParams = "";
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Object value = dataObj.get(key);
                                if (!TextUtils.isEmpty(qParams)) {
                                    qParams = qParams + "&" + key + "=" + value;
                                } else {
                                    qParams = qParams + key + "=" + value;
                                }
                            }
                            checkoutUrl = dataBundle.getString("URL");
                            resolvedUrl = urlTag;
                            webView.postUrl(checkoutUrl, EncodingUtils.getBytes(qParams, "BASE64"));
                        } else {

                            Utility gcUtil;
                            gcUtil = Utility.getInstance(activity.getApplicationContext());
                            Map<String, String> additionalHttpHeaders;
                            gcUtil.getCustomerAccountSettings();
                            additionalHttpHeaders = new HashMap<String, String>();
                            // As in onCreateView, the token header is sent only for a logged-in
                            // customer with a non-empty access token.
                            if (gcUtil.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().token.accessToken)) {
                                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().token.accessToken);
                            }
                            if (additionalHttpHeaders.size() > 0) {
                                webView.loadUrl(urlTag, additionalHttpHeaders);
                                this.lastLoadedUrl = urlTag;

                            } else {
                                webView.loadUrl(urlTag);
                                this.lastLoadedUrl = urlTag;

                            }
                        }


                    } else if (tag.equalsIgnoreCase(activity.getString(R.string.call_back))) {
                        // Replaces the empty default list, so URL interception only starts once
                        // this reply is handled.
                        allowedUrlPatterns = (ArrayList<String>) dataBundle.getSerializable(tag);
                    } else if (tag.equalsIgnoreCase(activity.getString(R.string.config))) {
                        // The config reply is a JSON string. Only checkout_backpress is read, and
                        // it is applied at once.
                        String response = (String) dataBundle.getSerializable(tag);
                        JSONObject json = new JSONObject(response);
                        if (json.has("checkout_backpress")) {
                            backPressEnabled = json.getBoolean("checkout_backpress");
                            updateBackNavigation();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * When back press is disabled, the toolbar navigation icon is removed and a key listener is
     * placed on the fragment view. The view needs focus in touch mode to receive key events. An
     * enabled setting changes nothing, so a previously removed icon is not restored here.
     * Exceptions, such as a missing toolbar, are reported.
     */
    private void updateBackNavigation() {
        try {
            if (!backPressEnabled) {
                Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Swallow the back key while checkout back press is disabled
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the WebView and its clients. It runs once from onCreateView after inflation, and
     * every later load goes through the clients set here.
     */
    private void setupWebView() {
        AppLogger.log("OPayPg-setupUI");
        // Starts empty so isInterceptUrl has a list to walk before the call_back reply arrives.
        allowedUrlPatterns = new ArrayList<>();
        webView = (WebView) rootView.findViewById(R.id.webview_1_webview);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.webview_1_progressBar);
        errorView = rootView.findViewById(R.id.error_view);
        // JavaScript is needed for the AndroidBridge interface, the injected analytics script and
        // observer actions; DOM storage is enabled for the checkout page's own scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Cookies are cleared for every flow except 3-D Secure, which keeps the existing session.
        // removeAllCookies with a null callback runs asynchronously, and flush persists the
        // cleared state.
        if (TextUtils.isEmpty(checkoutType) || !checkoutType.equals("3d-secure")) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }

        CheckoutJsBridge checkoutJsBridge = new CheckoutJsBridge(activity);
        // Pages call the bridge methods as AndroidBridge.methodName from JavaScript.
        webView.addJavascriptInterface(checkoutJsBridge, "AndroidBridge");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBuiltInZoomControls(false);
        // Built-in zoom is off, so this flag shows no controls.
        if (Build.VERSION.SDK_INT >= 11)
            webView.getSettings().setDisplayZoomControls(true);
        // The app's marker is appended to the default user agent, so the page can tell it runs
        // inside the app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + activity.getString(R.string.native_useragent));
        webView.setWebViewClient(new WebViewClient() {
            // Per-page state: loading is true from page start until the page commits or finishes,
            // and pageHandler runs the 20-second load timeout on the main looper.
            private  boolean loading = true;
            private final int timeoutMillis = 20000;
            private Handler pageHandler;

            {
                pageHandler = new Handler(Looper.getMainLooper());
            }

            // URL of the page most recently started. Timeouts and error views use it as the retry
            // target.
            String lastUrl = "";

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("webview", "onPageStarted");
                lastUrl = url;
                loading =  true;
                // Each new page cancels any pending timeout and hides the error view before
                // scheduling its own. If neither commit nor finish clears loading within 20000 ms,
                // the loader is hidden and a timeout error offers a retry of lastUrl.
                pageHandler.removeCallbacksAndMessages(null);
                errorView.setVisibility(View.GONE);
                Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("webview", "timeout error executed with timeouterror::" + loading);
                        if (loading) {
                            progressBar.setVisibility(View.GONE);
                            showErrorView(activity.getString(R.string.time_out_error),lastUrl);
                        }
                    }
                };
                pageHandler.postDelayed(timeoutRunnable, timeoutMillis);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.equals(lastUrl))
                    Log.d("webview", "onLoadResource::" + url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Decides where a navigation goes; returning false lets the WebView load the URL
            // itself. Checks run in this order: language rewrite for the pay host, account links,
            // checkout exit URLs, then tel: and mailto: links. Nothing is intercepted while the
            // fragment is not added.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAdded()) {
                    // When language settings are on and a country code exists, "locale=en" in the
                    // pay URL is replaced. For example, with code "fr" the part "locale=en"
                    // becomes "locale=fr", and the rewritten URL is loaded instead.
                    if (!TextUtils.isEmpty(url) && url.contains("shop.app/pay")) {
                        if (AppConstants.languageSettings.enabled &&
                                AppConstants.appData.getSelectedLanguage() != null
                                && !TextUtils.isEmpty(AppConstants.appData.getSelectedLanguage().getCountry_code())) {
                            url = url.replace("locale=en", "locale=" + AppConstants.appData.getSelectedLanguage().getCountry_code());
                            if (!TextUtils.isEmpty(url)) {
                                webView.loadUrl(url);
                                return true;
                            }
                        }
                    }
                    // Account page links are swapped for resolvedUrl. A null or empty resolvedUrl
                    // lets the normal checks continue.
                    String resolvedUrl = resolveAccountUrl(url);
                    if (!TextUtils.isEmpty(resolvedUrl)) {
                        webView.loadUrl(resolvedUrl);
                        return true;
                    }
                    // An exit URL only finishes the activity when appUtils.isLastView() is also
                    // true. The 3-second delay gives successV1 time to set checkoutRedirected, in
                    // which case success finishes the activity instead. Meanwhile this method
                    // returns false, so the page keeps loading.
                    if (isInterceptUrl(url) && appUtils.isLastView()) {
                        AppLogger.log("OPayPg-shouldOverrideUrlLoading-isLastView-true");
                        final String pendingUrl = url;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!checkoutRedirected)
                                    finishWithResult(pendingUrl);
                            }
                        }, 3000);

                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        return true;
                    }
                }
                return false;
            }

            // When online, loading is cleared. On the first finish with a payment model,
            // on_web_page_load observers run if any integrations exist, and their script callback
            // reveals the page. Otherwise the page is revealed at once. When offline, the web view
            // is hidden and loading stays true, so the timeout can still show its error.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (networkChecker.isConnected()) {
                    loading = false;
                    if (paymentModel != null && firstPageLoad) {
                        try {
                            firstPageLoad = false;
                            if (integrations != null && integrations.size() > 0)
                                runObservers("on_web_page_load", null);
                            else {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                } else
                    webView.setVisibility(View.GONE);

            }


            // Runs when the new page first becomes visible. It clears loading, injects the
            // analytics script 500 ms later except on the pay host, and hides the loader unless a
            // post-login re-association is pending.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loading = false;
                // Builds a javascript: URL that appends a script element to the page head. The
                // script src comes from the preference keyed by the analytics checkout tag
                // followed by "checkout_injected_js".
                String script = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.src = '" +
                        sharedPreferences.getString(activity.getString(R.string.tag_analytics_checkout) + "checkout_injected_js", "") + "';parent.appendChild(script)})()";
                if (!url.contains("shop.app/pay")) {
                    webView.postDelayed(()->
                    {
                        loadScript(view, script);
                    }, 500);
                }
                if(!awaitingPayment)
                    progressBar.setVisibility(View.GONE);

                // The page is revealed here only when online, early reveal is enabled and no
                // re-association is pending. Otherwise onPageFinished or the re-association
                // callbacks reveal it.
                if (networkChecker.isConnected() && hideLoaderOnWebView &&!awaitingPayment)
                    webView.setVisibility(View.VISIBLE);

            }

            // Loading a javascript: URL runs the script in the current document without navigating
            // away.
            private static void loadScript(WebView view, String script) {
                view.loadUrl(script);
            }

            // On API 23 and up, the request-based overload below handles errors, so this one acts
            // only on API 22 and lower.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.d("webview ErrorCode", "onReceivedError <M");
                    handleLoadError(errorCode);
                }
            }

            // Called for any failed request, including sub-resources. handleLoadError cancels the
            // page timeout for every error code, so a failed image also stops the timeout.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d("webview ErrorCode", "onReceivedError>=M");
                handleLoadError(error.getErrorCode());

                super.onReceivedError(view, request, error);
            }

            // The pending page timeout is cleared only when the fragment's polling handler exists,
            // which onCreateView normally guarantees. The error view is tied to a failure of the
            // request for lastUrl.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("ErrorCode", errorResponse.getStatusCode() + "," + request.getUrl() + "," + errorResponse.getReasonPhrase());
                if (timeoutHandler != null) {
                    pageHandler.removeCallbacksAndMessages(null);
                }
                if (request.getUrl().equals(lastUrl))
                    showErrorView(activity.getString(R.string.base_url_failure),lastUrl);

            }

            // Asks the user how to handle a certificate error. Proceed continues the load; "back
            // to safety" or the back key cancels it and finishes the activity. When the fragment
            // is not added, no dialog is shown and the handler is left unanswered. Dialog errors
            // are ignored.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    if (isAdded()) {
                        AppLogger.log("OPayPg-onReceivedSslError");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.ssl_error)).setPositiveButton(activity.getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                handler.proceed();
                            }
                        }).setNegativeButton(activity.getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                handler.cancel();
                                activity.finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    handler.cancel();
                                    dialog.dismiss();
                                    activity.finish();
                                    return true;
                                }
                                return false;
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (Exception ignore) {
                }
            }

            // Cancels the page timeout for every error. Only codes -6 and -2,
            // WebViewClient.ERROR_CONNECT and ERROR_HOST_LOOKUP, can show an error, and only when
            // the device is offline. Other failures leave no error view and no timeout.
            private void handleLoadError(int errorCode) {
                if (pageHandler != null) {
                    pageHandler.removeCallbacksAndMessages(null);
                }
                if (errorCode == -6 || errorCode == -2) {
                    if (!networkChecker.isConnected()) {
                        showErrorView(activity.getString(R.string.check_internet),lastUrl);
                    }
                }
            }


        });

        // Reveals the page early once progress passes progressThreshold while online and early
        // reveal is enabled. This check ignores awaitingPayment.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (networkChecker.isConnected()) {
                    if (hideLoaderOnWebView && newProgress > progressThreshold) {
                        Log.d("webview", "onProgressChanged#" + newProgress);
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }



    /**
     * Shows the error view with a message and sets a retry action bound to the given URL,
     * replacing any earlier listener. Offline retries do nothing. Online retries stop the current
     * load and choose a path: reloadCheckout for a customer not yet re-associated, a token-header
     * load after re-association, or a plain load for guests. The inner error group is then hidden.
     */
    private void showErrorView(String error,String url) {
        errorView.setVisibility(View.VISIBLE);
        TextView tv_error = errorView.findViewById(R.id.tv_error_description);
        tv_error.setText(error);
        errorView.findViewById(R.id.group_error_view).setVisibility(View.VISIBLE);
        TextView tv_try_again = errorView.findViewById(R.id.tv_try_again);
        tv_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.stopLoading();
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

                if(networkChecker.isConnected()) {
                    if (SDKUtility.getCustomer() != null) {
                        if (!userLoggedOutFlag)
                            reloadCheckout();
                        else {
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().token.accessToken);
                            webView.loadUrl(url, additionalHttpHeaders);
                        }
                    }
                    else {
                        webView.loadUrl(url);
                    }
                    progressBar.bringToFront();
                    progressBar.setVisibility(View.VISIBLE);
                    errorView.findViewById(R.id.group_error_view).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads checkout for the current state. Without a customer it reloads the page. With one, it
     * ties the checkout to the customer token, stores the returned checkout, loads its webUrl with
     * the token header and sets userLoggedOutFlag, so later retries skip association. On failure
     * it reloads the page and logs the error.
     */
    private void reloadCheckout() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
        if (SDKUtility.getCustomer() == null) {
            this.progressBar.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            this.webView.reload();
        } else {
            String checkoutID = sdkUtility.getCheckoutNew().id;
            (new CheckoutCustomerAssociateCall(CallExecutor.getInstance(), SDKUtility.getNoCacheGraphClient()))
                    .execute(new ID(checkoutID), SDKUtility.getCustomer().token.accessToken, new GraphCall.Callback() {
                        @Override
                        public void onResponse(Object response) {
                            onCheckoutLoaded((Checkout) response);
                        }

                        public void onCheckoutLoaded(Checkout checkout) {
                            sdkUtility.setCheckoutNew(checkout);
                            Map<String, String> additionalHttpHeaders = new HashMap<>();
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().token.accessToken);
                            webView.loadUrl(checkout.webUrl, additionalHttpHeaders);
                            userLoggedOutFlag = true;
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.reload();
                            if (throwable != null) {
                                Log.e("Error $", "" + throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Runs every observer whose "on" equals onSelector. An action containing
     * "payment_option_details" has that text replaced by a JSON object with the payment mode and
     * its "javascript:" prefix removed before evaluation. For example,
     * init(payment_option_details) with mode "cod" becomes init({"payment_mode":"cod"}). A
     * callback fires only when no observer matched.
     */
    private void runObservers(String onSelector, TaskCallback callback) {
        boolean callbackPending = true;
        if (integrations != null && integrations.size() > 0) {
            for (int i = 0; i < integrations.size(); i++) {
                ArrayList<ObserverModel> observerModelArrayList = integrations.get(i).getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (onSelector.equals(observerModel.on)) {
                        String _action = observerModel.action;
                        if (_action.contains("payment_option_details")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("payment_mode", paymentModel.getName());
                                _action = _action.replace("payment_option_details", String.valueOf(jsonObject)).replace("javascript:", "");
                                // The page is revealed when the script returns, whatever value it
                                // returns.
                                webView.evaluateJavascript(_action, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        TextUtils.isEmpty(value);
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (Exception ignore) {
                            }
                        }
                        // Any matching observer counts, even one whose action lacks the
                        // placeholder and is therefore not run. In that case the page is revealed
                        // only by the progress or commit callbacks.
                        callbackPending = false;
                    }
                }
            }
        }
        if (callbackPending && callback != null)
            callback.onTaskCompleted(null);
    }

    /**
     * Matches exactly four forms: https with the shop URL or the shop domain, followed by
     * "/account" with or without a trailing slash. A query string, another scheme or a sub-path
     * does not match. The matched link is replaced by resolvedUrl, and unmatched links return an
     * empty string.
     */
    private String resolveAccountUrl(String url) {
        Utility gcUtil = Utility.getInstance(activity);
        String substring1 = "https://" + gcUtil.getShop_url() + "/account/";
        String substring2 = "https://" + gcUtil.getShop_url() + "/account";
        if (url.equals(substring1) || url.equals(substring2)) {
            return resolvedUrl;
        }
        String substring3 = "https://" + gcUtil.getShopDomain() + "/account/";
        String substring4 = "https://" + gcUtil.getShopDomain() + "/account";
        if (url.equals(substring3) || url.equals(substring4)) {
            return resolvedUrl;
        }
        return "";
    }

    /**
     * True when the URL contains any stored pattern as a substring; an empty list never matches.
     */
    private boolean isInterceptUrl(String url) {
        for (int i = 0; i < allowedUrlPatterns.size(); i++) {
            if (url.contains(allowedUrlPatterns.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps bridge event names to analytics action names and builds a new map on each call. Only
     * the shipping-rate entry maps to the literal "add_shipping_info", which pushEvent checks for
     * when building shipping fields.
     */
    private HashMap<String, String> buildEventNameMap() {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(activity.getString(R.string.ct_select_address), activity.getString(R.string.action_select_address));
        eventMap.put(activity.getString(R.string.ct_choose_shipping_rate), "add_shipping_info");
        eventMap.put(activity.getString(R.string.ct_choose_payment_mode), activity.getString(R.string.action_choose_payment_mode));
        eventMap.put(activity.getString(R.string.ct_address_add), activity.getString(R.string.action_address_add));
        eventMap.put(activity.getString(R.string.ct_discount_coupon), activity.getString(R.string.action_discount_firebase));

        return eventMap;
    }

    /**
     * Re-fetches the full checkout when one exists with a non-empty id. On success it stores the
     * id under "checkout_id" in the package-named preferences and makes the result the current
     * checkout. Errors are only printed.
     */
    private void syncCheckout() {

        if (sdkUtility.getCheckoutNew() == null  || sdkUtility.getCheckoutNew().id.isEmpty()) {
            return;
        }

        FullCheckoutQuery checkoutQuery = new FullCheckoutQuery();

        new CheckoutSyncCall(SDKUtility.getNoCacheGraphClient()).execute(sdkUtility.getCheckoutNew().id, checkoutQuery).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Checkout>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Checkout checkout) {
                        onCheckoutSynced(checkout);
                    }

                    private void onCheckoutSynced(Checkout checkout) {

                        if (checkout != null) {

                            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            editor = sharedPref.edit();
                            editor.putString("checkout_id", checkout.id);
                            // commit writes synchronously, so the id is on disk before the
                            // checkout is replaced in SDKUtility.
                            editor.commit();
                            sdkUtility.setCheckoutNew(checkout);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the email to the current checkout and stores the updated checkout and its id the same
     * way syncCheckout does. Errors are only logged.
     */
    private void updateCheckoutAttributes(String email) {

        FullCheckoutQuery checkoutQuery = new FullCheckoutQuery();
        new CheckoutEmailUpdateCall(SDKUtility.getNoCacheGraphClient()).execute(sdkUtility.getCheckoutNew().id, email, checkoutQuery).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Checkout>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Checkout checkout) {
                        onCheckoutUpdated(checkout);
                    }

                    private void onCheckoutUpdated(Checkout checkout) {

                        if (checkout != null) {

                            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor = sharedPref.edit();
                            editor.putString("checkout_id", checkout.id);
                            editor.commit();
                            sdkUtility.setCheckoutNew(checkout);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            Log.e("Error", e.getMessage() + "");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens the login screen with request code 100; onActivityResult handles that code to
     * re-associate the checkout. The extras mark the request as coming from web checkout as a
     * non-guest login.
     */
    private void launchLogin() {
        Intent moveToLoginScreen = new Intent(getActivity(), LoginActivity.class);
        moveToLoginScreen.putExtra("app_id", ErrorConstants.appId);
        moveToLoginScreen.putExtra("api_key", ErrorConstants.apiKey);
        moveToLoginScreen.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
        moveToLoginScreen.putExtra("isFromCheckout", true);
        moveToLoginScreen.putExtra("is_guest_login", false);
        startActivityForResult(moveToLoginScreen, 100);
    }

    /**
     * Logs two events for a guest email. The analytics event carries the email and a source
     * screen: the web-checkout preference flag wins, then buy-now, then place order. The "login"
     * event carries the email hashed by getSHA256_Base64 and the guest method. Failures are
     * reported.
     */
    private void sendGuestLoginAnalytics(String emai) {
        try {
            Logger.log("OPayPg-", "sendGuestLoginAnalytics: " + emai);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(activity.getString(R.string.tag_analytics_feature_name), activity.getString(R.string.tag_analytics_guest_login));
            jsonObject.put(activity.getString(R.string.tag_analytics_action), activity.getString(R.string.action_guest_login));
            HashMap<String, Object> macroHashmap = new HashMap<String, Object>();
            macroHashmap.put(activity.getString(R.string.tag_analytics_macro_cust_email), emai);
            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            if (pref.getBoolean(activity.getString(R.string.tag_isWebCheckout), false)) {
                macroHashmap.put(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
            } else if (isFromBuyNow) {
                macroHashmap.put(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_buy_now));
            } else {
                macroHashmap.put(activity.getString(R.string.tag_analytics_macro_source_screen), this.getString(R.string.tag_source_screen_place_order));
            }
            appUtils.logAnalyticsEvent(macroHashmap, jsonObject);

            Bundle bundle = new Bundle();
            bundle.putString("email", utility.getSHA256_Base64(emai));
            bundle.putString("source", this.getString(R.string.tag_source_screen_web_checkout));
            bundle.putString("method", activity.getString(R.string.guest_title));
            appUtils.logEvent("login", bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Checks the payment's status through PaymentStatusCall. Success stores the payment id and
     * finishes with "Success"; failure finishes with "Fail" and leaves paymentId null.
     */
    private void verifyPayment(Payment payment) {
        PaymentStatusCall paymentUtility = new PaymentStatusCall(activity, payment.id,
                activity.getString(R.string.title_checkout), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object data) {
                paymentId = payment.id;
                finishWithResult("Success");
            }

            @Override
            public void onTaskFailed(Object data) {
                finishWithResult("Fail");
            }
        });
        paymentUtility.start();
    }

    /**
     * Always returns RESULT_OK. The "url" extra carries a status word or an intercepted exit URL,
     * and the caller tells outcomes apart from it. paymentId is null unless verifyPayment
     * succeeded.
     */
    private void finishWithResult(String status) {
        Intent intent = new Intent();
        intent.putExtra(activity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
        intent.putExtra("url", status);
        intent.putExtra(activity.getString(R.string.tag_payment_model), paymentModel);
        intent.putExtra("payment_amount", paymentAmount);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payment_id", paymentId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Three minutes after creation, an offline device gets a message and the check is rescheduled
     * for another three minutes. Once online, a local payment_polling_broadcast is sent and the
     * timer stops. Handler() binds to the calling thread's looper, which is the main thread when
     * called from onCreateView. Calling this again replaces both fields.
     */
    public void startTimeoutTimer() {
        try {
            timeoutHandler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!networkChecker.isConnected()) {
                        showMessage(activity.getString(R.string.check_internet));
                        timeoutHandler.postDelayed(timeoutRunnable, 180 * 1000);
                    } else {
                        Intent intent = new Intent("payment_polling_broadcast");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        timeoutHandler.removeCallbacks(timeoutRunnable);

                    }
                }
            };
            timeoutHandler.postDelayed(timeoutRunnable, 180 * 1000);
        } catch (Exception ignore) {
        }
    }

    /**
     * Created on the main thread in onCreateView, so replies are handled there. Message what 16
     * carries request replies and 23 carries the user update; other values are ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    handleResponse(msg);
                    break;
                case 23:
                    handleUserUpdate(msg);
                    break;
            }
        }
    }

    /**
     * Stops the discount lookup and the polling timer when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (discountDisposable != null) {
            discountDisposable.dispose();
        }
        try {
            if (timeoutHandler != null) {
                if (timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login succeeded. Cart sync defaults to true unless the result says otherwise. With sync,
        // the activity is asked for the view type; without it, a non-buy-now flow finishes the
        // activity.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            boolean sync_cart = true;
            if (data != null && data.hasExtra("cart_sync")) {
                sync_cart = data.getBooleanExtra("cart_sync", sync_cart);
            }
            if (sync_cart) {
                Bundle bundle = new Bundle();
                bundle.putString("ID", getString(R.string.get_view_type));
                sendMessageToActivity(16, bundle);
            } else if (!isFromBuyNow) {
                getActivity().finish();
            }
            SharedPreferences pref = activity.getSharedPreferences(
                    "user_new_basic_details", 0);
            // The new customer token is stored as JSON in the "user_new_basic_details" preferences
            // and parsed with Gson.
            String token = pref.getString("CUSTOMERNEWTOKEN", "");
            Customer.Token cus = new Gson().fromJson(token, Customer.Token.class);
            // In direct-URL mode, the last URL is simply reloaded with the token header, skipping
            // cookie clearing and checkout association.
            if (this.elementsJson.has("elements_json")) {
                try {
                    if (this.elementsJson.getJSONObject("elements_json").has("webview_url")) {
                        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", cus.accessToken);
                        webView.loadUrl(this.lastLoadedUrl, additionalHttpHeaders);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Old session cookies are cleared so the reloaded checkout uses only the new token.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            String checkoutID=sdkUtility.getCheckoutNew()!=null ? SDKUtility.getInstance(activity).getCheckoutNew().id :"";
            // With no stored checkout there is nothing to associate, so the last URL is reloaded
            // with the token header.
            if (checkoutID.isEmpty()) {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", cus.accessToken);
                webView.loadUrl(this.lastLoadedUrl, additionalHttpHeaders);
            } else {
                // The page is hidden and awaitingPayment is set, so page callbacks during
                // association do not hide the loader.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                awaitingPayment=true;
                if(networkChecker.isConnected()){
                    errorView.setVisibility(View.GONE);
                }

                (new CheckoutCustomerAssociateCall(CallExecutor.getInstance(), SDKUtility.getNoCacheGraphClient())).execute(new ID(checkoutID), cus.accessToken, new GraphCall.Callback() {
                    @Override
                    public void onResponse(Object response) {
                        onCheckoutFetched((Checkout) response);
                    }

                    // Online, the old page is shown again and awaitingPayment is cleared. Offline,
                    // the page is hidden and the error view retries lastLoadedUrl, while
                    // awaitingPayment stays true.
                    @Override
                    public void onError(Throwable throwable) {
                        if(networkChecker.isConnected()) {
                            awaitingPayment=false;
                            webView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        else {
                            webView.setVisibility(View.GONE);
                            showErrorView(activity.getString(R.string.check_internet),lastLoadedUrl);
                        }
                        if (throwable != null) {
                            Log.e("Error $", "" + throwable.getMessage());
                        }
                    }

                    // A customer without a default address gets the associated checkout loaded
                    // directly. The 1.5-second delay before revealing lets the new page start
                    // loading behind the loader.
                    public void onCheckoutFetched(final Checkout response) {
                        if (SDKUtility.getCustomer() == null || SDKUtility.getCustomer().defaultAddress == null) {
                            awaitingPayment=false;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                }
                            }, 1500);
                            sdkUtility.setCheckoutNew(response);
                            Map<String, String> additionalHttpHeaders = new HashMap<>();
                            additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", cus.accessToken);
                            webView.loadUrl(response.webUrl, additionalHttpHeaders);
                        } else {
                            // With a default address, that address is pushed as the checkout's
                            // shipping address before the page loads. userLoggedOutFlag is set so
                            // later retries use the token path.
                            userLoggedOutFlag = true;
                            (new ShippingAddressUpdateCall(CallExecutor.getInstance(), SDKUtility.getNoCacheGraphClient())).execute(new ID(checkoutID), toMailingAddressInput(SDKUtility.getCustomer().defaultAddress), new GraphCall.Callback() {
                                @Override
                                public void onResponse(Object response) {
                                    onCustomerCheckoutFetched((Checkout) response);
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                    if(networkChecker.isConnected()) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                        awaitingPayment=false;
                                        // response here is the associated checkout from the
                                        // enclosing call, so a failed address update still loads
                                        // the customer-linked checkout.
                                        sdkUtility.setCheckoutNew(response);
                                        Map<String, String> additionalHttpHeaders = new HashMap<>();
                                        additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", cus.accessToken);
                                        webView.loadUrl(response.webUrl, additionalHttpHeaders);
                                    }

                                    else {
                                        webView.setVisibility(View.GONE);
                                        showErrorView(activity.getString(R.string.check_internet), lastLoadedUrl);
                                    }

                                }

                                // Loads the checkout that already has the shipping address, using
                                // the same reveal delay as the no-address path.
                                public void onCustomerCheckoutFetched(final Checkout response) {
                                    awaitingPayment=false;
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    }, 1500);
                                    sdkUtility.setCheckoutNew(response);
                                    Map<String, String> additionalHttpHeaders = new HashMap<>();
                                    additionalHttpHeaders.put("X-Shopify-Customer-Access-Token", cus.accessToken);
                                    webView.loadUrl(response.webUrl, additionalHttpHeaders);
                                }
                            });
                        }
                    }
                });
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                    activity.finish();
                }
            }
        }
    }


    /**
     * Copies a saved address into the Storefront input. Mobile goes to phone, state to province,
     * and pincode is passed through appUtils.formatZip before becoming zip.
     */
    private Storefront.MailingAddressInput toMailingAddressInput(AddressModel address) {
        return new Storefront.MailingAddressInput().setAddress1(address.getAddress1()).setAddress2(address.getAddress2())
                .setCity(address.getCity()).setCompany(address.getCompany()).setCountry(address.getCountry())
                .setFirstName(address.getFirst_name()).setLastName(address.getLast_name()).setPhone(address.getMobile())
                .setProvince(address.getState()).setZip(appUtils.formatZip(address.getPincode()));
    }

    /**
     * Methods marked with JavascriptInterface are called by page scripts on a WebView background
     * thread, not the UI thread. addToCart, removeFromCart and openDialogueGiftDiscount post their
     * view work to the UI thread. Every method returns early unless isTrustedPage passes.
     */
    public class CheckoutJsBridge extends JsBridgeBase {
        private Context context;

        public CheckoutJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        /** Only pages on the store's own hosts, or on the host of the address the app opened, may call the bridge. */
        private boolean isTrustedPage() {
            String host = shownHost(webView);
            return FeatureRegistry.isShopHost(context, host) || host.equalsIgnoreCase(Uri.parse(lastLoadedUrl).getHost());
        }

        /**
         * Reports a guest email to analytics only the first time or when it differs ignoring case.
         * For example, "Ann" then "ANN" gives one analytics event. The checkout email update is
         * sent on every call, for guests and customers alike.
         */
        @JavascriptInterface
        public void emailUpdate(final String email) {
            if (!isTrustedPage()) {
                return;
            }
            if (SDKUtility.getCustomer() == null) {
                if (lastEmail.isEmpty()) {
                    lastEmail = email;
                    sendGuestLoginAnalytics(lastEmail);
                } else if (!lastEmail.equalsIgnoreCase(email)) {
                    lastEmail = email;
                    sendGuestLoginAnalytics(lastEmail);
                }
            }
            updateCheckoutAttributes(email);
        }

        /**
         * Expects a JSON object with event_name and an event_body object. Each body value is
         * copied as a string into an ordered map under its original key and into a bundle under a
         * lowercased key with spaces turned to underscores. For example, "Shipping Tier" becomes
         * "shipping_tier". A value that fails is skipped on its own. JSON errors are printed.
         */
        @JavascriptInterface
        public void pushEvent(String eventParams) {
            if (!isTrustedPage()) {
                return;
            }
            try {
                Logger.debugLog("##pushEvent", eventParams);
                JSONObject jsonObject = new JSONObject(eventParams);
                String selectedEvent = jsonObject.getString("event_name");
                JSONObject eventBody = jsonObject.getJSONObject("event_body");
                LinkedHashMap<String, Object> fetails = new LinkedHashMap<>();
                Iterator<String> iterator = eventBody.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        fetails.put(key, eventBody.getString(key));
                        String lowercaseKey = key.toLowerCase();
                        lowercaseKey = lowercaseKey.replace(" ", "_");
                        bundle.putString(lowercaseKey, eventBody.getString(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For the payment-mode event, Currency and Value are removed from the tracked map
                // only; the bundle keeps them.
                if (selectedEvent.equalsIgnoreCase(activity.getString(R.string.ct_choose_payment_mode))) {
                    fetails.remove("Currency");
                    fetails.remove("Value");
                }
                // Gift card and coupon events drop Source and go through trackCheckoutEvent, which
                // refreshes the checkout first; they return before the generic logging below.
                if (selectedEvent.equalsIgnoreCase(activity.getString(R.string.ct_gift_card)) || selectedEvent.equalsIgnoreCase(activity.getString(R.string.ct_discount_coupon))) {
                    fetails.remove("Source");
                    if (selectedEvent.equalsIgnoreCase(activity.getString(R.string.ct_gift_card))) {
                        trackCheckoutEvent(selectedEvent, bundle, fetails);
                        return;
                    } else if (selectedEvent.equalsIgnoreCase(activity.getString(R.string.ct_discount_coupon))) {
                        // The coupon price and code are stored in the Cart config. An empty price
                        // becomes "0.0", and trackCheckoutEvent may later overwrite the price with
                        // the summed discount.
                        String localPrice = bundle.getString("price");
                        if (localPrice.isEmpty())
                            localPrice = "0.0";
                        String code = bundle.getString("discount_code");
                        Cart.setConfig(new CheckoutConfig(localPrice, true, code));

                        trackCheckoutEvent(selectedEvent, bundle, fetails);

                        return;
                    }
                }
                if (fetails.size() > 0) {
                    appUtils.trackEvent(selectedEvent, fetails);
                }
                if (bundle.size() > 0) {
                    Log.d("firebase_ddd_event", selectedEvent + ":" + bundle.size() + " " + bundleToString(bundle));
                    // Mapped events get a new bundle. The shipping event keeps currency, price as
                    // shipping and title as shipping_tier; the payment event keeps payment_mode as
                    // payment_type, currency and value. Any other mapped event is logged with an
                    // empty bundle.
                    HashMap<String, String> parlourHashMap = buildEventNameMap();
                    if (parlourHashMap.containsKey(selectedEvent)) {
                        selectedEvent = parlourHashMap.get(selectedEvent);
                        Bundle fBundle = new Bundle();
                        if (selectedEvent.equals("add_shipping_info")) {
                            fBundle.putString("currency", bundle.getString("currency"));
                            fBundle.putString("shipping", bundle.getString("price"));
                            fBundle.putString("shipping_tier", bundle.getString("title"));
                        }
                        if (selectedEvent.equals(activity.getString(R.string.action_choose_payment_mode))) {
                            fBundle.putString("payment_type", bundle.getString("payment_mode"));
                            fBundle.putString("currency", bundle.getString("currency"));
                            fBundle.putString("value", bundle.getString("value"));
                        }
                        bundle = fBundle;
                    }
                    // The final event name is lowercased with spaces turned to underscores,
                    // matching the bundle key form.
                    selectedEvent = selectedEvent.toLowerCase().replace(" ", "_");
                    appUtils.logEvent(selectedEvent, bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Renders each bundle entry as "key:value, " for the debug log.
         */
        private String bundleToString(Bundle bundle) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String key : bundle.keySet()) {
                stringBuilder.append(key + ":" + bundle.get(key) + ", ");
            }
            return stringBuilder.toString();
        }

        /**
         * Asks the activity to log out, with what 23 and this screen as the source; the reply
         * reaches handleUserUpdate. When customer accounts are required, login opens at once.
         */
        @JavascriptInterface
        public void logout() {
            if (!isTrustedPage()) {
                return;
            }
            Bundle b1 = new Bundle();
            b1.putString(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
            sendMessageToActivity(23, b1);
            if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                launchLogin();
            }
        }

        /**
         * Reads app_feature_id; a missing id or an unknown value does nothing. paymentCompleted
         * finishes with Success. loginscreen opens login when online, otherwise shows the network
         * error after 200 ms. previousmenu returns the activity's own intent with
         * isFromPreviousMenu and finishes.
         */
        @JavascriptInterface
        public void redirectTo(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isTrustedPage()) {
                return;
            }
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "paymentCompleted":
                        finishWithResult("Success");
                        break;
                    case "loginscreen":
                        if(networkChecker.isConnected()) {
                            launchLogin();
                        }
                        else {
                            webView.postDelayed(()->
                            {
                                showNetworkError();
                            }, 200);
                        }
                        break;
                    case "previousmenu":
                        Intent intent = activity.getIntent();
                        intent.putExtra("isFromPreviousMenu", true);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the page and shows the internet error, with lastLoadedUrl as the retry target.
         */
        private void showNetworkError() {
                webView.setVisibility(View.GONE);
                showErrorView(activity.getString(R.string.check_internet),lastLoadedUrl);

        }

        /**
         * Acts only when order_id or order_name is present; isNull treats missing keys and JSON
         * null alike. The checkout_data summary is copied into SDKUtility for the confirmation
         * screen, then checkoutRedirected is set and success finishes. A JSONException still calls
         * success but leaves checkoutRedirected unset.
         */
        @JavascriptInterface
        public void successV1(String orderResultV1) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isTrustedPage()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(orderResultV1);
                if ((!jsonObject.isNull("order_id"))
                        || (!jsonObject.isNull("order_name"))) {
                    if (!jsonObject.isNull("checkout_data")) {
                        JSONObject data2 = jsonObject.getJSONObject("checkout_data");
                        if (!data2.isNull("credit_card")) {
                            // Only the card's last digits are kept.
                            String cardend = data2.getJSONObject("credit_card").getString("last_digits");
                            sdkUtility.setCardEnd(cardend);
                        }
                        if (!data2.isNull("gift_cards")) {
                            JSONArray giftCards = data2.getJSONArray("gift_cards");
                            if (giftCards.length() > 0) {
                                List<GiftCard> creditCards = new ArrayList<>();
                                for (int k = 0; k < giftCards.length(); k++) {
                                    JSONObject gc = giftCards.getJSONObject(k);
                                    // Gift card ids arrive as numbers and are stored as strings.
                                    // The list is handed to OrderConfirmationFragment only when it
                                    // is non-empty.
                                    String id = String.valueOf(gc.getLong("id"));
                                    creditCards.add(new GiftCard(gc.getString("amount_used"), gc.getString("balance"), id, gc.getString("last_characters")));
                                }
                                OrderConfirmationFragment.Companion.setGiftCards((ArrayList<GiftCard>) creditCards);
                            }
                        }
                        if (!data2.isNull("billing_address")) {
                            JSONObject billingAddressObject = data2.getJSONObject("billing_address");
                            String _id = billingAddressObject.getString("id").toString();
                            String address1 = billingAddressObject.getString("address1");
                            String address2 = billingAddressObject.getString("address2");
                            String phone = billingAddressObject.getString("phone");
                            String company = billingAddressObject.getString("company");
                            String first_name = billingAddressObject.getString("first_name");
                            String last_name = billingAddressObject.getString("last_name");
                            String zip = billingAddressObject.getString("zip");
                            String country = billingAddressObject.getString("country");
                            String city = billingAddressObject.getString("city");
                            String province = billingAddressObject.getString("province");

                            // Every billing field is read with getString, so a missing field
                            // throws and jumps to the fallback success call. An absent billing
                            // address clears the stored one.
                            BillingAddress newAddress = new BillingAddress(_id, address1,
                                    address2, phone, company, first_name, last_name,
                                    zip, country, city, province);
                            sdkUtility.setBillingAddress(newAddress);
                        } else {
                            sdkUtility.setBillingAddress(null);
                        }
                        if (!data2.isNull("shipping_address")) {
                            JSONObject shippingAddressObject = data2.getJSONObject("shipping_address");
                            String id = shippingAddressObject.getString("id").toString();
                            String address1 = shippingAddressObject.getString("address1");
                            String address2 = shippingAddressObject.getString("address2");
                            String phone = shippingAddressObject.getString("phone");
                            String company = shippingAddressObject.getString("company");
                            String first_name = shippingAddressObject.getString("first_name");
                            String last_name = shippingAddressObject.getString("last_name");
                            String zip = shippingAddressObject.getString("zip");
                            String country = shippingAddressObject.getString("country");
                            String city = shippingAddressObject.getString("city");
                            String province = shippingAddressObject.getString("province");

                            // The ShippingAddress constructor takes its fields in a different
                            // order from BillingAddress: city, company, country, names, phone,
                            // province, zip.
                            Checkout.ShippingAddress newAddress = new Checkout.ShippingAddress(id, address1,
                                    address2, city, company, country, first_name,
                                    last_name, phone, province, zip);
                            sdkUtility.setShippingAddress(newAddress);
                        } else {
                            sdkUtility.setShippingAddress(null);
                        }
                        if (!data2.isNull("subtotal_price"))
                            sdkUtility.setSubtotalprice(data2.getString("subtotal_price"));
                        if (!data2.isNull("taxes_included"))
                            sdkUtility.setTaxIncluded(data2.getBoolean("taxes_included"));
                        if (!data2.isNull("total_tax"))
                            sdkUtility.setTotalTax(data2.getString("total_tax"));
                        if (!data2.isNull("email")) {
                            String guestEmail = data2.getString("email");
                            sdkUtility.setGuestEmail(guestEmail);
                        }
                        // An absent shipping rate clears both the stored rate and the stored
                        // method.
                        if (!data2.isNull("shipping_rate")) {
                            JSONObject shipping_rate = data2.getJSONObject("shipping_rate");
                            sdkUtility.setShippingRate(shipping_rate.getString("price"));
                            sdkUtility.setShippingMethod(shipping_rate.getString("title"));
                        } else {
                            sdkUtility.setShippingRate(null);
                            sdkUtility.setShippingMethod(null);
                        }
                        if (!data2.isNull("discount")) {
                            JSONObject discount = data2.getJSONObject("discount");
                            boolean applicable = discount.getBoolean("applicable");
                            // Only an applicable discount is stored, both as the web discount and
                            // as the local discount; a non-applicable one leaves earlier values in
                            // place.
                            if (applicable) {
                                CheckoutConfig discountModel = new CheckoutConfig(
                                        discount.getString("amount"),
                                        applicable,
                                        discount.getString("code"));
                                sdkUtility.setDiscounfFromWeb(discountModel);
                                sdkUtility.setLocalDiscount(discountModel);
                            }
                        }
                    }
                    checkoutRedirected = true;
                    success(orderResultV1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success(orderResultV1);
            }
        }

        /**
         * If payment_mode is present, a payment model is rebuilt with that value as id and name
         * and an empty label, and saved as JSON under checkout_payment_model. One second later the
         * order number is read, order_id first then order_name. If non-empty, the activity
         * finishes with the model, orderId and buy-now flag. This result has no url, amount or
         * payment id extras.
         */
        @JavascriptInterface
        public void success(String orderResult) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isTrustedPage()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(orderResult);
                if (!jsonObject.isNull("payment_mode")) {
                    String payment_mode = jsonObject.getString("payment_mode");
                    paymentModel = new PaymentOptionsModel();
                    paymentModel.setId(payment_mode);
                    paymentModel.setLabel("");
                    paymentModel.setName(payment_mode);
                    JSONObject paymentModelObj = new JSONObject();
                    paymentModelObj.put("name", paymentModel.getName());
                    paymentModelObj.put("id", paymentModel.getId());
                    sharedPreferences.edit().putString("checkout_payment_model", paymentModelObj.toString()).apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(orderResult);
                        String _orderNumber = "";
                        if (!jsonObject.isNull("order_id"))
                            _orderNumber = jsonObject.getString("order_id");
                        else if (!jsonObject.isNull("order_name"))
                            _orderNumber = jsonObject.getString("order_name");
                        if (!TextUtils.isEmpty(_orderNumber)) {
                            Intent intent = new Intent();
                            intent.putExtra(activity.getString(R.string.tag_payment_model), paymentModel);
                            intent.putExtra("orderId", _orderNumber);
                            intent.putExtra(activity.getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 1000);
        }

        /**
         * Needs variant_id; quantity defaults to 1. The variant's product is fetched first. A line
         * with the same variant, compared after stripping the ProductVariant gid prefix, gets the
         * quantity added; otherwise a line is built from the first product and its first variant.
         * For example, an existing quantity of 2 plus 3 becomes 5.
         */
        @JavascriptInterface
        public void addToCart(String cartParams) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isTrustedPage()) {
                return;
            }
            try {
                final JSONObject json = new JSONObject(cartParams);
                if (!json.isNull("variant_id")) {
                    final String variantId = json.getString("variant_id");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                            (new VariantProductCall(ecommerce.plobalapps.shopify.common.SDKUtility.graphClient(),
                                    activity.getApplicationContext())).execute(variantId).toObservable()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver() {
                                        @Override
                                        public void onNext(Object result) {
                                            onProductsLoaded((ArrayList<ProductModel>) result);
                                        }

                                        private void onProductsLoaded(ArrayList<ProductModel> productModelList) {
                                            try {
                                                if (productModelList != null && productModelList.size() > 0) {
                                                    int quantity = 1;
                                                    if (!json.isNull("quantity")) {
                                                        quantity = json.getInt("quantity");
                                                    }
                                                    SDKUtility sdkUtility = SDKUtility.getInstance(activity);
                                                    if (sdkUtility.getCheckoutNew() != null) {
                                                        Checkout checkout = sdkUtility.getCheckoutNew();
                                                        List<LineItem> lineItems = checkout.lineItems;
                                                        boolean itemexists = false;
                                                        LineItem _item = null;
                                                        for (int i = 0; i < lineItems.size(); i++) {
                                                            LineItem item = lineItems.get(i);
                                                            String item_id = item.variantId;
                                                            if (item_id.contains("gid://shopify/ProductVariant/")) {
                                                                item_id = item_id.replace("gid://shopify/ProductVariant/", "");
                                                            }
                                                            if (variantId.equals(item_id)) {
                                                                itemexists = true;
                                                                _item = item;
                                                                break;
                                                            }
                                                        }
                                                        // The current checkout's line list is changed in
                                                        // place before the update call, so a failed call
                                                        // leaves the local list already changed.
                                                        if (itemexists)
                                                            _item.quantity += quantity;
                                                        else {
                                                            ProductModel selected_product = productModelList.get(0);
                                                            Variant variant = (Variant) selected_product.getVariantList().get(0);
                                                            String variantGid = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                                                            lineItems.add(new LineItem("", variantGid, selected_product.getProduct_id(), selected_product.getTitle(),
                                                                    variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, null));

                                                        }
                                                        // The whole line list is sent for the checkout. On
                                                        // success the new checkout is stored and the page
                                                        // reloads, and the reload's page callbacks hide the
                                                        // loader; a null result or an error only hides it.
                                                        new CheckoutLineItemsCall(SDKUtility.graphClient()).execute(lineItems, checkout.id).toObservable()
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Observer<Checkout>() {
                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                    }

                                                                    @Override
                                                                    public void onNext(Checkout checkout) {
                                                                        onCartUpdated(checkout);
                                                                    }

                                                                    private void onCartUpdated(Checkout checkout) {
                                                                        if (checkout != null) {
                                                                            sdkUtility.setCheckoutNew(checkout);
                                                                            webView.reload();
                                                                        } else {
                                                                            progressBar.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                    } else
                                                        progressBar.setVisibility(View.GONE);

                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                progressBar.setVisibility(View.GONE);
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                            } catch (Exception ignore) {
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the first line whose variant, after stripping the gid prefix, equals variant_id,
         * then sends the remaining lines on the UI thread. No match, or no current checkout, makes
         * no request and shows no loader. As in addToCart, the local list changes before the call.
         */
        @JavascriptInterface
        public void removeFromCart(String cartParams) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isTrustedPage()) {
                return;
            }
            try {
                final JSONObject json = new JSONObject(cartParams);
                if (!json.isNull("variant_id")) {
                    final String variantId = json.getString("variant_id");
                    SDKUtility sdkUtility = SDKUtility.getInstance(activity);
                    if (sdkUtility.getCheckoutNew() != null) {
                        Checkout checkout = sdkUtility.getCheckoutNew();
                        List<LineItem> lineItems = checkout.lineItems;
                        int itemIndex = -1;
                        for (int i = 0; i < lineItems.size(); i++) {
                            LineItem item = lineItems.get(i);
                            String item_id = item.variantId;
                            if (item_id.contains("gid://shopify/ProductVariant/")) {
                                item_id = item_id.replace("gid://shopify/ProductVariant/", "");
                            }
                            if (variantId.equals(item_id)) {
                                itemIndex = i;
                                break;
                            }
                        }
                        if (itemIndex != -1) {
                            lineItems.remove(itemIndex);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.bringToFront();
                                    progressBar.setVisibility(View.VISIBLE);
                                    new CheckoutLineItemsCall(SDKUtility.graphClient()).execute(lineItems, checkout.id).toObservable()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<Checkout>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onNext(Checkout checkout) {
                                                    onCartUpdated(checkout);
                                                }

                                                private void onCartUpdated(Checkout checkout) {
                                                    if (checkout != null) {
                                                        sdkUtility.setCheckoutNew(checkout);
                                                        webView.reload();
                                                    } else {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread. It hides the keyboard and opens the discount dialog only while
         * the fragment is added and no earlier dialog is still showing, so repeated calls do not
         * stack dialogs.
         */
        @JavascriptInterface
        public void openDialogueGiftDiscount(String couponRequired) {
            if (!isTrustedPage()) {
                return;
            }
            com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringUtils.hideKeyboard(getActivity(), rootView);
                    if (isAdded() && (discountDialog == null || !discountDialog.isShowing()))

                        showDiscountDialog();
                }
            });
        }
    }

    /**
     * Refreshes the checkout before logging a coupon or gift card event. The shipping query is
     * used when no shipping line exists yet, and the full query otherwise. The refreshed checkout
     * replaces the current one.
     */
    private void trackCheckoutEvent(String name, Bundle bundle, LinkedHashMap<String, Object> fetails) {
        Checkout checkout = sdkUtility.getCheckoutNew();

        FullCheckoutQuery checkoutQuery = new FullCheckoutQuery();
        ShippingCheckoutQuery checkoutShippingQuery = new ShippingCheckoutQuery();

        Storefront.CheckoutQueryDefinition checkoutQueryDefn = null;
        if (checkout.shippingLine == null) {
            checkoutQueryDefn = checkoutShippingQuery;
        } else {
            checkoutQueryDefn = checkoutQuery;
        }
        new CheckoutRefreshCall(SDKUtility.getNoCacheGraphClient()).execute(checkout.id, checkoutQueryDefn).toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Checkout>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Checkout checkout) {
                        onCheckoutChanged(checkout);
                    }

                    private void onCheckoutChanged(Checkout checkout) {

                        sdkUtility.setCheckoutNew(checkout);
                        Logger.debugLog("##_test", "Checkout Object updated.");
                        Checkout items = sdkUtility.getCheckoutNew();
                        if (name.equals(activity.getString(R.string.ct_discount_coupon))) {
                            // Sums the shipping discount allocations; a non-zero sum replaces the
                            // Cart config price. For example, "5.00" and "2.50" give 7.5, stored
                            // as "7.5". pushEvent set the config before this call for coupon
                            // events.
                            List<Checkout.DiscountAllocation> discountAllocations = items.discountAllocationShipping;

                            double discount_total = 0;
                            for (int i = 0; i < discountAllocations.size(); i++) {
                                discount_total = discount_total + Double.parseDouble(discountAllocations.get(i).amount);
                                Logger.debugLog("##cross_check_discount", discountAllocations.get(i).allocationMethod + ", discount:" + discountAllocations.get(i).amount);
                            }
                            if (discount_total != 0) {
                                Cart.getConfig().name = String.valueOf(discount_total);
                            }
                            if (fetails.size() > 0) {
                                String _vlue = Cart.getConfig() == null ? "0" : Cart.getConfig().name;
                                fetails.put("Price", _vlue);
                                appUtils.trackEvent(name, fetails);
                            }
                            sendCouponAnalytics(name, bundle);
                            // A coupon whose action is "Removed" clears the Cart config after its
                            // analytics are sent.
                            if (bundle.get("action").equals("Removed")) {
                                Cart.reset();
                            }
                        }
                        if (name.equals(activity.getString(R.string.ct_gift_card))) {
                            // The applied gift card whose last characters equal the last four
                            // characters of the entered code supplies the balance; if several
                            // match, the last one wins. With no match the balance stays zero.
                            String amount_used = bundle.getString("gift_card_code");
                            BigDecimal balance = BigDecimal.ZERO;
                            if (items.appliedGiftCards != null && items.appliedGiftCards.size() > 0) {
                                List<Checkout.AppliedGiftCard> giftCards = items.appliedGiftCards;
                                for (int i = 0; i < items.appliedGiftCards.size(); i++) {
                                    String last4ChartacterOfCouponCode = amount_used.substring(amount_used.length() - 4);
                                    Logger.debugLog("##_coupon_4char_code_", last4ChartacterOfCouponCode);
                                    if (last4ChartacterOfCouponCode.equals(items.appliedGiftCards.get(i).lastCharacters)) {
                                        balance = items.appliedGiftCards.get(i).amount;
                                        Logger.debugLog("##_balance_" + amount_used, balance.toString());
                                    }
                                    Logger.debugLog("##cross_check_gift_card", giftCards.get(i).lastCharacters + ", Amt Used:" + giftCards.get(i).presentmentAmount + ", Balance:" + giftCards.get(i).amount);
                                }
                            }
                            if (fetails.size() > 0) {
                                fetails.put("Balance", balance.toString());
                                appUtils.trackEvent(name, fetails);
                            }
                            bundle.putString("balance", balance.toString());
                            String lowercaseKey = name.toLowerCase();
                            lowercaseKey = lowercaseKey.replace(" ", "_");
                            appUtils.logEvent(lowercaseKey, bundle);
                        }
                    }

                    // When the refresh fails, the unchanged map is tracked anyway. The gift card
                    // log here compares against action_gift_card, and coupons send their analytics
                    // with the current Cart config.
                    @Override
                    public void onError(Throwable e) {
                        Logger.debugLog("##_test", e.getMessage());
                        appUtils.trackEvent(name, fetails);
                        if (name.equals(activity.getString(R.string.action_gift_card))) {
                            String lowercaseKey = name.toLowerCase();
                            lowercaseKey = lowercaseKey.replace(" ", "_");
                            appUtils.logEvent(lowercaseKey, bundle);
                        }
                        if (name.equals(activity.getString(R.string.ct_discount_coupon))) {
                            sendCouponAnalytics(name, bundle);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Logs a coupon event under its mapped name when one exists. The value is the Cart config
     * price, or "0" when no config is set, alongside code, action and currency from the page's
     * bundle.
     */
    private void sendCouponAnalytics(String name, Bundle bundle) {
        String _vlue = Cart.getConfig() == null ? "0" : Cart.getConfig().name;

        HashMap<String, String> parlourHashMap = buildEventNameMap();
        if (parlourHashMap.containsKey(name)) {
            name = parlourHashMap.get(name);
        }
        Bundle b = new Bundle();
        b.putString("coupon", bundle.getString("discount_code"));
        b.putString("value", _vlue);
        b.putString("action", bundle.getString("action"));
        b.putString("currency", bundle.getString("currency"));
        appUtils.logEvent(name, b);
    }

    /**
     * Kept as a field so openDialogueGiftDiscount can check whether a dialog is already showing.
     */
    BottomSheetDialog discountDialog;

    /**
     * Builds and shows the discount bottom sheet. Apply validates the code, then either applies it
     * through the page's applyDiscount function or first checks it with readDiscountCode when a
     * mobile prefix is configured. The dialog's progress state stays on until the dialog is
     * dismissed.
     */
    private void showDiscountDialog() {
        discountDialog = new BottomSheetDialog(activity);
        discountDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        discountDialog.setContentView(R.layout.dialog_offers_new);
        RelativeLayout view_progressbar = discountDialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressbar = discountDialog.findViewById(R.id.progressbar);
        TextView title = discountDialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.gift_and_discount_title));
        EditText editTxt_offer = discountDialog.findViewById(R.id.editTxt_offer);
        TextInputLayout name_TextInputLayout = discountDialog.findViewById(R.id.offer_TextInputLayout);
        name_TextInputLayout.setHint(getString(R.string.discount_hint_coupon));
        TextView btn_offer = discountDialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.shopping_cart_discount_code_apply));
        btn_offer.setAllCaps(true);
        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Codes are trimmed and lowercased before validation, so the empty check also
                    // rejects whitespace-only input.
                    String discountCode = editTxt_offer.getText().toString().trim().toLowerCase();
                    if (discountCode.isEmpty()) {
                        name_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString1 = new SpannableString(getString(R.string.discount_empty_coupon));
                        spannableString1.setSpan(new ErrorSpan(AppConstants.errorColor), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        name_TextInputLayout.setError(spannableString1);
                    } else if (!networkChecker.isConnected()) {
                        name_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString1 = new SpannableString(getString(R.string.internet_unavailble));
                        spannableString1.setSpan(new ErrorSpan(AppConstants.errorColor), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        name_TextInputLayout.setError(spannableString1);
                    } else {
                        name_TextInputLayout.setError("");
                        name_TextInputLayout.setErrorEnabled(false);
                        progressbar.setVisibility(View.VISIBLE);
                        btn_offer.setVisibility(View.INVISIBLE);
                        editTxt_offer.setEnabled(false);
                        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        String mobilePrefix = pref.getString(activity.getString(R.string.tag_mobile_discount), "");
                        boolean webViewUrl=false;
                        if (elementsJson.has("elements_json")) {
                            JSONObject item = elementsJson.getJSONObject("elements_json");
                            if (item.has("webview_url")) {
                               webViewUrl = true;
                            }
                        }
                        // The mobile discount prefix is appended unless the code already contains
                        // it or the fragment is in direct-URL mode. For example, prefix "_m" and
                        // code "save10" give "save10_m".
                        if (!discountCode.contains(mobilePrefix) && !webViewUrl)
                            discountCode = discountCode + mobilePrefix;
                        if (mobilePrefix.isEmpty()) {
                            discountDialog.dismiss();
                            // JSONObject.quote escapes the code into a JavaScript string literal
                            // for the applyDiscount call.
                            webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discountCode) + ")");
                        } else {
                            String finalDiscountCode = discountCode.replace(mobilePrefix, "");

                            // The prefixed code is checked first; if the lookup request fails, the
                            // code is applied with the prefix removed.
                            readDiscountCode(discountCode, discountDialog, () -> applyDiscountCode(finalDiscountCode));

                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }

            private void applyDiscountCode(String finalDiscountCode) {
                discountDialog.dismiss();
                webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(finalDiscountCode) + ")");
            }
        });

        discountDialog.show();

    }

    /**
     * Posts the code as json_data.discount_data to the read-discount script for this store. The
     * response is searched for a code equal to it, ignoring case. A found code is applied as
     * given; otherwise it is applied with the prefix removed. For example, "save10_m" is applied
     * when it exists, else "save10". A missing level in the response applies nothing and leaves
     * the dialog open.
     */
    private void readDiscountCode(String code, BottomSheetDialog discountDialog, ErrorCallback errorCallback) {
        JSONObject postData = new JSONObject();
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("discount_data", code);
            postData.put("json_data", json_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String endpoint = privaza.android.baselib.utils.PrefsHelper.getInstance(requireActivity()).getBaseUrl(requireActivity()) + "scripts/read-discount?store=" + AppConstants.appData.getMyshopify_domain();
        ReadDiscountRequest readDiscountRequest = new ReadDiscountRequest(requireActivity(), postData, endpoint);

        readDiscountRequest.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy can dispose of a lookup that is still running.
                        discountDisposable = d;
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        handleDiscountResponse(result);
                    }

                    private void handleDiscountResponse(JSONObject response) {
                        boolean isDiscountCodeExist = false;
                        Log.v("READ_DISCOUNT", "Response -> " + response);
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("shop")) {
                                JSONObject shop = data.getJSONObject("shop");
                                if (shop.has("priceRules")) {
                                    JSONObject priceRules = shop.getJSONObject("priceRules");
                                    if (priceRules.has("edges")) {
                                        JSONArray edges = priceRules.getJSONArray("edges");
                                        for (int i = 0; i < edges.length(); i++) {
                                            JSONObject obj = edges.getJSONObject(i);
                                            if (obj.has("node")) {
                                                JSONObject node = obj.getJSONObject("node");
                                                if (node.has("target")) {
                                                    node.getString("target");
                                                }
                                                if (node.has("discountCodes")) {
                                                    JSONObject discountCodes = node.getJSONObject("discountCodes");
                                                    if (discountCodes.has("edges")) {
                                                        JSONArray discCodeEdges = discountCodes.getJSONArray("edges");
                                                        for (int j = 0; j < discCodeEdges.length(); j++) {
                                                            JSONObject discCodeNodeObj = discCodeEdges.getJSONObject(j);
                                                            if (discCodeNodeObj.has("node")) {
                                                                JSONObject codeNode = discCodeNodeObj.getJSONObject("node");
                                                                if (codeNode.has("code")) {
                                                                    if (codeNode.getString("code").equalsIgnoreCase(code)) {
                                                                        isDiscountCodeExist = true;
                                                                    }
                                                                }
                                                            }
                                                            // Stops scanning this rule's codes at the first
                                                            // match; the outer loop then applies the code and
                                                            // stops.
                                                            if (isDiscountCodeExist) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if(isDiscountCodeExist){
                                                discountDialog.dismiss();
                                                webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(code) + ")");
                                                break;
                                            }
                                        }
                                        // Runs once every rule has been checked without a match.
                                        // It dismisses the dialog and applies the code with the
                                        // stored prefix removed.
                                        if (!isDiscountCodeExist) {
                                            discountDialog.dismiss();
                                            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                            String mobilePrefix = pref.getString(activity.getString(R.string.tag_mobile_discount), "");
                                            String finalDiscountCode = code;
                                            if (!TextUtils.isEmpty(finalDiscountCode)) {
                                                if (finalDiscountCode.contains(mobilePrefix)) {
                                                    finalDiscountCode = finalDiscountCode.replace(mobilePrefix, "");
                                                }
                                            }
                                            webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(finalDiscountCode) + ")");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only request failures reach this callback; response parsing errors are
                        // printed instead.
                        errorCallback.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Callback for a failed discount lookup. showDiscountDialog uses it to apply the code without
     * the prefix.
     */
    interface ErrorCallback {
        void onError();
    }

}
