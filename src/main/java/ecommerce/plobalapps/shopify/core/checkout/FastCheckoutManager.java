package ecommerce.plobalapps.shopify.core.checkout;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/**
 * Fast checkout: keeps a Storefront checkout in step with the device's cart, so the checkout
 * opens without waiting. refreshCheckout replaces the current checkout's lines with the cart's
 * (checkoutLineItemsReplace), or creates one (checkoutCreate, then associates the signed-in
 * customer) when there is none or the old one is gone. The checkout becomes SDKUtility's current
 * one and its id is kept under "checkout_id" in the app's preferences.
 */
public final class FastCheckoutManager {

    public static final FastCheckoutManager instance = new FastCheckoutManager();

    private FastCheckoutManager() {
    }

    /**
     * The callback (main thread) completes with the Checkout, or with "" when the cart is empty
     * (the checkout is then forgotten); it fails with the error's message.
     */
    public void refreshCheckout(Context context, TaskCallback callback) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Single.fromCallable(() -> {
            Checkout checkout = sync(app);
            return checkout == null ? (Object) "" : checkout;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted,
                        error -> callback.onTaskFailed(error.getMessage() == null ? error.toString() : error.getMessage()));
    }

    /** The blocking work of refreshCheckout: the current checkout, or null for an empty cart. */
    public static Checkout sync(Context context) throws Exception {
        SDKUtility utility = SDKUtility.getInstance(context);
        ArrayList<ShoppingCartItem> items = CartManager.getInstance(context).getCartItems();
        if (items == null || items.isEmpty()) {
            utility.clearCheckOut();
            keepId(context, null);
            return null;
        }
        Checkout current = utility.getCheckoutNew();
        String id = current != null ? current.id
                : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("checkout_id", null);
        Checkout checkout = null;
        if (!TextUtils.isEmpty(id)) {
            try {
                checkout = CheckoutCalls.replaceLineItems(SDKUtility.getNoCacheGraphClient(), id, lineItems(items),
                        new ShippingCheckoutQuery());
                if (checkout.order != null) {
                    checkout = null; // already paid: start a new one
                }
            } catch (Exception e) {
                checkout = null;
            }
        }
        if (checkout == null) {
            checkout = create(items);
        }
        utility.setCheckoutNew(checkout);
        keepId(context, checkout.id);
        return checkout;
    }

    private static Checkout create(List<ShoppingCartItem> items) throws Exception {
        JSONObject input = new JSONObject();
        input.put("lineItems", CheckoutCalls.lineItemsInput(lineItems(items)));
        Customer customer = SDKUtility.getCustomer();
        if (customer != null && !TextUtils.isEmpty(customer.email)) {
            input.put("email", customer.email);
        }
        Checkout checkout = CheckoutCalls.create(SDKUtility.getNoCacheGraphClient(), input, new ShippingCheckoutQuery());
        Customer.Token token = SDKUtility.getCustomerAccessToken();
        if (token != null && !TextUtils.isEmpty(token.accessToken)) {
            try {
                checkout = CheckoutCalls.associateCustomer(SDKUtility.getNoCacheGraphClient(), checkout.id,
                        token.accessToken, new ShippingCheckoutQuery());
            } catch (Exception ignored) {
                // stays a guest checkout
            }
        }
        return checkout;
    }

    /** The cart's lines as checkout line items (variant, quantity, attributes). */
    static List<LineItem> lineItems(List<ShoppingCartItem> items) {
        List<LineItem> lines = new ArrayList<>();
        for (ShoppingCartItem item : items) {
            String title = item.getProduct() != null && item.getProduct().getTitle() != null ? item.getProduct().getTitle() : "";
            lines.add(new LineItem(null, IDutility.getEndPointwithID("gid://shopify/ProductVariant/", item.getVariant_id()),
                    null, title, null, item.getQuantity(), null, BigDecimal.ZERO, null, item.getCustomAttributes()));
        }
        return lines;
    }

    private static void keepId(Context context, String id) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("checkout_id", id).apply();
    }
}
