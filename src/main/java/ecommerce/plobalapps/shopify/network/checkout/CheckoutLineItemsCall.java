/*
 * Wraps CheckoutCalls.replaceLineItems in a Single on the GraphClient given at construction,
 * always reading the result back with FullCheckoutQuery rather than the ShippingCheckoutQuery that
 * FastCheckoutManager.sync uses.
 */
package ecommerce.plobalapps.shopify.network.checkout;

import com.shopify.buy3.GraphClient;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import io.reactivex.Single;

/** Replaces a checkout's line items with the given ones (checkoutLineItemsReplace). */
public class CheckoutLineItemsCall {

    private final GraphClient client;

    public CheckoutLineItemsCall(GraphClient client) {
        this.client = client;
    }

    /**
     * Arguments come list first and id second, the reverse of CheckoutCalls.replaceLineItems; the
     * given list replaces every current line.
     */
    public Single<Checkout> execute(List<LineItem> lineItems, String checkoutId) {
        return Single.fromCallable(() -> CheckoutCalls.replaceLineItems(client, checkoutId, lineItems, new FullCheckoutQuery()));
    }
}
