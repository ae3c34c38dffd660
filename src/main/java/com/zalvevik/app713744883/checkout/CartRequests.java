/*
 * Routes each request by its numeric what code to a handler for the local cart, the wishlist, an
 * order summary, a stock check, checkout creation, checkout settings or card payment. Each handler
 * answers through the request's reply with a Bundle. The cart and wishlist handlers copy the
 * stored list, change the copy and write it back through CartManager, so a refused request leaves
 * the stored list as it was. The stock check and the card payment make network calls, so they run
 * on a thread of their own. The two checkout creations reply from a CheckoutRequestTask callback,
 * so those replies arrive after handle has already returned.
 */
package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;

import java.util.ArrayList;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.checkout.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.CartManager;

/**
 * The shopper's local cart and wishlist (CartManager; a cart line's add, update or delete also goes to LocalCart):
 * 9 cart line, bundle {TAG add | tag_update | delete | clear_list, cart_item: ShoppingCartItem}; an add replies its message under add;
 * 10 wishlist, bundle {TAG add (toggles) | delete | clear_list, wish_list: ProductModel, id: variant id}.
 * The reply carries the request's keys back (TAG, product_position, ...) with REQUEST_STATUS;
 * 10 adds ID = the product's earlier wishlist position (-1 when it was added).
 * Other TAGs (list, sync, ...) are not handled here.
 */
class CartRequests {

    /**
     * Returns true when a handler here has replied or will reply, and false for a what code or TAG
     * this class does not serve, which sends no reply. Codes 9 and 10 are checked before the
     * switch, and their handlers decide the return value themselves.
     */
    static boolean handle(AppInfoHelper hub, AppInfoHelper.Request request) {
        // The TAG read here goes to the cart and wishlist handlers and is tested by case 34; the
        // other cases read their own keys or none.
        String tag = request.data.getString("TAG", "");
        if (request.what == 9) {
            return cart(request, tag);
        }
        if (request.what == 10) {
            return wishlist(request, tag);
        }
        switch (request.what) {
            case 27:
                replyOrderDetails(request);
                return true;
            case 31:
                // The stock check waits on a network query, so true is returned at once and the
                // reply comes later from the background thread.
                background(() -> validate(request));
                return true;
            case 34:
                // Case 34 answers only the order-details tag, echoing it back as true; any other
                // TAG returns false and gets no reply.
                if (request.getString(R.string.cart_order_details).equalsIgnoreCase(tag)) {
                    Bundle b = request.statusBundle(true);
                    b.putBoolean(request.getString(R.string.cart_order_details), true);
                    request.reply(b);
                    return true;
                }
                return false;
            case 43:
                createCheckout(request);
                return true;
            case 16:
                checkoutSetting(request);
                return true;
            case 46:
                // Card payment calls the card vault and the GraphQL API, so like the stock check
                // it replies from its own thread.
                background(() -> payWithCard(request));
                return true;
            default:
                return false;
        }
    }

    /**
     * Each call starts a new thread, with no pool and no ordering, so concurrent requests run in
     * parallel and nothing orders their replies.
     */
    private static void background(Runnable work) {
        new Thread(work).start();
    }

