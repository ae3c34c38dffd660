package privaza.android.baselib.utils;

import android.content.Context;

/**
 * Small named stores of values that outlive a sign-out (the screens wipe the app's own
 * preferences then): each store is a preferences file of its own.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void saveValue(Context context, String store, String key, String value) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String store, String key) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, "");
    }
}
