/*
 * Looks up the product that owns a variant as a lazy Single. Nothing is fetched until it is
 * subscribed. No subscribeOn is applied here, so the blocking ProductByVariantQuery.fetch runs on
 * the subscriber's chosen scheduler, and its exceptions arrive as the Single's error.
 */
package ecommerce.plobalapps.shopify.buy3.calls.product;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.queries.product.ProductByVariantQuery;
import io.reactivex.Single;
import privaza.android.baselib.model.ProductModel;

/** The product of a variant, holding only that variant (see ProductByVariantQuery). */
public class VariantProductCall {

    private final GraphClient client;

    public VariantProductCall(GraphClient client, Context context) {
        this.client = client;
    }

    public Single<ArrayList<ProductModel>> execute(String variantId) {
        return Single.fromCallable(() -> ProductByVariantQuery.fetch(client, variantId));
    }
}
