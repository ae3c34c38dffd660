/*
 * Wraps CheckoutCalls.updateEmail in a Single bound to the GraphClient given at construction; the
 * caller chooses the scheduler and the query's returned fields.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import io.reactivex.Single;

/** Sets a checkout's email (checkoutEmailUpdateV2). */
public class CheckoutEmailUpdateCall {

    private final GraphClient client;

    public CheckoutEmailUpdateCall(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> execute(String checkoutId, String email, Storefront.CheckoutQueryDefinition query) {
        // fromCallable runs the blocking call once per subscription, and a thrown exception
        // becomes onError.
        return Single.fromCallable(() -> CheckoutCalls.updateEmail(client, checkoutId, email, query));
    }
}
