/*
 * Wraps Storefront checkout queries and mutations as blocking calls on a GraphClient, each mapping
 * its answer into a Checkout through CheckoutMapper. Reads go through fetch, which fetchWithRates
 * calls repeatedly. Every mutation goes through mutate, which builds the GraphQL document from a
 * field name, signature and arguments and selects the checkout with the caller's query definition.
 * mutate also turns user errors into a CheckoutException. lineItemsInput and attributesInput shape
 * LineItem lists and attribute maps into the JSON the mutations take. fetchWithRates sleeps
 * between polls, so these calls hold the calling thread until they finish.
 */
package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutException;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.CheckoutMapper;

/**
 * Blocking Storefront checkout calls shared by the checkout tasks: read a checkout by id, create
 * one with line items, update email, shipping address, shipping line, attributes and note, and
 * associate the signed-in customer. Each answers with the checkout as the query selects it.
 */
public final class CheckoutCalls {

    private CheckoutCalls() {
    }

    public static Checkout fetch(GraphClient client, String checkoutId, Storefront.CheckoutQueryDefinition query)
            throws Exception {
        // The caller's query definition is rendered into the Checkout fragment by
        // Storefront.selectionOf, the same way mutate selects the returned checkout.
        JSONObject data = client.queryGraph("query Checkout($id: ID!) { node(id: $id) { ... on Checkout { "
                + Storefront.selectionOf(query) + " } } }", new JSONObject().put("id", checkoutId));
        JSONObject node = data.optJSONObject("node");
        if (node == null) {
            // A null node, as for an unknown id, becomes a CheckoutException rather than an empty
            // Checkout.
            throw new CheckoutException("checkout not found");
        }
        return CheckoutMapper.toCheckout(node);
    }

    /** The checkout's available shipping rates, asking again while Shopify is still computing them. */
    public static Checkout fetchWithRates(GraphClient client, String checkoutId, Storefront.CheckoutQueryDefinition query)
            throws Exception {
        Checkout checkout = fetch(client, checkoutId, query);
        // Asks again up to 10 times at 500 ms intervals, which means at most 11 requests and about
        // 5 seconds of sleeping. If rates are still not ready, the last checkout is returned as it
        // is, so shippingRates may be null or not ready.
        for (int i = 0; i < 10 && (checkout.shippingRates == null || !checkout.shippingRates.ready); i++) {
            Thread.sleep(500);
            checkout = fetch(client, checkoutId, query);
        }
        return checkout;
    }

    public static JSONArray lineItemsInput(List<LineItem> lineItems) throws Exception {
        JSONArray items = new JSONArray();
        for (LineItem item : lineItems) {
            JSONObject input = new JSONObject();
            // Each line becomes {variantId, quantity, customAttributes}, with the variant id sent
            // as the LineItem holds it.
            input.put("variantId", item.variantId);
            input.put("quantity", item.quantity);
            input.put("customAttributes", attributesInput(item.customAttributes));
            items.put(input);
        }
        return items;
    }

