package privaza.android.baselib.utils;

import android.graphics.Typeface;

/**
 * Shared app details, switches and preference keys as the web checkout, chat and cart read them.
 * The details fields hold the one AppDetails object (see AppGlobals).
 */
public class AppConstants {

    public static AppDetails appData = AppDetails.getInstance();
    public static AppDetails clientBasicInfo = appData;
    public static AppDetails settings = appData;
    public static final AppGlobals.Language languageSettings = new AppGlobals.Language();
    public static Typeface errorColor = Typeface.DEFAULT;
    /** Preference key of the last-modified time of the live streams list. */
    public static final String livestreaming_last_modified = "livestreaming_last_modified";

    public static class CartPrefs {
        public static boolean enabled;
        /** Preference key of an item waiting to be added to the cart. */
        public static final String pendingItemKey = "pending_cart_item";
    }

    public static class Features {
        public static boolean wishlistByVariant;
    }

    public static class Limespot extends AppGlobals.LimeSpot {
        public static boolean isApiCallRunning;
    }
}
