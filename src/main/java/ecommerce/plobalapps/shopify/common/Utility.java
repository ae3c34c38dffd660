package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.AppDetails;

/**
 * The shop side helpers the screens share: whether a customer is signed in (the details are kept
 * in the app's preferences, so a sign-in outlives the process), the signed-in customer's details,
 * the store's domain and key, a feature's settings from the app details, and price texts.
 */
public final class Utility {

    public static final String KEY_USER_ID = "shop_user_id";
    public static final String KEY_USER_TOKEN = "shop_user_token";
    public static final String KEY_USER_EMAIL = "shop_user_email";
    public static final String KEY_USER_FIRST_NAME = "shop_user_first_name";
    public static final String KEY_USER_LAST_NAME = "shop_user_last_name";
    public static final String KEY_USER_PHONE = "shop_user_phone";

    private static Utility instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Utility(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized Utility getInstance(Context context) {
        if (instance == null) {
            instance = new Utility(context);
        }
        return instance;
    }

    // ------------------------------------------------------------------ signed-in customer

    /** True when a customer has signed in (in this run or an earlier one) and not signed out. */
    public boolean IsUserLoggedIn() {
        if (SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().accessToken)) {
            return true;
        }
        return !TextUtils.isEmpty(prefs.getString(KEY_USER_TOKEN, null))
                || !TextUtils.isEmpty(prefs.getString(KEY_USER_ID, null));
    }

