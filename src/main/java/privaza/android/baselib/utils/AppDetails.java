/*
 * Holds the app's details in one object, created when the class loads and handed out by
 * getInstance. readJson merges each reply into it. Plain strings and flags keep their old value
 * when a key is missing. The features and home arrays and the model objects are swapped in only
 * when present. The five display-settings objects are emptied and refilled in place. They are
 * final, and other holders such as AppGlobals.variantOptionsConfig keep references to them, so
 * refilling rather than reassigning lets every holder see the new settings.
 */
package privaza.android.baselib.utils;

import org.json.JSONObject;

import java.util.Iterator;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * The app's details from the maker's server ("app" in the app details reply): ids and keys, the
 * store, the menu type and theme, image and listing display settings, and the shopper's chosen
 * currency and language.
 *
 * There is one instance per process (getInstance). Every settings holder of the SDK (AppGlobals,
 * AppData, AppConfig, AppState, ...) hands out this same object under its own field names, so
 * the details are read in once, with readJson, and every screen sees them.
 */
public class AppDetails {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * the same object.
     */
    private static final AppDetails INSTANCE = new AppDetails();

    /**
     * Each text field starts as an empty string, so its getter gives "" rather than null until a
     * reply or a setter changes it.
     */
    private String app_id = "";
    private String app_key = "";
    private String name = "";
    private String currency = "";
    private String menu_type = "";
    private String myshopify_domain = "";
    private String platform = "";
    private String client_id = "";
    private String customer_account = "";
    private String email = "";
    private String intercom_user_id = "";
    private String logo_path = "";
    private String splash_path = "";
    private String start_feature = "";
    private String theme_color = "";
    /**
     * Starts empty and is replaced only by a non-null array, from readJson or setFeatures, so
     * getFeatures never returns null.
     */
    private org.json.JSONArray features = new org.json.JSONArray();
    /** The home page's sections (layout objects, read with LayoutModel.fromJson), in their order. */
    private org.json.JSONArray home_layouts = new org.json.JSONArray();
    /**
     * Flags start false and change only when the reply holds their key; see flag for which values
     * count as true.
     */
    private boolean is_preview_app;
    private boolean is_free_trial_expired;
    private boolean is_deep_linking_enable;
    private boolean is_dependant_product_options;
    private boolean is_myaccount_webview;
    /**
     * Null until a reply holds image_config; later replies without it leave the last model in
     * place.
     */
    private ImageConfigModel imageConfigModel;
    private ThemeModel menuThemeModel;
    /**
     * Set from currency_details only while still null, so a currency already chosen survives later
     * reads of the details.
     */
    private CurrencyModel selectedCurrency;
    /**
     * Never set by readJson; stays null until setSelectedLanguage is called.
     */
    private LanguageModel selectedLanguage;

    /** Listing display settings: grid layout, and whether prices, discounts and MRP show. */
    public final JSONObject gridConfigJsonObject = new JSONObject();
    public final JSONObject priceConfigJsonObject = new JSONObject();
    public final JSONObject percentageConfigJsonObject = new JSONObject();
    public final JSONObject originalPriceConfigJsonObject = new JSONObject();
    /** How a product's variant options are shown (swatches, lists). */
    public final JSONObject variantOptionsConfig = new JSONObject();

    /**
     * An object built with this constructor is not the one the settings holders share, so calling
     * readJson on it changes what no screen reads.
     */
    public AppDetails() {
    }

