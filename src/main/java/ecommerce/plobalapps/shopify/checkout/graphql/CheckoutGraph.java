package ecommerce.plobalapps.shopify.checkout.graphql;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutException;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutMapper;
import io.reactivex.Single;

/**
 * Runs a checkout mutation whose payload has "checkout" and its user errors, and maps the
 * checkout. The first user error's message fails the Single with a CheckoutException.
 */
final class CheckoutGraph {

    private CheckoutGraph() {
    }

    /**
     * @param field     the mutation field, e.g. "checkoutDiscountCodeApplyV2"
     * @param signature the variable declarations, e.g. "$checkoutId: ID!, $discountCode: String!"
     * @param arguments the field arguments, e.g. "checkoutId: $checkoutId, discountCode: $discountCode"
     */
    static Single<Checkout> mutate(GraphClient client, String field, String signature, String arguments,
                                   JSONObject variables, Storefront.CheckoutQueryDefinition query) {
        // checkoutLineItemsReplace's payload names its errors userErrors; the other checkout payloads, checkoutUserErrors.
        final String errorsField = field.equals("checkoutLineItemsReplace") ? "userErrors" : "checkoutUserErrors";
        final String document = "mutation " + field + "(" + signature + ") { " + field + "(" + arguments + ") {"
                + " checkout { " + Storefront.selectionOf(query) + " }"
                + " " + errorsField + " { field message } } }";
        return Single.fromCallable(() -> {
            JSONObject data = client.mutateGraph(document, variables);
            JSONObject payload = data.optJSONObject(field);
            if (payload == null) {
                throw new GraphError("no " + field + " in answer");
            }
            JSONArray errors = payload.optJSONArray(errorsField);
            if (errors != null && errors.length() > 0) {
                JSONObject first = errors.optJSONObject(0);
                throw new CheckoutException(first == null ? errors.toString() : first.optString("message"));
            }
            JSONObject checkout = payload.optJSONObject("checkout");
            if (checkout == null) {
                throw new CheckoutException("no checkout in answer");
            }
            return CheckoutMapper.toCheckout(checkout);
        });
    }
}
