/*
 * Sends a customerUpdate mutation for a customer access token and reports the result through a
 * GraphCallback. The work runs on RxJava's io scheduler, and the callback is invoked on the
 * Android main thread. User errors in the response are joined into one message and reported as a
 * failure. On success, if the response carries a new token, the stored signed-in customer's token
 * is replaced as a side effect.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.callbacks.GraphCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StorefrontConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ResponseModel;

/** Storefront customerUpdate: changes the signed-in customer's fields (names, email, password, phone …). */
public class CustomerUpdateRequest {

    /**
     * Storefront.Customer.fromJson reads the customer fields selected here, so a field must be
     * added to this selection before it can be read.
     */
    private static final String MUTATION =
            "mutation($token: String!, $customer: CustomerUpdateInput!) { customerUpdate(customerAccessToken: $token, customer: $customer) { "
                    + "customer { id email firstName lastName displayName phone acceptsMarketing tags } "
                    + "customerAccessToken { accessToken expiresAt } "
                    + "customerUserErrors { code field message } } }";

    private final GraphClient client;

    /**
     * The config is accepted but not kept.
     */
    public CustomerUpdateRequest(StorefrontConfig config, GraphClient client) {
        this.client = client;
    }

    /**
     * Sends the update; the callback gets the updated customer, or the error and the user errors' text.
     * A password change gives a new access token, which replaces the signed-in customer's old one.
     */
    public void updateCustomer(String accessToken, Storefront.CustomerUpdateInput input,
                               GraphCallbacks.GraphCallback<Storefront.Customer> callback) {
        Single.fromCallable(() -> {
            JSONObject variables = new JSONObject();
            variables.put("token", accessToken);
            variables.put("customer", input.toJson());
            JSONObject result = client.mutateGraph(MUTATION, variables).optJSONObject("customerUpdate");
            // A response with no customerUpdate payload is a failure.
            if (result == null) throw new GraphError("customerUpdate returned nothing");
            JSONArray errors = result.optJSONArray("customerUserErrors");
            // User error messages are joined with newlines; for example, two errors with messages
            // A and B give "A\nB". A null entry adds an empty line.
            if (errors != null && errors.length() > 0) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < errors.length(); i++) {
                    if (text.length() > 0) text.append("\n");
                    text.append(errors.optJSONObject(i) == null ? "" : errors.optJSONObject(i).optString("message"));
                }
                throw new GraphError(text.toString());
            }
            Storefront.Customer customer = Storefront.Customer.fromJson(result.optJSONObject("customer"));
            if (customer == null) throw new GraphError("no customer");
            JSONObject newToken = result.optJSONObject("customerAccessToken");
            // The token is replaced only when the response has one and a customer is signed in.
            // Its expiry is not read, so the stored Token has a null expiresAt.
            if (newToken != null && newToken.has("accessToken") && SDKUtility.getCustomer() != null) {
                SDKUtility.getCustomer().setToken(new Customer.Token(newToken.optString("accessToken"), null));
            }
            return customer;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, error -> {
                    ResponseModel response = new ResponseModel();
                    response.setResponse(error.getMessage());
                    // HTTP errors pass on their status code; every other failure reports 0, with
                    // the error message as the response text.
                    response.setResponse_code(error instanceof GraphError.HttpError ? ((GraphError.HttpError) error).getStatusCode() : 0);
                    callback.onFailure(error, response);
                });
    }
}
