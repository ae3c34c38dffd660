/*
 * Wraps a single CheckoutCalls.fetch in a Single on the GraphClient given at construction; unlike
 * CheckoutRefreshCall, it never waits for shipping rates, whatever the query selects.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import io.reactivex.Single;

/** Reads a checkout by id as it stands on the Storefront. */
public class CheckoutSyncCall {

    private final GraphClient client;

    public CheckoutSyncCall(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(String checkoutId, Storefront.CheckoutQueryDefinition query) {
        // Each subscription fetches again.
        return Single.fromCallable(() -> CheckoutCalls.fetch(client, checkoutId, query));
    }
}
