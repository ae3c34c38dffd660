package com.zalvevik.app713744883.checkout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.services.DeviceInitHandler;
import com.zalvevik.app713744883.services.RegisterDeviceTask;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.PrefsHelper;

/**
 * App details and start requests:
 * 1 app details (init on the maker's server, optionally for a preview code),
 * 14 the store's currency, 24 clear cached content, 42 customer-account setting,
 * 60 select a currency, 61 app launched (register the device for push),
 * 55/56 the products of a home page section.
 */
class AppRequests {

    static boolean handle(AppInfoHelper hub, AppInfoHelper.Request request) {
        switch (request.what) {
            case 1:
                requestAppDetails(hub, request);
                return true;
            case 14:
                requestShopCurrency(request);
                return true;
            case 24:
                clearCachedContent(request.context);
                request.reply(loginStateBundle(request, true));
                return true;
            case 42:
                replyCustomerAccount(request);
                return true;
            case 60:
                selectCurrency(request);
                return true;
            case 61:
                registerDevice(request);
                return true;
            case 55:
            case 56:
                loadSectionProducts(request);
                return true;
            default:
                return false;
        }
    }

    /**
     * Svc 1, bundle {app_details: JSON string with app_id and api_key, ID: preview code or none}.
     * DeviceInitHandler GETs base URL + init and answers code 1 {REQUEST_STATUS, RESPONSE}; it
     * broadcasts force-update and maintenance. The answer passes through here first: a 200/0
     * answer's "app" object is read into AppGlobals (and its store settings), so the screen sees
     * the details when it gets reply 1; then the content cached for the earlier details is cleared
     * and code 24 follows (ReviewActivity launches on 24). Free-trial-expired (402), force-update
     * (426) and maintenance answers reach the screen unchanged, and no 24 follows them.
     */
    private static void requestAppDetails(final AppInfoHelper hub, final AppInfoHelper.Request request) {
        JSONObject appDetails = null;
        String detailsText = request.data.getString("app_details", "");
        if (!TextUtils.isEmpty(detailsText)) {
            try {
                appDetails = new JSONObject(detailsText);
            } catch (Exception ignored) {
                appDetails = null;
            }
        }
        if (appDetails == null || !appDetails.has("api_key")) {
            appDetails = hub.getAppDetails(request.context);
        }
        String code = request.data.getString("ID", "");

        Messenger passThrough = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData() == null ? new Bundle() : new Bundle(msg.getData());
                boolean ready = data.getBoolean("REQUEST_STATUS") && applyAppDetails(hub, request, data.getString("RESPONSE", ""));
                request.reply(msg.what, data);
                if (ready) {
                    clearCachedContent(request.context);
                    request.reply(24, loginStateBundle(request, true));
                }
            }
        });
        new DeviceInitHandler(passThrough, request.context, appDetails, code).sendInitRequest();
    }

    /**
     * The layout of the search integration the details switch on ("search_v1.1" lists keyword and
     * category suggestions above the products); "" (the grid) when none is on.
     */
    private static String searchLayout(JSONObject app) {
        org.json.JSONArray integrations = app.optJSONArray("integrations");
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration != null && "search".equals(integration.optString("feature")) && integration.optBoolean("enabled", true)) {
                return integration.optString("layout_id");
            }
        }
        return "";
    }

    /** Reads a 200/0 init answer into AppGlobals; true when it was one. */
    private static boolean applyAppDetails(AppInfoHelper hub, AppInfoHelper.Request request, String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("status") != 200 || object.optInt("error", 1) != 0) {
                return false;
            }
            JSONObject app = object.optJSONObject("app");
            if (app == null) {
                return false;
            }
            AppGlobals.applyAppDetails(app);
            // The more page lists the store's policies only under this stored switch; the listing
            // opens the filter screen of the details' filter_version; the login screen reads the
            // details' "social_login" (its sign-in buttons) under integrations+tag_analytics_login; the
            // search screen its layout under integrations+search+layout_id; the tab menu's drawer its
            // rows under drawer_arrangement.
            request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean(request.getString(R.string.tag_more), true)
                    .putBoolean(request.getString(R.string.tag_isNativeCheckout), !"web".equalsIgnoreCase(privaza.android.baselib.utils.ErrorConstants.checkoutVersion)) // as request 16 get_view_type
                    .putString(request.getString(R.string.integrations) + request.getString(R.string.tag_analytics_login),
                            new JSONObject().put("social_login", app.opt("social_login")).toString())
                    .putString(request.getString(R.string.integrations) + request.getString(R.string.search) + "layout_id", searchLayout(app))
                    .putString("filter_version", app.optString("filter_version"))
                    .putString("drawer_arrangement", app.optString("drawer_arrangement"))
                    .putString("m-p-sct_ky", app.optString("multipass_secret")).apply(); // LoginActivity's Multipass secret
            // The product cards' action rows per screen ("product_actions": {home, plp, search}),
            // which the home, listing and search screens read from the settings.
            JSONObject actions = app.optJSONObject("product_actions");
            if (actions != null) {
                android.content.SharedPreferences.Editor settings = request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).edit();
                settings.putString(request.getString(R.string.product_actions_home), actions.optString("home", ""))
                        .putString(request.getString(R.string.product_actions_plp), actions.optString("plp", ""))
                        .putString(request.getString(R.string.product_actions_search), actions.optString("search", "")).apply();
            }
            // The screens' layouts ("screen_layouts": {screen tag: {layout_id, fallback_layout_id}}), which
            // the profile, menus and deep links read as <screen tag>layout_id and <screen tag>fallback_layout_id.
            JSONObject screens = app.optJSONObject("screen_layouts");
            if (screens != null) {
                android.content.SharedPreferences.Editor settings = request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).edit();
                for (java.util.Iterator<String> keys = screens.keys(); keys.hasNext(); ) {
                    String screen = keys.next();
                    JSONObject layout = screens.getJSONObject(screen);
                    settings.putString(screen + "layout_id", layout.optString("layout_id", "0"))
                            .putString(screen + "fallback_layout_id", layout.optString("fallback_layout_id", "0"));
                }
                settings.apply();
            }
            // The shopper's language: the one picked on the more page (stored as multi_language),
            // else the first of the more feature's languages; a pick there is compared with it.
            // The currency picked there (tag_selected_currency) is read back too.
            String picked = request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).getString("multi_language", "");
            String currency = request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).getString(request.getString(R.string.tag_selected_currency), "");
            if (!TextUtils.isEmpty(currency)) {
                AppGlobals.appDetails.setSelectedCurrency(CurrencyModel.fromJson(new JSONObject(currency)));
            }
            JSONObject more = Utility.getInstance(request.context).getConfig(request.getString(R.string.config_shop_more));
            org.json.JSONArray languages = more == null || more.optJSONObject("elements_json") == null ? null : more.optJSONObject("elements_json").optJSONArray("languages");
            if (!TextUtils.isEmpty(picked)) {
                AppGlobals.appDetails.setSelectedLanguage(LanguageModel.fromJson(new JSONObject(picked)));
            } else if (languages != null && languages.length() > 0) {
                LanguageModel first = new LanguageModel();
                first.setCountry_code(languages.getJSONObject(0).optString("value"));
                first.setName(languages.getJSONObject(0).optString("label"));
                AppGlobals.appDetails.setSelectedLanguage(first);
            }
            JSONObject dependency = app.optJSONObject("dependency_json");
            if (dependency != null && dependency.optJSONObject("ecomm") != null) {
                JSONObject ecomm = dependency.optJSONObject("ecomm");
                if (ecomm.has("platform")) {
                    AppGlobals.appDetails.setPlatform(ecomm.optString("platform"));
                }
                hub.updateEcommerce(request.context, ecomm, false);
            }
            // The cart screen reads its page config (coupons, gift cards, integrations) from the kept answer.
            new GetConfigHandler(request.context, request.getString(R.string.cart), null).sendRequest()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(config -> { }, error -> { });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Forgets the pages, policies, banners and product lists kept from the earlier details. */
    static void clearCachedContent(android.content.Context context) {
        CartManager.pageResponseCache = null;
        CartManager.policiesResponseCache = null;
        CartManager.productsUpdated = false;
        CartManager.featuredUpdated = false;
        CartManager.smartBannersUpdated = false;
        CartManager.customBannersUpdated = false;
        CartManager.productsEnded = false;
        CartManager manager = CartManager.getInstance(context);
        manager.setSmartBanners(new ArrayList<BannerModel>());
        manager.setCustomBanners(new ArrayList<BannerModel>());
        manager.setCollectionsLoaded(false);
    }

    /** {REQUEST_STATUS, is_user_loged_in} (MorePageFragment reads the login flag from 23/24). */
    static Bundle loginStateBundle(AppInfoHelper.Request request, boolean status) {
        Bundle b = request.statusBundle(status);
        b.putBoolean(request.getString(R.string.is_user_loged_in), Utility.getInstance(request.context).IsUserLoggedIn());
        return b;
    }

    /**
     * Svc 14: the store's currency from the Storefront (shop.paymentSettings.currencyCode) into
     * the app details. Reply 14 {REQUEST_STATUS}.
     */
    private static void requestShopCurrency(final AppInfoHelper.Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject data = SDKUtility.graphClient().queryGraph(
                            "{ shop { moneyFormat paymentSettings { currencyCode } } }", null);
                    String currency = data.getJSONObject("shop").getJSONObject("paymentSettings").getString("currencyCode");
                    if (!TextUtils.isEmpty(currency)) {
                        AppGlobals.appDetails.setCurrency(currency);
                        ok = true;
                    }
                } catch (Exception e) {
                    ok = false;
                }
                request.replyStatus(ok);
            }
        }).start();
    }

    /**
     * Svc 42: the customer-account setting ("required", "optional", "disabled") of the app
     * details. Reply 42 {REQUEST_STATUS: whether it is known, customer_account}.
     */
    private static void replyCustomerAccount(AppInfoHelper.Request request) {
        String setting = Utility.getInstance(request.context).getCustomerAccountSettings();
        Bundle b = request.statusBundle(!TextUtils.isEmpty(setting));
        b.putString("customer_account", setting == null ? "" : setting);
        request.reply(b);
    }

    /**
     * Svc 60, bundle {ID: CurrencyModel, tag_position: int} (MorePageFragment) or empty
     * (ReviewActivity, selected currency without a rate). The currency becomes the selected one;
     * one without a rate gets it from the maker's server (GET currency-rate?currency=code:
     * {rate}), and the money formatting converts the store's prices by it.
     * Reply 60 {REQUEST_STATUS, ID, tag_position}; false when no rate could be read.
     */
    private static void selectCurrency(final AppInfoHelper.Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CurrencyModel currency = null;
                try {
                    currency = request.data.getParcelable("ID");
                } catch (Exception ignored) {
                    currency = null;
                }
                if (currency == null) {
                    currency = AppGlobals.appDetails.getSelectedCurrency();
                }
                try {
                    if (currency != null && currency.getRate() == 0) {
                        currency.setRate(new JSONObject(ecommerce.plobalapps.shopify.network.ServerCall.get(request.context, "currency-rate",
                                new JSONObject().put("currency", currency.getCurrency_code()))).getDouble("rate"));
                    }
                } catch (Exception e) {
                    currency = null;
                }
                Bundle b = request.statusBundle(currency != null);
                if (currency != null) {
                    AppGlobals.appDetails.setSelectedCurrency(currency);
                    b.putParcelable("ID", currency);
                }
                String positionKey = request.getString(R.string.tag_position);
                b.putInt(positionKey, request.data.getInt(positionKey, currency == null ? 0 : currency.getPosition()));
                request.reply(b);
            }
        }).start();
    }

    /**
     * Svc 55 (a home "productcollection" section) and 56 (a "products" section), bundle
     * {layout_model: LayoutModel, TAG}: the section's products from the Storefront, at most its
     * limit (10 when it has none). 55 takes them from the section's collection (categoryModel, in
     * its sort order); 56 takes the products whose ids its banners carry (banner_id), or its
     * collection's when it has no banners. Reply under the request's code {REQUEST_STATUS,
     * layout_model with the products set, TAG}.
     */
    private static void loadSectionProducts(final AppInfoHelper.Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle b = request.statusBundle(false);
                privaza.android.baselib.model.LayoutModel layout = null;
                try {
                    layout = request.data.getParcelable("layout_model");
                    ArrayList<privaza.android.baselib.model.ProductModel> products;
                    int limit = layout.getLimit() > 0 ? layout.getLimit() : 10;
                    ArrayList<String> ids = new ArrayList<>();
                    if (request.what == 56 && layout.getList() != null) {
                        for (BannerModel banner : layout.getList()) {
                            if (!TextUtils.isEmpty(banner.getBanner_id()) && ids.size() < limit) {
                                ids.add(ecommerce.plobalapps.shopify.common.IDutility.getEndPointwithID("gid://shopify/Product/", banner.getBanner_id()));
                            }
                        }
                    }
                    if (!ids.isEmpty()) {
                        SDKUtility.getInstance(request.context);
                        products = ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.fetchByIds(SDKUtility.graphClient(), ids, null);
                    } else {
                        privaza.android.baselib.model.CategoryModel category = layout.getCategoryModel();
                        String sort = category.getSortOrder() == null ? "" : category.getSortOrder().replace('-', '_');
                        products = new ecommerce.plobalapps.shopify.operations.ProductListOperation.Request(request.context, request.data,
                                sort, "", category.getCategory_id(), String.valueOf(limit)).execute().blockingFirst();
                    }
                    layout.setProductModel(products);
                    b.putBoolean("REQUEST_STATUS", true);
                } catch (Exception e) {
                    b.putBoolean("REQUEST_STATUS", false);
                }
                b.putParcelable("layout_model", layout);
                request.reply(b);
            }
        }).start();
    }

    /**
     * Svc 61, sent as the main menu opens: registers the device for push on the maker's server
     * (RegisterDeviceTask, PUT register-device) when a push token is known and the device is not
     * registered yet. No reply.
     */
    private static void registerDevice(AppInfoHelper.Request request) {
        PrefsHelper prefs = PrefsHelper.getInstance(request.context);
        String token = prefs.getDeviceToken();
        if (!TextUtils.isEmpty(token) && !prefs.isDeviceRegistered()) {
            new RegisterDeviceTask(request.context, token, prefs.getMacId()).execute();
        }
    }
}
