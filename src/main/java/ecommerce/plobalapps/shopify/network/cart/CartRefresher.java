package ecommerce.plobalapps.shopify.network.cart;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutManager;
import privaza.android.baselib.callbacks.TaskCallback;

/** Brings the device's cart in step with the customer's saved cart after a sign-in (CheckoutManager.refreshCart). */
public final class CartRefresher {

    public static final CartRefresher INSTANCE = new CartRefresher();

    private CartRefresher() {
    }

    public void refresh(Context context, TaskCallback callback) {
        CheckoutManager.INSTANCE.refreshCart(context, callback);
    }
}
