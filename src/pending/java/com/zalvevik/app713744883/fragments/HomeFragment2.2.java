package com.zalvevik.app713744883.fragments;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.browser.BrowserLauncher;
import ecommerce.plobalapps.shopify.checkout.api.ApiRequest;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.utils.AppPreferences;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ShopConfig;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Home fragment that turns banner taps into screen launches and embeds web-view layouts.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private AppInfoHelper appInfoHelper;


    boolean isLoading = false;

    public boolean isRefreshing = false;
    public boolean isEmpty = false;

    private RelativeLayout rootLayout;

    private LocationManager locationManager;

    private ArrayList<IntegrationsModel> integrations;

    private CartManager wishlistManager;

    private PAEventLogger eventLogger;
    private FragmentCommunication fragmentCommunication;

    public ArrayList<LayoutModel> layoutModels;

    private boolean layouts_loaded;

    private final Messenger messenger = new Messenger(new MessageHandler());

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
                    androidx.browser.a.c_2.a_2 intentBuilder =
                            new androidx.browser.a.c_2.a_2();

                    intentBuilder.a(appPreferences.getThemeColor());
                    intentBuilder.a(true);
// set custom back arrow.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                    intentBuilder.a(bitmap);
                    intentBuilder.a();
                    androidx.browser.a.c_2 customTabsIntent = intentBuilder.b();
                    customTabsIntent.a(getActivity(), uri);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent;
                intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appInfoHelper.getProductDetails(bannerModel));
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

                    String pref = appPreferences.getFeatureDetails(featureId);
                    if (!TextUtils.isEmpty(pref)) {
                        JSONObject details = new JSONObject(pref);

                        // Both keys must be present. A missing one throws, and the catch below
                        // ends the click with no screen and no event.
                        String app_feature_id = details.getString("app_feature_id");
                        String feature_id = details.getString("feature_id");
                        if (appPreferences.hasFeature(app_feature_id)) {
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
                fragmentCommunication.openFeature(app_feature_id, "home_page", configModel);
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
            JSONObject appInfo = appInfoHelper.getAppInfo(activity.getApplicationContext(), addressModel);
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
                    apiRequest.toObservable().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.c()).a(new io.a.f.a_2() {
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

}