    public static JSONArray attributesInput(Map<String, String> attributes) throws Exception {
        JSONArray array = new JSONArray();
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                // A null attribute value is sent as "", so each entry carries a string value, and
                // a null map yields an empty array.
                array.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue() == null ? "" : e.getValue()));
            }
        }
        return array;
    }

    /** checkoutCreate with the given input (lineItems, email, shippingAddress, customAttributes, note). */
    public static Checkout create(GraphClient client, JSONObject input, Storefront.CheckoutQueryDefinition query)
            throws Exception {
        // The input object is sent as given, so the caller must shape it as CheckoutCreateInput.
        return mutate(client, "checkoutCreate", "$input: CheckoutCreateInput!", "input: $input",
                new JSONObject().put("input", input), query);
    }

    public static Checkout updateEmail(GraphClient client, String checkoutId, String email,
                                       Storefront.CheckoutQueryDefinition query) throws Exception {
        return mutate(client, "checkoutEmailUpdateV2", "$checkoutId: ID!, $email: String!",
                "checkoutId: $checkoutId, email: $email",
                new JSONObject().put("checkoutId", checkoutId).put("email", email), query);
    }

    public static Checkout updateShippingAddress(GraphClient client, String checkoutId, JSONObject address,
                                                 Storefront.CheckoutQueryDefinition query) throws Exception {
        return mutate(client, "checkoutShippingAddressUpdateV2",
                "$checkoutId: ID!, $shippingAddress: MailingAddressInput!",
                "checkoutId: $checkoutId, shippingAddress: $shippingAddress",
                new JSONObject().put("checkoutId", checkoutId).put("shippingAddress", address), query);
    }

    public static Checkout updateShippingLine(GraphClient client, String checkoutId, String handle,
                                              Storefront.CheckoutQueryDefinition query) throws Exception {
        // handle is the shipping rate handle to select, as listed in the checkout's shippingRates.
        return mutate(client, "checkoutShippingLineUpdate", "$checkoutId: ID!, $shippingRateHandle: String!",
                "checkoutId: $checkoutId, shippingRateHandle: $shippingRateHandle",
                new JSONObject().put("checkoutId", checkoutId).put("shippingRateHandle", handle), query);
    }

    public static Checkout updateAttributes(GraphClient client, String checkoutId, Map<String, String> attributes,
                                            String note, Storefront.CheckoutQueryDefinition query) throws Exception {
        JSONObject input = new JSONObject().put("customAttributes", attributesInput(attributes));
        // note is added only when non-null, while customAttributes is always sent, so a null map
        // goes out as an empty list.
        if (note != null) {
            input.put("note", note);
        }
        return mutate(client, "checkoutAttributesUpdateV2",
                "$checkoutId: ID!, $input: CheckoutAttributesUpdateV2Input!",
                "checkoutId: $checkoutId, input: $input",
                new JSONObject().put("checkoutId", checkoutId).put("input", input), query);
    }

    public static Checkout associateCustomer(GraphClient client, String checkoutId, String customerAccessToken,
                                             Storefront.CheckoutQueryDefinition query) throws Exception {
        return mutate(client, "checkoutCustomerAssociateV2", "$checkoutId: ID!, $customerAccessToken: String!",
                "checkoutId: $checkoutId, customerAccessToken: $customerAccessToken",
                new JSONObject().put("checkoutId", checkoutId).put("customerAccessToken", customerAccessToken), query);
    }

    public static Checkout replaceLineItems(GraphClient client, String checkoutId, List<LineItem> lineItems,
                                            Storefront.CheckoutQueryDefinition query) throws Exception {
        // Its field name makes mutate read userErrors instead of checkoutUserErrors.
        return mutate(client, "checkoutLineItemsReplace", "$checkoutId: ID!, $lineItems: [CheckoutLineItemInput!]!",
                "checkoutId: $checkoutId, lineItems: $lineItems",
                new JSONObject().put("checkoutId", checkoutId).put("lineItems", lineItemsInput(lineItems)), query);
    }

    static Checkout mutate(GraphClient client, String field, String signature, String arguments,
                           JSONObject variables, Storefront.CheckoutQueryDefinition query) throws Exception {
        // checkoutLineItemsReplace's payload names its errors userErrors; the other checkout payloads, checkoutUserErrors.
        String errorsField = field.equals("checkoutLineItemsReplace") ? "userErrors" : "checkoutUserErrors";
        // For updateEmail this yields: mutation checkoutEmailUpdateV2($checkoutId: ID!, $email:
        // String!) { checkoutEmailUpdateV2(checkoutId: $checkoutId, email: $email) { checkout {
        // ... } checkoutUserErrors { field message } } }.
        String document = "mutation " + field + "(" + signature + ") { " + field + "(" + arguments + ") {"
                + " checkout { " + Storefront.selectionOf(query) + " }"
                + " " + errorsField + " { field message } } }";
        JSONObject data = client.mutateGraph(document, variables);
        JSONObject payload = data.optJSONObject(field);
        if (payload == null) {
            // A missing payload object is reported as a GraphError, unlike user errors, which
            // become CheckoutException.
            throw new GraphError("no " + field + " in answer");
        }
        JSONArray errors = payload.optJSONArray(errorsField);
        // Only the first user error's message is reported; if that entry is not an object, the
        // whole array's text is used instead.
        if (errors != null && errors.length() > 0) {
            JSONObject first = errors.optJSONObject(0);
            throw new CheckoutException(first == null ? errors.toString() : first.optString("message"));
        }
        JSONObject checkout = payload.optJSONObject("checkout");
        if (checkout == null) {
            // An answer with no errors but a null checkout still fails, so callers never receive a
            // null Checkout.
            throw new CheckoutException("no checkout in answer");
        }
        return CheckoutMapper.toCheckout(checkout);
    }
}
