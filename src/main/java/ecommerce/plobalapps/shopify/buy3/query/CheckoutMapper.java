/*
 * Builds the Checkout model from checkout JSON in one pass. It reads the line items, available
 * shipping rates, shipping line, order, shipping address and gift cards, then hands these and the
 * totals to the final constructor call. The small helpers at the bottom are tolerant readers: str
 * gives null for absent or JSON-null values, money gives zero for absent or unparsable amounts,
 * and nodes accepts both the edges and the nodes list shapes. As a result, missing parts of the
 * response become empty lists, nulls or zeros rather than exceptions.
 */
package ecommerce.plobalapps.shopify.buy3.query;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import privaza.android.baselib.model.ImageInfo;

/**
 * Turns a Storefront "checkout" object selected by {@link FullCheckoutQuery} or
 * {@link ShippingCheckoutQuery} into the Checkout model. A discount allocation's allocationMethod
 * is its application's __typename (e.g. "DiscountCodeApplication").
 */
public final class CheckoutMapper {

    private CheckoutMapper() {
    }

    public static Checkout toCheckout(JSONObject json) {
        // Null input gives a null checkout, not an empty one.
        if (json == null) return null;
        String currency = str(json, "currencyCode");

        List<LineItem> lineItems = new ArrayList<>();
        for (JSONObject node : nodes(json.optJSONObject("lineItems"))) {
            JSONObject variant = node.optJSONObject("variant");
            String variantId = variant == null ? null : str(variant, "id");
            String productId = null;
            String variantTitle = null;
            // Defaults for a line whose variant is gone: price zero, and no title, product id or
            // image.
            BigDecimal price = BigDecimal.ZERO;
            ImageInfo imageInfo = null;
            if (variant != null) {
                variantTitle = str(variant, "title");
                price = money(variant.opt("price"));
                JSONObject product = variant.optJSONObject("product");
                productId = product == null ? null : str(product, "id");
                JSONObject image = variant.optJSONObject("image");
                // An image object without a url yields no ImageInfo, rather than one with a null
                // source.
                if (image != null && str(image, "url") != null) {
                    imageInfo = new ImageInfo();
                    imageInfo.setSrc(str(image, "url"));
                }
            }
            // A missing variant id or title becomes "" rather than null; the line id itself may
            // still be null.
            lineItems.add(new LineItem(str(node, "id"), variantId == null ? "" : variantId, productId,
                    str(node, "title") == null ? "" : str(node, "title"), variantTitle,
                    node.optInt("quantity"), allocations(node.optJSONArray("discountAllocations")),
                    price, imageInfo, attributes(node.optJSONArray("customAttributes"))));
        }

        // FullCheckoutQuery does not select availableShippingRates and only ShippingCheckoutQuery
        // adds it. Without it, the checkout gets a not-ready, empty rate list.
        Checkout.ShippingRates rates = new Checkout.ShippingRates(false, new ArrayList<>());
        JSONObject available = json.optJSONObject("availableShippingRates");
        if (available != null) {
            List<Checkout.ShippingRate> list = new ArrayList<>();
            JSONArray array = available.optJSONArray("shippingRates");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(rate(array.optJSONObject(i)));
            }
            rates = new Checkout.ShippingRates(available.optBoolean("ready"), list);
        }

        JSONObject line = json.optJSONObject("shippingLine");
        // Stays null until a shipping rate has been chosen for the checkout.
        Checkout.ShippingRate shippingLine = line == null ? null : rate(line);

        Checkout.OrderInfo order = null;
        JSONObject o = json.optJSONObject("order");
        if (o != null) {
            order = new Checkout.OrderInfo(
                    str(o, "id") == null ? null : new ID(str(o, "id")),
                    o.isNull("orderNumber") ? null : o.optInt("orderNumber"),
                    str(o, "processedAt") == null ? null : DateTime.parse(str(o, "processedAt")),
                    str(o, "name"),
                    Storefront.OrderFulfillmentStatus.fromGraphQl(str(o, "fulfillmentStatus")),
                    Storefront.OrderFinancialStatus.fromGraphQl(str(o, "financialStatus")));
        }

        Checkout.ShippingAddress address = null;
        JSONObject a = json.optJSONObject("shippingAddress");
        if (a != null) {
            address = new Checkout.ShippingAddress(str(a, "id"), str(a, "address1"), str(a, "address2"),
                    str(a, "city"), str(a, "company"), str(a, "country"), str(a, "firstName"),
                    str(a, "lastName"), str(a, "phone"), str(a, "province"), str(a, "zip"));
        }