    /**
     * Handles list, add_all, add, tag_update, delete and clear_list. Any other TAG returns false
     * without a reply; the handled ones always reply and return true.
     */
    private static boolean cart(AppInfoHelper.Request request, String tag) {
        CartManager cart = CartManager.getInstance(request.context);
        ArrayList<ShoppingCartItem> items = new ArrayList<>(cart.getCartItems());
        // list only echoes the request with success and the order-details flag; the cart lines
        // themselves are not put in the reply.
        if (tag.equalsIgnoreCase(request.getString(R.string.list))) {
            Bundle b = new Bundle(request.data);
            b.putBoolean("REQUEST_STATUS", true);
            b.putBoolean(request.getString(R.string.cart_order_details), true);
            request.reply(b);
            return true;
        }
        if (tag.equalsIgnoreCase(request.getString(R.string.add_all))) {
            // Each incoming line replaces the stored line it matches, even when its quantity is 0,
            // or is appended when new, but only with a positive quantity. Indices come from the
            // stored list and stay valid for the copy, because new lines only go at its end. A
            // missing batch adds nothing, yet it is still stored, broadcast and answered with
            // success.
            ArrayList<ShoppingCartItem> added = request.data.getParcelableArrayList(request.getString(R.string.cart_item));
            for (ShoppingCartItem each : added == null ? new ArrayList<ShoppingCartItem>() : added) {
                int index = cart.findItemIndex(each);
                if (index >= 0) {
                    items.set(index, each);
                } else if (each.getQuantity() > 0) {
                    items.add(each);
                }
            }
            cart.setCartItems(items);
            // LocalBroadcastManager delivers only inside this app's process; the intent carries no
            // extras, so listeners have to read the cart again.
            LocalBroadcastManager.getInstance(request.context).sendBroadcast(new Intent("cart_update_broadcast"));
            Bundle b = new Bundle(request.data);
            b.putBoolean("REQUEST_STATUS", true);
            b.putBoolean(request.getString(R.string.add_all), true);
            request.reply(b);
            return true;
        }
        ShoppingCartItem item = request.data.getParcelable(request.getString(R.string.cart_item));
        // An update carries the new quantity under ID (the item still has the old one).
        if (item != null && request.data.containsKey("ID")
                && tag.equalsIgnoreCase(request.getString(R.string.tag_update))) {
            // For example, an update with ID 3 on an item that carries quantity 1 stores quantity
            // 3; an update without ID keeps the item's own quantity.
            item.setQuantity(request.data.getInt("ID", item.getQuantity()));
        }
        boolean ok;
        if (tag.equalsIgnoreCase(request.getString(R.string.clear_list))) {
            items.clear();
            ok = true;
        } else if (tag.equalsIgnoreCase(request.getString(R.string.add))
                || tag.equalsIgnoreCase(request.getString(R.string.tag_update))) {
            // Add and update share this path: a missing line or a quantity below 1 is refused with
            // nothing stored, so an update to 0 does not remove a line (only delete does). A line
            // that matches an existing one replaces it whole; otherwise it is appended.
            if (item == null || item.getQuantity() < 1) {
                ok = false;
            } else {
                int index = cart.findItemIndex(item);
                if (index >= 0) {
                    items.set(index, item);
                } else {
                    items.add(item);
                }
                ok = true;
            }
        } else if (tag.equalsIgnoreCase(request.getString(R.string.delete))) {
            // Delete succeeds only when the line is in the cart; a line that is not found replies
            // REQUEST_STATUS false and changes nothing.
            int index = cart.findItemIndex(item);
            if (index >= 0) {
                items.remove(index);
                item.setQuantity(0); // marks the device cart's line for removal, below
            }
            ok = index >= 0;
        } else {
            return false;
        }
        if (ok) {
            cart.setCartItems(items);
            // clear_list empties only CartManager's list and skips LocalCart. Every other
            // successful change passes the item, with its quantity set to 0 for a delete, to
            // LocalCart together with the saved excluded_attributes preference.
            if (item != null && !tag.equalsIgnoreCase(request.getString(R.string.clear_list))) {
                // The device's cart, which the cart screen and the badge read.
                CartHelper.applyCartAttributes(LocalCart.getInstance(), item, false, request.context.getSharedPreferences(
                        request.context.getPackageName(), Context.MODE_PRIVATE).getString("excluded_attributes", null));
            }
            LocalBroadcastManager.getInstance(request.context).sendBroadcast(new Intent("cart_update_broadcast"));
        }
        // The add message is set only for a successful add, not for an update or a delete.
        Bundle b = new Bundle(request.data);
        b.putBoolean("REQUEST_STATUS", ok);
        if (ok && tag.equalsIgnoreCase(request.getString(R.string.add))) {
            b.putString(request.getString(R.string.add), request.getString(R.string.added_to_your_bag));
        }
        request.reply(b);
        return true;
    }

