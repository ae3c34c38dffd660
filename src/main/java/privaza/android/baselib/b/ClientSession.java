package privaza.android.baselib.b;

import privaza.android.baselib.utils.AppDetails;

/** The app details as the cart reads them (see AppGlobals), and a cart setting. */
public class ClientSession {

    public static AppDetails clientInfo = AppDetails.getInstance();

    public static class Settings {
        /** Preference key of the cart's saved settings, removed when the cart closes if enabled. */
        public static String KEY = "cart_settings";
        public static boolean isEnabled;
    }
}