        List<Checkout.AppliedGiftCard> giftCards = new ArrayList<>();
        JSONArray cards = json.optJSONArray("appliedGiftCards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card == null) continue;
            // Prefers presentmentAmountUsed whenever that key is present, otherwise falls back to
            // amountUsed. A present key holding JSON null therefore gives zero and does not fall
            // back.
            Object used = card.has("presentmentAmountUsed") ? card.opt("presentmentAmountUsed") : card.opt("amountUsed");
            giftCards.add(new Checkout.AppliedGiftCard(str(card, "id"), str(card, "lastCharacters"),
                    money(card.opt("balance")), money(used)));
        }

        return new Checkout(str(json, "id"), json.optBoolean("ready"), str(json, "webUrl"),
                currency, json.optBoolean("requiresShipping"), lineItems, rates, shippingLine,
                money(json.opt("totalTax")), money(json.opt("subtotalPrice")), money(json.opt("totalPrice")),
                json.optBoolean("taxesIncluded"), moneyText(json.opt("paymentDue")), order, address,
                giftCards, allocations(json.optJSONArray("shippingDiscountAllocations")),
                attributes(json.optJSONArray("customAttributes")), str(json, "note"));
    }

    private static Checkout.ShippingRate rate(JSONObject json) {
        // A missing handle or title becomes "", and a missing price becomes zero.
        return new Checkout.ShippingRate(str(json, "handle") == null ? "" : str(json, "handle"),
                money(json.opt("price")), str(json, "title") == null ? "" : str(json, "title"));
    }

    private static List<Checkout.DiscountAllocation> allocations(JSONArray array) {
        List<Checkout.DiscountAllocation> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject allocation = array.optJSONObject(i);
            if (allocation == null) continue;
            JSONObject amount = allocation.optJSONObject("allocatedAmount");
            JSONObject application = allocation.optJSONObject("discountApplication");
            // Each allocation gets at most one application. Its code is set only for code
            // discounts and its title only for automatic ones, following the query's inline
            // fragments, so the other field is null.
            List<Checkout.DiscountApplication> applications = new ArrayList<>();
            String type = null;
            if (application != null) {
                type = str(application, "__typename");
                applications.add(new Checkout.DiscountApplication(str(application, "code")));
                applications.get(0).title = str(application, "title");
            }
            // A missing allocatedAmount gives amount "0" and currency "". Null entries in the
            // array were skipped above.
            list.add(new Checkout.DiscountAllocation(moneyText(amount) == null ? "0" : moneyText(amount),
                    amount == null || str(amount, "currencyCode") == null ? "" : str(amount, "currencyCode"),
                    applications, type));
        }
        return list;
    }

    private static HashMap<String, String> attributes(JSONArray array) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject attribute = array.optJSONObject(i);
            // Attributes without a key are skipped, and a null value is stored as null. With
            // duplicate keys, the later entry overwrites the earlier one.
            if (attribute != null && str(attribute, "key") != null) {
                map.put(str(attribute, "key"), str(attribute, "value"));
            }
        }
        return map;
    }

    /** The nodes of a connection ({ edges { node } }) or of a plain { nodes } list. */
    static List<JSONObject> nodes(JSONObject connection) {
        // Edges are read first, then a plain nodes array; if both are present, both are appended
        // in that order. Null entries are skipped.
        List<JSONObject> list = new ArrayList<>();
        if (connection == null) return list;
        JSONArray edges = connection.optJSONArray("edges");
        for (int i = 0; edges != null && i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            JSONObject node = edge == null ? null : edge.optJSONObject("node");
            if (node != null) list.add(node);
        }
        JSONArray plain = connection.optJSONArray("nodes");
        for (int i = 0; plain != null && i < plain.length(); i++) {
            if (plain.optJSONObject(i) != null) list.add(plain.optJSONObject(i));
        }
        return list;
    }

    /** A MoneyV2 object ({ amount }) or a plain number/text; zero when absent. */
    static BigDecimal money(Object value) {
        // For example, {"amount":"12.50"} gives 12.50, the text "abc" gives zero, and a missing
        // value gives zero.
        String text = moneyText(value);
        try {
            return text == null ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String moneyText(Object value) {
        // opt returns the JSONObject.NULL sentinel for a JSON null, so that sentinel is checked as
        // well as Java null.
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) {
            return str((JSONObject) value, "amount");
        }
        // Plain numbers and text pass through String.valueOf; for example, the number 12.5 becomes
        // "12.5".
        return String.valueOf(value);
    }

    static String str(JSONObject json, String name) {
        // isNull is true for both a missing key and a JSON null, so neither ever comes back as the
        // text "null".
        return json == null || json.isNull(name) ? null : json.optString(name, null);
    }
}
