package privaza.android.baselib.utils;

import android.app.Activity;
import android.graphics.Typeface;

import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * The app's state shared by all screens while it runs: the app details (under several names,
 * all the same AppDetails object), the typeface, badge counts, navigation stacks, pending links
 * and the feature switches read from the app details.
 *
 * applyAppDetails reads the "app" object of the app details reply into all of them.
 */
public class AppGlobals {

    public static AppDetails appDetails = AppDetails.getInstance();
    public static AppDetails appConfig = appDetails;
    public static AppDetails appData = appDetails;
    public static AppDetails appSettings = appDetails;
    public static AppDetails appInfo = appDetails;
    public static AppDetails displayConfig = appDetails;
    public static JSONObject variantOptionsConfig = appDetails.variantOptionsConfig;

    /** Text typeface of the app; also used for error messages. */
    public static Typeface typeface = Typeface.DEFAULT;
    public static Typeface defaultTypeface;
    public static Typeface errorTextStyle = Typeface.DEFAULT;
    public static Typeface themeColor = Typeface.DEFAULT;

    public static int unreadNotificationCount;
    public static int unreadInboxCount;
    public static int cartCount;
    public static boolean showCartCount = true;
    public static boolean pullNotificationsEnabled;
    public static boolean AUTO_APPLY_COUPON;
    public static boolean SHOW_DATE_TIME = true;

    public static ArrayList<Activity> activityStack = new ArrayList<>();
    public static ArrayList<LayoutModel> featureStack = new ArrayList<>();
    public static ArrayList<CategoryModel> subMenuStack = new ArrayList<>();

    /** Deep link waiting for the main menu; empty when none. */
    public static String pendingDeepLink = "";
    /** Last Firebase dynamic link handled, so each is handled once. */
    public static String lastDynamicLink = "";
    /** "yes" when the search page must reload on its next showing. */
    public static String searchRefreshPending = "no";

    /** Whether the Storefront cart is kept in step with the device's cart. */
    public static class CartSync {
        public static boolean enabled;
        public static boolean needsSync;
    }

    /** Whether the shopper can pick the app's language. */
    public static class Language {
        public static boolean enabled;
    }

    public static class LanguageConfig extends Language {
    }

    public static class LanguageFlags {
        public static boolean translationEnabled;
    }

    /** LimeSpot recommendations: switched on for the store, and its access token. */
    public static class LimeSpot {
        public static boolean enabled;
        public static String token = "";
        public static boolean tokenRequested;
        public static boolean isRequestRunning;
    }

    public static class Limespot extends LimeSpot {
    }

    /** A task (add to cart, wishlist) waiting for the shopper to sign in. */
    public static class PendingTask {
        public static boolean active;
    }

    public static class PrefKeys {
        public static final String CHECKOUT_CHANGED_KEY = "checkout_changed";
        public static boolean isLocalizationEnabled;
    }

    /** Sets the app's typeface everywhere the SDK hands one out. */
    public static void setTypeface(Typeface face) {
        if (face == null) {
            face = Typeface.DEFAULT;
        }
        typeface = face;
        errorTextStyle = face;
        themeColor = face;
        AppData.typeface = face;
        AppData.customFont = face;
        AppConfig.fontTypeface = face;
        GlobalData.typeface = face;
        AppSession.errorColor = face;
        AppSession.spanStyle = face;
        AppConstants.errorColor = face;
        FeatureFlags.textStyle = face;
        StyleConstants.ERROR_STYLE = face;
        privaza.android.baselib.common.SharedData.errorColor = face;
        privaza.android.baselib.core.CartSession.appContext = face;
    }

    /**
     * Reads the "app" object of the app details reply: the details themselves (see
     * AppDetails.readJson) and the feature switches in its "settings" object (each "1"/true or
     * "0"/false; a missing one is off, except show_cart_count and show_date_time, which are on).
     */
    public static void applyAppDetails(JSONObject app) {
        if (app == null) {
            return;
        }
        appDetails.readJson(app);
        JSONObject s = app.optJSONObject("settings");
        if (s == null) {
            s = new JSONObject();
        }
        LimeSpot.enabled = on(s, "limespot", false);
        AppSession.Limespot.isEnabled = LimeSpot.enabled;
        BaseConstants.Limespot.LIMESPOTENABLE = LimeSpot.enabled;
        CartSync.enabled = on(s, "cart_sync", false);
        AppState.CartSyncState.enabled = CartSync.enabled;
        AppConstants.CartPrefs.enabled = CartSync.enabled;
        Language.enabled = on(s, "language", false);
        LanguageFlags.translationEnabled = Language.enabled;
        PrefKeys.isLocalizationEnabled = Language.enabled;
        AppConfig.Klaviyo.enabled = on(s, "klaviyo", false);
        AppConfig.FastCheckout.isEnabled = on(s, "fast_checkout", false);
        AppConfig.Settings.SPLASH_ANIMATION = on(s, "splash_animation", false);
        AppConfig.FeatureFlags.useShopifyCart = on(s, "use_shopify_cart", false);
        boolean wishlistLogin = on(s, "wishlist_login_required", false);
        AppConfig.FeatureFlags.wishlistLoginRequired = wishlistLogin;
        AppData.FeatureFlags.loginRequired = wishlistLogin;
        FeatureFlags.isLoginRequiredForWishlist = wishlistLogin;
        privaza.android.baselib.common.AppSettings.wishListEnabled = on(s, "wishlist", false);
        AppConstants.Features.wishlistByVariant = on(s, "wishlist_by_variant", false);
        boolean remoteWishlist = on(s, "remote_wishlist", false);
        AppData.WishListSettings.remote = remoteWishlist;
        FeatureFlags.serverWishlistEnabled = remoteWishlist;
        boolean cartRefresh = on(s, "cart_refresh", false);
        AppData.Settings.cartRefreshEnabled = cartRefresh;
        FeatureFlags.isCartRefreshEnabled = cartRefresh;
        AppData.Settings.useMoneyFormat = on(s, "money_format", false);
        AppData.CartSettings.clearOnLogout = on(s, "clear_cart_on_logout", false);
        privaza.android.baselib.b.ClientSession.Settings.isEnabled = on(s, "clear_cart_settings", false);
        pullNotificationsEnabled = on(s, "pull_notifications", false);
        AppData.notificationsEnabled = pullNotificationsEnabled;
        showCartCount = on(s, "show_cart_count", true);
        SHOW_DATE_TIME = on(s, "show_date_time", true);
        AUTO_APPLY_COUPON = on(s, "auto_apply_coupon", false);
        if (s.has("checkout_version")) {
            ErrorConstants.checkoutVersion = s.optString("checkout_version", ErrorConstants.checkoutVersion);
        }
    }

    private static boolean on(JSONObject json, String key, boolean fallback) {
        if (!json.has(key) || json.isNull(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value);
        return text.equals("1") || text.equalsIgnoreCase("true");
    }
}