    /**
     * Keeps the signed-in customer's details, and makes the customer the SDK's current one.
     * token may be null: the customer's own access token is kept then.
     */
    public void storeUserDetails(String id, String token, String email, String firstName, String lastName,
                                 String phone, Customer customer) {
        if (token == null && customer != null) {
            token = customer.accessToken;
        }
        prefs.edit()
                .putString(KEY_USER_ID, id)
                .putString(KEY_USER_TOKEN, token)
                .putString(KEY_USER_EMAIL, email)
                .putString(KEY_USER_FIRST_NAME, firstName)
                .putString(KEY_USER_LAST_NAME, lastName)
                .putString(KEY_USER_PHONE, phone)
                .apply();
        if (customer != null) {
            if (!TextUtils.isEmpty(email)) customer.email = email;
            if (!TextUtils.isEmpty(firstName)) customer.firstName = firstName;
            if (!TextUtils.isEmpty(lastName)) customer.lastName = lastName;
            if (!TextUtils.isEmpty(phone)) customer.phone = phone;
            SDKUtility.setCustomer(customer);
            // The stored copy the profile screens and the web checkout read, whichever way the customer signed in.
            context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).edit()
                    .putString("CUSTOMERNEWOBJECT", new com.google.gson.Gson().toJson(customer))
                    .putString("CUSTOMERNEWTOKEN", new com.google.gson.Gson().toJson(customer.token)).apply();
        }
    }

    /** A detail of the signed-in customer: ID, EMAIL, FIRSTNAME, LASTNAME, PHONE or TOKEN; "" if none. */
    public String getKeyValuePair(String key) {
        if (key == null) return "";
        String value = SDKUtility.getCustomer() == null ? "" : sdk().getKeyValuePair(key);
        if (!TextUtils.isEmpty(value)) return value;
        String prefKey;
        switch (key.toUpperCase()) {
            case "ID": prefKey = KEY_USER_ID; break;
            case "EMAIL": prefKey = KEY_USER_EMAIL; break;
            case "FIRSTNAME": prefKey = KEY_USER_FIRST_NAME; break;
            case "LASTNAME": prefKey = KEY_USER_LAST_NAME; break;
            case "PHONE": prefKey = KEY_USER_PHONE; break;
            case "TOKEN": prefKey = KEY_USER_TOKEN; break;
            default: return "";
        }
        String stored = prefs.getString(prefKey, null);
        return stored == null ? "" : stored;
    }

    /** Forgets the signed-in customer and its stored details. */
    public void clearEcomData() {
        prefs.edit()
                .remove(KEY_USER_ID)
                .remove(KEY_USER_TOKEN)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_FIRST_NAME)
                .remove(KEY_USER_LAST_NAME)
                .remove(KEY_USER_PHONE)
                .apply();
        context.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).edit()
                .remove("CUSTOMERNEWOBJECT")
                .remove("CUSTOMERNEWTOKEN")
                .apply();
        SDKUtility.setCustomer(null);
    }

    /** Base64 of the SHA-256 digest of the text; "" for null. */
    public String getSHA256_Base64(String text) {
        return sdk().getSHA256_Base64(text);
    }

    /** "required", "optional" or "disabled": whether buying needs a customer account. */
    public String getCustomerAccountSettings() {
        return AppDetails.getInstance().getCustomer_account();
    }

    private SDKUtility sdk() {
        return SDKUtility.getInstance(context);
    }

    // ------------------------------------------------------------------ store

    /** The store's domain without scheme, e.g. "shop.example.com". */
    public String getShop_url() {
        String domain = AppDetails.getInstance().getMyshopify_domain();
        if (TextUtils.isEmpty(domain)) {
            domain = StoreConfig.getInstance().getShopDomain();
        }
        return stripScheme(domain);
    }

    /** The Storefront domain the app talks to, without scheme. */
    public String getShopDomain() {
        String domain = StoreConfig.getInstance().getShopDomain();
        if (TextUtils.isEmpty(domain)) {
            domain = AppDetails.getInstance().getMyshopify_domain();
        }
        return stripScheme(domain);
    }

    private static String stripScheme(String domain) {
        if (domain == null) return "";
        String text = domain.trim();
        int scheme = text.indexOf("://");
        if (scheme >= 0) text = text.substring(scheme + 3);
        while (text.endsWith("/")) text = text.substring(0, text.length() - 1);
        return text;
    }

    /** The Storefront access token. */
    public String get_Sdk_api_key() {
        String token = StoreConfig.getInstance().getAccessToken();
        return token == null ? "" : token;
    }

    // ------------------------------------------------------------------ features and settings

    /** The app feature whose feature_id is the given one (e.g. "config_shop_cart"); null if none. */
    public JSONObject getConfig(String featureId) {
        if (featureId == null) return null;
        JSONArray features = AppDetails.getInstance().getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && featureId.equalsIgnoreCase(feature.optString("feature_id"))) {
                return feature;
            }
        }
        return null;
    }

    /** The name of the app feature with that feature_id; "" if none. */
    public String getConfigValue(String featureId) {
        JSONObject feature = getConfig(featureId);
        return feature == null ? "" : feature.optString("feature_name", "");
    }

    /**
     * Whether out-of-stock products show on a screen; the key names the screen
     * (show_out_of_stock_products_plp, _home, _search). The app details may set it; true if not.
     */
    public boolean showOutOfStockProducts(String key) {
        if (key == null) return true;
        if (prefs.contains(key)) {
            try {
                return prefs.getBoolean(key, true);
            } catch (ClassCastException e) {
                String value = prefs.getString(key, "true");
                return !"false".equalsIgnoreCase(value) && !"0".equals(value);
            }
        }
        return true;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The colour for a custom tab's toolbar: the app's theme colour. */
    public int getToolbarColor() {
        return CommonUtils.themeColor();
    }

    // ------------------------------------------------------------------ products and prices

    /** The variant with that id in the list (ids compared also without the gid prefix); null if none. */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if (variantId == null || variants == null) return null;
        String wanted = IDutility.plainId(variantId);
        for (Variant variant : variants) {
            if (variant == null || variant.getVariants_Id() == null) continue;
            if (variantId.equals(variant.getVariants_Id()) || wanted.equals(IDutility.plainId(variant.getVariants_Id()))) {
                return variant;
            }
        }
        return null;
    }

    /** Shows the product's title, in the selected language when there is one. */
    public void applyTitleStyle(ProductModel product, TextView titleView) {
        if (product == null || titleView == null) return;
        String title = !TextUtils.isEmpty(product.product_selected_lang_title)
                ? product.product_selected_lang_title : product.getTitle();
        titleView.setText(title == null ? "" : title);
    }

    /** A discount percentage without decimals. */
    public String formatDiscount(String discount) {
        return CommonUtils.getInstance(context).formatDiscount(discount);
    }

    /** The amount as money in the store's currency; type names the price (product.price …). */
    public String formatPrice(String amount, String type) {
        return CommonUtils.formatMoney(amount);
    }

    /** Sends an analytics event: its properties and the macros (platform, customer …) to fill in. */
    public void sendAnalytics(HashMap<String, String> macros, JSONObject event) {
        Map<String, Object> traits = new LinkedHashMap<>();
        if (macros != null) traits.putAll(macros);
        if (IsUserLoggedIn()) {
            traits.put("customer_id", getKeyValuePair("ID"));
        }
        Analytics.getInstance(context).track(traits, event);
    }
}