    /**
     * Handles list, clear_list, add and delete; the stored list is written back for each of them,
     * unchanged in the list case. Adding a product that is already saved removes it, which makes
     * add a toggle. Deleting an absent product changes nothing but still replies success, with
     * deleted false. Any other TAG, or add or delete without a product, returns false without a
     * reply.
     */
    private static boolean wishlist(AppInfoHelper.Request request, String tag) {
        CartManager store = CartManager.getInstance(request.context);
        ArrayList<WishListItem> items = new ArrayList<>(store.getWishListItems());
        ProductModel product = request.data.getParcelable(request.getString(R.string.wish_list));
        String variantId = request.data.getString("id", "");
        Bundle b = new Bundle(request.data);
        // list returns the saved products under "products", skipping entries that hold no product.
        if (tag.equalsIgnoreCase(request.getString(R.string.list))) {
            ArrayList<ProductModel> products = new ArrayList<>();
            for (WishListItem each : items) {
                if (each.getProduct() != null) {
                    products.add(each.getProduct());
                }
            }
            b.putParcelableArrayList("products", products);
        } else if (tag.equalsIgnoreCase(request.getString(R.string.clear_list))) {
            items.clear();
        } else if (product != null && (tag.equalsIgnoreCase(request.getString(R.string.add))
                || tag.equalsIgnoreCase(request.getString(R.string.delete)))) {
            // The index comes from the stored list, using CartManager's own matching. For example,
            // a product at position 2 is removed and ID is 2. An absent product is appended for
            // add with the request's variant id (or "" when no id key was sent), and ID is -1.
            int index = store.getWishlistIndex(product);
            if (index >= 0) {
                items.remove(index);
            } else if (tag.equalsIgnoreCase(request.getString(R.string.add))) {
                WishListItem item = new WishListItem();
                item.setProduct(product);
                item.setVariant_id(variantId);
                item.setAvailable_onStore(true);
                items.add(item);
            }
            b.putInt("ID", index);
            if (tag.equalsIgnoreCase(request.getString(R.string.delete))) {
                b.putBoolean("deleted", index >= 0);
            }
        } else {
            return false;
        }
        store.setWishListItems(items);
        b.putBoolean("REQUEST_STATUS", true);
        request.reply(b);
        return true;
    }

    // ------------------------------------------------------------------ 27 order details

    /** The price of the cart line's variant (its product's variant of that id), 0 when unknown. */
    static float linePrice(ShoppingCartItem item) {
        // A line without a product or a variant list is priced 0, so it adds nothing to the order
        // total. Both ids go through IDutility.plainId before the comparison, so they are compared
        // in the same form, and the first matching variant's price is returned.
        if (item.getProduct() == null || item.getProduct().getVariantList() == null) {
            return 0f;
        }
        String wanted = IDutility.plainId(item.getVariant_id());
        for (Variant variant : item.getProduct().getVariantList()) {
            if (wanted.equals(IDutility.plainId(variant.getVariants_Id()))) {
                return variant.getPrice();
            }
        }
        return 0f;
    }

    /**
     * Svc 27 TAG list: the order summary of the device cart, {REQUEST_STATUS, TAG list, list:
     * OrderDetailsItemModel rows subtotal and total}.
     */
    private static void replyOrderDetails(AppInfoHelper.Request request) {
        // The subtotal is price times quantity over every line: lines of 2 × 9.5 and 1 × 4 give
        // 23.0. No tax or shipping is added, so the total row carries the same figure as the
        // subtotal.
        float subtotal = 0f;
        for (ShoppingCartItem item : CartManager.getInstance(request.context).getCartItems()) {
            subtotal += linePrice(item) * item.getQuantity();
        }
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        rows.add(new OrderDetailsItemModel("subtotal", "Subtotal", subtotal, true));
        rows.add(new OrderDetailsItemModel("total", "Total", subtotal, true));
        Bundle b = request.statusBundle(true);
        b.putString("TAG", request.getString(R.string.list));
        b.putParcelableArrayList(request.getString(R.string.list), rows);
        request.reply(b);
    }

    // ------------------------------------------------------------------ 31 validate

