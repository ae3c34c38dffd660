package privaza.android.baselib.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppDetails;
import privaza.android.baselib.utils.Analytics;

/** The app's features, colours and links, and event logging, for the tab menu. */
public class AppHelper {

    private static AppHelper instance;
    private static Context host;

    private final Context context;

    private AppHelper(Context context) {
        this.context = context;
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppHelper(app != null ? app : context);
        }
        return instance;
    }

    /** Registers the screen that hosts the app's navigation; only its application context is kept. */
    public static void register(Context context, Context listener) {
        host = listener == null ? null : listener.getApplicationContext();
        getInstance(context);
    }

    /** Text from the server for display: HTML entities such as "&amp;" are decoded. */
    public static String formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The JSON of the app's feature with this id, as text; empty when there is none. */
    public String getFeatureJson(String featureId) {
        JSONObject feature = findFeature(featureId);
        return feature == null ? "" : feature.toString();
    }

    /** Text colour of the feature's badge ("text_color"); white when it has none. */
    public int getFeatureTextColor(String featureId) {
        JSONObject feature = findFeature(featureId);
        String color = feature == null ? "" : feature.optString("text_color", "");
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
                // falls back to white
            }
        }
        return Color.WHITE;
    }

    public int getThemeColor() {
        return CommonUtils.themeColor();
    }

    /** A menu link as a URL to open. */
    public String getWebUrl(String target) {
        return CommonUtils.getInstance(context).buildUrl(target);
    }

    public void logEvent(String name, Bundle params) {
        Analytics.getInstance(context).logEvent(name, params);
    }

    public void trackEvent(String name, Map<String, Object> params) {
        Analytics.getInstance(context).logMapEvent(name, params);
    }

    /** A tracked action of the store's preview: category, action, label and value, under the tracker's tag. */
    public void trackEvent(String category, String action, String label, long value, String tracker) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        logEvent(tracker, params);
    }

    // ---- analytics ----

    /** A screen view: the screen's analytics tag and the activity showing it. */
    public void trackScreen(String screenName, Activity activity) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", activity == null ? "" : activity.getClass().getSimpleName());
        logEvent("screen_view", params);
    }

    /** An event of the app's analytics config: the macro values and the event's JSON. */
    public void logAnalyticsEvent(HashMap<String, Object> macros, JSONObject event) {
        Analytics.getInstance(context).track(macros, event);
    }

    /** An event with a value to sum (purchase amount, rating). */
    public void logValueEvent(String name, double value, Bundle params) {
        Bundle values = params == null ? new Bundle() : new Bundle(params);
        values.putDouble("_valueToSum", value);
        logEvent(name, values);
    }

    /** The cart was viewed: its total, quantity and number of lines. */
    public void trackCart(Activity activity, int total, int quantity, int lines) {
        Bundle params = cartParams(total, quantity, lines);
        logEvent("view_cart", params);
    }

    /** Checkout begins: the cart's total, quantity and number of lines. */
    public void trackCheckoutStarted(Activity activity, long total, int quantity, int lines) {
        Bundle params = cartParams(total, quantity, lines);
        logEvent("begin_checkout", params);
    }

    private static Bundle cartParams(long total, int quantity, int lines) {
        Bundle params = new Bundle();
        params.putLong("value", total);
        params.putInt("quantity", quantity);
        params.putInt("items", lines);
        params.putString("currency", AppDetails.getInstance().getCurrency());
        return params;
    }

    /** Starts the analytics session of this launch. */
    public void startSession() {
        preferences().edit().putLong("session_started", System.currentTimeMillis()).apply();
        logEvent("session_start", new Bundle());
    }

    /** Sends the signed-in shopper's details to analytics again (after a sign-in or a refresh). */
    public void refreshData() {
        Bundle params = new Bundle();
        params.putString("customer_id", preferences().getString("customer_id", ""));
        logEvent("user_refresh", params);
    }

    /** The push account the notifications SDK is set up with. */
    public void initCleverTap(String accountId, String token) {
        preferences().edit().putString("clevertap_account_id", accountId).putString("clevertap_token", token).apply();
    }

    public String getPushToken() {
        return preferences().getString("push_token", "");
    }

    public void setPushToken(String token) {
        preferences().edit().putString("push_token", token == null ? "" : token).apply();
    }

    /** This device's id as the app server knows it: the mac_id the init request sends too. */
    public String getDeviceId() {
        return privaza.android.baselib.utils.PrefsHelper.getInstance(context).getMacId();
    }

    /** Forgets the store's session data when the shopper switches store: cached pages and checkout. */
    public void clearSession() {
        preferences().edit()
                .remove("checkout_id").remove("checkout_type")
                .remove("PAGE_RESPONSE").remove("POLICIES_RESPONSE")
                .apply();
    }

    // ---- formatting ----

    /** The amount as money in the app's currency format; type names the price (product.price …). */
    public String formatPrice(String amount, String type) {
        return CommonUtils.formatMoney(amount);
    }

    public String formatPrice(String amount) {
        return CommonUtils.formatMoney(amount);
    }

    /** A discount percentage without decimals ("12.6" gives "13"). */
    public String formatDiscount(String discount) {
        return CommonUtils.getInstance(context).formatDiscount(discount);
    }

    /** First letter upper case ("fulfilled" gives "Fulfilled"). */
    public String capitalize(String text) {
        return CommonUtils.getInstance(context).capitalize(text);
    }

    /** A form label from the server, entities decoded. */
    public String formatLabel(String label) {
        return formatText(label);
    }

    /** A postal code as the Storefront takes it: trimmed, upper case. */
    public String formatZip(String zip) {
        return zip == null ? "" : zip.trim().toUpperCase(Locale.ROOT);
    }

    /** The product's title (its title in the shopper's language when set) and the variant's title. */
    public void setProductLabels(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        if (product != null && titleView != null) {
            String title = isMultiLanguageEnabled() && !TextUtils.isEmpty(product.product_selected_lang_title)
                    ? product.product_selected_lang_title : product.getTitle();
            titleView.setText(formatText(title));
        }
        if (variantView != null) {
            String variantTitle = variant == null ? "" : variant.getTitle();
            boolean shown = !TextUtils.isEmpty(variantTitle) && !"Default Title".equalsIgnoreCase(variantTitle);
            variantView.setText(shown ? formatText(variantTitle) : "");
            variantView.setVisibility(shown ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    // ---- app features and settings ----

    /** The JSON of the app feature whose feature_id is this key (config_shop_cart …); empty when none. */
    public JSONObject getConfigByKey(String key) {
        JSONObject feature = findFeature(key);
        return feature == null ? new JSONObject() : feature;
    }

    /** The JSON of the app feature with this app feature id; empty when none. */
    public JSONObject getConfigByFeatureId(String appFeatureId) {
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; appFeatureId != null && i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && (appFeatureId.equals(feature.optString("app_feature_id"))
                    || appFeatureId.equals(feature.optString("id")))) {
                return feature;
            }
        }
        JSONObject byKey = findFeature(appFeatureId);
        return byKey == null ? new JSONObject() : byKey;
    }

    /** The first app feature showing the layout with this id; empty when none. */
    public JSONObject getLayoutConfig(String layoutId) {
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && String.valueOf(layoutId).equals(feature.optString("layout_id"))) {
                return feature;
            }
        }
        return new JSONObject();
    }

    /** The name the app gives the feature with this key ("Cart" …); empty when none. */
    public String getFeatureName(String key) {
        return getConfigByKey(key).optString("feature_name", "");
    }

    /** The icon image URL of a feature's JSON. */
    public String getFeatureImage(JSONObject feature) {
        if (feature == null) {
            return "";
        }
        return feature.optString("feature_image", feature.optString("image", ""));
    }

    /** Whether the app has the feature with this app feature id (or feature id). */
    public boolean isFeatureEnabled(String appFeatureId) {
        return !TextUtils.isEmpty(appFeatureId) && getConfigByFeatureId(appFeatureId).length() > 0;
    }

    /** Whether the app feature with this id is the home feature (feature id config_shop_home). */
    public boolean isHomeFeature(String appFeatureId) {
        int id = context.getResources().getIdentifier("config_shop_home", "string", context.getPackageName());
        String homeKey = id == 0 ? "" : context.getString(id);
        return !TextUtils.isEmpty(appFeatureId) && !TextUtils.isEmpty(homeKey)
                && homeKey.equals(getConfigByFeatureId(appFeatureId).optString("feature_id"));
    }

    /** Whether a more-page or profile link with this handle is hidden by the app's features. */
    public boolean isHandleHidden(String handle) {
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; handle != null && i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            JSONArray hidden = feature == null ? null : feature.optJSONArray("hidden_handles");
            for (int j = 0; hidden != null && j < hidden.length(); j++) {
                if (handle.equalsIgnoreCase(hidden.optString(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether listings load the products' extra data (metafields) after the first page shows. */
    public boolean isExtendedProductDataEnabled() {
        return featureFlag("extended_product_data", false);
    }

    /** Whether the shopper picked a language of the app's languages. */
    public boolean isMultiLanguageEnabled() {
        return AppDetails.getInstance().getSelectedLanguage() != null;
    }

    /** The selected language's code ("" when none). */
    public String getCountryCode() {
        return AppDetails.getInstance().getSelectedLanguage() == null ? ""
                : String.valueOf(AppDetails.getInstance().getSelectedLanguage().getCountry_code());
    }

    /** A store URL in the selected language: "/fr/pages/x" for "/pages/x" when French is picked. */
    public String buildLocalizedUrl(String url) {
        String code = getCountryCode();
        String full = getWebUrl(url);
        String domain = AppDetails.getInstance().getMyshopify_domain();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(domain) || !full.contains(domain)) {
            return full;
        }
        android.net.Uri uri = android.net.Uri.parse(full);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (path.startsWith("/" + code.toLowerCase(Locale.ROOT) + "/")) {
            return full;
        }
        return uri.buildUpon().encodedPath("/" + code.toLowerCase(Locale.ROOT) + path).build().toString();
    }

    /** The cart feature's JSON as text; empty when the app has no cart feature. */
    public String getCartJson() {
        return getFeatureJson(cartKey());
    }

    private String cartKey() {
        int id = context.getResources().getIdentifier("config_shop_cart", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Keeps the payment option chosen for that checkout under "checkout_payment_model" as
     * {"name", "id", "checkout_id"}; the order confirmation reads it back.
     */
    public void savePaymentOption(String checkoutId, privaza.android.baselib.model.PaymentOptionsModel option) {
        JSONObject saved = new JSONObject();
        try {
            saved.put("name", option.getName());
            saved.put("id", option.getId());
            saved.put("checkout_id", checkoutId);
        } catch (Exception ignored) {
            // plain values
        }
        preferences().edit().putString("checkout_payment_model", saved.toString()).apply();
    }

    /** Reads, or with save set writes, whether the shopper gets push notifications. */
    public boolean notificationPreference(boolean save, boolean enabled) {
        if (save) {
            preferences().edit().putBoolean("notification_enabled", enabled).apply();
            return enabled;
        }
        return preferences().getBoolean("notification_enabled", true);
    }

    /** Whether the profile shows the latest order's payment status. */
    public boolean showPaymentStatus() {
        return featureFlag("show_payment_status", true);
    }

    /** Whether the profile shows the latest order's fulfillment status. */
    public boolean showFulfillmentStatus() {
        return featureFlag("show_fulfillment_status", true);
    }

    /** Whether the web checkout is the last screen of the checkout (no native order screen follows). */
    public boolean isLastView() {
        return featureFlag("is_last_view", false);
    }

    public boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Width and height of custom images: half the screen width unless the app details set one. */
    public int getCustomImageSize() {
        if (AppDetails.getInstance().getImageConfigModel() != null
                && AppDetails.getInstance().getImageConfigModel().getHalf_width_px() > 0) {
            return AppDetails.getInstance().getImageConfigModel().getHalf_width_px();
        }
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /** Colour of the menu's icons (the menu theme's icon_color); white when it has none. */
    public int getIconColor() {
        ThemeModel theme = AppDetails.getInstance().getMenuThemeModel();
        return parseColor(theme == null ? null : theme.getIcon_color(), Color.WHITE);
    }

    /** Background colour of the feature's badge ("bg_color"); the theme colour when it has none. */
    public int getBadgeColor(String featureId) {
        JSONObject feature = findFeature(featureId);
        return parseColor(feature == null ? null : feature.optString("bg_color", ""), getThemeColor());
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** The customer id in a social-login reply ({"customer_id": …} or {"data": {"customer_id": …}}); null when none. */
    public String getCustomerId(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            String id = json.optString("customer_id", data == null ? "" : data.optString("customer_id", ""));
            return TextUtils.isEmpty(id) || "null".equals(id) ? null : id;
        } catch (Exception e) {
            return null;
        }
    }

    /** The app server's base URL, from the app's settings. */
    public String getBaseUrl(Context context) {
        return privaza.android.baselib.utils.PrefsHelper.getInstance(context).getBaseUrl(context);
    }

    private boolean featureFlag(String key, boolean fallback) {
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && feature.has(key)) {
                return feature.optBoolean(key, fallback);
            }
        }
        return fallback;
    }

    private static int parseColor(String color, int fallback) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
                // falls back
            }
        }
        return fallback;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static JSONObject findFeature(String featureId) {
        if (featureId == null) {
            return null;
        }
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && featureId.equals(feature.optString("feature_id", feature.optString("id")))) {
                return feature;
            }
        }
        return null;
    }
}
