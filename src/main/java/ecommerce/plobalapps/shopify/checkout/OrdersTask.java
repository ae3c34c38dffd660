/*
 * Fetches one page of the signed-in customer's orders with a no-cache Storefront query on the io
 * scheduler and answers through a TaskReply. The customer token is checked on the calling thread
 * before any work is scheduled. Order nodes are mapped by OrderRepository.toOrder, and the page
 * info becomes the cursor and end flag that the caller passes back for the next page.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.repository.OrderRepository;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;

/**
 * One page (20, newest first) of the signed-in customer's orders (Storefront customer orders)
 * after the cursor (empty for the first page). Answers with a ConfigModel: object1 the
 * ArrayList of Customer.Order, object2 the page's end cursor (null when none), object3 true when
 * there is no further page.
 */
public class OrdersTask {

    static final int PAGE_SIZE = 20;
    /**
     * The fields requested per order; each order's line items are limited to its first 100.
     */
    private static final String ORDER_FIELDS = "id name orderNumber processedAt currencyCode statusUrl financialStatus"
            + " fulfillmentStatus totalPrice { amount currencyCode }"
            + " lineItems(first: 100) { edges { node { title quantity originalTotalPrice { amount }"
            + " variant { id title product { id } image { id url } } } } }";

    private final Context context;
    private final String cursor;
    private final TaskReply reply;

    public OrdersTask(Context context, String cursor, TaskCallback callback) {
        this.context = context;
        this.cursor = cursor;
        // The reply has no message id (-1) and no Messenger, so results go only to the callback.
        this.reply = new TaskReply(-1, null, context, callback, "orders");
    }

    public void execute() {
        final Customer.Token token = SDKUtility.getCustomerAccessToken();
        // Without a stored non-empty token the task fails immediately with "not signed in", before
        // any request.
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            reply.failure("not signed in");
            return;
        }
        Single.fromCallable(() -> {
            JSONObject variables = new JSONObject();
            variables.put("token", token.accessToken);
            variables.put("first", PAGE_SIZE);
            // "after" is left out for the first page; with no cursor the query starts from the
            // newest order.
            if (!TextUtils.isEmpty(cursor)) variables.put("after", cursor);
            JSONObject customer = SDKUtility.getNoCacheGraphClient().queryGraph(
                    "query($token: String!, $first: Int!, $after: String) { customer(customerAccessToken: $token) {"
                            + " orders(first: $first, after: $after, reverse: true, sortKey: PROCESSED_AT) {"
                            + " pageInfo { hasNextPage endCursor } edges { node { " + ORDER_FIELDS + " } } } } }",
                    variables).optJSONObject("customer");
            // A null customer, for example when the token is no longer accepted, is reported as
            // "not signed in".
            if (customer == null) {
                throw new IllegalStateException("not signed in");
            }
            JSONObject orders = customer.optJSONObject("orders");
            ArrayList<Customer.Order> list = new ArrayList<>();
            for (JSONObject node : ProductMapper.edges(orders)) {
                list.add(OrderRepository.toOrder(node));
            }
            JSONObject pageInfo = orders == null ? null : orders.optJSONObject("pageInfo");
            ConfigModel model = new ConfigModel();
            model.object1 = list;
            // A missing or JSON-null endCursor becomes Java null; isNull is checked so a JSON null
            // is not read as text.
            model.object2 = pageInfo == null || pageInfo.isNull("endCursor") ? null : pageInfo.optString("endCursor");
            // A missing pageInfo or a missing hasNextPage counts as the last page. For example,
            // hasNextPage true gives object3 false.
            model.object3 = pageInfo == null || !pageInfo.optBoolean("hasNextPage", false);
            return model;
        }).subscribeOn(Schedulers.io()).subscribe(reply::success, reply::failure);
    }
}
