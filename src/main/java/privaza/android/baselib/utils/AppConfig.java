package privaza.android.baselib.utils;

import android.graphics.Typeface;

import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.LayoutModel;

/**
 * The app details and switches as the sign-in, listing and checkout screens read them. The
 * details fields all hold the one AppDetails object (see AppGlobals); the switches are set by
 * AppGlobals.applyAppDetails.
 */
public class AppConfig {

    public static AppDetails config = AppDetails.getInstance();
    public static AppDetails instance = config;
    public static AppDetails appData = config;
    public static AppDetails appDetails = config;
    public static AppDetails appSettings = config;
    public static AppDetails clientBasicInfo = config;
    public static AppDetails listingConfig = config;
    public static AppDetails priceDisplayConfig = config;
    public static AppDetails productListingConfig = config;
    public static JSONObject gridConfigJsonObject = config.gridConfigJsonObject;
    public static JSONObject variantOptionsConfig = config.variantOptionsConfig;

    public static Typeface fontTypeface = Typeface.DEFAULT;
    /** Features of the app in menu order (a "loginscreen" first means sign-in comes first). */
    public static ArrayList<LayoutModel> featureList = new ArrayList<>();
    /** Coupon applied to the checkout; empty when none. */
    public static String appliedCoupon = "";
    /** Cleared when the web session ends. */
    public static boolean sessionActive;

    public static class CartSync extends AppGlobals.CartSync {
    }

    public static class FastCheckout {
        public static boolean isEnabled;
    }

    public static class FeatureFlags {
        public static boolean useShopifyCart;
        public static boolean wishlistLoginRequired;
    }

    public static class Klaviyo {
        public static boolean enabled;
    }

    public static class Limespot extends AppGlobals.LimeSpot {
    }

    public static class Settings {
        public static boolean SPLASH_ANIMATION;
    }
}
