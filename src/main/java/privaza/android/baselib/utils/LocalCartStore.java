package privaza.android.baselib.utils;

import privaza.android.baselib.model.LocalCart;

/** Holds the process's cart, LocalCart.getInstance(). */
public final class LocalCartStore {

    private LocalCartStore() {
    }

    /** Makes cart the process's cart: when it is another object, its content is copied over. */
    public static void setLocalCart(LocalCart cart) {
        LocalCart current = LocalCart.getInstance();
        if (cart == null || cart == current) {
            return;
        }
        current.clear();
        current.setCartID(cart.getCartID());
        current.setBuyerIdentityCountryCode(cart.getBuyerIdentityCountryCode());
        current.setCartTotal(cart.getCartTotal());
        current.getSyncedCartItems().putAll(cart.getSyncedCartItems());
        current.getNotSyncedCartItems().putAll(cart.getNotSyncedCartItems());
    }
}
