/*
 * Builds the shop's analytics events and hands them to Analytics. One lazily created instance
 * holds the application context, and each method gathers its fields into a Bundle before logging.
 * Payment success is the exception: it uses an ordered map sent through logMapEvent. The
 * notification choice is also written to the package-named preferences before it is logged.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.Analytics;

/** The shop's analytics events (banners, categories, search, sharing, payments), sent through Analytics. */
public class PAEventLogger {

    public static final String KEY_NOTIFICATIONS_ENABLED = "user_notifications_enabled";

    private static PAEventLogger instance;

    private final Context context;

    private PAEventLogger(Context context) {
        // Falls back to the given context when getApplicationContext() returns null, so the field
        // is never left null here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context of the first call builds the instance; every later call returns that same object
     * whatever context it passes.
     */
    public static synchronized PAEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new PAEventLogger(context);
        }
        return instance;
    }

    /**
     * Analytics is looked up on each event rather than kept in a field.
     */
    private Analytics analytics() {
        return Analytics.getInstance(context);
    }

    /** A banner opened from a screen (source) at a position of its list. */
    public void sendBannerPromoAnalytics(Context context, String source, BannerModel banner, int position) {
        Bundle params = new Bundle();
        params.putString("source", source);
        if (banner != null) {
            params.putString("banner_id", banner.getBanner_id());
            params.putString("banner_name", banner.getBanner_name());
        }
        // The position is sent even when banner is null, so the event then carries only source and
        // position.
        params.putInt("position", position);
        analytics().logEvent("banner_clicked", params);
    }

    /** A feature opened from a link (banner, menu …) of another one. */
    public void sendFeatureLinkedEvent(Context context, String appFeatureId, String name, String source) {
        Bundle params = new Bundle();
        params.putString("app_feature_id", appFeatureId);
        params.putString("name", name);
        params.putString("source", source);
        analytics().logEvent("feature_linked", params);
    }

    public void logProductShareAnalytics(Context context, ProductModel product, String source) {
        Bundle params = new Bundle();
        if (product != null) {
            params.putString("product_id", product.getProduct_id());
            params.putString("product_name", product.getTitle());
        }
        params.putString("source", source);
        analytics().logEvent("product_shared", params);
    }

    /** A category opened; extra params may be null. */
    public void sendCategoryAnalytics(Context context, CategoryModel category, Bundle extra) {
        // Copying extra keeps the caller's bundle unchanged; category_id and category_name replace
        // any same-named keys it already held.
        Bundle params = extra == null ? new Bundle() : new Bundle(extra);
        if (category != null) {
            params.putString("category_id", category.getCategory_id());
            params.putString("category_name", category.getCategory_name());
        }
        analytics().logEvent("category_viewed", params);
    }

    public void sendSearchAnalytics(Context context, String query) {
        Bundle params = new Bundle();
        params.putString("query", query);
        analytics().logEvent("search", params);
    }

    public void sendPaymentFailAnalytics(Context context, String amount, PaymentOptionsModel payment) {
        Bundle params = new Bundle();
        params.putString("amount", amount);
        if (payment != null) {
            params.putString("payment_id", payment.getId());
            params.putString("payment_name", payment.getName());
        }
        analytics().logEvent("payment_fail", params);
    }

    /** action names the event (payment success, order id); lines holds one bundle per order line, or null. */
    public void sendPaymentSuccessAnalytics(Context context, Object response, PaymentOptionsModel payment,
                                            String action, LinkedHashMap<Integer, Bundle> lines) {
        // LinkedHashMap keeps the keys in the order they are put, so action comes first in the
        // logged map.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", action);
        // String.valueOf turns a null response into the text "null" instead of failing.
        params.put("response", String.valueOf(response));
        if (payment != null) {
            params.put("payment_id", payment.getId());
            params.put("payment_name", payment.getName());
        }
        if (lines != null) {
            // Only the number of order lines is logged, not the bundles themselves; with null
            // lines the key is left out.
            params.put("line_count", lines.size());
        }
        analytics().logMapEvent("payment_success", params);
    }

    /** Keeps whether the user wants notifications, and logs the choice. */
    public void setUsersNotification(Context context, boolean enabled) {
        // The preference file is named after the package, the same file GetConfigHandler keeps
        // page answers in, so keys must not clash with its "page_config_" entries.
        SharedPreferences prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // apply() writes in the background; a read right after still sees the new value in memory.
        prefs.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply();
        Bundle params = new Bundle();
        params.putBoolean("enabled", enabled);
        analytics().logEvent("notifications_setting", params);
    }
}