    /**
     * Svc 31 TAG validate: each cart line's variant is read from the Storefront; the cart is valid
     * when every variant is for sale with at least the line's quantity (when the store tells it).
     * Reply {REQUEST_STATUS, TAG validate, cartValid "true"/"false", message naming the lines}.
     */
    private static void validate(AppInfoHelper.Request request) {
        // The status stays true when stock problems are found; only an exception turns it false.
        // Callers read cartValid for the verdict and REQUEST_STATUS to learn whether the check
        // ran.
        Bundle b = request.statusBundle(true);
        b.putString("TAG", request.getString(R.string.validate));
        try {
            List<ShoppingCartItem> items = CartManager.getInstance(request.context).getCartItems();
            if (items.isEmpty()) {
                b.putString(request.getString(R.string.cartValid), "false");
                b.putString(request.getString(R.string.message), "Your cart is empty.");
                request.reply(b);
                return;
            }
            // Each line's variant id becomes a full ProductVariant global id, kept in cart order,
            // because the answer's nodes are matched back to the lines by position.
            JSONArray ids = new JSONArray();
            for (ShoppingCartItem item : items) {
                ids.put(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", item.getVariant_id()));
            }
            JSONObject data = SDKUtility.getNoCacheGraphClient().queryGraph(
                    "query($ids: [ID!]!) { nodes(ids: $ids) { ... on ProductVariant { id title availableForSale quantityAvailable"
                            + " product { title } } } }", new JSONObject().put("ids", ids));
            JSONArray nodes = data.optJSONArray("nodes");
            StringBuilder problems = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                JSONObject node = nodes == null ? null : nodes.optJSONObject(i);
                ShoppingCartItem item = items.get(i);
                String name = item.getProduct() == null ? "" : item.getProduct().getTitle();
                // The checks run in order for each line: no node means no longer available; not
                // for sale means out of stock, named by the store's product title when it is sent.
                // A known, positive stock below the line's quantity gives for example "Only 2 of
                // Mug available." when 5 are wanted. A null or zero quantityAvailable on a variant
                // that is for sale is not counted as a shortage.
                if (node == null) {
                    problems.append(name).append(" is no longer available.\n");
                } else if (!node.optBoolean("availableForSale")) {
                    problems.append(node.optJSONObject("product") == null ? name : node.optJSONObject("product").optString("title"))
                            .append(" is out of stock.\n");
                } else if (!node.isNull("quantityAvailable") && node.optInt("quantityAvailable") > 0
                        && node.optInt("quantityAvailable") < item.getQuantity()) {
                    problems.append("Only ").append(node.optInt("quantityAvailable")).append(" of ").append(name)
                            .append(" available.\n");
                }
            }
            // cartValid is the string "true" or "false", not a boolean. The message lists one
            // problem per line, with the final newline trimmed, and is set only when there are
            // problems.
            b.putString(request.getString(R.string.cartValid), problems.length() == 0 ? "true" : "false");
            if (problems.length() > 0) {
                b.putString(request.getString(R.string.message), problems.toString().trim());
            }
        } catch (Exception e) {
            // Any failure, whether network or JSON, flips the status to false and replies the
            // exception's message, or the default error text when the exception has none.
            b.putBoolean("REQUEST_STATUS", false);
            b.putString(request.getString(R.string.message), e.getMessage() == null
                    ? request.getString(R.string.msg_default_error) : e.getMessage());
        }
        request.reply(b);
    }

    // ------------------------------------------------------------------ 43 / 16 checkout