    public static AppDetails getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the "app" object of the app details reply. Keys not present keep their value, except
     * the display settings, which are replaced by what the reply holds.
     */
    public void readJson(JSONObject app) {
        // A null reply changes nothing.
        if (app == null) {
            return;
        }
        // optString turns a non-string value into its text (a number 42 becomes "42") and returns
        // the current value when the key is missing.
        app_id = app.optString("app_id", app_id);
        // The key comes from app_key, else from api_key, else stays as it was; a reply holding
        // both uses app_key.
        app_key = app.optString("app_key", app.optString("api_key", app_key));
        name = app.optString("name", name);
        currency = app.optString("currency", currency);
        menu_type = app.optString("menu_type", menu_type);
        myshopify_domain = app.optString("myshopify_domain", myshopify_domain);
        platform = app.optString("platform", platform);
        client_id = app.optString("client_id", client_id);
        customer_account = app.optString("customer_account", customer_account);
        email = app.optString("email", email);
        intercom_user_id = app.optString("intercom_user_id", intercom_user_id);
        logo_path = app.optString("logo_path", logo_path);
        splash_path = app.optString("splash_path", splash_path);
        start_feature = app.optString("start_feature", start_feature);
        JSONObject theme = app.optJSONObject("theme_json");
        if (theme != null) {
            // Prefers theme_color over primary_color inside theme_json; without theme_json the
            // colour is left untouched.
            theme_color = theme.optString("theme_color", theme.optString("primary_color", theme_color));
        }
        // A missing or non-array features value keeps the old list.
        if (app.optJSONArray("features") != null) {
            features = app.optJSONArray("features");
        }
        if (app.optJSONArray("home_layouts") != null) {
            home_layouts = app.optJSONArray("home_layouts");
        }
        is_preview_app = flag(app, "is_preview_app", is_preview_app);
        is_free_trial_expired = flag(app, "is_free_trial_expired", is_free_trial_expired);
        is_deep_linking_enable = flag(app, "is_deep_linking_enable", is_deep_linking_enable);
        is_dependant_product_options = flag(app, "is_dependant_product_options", is_dependant_product_options);
        is_myaccount_webview = flag(app, "is_myaccount_webview", is_myaccount_webview);
        // The model is rebuilt from the new object, not merged with the previous one.
        if (app.optJSONObject("image_config") != null) {
            imageConfigModel = ImageConfigModel.fromJson(app.optJSONObject("image_config"));
        }
        if (app.optJSONObject("menu_theme") != null) {
            menuThemeModel = ThemeModel.fromJson(app.optJSONObject("menu_theme"));
        }
        if (app.optJSONObject("currency_details") != null && selectedCurrency == null) {
            selectedCurrency = CurrencyModel.fromJson(app.optJSONObject("currency_details"));
        }
        // Display settings come from product_display when it is present, else from the top level
        // of the app object, so grid_config may sit in either place; once product_display is
        // present, top-level copies are ignored.
        JSONObject display = app.optJSONObject("product_display");
        if (display == null) {
            display = app;
        }
        // Each settings object is cleared even when the reply lacks it, so a reply without
        // grid_config leaves the grid settings empty and isLeftAligned false.
        replace(gridConfigJsonObject, display.optJSONObject("grid_config"));
        replace(priceConfigJsonObject, display.optJSONObject("price_config"));
        replace(percentageConfigJsonObject, display.optJSONObject("percentage_config"));
        replace(originalPriceConfigJsonObject, display.optJSONObject("original_price_config"));
        // Variant options are always read from the top level, never from product_display.
        replace(variantOptionsConfig, app.optJSONObject("variant_options_config"));
    }

    /**
     * Example: true, "TRUE" or 1 give true; false, "0", "yes" or 2 give false; a missing key or
     * JSON null gives the fallback.
     */
    private static boolean flag(JSONObject json, String key, boolean fallback) {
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

    /**
     * Empties the target through its key iterator, then puts each top-level entry of the source
     * into it; nested objects and arrays are the same instances as in the source.
     */
    private static void replace(JSONObject target, JSONObject source) {
        Iterator<String> old = target.keys();
        while (old.hasNext()) {
            old.next();
            old.remove();
        }
        // A null source leaves the target empty, not unchanged.
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.get(key));
            } catch (Exception ignored) {
                // keys come from a JSONObject, so put cannot fail
            }
        }
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public void setCustomer_account(String customer_account) {
        this.customer_account = customer_account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public void setIntercom_user_id(String intercom_user_id) {
        this.intercom_user_id = intercom_user_id;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public void setSplash_path(String splash_path) {
        this.splash_path = splash_path;
    }

    /** Id of the feature the app opens with. */
    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    /** Main colour of the app's theme ("#rrggbb"); empty when the details give none. */
    public String getTheme_color() {
        return theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }

    /** The app's features (menu entries), each with its "feature_id" and settings. */
    public org.json.JSONArray getFeatures() {
        return features;
    }

    /**
     * A null argument becomes an empty array instead of being stored.
     */
    public void setFeatures(org.json.JSONArray features) {
        this.features = features == null ? new org.json.JSONArray() : features;
    }

    /** The home page's sections of the app details ("home_layouts"); empty when it has none. */
    public org.json.JSONArray getHome_layouts() {
        // Never null: the field starts empty and readJson only assigns a non-null array.
        return home_layouts;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public void setIs_deep_linking_enable(boolean is_deep_linking_enable) {
        this.is_deep_linking_enable = is_deep_linking_enable;
    }

    /** Whether product cards align their content left: any grid_config content_alignment but "center". */
    public boolean isLeftAligned() {
        // Example: "left" or "start" gives true; "Center" or a missing key gives false.
        return !"center".equalsIgnoreCase(gridConfigJsonObject.optString("content_alignment", "center"));
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public void setIs_dependant_product_options(boolean is_dependant_product_options) {
        this.is_dependant_product_options = is_dependant_product_options;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public void setIs_myaccount_webview(boolean is_myaccount_webview) {
        this.is_myaccount_webview = is_myaccount_webview;
    }

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public void setMenuThemeModel(ThemeModel menuThemeModel) {
        this.menuThemeModel = menuThemeModel;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    /**
     * Once this is non-null, currency_details in later replies no longer replaces it; setting null
     * lets the next reply fill it again.
     */
    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
