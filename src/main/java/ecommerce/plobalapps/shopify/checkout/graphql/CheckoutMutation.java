/*
 * Each method packs its arguments into a variables object, then hands CheckoutGraph.mutate the
 * field name, the GraphQL variable declarations and the argument list; mutate builds the document,
 * sends it, checks the user errors and maps the checkout. The given query decides which checkout
 * fields come back in the answer.
 */
package ecommerce.plobalapps.shopify.checkout.graphql;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import io.reactivex.Single;

/**
 * Applies or removes a checkout's discount code (Storefront checkoutDiscountCodeApplyV2 and
 * checkoutDiscountCodeRemove); each answers with the checkout as the query selects it.
 */
public class CheckoutMutation {

    private final GraphClient client;

    public CheckoutMutation(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> applyDiscount(String checkoutId, String discountCode,
                                          Storefront.CheckoutQueryDefinition query) {
        JSONObject variables = new JSONObject();
        try {
            variables.put("checkoutId", checkoutId);
            variables.put("discountCode", discountCode);
        } catch (JSONException e) {
            // A failure while building the variables is handed back as a failed Single, not
            // thrown, so callers handle every failure in one place.
            return Single.error(e);
        }
        return CheckoutGraph.mutate(client, "checkoutDiscountCodeApplyV2",
                "$checkoutId: ID!, $discountCode: String!",
                "checkoutId: $checkoutId, discountCode: $discountCode", variables, query);
    }

    /**
     * Only the checkout id is needed; the Storefront removes whatever code the checkout currently
     * holds.
     */
    public Single<Checkout> removeDiscount(String checkoutId, Storefront.CheckoutQueryDefinition query) {
        JSONObject variables = new JSONObject();
        try {
            variables.put("checkoutId", checkoutId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return CheckoutGraph.mutate(client, "checkoutDiscountCodeRemove", "$checkoutId: ID!",
                "checkoutId: $checkoutId", variables, query);
    }
}
