/*
 * Fetches one order by id with a Storefront node query and maps it to Customer.Order. fetchOrder
 * runs the request on the executor's network pool and posts either the order or the failure to the
 * main thread. toOrder and date do the mapping and can be used on their own for any JSON selected
 * with ORDER_FIELDS. The response gives each line's total rather than a unit price, so toOrder
 * derives the unit price by dividing by the quantity.
 */
package ecommerce.plobalapps.shopify.buy3.repository;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ecommerce.plobalapps.shopify.buy3.api.ApiService;
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.executor.AppExecutor;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.IDutility;

/** One order by id (Storefront node query), as a Customer.Order with its lines. */
public class OrderRepository {

    /**
     * This is the selection toOrder expects. Only the first 100 lines are requested, so lines
     * beyond that are not mapped.
     */
    static final String ORDER_FIELDS = "id name orderNumber processedAt currencyCode statusUrl financialStatus fulfillmentStatus "
            + "totalPrice { amount currencyCode } "
            + "lineItems(first: 100) { edges { node { title quantity originalTotalPrice { amount } "
            + "variant { id title product { id } image { id url } } } } }";

    private final AppExecutor executor;
    private final GraphClient client;
    private final Context context;
    private final String source;

    public OrderRepository(AppExecutor executor, GraphClient client, Context context, String source) {
        this.executor = executor;
        this.client = client;
        this.context = context;
        this.source = source;
    }

    /** Fetches the order (plain or global id) on the executor's pool; the callback runs on the main thread. */
    public void fetchOrder(String orderId, ApiService.Callback<Customer.Order> callback) {
        executor.networkIO(() -> {
            try {
                JSONObject variables = new JSONObject();
                // The prefix and the given id go through the helper, so a plain or a global id can
                // be passed.
                variables.put("id", IDutility.getEndPointwithID("gid://shopify/Order/", orderId));
                JSONObject node = client.queryGraph("query($id: ID!) { node(id: $id) { ... on Order { " + ORDER_FIELDS + " } } }",
                        variables).optJSONObject("node");
                // A missing node, or a node that is not an Order so the fragment selects nothing,
                // is treated as an error. Throwing sends it to the same onError path as network
                // failures.
                if (node == null || !node.has("name")) throw new GraphError("no order " + orderId);
                Customer.Order order = toOrder(node);
                // Both outcomes are posted to the main thread, so the callback never runs on the
                // network pool.
                executor.mainThread(() -> callback.onResponse(order));
            } catch (Exception e) {
                executor.mainThread(() -> callback.onError(e));
            }
        });
    }

    /** A Storefront Order (selected with ORDER_FIELDS) as a Customer.Order. */
    public static Customer.Order toOrder(JSONObject node) {
        List<LineItem> lines = new ArrayList<>();
        for (JSONObject line : ProductMapper.edges(node.optJSONObject("lineItems"))) {
            JSONObject variant = line.optJSONObject("variant");
            // A line whose variant is gone gets "" as its variant id and null as its product id.
            String variantId = variant == null ? "" : IDutility.plainId(variant.optString("id"));
            String productId = variant == null || variant.optJSONObject("product") == null ? null
                    : IDutility.plainId(variant.optJSONObject("product").optString("id"));
            int quantity = line.optInt("quantity");
            BigDecimal total = new BigDecimal(String.valueOf(ProductMapper.amount(line.opt("originalTotalPrice"))));
            // The unit price is the line total divided by the quantity, rounded half-up to 2
            // places. For example, a total of 25.00 for quantity 3 gives 8.33. For quantity 0 or
            // less, the total is kept unchanged.
            BigDecimal price = quantity > 0 ? total.divide(BigDecimal.valueOf(quantity), 2, BigDecimal.ROUND_HALF_UP) : total;
            // Order lines carry no line id, discount allocations or custom attributes, so those
            // arguments are null.
            lines.add(new LineItem(null, variantId, productId, line.optString("title", ""),
                    variant == null ? null : variant.optString("title", null), quantity, null, price,
                    variant != null && variant.optJSONObject("image") != null ? ProductMapper.toImage(variant.optJSONObject("image")) : null,
                    null));
        }
        JSONObject total = node.optJSONObject("totalPrice");
        return new Customer.Order(
                node.optString("id"),
                node.optString("name"),
                node.optInt("orderNumber"),
                date(node.optString("processedAt", null)),
                node.optString("currencyCode", total == null ? null : total.optString("currencyCode", null)),
                new BigDecimal(String.valueOf(ProductMapper.amount(total))),
                node.isNull("financialStatus") ? null : node.optString("financialStatus"),
                node.isNull("fulfillmentStatus") ? null : node.optString("fulfillmentStatus"),
                lines,
                node.isNull("statusUrl") ? null : node.optString("statusUrl"),
                null);
    }

    /**
     * The patterns are tried in order and the first that parses wins; text that matches none gives
     * null. A timestamp with fractional seconds fails the first pattern at the dot and is handled
     * by the second, and a date alone reaches the third. A new formatter is made on each try
     * because SimpleDateFormat is not thread-safe.
     */
    static Date date(String text) {
        if (text == null) return null;
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // UTC applies to the date-only pattern; timestamps that carry a zone offset are
                // read with that offset.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text);
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
