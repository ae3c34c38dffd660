/*
 * Builds the order report lazily inside an Observable, so SDK state is read and the server is
 * called only on subscription. The order id and name come from the web checkout results in
 * SDKUtility; the money and item figures come from whichever checkout it still holds.
 */
package ecommerce.plobalapps.shopify.config;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.network.ServerCall;
import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/**
 * Reports a placed order to the maker's server for its analytics: POST {base}analytics/order with
 * {order_id, order_name, checkout_id, total, currency, items, is_from_buy_now} of the last
 * checkout. Emits a ConfigModel whose object1 is the answer (a JSONObject).
 */
public class AnalyticsRequest {

    private final Context context;
    private final boolean isFromBuyNow;

    public AnalyticsRequest(Context context, boolean isFromBuyNow) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.isFromBuyNow = isFromBuyNow;
    }

    public Observable<ConfigModel> execute() {
        return Observable.fromCallable(() -> {
            SDKUtility utility = SDKUtility.getInstance(context);
            // After clearCheckOut the current checkout is null but survives as checkoutOld, so the
            // report still finds it; with neither, checkout_id, total, currency and items are left
            // out.
            Checkout checkout = utility.getCheckoutNew() != null ? utility.getCheckoutNew() : utility.getCheckoutOld();
            JSONObject body = new JSONObject();
            body.put("order_id", utility.getOrderId() == null ? "" : utility.getOrderId());
            body.put("order_name", utility.getOrderName() == null ? "" : utility.getOrderName());
            body.put("is_from_buy_now", isFromBuyNow);
            if (checkout != null) {
                body.put("checkout_id", checkout.id);
                // toPlainString avoids exponent form, so a total scaled as 1E+2 is sent as "100".
                body.put("total", checkout.totalPrice == null ? "0" : checkout.totalPrice.toPlainString());
                body.put("currency", checkout.currency == null ? "" : checkout.currency);
                body.put("items", checkout.lineItems == null ? 0 : checkout.lineItems.size());
            }
            String text = ServerCall.post(context, "analytics/order", body).trim();
            ConfigModel model = new ConfigModel();
            // An empty answer becomes "{}" so parsing succeeds; any other non-JSON text throws,
            // which fromCallable delivers as onError.
            model.object1 = new JSONObject(text.isEmpty() ? "{}" : text);
            return model;
        });
    }
}
