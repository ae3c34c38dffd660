package privaza.android.baselib.utils;

import privaza.android.baselib.model.LocalCart;

/** Counts of the device's cart. */
public final class CartCounter {

    private CartCounter() {
    }

    /** Totals over all lines. */
    public static final class Totals {

        private Totals() {
        }

        /** Number of pieces in the cart. */
        public static int count(LocalCart cart) {
            return CartUtils.getCartCount(cart);
        }
    }
}
