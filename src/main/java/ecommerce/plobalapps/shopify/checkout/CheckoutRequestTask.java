/*
 * Reconciles a Storefront checkout with the device cart off the main thread and reports the
 * outcome through a TaskReply. execute() runs run() on the io scheduler. run() either builds one
 * create input or fetches the existing checkout and applies the mutations its status selects, with
 * each call's answer replacing the previous one, and then tries to associate a customer token.
 * Helper methods resolve the email and note and turn the cart and address into Storefront input
 * JSON; cartLines and addressInput are static so they can be called without an instance. The
 * result is saved as the new checkout in SDKUtility before the reply is sent.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/**
 * Brings the Storefront checkout in line with the device's cart. Without a checkout id it creates
 * one (the cart's lines, the email, the shipping address, the order attributes and the note of the
 * "note" integration). With one, the status says what changed: "Y" the lines (replaced, then the
 * address and attributes sent again), "N" the shipping address, "ON" attributes and note,
 * "orderCustom" the attributes, "note" the note. The signed-in customer (or the given access
 * token) is associated. Stores the checkout and answers with it.
 */
public class CheckoutRequestTask {

    private final Context context;
    private final TaskReply reply;
    private final AddressModel address;
    private final String email;
    private final ArrayList<IntegrationsModel> integrations;
    private final HashMap<String, String> attributes;
    private final String checkoutId;
    private final String status;
    /**
     * Null when the public constructor is used, so run() falls back to the stored customer token.
     */
    private final String accessToken;
    /** A note given by a subclass instead of the "note" integration's value (null for none). */
    protected String givenNote;

    public CheckoutRequestTask(int which, Messenger replyMessenger, Context context, AddressModel address, String email,
                               ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes,
                               String checkoutId, String status, TaskCallback callback) {
        // Delegates with a null access token, so customer association relies only on SDKUtility's
        // stored token.
        this(which, replyMessenger, context, address, null, email, integrations, attributes, checkoutId, status,
                callback);
    }

