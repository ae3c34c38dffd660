/*
 * The codes travel as one JSON array variable, and the document building, the check for user
 * errors and the mapping are all left to CheckoutGraph.mutate, so the first user error fails the
 * Single.
 */
package ecommerce.plobalapps.shopify.checkout.graphql;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import io.reactivex.Single;

/** Adds gift card codes to a checkout (Storefront checkoutGiftCardsAppend). */
public class GiftCardMutation {

    private final GraphClient client;

    public GiftCardMutation(GraphClient client) {
        this.client = client;
    }

    public Single<Checkout> applyGiftCards(String checkoutId, List<String> giftCardCodes,
                                           Storefront.CheckoutQueryDefinition query) {
        JSONObject variables = new JSONObject();
        try {
            variables.put("checkoutId", checkoutId);
            // Each code becomes a string element, in list order; the declaration [String!]! asks
            // for a non-null list of non-null strings.
            variables.put("giftCardCodes", new JSONArray(giftCardCodes));
        } catch (JSONException e) {
            // An error here ends the Single before any request is sent.
            return Single.error(e);
        }
        return CheckoutGraph.mutate(client, "checkoutGiftCardsAppend",
                "$checkoutId: ID!, $giftCardCodes: [String!]!",
                "checkoutId: $checkoutId, giftCardCodes: $giftCardCodes", variables, query);
    }
}
