/*
 * Answers customer-account requests, picked by their what code, against the store's Storefront
 * GraphQL API, and replies to each one once with a Bundle through request.reply. handle
 * dispatches. The login-state and register-form replies are built on the calling thread, and the
 * other cases run on a new thread each. Sign-in and sign-up both end by creating an access token,
 * reading that token's customer with readCustomer and storing it with keepCustomer. Order and
 * detail requests use the stored TOKEN instead, and sign-out deletes that token remotely before
 * clearing local data and replying from the main looper.
 */
package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalvevik.app713744883.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CustomerCalls;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.LogoutTask;

/**
 * Customer requests, answered from the store's Storefront API:
 * 8 login state (TAG is_user_loged_in), login settings (TAG config) or sign-in (EMAIL, PASSWORD),
 * 20 sign-up form (TAG init) and sign-up (TAG register, list = FormModel list),
 * 23 sign-out, 48 order list, 49 customer details.
 */
class AccountRequests {

    /**
     * Name of the shared-preferences file that signOut empties.
     */
    static final String USER_PREFS = "user_new_basic_details";

    /**
     * Returns true when what is 8, 20, 23, 48 or 49, whether the reply is sent at once or later
     * from a background thread. Any other code returns false without replying, so the caller can
     * pass the request on.
     */
    static boolean handle(AppInfoHelper hub, final AppInfoHelper.Request request) {
        switch (request.what) {
            case 8:
                // Only the presence of the EMAIL key chooses sign-in. A present but empty email
                // still reaches signIn with "" and gets the store's error back.
                if (request.data.containsKey("EMAIL")) {
                    background(new Runnable() {
                        @Override
                        public void run() {
                            signIn(request, request.data.getString("EMAIL", ""), request.data.getString("PASSWORD", ""));
                        }
                    });
                } else {
                    replyLoginState(request);
                }
                return true;
            case 20:
                // The TAG is compared with the register string ignoring case. Any other TAG, or
                // none, gets the form description.
                if (request.getString(R.string.register).equalsIgnoreCase(request.data.getString("TAG", ""))) {
                    background(new Runnable() {
                        @Override
                        public void run() {
                            signUp(request);
                        }
                    });
                } else {
                    replyRegisterForm(request);
                }
                return true;
            case 23:
                background(new Runnable() {
                    @Override
                    public void run() {
                        signOut(request, null);
                    }
                });
                return true;
            case 48:
                background(new Runnable() {
                    @Override
                    public void run() {
                        orders(request);
                    }
                });
                return true;
            case 49:
                background(new Runnable() {
                    @Override
                    public void run() {
                        customerDetails(request);
                    }
                });
                return true;
            default:
                return false;
        }
    }

    /**
     * Each call starts its own unpooled thread, and the handler's reply is sent from that thread,
     * except for signOut, which posts its reply to the main looper.
     */
    private static void background(Runnable work) {
        new Thread(work).start();
    }

    // ------------------------------------------------------------------ 8

    /**
     * TAG config: {REQUEST_STATUS, TAG, config: JSON {share_app, is_login_btn_req, guest_login}},
     * from the app details' customer-account setting. Otherwise (TAG is_user_loged_in or none):
     * {REQUEST_STATUS, TAG, is_user_loged_in}.
     */
    private static void replyLoginState(AppInfoHelper.Request request) {
        // The login-state bundle is the base; the config keys are only added on top when TAG is
        // config.
        Bundle b = AppRequests.loginStateBundle(request, true);
        if (request.getString(R.string.config).equalsIgnoreCase(request.data.getString("TAG", ""))) {
            try {
                String account = AppGlobals.appDetails.getCustomer_account();
                JSONObject config = new JSONObject();
                config.put(request.getString(R.string.share_app), AppGlobals.appDetails.getName()
                        + " https://play.google.com/store/apps/details?id=" + request.context.getPackageName());
                // The login button is required unless the setting is "disabled", and guest login
                // is allowed unless it is "required". For example, "required" gives
                // is_login_btn_req true and guest_login false. A null setting makes both true,
                // because equalsIgnoreCase(null) is false.
                config.put(request.getString(R.string.is_login_btn_req), !"disabled".equalsIgnoreCase(account));
                config.put(request.getString(R.string.guest_login), !"required".equalsIgnoreCase(account));
                b.putString(request.getString(R.string.config), config.toString());
            } catch (Exception e) {
                // A failure while building the config only turns REQUEST_STATUS false; the bundle
                // is still sent.
                b.putBoolean("REQUEST_STATUS", false);
            }
        }
        request.reply(b);
    }

