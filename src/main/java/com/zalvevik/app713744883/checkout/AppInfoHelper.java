package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.utils.Logger;

/**
 * The app's request hub. ShopifyService hands it every Message a screen sends (what = request
 * code, data = the request Bundle, replyTo = the screen's Messenger); handleMessage does the work
 * and answers on replyTo, mostly with the same code and the keys REQUEST_STATUS, RESPONSE, TAG
 * and the ones each screen reads. The request families live in AppRequests (app details and
 * start), AccountRequests (sign-in, sign-up, sign-out, customer) and CartRequests (cart and
 * wishlist).
 *
 * It also answers the screens' direct calls for the app's keys (getAppDetails, getAppId,
 * getApiKey) and for the store settings from the app details (updateEcommerce).
 */
public class AppInfoHelper {

    /** Settings keys (preferences file PrefsHelper.SETTINGS_FILE, then string resources) for the app's keys. */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_API_KEY = "api_key";

    private static AppInfoHelper instance;

    private Context context;

    public AppInfoHelper() {
    }

    public static synchronized AppInfoHelper getInstance() {
        if (instance == null) {
            instance = new AppInfoHelper();
        }
        return instance;
    }

    /** One request as it came in; the Message itself is recycled once handleMessage returns. */
    static class Request {
        final Context context;
        final int what;
        final Bundle data;
        final Messenger replyTo;

        Request(Context context, Message msg) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.what = msg.what;
            this.data = msg.getData() == null ? new Bundle() : new Bundle(msg.getData());
            this.replyTo = msg.replyTo;
        }

        String getString(int resId) {
            return context.getString(resId);
        }

        /** Sends data to the sender under the given code; a null data sends an empty Bundle. */
        void reply(int code, Bundle data) {
            if (replyTo == null) {
                return;
            }
            try {
                Message answer = Message.obtain(null, code);
                answer.setData(data == null ? new Bundle() : data);
                replyTo.send(answer);
            } catch (Exception e) {
                Logger.log("AppInfoHelper", "reply " + code + " not delivered: " + e);
            }
        }

        void reply(Bundle data) {
            reply(what, data);
        }

        /** A reply carrying only REQUEST_STATUS, and the request's TAG when it had one. */
        void replyStatus(boolean status) {
            reply(statusBundle(status));
        }

