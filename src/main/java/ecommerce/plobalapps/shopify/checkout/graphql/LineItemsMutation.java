/*
 * One CheckoutLineItemInput is built per LineItem, then CheckoutGraph.mutate runs
 * checkoutLineItemsReplace, the one mutation whose errors it reads from "userErrors". Because the
 * lines are replaced, the list must hold every line the checkout should keep.
 */
package ecommerce.plobalapps.shopify.checkout.graphql;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import io.reactivex.Single;

/**
 * Replaces a checkout's line items (Storefront checkoutLineItemsReplace) with the given ones:
 * variant, quantity and custom attributes of each.
 */
public class LineItemsMutation {

    private final GraphClient client;

    public LineItemsMutation(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> updateLineItems(String checkoutId, Storefront.CheckoutQueryDefinition query,
                                            List<LineItem> lineItems) {
        JSONObject variables = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            // lineItems must not be null; an empty list sends an empty lineItems array.
            for (LineItem item : lineItems) {
                JSONObject input = new JSONObject();
                input.put("variantId", item.variantId);
                input.put("quantity", item.quantity);
                // The attributes array is always sent, and it is empty when the item has no custom
                // attributes.
                JSONArray attributes = new JSONArray();
                if (item.customAttributes != null) {
                    for (Map.Entry<String, String> e : item.customAttributes.entrySet()) {
                        // Each map entry becomes one {key, value} object: {"gift": "yes"} gives
                        // [{"key": "gift", "value": "yes"}].
                        attributes.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
                    }
                }
                input.put("customAttributes", attributes);
                items.put(input);
            }
            variables.put("checkoutId", checkoutId);
            variables.put("lineItems", items);
        } catch (JSONException e) {
            // A JSONException on any line stops the whole build, and the Single fails without
            // sending anything.
            return Single.error(e);
        }
        return CheckoutGraph.mutate(client, "checkoutLineItemsReplace",
                "$checkoutId: ID!, $lineItems: [CheckoutLineItemInput!]!",
                "checkoutId: $checkoutId, lineItems: $lineItems", variables, query);
    }
}