    /**
     * Sign-in with email and password (customerAccessTokenCreate), then the customer is read and
     * kept as the signed-in one. Reply 8 {REQUEST_STATUS, message (the store's error on failure)}.
     */
    private static void signIn(AppInfoHelper.Request request, String email, String password) {
        // Starts as a failure; REQUEST_STATUS becomes true only once the customer has been read
        // and stored.
        Bundle b = request.statusBundle(false);
        try {
            JSONObject input = new JSONObject().put("email", email).put("password", password);
            JSONObject payload = SDKUtility.graphClient().mutateGraph(
                    "mutation($input: CustomerAccessTokenCreateInput!) { customerAccessTokenCreate(input: $input) {"
                            + " customerAccessToken { accessToken expiresAt }"
                            + " customerUserErrors { code field message } } }",
                    new JSONObject().put("input", input)).getJSONObject("customerAccessTokenCreate");
            // The token object is null when the store rejects the credentials, and then the first
            // customerUserErrors message becomes the reply's message.
            JSONObject token = payload.optJSONObject("customerAccessToken");
            if (token == null) {
                b.putString(request.getString(R.string.message), firstError(payload, "customerUserErrors",
                        request.getString(R.string.unexpected_error)));
            } else {
                // A token alone is not a success. The customer must also be readable with it, else
                // the reply carries unexpected_error.
                Customer customer = readCustomer(token.getString("accessToken"));
                if (customer != null) {
                    keepCustomer(request.context, customer);
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putBoolean(request.getString(R.string.is_user_loged_in), true);
                } else {
                    b.putString(request.getString(R.string.message), request.getString(R.string.unexpected_error));
                }
            }
        } catch (Exception e) {
            // Any network or JSON exception, including a missing customerAccessTokenCreate object,
            // maps to the generic unexpected_error text.
            b.putString(request.getString(R.string.message), request.getString(R.string.unexpected_error));
        }
        request.reply(b);
    }

    /**
     * Looks under key first, then under "userErrors", and takes the message of the first entry.
     * For example, an empty customerUserErrors array plus userErrors [{"message":"x"}] gives "x".
     * An entry without a message, or no entries at all, gives fallback.
     */
    private static String firstError(JSONObject payload, String key, String fallback) {
        JSONArray errors = payload.optJSONArray(key);
        if (errors != null && errors.length() > 0 && errors.optJSONObject(0) != null) {
            return errors.optJSONObject(0).optString("message", fallback);
        }
        JSONArray userErrors = payload.optJSONArray("userErrors");
        if (userErrors != null && userErrors.length() > 0 && userErrors.optJSONObject(0) != null) {
            return userErrors.optJSONObject(0).optString("message", fallback);
        }
        return fallback;
    }

