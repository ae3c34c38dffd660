package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import io.reactivex.Single;

/**
 * Reads a checkout by id again after a change in the web checkout; when the query asks for
 * shipping rates it waits until the Storefront has worked them out.
 */
public class CheckoutRefreshCall {

    private final GraphClient client;

    public CheckoutRefreshCall(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(String checkoutId, Storefront.CheckoutQueryDefinition query) {
        return Single.fromCallable(() -> Storefront.selectionOf(query).contains("availableShippingRates")
                ? CheckoutCalls.fetchWithRates(client, checkoutId, query)
                : CheckoutCalls.fetch(client, checkoutId, query));
    }
}