        Bundle statusBundle(boolean status) {
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", status);
            if (data.containsKey("TAG")) {
                b.putString("TAG", data.getString("TAG"));
            }
            return b;
        }
    }

    /**
     * Does the request's work and answers the sender. Returns false for a code nobody handles, so
     * ShopifyService passes it to the default Handler.
     */
    public boolean handleMessage(Context context, Message msg) {
        if (context == null || msg == null) {
            return false;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reads the store settings (domain, Storefront token) once.
        SDKUtility.getInstance(this.context);
        Request request = new Request(context, msg);
        try {
            if (AppRequests.handle(this, request)) {
                return true;
            }
            if (AccountRequests.handle(this, request)) {
                return true;
            }
            if (CartRequests.handle(this, request)) {
                return true;
            }
            if (CatalogRequests.handle(this, request)) {
                return true;
            }
            if (ContentRequests.handle(this, request)) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("AppInfoHelper", "request " + msg.what + " failed: " + e);
            request.replyStatus(false);
            return true;
        }
        Logger.log("AppInfoHelper", "request " + msg.what + " not handled");
        return false;
    }

    // ------------------------------------------------------------------ the app's keys

    /**
     * The app's keys for the maker's server: {"app_id", "api_key"}, read from settings (the
     * preferences file PrefsHelper.SETTINGS_FILE, then the string resources of the same names),
     * else from the app details already read. Once a store is picked on the more page (saved as
     * MULTI_STORE_DB / MULTI_STORE_LIST_SELECTED), app_id is that store's.
     */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", appId(context));
            details.put("api_key", readSetting(context, KEY_API_KEY, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_key()));
        } catch (Exception ignored) {
            // keys are plain strings
        }
        return details;
    }

    public String getAppId() {
        return appId(context);
    }

    private static String appId(Context context) {
        String store = context == null ? "" : privaza.android.baselib.utils.SessionManager.getInstance()
                .getValue(context, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED");
        if (!TextUtils.isEmpty(store)) {
            try {
                return privaza.android.baselib.model.StoreModel.fromJson(new JSONObject(store)).getApp_id();
            } catch (org.json.JSONException ignored) {
                // StoreModel.toString wrote it
            }
        }
        return readSetting(context, KEY_APP_ID, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_id());
    }

    public String getApiKey() {
        return readSetting(context, KEY_API_KEY, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_key());
    }

    /**
     * The profile screen of the profile feature's config: layout "35" is ProfileFragment (its
     * fragment_profile_35 screen and user_profile_page_35 events), any other ProfileFragment2.
     * Made by class name, as the system recreates fragments.
     */
    public androidx.fragment.app.Fragment getProfileFragment(Context context, JSONObject config) {
        String name = "35".equals(config == null ? "" : config.optString("layout_id"))
                ? "com.zalvevik.app713744883.fragments.ProfileFragment"
                : "com.zalvevik.app713744883.fragments.ProfileFragment2";
        return new androidx.fragment.app.FragmentFactory().instantiate(context.getClassLoader(), name);
    }

    /** The product a menu category of type "product" points at: the category's id and name. */
    public privaza.android.baselib.model.ProductModel toProductModel(privaza.android.baselib.model.CategoryModel category) {
        privaza.android.baselib.model.ProductModel product = new privaza.android.baselib.model.ProductModel();
        product.setProduct_id(category.getCategory_id());
        product.setTitle(category.getCategory_name());
        return product;
    }

    /**
     * Asks the maker's deep link script (base URL + scripts/deeplink, as MainMenuTypeSeven does)
     * about a link the app does not know: {path, query, data: the signed-in customer}. On the main
     * thread onTaskCompleted gets the answer's id when its link_type is feature_link (an
     * app_feature_id), else null; onTaskFailed gets the request's error.
     */
    public void resolveDeepLink(Context context, String path, JSONObject query, String title,
                                privaza.android.baselib.callbacks.TaskCallback callback) {
        JSONObject params = new JSONObject();
        try {
            if (SDKUtility.getCustomer() != null) {
                params.put("data", getCustomerDetails(context, null));
            }
            params.put("path", path);
            params.put("query", query);
        } catch (Exception ignored) {
            // plain values
        }
        String url = privaza.android.baselib.utils.PrefsHelper.getInstance(context).getBaseUrl(context)
                + "scripts/deeplink?store=" + privaza.android.baselib.utils.AppGlobals.appData.getMyshopify_domain();
        new ecommerce.plobalapps.shopify.checkout.DeepLinkRequest(context, params, url).send()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(answer -> callback.onTaskCompleted("feature_link".equalsIgnoreCase(answer.optString("link_type"))
                                ? answer.optString("id", null) : null),
                        callback::onTaskFailed);
    }

    private static String readSetting(Context context, String key, String fallback) {
        String value = null;
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = app.getSharedPreferences(privaza.android.baselib.utils.PrefsHelper.SETTINGS_FILE, Context.MODE_PRIVATE);
            value = prefs.getString(key, null);
            if (TextUtils.isEmpty(value)) {
                int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
                value = id == 0 ? null : app.getString(id);
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = fallback;
        }
        return value == null ? "" : value;
    }

    /**
     * Takes the store from the "ecomm" object of the app details (dependency_json.ecomm):
     * shop_domain (or myshopify_domain) and storefront_access_token. Store settings already set
     * (preferences or resources) stay unless override is true.
     */
    public void updateEcommerce(Context context, JSONObject ecomm, boolean override) {
        if (ecomm == null) {
            return;
        }
        StoreConfig store = StoreConfig.getInstance();
        String domain = ecomm.optString(StoreConfig.KEY_SHOP_DOMAIN, ecomm.optString("myshopify_domain", ""));
        String token = ecomm.optString(StoreConfig.KEY_ACCESS_TOKEN, "");
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && (override || TextUtils.isEmpty(store.getShopDomain()))) {
            store.setShopDomain(domain);
            changed = true;
        }
        if (!TextUtils.isEmpty(token) && (override || TextUtils.isEmpty(store.getAccessToken()))) {
            store.setAccessToken(token);
            changed = true;
        }
        if (changed) {
            SDKUtility.resetClients();
        }
    }

    // ------------------------------------------------------------------ signed-in customer

    /**
     * {"customer_details": {id, first_name, last_name, email, phone, tags}, "address": the given
     * address as JSON} for hooks, deep-link and referral scripts; "customer_details" only while a
     * customer is signed in.
     */
    public JSONObject getCustomerDetails(Context context, AddressModel address) {
        JSONObject details = new JSONObject();
        try {
            Customer customer = SDKUtility.getCustomer();
            if (customer != null) {
                JSONObject c = new JSONObject();
                c.put("id", customer.id);
                c.put("first_name", customer.firstName);
                c.put("last_name", customer.lastName);
                c.put("email", customer.email);
                c.put("phone", customer.phone);
                c.put("tags", customer.tags == null ? new org.json.JSONArray() : new org.json.JSONArray(customer.tags));
                details.put("customer_details", c);
            }
            if (address != null) {
                details.put("address", new JSONObject(new com.google.gson.Gson().toJson(address)));
            }
        } catch (Exception ignored) {
            // plain values
        }
        return details;
    }

    /** Keeps data a web page hands over (JS webviewStoreData); WebViewFragment's getFeatureData reads it back as "webview_data". */
    public void store(Context context, String json) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("webview_data", json).apply();
    }

    /**
     * A home web page's getFeatureData: {"json_data": the customer details (as getCustomerDetails
     * with the address), "screen", "webview_data" (what the page stored)} handed to the page's
     * callback in the home web views (runJsCallback).
     */
    public void loadFeatureData(Context context, String callback, java.util.ArrayList<privaza.android.baselib.model.IntegrationsModel> webViews,
                                String screen, AddressModel address) {
        JSONObject info = getCustomerDetails(context, address);
        JSONObject data = new JSONObject();
        try {
            info.put("screen", screen);
            String stored = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("webview_data", "");
            if (!TextUtils.isEmpty(stored)) {
                info.put("webview_data", stored);
            }
            data.put("json_data", info);
        } catch (Exception ignored) {
            // plain values
        }
        runJsCallback(callback, data, webViews);
    }

    /**
     * A home web page asked for the location: it is kept (preferences "location_data") and handed
     * to the page's callback in the home web views (runJsCallback).
     */
    public void saveLocation(String callback, JSONObject location, java.util.ArrayList<privaza.android.baselib.model.IntegrationsModel> webViews) {
        java.util.List<android.webkit.WebView> views = webViewsOf(webViews);
        if (!views.isEmpty()) {
            Context c = views.get(0).getContext();
            c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit().putString("location_data", location.toString()).apply();
        }
        runJsCallback(callback, location, webViews);
    }

    /**
     * Runs a page's callback {"id", "action": "javascript:fn(jsonData)"} in each web view of the
     * integrations (detailsObject: the view holding it), on its thread, with jsonData (or
     * all_data) replaced by the data.
     */
    public void runJsCallback(String callback, JSONObject data, java.util.ArrayList<privaza.android.baselib.model.IntegrationsModel> webViews) {
        String action;
        try {
            action = new JSONObject(callback).optString("action", "");
        } catch (Exception e) {
            return;
        }
        final String script = (action.contains("jsonData") ? action.replace("jsonData", data.toString())
                : action.replace("all_data", data.toString())).replace("javascript:", "");
        for (final android.webkit.WebView webView : webViewsOf(webViews)) {
            webView.post(() -> webView.evaluateJavascript(script, null));
        }
    }

    private static java.util.List<android.webkit.WebView> webViewsOf(java.util.ArrayList<privaza.android.baselib.model.IntegrationsModel> integrations) {
        java.util.List<android.webkit.WebView> webViews = new java.util.ArrayList<>();
        for (int i = 0; integrations != null && i < integrations.size(); i++) {
            Object view = integrations.get(i).getDetailsObject();
            if (view instanceof android.webkit.WebView) {
                webViews.add((android.webkit.WebView) view);
            } else if (view instanceof android.view.View) {
                android.view.View found = ((android.view.View) view).findViewById(com.zalvevik.app713744883.R.id.webview_1_webview);
                if (found instanceof android.webkit.WebView) {
                    webViews.add((android.webkit.WebView) found);
                }
            }
        }
        return webViews;
    }

    /**
     * Lists the stores by name for the shopper to pick one; the pick goes to listener.onClicked
     * (null view, the store's position). A forced choice cannot be dismissed without a pick.
     */
    public void showStoreSelector(Context context, boolean forced, java.util.List<privaza.android.baselib.model.StoreModel> stores,
                                  final privaza.android.baselib.listeners.ItemClickListener listener) {
        if (context == null || stores == null || stores.isEmpty()) {
            return;
        }
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).getName();
        }
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setCancelable(!forced)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClicked(null, which);
                    }
                }).show();
    }

    /** After a sign-in on the login screen: the screens showing the user refresh. */
    public void onLoginSuccess(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new android.content.Intent("user_update_broadcast"));
    }

    /** Multipass: the JSON encrypted with AES-128-CBC under the key; a random IV, then the ciphertext. */
    public byte[] encrypt(JSONObject data, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    /** Multipass: the HMAC-SHA256 signature of data under the signing key. */
    public byte[] sign(byte[] key, byte[] data) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * Loads the products' details again from the Storefront (variants and prices, plus the named
     * metafields) and puts the fresh models in place of the given ones, so a list showing them
     * only needs a refresh; then onTaskCompleted(products) on the main thread, or onTaskFailed.
     * cached and customFields are the callers' modes; every call loads from the Storefront.
     */
    public void loadProductDetails(Context context, java.util.ArrayList<privaza.android.baselib.model.ProductModel> products,
                                   io.reactivex.disposables.CompositeDisposable disposables, boolean cached, boolean customFields,
                                   java.util.List<com.shopify.buy3.Storefront.HasMetafieldsIdentifier> identifiers,
                                   privaza.android.baselib.callbacks.TaskCallback callback) {
        if (products == null || products.isEmpty()) {
            return;
        }
        SDKUtility.getInstance(context);
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        for (privaza.android.baselib.model.ProductModel product : products) {
            if (product != null && product.getProduct_id() != null) {
                ids.add(ecommerce.plobalapps.shopify.common.IDutility.getEndPointwithID("gid://shopify/Product/", product.getProduct_id()));
            }
        }
        io.reactivex.disposables.Disposable load = io.reactivex.Single.fromCallable(() ->
                ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.fetchByIds(SDKUtility.graphClient(), ids, identifiers))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(fresh -> {
                    for (privaza.android.baselib.model.ProductModel model : fresh) {
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i) != null && model.getProduct_id().equals(ecommerce.plobalapps.shopify.common.IDutility.plainId(products.get(i).getProduct_id()))) {
                                products.set(i, model);
                            }
                        }
                    }
                    if (callback != null) callback.onTaskCompleted(products);
                }, error -> {
                    if (callback != null) callback.onTaskFailed(error);
                });
        if (disposables != null) {
            disposables.add(load);
        }
    }

    /** The product a banner of type "product" points at: the banner's id and name. */
    public privaza.android.baselib.model.ProductModel getProductFromBanner(privaza.android.baselib.model.BannerModel banner) {
        privaza.android.baselib.model.ProductModel product = new privaza.android.baselib.model.ProductModel();
        product.setProduct_id(banner.getBanner_id());
        product.setTitle(banner.getBanner_name());
        return product;
    }

    /**
     * Loads one product with all its details from the Storefront (config.object1: the metafield
     * identifiers, or null); then onTaskCompleted(ProductModel) on the main thread, or onTaskFailed.
     */
    public void fetchProductDetails(Context context, privaza.android.baselib.model.ProductModel product,
                                    privaza.android.baselib.model.ConfigModel config, String source,
                                    privaza.android.baselib.callbacks.TaskCallback callback) {
        SDKUtility.getInstance(context);
        new ecommerce.plobalapps.shopify.buy3.loaders.ProductLoader(StoreConfig.getInstance(), SDKUtility.graphClient(), context, source)
                .fetch(product.getProduct_id(), config, -1, new ecommerce.plobalapps.shopify.buy3.api.ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof privaza.android.baselib.model.ProductModel) {
                            ((privaza.android.baselib.model.ProductModel) response).setIsAllDetailsAvailable(true);
                        }
                        if (callback != null) callback.onTaskCompleted(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) callback.onTaskFailed(error);
                    }
                });
    }

    /**
     * Whether a sticker's conditions all hold for config.object1 (the Variant) and config.object2
     * (the ProductModel). A condition is {"key"/"type": tag, product_type, vendor, title, price,
     * discount or out_of_stock; "condition"/"operator": equals, not_equals, contains,
     * greater_than or less_than; "value"}.
     */
    public boolean matchesConditions(org.json.JSONArray conditions, privaza.android.baselib.model.ConfigModel config) {
        privaza.android.baselib.model.Variant variant = (privaza.android.baselib.model.Variant) config.object1;
        privaza.android.baselib.model.ProductModel product = (privaza.android.baselib.model.ProductModel) config.object2;
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject condition = conditions.optJSONObject(i);
            if (condition == null) {
                continue;
            }
            String key = condition.optString("key", condition.optString("type", condition.optString("field", "")));
            String operator = condition.optString("condition", condition.optString("operator", "equals"));
            String value = condition.optString("value", "");
            String actual;
            switch (key) {
                case "tag":
                case "tags":
                    actual = product == null ? "" : product.getTags();
                    if (operator.equals("equals")) {
                        operator = "has_tag";
                    }
                    break;
                case "product_type":
                    actual = product == null ? "" : product.getProduct_type();
                    break;
                case "vendor":
                    actual = product == null ? "" : product.getVendor();
                    break;
                case "title":
                    actual = product == null ? "" : product.getTitle();
                    break;
                case "price":
                    actual = variant == null ? "0" : String.valueOf(variant.getPrice());
                    break;
                case "discount":
                    actual = variant == null ? "0" : String.valueOf(variant.getTotal_discount());
                    break;
                case "out_of_stock":
                    actual = String.valueOf(product != null && product.isOutOfStock());
                    break;
                default:
                    return false;
            }
            if (!compareCondition(actual == null ? "" : actual, operator, value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean compareCondition(String actual, String operator, String value) {
        switch (operator) {
            case "has_tag":
                for (String tag : actual.split(",")) {
                    if (tag.trim().equalsIgnoreCase(value.trim())) {
                        return true;
                    }
                }
                return false;
            case "not_equals":
                return !actual.equalsIgnoreCase(value);
            case "contains":
                return actual.toLowerCase().contains(value.toLowerCase());
            case "greater_than":
            case "less_than":
                try {
                    double a = Double.parseDouble(actual);
                    double v = Double.parseDouble(value);
                    return operator.equals("greater_than") ? a > v : a < v;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return actual.equalsIgnoreCase(value);
        }
    }

    /**
     * The options with, for each option, only the values some variant has together with the
     * values selected for the options before it; out-of-stock variants count only when
     * showOutOfStock.
     */
    public java.util.ArrayList<privaza.android.baselib.model.ProductOptions> getAvailableOptions(
            privaza.android.baselib.model.ProductModel product,
            java.util.ArrayList<privaza.android.baselib.model.ProductOptions> options, String[] selected, boolean showOutOfStock) {
        java.util.ArrayList<privaza.android.baselib.model.ProductOptions> available = new java.util.ArrayList<>();
        if (options == null) {
            return available;
        }
        for (int i = 0; i < options.size(); i++) {
            privaza.android.baselib.model.ProductOptions option = options.get(i);
            java.util.ArrayList<String> values = new java.util.ArrayList<>();
            for (String value : option.getValues()) {
                for (privaza.android.baselib.model.Variant variant : product.getVariantList()) {
                    if ((showOutOfStock || !(variant.isQuantityCheck() && variant.getQuantity() < 1)) && variantMatches(variant, selected, i)
                            && value.equals(variantOption(variant, i))) {
                        values.add(value);
                        break;
                    }
                }
            }
            privaza.android.baselib.model.ProductOptions narrowed = new privaza.android.baselib.model.ProductOptions();
            narrowed.setName(option.getName());
            narrowed.setPosition(option.getPosition());
            narrowed.setTranslated_name(option.getTranslated_name());
            narrowed.setTranslated_values(option.getTranslated_values());
            narrowed.setValues(values);
            available.add(narrowed);
        }
        return available;
    }

    /** The image of the first variant whose leading options are the selected values; "" when it has none. */
    public String getSwatchImageUrl(privaza.android.baselib.model.ProductModel product, String[] selected) {
        for (privaza.android.baselib.model.Variant variant : product.getVariantList()) {
            if (variantMatches(variant, selected, selected.length) && variant.getImageInfoArrayList() != null
                    && !variant.getImageInfoArrayList().isEmpty()) {
                return variant.getImageInfoArrayList().get(0).getSrc();
            }
        }
        return "";
    }

    /** The variant's value of the option at index, or null. */
    private static String variantOption(privaza.android.baselib.model.Variant variant, int index) {
        if (variant.getOptionList() == null || index >= variant.getOptionList().size()
                || variant.getOptionList().get(index).getValues().isEmpty()) {
            return null;
        }
        return variant.getOptionList().get(index).getValues().get(0);
    }

    /** Whether the variant has the selected values for the options before count (null values match any). */
    private static boolean variantMatches(privaza.android.baselib.model.Variant variant, String[] selected, int count) {
        for (int j = 0; selected != null && j < count && j < selected.length; j++) {
            if (selected[j] != null && !selected[j].equals(variantOption(variant, j))) {
                return false;
            }
        }
        return true;
    }

    /** The bitmap cut to a circle of its smaller side. */
    public android.graphics.Bitmap getCircularBitmap(android.graphics.Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    // ------------------------------------------------------------------ product rows and categories

    /**
     * How a product row shows in a grid: a product tagged "shop_the_look" gives object1 (its image
     * URL) and object4 "shop_the_look"; one tagged "promo_banner" gives object1 only (a promo
     * banner of its image); any other product gives an empty ConfigModel (the normal card).
     */
    public privaza.android.baselib.model.ConfigModel getBannerConfig(Context context, privaza.android.baselib.model.ProductModel product) {
        privaza.android.baselib.model.ConfigModel config = new privaza.android.baselib.model.ConfigModel();
        String image = product == null || product.getImageInfo() == null ? null : product.getImageInfo().getSrc();
        if (product == null || TextUtils.isEmpty(product.getTags()) || TextUtils.isEmpty(image)) {
            return config;
        }
        for (String tag : product.getTags().split(",")) {
            if (tag.trim().equalsIgnoreCase("shop_the_look")) {
                config.object1 = image;
                config.object4 = "shop_the_look";
                return config;
            }
            if (tag.trim().equalsIgnoreCase("promo_banner")) {
                config.object1 = image;
            }
        }
        return config;
    }

    /** Shows the banner image (config.object1) in the row, width wide; a tap opens the product. */
    public void bindBanner(Context context, privaza.android.baselib.model.ConfigModel config,
                           privaza.android.baselib.model.ProductModel product, android.widget.RelativeLayout layout,
                           android.widget.ImageView image, privaza.android.baselib.customView.DotProgressBar progress,
                           int width, com.squareup.picasso.Picasso loader) {
        if (progress != null) progress.setVisibility(android.view.View.VISIBLE);
        com.squareup.picasso.RequestCreator request = loader.load(String.valueOf(config.object1));
        if (width > 0) request = request.resize(width, 0);
        request.into(image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if (progress != null) progress.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onError() {
                if (progress != null) progress.setVisibility(android.view.View.GONE);
            }
        });
        layout.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(v.getContext(), com.zalvevik.app713744883.activities.ProductDetailsActivity.class);
            intent.putExtra("TAG", product);
            intent.putExtra("ID", 0);
            v.getContext().startActivity(intent);
        });
    }

    /** The shop-the-look card: the look's image, and a tap opens the product. */
    public void bindShopTheLook(Context context, privaza.android.baselib.model.ConfigModel config,
                                privaza.android.baselib.model.ProductModel product, android.widget.RelativeLayout layout,
                                android.widget.ImageView image, privaza.android.baselib.customView.DotProgressBar progress,
                                int width, com.squareup.picasso.Picasso loader) {
        bindBanner(context, config, product, layout, image, progress, width, loader);
    }

    /**
     * The product's extra labels: one text per tag "label:<text>", aligned as the row (center or
     * start); the layout is hidden when there is none.
     */
    public void bindLabels(Context context, String source, android.widget.LinearLayout layout, Object unused,
                           privaza.android.baselib.model.ProductModel product, String columnMode, String alignment) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (product != null && !TextUtils.isEmpty(product.getTags())) {
            for (String tag : product.getTags().split(",")) {
                String t = tag.trim();
                if (t.toLowerCase().startsWith("label:") && t.length() > 6) {
                    android.widget.TextView label = new android.widget.TextView(context);
                    label.setText(t.substring(6).trim());
                    label.setGravity("center".equals(alignment) ? android.view.Gravity.CENTER : android.view.Gravity.START);
                    layout.addView(label);
                }
            }
        }
        layout.setVisibility(layout.getChildCount() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * The product's rating from reviews ({product id: {"rating", "count"}}) into config.object4 (a
     * RatingBar) and "(count)" into config.object3 (a TextView); both hidden without a review.
     */
    public void bindRating(Context context, privaza.android.baselib.model.ProductModel product, JSONObject reviews,
                           privaza.android.baselib.model.ConfigModel config) {
        JSONObject review = reviews == null || product == null ? null
                : reviews.optJSONObject(ecommerce.plobalapps.shopify.common.IDutility.plainId(product.getProduct_id()));
        android.widget.TextView count = (android.widget.TextView) config.object3;
        android.widget.RatingBar bar = (android.widget.RatingBar) config.object4;
        boolean show = review != null && review.optInt("count", 0) > 0;
        if (count != null) {
            count.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
            if (show) count.setText("(" + review.optInt("count") + ")");
        }
        if (bar != null) {
            bar.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
            if (show) bar.setRating((float) review.optDouble("rating", 0));
        }
    }

    /** The price text in the discount colour when the variant sells below its compare-at price. */
    public void bindPrice(Context context, android.widget.TextView priceText, privaza.android.baselib.model.Variant variant,
                          privaza.android.baselib.model.ProductModel product) {
        if (priceText == null || variant == null) {
            return;
        }
        Object defaultColors = priceText.getTag(com.zalvevik.app713744883.R.color.product_discount_color);
        if (defaultColors == null) {
            defaultColors = priceText.getTextColors();
            priceText.setTag(com.zalvevik.app713744883.R.color.product_discount_color, defaultColors);
        }
        if (variant.getOriginal_price() > variant.getPrice()) {
            priceText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.zalvevik.app713744883.R.color.product_discount_color));
        } else {
            priceText.setTextColor((android.content.res.ColorStateList) defaultColors);
        }
    }

    /** A text with the value of the metafield named by config "api" {namespace, key}; empty when absent. */
    public android.view.View createMetafieldView(Context context, JSONObject config,
                                                 java.util.ArrayList<privaza.android.baselib.model.MetaFieldModel> metaFields) {
        android.widget.TextView view = new android.widget.TextView(context);
        JSONObject api = config == null ? null : config.optJSONObject("api");
        if (api != null && metaFields != null) {
            for (privaza.android.baselib.model.MetaFieldModel field : metaFields) {
                if (api.optString("namespace").equals(field.getNamespace()) && api.optString("key").equals(field.getKey())) {
                    view.setText(android.text.Html.fromHtml(field.getValue() == null ? "" : field.getValue()));
                }
            }
        }
        return view;
    }

    /** Opens the category's products (ProductActivity with its id, name and model). */
    public void openCategory(Context context, privaza.android.baselib.model.CategoryModel category,
                             privaza.android.baselib.model.CategoryConfigModel config, String layoutId, String source, String sourceId) {
        openCategoryWithChildren(context, category, config, layoutId, source, sourceId, null);
    }

    /** As openCategory, with the sibling categories as the screen's category strip. */
    public void openCategoryWithChildren(Context context, privaza.android.baselib.model.CategoryModel category,
                                         privaza.android.baselib.model.CategoryConfigModel config, String layoutId,
                                         String source, String sourceId, java.util.ArrayList<privaza.android.baselib.model.CategoryModel> children) {
        // By name: the listing screen joins the build with the first commit's screens.
        android.content.Intent intent = new android.content.Intent().setClassName(context, "com.zalvevik.app713744883.activities.ProductActivity");
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.title), category.getCategory_name());
        intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.categorymodel), category);
        intent.putExtra("SOURCE PAGE", TextUtils.isEmpty(source) ? sourceId : source);
        if (children != null) {
            intent.putParcelableArrayListExtra(context.getString(com.zalvevik.app713744883.R.string.horizontal_category_list), children);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The URL of a product banner: its web URL when that names a product, else the store's /products/<banner id>. */
    public String getProductUrl(privaza.android.baselib.model.BannerModel banner) {
        if (!TextUtils.isEmpty(banner.getWeb_url()) && banner.getWeb_url().contains("/products/")) {
            return banner.getWeb_url();
        }
        return "https://" + StoreConfig.getInstance().getShopDomain() + "/products/" + banner.getBanner_id();
    }
}
