package privaza.android.baselib.utils;

import android.graphics.Typeface;

import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.LayoutModel;

/**
 * The app details and switches as the home, profile and cart screens read them. The details
 * fields all hold the one AppDetails object (see AppGlobals); the switches are set by
 * AppGlobals.applyAppDetails.
 */
public class AppData {

    public static AppDetails config = AppDetails.getInstance();
    public static AppDetails appConfig = config;
    public static AppDetails appModel = config;
    public static AppDetails displayConfig = config;
    public static JSONObject variantOptionsConfig = config.variantOptionsConfig;

    public static Typeface typeface = Typeface.DEFAULT;
    public static Typeface customFont = Typeface.DEFAULT;

    /** Screens shown before the main menu (a "loginscreen" first means sign-in comes first). */
    public static ArrayList<LayoutModel> launchScreens = new ArrayList<>();
    public static int notificationCount;
    public static boolean notificationsEnabled;
    /** Discount code applied to the cart; empty when none. */
    public static String discountCode = "";
    public static boolean isCheckoutComplete;

    public static class CartSettings {
        public static boolean clearOnLogout;
    }

    public static class CartSync extends AppGlobals.CartSync {
    }

    public static class FeatureFlags {
        /** Whether adding to the wishlist needs a signed-in shopper. */
        public static boolean loginRequired;
    }

    public static class Klaviyo extends AppConfig.Klaviyo {
    }

    public static class LimeSpot extends AppGlobals.LimeSpot {
    }

    public static class Settings {
        public static boolean cartRefreshEnabled;
        public static boolean useMoneyFormat;
    }

    public static class WishListSettings {
        /** Whether the wishlist is kept on the server. */
        public static boolean remote;
    }
}
