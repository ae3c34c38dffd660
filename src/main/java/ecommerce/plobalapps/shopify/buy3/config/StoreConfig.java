package ecommerce.plobalapps.shopify.buy3.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The store the app sells for: its Storefront domain (it may carry a scheme, e.g.
 * "http://127.0.0.1:8080" for a local stand-in) and its Storefront access token. Both are read
 * from settings: the app's settings file (PrefsHelper.SETTINGS_FILE, keys {@link #KEY_SHOP_DOMAIN}
 * and {@link #KEY_ACCESS_TOKEN}) first, then the string resources of the same names.
 */
public final class StoreConfig {

    public static final String KEY_SHOP_DOMAIN = "shop_domain";
    public static final String KEY_ACCESS_TOKEN = "storefront_access_token";
    public static final String KEY_API_VERSION = "storefront_api_version";

    private static StoreConfig instance;

    private String shopDomain;
    private String accessToken;
    private String apiVersion;

    private StoreConfig() {
    }

    public static synchronized StoreConfig getInstance() {
        if (instance == null) {
            instance = new StoreConfig();
        }
        return instance;
    }

    /** (Re)reads the settings; values set with the setters are replaced, and the Storefront clients rebuilt. */
    public StoreConfig load(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(privaza.android.baselib.utils.PrefsHelper.SETTINGS_FILE, Context.MODE_PRIVATE);
        synchronized (this) {
            shopDomain = read(app, prefs, KEY_SHOP_DOMAIN);
            accessToken = read(app, prefs, KEY_ACCESS_TOKEN);
            apiVersion = read(app, prefs, KEY_API_VERSION);
        }
        ecommerce.plobalapps.shopify.common.SDKUtility.resetClients(); // outside the lock: buildClient reads this
        return this;
    }

    private static String read(Context context, SharedPreferences prefs, String key) {
        String value = prefs.getString(key, null);
        if (TextUtils.isEmpty(value)) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            value = id == 0 ? null : context.getString(id);
        }
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    public synchronized String getShopDomain() {
        return shopDomain;
    }

    public synchronized void setShopDomain(String shopDomain) {
        this.shopDomain = shopDomain;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The Storefront API version, or null for the client's default. */
    public synchronized String getApiVersion() {
        return apiVersion;
    }

    public synchronized void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