    /**
     * Protected so subclasses can pass their own access token and preset fields such as givenNote.
     */
    protected CheckoutRequestTask(int which, Messenger replyMessenger, Context context, AddressModel address,
                                  String accessToken, String email, ArrayList<IntegrationsModel> integrations,
                                  HashMap<String, String> attributes, String checkoutId, String status,
                                  TaskCallback callback) {
        this.context = context;
        // Every success and failure of this task goes through this reply, labelled with the
        // checkout tag string.
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_checkout));
        this.address = address;
        this.accessToken = accessToken;
        this.email = email;
        this.integrations = integrations;
        this.attributes = attributes;
        this.checkoutId = checkoutId;
        // Normalising null to an empty string keeps the switch in run() from throwing
        // NullPointerException. An empty status falls to the default branch, which answers with
        // the fetched checkout unchanged.
        this.status = status == null ? "" : status;
    }

    public void execute() {
        final SDKUtility utility = SDKUtility.getInstance(context);
        // The callable runs on an io thread, and any exception thrown in run() reaches
        // reply::failure.
        Single.fromCallable(this::run)
                .subscribeOn(Schedulers.io())
                .subscribe(checkout -> {
                    // The checkout is stored before reply.success, so code reacting to the reply
                    // that reads SDKUtility's new checkout sees this one.
                    utility.setCheckoutNew(checkout);
                    reply.success(checkout);
                }, reply::failure);
    }

    private Checkout run() throws Exception {
        // One query object is reused for every call, so every checkout answer carries the same
        // field set whichever branch produced it.
        FullCheckoutQuery query = new FullCheckoutQuery();
        // The note and address input are computed once before branching because both the create
        // path and several update cases use them.
        String note = note();
        JSONObject shipping = addressInput(address);
        Checkout checkout;
        // A null or empty id means there is no checkout yet, so everything is sent in a single
        // create call.
        if (TextUtils.isEmpty(checkoutId)) {
            JSONObject input = new JSONObject();
            input.put("lineItems", cartLines(context));
            String mail = email();
            if (!TextUtils.isEmpty(mail)) input.put("email", mail);
            if (shipping != null) input.put("shippingAddress", shipping);
            if (attributes != null && !attributes.isEmpty()) {
                input.put("customAttributes", CheckoutCalls.attributesInput(attributes));
            }
            if (note != null) input.put("note", note);
            checkout = CheckoutCalls.create(SDKUtility.getNoCacheGraphClient(), input, query);
        } else {
            // The fetch gives the answer for statuses that change nothing: "N" without an address,
            // and any unknown or empty status.
            checkout = CheckoutCalls.fetch(SDKUtility.getNoCacheGraphClient(), checkoutId, query);
            switch (status) {
                case "Y":
                    checkout = CheckoutCalls.mutate(SDKUtility.getNoCacheGraphClient(), "checkoutLineItemsReplace",
                            "$checkoutId: ID!, $lineItems: [CheckoutLineItemInput!]!",
                            "checkoutId: $checkoutId, lineItems: $lineItems",
                            new JSONObject().put("checkoutId", checkoutId).put("lineItems", cartLines(context)), query);
                    // The order is lines, then address, then attributes. Each answer overwrites
                    // checkout, so the last call that ran decides what is returned.
                    if (shipping != null) {
                        checkout = CheckoutCalls.updateShippingAddress(SDKUtility.getNoCacheGraphClient(), checkoutId,
                                shipping, query);
                    }
                    if ((attributes != null && !attributes.isEmpty()) || note != null) {
                        checkout = CheckoutCalls.updateAttributes(SDKUtility.getNoCacheGraphClient(), checkoutId,
                                attributes, note, query);
                    }
                    break;
                case "N":
                    if (shipping != null) {
                        checkout = CheckoutCalls.updateShippingAddress(SDKUtility.getNoCacheGraphClient(), checkoutId,
                                shipping, query);
                    }
                    break;
                case "ON":
                case "note":
                    // When there is no note, an empty string is passed instead of null, so this
                    // case always sends a note value, unlike "orderCustom", which passes null.
                    checkout = CheckoutCalls.updateAttributes(SDKUtility.getNoCacheGraphClient(), checkoutId,
                            attributes, note == null ? "" : note, query);
                    break;
                case "orderCustom":
                    checkout = CheckoutCalls.updateAttributes(SDKUtility.getNoCacheGraphClient(), checkoutId,
                            attributes, null, query);
                    break;
                default:
                    break;
            }
        }
        // An explicit access token wins; otherwise the signed-in customer's stored token is used,
        // and with neither the checkout is returned without association.
        String token = accessToken;
        if (TextUtils.isEmpty(token)) {
            Customer.Token current = SDKUtility.getCustomerAccessToken();
            token = current == null ? null : current.accessToken;
        }
        if (!TextUtils.isEmpty(token)) {
            try {
                // checkout.id is used rather than checkoutId because on the create path the id
                // exists only in the created checkout. If association fails, checkout keeps the
                // previous call's answer.
                checkout = CheckoutCalls.associateCustomer(SDKUtility.getNoCacheGraphClient(), checkout.id, token, query);
            } catch (Exception ignored) {
                // the checkout stays a guest checkout
            }
        }
        return checkout;
    }

    /**
     * The first non-empty value wins: the given email, then the signed-in customer's email, then
     * SDKUtility's guest email. For example, an empty given email with a signed-in customer yields
     * the customer's address.
     */
    private String email() {
        if (!TextUtils.isEmpty(email)) return email;
        Customer customer = SDKUtility.getCustomer();
        if (customer != null && !TextUtils.isEmpty(customer.email)) return customer.email;
        return SDKUtility.getInstance(context).getGuestEmail();
    }

    /** The value of the "note" integration, or null when there is none. */
    private String note() {
        // A subclass-supplied note overrides the integrations. Among the integrations, the first
        // one of type "note" with a non-empty value is used.
        if (!TextUtils.isEmpty(givenNote)) return givenNote;
        if (integrations == null) return null;
        for (IntegrationsModel model : integrations) {
            if ("note".equals(model.getType()) && !TextUtils.isEmpty(model.getValue())) {
                return model.getValue();
            }
        }
        return null;
    }

    /** The device cart's lines as CheckoutLineItemInput; an empty cart fails. */
    static JSONArray cartLines(Context context) throws Exception {
        JSONArray items = new JSONArray();
        // Each cart item becomes one line with its variant, quantity and its own custom
        // attributes.
        for (ShoppingCartItem item : CartManager.getInstance(context).getCartItems()) {
            JSONObject line = new JSONObject();
            line.put("variantId", IDutility.getEndPointwithID("gid://shopify/ProductVariant/", item.getVariant_id()));
            line.put("quantity", item.getQuantity());
            line.put("customAttributes", CheckoutCalls.attributesInput(item.getCustomAttributes()));
            items.put(line);
        }
        // An empty cart throws here. This fails the whole run before any create or replace call,
        // and the default error text reaches reply.failure.
        if (items.length() == 0) {
            throw new IllegalStateException(context.getString(R.string.msg_default_error));
        }
        return items;
    }

    /** The address as MailingAddressInput; null without an address line. */
    static JSONObject addressInput(AddressModel address) throws Exception {
        // Without address1 the method returns null, and callers then leave the shipping address
        // out entirely.
        if (address == null || TextUtils.isEmpty(address.getAddress1())) return null;
        JSONObject input = new JSONObject();
        input.put("firstName", nz(address.getFirst_name()));
        input.put("lastName", nz(address.getLast_name()));
        input.put("company", nz(address.getCompany()));
        input.put("address1", nz(address.getAddress1()));
        input.put("address2", nz(address.getAddress2()));
        input.put("city", nz(address.getCity()));
        input.put("province", nz(address.getState()));
        input.put("country", nz(address.getCountry()));
        input.put("zip", nz(address.getPincode()));
        input.put("phone", nz(address.getMobile()));
        return input;
    }

    /**
     * org.json's put with a null value removes the key, so mapping null to "" keeps every address
     * field present as a string.
     */
    private static String nz(String text) {
        return text == null ? "" : text;
    }
}
