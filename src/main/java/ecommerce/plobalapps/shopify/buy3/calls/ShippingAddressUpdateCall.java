/*
 * Runs the shipping-address mutation for a checkout as a CallExecutor job. The blocking request
 * runs on the executor's pool, and the answer or any exception reaches the GraphCall callback on
 * the main thread.
 */
package ecommerce.plobalapps.shopify.buy3.calls;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.api.GraphCall;
import ecommerce.plobalapps.shopify.buy3.executor.CallExecutor;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;

/** Sets a checkout's shipping address (checkoutShippingAddressUpdateV2); answers with the Checkout and its shipping rates. */
public class ShippingAddressUpdateCall {

    private final CallExecutor executor;
    private final GraphClient client;

    public ShippingAddressUpdateCall(CallExecutor executor, GraphClient client) {
        this.executor = executor;
        this.client = client;
    }

    /**
     * Both checkoutId.toString() and address.toJson() run inside the lambda, so a null id or
     * address becomes an exception delivered to callback.onError. The address goes over as the
     * mutation's JSON input.
     */
    public void execute(ID checkoutId, Storefront.MailingAddressInput address, GraphCall.Callback callback) {
        executor.execute(() -> CheckoutCalls.updateShippingAddress(client, checkoutId.toString(), address.toJson(),
                new ShippingCheckoutQuery()), callback);
    }
}