    /** The customer of the access token, or null when the store does not know the token. */
    static Customer readCustomer(String accessToken) throws Exception {
        // Network failures are thrown, not caught here, so each caller turns them into
        // unexpected_error.
        JSONObject data = SDKUtility.graphClient().queryGraph(
                "query($token: String!) { customer(customerAccessToken: $token) {"
                        + " id firstName lastName email phone tags defaultAddress { " + CustomerCalls.ADDRESS_FIELDS + " } } }",
                new JSONObject().put("token", accessToken));
        JSONObject c = data.optJSONObject("customer");
        if (c == null) {
            return null;
        }
        List<String> tags = new ArrayList<>();
        JSONArray tagArray = c.optJSONArray("tags");
        // A missing or null tags array leaves the list empty.
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.optString(i));
        }
        return new Customer(c.optString("id"), new Customer.Token(accessToken, null),
                text(c, "firstName"), text(c, "lastName"), text(c, "email"), text(c, "phone"),
                CustomerCalls.address(c.optJSONObject("defaultAddress")), null, tags);
    }

    /**
     * isNull is checked first because org.json's optString turns a JSON null into the text "null".
     * This way a missing phone, for example, becomes "".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /** Keeps the customer as the signed-in one (SDK and the profile screens' stored copy). */
    static void keepCustomer(Context context, Customer customer) {
        // The broadcast is sent after storing, so receivers that read the stored customer see the
        // new one.
        storeCustomer(context, customer);
        context.sendBroadcast(new Intent("user_update_broadcast"));
    }

    /** Stores the customer (SDK and the stored copy, USER_PREFS) without user_update_broadcast (ProfileFragment answers it with 8, then 49). */
    private static void storeCustomer(Context context, Customer customer) {
        // Hands Utility the id, token, email, names and phone separately, plus the whole Customer
        // object.
        Utility.getInstance(context).storeUserDetails(customer.id, customer.accessToken, customer.email,
                customer.firstName, customer.lastName, customer.phone, customer);
    }

    // ------------------------------------------------------------------ 20

    /**
     * TAG init: {REQUEST_STATUS, TAG, list: form JSON {"form": [...]}}. The form is the one of the
     * login feature's elements_json (register_form) when the app details carry one, else first
     * name, last name, email, password and confirmation; labels are %1$s..%5$s, which the screen
     * fills in.
     */
    private static void replyRegisterForm(AppInfoHelper.Request request) {
        // The reply is a success whether the configured form or the built-in one is sent.
        Bundle b = request.statusBundle(true);
        String form = null;
        // The configured form is used only when config_login has elements_json with a
        // register_form array. That array is wrapped as {"form": [...]} so both sources have the
        // same shape.
        JSONObject login = Utility.getInstance(request.context).getConfig("config_login");
        if (login != null && login.optJSONObject("elements_json") != null
                && login.optJSONObject("elements_json").optJSONArray("register_form") != null) {
            try {
                form = new JSONObject().put("form", login.optJSONObject("elements_json").optJSONArray("register_form")).toString();
            } catch (Exception ignored) {
                // If wrapping the array fails, the built-in form below is used.
                form = null;
            }
        }
        if (form == null) {
            // The min values are strings, and the labels are positional format placeholders rather
            // than text.
            form = "{\"form\":["
                    + "{\"id\":\"first_name\",\"input_type\":\"text\",\"label\":\"%1$s\",\"required\":true},"
                    + "{\"id\":\"last_name\",\"input_type\":\"text\",\"label\":\"%2$s\",\"required\":false},"
                    + "{\"id\":\"email\",\"input_type\":\"email\",\"label\":\"%3$s\",\"required\":true},"
                    + "{\"id\":\"password\",\"input_type\":\"password\",\"label\":\"%4$s\",\"required\":true,\"min\":\"5\"},"
                    + "{\"id\":\"confirm_password\",\"input_type\":\"confirm_password\",\"label\":\"%5$s\",\"required\":true,\"min\":\"5\",\"dependent_on\":3}"
                    + "]}";
        }
        b.putString(request.getString(R.string.list), form);
        request.reply(b);
    }

    /**
     * TAG register: the form's values (by field id: first_name, last_name, email, password,
     * phone; contact_number from the bundle) make a customer (customerCreate), who is then
     * signed in. Reply 20 {REQUEST_STATUS, TAG, message}.
     */
    @SuppressWarnings("unchecked")
    private static void signUp(AppInfoHelper.Request request) {
        Bundle b = request.statusBundle(false);
        try {
            JSONObject input = new JSONObject();
            String email = "";
            String password = "";
            // The list arrives as a Serializable under the list key. Anything that is not a List,
            // and any item that is not a FormModel, is skipped.
            Object list = request.data.getSerializable(request.getString(R.string.list));
            if (list instanceof List) {
                for (Object item : (List<Object>) list) {
                    if (!(item instanceof FormModel)) {
                        continue;
                    }
                    FormModel field = (FormModel) item;
                    // Ids are lowercased, so "First_Name" matches, and both the underscored and
                    // the joined spellings are accepted.
                    String id = field.getId() == null ? "" : field.getId().toLowerCase(Locale.ROOT);
                    String value = field.getValue() == null ? "" : field.getValue().trim();
                    // Blank or whitespace-only values are skipped, so empty fields never reach the
                    // input. Ids outside the list below are ignored.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (id.equals("first_name") || id.equals("firstname")) {
                        input.put("firstName", value);
                    } else if (id.equals("last_name") || id.equals("lastname")) {
                        input.put("lastName", value);
                    } else if (id.equals("email")) {
                        email = value;
                    } else if (id.equals("password")) {
                        password = value;
                    } else if (id.equals("phone") || id.equals("contact_number")) {
                        input.put("phone", value);
                    } else if (id.equals("accepts_marketing")) {
                        // Only "1" or "true" (any case) mean true; any other non-empty value sends
                        // false.
                        input.put("acceptsMarketing", value.equals("1") || value.equalsIgnoreCase("true"));
                    }
                }
            }
            // A contact_number in the bundle is put after the loop, so it replaces any phone taken
            // from the form.
            String contact = request.data.getString("contact_number", "");
            if (!TextUtils.isEmpty(contact)) {
                input.put("phone", contact);
            }
            // Email and password are always sent, as "" when the form lacked them. The store then
            // rejects the request through customerUserErrors.
            input.put("email", email).put("password", password);
            JSONObject payload = SDKUtility.graphClient().mutateGraph(
                    "mutation($input: CustomerCreateInput!) { customerCreate(input: $input) {"
                            + " customer { id } customerUserErrors { code field message } } }",
                    new JSONObject().put("input", input)).getJSONObject("customerCreate");
            // When no customer is created, the reply goes out here, and the return keeps the final
            // reply below from being sent a second time.
            if (payload.optJSONObject("customer") == null) {
                b.putString(request.getString(R.string.message), firstError(payload, "customerUserErrors",
                        request.getString(R.string.unexpected_error)));
                request.reply(b);
                return;
            }
            // The account exists at this point. A second mutation signs in with the same
            // credentials, and if that fails the reply is a failure carrying the token error, even
            // though the account was created.
            JSONObject tokenPayload = SDKUtility.graphClient().mutateGraph(
                    "mutation($input: CustomerAccessTokenCreateInput!) { customerAccessTokenCreate(input: $input) {"
                            + " customerAccessToken { accessToken } customerUserErrors { message } } }",
                    new JSONObject().put("input", new JSONObject().put("email", email).put("password", password)))
                    .getJSONObject("customerAccessTokenCreate");
            JSONObject token = tokenPayload.optJSONObject("customerAccessToken");
            Customer customer = token == null ? null : readCustomer(token.getString("accessToken"));
            if (customer != null) {
                keepCustomer(request.context, customer);
                b.putBoolean("REQUEST_STATUS", true);
            } else {
                b.putString(request.getString(R.string.message), firstError(tokenPayload, "customerUserErrors",
                        request.getString(R.string.unexpected_error)));
            }
        } catch (Exception e) {
            b.putString(request.getString(R.string.message), request.getString(R.string.unexpected_error));
        }
        request.reply(b);
    }

    // ------------------------------------------------------------------ 23

    /**
     * Signs out: the store forgets the access token (customerAccessTokenDelete, best effort), the
     * SDK forgets the customer, LogoutTask clears the shopper's data and broadcasts
     * logout_broadcast / user_update_broadcast. Reply 23 (62 after a deleted account)
     * {REQUEST_STATUS, is_user_loged_in false, message}.
     */
    static void signOut(AppInfoHelper.Request request, final String message) {
        // The store is asked to delete the token only when one is stored. Its failure is ignored,
        // so the local sign-out always goes on.
        String token = Utility.getInstance(request.context).getKeyValuePair("TOKEN");
        if (!TextUtils.isEmpty(token)) {
            try {
                SDKUtility.graphClient().mutateGraph(
                        "mutation($token: String!) { customerAccessTokenDelete(customerAccessToken: $token) {"
                                + " deletedAccessToken userErrors { message } } }",
                        new JSONObject().put("token", token));
            } catch (Exception ignored) {
                // the token is forgotten on the device either way
            }
        }
        Utility.getInstance(request.context).clearEcomData();
        // Removes every entry of USER_PREFS; apply writes to disk asynchronously.
        request.context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        final AppInfoHelper.Request r = request;
        // LogoutTask and the reply run on the main thread. The reply follows LogoutTask's execute
        // call, so it can arrive before that task has finished.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppInfoHelper hub = AppInfoHelper.getInstance();
                new LogoutTask(r.context, hub.getAppId(), hub.getApiKey()).execute();
                Bundle b = AppRequests.loginStateBundle(r, true);
                // handle passes null here, so a plain sign-out carries no message text.
                b.putString(r.getString(R.string.message), message);
                r.reply(b);
            }
        });
    }

    // ------------------------------------------------------------------ 48, 49

    /** The signed-in customer's token, or "" (then 48/49 answer message tag_access_denied). */
    private static String token(AppInfoHelper.Request request) {
        // Empty when no token is stored, and both 48 and 49 check for that before any network
        // call.
        return Utility.getInstance(request.context).getKeyValuePair("TOKEN");
    }

    /**
     * A failure bundle that orders and customerDetails share for an empty or unknown token.
     */
    private static Bundle accessDenied(AppInfoHelper.Request request) {
        Bundle b = request.statusBundle(false);
        b.putString(request.getString(R.string.message), request.getString(R.string.tag_access_denied));
        return b;
    }

    /**
     * Reply 49 {REQUEST_STATUS, TAG, customer_details: Customer as JSON (Gson)}; an unknown token
     * answers message tag_access_denied.
     */
    private static void customerDetails(AppInfoHelper.Request request) {
        String token = token(request);
        if (TextUtils.isEmpty(token)) {
            request.reply(accessDenied(request));
            return;
        }
        try {
            Customer customer = readCustomer(token);
            // A stored token that the store no longer accepts is answered the same way as having
            // none.
            if (customer == null) {
                request.reply(accessDenied(request));
                return;
            }
            // Refreshes the stored copy without user_update_broadcast, so the profile screen's own
            // 49 request does not trigger itself again.
            storeCustomer(request.context, customer);
            Bundle b = request.statusBundle(true);
            // The customer goes out as Gson JSON text, built from the Customer object's fields.
            b.putString(request.getString(R.string.customer_details), new Gson().toJson(customer));
            request.reply(b);
        } catch (Exception e) {
            Bundle b = request.statusBundle(false);
            b.putString(request.getString(R.string.message), request.getString(R.string.unexpected_error));
            request.reply(b);
        }
    }

    /**
     * Reply 48 {REQUEST_STATUS, TAG, order_history: ArrayList<Customer.Order>} (newest first, up to
     * 50, without line items); an unknown token answers message tag_access_denied.
     */
    private static void orders(AppInfoHelper.Request request) {
        String token = token(request);
        if (TextUtils.isEmpty(token)) {
            request.reply(accessDenied(request));
            return;
        }
        try {
            // reverse true on PROCESSED_AT puts the newest orders first, and first: 50 caps the
            // list.
            JSONObject data = SDKUtility.graphClient().queryGraph(
                    "query($token: String!) { customer(customerAccessToken: $token) {"
                            + " orders(first: 50, reverse: true, sortKey: PROCESSED_AT) { nodes {"
                            + " id name orderNumber processedAt currencyCode financialStatus fulfillmentStatus"
                            + " statusUrl customerUrl totalPrice { amount currencyCode } } } } }",
                    new JSONObject().put("token", token));
            JSONObject customer = data.optJSONObject("customer");
            // A null customer means the store does not accept the token, which is answered as
            // access denied.
            if (customer == null) {
                request.reply(accessDenied(request));
                return;
            }
            ArrayList<Customer.Order> list = new ArrayList<>();
            // A missing orders or nodes object throws, and the catch turns that into
            // unexpected_error.
            JSONArray nodes = customer.getJSONObject("orders").getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject o = nodes.getJSONObject(i);
                JSONObject total = o.optJSONObject("totalPrice");
                // Missing fields fall back to defaults: orderNumber gives 0, a missing totalPrice
                // gives zero, and a missing amount is parsed as "0". The line items are always an
                // empty list.
                list.add(new Customer.Order(o.optString("id"), o.optString("name"), o.optInt("orderNumber"),
                        parseDate(o.optString("processedAt")), o.optString("currencyCode"),
                        total == null ? BigDecimal.ZERO : new BigDecimal(total.optString("amount", "0")),
                        text(o, "financialStatus"), text(o, "fulfillmentStatus"), new ArrayList<LineItem>(),
                        text(o, "statusUrl"), text(o, "customerUrl")));
            }
            Bundle b = request.statusBundle(true);
            b.putSerializable(request.getString(R.string.order_history), list);
            request.reply(b);
        } catch (Exception e) {
            Bundle b = request.statusBundle(false);
            b.putString(request.getString(R.string.message), request.getString(R.string.unexpected_error));
            request.reply(b);
        }
    }

    /**
     * Builds a new formatter on each call, so concurrent background threads never share one. The
     * text is read as UTC, and the one-argument parse ignores text after the seconds.
     */
    private static Date parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (Exception e) {
            // Empty or unparseable text gives a null date rather than failing the whole order
            // list.
            return null;
        }
    }
}
