package privaza.android.baselib.b;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

import privaza.android.baselib.helper.CommonUtils;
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

    /** Remembers the screen that hosts the app's navigation. */
    public static void register(Context context, Context listener) {
        host = listener;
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

    public void logMapEvent(String name, LinkedHashMap<String, Object> params) {
        Analytics.getInstance(context).logMapEvent(name, params);
    }

    public void trackEvent(String name, LinkedHashMap<String, Object> params) {
        Analytics.getInstance(context).logMapEvent(name, params);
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
