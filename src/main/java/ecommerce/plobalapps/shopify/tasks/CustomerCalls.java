/*
 * Makes its GraphQL calls through SDKUtility's no-cache client and signals every failure by
 * throwing. login and loginWithMultipass obtain an access token and pass it to withToken, which
 * reads the customer, builds the Customer and stores it through Utility. update works instead on
 * SDKUtility's current customer and token. check turns the first customerUserErrors entry into a
 * CustomerError, and failureOf maps any Throwable to the model the tasks return.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ResponseModel;

/**
 * Blocking Storefront customer calls of the login tasks: sign in (customerAccessTokenCreate, then
 * the customer), create an account (customerCreate). A customer user error fails with a
 * CustomerError carrying a ResponseModel (the error's code, e.g. UNIDENTIFIED_CUSTOMER or TAKEN,
 * and its message), which the tasks hand to onTaskFailed.
 */
public final class CustomerCalls {

    /** The MailingAddress fields address() reads. */
    public static final String ADDRESS_FIELDS = "firstName lastName company address1 address2 city province country zip phone";

    /**
     * The ResponseModel is built once in the constructor, so failureOf can hand it over as it
     * stands.
     */
    static final class CustomerError extends Exception {
        final ResponseModel model;

        CustomerError(String code, String message) {
            super(message);
            // The status is always 400 whatever the code; callers tell errors apart by the code
            // string.
            model = new ResponseModel(400, message);
            model.setResponseCodeString(code);
        }
    }

    private CustomerCalls() {
    }

    /** Signs in, keeps the customer as the SDK's current one and in the stored details. */
    static Customer login(Context context, String email, String password) throws Exception {
        JSONObject data = SDKUtility.getNoCacheGraphClient().mutateGraph(
                "mutation customerAccessTokenCreate($input: CustomerAccessTokenCreateInput!) {"
                        + " customerAccessTokenCreate(input: $input) { customerAccessToken { accessToken expiresAt }"
                        + " customerUserErrors { code field message } } }",
                new JSONObject().put("input", new JSONObject().put("email", email).put("password", password)));
        JSONObject payload = data.optJSONObject("customerAccessTokenCreate");
        // check runs before the token test, so a specific user error code such as TAKEN wins over
        // the generic UNIDENTIFIED_CUSTOMER below.
        check(payload);
        // check returns quietly on a null payload, so a missing payload also ends in
        // UNIDENTIFIED_CUSTOMER.
        JSONObject token = payload == null ? null : payload.optJSONObject("customerAccessToken");
        if (token == null) {
            throw new CustomerError("UNIDENTIFIED_CUSTOMER", "Unidentified customer");
        }
        Customer customer = withToken(context, token.optString("accessToken"));
        // withToken does not know the password, so it is put on the returned customer only after
        // the customer has been read and stored.
        customer.password = password;
        return customer;
    }

    /** Signs in with a Multipass token (customerAccessTokenCreateWithMultipass), as login does. */
    static Customer loginWithMultipass(Context context, String multipassToken) throws Exception {
        JSONObject data = SDKUtility.getNoCacheGraphClient().mutateGraph(
                "mutation customerAccessTokenCreateWithMultipass($multipassToken: String!) {"
                        + " customerAccessTokenCreateWithMultipass(multipassToken: $multipassToken) {"
                        + " customerAccessToken { accessToken expiresAt } customerUserErrors { code field message } } }",
                new JSONObject().put("multipassToken", multipassToken));
        JSONObject payload = data.optJSONObject("customerAccessTokenCreateWithMultipass");
        check(payload);
        JSONObject token = payload == null ? null : payload.optJSONObject("customerAccessToken");
        if (token == null) {
            throw new CustomerError("UNIDENTIFIED_CUSTOMER", "Unidentified customer");
        }
        // Unlike login, this path does not set a password on the customer.
        return withToken(context, token.optString("accessToken"));
    }

