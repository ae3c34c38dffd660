package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * The full Checkout fields plus the available shipping rates, for a checkout that has no shipping
 * line yet.
 */
public class ShippingCheckoutQuery extends FullCheckoutQuery {

    @Override
    public void define(Storefront.CheckoutQuery query) {
        super.define(query);
        query.add("availableShippingRates { ready shippingRates { handle title price " + MONEY + " } }");
    }
}
