/*
 * Runs one of two checkout jobs on the io scheduler, chosen by the constructor, and answers
 * through a TaskReply. The cart constructor leads to create(), which builds the create input
 * inline from the cart, customer or guest email, order attributes and note, queries with
 * ShippingCheckoutQuery, and then tries customer association. The JSONObject constructor leads to
 * readStatus(), which refetches the stored checkout with FullCheckoutQuery and turns the presence
 * of an order into a title and order name. Both paths save the fetched checkout as SDKUtility's
 * new checkout before replying.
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
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/**
 * Either creates the Storefront checkout of the device's cart (line items, the signed-in
 * customer's email and association, the order attributes and the note) and stores it, answering
 * with the checkout; or, built with a JSONObject, reads back the current checkout, stores it and answers
 * with a JSONObject holding "title" ("Thank you" once an order exists, the payment failure tag
 * otherwise) and "order_id" (the order's name). Callers name the run execute() or start(); the
 * canonical one is execute().
 */
public class CheckoutTask {

    private final Context context;
    private final TaskReply reply;
    private final ArrayList<IntegrationsModel> integrations;
    private final HashMap<String, String> orderAttributes;
    private final String note;
    /**
     * This flag alone decides whether execute() creates a checkout or reads the status of the
     * stored one.
     */
    private final boolean statusOnly;

    public CheckoutTask(int which, Messenger replyMessenger, Context context, ArrayList<IntegrationsModel> integrations,
                        HashMap<String, String> orderAttributes, String note, TaskCallback callback) {
        this.context = context;
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_checkout));
        this.integrations = integrations;
        this.orderAttributes = orderAttributes;
        this.note = note;
        this.statusOnly = false;
    }

    public CheckoutTask(int which, Messenger replyMessenger, Context context, JSONObject details, boolean statusOnly,
                        String note, TaskCallback callback) {
        this.context = context;
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_checkout));
        this.integrations = null;
        this.orderAttributes = null;
        this.note = note;
        // This constructor always selects the status read, and with null integrations and
        // attributes nothing for creation is kept.
        this.statusOnly = true;
    }

    public void execute() {
        if (statusOnly) {
            readStatus();
        } else {
            create();
        }
    }

    private void create() {
        final SDKUtility utility = SDKUtility.getInstance(context);
        Single.fromCallable(() -> {
            JSONObject input = new JSONObject();
            JSONArray items = new JSONArray();
            for (ShoppingCartItem item : CartManager.getInstance(context).getCartItems()) {
                JSONObject line = new JSONObject();
                line.put("variantId", IDutility.getEndPointwithID("gid://shopify/ProductVariant/", item.getVariant_id()));
                line.put("quantity", item.getQuantity());
                line.put("customAttributes", CheckoutCalls.attributesInput(item.getCustomAttributes()));
                items.put(line);
            }
            // An empty cart fails the task with the default error text before any network call.
            if (items.length() == 0) {
                throw new IllegalStateException(context.getString(R.string.msg_default_error));
            }
            input.put("lineItems", items);
            Customer customer = SDKUtility.getCustomer();
            // The signed-in customer's email is preferred and the guest email is the fallback.
            // With neither, no email is sent.
            if (customer != null && !TextUtils.isEmpty(customer.email)) {
                input.put("email", customer.email);
            } else if (!TextUtils.isEmpty(utility.getGuestEmail())) {
                input.put("email", utility.getGuestEmail());
            }
            if (orderAttributes != null && !orderAttributes.isEmpty()) {
                input.put("customAttributes", CheckoutCalls.attributesInput(orderAttributes));
            }
            // A null or empty note is omitted rather than sent as an empty field.
            if (!TextUtils.isEmpty(note)) {
                input.put("note", note);
            }
            // The create call uses ShippingCheckoutQuery, so the checkout stored here has that
            // query's field set rather than the full one.
            Checkout checkout = CheckoutCalls.create(SDKUtility.getNoCacheGraphClient(), input, new ShippingCheckoutQuery());
            Customer.Token token = SDKUtility.getCustomerAccessToken();
            // Association is attempted only with a non-empty stored token; any failure is
            // swallowed, and the created checkout is answered as is.
            if (token != null && !TextUtils.isEmpty(token.accessToken)) {
                try {
                    checkout = CheckoutCalls.associateCustomer(SDKUtility.getNoCacheGraphClient(), checkout.id,
                            token.accessToken, new ShippingCheckoutQuery());
                } catch (Exception ignored) {
                    // the checkout stays a guest checkout
                }
            }
            return checkout;
        }).subscribeOn(Schedulers.io()).subscribe(checkout -> {
            // The checkout is stored before the reply, so code reacting to the reply finds it in
            // SDKUtility.
            utility.setCheckoutNew(checkout);
            reply.success(checkout);
        }, error -> reply.failure(error));
    }

    private void readStatus() {
        final SDKUtility utility = SDKUtility.getInstance(context);
        // The new checkout is preferred and the old one is the fallback; only their id is used for
        // the refetch.
        final Checkout current = utility.getCheckoutNew() != null ? utility.getCheckoutNew() : utility.getCheckoutOld();
        if (current == null) {
            // With no stored checkout the task fails at once without a network call; the cast
            // selects failure's String overload for the null.
            reply.failure((String) null);
            return;
        }
        Single.fromCallable(() -> CheckoutCalls.fetch(SDKUtility.getNoCacheGraphClient(), current.id, new FullCheckoutQuery()))
                .subscribeOn(Schedulers.io())
                .subscribe(checkout -> {
                    // The refreshed checkout replaces the stored one whatever its order state is.
                    utility.setCheckoutNew(checkout);
                    JSONObject result = new JSONObject();
                    // An existing order means payment went through. For example, an order named
                    // "#1001" gives the thank-you title and order_id "#1001". Without an order the
                    // title is the payment-failure tag, and no order_id is put.
                    if (checkout.order != null) {
                        result.put(context.getString(R.string.title), context.getString(R.string.title_thank_you));
                        result.put(context.getString(R.string.order_id), checkout.order.name);
                        utility.setOrderName(checkout.order.name);
                        // The order name is always saved, but the order id is saved only when
                        // present, as its toString() text.
                        if (checkout.order.id != null) {
                            utility.setOrderId(checkout.order.id.toString());
                        }
                    } else {
                        result.put(context.getString(R.string.title), context.getString(R.string.tag_payment_failure));
                    }
                    reply.success(result);
                }, error -> reply.failure(error));
    }
}
