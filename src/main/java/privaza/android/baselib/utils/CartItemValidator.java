package privaza.android.baselib.utils;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ShoppingCartItem;

/** Puts an item that is about to be added into the device's cart as a pending line. */
public class CartItemValidator {

    public static final CartItemValidator INSTANCE = new CartItemValidator();

    private CartItemValidator() {
    }

    /** A quantity below 1 is raised to 1, then the item is filed (see CartUtils.updateLocalCart). */
    public void updateValidatedCartItem(LocalCart cart, ShoppingCartItem item, boolean update, String excludedAttributes) {
        if (item == null) {
            return;
        }
        if (item.getQuantity() < 1) {
            item.setQuantity(1);
        }
        CartUtils.updateLocalCart(cart, item, update, excludedAttributes);
    }
}
