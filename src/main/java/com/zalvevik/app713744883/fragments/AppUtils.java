/*
 * Gives fragments static access to formatting, theme, feature configuration, analytics and the
 * toolbar title. Each helper gets the library singleton for the application context from
 * MyApplication and forwards the call to it. None of them needs a fragment's context, and the
 * class keeps no state of its own.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.activities.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.b.AppHelper;
import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.PlobalFunctions;

/** Static helpers for the fragments, on the application's context. */
public final class AppUtils {

    private AppUtils() {
    }

    private static Context context() {
        // The application instance outlives any fragment, so the helpers still work after a
        // fragment detaches.
        return MyApplication.getInstance();
    }

    public static int getScreenWidth() {
        // Returns the width in pixels of the display, as the app's resources report it.
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static String formatPrice(String amount, String type) {
        return Utility.getInstance(context()).formatPrice(amount, type);
    }

    public static String formatAmount(String amount) {
        return PlobalFunctions.getInstanceOfPlobalFunctions(context()).getFormattedPrice(amount);
    }

    public static int getThemeColor() {
        return AppHelper.getInstance(context()).getThemeColor();
    }

    /** The feature's display name from its configuration, or "" when it has none. */
    public static String getFeatureName(String featureId) {
        try {
            String json = AppHelper.getInstance(context()).getFeatureJson(featureId);
            if (!TextUtils.isEmpty(json)) {
                // A configuration without "feature_name" also yields "".
                return new JSONObject(json).optString("feature_name", "");
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON, is printed and the method returns "".
            e.printStackTrace();
        }
        return "";
    }

    /** Whether the product-details configuration asks for custom fields (metafields). */
    public static boolean hasProductCustomFields() {
        JSONObject config = Utility.getInstance(context()).getConfig("product_custom_fields");
        // An empty object counts as no custom fields; at least one key is needed.
        return config != null && config.length() > 0;
    }

    public static void logEvent(String name, Bundle params) {
        Analytics.getInstance(context()).logEvent(name, params);
    }

    public static void trackEvent(String name, LinkedHashMap<String, Object> params) {
        AppHelper.getInstance(context()).trackEvent(name, params);
    }

    public static void sendAnalyticsEvent(HashMap<String, Object> traits, JSONObject properties) {
        Analytics.getInstance(context()).track(traits, properties);
    }

    public static void setToolbarTitle(String title, FragmentActivity activity) {
        // A BaseActivity sets its own toolbar title, any other activity gets setTitle, and a null
        // activity is ignored.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setToolbarTitle(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }
}
