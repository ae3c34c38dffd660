package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK's stored settings: the maker's server base URL, the push device token, the device id
 * and whether the device is registered. They live in the app's preferences file (named after the
 * package, like the screens' own preferences).
 *
 * The base URL is read from the preference "base_url"; when that is not set, from the string
 * resource "base_url" if the app has one. Runs and tests set it with setBaseUrl. It always ends
 * with "/", since callers append paths such as "init?..." or "register-device".
 */
public class PrefsHelper {

    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_MAC_ID = "mac_id";
    public static final String KEY_DEVICE_REGISTERED = "device_registered";

    private static PrefsHelper instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public String getBaseUrl(Context context) {
        String url = prefs.getString(KEY_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            Context ctx = context != null ? context : this.context;
            int id = ctx.getResources().getIdentifier(KEY_BASE_URL, "string", ctx.getPackageName());
            if (id != 0) {
                url = ctx.getString(id);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public void setBaseUrl(String url) {
        prefs.edit().putString(KEY_BASE_URL, url).apply();
    }

    public String getDeviceToken() {
        return prefs.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String token) {
        prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    /** The device id sent as mac_id; made once and kept. */
    public String getMacId() {
        String id = prefs.getString(KEY_MAC_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString(KEY_MAC_ID, id).apply();
        }
        return id;
    }

    public void setMacId(String macId) {
        prefs.edit().putString(KEY_MAC_ID, macId).apply();
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void setDeviceRegistered(boolean registered) {
        prefs.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
    }
}
