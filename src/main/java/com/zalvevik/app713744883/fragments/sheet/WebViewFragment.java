/*
 * Hosts a web page inside a fragment and lets that page call into the app. onCreateView reads a
 * JSON feature description from the arguments and takes the page address from elements_json
 * ("webview_url", else "url"). It then either loads that address or renders HTML passed in from
 * the splash screen, and onResume can load it again by GET or by an API POST whose answer is HTML
 * or a JSON redirect. A WebViewClient turns tel:, mailto:, collection and product links into app
 * screens, and the JsBridge registered as "AndroidBridge" lets the page finish checkout, open
 * login or register screens, store data, share text, open links and ask for the device location.
 * Permission, location and activity results return through callbacks that share pending fields,
 * and runJsCallback sends answers back by filling a script template with JSON and evaluating it in
 * the page.
 */
package com.zalvevik.app713744883.fragments.sheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.PageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

import ecommerce.plobalapps.shopify.checkout.api.ApiRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Also implements LocationListener so that fetchLocation can register this fragment for location
 * updates when no last-known fix exists; onLocationChanged then answers the page.
 */
public class WebViewFragment extends BaseFragment implements LocationListener {

    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult matches it to retry
     * the dial with pendingPhoneNumber.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    /**
     * Request code for the fine-location permission; onRequestPermissionsResult matches it to
     * resume fetchLocation with pendingLocationAction.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 312;

    /**
     * Set in onAttach and used as the source context for the intents built inside the
     * WebViewClient.
     */
    private Context context;
    /**
     * When true, the next onPageFinished clears the WebView history and cache once and resets the
     * flag, so Back cannot return to pages from before a reload or re-post.
     */
    boolean clearOnFinish = false;
    private View rootView;
    private WebView webView;
    /**
     * Pending callback from the page's file input. It is filled by FileChooserChromeClient and
     * answered and cleared in onActivityResult case 1.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ValueCallback<Uri> filePathCallback;
    private Uri cameraUri = null;
    /**
     * Used as the picked file only when the chooser result comes back with no Intent data.
     */
    private String cameraPath;
    private String webViewUrl = "";
    private AppInfoHelper appInfo;
    private JSONObject requestJson, elementsJson, dataJson;
    /**
     * Defaults to true; when the arguments set is_title to false, onPageFinished pushes each
     * page's own title to the listener.
     */
    private boolean showTitle = true;
    FragmentCommunication listener;
    /**
     * Holds the full "tel:" URI of the last phone link so the call can be placed after the
     * permission is granted.
     */
    private String pendingPhoneNumber;
    private LocationManager locationManager;
    /**
     * Stays true while a location permission dialog is outstanding, so repeated page requests do
     * not open a second dialog.
     */
    private boolean locationRequested;
    /**
     * JSON text of the form {"id":..., "action":...} from the page. It is kept here so that
     * callbacks arriving later (permission result, location update) know which script to run.
     */
    private String pendingLocationAction;
    private DotProgressBar progressBar;
    /**
     * Compared with "Splash Screen" in onCreateView to decide whether responseData is rendered
     * instead of loading the URL.
     */
    private String sourcePage = "";
    private String responseData = "";
    /**
     * Script from settings.js in elements_json, injected after every finished page load.
     */
    private String pageScript = "";
    /**
     * Set from settings.reload, which defaults to true when settings exist but omit the key.
     * Without a settings object it stays false, and onResume loads only once.
     */
    private boolean reloadOnResume = false;
    /**
     * True until the first onResume load, so that load always happens even when reloadOnResume is
     * false.
     */
    private boolean pendingLoad = true;
    /**
     * Gets an entry for every URL this fragment loads and for every page that finishes loading.
     */
    private List<String> urlHistory = new ArrayList<>();
    /**
     * Holds the POST subscriptions so onDestroyView can dispose them and no response reaches a
     * destroyed WebView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated first, because setupWebView looks up its views in rootView.
        rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
        setHasOptionsMenu(true);
        setupWebView();
        Bundle bundle = getArguments();
        appInfo = AppInfoHelper.getInstance();
        String feature_data = "";
        // Any exception in this block, for example missing feature_details or elements_json,
        // silently skips the remaining steps; the view is still returned with the defaults in
        // place.
        try {
            feature_data = bundle.getString("feature_details");
            if (bundle.containsKey("is_title")) {
                showTitle = bundle.getBoolean("is_title");
            }
            if (bundle.containsKey("SOURCE PAGE")) {
                sourcePage = bundle.getString("SOURCE PAGE");
            }
            if (bundle.containsKey("response_data")) {
                responseData = bundle.getString("response_data");
            }
            // The hosting activity must implement FragmentCommunication. A failed cast ends the
            // try block before any page is loaded.
            listener = (FragmentCommunication) activity;
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // feature_details is JSON text whose elements_json object is required, while data_json
            // is optional and later sent along with POST requests.
            requestJson = new JSONObject(feature_data);
            elementsJson = requestJson.getJSONObject("elements_json");
            if (requestJson.has("data_json"))
                dataJson = requestJson.getJSONObject("data_json");

            // Must run after elementsJson is assigned, because the settings are read from it.
            readSettings();
            setupWebView();

            if ((elementsJson.has("webview_url"))) {
                webViewUrl = elementsJson.getString("webview_url");
            } else if ((elementsJson.has("url"))) {
                webViewUrl = elementsJson.getString("url");
            }
            webView.setVisibility(View.VISIBLE);
            // Pre-fetched HTML is rendered only when all three hold: the source page is "Splash
            // Screen" (case-insensitive), responseData is non-empty, and sourcePage is set.
            // Otherwise the URL is loaded directly. The HTML is rendered with webViewUrl as its
            // base URL so relative links and resources resolve against that address.
            if (TextUtils.isEmpty(sourcePage) || !sourcePage.equalsIgnoreCase("Splash Screen") || TextUtils.isEmpty(responseData)) {
                webView.loadUrl(webViewUrl);
            } else {
                urlHistory.add(webViewUrl);
                webView.loadDataWithBaseURL(webViewUrl, responseData, "text/html; charset=UTF-8", null, webViewUrl);
            }
            // The back-key handler, the screen tracking and the full-screen check are set up only
            // when an address was found in elements_json.
            if (!TextUtils.isEmpty(webViewUrl)) {
                webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back steps through the WebView history when one exists. Returning false
                        // otherwise lets the activity handle Back, so the screen closes from the
                        // first page.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                trackScreen(getString(R.string.tag_analytics_webview));
                // A screen_type of exactly "full" hides the activity's action bar.
                if (elementsJson.has("screen_type") && elementsJson.get("screen_type").equals("full")) {
                    hideActionBar();
                }
            }
        } catch (Exception e) {
        }
        // The PageLoader is attached unless the stored trigger type is "triggered".
        if (!isTriggered()) {
            PageLoader.attach(activity, this);
        }
        return rootView;
    }

    /**
     * Reads the "Type" preference with a default of "automatic" and compares it
     * case-insensitively, so "Triggered" also counts.
     */
    private boolean isTriggered() {
        String triggerType = sharedPreferences.getString("Type", "automatic");
        return triggerType.equalsIgnoreCase("triggered");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads only a URL-based page; pages rendered from responseData are never reloaded
            // here. After the first load it reloads on each resume only if reloadOnResume is set.
            if (!TextUtils.isEmpty(webViewUrl) && TextUtils.isEmpty(responseData)) {
                if (!pendingLoad && !reloadOnResume) {
                    return;
                }
                // request_method defaults to GET. Values other than exactly "GET" or "POST" load
                // nothing, although pendingLoad is still cleared.
                String request_method = "GET";
                if ((elementsJson.has("request_method"))) {
                    request_method = elementsJson.getString("request_method");
                }
                // Set before the load so the history from before this reload is dropped once the
                // new page finishes.
                clearOnFinish = true;
                if (request_method.equals("GET")) {
                    if (!webViewUrl.contains("http"))
                        webViewUrl = "http://" + webViewUrl;
                    urlHistory.add(webViewUrl);
                    webView.loadUrl(webViewUrl);
                } else if (request_method.equals("POST")) {
                    // A POST is sent through ApiRequest rather than by the WebView. Its response
                    // is shown by postRequest's observer.
                    postRequest(elementsJson);
                }
                pendingLoad = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Disposes pending POST responses and stops location updates, so no callback touches views
        // that are gone.
        disposables.clear();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added so far, so this screen shows an empty options menu.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setupWebView() {
        // Looks up the views in rootView, so it can only run after onCreateView has inflated it.
        webView =  rootView.findViewById(R.id.webview_1_webview);
        progressBar = rootView.findViewById(R.id.webview_1_progressBar);
        // JavaScript must be on for the page's own scripts and for the AndroidBridge interface
        // added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        JsBridge jsBridge = new JsBridge(getContext());
        // The page reaches the JsBridge methods as window.AndroidBridge. Only methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(jsBridge, "AndroidBridge");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // DOM storage plus file and content access let pages use localStorage and let the file
        // input return content URIs from the chooser.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new FileChooserChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("WebPg-", "shouldOverrideUrlLoading: url >>> " + url);

                Uri uri = Uri.parse(url);
                // The base is the path without its last segment. For example,
                // "/products/red-shirt" gives "/products/", which selects the product branch below
                // with the handle "red-shirt".
                String baseUrl = getUrlBase(uri);
                if (url.startsWith("tel:")) {
                    // Stored before dialing because dialPhone may first have to ask for the
                    // permission and retry later.
                    pendingPhoneNumber = url;
                    dialPhone(pendingPhoneNumber);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } else if (baseUrl.endsWith("/collections/")) {
                    // Collection and product links are stopped and opened as native screens, with
                    // the last path segment passed as the category or product handle.
                    webView.stopLoading();
                    String productHandle = uri.getLastPathSegment();
                    Intent i = new Intent(context, ProductActivity.class);
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setHandle(productHandle);
                    i.putExtra(getString(R.string.categorymodel), categoryModel);
                    startActivity(i);
                    return true;
                } else if (baseUrl.endsWith("/products/")) {
                    webView.stopLoading();
                    String productHandle = uri.getLastPathSegment();
                    Intent i = new Intent(context, ProductDetailsActivity.class);
                    ProductModel productModel = new ProductModel();
                    productModel.setProductHandle(productHandle);
                    i.putExtra("TAG", productModel);
                    startActivity(i);
                    return true;
                }
                return false;
            }

            public void onPageFinished(WebView view, final String url) {
                // Records every finished page, including redirects and pages rendered from data.
                urlHistory.add(url);
                // The settings script is injected on every finished page, not only the first one.
                if (!TextUtils.isEmpty(pageScript)) {
                    webView.evaluateJavascript(pageScript, null);
                }

                if (clearOnFinish) {
                    clearOnFinish = false;
                    webView.clearHistory();
                    webView.clearCache(true);
                }
                // Restores the view state that the POST re-submit paths set, where the progress
                // bar was shown and the WebView hidden.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if (!showTitle) {
                    String title = view.getTitle();
                    listener.onTitleChanged("", title);
                }
            }
        });
    }

    private void readSettings() {
        // Without a settings object, pageScript stays empty and reloadOnResume keeps its false
        // default.
        if (elementsJson.has("settings")) {
            try {
                JSONObject settingsJson = elementsJson.getJSONObject("settings");
                pageScript = settingsJson.optString("js", "");
                reloadOnResume = settingsJson.optBoolean("reload", true);

                Logger.info("WebPg-", "getCSSInfo: " + pageScript);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, such as a host that is not a BaseActivity or has no action bar, is ignored and
     * the bar stays visible.
     */
    private void hideActionBar() {
        try {
            ((BaseActivity) getActivity()).getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }

    /**
     * Logs a screen-view analytics event with a platform macro. A failure is sent as an error
     * report instead of being thrown.
     */
    private void trackScreen(String screenName) {
        try {
            JSONObject featureJson = new JSONObject();
            featureJson.put(getString(R.string.tag_analytics_feature_name), screenName);
            featureJson.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> data = new HashMap();
            data.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(data, featureJson);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    // Returns the URL path without its last segment, except for search queries
    private String getUrlBase(Uri uri) {
        // A null Uri gives "", which matches neither link branch in shouldOverrideUrlLoading.
        if (uri != null) {
            String urlPath = "";
            String lastPath = "";
            if (uri.getPath() != null)
                urlPath = uri.getPath();
            if (uri.getLastPathSegment() != null)
                lastPath = uri.getLastPathSegment();

            String shortUrl = uri.toString();
            String endPath = shortUrl.substring(shortUrl.lastIndexOf("/") + 1);

            if (lastPath != null) {
                Logger.debug("WebPg-", "shouldOverrideUrlLoading: path >> " + urlPath + " lastpath >> " + lastPath + " lastIndexPath >> " + endPath);

                if(!endPath.equalsIgnoreCase(lastPath) && endPath.toLowerCase().startsWith("search?")){

                }else
                urlPath = urlPath.replace(lastPath, "");
            }
            return urlPath;
        } else {
            return "";
        }
    }

    /**
     * phoneNo is the full "tel:" URI, so Uri.parse gives the ACTION_CALL target directly. Without
     * the permission, only the request is made and the call waits for onRequestPermissionsResult.
     */
    private void dialPhone(String phoneNo) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(),
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNo));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE:
                // Dials again only on a grant. A denial drops the pending number's call without
                // any notice to the page.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(pendingPhoneNumber);
                }
                break;
            case LOCATION_PERMISSION_REQUEST: {
                // Cleared on any result, so a later page request may ask again. A granted result
                // resumes the stored callback.
                locationRequested = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation(pendingLocationAction);
                }
                break;
            }
        }
    }

    /**
     * Posts the feature data to a server and shows the result. It is used on resume for POST pages
     * and after a login or register result.
     */
    public void postRequest(JSONObject fulfillObject) {
        try {
            String postUrl = webViewUrl;
            // The target is taken from "url" when it is non-empty, else from "webview_url", else
            // from webViewUrl. If "url" is empty or absent and "webview_url" is missing, getString
            // throws and the outer catch ends the method without sending anything.
            if ((fulfillObject.has("url") && fulfillObject.getString("url") != null && !fulfillObject.getString("url").equals(""))) {
                postUrl = fulfillObject.getString("url");
            } else if (fulfillObject.getString("webview_url") != null && !fulfillObject.getString("webview_url").equals("")) {
                postUrl = fulfillObject.getString("webview_url");
            }
            JSONObject jsonData = new JSONObject();
            // Modifies the passed object itself, so elementsJson keeps a fulfilled_data entry
            // after a POST. The body becomes {"json_data": fulfillObject}.
            if (dataJson != null) {
                fulfillObject.put("fulfilled_data", dataJson);
            }
            jsonData.put("json_data", fulfillObject);
            JSONObject jsonHeaders = new JSONObject();
            try {
                jsonHeaders.put("Version-No", String.valueOf(118L));
            } catch (Exception e) {
            }
            // Captured because the lambda-like observer below needs an effectively final copy to
            // use as the base URL for rendered HTML.
            String finalPostUrl = postUrl;
            disposables.add(new ApiRequest(postUrl, jsonData, jsonHeaders)
                    .getObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver() {

                        @Override
                        public void onNext(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            // An empty response leaves the view as it was.
                            if (!TextUtils.isEmpty(response)) {
                                String responseType = "html";
                                // response_type defaults to "html". Only the exact value "json"
                                // selects the redirect branch.
                                if (!fulfillObject.isNull("response_type")) {
                                    try {
                                        responseType = fulfillObject.getString("response_type");
                                    } catch (Exception e) {
                                    }
                                }
                                if (responseType.equals("json")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A JSON reply is used only for its "url" field, which is
                                        // then loaded. A reply without it is ignored.
                                        if (jsonObject.has("url")) {
                                            String url = jsonObject.getString("url");
                                            urlHistory.add(url);
                                            webView.loadUrl(url);
                                            progressBar.bringToFront();
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // HTML replies are rendered with the POST URL as the base URL
                                    // so relative links resolve against it.
                                    webView.loadDataWithBaseURL(finalPostUrl, response, "text/html; charset=UTF-8", null, finalPostUrl);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure, the progress view is hidden and the WebView shown again,
                            // so the screen is not left blank.
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location != null) {
                // Updates stop after the first non-null fix, so the page gets at most one answer
                // per request.
                locationManager.removeUpdates(this);
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(activity, Locale.getDefault());
                // Asks for one address. An empty list makes get(0) throw, and the catch drops the
                // update with no answer to the page.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The page is answered only when the address has a postal code and a stored
                // callback exists.
                if (addresses.get(0).getPostalCode() != null) {
                    String script = pendingLocationAction;
                    if (!TextUtils.isEmpty(script)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("address_line_1", addresses.get(0).getAddressLine(0));
                        jsonObject.put("sub_area", addresses.get(0).getSubAdminArea());
                        jsonObject.put("country_code", addresses.get(0).getCountryCode());
                        jsonObject.put("postal_code", addresses.get(0).getPostalCode());
                        jsonObject.put("country_name", addresses.get(0).getCountryName());
                        jsonObject.put("latitude", addresses.get(0).getLatitude());
                        jsonObject.put("longitude", addresses.get(0).getLongitude());
                        runJsCallback(script, jsonObject);
                    }
                }
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppLogger.log("WebPg-" + "onActivityResult-" + "requestCode-" + requestCode);
            switch (requestCode) {
                // Code 1 is the image chooser started by FileChooserChromeClient. With RESULT_OK,
                // a missing Intent means the camera path is used, otherwise the returned data
                // string. Cancel or no data yields null.
                case 1:
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            if (cameraPath != null) {
                                results = new Uri[]{Uri.parse(cameraPath)};
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    // The callback is always answered, even with null, and then cleared so the
                    // page can open the chooser again.
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                    break;
                case 2:
                    if (filePathCallback == null)
                        return;
                    Uri uri = null;

                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            uri = data == null ? cameraUri : data.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                    break;
                // Code 201 is the LoginActivity started by redirectTo. Only a "login" extra of 10
                // continues; any other value or a missing Intent does nothing.
                case 201:
                    if (data != null) {
                        int log = data.getIntExtra("login", 0);
                        if (log == 10) {
                            JSONObject infoJson = AppInfoHelper.getInstance().getCustomerDetails(activity, (AddressModel) null);
                            // Copies every customer-detail key into elementsJson, overwriting keys
                            // with the same name, so the next POST carries the signed-in customer.
                            Iterator<String> keys = infoJson.keys();
                            while (keys.hasNext()) {
                                try {
                                    String key = keys.next();
                                    Object value = infoJson.get(key);
                                    elementsJson.put(key, value);
                                } catch (Exception e) {
                                }
                            }
                            // The WebView is hidden behind the progress bar until onPageFinished
                            // shows it again. clearOnFinish drops the pre-login history from Back.
                            progressBar.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            clearOnFinish = true;
                            postRequest(elementsJson);
                        }
                    }
                    break;
                // Code 202 is the register screen from redirectTo. It follows the same flow as
                // 201, keyed by the "register" extra.
                case 202:
                    if (data != null) {
                        int log = data.getIntExtra("register", 0);
                        if (log == 10) {
                            JSONObject infoJson = AppInfoHelper.getInstance().getCustomerDetails(activity, (AddressModel) null);
                            Iterator<String> keys = infoJson.keys();
                            while (keys.hasNext()) {
                                try {
                                    String key = keys.next();
                                    Object value = infoJson.get(key);
                                    elementsJson.put(key, value);
                                } catch (Exception e) {
                                }
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            clearOnFinish = true;
                            postRequest(elementsJson);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any unexpected failure while handling a result is sent as an error report rather
            // than crashing the fragment.
            new ErrorReportTask(activity, e, ErrorConstants.TITLE,
                    ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Opens a system chooser for the page's file inputs and routes the result through
     * onActivityResult code 1.
     */
    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null before it is replaced, so
            // that request ends instead of being left open.
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallbacks = filePathCallback;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only image content is offered, whatever types the page's input accepts, and no extra
            // initial intents such as a camera capture are added.
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray = new Intent[0];
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, 1);

            return true;
        }
    }

    /**
     * Methods exposed to the page's JavaScript. They run on a WebView background thread, not the
     * UI thread. Every method except shareData first checks isShownPageOf(webView, webViewUrl) and
     * does nothing when that check fails.
     */
    public class JsBridge extends JsBridgeBase {
        private Context context;

        public JsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void success(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Expects JSON with "order_name" or, failing that, "order_id". For example,
            // {"order_id":"1042"} finishes the activity with orderId "1042" and payment mode
            // "Other".
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            Handler handler = new Handler();
            // The result is handled after a one-second delay, and the activity is closed only when
            // an order name was found.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String order_name = "";
                        if (!jsonObject.isNull("order_name")) {
                            order_name = jsonObject.getString("order_name");
                        } else if (!jsonObject.isNull("order_id")) {
                            order_name = jsonObject.getString("order_id");
                        }
                        if (!TextUtils.isEmpty(order_name)) {
                            Intent intent = new Intent();
                            String payment_mode = "Other";
                            if (!jsonObject.isNull("payment_mode")) {
                                payment_mode = jsonObject.getString("payment_mode");
                            }
                            // One payment_mode value fills the id, label and name alike, and goes
                            // back to the caller with the order id as RESULT_OK.
                            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                            paymentOptionsModel.setId(payment_mode);
                            paymentOptionsModel.setLabel(payment_mode);
                            paymentOptionsModel.setName(payment_mode);
                            intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                            intent.putExtra("orderId", order_name);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void redirectTo(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                String app_feature_id = "";
                if (jsonObject.has("app_feature_id")) {
                    app_feature_id = jsonObject.getString("app_feature_id");
                }
                // A missing app_feature_id gives "", which matches no case, so unknown or absent
                // ids do nothing.
                switch (app_feature_id) {
                    case "loginscreen":
                        // LoginActivity is started only when openCustomLogin returns false. Its
                        // result comes back to onActivityResult as 201.
                        if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "previousmenu":
                        // Marks the session inactive before closing the host activity.
                        AppConfig.sessionActive = false;
                        activity.finish();
                        break;
                }
            } catch (Exception e) {
            }
        }


        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void checkLocationPermission(final String action) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            // action is the {"id","action"} JSON later used by runJsCallback. It is stored first
            // so permission and location callbacks can reply.
            requestLocation(action);
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void webviewStoreData(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            // Non-empty text is handed to AppInfoHelper.store as-is, and any failure is ignored.
            if (!TextUtils.isEmpty(json)) {
                try {
                    appInfo.store(activity, json);
                } catch (Exception e) {
                }
            }
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void getFeatureData(final String callback_action) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            try {
                // Reads the preference file named after the package, where "webview_data" is
                // expected under that key.
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                AppInfoHelper appInfor = AppInfoHelper.getInstance();
                JSONObject jsonData = new JSONObject();
                JSONObject infoJson = appInfor.getCustomerDetails(context.getApplicationContext(), (AddressModel) null);
                // The reply has the form {"json_data": customer details plus "screen":"Splash
                // Screen" and, when stored, "webview_data"}. It is sent only when a callback
                // template was given.
                infoJson.put("screen", "Splash Screen");
                String webviewData = prefs.getString("webview_data", "");
                if (!TextUtils.isEmpty(webviewData)) {
                    infoJson.put("webview_data", webviewData);
                }
                jsonData.put("json_data", infoJson);
                if (!TextUtils.isEmpty(callback_action)) {
                    runJsCallback(callback_action, jsonData);
                }
            } catch (Exception e) {
            }
        }

        @Override
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void shareData(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Offers the text to any app that accepts plain-text ACTION_SEND through a system
            // chooser. No page check is made here.
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, data);
                startActivity(Intent.createChooser(share, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception ex) {
            }
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void openURLNew(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, webViewUrl)) {
                return;
            }
            try {
                // type picks how "url" opens: "browser" opens a Custom Tab, "dialog" does nothing,
                // and "in_app" opens a new container screen. An empty url or an unknown type does
                // nothing.
                JSONObject jsonObject = new JSONObject(json);
                String type = "";
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }

                String url = "";
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }

                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri browserUri = Uri.parse(url);
                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                            // The Custom Tab toolbar uses the app theme color and the app's back
                            // arrow as its close icon.
                            int colorResource = appUtils.getThemeColor();
                            builder.setToolbarColor(colorResource);
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            builder.build().launchUrl(activity, browserUri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "dialog":
                            break;
                        case "in_app":
                            // Builds a feature_details payload in the same shape onCreateView
                            // reads, with elements_json.webview_url set, so the new
                            // MainActivityContainer can show the URL in its own web screen.
                            AppInfoHelper appInfoHelper = new AppInfoHelper();
                            JSONObject featureObj = new JSONObject();
                            try {

                                String feature_name = "";
                                if (!jsonObject.isNull("title")) {
                                    feature_name = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(feature_name)) {
                                    featureObj.put("feature_name", feature_name);
                                } else {
                                    featureObj.put("feature_name", "");
                                }
                                featureObj.put("container_id", "4");
                                JSONObject appDetails = appInfoHelper.getAppDetails(activity);
                                featureObj.put("app_details", appDetails);
                                JSONObject elementJson = new JSONObject();
                                elementJson.put("webview_url", url);
                                featureObj.put("elements_json", elementJson);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureObj.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is stored before any branch so the permission result path can reuse it. While a
     * request is outstanding, further calls only replace the stored callback.
     */
    private void requestLocation(String callback_action) {
        pendingLocationAction = callback_action;
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(!locationRequested){
                locationRequested = true;
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST);
            }
        } else {
            fetchLocation(callback_action);
        }
    }

    private void fetchLocation(String callback_action) {
        if (locationManager != null) {
            // Uses the first enabled provider, in returned order, that has a last-known fix. It
            // does not choose the newest or most accurate one.
            List<String> providers = locationManager.getProviders(true);
            Location lastLocation = null;

            for (String localManage : providers) {
                Location location = locationManager.getLastKnownLocation(localManage);
                if (location != null) {
                    lastLocation = location;
                    break;
                }
            }
            if (lastLocation != null) {
                try {
                    Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                    // An empty argument falls back to the stored callback, which is the case after
                    // a permission grant. An empty address list throws at get(0) and ends
                    // silently.
                    if (addresses != null) {
                        if (TextUtils.isEmpty(callback_action))
                            callback_action = pendingLocationAction;

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("address_line_1", addresses.get(0).getAddressLine(0));
                        jsonObject.put("sub_area", addresses.get(0).getSubAdminArea());
                        jsonObject.put("country_code", addresses.get(0).getCountryCode());
                        jsonObject.put("postal_code", addresses.get(0).getPostalCode());
                        jsonObject.put("country_name", addresses.get(0).getCountryName());
                        jsonObject.put("latitude", addresses.get(0).getLatitude());
                        jsonObject.put("longitude", addresses.get(0).getLongitude());

                        if (!TextUtils.isEmpty(callback_action)) {
                            runJsCallback(callback_action, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            } else {
                // With no cached fix, updates are requested from both network and GPS (10000 ms
                // minimum interval, 0 m distance). onLocationChanged answers on the first fix and
                // removes them.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            }
        }
    }

    /**
     * callback_action is JSON such as {"id":"a","action":"javascript:onLoc(jsonData)"}. With
     * {"postal_code":"12345"} it runs onLoc({"postal_code":"12345"}).
     */
    private void runJsCallback(String callback_action, JSONObject addressObject) {
        try {
            JSONObject jsonObject = new JSONObject(callback_action);
            String callback_id = "";
            if (jsonObject.has("id")) {
                callback_id = jsonObject.getString("id");
            }
            String javascript = "";
            if (jsonObject.has("action")) {
                javascript = jsonObject.getString("action");
            }
            // The "jsonData" placeholder takes precedence. Only when it is absent is "all_data"
            // replaced instead. Every occurrence of the placeholder is replaced, and the
            // "javascript:" prefix is stripped because evaluateJavascript takes bare script.
            if (javascript.contains("jsonData")) {
                javascript = javascript.replace("jsonData", addressObject.toString());
                javascript = javascript.replace("javascript:", "");
                String finalJavascript = javascript;
                // Posted to the WebView because bridge and location callbacks may arrive off the
                // UI thread, while WebView calls must run on it.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(finalJavascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
            } else {
                javascript = javascript.replace("all_data", addressObject.toString());
                javascript = javascript.replace("javascript:", "");
                String finalJavascript = javascript;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(finalJavascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for the WebViewClient intents, which use this context instead of the activity
        // field.
        this.context = context;
    }

    /**
     * Always returns false for this screen.
     */
    public boolean isOverlayEnabled() {
        return false;
    }
}
