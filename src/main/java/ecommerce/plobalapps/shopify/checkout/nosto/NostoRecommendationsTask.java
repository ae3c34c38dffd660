/*
 * execute() builds a JSON body of the product id, the customer id and any extra details, then
 * POSTs it to the given URL on the io scheduler. ProductJson reads the products from the
 * "products", "recommendations.products" or "data.products" paths of the answer. No state is kept
 * between calls, so each subscription sends a new request.
 */
package ecommerce.plobalapps.shopify.checkout.nosto;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ProductModel;

/**
 * Nosto recommendations for a product: POSTs the product id, the customer id, the slot and the
 * integration's extra details to the integration's URL and emits the recommended products
 * ("products", or "recommendations.products").
 */
public class NostoRecommendationsTask {

    private final String customerId;
    private final String productId;
    private final String extraDetails;
    private final String url;

    public NostoRecommendationsTask(Context context, Bundle bundle, String customerId, String productId,
                                    String extraDetails, String url) {
        this.customerId = customerId;
        this.productId = productId;
        this.extraDetails = extraDetails;
        this.url = url;
    }

    public Observable<ArrayList<ProductModel>> execute() {
        return Observable.fromCallable(() -> {
            JSONObject body = new JSONObject();
            // Null ids go as "", so both keys are always present in the body.
            body.put("product_id", productId == null ? "" : productId);
            body.put("customer_id", customerId == null ? "" : customerId);
            // Extra details are added only when non-empty. Text that parses as a JSON object goes
            // as a nested object, e.g. '{"slot":"pdp"}'. Any other text, e.g. 'pdp', goes as a
            // plain string.
            if (!TextUtils.isEmpty(extraDetails)) {
                try {
                    body.put("extra_details", new JSONObject(extraDetails));
                } catch (Exception e) {
                    body.put("extra_details", extraDetails);
                }
            }
            // A failed POST or an unreadable answer ends the Observable with that error.
            JSONObject answer = Http.postJson(url, body, Http.appHeaders());
            return ProductJson.products(answer, "products", "recommendations.products", "data.products");
        }).subscribeOn(Schedulers.io());
    }
}