    /** Reads the customer of the access token and keeps it as the current one and in the stored details. */
    static Customer withToken(Context context, String accessToken) throws Exception {
        // optJSONObject gives null when the answer has no customer object, which is then reported
        // as UNIDENTIFIED_CUSTOMER.
        JSONObject customerData = SDKUtility.getNoCacheGraphClient().queryGraph(
                "query customer($token: String!) { customer(customerAccessToken: $token) {"
                        + " id email firstName lastName phone tags defaultAddress { " + ADDRESS_FIELDS + " } } }",
                new JSONObject().put("token", accessToken)).optJSONObject("customer");
        if (customerData == null) {
            throw new CustomerError("UNIDENTIFIED_CUSTOMER", "Unidentified customer");
        }
        List<String> tags = new ArrayList<>();
        JSONArray tagArray = customerData.optJSONArray("tags");
        // The null check sits in the loop condition, so a missing tags array gives an empty list.
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }
        // The token is stored without an expiry, and the address comes from defaultAddress through
        // address().
        Customer customer = new Customer(customerData.optString("id"), new Customer.Token(accessToken, null),
                opt(customerData, "firstName"), opt(customerData, "lastName"), opt(customerData, "email"),
                opt(customerData, "phone"), address(customerData.optJSONObject("defaultAddress")), null, tags);
        Utility.getInstance(context).storeUserDetails(customer.id, accessToken, customer.email, customer.firstName,
                customer.lastName, customer.phone, customer);
        return customer;
    }

    static void create(String firstName, String lastName, String email, String password, String phone)
            throws Exception {
        JSONObject input = new JSONObject().put("email", email).put("password", password);
        // Optional fields are sent only when non-empty, so an empty name or phone is left out of
        // the input rather than sent as "".
        if (firstName != null && !firstName.isEmpty()) input.put("firstName", firstName);
        if (lastName != null && !lastName.isEmpty()) input.put("lastName", lastName);
        if (phone != null && !phone.isEmpty()) input.put("phone", phone);
        JSONObject data = SDKUtility.getNoCacheGraphClient().mutateGraph(
                "mutation customerCreate($input: CustomerCreateInput!) { customerCreate(input: $input) {"
                        + " customer { id } customerUserErrors { code field message } } }",
                new JSONObject().put("input", input));
        // Success means only that no user errors came back; the created id is not read, and a
        // missing customerCreate payload passes silently.
        check(data.optJSONObject("customerCreate"));
    }

    /**
     * Changes the signed-in customer's non-empty fields (customerUpdate). A password change gives a
     * new access token, which replaces the old one. Answers with the current customer.
     */
    static Customer update(Context context, String email, String firstName, String lastName, String phone,
                           String password) throws Exception {
        Customer customer = SDKUtility.getCustomer();
        Customer.Token token = SDKUtility.getCustomerAccessToken();
        // The customer must be signed in with a token, otherwise nothing is sent.
        if (customer == null || token == null || token.accessToken == null) {
            throw new CustomerError("UNIDENTIFIED_CUSTOMER", "Unidentified customer");
        }
        JSONObject input = new JSONObject();
        if (email != null && !email.isEmpty()) input.put("email", email);
        if (firstName != null && !firstName.isEmpty()) input.put("firstName", firstName);
        if (lastName != null && !lastName.isEmpty()) input.put("lastName", lastName);
        if (phone != null && !phone.isEmpty()) input.put("phone", phone);
        // Adding a password is what makes the answer carry a new access token, handled below.
        if (password != null && !password.isEmpty()) input.put("password", password);
        JSONObject data = SDKUtility.getNoCacheGraphClient().mutateGraph(
                "mutation customerUpdate($token: String!, $customer: CustomerUpdateInput!) {"
                        + " customerUpdate(customerAccessToken: $token, customer: $customer) {"
                        + " customer { id email firstName lastName phone }"
                        + " customerAccessToken { accessToken expiresAt } customerUserErrors { code field message } } }",
                new JSONObject().put("token", token.accessToken).put("customer", input));
        JSONObject payload = data.optJSONObject("customerUpdate");
        // Unlike the sign-in paths, a missing payload fails here with an empty code.
        if (payload == null) {
            throw new CustomerError("", "no customerUpdate in answer");
        }
        check(payload);
        String accessToken = token.accessToken;
        JSONObject newToken = payload.optJSONObject("customerAccessToken");
        // The token is replaced only when the answer holds a new one; otherwise the old token is
        // kept for storing.
        if (newToken != null && newToken.has("accessToken")) {
            accessToken = newToken.optString("accessToken");
            customer.setToken(new Customer.Token(accessToken, null));
        }
        JSONObject updated = payload.optJSONObject("customer");
        // The fields come straight from the answer, so a value that is null there becomes null on
        // the customer.
        if (updated != null) {
            customer.email = opt(updated, "email");
            customer.firstName = opt(updated, "firstName");
            customer.lastName = opt(updated, "lastName");
            customer.phone = opt(updated, "phone");
        }
        if (password != null && !password.isEmpty()) {
            customer.password = password;
        }
        // The stored details receive the possibly new token, so later calls use it.
        Utility.getInstance(context).storeUserDetails(customer.id, accessToken, customer.email, customer.firstName,
                customer.lastName, customer.phone, customer);
        return customer;
    }

    /** A Storefront MailingAddress as the app's AddressModel (province, zip and phone as state, pincode and mobile); null for none. */
    public static AddressModel address(JSONObject node) {
        if (node == null) return null;
        AddressModel address = new AddressModel();
        address.setFirst_name(opt(node, "firstName"));
        address.setLast_name(opt(node, "lastName"));
        address.setCompany(opt(node, "company"));
        address.setAddress1(opt(node, "address1"));
        address.setAddress2(opt(node, "address2"));
        address.setCity(opt(node, "city"));
        // The Storefront names differ from the model's: province becomes state, zip becomes
        // pincode and phone becomes mobile.
        address.setState(opt(node, "province"));
        address.setCountry(opt(node, "country"));
        address.setPincode(opt(node, "zip"));
        address.setMobile(opt(node, "phone"));
        return address;
    }

    private static void check(JSONObject payload) throws CustomerError {
        if (payload == null) return;
        JSONArray errors = payload.optJSONArray("customerUserErrors");
        if (errors != null && errors.length() > 0) {
            // Only the first error is reported; for example, [{code:"TAKEN",message:"…"}] gives
            // code TAKEN with that message. If the first entry is not an object, the code is ""
            // and the message is the whole array text.
            JSONObject first = errors.optJSONObject(0);
            throw new CustomerError(first == null ? "" : first.optString("code"),
                    first == null ? errors.toString() : first.optString("message"));
        }
    }

    static Object failureOf(Throwable error) {
        if (error instanceof CustomerError) {
            return ((CustomerError) error).model;
        }
        // Any other failure gets status 0 and the exception's message; a null message becomes the
        // text "null" through String.valueOf.
        return new ResponseModel(0, error == null ? "" : String.valueOf(error.getMessage()));
    }

    private static String opt(JSONObject json, String name) {
        // isNull is true for both a missing key and a JSON null, so both give null; other values
        // come back as text.
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
