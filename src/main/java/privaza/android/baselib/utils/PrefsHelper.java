package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK's stored settings: the maker's server base URL, the push device token, the device id
 * and whether the device is registered. The last three live in the app's preferences file (named
 * after the package, like the screens' own preferences).
 *
 * The base URL is read from the preference "base_url" of the settings file {@link #SETTINGS_FILE},
 * which holds the app's outside addresses and keys apart from the package's file that the screens
 * wipe; when that is not set, from the string resource "base_url" if the app has one. It always
 * ends with "/", since callers append paths such as "init?..." or "register-device".
 */
public class PrefsHelper {

    /** The preferences file of the outside addresses and keys (base_url, app_id, api_key, the store's). */
    public static final String SETTINGS_FILE = "outside_settings";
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
        String url = this.context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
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
