/*
 * Wraps one checkout mutation in a CallExecutor job. execute hands a lambda to the shared
 * executor, which runs the blocking CheckoutCalls request on its network pool. The executor posts
 * the Checkout, or any exception (a null result included), to the GraphCall callback on the main
 * thread.
 */
package ecommerce.plobalapps.shopify.buy3.calls;

import com.shopify.buy3.GraphClient;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.api.GraphCall;
import ecommerce.plobalapps.shopify.buy3.executor.CallExecutor;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;

/** Associates the signed-in customer with a checkout (checkoutCustomerAssociateV2); answers with the Checkout. */
public class CheckoutCustomerAssociateCall {

    private final CallExecutor executor;
    private final GraphClient client;

    public CheckoutCustomerAssociateCall(CallExecutor executor, GraphClient client) {
        this.executor = executor;
        this.client = client;
    }

    /**
     * checkoutId.toString() is evaluated inside the lambda, so a null id fails on the pool thread
     * and reaches callback.onError. ShippingCheckoutQuery picks the returned Checkout's fields,
     * the same selection ShippingAddressUpdateCall uses.
     */
    public void execute(ID checkoutId, String customerAccessToken, GraphCall.Callback callback) {
        executor.execute(() -> CheckoutCalls.associateCustomer(client, checkoutId.toString(), customerAccessToken,
                new ShippingCheckoutQuery()), callback);
    }
}
