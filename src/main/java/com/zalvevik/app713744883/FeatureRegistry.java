package com.zalvevik.app713744883;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.AppDetails;

/**
 * The app's features as the app details list them (AppDetails.getFeatures()): each feature has a
 * feature_id (what it is, e.g. config_shop_cart), an app_feature_id (this app's instance of it),
 * a feature_name, a layout_id and, when the main menu shows it, a menu_position (its page in the
 * drawer menu or the tab bar, 0, 1, 2 …). A feature without a menu_position, or with
 * "is_external": true, is no menu page. The tab bar holds the menu features with "is_tab": true;
 * the tab menu opens the others in their own container screen.
 */
public final class FeatureRegistry {

    private static String currentFeatureName = "";

    private FeatureRegistry() {
    }

    /** Every feature of the app, in the app details' order. */
    public static JSONArray getAllFeatures() {
        JSONArray features = AppDetails.getInstance().getFeatures();
        return features == null ? new JSONArray() : features;
    }

    /** The features of the drawer menu (menu type 7), by menu_position. */
    public static JSONArray getMenuFeatures() {
        return menuFeatures();
    }

    /** The features of the tab bar (other menu types): the menu features marked is_tab, by menu_position. */
    public static JSONArray getTabFeatures() {
        JSONArray menu = menuFeatures();
        JSONArray tabs = new JSONArray();
        for (int i = 0; i < menu.length(); i++) {
            if (menu.optJSONObject(i).optBoolean("is_tab")) {
                tabs.put(menu.optJSONObject(i));
            }
        }
        return tabs;
    }

    /** The tab feature with that feature_id (e.g. config_shop_profile); null if no tab has it. */
    public static JSONObject getTabFeature(String featureId) {
        return find(getTabFeatures(), "feature_id", featureId);
    }

    /** The feature with that feature_id; null if the app has none. */
    public static JSONObject getFeatureByFeatureId(String featureId) {
        return find(getAllFeatures(), "feature_id", featureId);
    }

    /** The feature with that app_feature_id; null if the app has none. */
    public static JSONObject getFeatureByAppFeatureId(String appFeatureId) {
        return find(getAllFeatures(), "app_feature_id", appFeatureId);
    }

    /**
     * A copy of the feature with that app_feature_id, for the caller to add container keys to;
     * an empty object if the app has none.
     */
    public static JSONObject getFeatureObject(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        try {
            return feature == null ? new JSONObject() : new JSONObject(feature.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Whether the app has the feature with that app_feature_id. */
    public static boolean isFeatureAvailable(String appFeatureId) {
        return getFeatureByAppFeatureId(appFeatureId) != null;
    }

    /** Whether the feature exists but is no tab, so the tab menu opens it in its own container. */
    public static boolean isExternalFeature(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null && find(getTabFeatures(), "app_feature_id", appFeatureId) == null;
    }

    /**
     * The JSON text of a feature link: the link itself when it is JSON, its Base64 decoding when
     * that is JSON, else the feature whose app_feature_id it is. "" when none of these fits.
     */
    public static String getFeatureJson(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        String text = link.trim();
        if (text.startsWith("{")) {
            return text;
        }
        try {
            String decoded = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8").trim();
            if (decoded.startsWith("{")) {
                new JSONObject(decoded);
                return decoded;
            }
        } catch (Exception ignored) {
            // not Base64 JSON: the link may be an app_feature_id
        }
        JSONObject feature = getFeatureByAppFeatureId(text);
        return feature == null ? "" : feature.toString();
    }

    /** The feature's own color ("color"); -1 when it has none. */
    public static int getFeatureColor(String featureId) {
        JSONObject feature = getFeatureByFeatureId(featureId);
        if (feature == null) {
            feature = getFeatureByAppFeatureId(featureId);
        }
        return feature == null ? -1 : parseColor(feature.optString("color"), -1);
    }

    /** The app's theme color (toolbars, the selected menu row); black when none is set. */
    public static int getThemeColor() {
        return parseColor(AppDetails.getInstance().getTheme_color(), Color.BLACK);
    }

    /** The tab bar's background: the menu theme's bg_color, else white. */
    public static int getTabBackgroundColor() {
        ThemeModel theme = AppDetails.getInstance().getMenuThemeModel();
        return parseColor(theme == null ? null : theme.getBg_color(), Color.WHITE);
    }

    /** The side drawer's width: 80% of the screen width. */
    public static int getDrawerWidth() {
        return (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8f);
    }

    /** Remembers the name of the feature the menu shows now. */
    public static void setCurrentFeatureName(String featureName) {
        currentFeatureName = featureName == null ? "" : featureName;
    }

    public static String getCurrentFeatureName() {
        return currentFeatureName;
    }

    /** Hands a screen-view event (the user's traits, the event's properties) to the analytics. */
    public static void trackAnalytics(HashMap<String, Object> params, JSONObject event) {
        Analytics.getInstance(null).track(params, event);
    }

    /**
     * The path segment after [segment] in a URL: "…/products/red-shirt?x=1" with "products"
     * gives "red-shirt". "" when the URL has no such segment.
     */
    public static String getPathValue(String url, String segment) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(segment)) {
            return "";
        }
        List<String> parts = Uri.parse(url).getPathSegments();
        for (int i = 0; i < parts.size() - 1; i++) {
            if (segment.equalsIgnoreCase(parts.get(i))) {
                return parts.get(i + 1);
            }
        }
        return "";
    }

    /** The value of a query parameter of a URL; "" when it has none. */
    public static String getQueryValue(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * Whether a host (or a URL) is the store's own: its web domain (deep_link_shop_domain), its
     * myshopify domain or the Storefront domain of the settings. Links on the store's host name
     * products and collections by handle.
     */
    public static boolean isShopHost(Context context, String host) {
        String name = hostOf(host);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.equalsIgnoreCase(hostOf(AppDetails.getInstance().getMyshopify_domain()))
                || context != null && name.equalsIgnoreCase(context.getString(R.string.deep_link_shop_domain))) {
            return true;
        }
        StoreConfig store = StoreConfig.getInstance();
        if (TextUtils.isEmpty(store.getShopDomain()) && context != null) {
            store.load(context);
        }
        return name.equalsIgnoreCase(hostOf(store.getShopDomain()));
    }

    private static String hostOf(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String text = value.trim();
        if (text.contains("://")) {
            String host = Uri.parse(text).getHost();
            return host == null ? "" : host;
        }
        int slash = text.indexOf('/');
        if (slash >= 0) {
            text = text.substring(0, slash);
        }
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(0, colon) : text;
    }

    private static boolean isMenuFeature(JSONObject feature) {
        return feature.has("menu_position") && feature.optInt("menu_position", -1) >= 0
                && !feature.optBoolean("is_external", false);
    }

    private static JSONArray menuFeatures() {
        JSONArray features = getAllFeatures();
        List<JSONObject> menu = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && isMenuFeature(feature)) {
                menu.add(feature);
            }
        }
        Collections.sort(menu, (a, b) -> Integer.compare(a.optInt("menu_position"), b.optInt("menu_position")));
        return new JSONArray(menu);
    }

    private static JSONObject find(JSONArray features, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && value.equalsIgnoreCase(feature.optString(key))) {
                return feature;
            }
        }
        return null;
    }

    private static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