    /**
     * Svc 43 TAG webview, {integrations, order_attributes}: creates the Storefront checkout of the
     * device cart (CheckoutRequestTask, which stores it and so the SDK's cart). Reply {REQUEST_STATUS,
     * TAG, URL: the checkout's web URL} or {REQUEST_STATUS false, message}.
     */
    @SuppressWarnings("unchecked")
    private static void createCheckout(final AppInfoHelper.Request request) {
        // Both values stay null when the bundle lacks them. A value of another type ends in the
        // catch, leaving whatever was not yet read as null.
        ArrayList<IntegrationsModel> integrations = null;
        HashMap<String, String> attributes = null;
        try {
            integrations = (ArrayList<IntegrationsModel>) request.data.getSerializable(request.getString(R.string.integrations));
            attributes = (HashMap<String, String>) request.data.getSerializable("order_attributes");
        } catch (Exception ignored) {
            // sent without them
        }
        // The TAG defaults to the webview string and is echoed in both the success reply and the
        // failure reply.
        final String tag = request.data.getString("TAG", request.getString(R.string.webview));
        new CheckoutRequestTask(43, null, request.context, null, null, integrations, attributes, "", "",
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        Bundle b = request.statusBundle(true);
                        b.putString("TAG", tag);
                        // The result is cast to Checkout, and only its web URL is returned.
                        b.putString("URL", ((Checkout) result).webUrl);
                        request.reply(b);
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        Bundle b = request.statusBundle(false);
                        b.putString("TAG", tag);
                        // String.valueOf turns a null error into the text "null" rather than
                        // throwing.
                        b.putString(request.getString(R.string.message), String.valueOf(error));
                        request.reply(b);
                    }
                }).execute();
    }

    /**
     * Svc 16, by ID: config {config: JSON {checkout_backpress}}; call_back {call_back: the URL parts
     * that mean an order was placed}; get_url {TAG: the current checkout's web URL, made first
     * when there is none}; get_view_type {get_view_type: whether the checkout is native (settings
     * checkout_version other than "web"), TAG: the customer-account setting, is_user_loged_in}.
     * Every reply carries ID back.
     */
    private static void checkoutSetting(final AppInfoHelper.Request request) {
        // The ID picks the setting and is echoed in every reply; a missing ID reads as "". An
        // unknown ID gets REQUEST_STATUS false and no value.
        final String id = request.data.getString("ID", "");
        final Bundle b = request.statusBundle(true);
        b.putString("ID", id);
        if (id.equalsIgnoreCase(request.getString(R.string.config))) {
            b.putString(id, "{\"checkout_backpress\":true}");
        } else if (id.equalsIgnoreCase(request.getString(R.string.call_back))) {
            ArrayList<String> patterns = new ArrayList<>();
            // A caller treats a checkout page whose URL contains either part as a placed order.
            patterns.add("thank_you");
            patterns.add("/orders/");
            b.putSerializable(id, patterns);
        } else if (id.equalsIgnoreCase(request.getString(R.string.get_url))) {
            // An existing checkout is reused; otherwise one is created, and the reply comes from
            // the task's callback, which fills the same final bundle later.
            Checkout current = SDKUtility.getInstance(request.context).getCheckoutNew();
            if (current != null) {
                b.putString("TAG", current.webUrl);
            } else {
                new CheckoutRequestTask(16, null, request.context, null, null, null, null, "", "", new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        b.putString("TAG", ((Checkout) result).webUrl);
                        request.reply(b);
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        b.putBoolean("REQUEST_STATUS", false);
                        b.putString(request.getString(R.string.message), String.valueOf(error));
                        request.reply(b);
                    }
                }).execute();
                // The return skips the reply at the end, so the caller gets exactly one reply, the
                // one sent from the callback.
                return;
            }
        } else if (id.equalsIgnoreCase(request.getString(R.string.get_view_type))) {
            String version = ErrorConstants.checkoutVersion;
            // For example, a version of "web" or an empty version gives false (web checkout), and
            // any other value gives true (native).
            b.putBoolean(id, !TextUtils.isEmpty(version) && !"web".equalsIgnoreCase(version));
            String account = Utility.getInstance(request.context).getCustomerAccountSettings();
            b.putString("TAG", account == null ? "" : account);
            b.putBoolean(request.getString(R.string.is_user_loged_in), Utility.getInstance(request.context).IsUserLoggedIn());
        } else {
            b.putBoolean("REQUEST_STATUS", false);
        }
        request.reply(b);
    }

    // ------------------------------------------------------------------ 46 card payment

    /**
     * Svc 46 TAG add, model_json = the CreditCard as JSON: checks the card (number by Luhn, names,
     * month, a year not past, CVV of 3-4 digits; problems come back as tag_credit_card_error, a
     * FormModel list), then pays the current checkout: the card goes to the shop's card vault
     * (shop.paymentSettings.cardVaultUrl) and the vault session pays with
     * checkoutCompleteWithCreditCardV2. A failing payment replies tag_checkout_failure with the
     * reason (the screen's failure popup). Success: {REQUEST_STATUS true, TAG, orderId: the order's id,
     * absent while the accepted payment is still processing},
     * and SDKUtility holds the paid checkout's subtotal and tax.
     */
    private static void payWithCard(AppInfoHelper.Request request) {
        // The bundle starts as a failure, and only the success path sets it to true, so every
        // early return and every caught error replies REQUEST_STATUS false.
        Bundle b = request.statusBundle(false);
        try {
            // A missing model_json parses as an empty object, so every field check below fails and
            // each one is reported.
            JSONObject card = new JSONObject(request.data.getString(request.getString(R.string.tag_model_json), "{}"));
            // The card is checked before any network call, and all of its problems come back in
            // one list rather than stopping at the first.
            ArrayList<FormModel> errors = cardErrors(card);
            if (!errors.isEmpty()) {
                b.putSerializable(request.getString(R.string.tag_credit_card_error), errors);
                request.reply(b);
                return;
            }
            Checkout checkout = SDKUtility.getInstance(request.context).getCheckoutNew();
            if (checkout == null) {
                b.putString(request.getString(R.string.tag_checkout_failure), "There is no checkout to pay. Please go back to the cart.");
                request.reply(b);
                return;
            }
            JSONObject settings = SDKUtility.getNoCacheGraphClient()
                    .queryGraph("{ shop { paymentSettings { cardVaultUrl currencyCode } } }", null)
                    .getJSONObject("shop").getJSONObject("paymentSettings");
            // The raw card goes only to the vault; the GraphQL mutation receives just the session
            // id as vaultId.
            String session = vault(settings.getString("cardVaultUrl"), card);
            // The amount is paymentDue when the checkout has one, otherwise totalPrice written
            // with toPlainString, which gives "100" rather than "1E+2". The currency is the shop's
            // setting, falling back to the checkout's own.
            JSONObject payment = new JSONObject()
                    .put("paymentAmount", new JSONObject().put("amount", checkout.paymentDue == null
                            ? checkout.totalPrice.toPlainString() : checkout.paymentDue)
                            .put("currencyCode", settings.optString("currencyCode", checkout.currency)))
                    .put("idempotencyKey", java.util.UUID.randomUUID().toString())
                    .put("billingAddress", billingAddress(checkout, card))
                    .put("vaultId", session);
            JSONObject data = SDKUtility.getNoCacheGraphClient().mutateGraph(
                    "mutation($checkoutId: ID!, $payment: CreditCardPaymentInputV2!) {"
                            + " checkoutCompleteWithCreditCardV2(checkoutId: $checkoutId, payment: $payment) {"
                            + " payment { id ready errorMessage checkout { subtotalPrice { amount } totalTax { amount } taxesIncluded order { id } } }"
                            + " checkoutUserErrors { message } } }",
                    new JSONObject().put("checkoutId", checkout.id).put("payment", payment));
            JSONObject result = data.optJSONObject("checkoutCompleteWithCreditCardV2");
            JSONArray userErrors = result == null ? null : result.optJSONArray("checkoutUserErrors");
            JSONObject paid = result == null ? null : result.optJSONObject("payment");
            // The first checkout user error wins. With no user errors, a missing payment gives a
            // generic refusal, and otherwise the payment's errorMessage applies when it is not
            // null. Only when every one of these is absent does the payment count as a success.
            String error = userErrors != null && userErrors.length() > 0 ? userErrors.getJSONObject(0).optString("message")
                    : paid == null ? "The payment was not accepted."
                    : paid.isNull("errorMessage") ? null : paid.optString("errorMessage");
            if (error != null) {
                b.putString(request.getString(R.string.tag_checkout_failure), error);
            } else {
                // The paid checkout's figures, as the web checkout reports them, for the order's confirmation.
                JSONObject paidCheckout = paid.getJSONObject("checkout");
                // The amounts are stored as the strings the API returned, not parsed into numbers.
                SDKUtility.getInstance(request.context).setSubtotalprice(paidCheckout.getJSONObject("subtotalPrice").getString("amount"));
                SDKUtility.getInstance(request.context).setTotalTax(paidCheckout.getJSONObject("totalTax").getString("amount"));
                SDKUtility.getInstance(request.context).setTaxIncluded(paidCheckout.getBoolean("taxesIncluded"));
                b.putBoolean("REQUEST_STATUS", true);
                JSONObject order = paidCheckout.optJSONObject("order");
                if (order != null) {
                    b.putString("orderId", order.getString("id"));
                }
            }
        } catch (Exception e) {
            // Any exception, such as bad JSON, a vault reply that is not 2xx, or a missing
            // response field, becomes a checkout failure that carries its message.
            b.putString(request.getString(R.string.tag_checkout_failure),
                    "The card payment could not be made: " + e.getMessage());
        }
        request.reply(b);
    }

    /**
     * Spaces are stripped, then the Luhn sum walks from the rightmost digit and doubles every
     * second one, subtracting 9 when the double is over 9. For 4111111111111111, the doubled 4
     * gives 8, the seven doubled 1s give 14 and the eight plain 1s give 8: 30, which is valid. The
     * number must also be 12 to 19 digits. Each failed field adds one FormModel.
     */
    private static ArrayList<FormModel> cardErrors(JSONObject card) {
        ArrayList<FormModel> errors = new ArrayList<>();
        String number = card.optString("number").replaceAll("\\s", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        if (!number.matches("\\d{12,19}") || sum % 10 != 0) {
            errors.add(cardError("Card number", "Enter a valid card number"));
        }
        if (card.optString("first_name").trim().isEmpty()) {
            errors.add(cardError("First name", "Enter the first name on the card"));
        }
        if (card.optString("last_name").trim().isEmpty()) {
            errors.add(cardError("Last name", "Enter the last name on the card"));
        }
        int month = card.optInt("month", 0);
        // The year is taken as two digits, so 27 means 2027; a missing year gives 1999 and so
        // counts as expired. Calendar.MONTH starts at 0, hence the +1, which lets a card stay
        // valid through its own month in the current year; a missing month reads 0 and fails.
        int year = 2000 + card.optInt("year", -1);
        java.util.Calendar now = java.util.Calendar.getInstance();
        int thisYear = now.get(java.util.Calendar.YEAR);
        if (month < 1 || month > 12 || year < thisYear
                || (year == thisYear && month < now.get(java.util.Calendar.MONTH) + 1)) {
            errors.add(cardError("Expiry date", "The card has expired"));
        }
        // Only digits count, so "12a" or a 5-digit code is rejected.
        if (!card.optString("verification_value").matches("\\d{3,4}")) {
            errors.add(cardError("CVV", "Enter the 3 or 4 digit security code"));
        }
        return errors;
    }

    /** A card problem; its id is what the card form's dialog shows as the heading: the field's name. */
    private static FormModel cardError(String label, String message) {
        FormModel form = new FormModel();
        // Both id and label hold the field's name, and value holds the message shown under it.
        form.setId(label);
        form.setLabel(label);
        form.setValue(message);
        return form;
    }

    /** POSTs {credit_card} to the card vault; the answer's session id. */
    private static String vault(String url, JSONObject card) throws Exception {
        // Connecting and reading each time out after 15 seconds, and the thrown exception ends up
        // in payWithCard's catch.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/json");
        // month and year are sent as the strings the card JSON holds, without the 2000 offset used
        // in the expiry check.
        JSONObject body = new JSONObject().put("credit_card", new JSONObject()
                .put("number", card.optString("number"))
                .put("first_name", card.optString("first_name"))
                .put("last_name", card.optString("last_name"))
                .put("month", card.optString("month"))
                .put("year", card.optString("year"))
                .put("verification_value", card.optString("verification_value")));
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Any status outside 200–299 throws, with the code in the message, so no body is parsed.
        if (code / 100 != 2) {
            throw new IllegalStateException("the card vault answered " + code);
        }
        java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // The loop reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        // The body is decoded as UTF-8, and its id field is the vault session id.
        return new JSONObject(text.toString("UTF-8")).getString("id");
    }

    /**
     * The names come from the card. Street, city, country, province, zip and phone are copied from
     * the checkout's shipping address when it has one; without one, the billing address holds only
     * the names.
     */
    private static JSONObject billingAddress(Checkout checkout, JSONObject card) throws Exception {
        Checkout.ShippingAddress a = checkout.shippingAddress;
        JSONObject address = new JSONObject()
                .put("firstName", card.optString("first_name"))
                .put("lastName", card.optString("last_name"));
        if (a != null) {
            address.put("address1", a.address1).put("address2", a.address2).put("city", a.city)
                    .put("country", a.country).put("province", a.province).put("zip", a.zip).put("phone", a.phone);
        }
        return address;
    }
}
