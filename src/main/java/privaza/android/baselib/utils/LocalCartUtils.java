/*
 * A single shared instance forwards both cart operations unchanged to CartUtils: prepareCartItem
 * goes to updateLocalCart and resetCartItem goes to revertItem, with the same arguments in the
 * same order.
 */
package privaza.android.baselib.utils;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ShoppingCartItem;

/** Files and takes back pending lines of the device's cart (see CartUtils). */
public class LocalCartUtils {

    /**
     * Made when the class loads; the private constructor keeps it the only instance.
     */
    public static final LocalCartUtils INSTANCE = new LocalCartUtils();

    private LocalCartUtils() {
    }

    public void prepareCartItem(LocalCart cart, ShoppingCartItem item, boolean update, String excludedAttributes) {
        CartUtils.updateLocalCart(cart, item, update, excludedAttributes);
    }

    public void resetCartItem(LocalCart cart, ShoppingCartItem item, String key) {
        CartUtils.revertItem(cart, item, key);
    }
}
