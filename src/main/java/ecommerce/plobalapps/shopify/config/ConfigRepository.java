/*
 * Builds the "order_confirmation" configuration request with one buy_now flag, fixed at
 * construction, and returns GetConfigHandler's Observable of ConfigModel unchanged.
 */
package ecommerce.plobalapps.shopify.config;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/** The order confirmation page's configuration (see GetConfigHandler); buy_now tells which flow ended. */
public class ConfigRepository {

    private final Context context;
    private final boolean fromBuyNow;

    public ConfigRepository(Context context, boolean fromBuyNow) {
        this.context = context;
        this.fromBuyNow = fromBuyNow;
    }

    /** 1 settings, 2 integrations. */
    public Observable<ConfigModel> fetchConfig() {
        JSONObject params = new JSONObject();
        try {
            // Putting a boolean under a fixed key does not fail, so the empty catch still leaves
            // buy_now set in params.
            params.put("buy_now", fromBuyNow);
        } catch (Exception ignored) {
        }
        return new GetConfigHandler(context, "order_confirmation", params).sendRequest();
    }
}
