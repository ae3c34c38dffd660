package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.network.ServerCall;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.utils.Logger;

/**
 * A page's configuration from the maker's server: GET {base}page-config?name={page} (plus the
 * request's own parameters). The answer is a JSON object:
 * <pre>
 * { "config": {page settings}, "integrations": [integration…], "footer_integrations": [...],
 *   "fallback_integration": {...}, "filter_integration": {...}, "features": [...] }
 * </pre>
 * Each answer is kept in the preferences, so a page without network (or getConfig(), which does
 * not go to the network) uses the last one. The page's parts go into the ConfigModel slots its
 * screen reads (see {@link #toModel(String, JSONObject)}).
 */
public class GetConfigHandler {

    private static final String TAG = "GetConfigHandler";
    private static final String PREF_PREFIX = "page_config_";

    private final Context context;
    private final String page;
    private final JSONObject params;

    public GetConfigHandler(Context context, String page, JSONObject params) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.page = page;
        this.params = params;
    }

    /** Emits the page's ConfigModel once (fetched, else the kept one, else an empty page). */
    public Observable<ConfigModel> sendRequest() {
        return Observable.fromCallable(() -> toModel(page, load(context, page, params)));
    }

    /** The page's ConfigModel from the last kept answer, without a network call; never null. */
    public ConfigModel getConfig() {
        return toModel(page, cached(context, page));
    }

    // ------------------------------------------------------------------ loading

    /** Fetches the page's answer (kept for later); the kept one when the fetch fails; {} when none. */
    static JSONObject load(Context context, String page, JSONObject params) {
        JSONObject query = new JSONObject();
        try {
            query.put("name", page);
            if (params != null) {
                JSONArray names = params.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    query.put(names.getString(i), params.get(names.getString(i)));
                }
            }
            String text = ServerCall.get(context, "page-config", query);
            JSONObject answer = new JSONObject(text);
            prefs(context).edit().putString(PREF_PREFIX + page, answer.toString()).apply();
            return answer;
        } catch (Exception e) {
            Logger.debug(TAG, "page " + page + ": " + e.getMessage());
            return cached(context, page);
        }
    }

    static JSONObject cached(Context context, String page) {
        String text = prefs(context).getString(PREF_PREFIX + page, null);
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ slots

    /**
     * The slots each page's screen reads:
     * cart: 1 footer integrations, 2 integrations, 3 settings;
     * checkout_summary_page: 1 has_discount_coupon, 2 has_gift_card (Booleans);
     * account: 1 integrations, 2 settings, 3 features (JSONArray);
     * search: 1 first integration, 2 settings, 3 filter integration, 4 settings;
     * more_page_configuration: 1 settings as text;
     * login / register: 1 show_app_name, 2 show_login_form / show_native_form, 3 integrations;
     * plp: 1 first integration, 2 fallback integration;
     * checkout: 1 integrations, 2 settings;
     * any other page (product, pdp, my_orders, order_confirmation …): 1 settings, 2 integrations.
     * Absent parts stay null.
     */
    static ConfigModel toModel(String page, JSONObject answer) {
        ConfigModel model = new ConfigModel();
        JSONObject config = answer.optJSONObject("config");
        ArrayList<IntegrationsModel> integrations = integrations(answer.optJSONArray("integrations"));
        String name = page == null ? "" : page;
        switch (name) {
            case "cart":
                model.object1 = integrations(answer.optJSONArray("footer_integrations"));
                model.object2 = integrations;
                model.object3 = config;
                break;
            case "checkout_summary_page":
                if (config != null && config.has("has_discount_coupon")) model.object1 = config.optBoolean("has_discount_coupon");
                if (config != null && config.has("has_gift_card")) model.object2 = config.optBoolean("has_gift_card");
                break;
            case "account":
                model.object1 = integrations;
                model.object2 = config;
                model.object3 = answer.optJSONArray("features");
                break;
            case "search":
                model.object1 = integrations == null || integrations.isEmpty() ? null : integrations.get(0);
                model.object2 = config;
                model.object3 = IntegrationsModel.fromJson(answer.optJSONObject("filter_integration"));
                model.object4 = config;
                break;
            case "more_page_configuration":
                model.object1 = config == null ? null : config.toString();
                break;
            case "login":
                model.object1 = flag(config, "show_app_name");
                model.object2 = flag(config, "show_login_form");
                model.object3 = integrations;
                break;
            case "register":
                model.object1 = flag(config, "show_app_name");
                model.object2 = flag(config, "show_native_form");
                model.object3 = integrations;
                break;
            case "plp":
                model.object1 = integrations == null || integrations.isEmpty() ? null : integrations.get(0);
                model.object2 = IntegrationsModel.fromJson(answer.optJSONObject("fallback_integration"));
                break;
            case "checkout":
                model.object1 = integrations;
                model.object2 = config;
                break;
            default:
                model.object1 = config;
                model.object2 = integrations;
                break;
        }
        return model;
    }

    private static Boolean flag(JSONObject config, String key) {
        return config == null || !config.has(key) ? null : config.optBoolean(key);
    }

    private static ArrayList<IntegrationsModel> integrations(JSONArray array) {
        if (array == null) return null;
        ArrayList<IntegrationsModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            IntegrationsModel model = IntegrationsModel.fromJson(array.optJSONObject(i));
            if (model != null) list.add(model);
        }
        return list;
    }
}
