package ecommerce.plobalapps.shopify.checkout.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartManager;

/**
 * Asks the maker's server for the signed-in customer's saved cart (POST "cart/sync" with the
 * customer, the device cart's lines and the version last synced) and emits the answer as text
 * with TYPE and version: TYPE "local" when the server holds no newer cart (the device's cart is
 * to be sent up), "remote" when it does (its "items" are to be merged in). Emits "" when cart sync
 * is off or nobody is signed in. execute() and getObservable() are the same request.
 */
public class CartSyncRequest {

    /** The preferences (file = package name) that hold the version last synced. */
    public static final String KEY_VERSION = "cart_syncversion";

    private final Context context;
    private final String source;

    public CartSyncRequest(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public Observable<String> execute() {
        return getObservable();
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> {
            Customer customer = SDKUtility.getCustomer();
            if (!AppGlobals.CartSync.enabled || customer == null) {
                return "";
            }
            int localVersion = prefs(context).getInt(KEY_VERSION, 0);
            JSONObject body = body(context, localVersion);
            body.put("source", source == null ? "" : source);
            JSONObject answer = Http.postJson(Http.serverUrl(context, "cart/sync"), body, Http.appHeaders());
            JSONArray items = answer.optJSONArray("items");
            int version = answer.optInt("version", localVersion);
            if (!answer.has("TYPE")) {
                boolean newer = items != null && items.length() > 0 && version > localVersion;
                answer.put("TYPE", newer ? "remote" : "local");
            }
            answer.put("version", version);
            return answer.toString();
        }).subscribeOn(Schedulers.io());
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    /** The customer, the given version and the device cart's lines, as the cart endpoints take them. */
    public static JSONObject body(Context context, int version) throws Exception {
        JSONObject body = new JSONObject();
        Customer customer = SDKUtility.getCustomer();
        body.put("customer_id", customer == null ? "" : IDutility.plainId(customer.id));
        body.put("email", customer == null || customer.email == null ? "" : customer.email);
        body.put("version", version);
        body.put("items", itemsJson(CartManager.getInstance(context).getCartItems()));
        return body;
    }

    /** Each line as {variant_id, product_id, quantity, selling_plan_id, custom_attributes}. */
    public static JSONArray itemsJson(List<ShoppingCartItem> items) throws Exception {
        JSONArray array = new JSONArray();
        for (ShoppingCartItem item : items) {
            JSONObject line = new JSONObject();
            line.put("variant_id", IDutility.plainId(item.getVariant_id()));
            line.put("product_id", item.getProduct() == null ? "" : IDutility.plainId(item.getProduct().getProduct_id()));
            line.put("quantity", item.getQuantity());
            if (!TextUtils.isEmpty(item.getSelling_plan_id())) {
                line.put("selling_plan_id", item.getSelling_plan_id());
            }
            JSONObject attributes = new JSONObject();
            if (item.getCustomAttributes() != null) {
                for (Map.Entry<String, String> e : item.getCustomAttributes().entrySet()) {
                    attributes.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            line.put("custom_attributes", attributes);
            array.put(line);
        }
        return array;
    }
}
