package privaza.android.baselib.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Keeps the device's cart tidy. The cart lives in LocalCart.getInstance() for the whole process.
 */
public class LocalCartHelper {

    private static final LocalCartHelper INSTANCE = new LocalCartHelper();

    private LocalCartHelper() {
    }

    public static LocalCartHelper getInstance() {
        return INSTANCE;
    }

    /** Drops the empty groups of lines. */
    public static void refresh(LocalCart cart) {
        if (cart == null) {
            return;
        }
        removeEmpty(cart.getSyncedCartItems());
        removeEmpty(cart.getNotSyncedCartItems());
    }

    /**
     * Keeps the cart as the process's cart: lines of another LocalCart object are copied into
     * LocalCart.getInstance().
     */
    public static void persist(LocalCart cart) {
        LocalCartStore.setLocalCart(cart);
    }

    private static void removeEmpty(Map<String, ArrayList<ShoppingCartItem>> lines) {
        Iterator<Map.Entry<String, ArrayList<ShoppingCartItem>>> it = lines.entrySet().iterator();
        while (it.hasNext()) {
            ArrayList<ShoppingCartItem> group = it.next().getValue();
            if (group == null || group.isEmpty()) {
                it.remove();
            }
        }
    }
}
