/*
 * Fetches one order through OrderRepository and relays the result to a Callbacks.ResponseListener.
 * On success the listener gets the Customer.Order, and on failure it gets the Throwable, both
 * unchanged.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.buy3.api.ApiService;
import ecommerce.plobalapps.shopify.buy3.callbacks.Callbacks;
import ecommerce.plobalapps.shopify.buy3.executor.AppExecutor;
import ecommerce.plobalapps.shopify.buy3.executor.CallExecutor;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.repository.OrderRepository;

/** One order by id (plain or global), read through OrderRepository; the listener gets a Customer.Order. */
public class OrderDetailsRequest {

    private final OrderRepository repository;

    public OrderDetailsRequest(CallExecutor executor, GraphClient client, Context context, String source) {
        // The repository is built once per request object and runs on the shared AppExecutor
        // instance, so repeated fetchOrder calls on the same object reuse it.
        this.repository = new OrderRepository(AppExecutor.getInstance(), client, context, source);
    }

    public void fetchOrder(String orderId, Callbacks.ResponseListener listener) {
        // Adapts the repository's typed ApiService.Callback to the untyped listener, which
        // receives exactly what the repository hands back.
        repository.fetchOrder(orderId, new ApiService.Callback<Customer.Order>() {
            @Override
            public void onResponse(Customer.Order order) {
                listener.onResponse(order);
            }

            @Override
            public void onError(Throwable error) {
                listener.onError(error);
            }
        });
    }
}
