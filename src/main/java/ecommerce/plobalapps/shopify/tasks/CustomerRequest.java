package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The store account the maker's server keeps for a social or phone sign-in (POST "customer" with
 * the app's keys, the action and the customer). "GET" answers with the account's email and
 * password (the server makes them up the first time), which the app signs in to Shopify with;
 * "UPDATE" stores the customer's current email, names, phone and password. Emits the customer
 * with what the server answered filled in.
 */
public class CustomerRequest {

    private final Context context;
    private final JSONObject appDetails;
    private final Customer customer;
    private final String action;

    public CustomerRequest(Context context, JSONObject appDetails, Customer customer, String action) {
        this.context = context;
        this.appDetails = appDetails;
        this.customer = customer;
        this.action = action;
    }

    public Observable<Customer> getObservable() {
        return Observable.fromCallable(() -> {
            JSONObject person = new JSONObject();
            person.put("id", nz(customer.id));
            person.put("email", nz(customer.email));
            person.put("first_name", nz(customer.firstName));
            person.put("last_name", nz(customer.lastName));
            person.put("phone", nz(customer.phone));
            person.put("password", nz(customer.password));
            JSONObject body = new JSONObject();
            body.put("action", action == null ? "GET" : action);
            body.put("app_details", appDetails == null ? new JSONObject() : appDetails);
            body.put("customer", person);
            JSONObject answer = Http.postJson(Http.serverUrl(context, "customer"), body, Http.appHeaders());
            JSONObject saved = answer.optJSONObject("customer");
            if (saved == null) {
                saved = answer;
            }
            customer.email = pick(saved, "email", customer.email);
            customer.password = pick(saved, "password", customer.password);
            customer.firstName = pick(saved, "first_name", customer.firstName);
            customer.lastName = pick(saved, "last_name", customer.lastName);
            customer.phone = pick(saved, "phone", customer.phone);
            if ((action == null || "GET".equalsIgnoreCase(action)) && (TextUtils.isEmpty(customer.email) || TextUtils.isEmpty(customer.password))) {
                throw new IllegalStateException("no account for this sign-in");
            }
            return customer;
        }).subscribeOn(Schedulers.io());
    }

    private static String pick(JSONObject json, String name, String fallback) {
        String value = json.isNull(name) ? "" : json.optString(name, "");
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }
}
