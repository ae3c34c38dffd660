package ecommerce.plobalapps.shopify.cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.IDutility;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/**
 * Looks up and clears the device's cart lines (kept by the base library's CartManager and the
 * process's LocalCart).
 */
public class CartStore {

    private static CartStore instance;

    private final Context context;

    private CartStore(Context context) {
        this.context = context;
    }

    public static synchronized CartStore getInstance(Context context) {
        if (instance == null) {
            Context app = context == null ? null : context.getApplicationContext();
            instance = new CartStore(app != null ? app : context);
        }
        return instance;
    }

    /**
     * The line with this variant (plain or global id) whose custom attributes are the given ones
     * (a null or empty map matches a line without attributes), or null.
     */
    public ShoppingCartItem findItem(String variantId, Map<String, String> attributes) {
        if (variantId == null) {
            return null;
        }
        String wanted = IDutility.plainId(variantId);
        for (ShoppingCartItem item : new ArrayList<>(CartManager.getInstance(context).getCartItems())) {
            if (!wanted.equals(IDutility.plainId(item.getVariant_id()))) {
                continue;
            }
            if (sameAttributes(item.getCustomAttributes(), attributes)) {
                return item;
            }
        }
        return null;
    }

    /** Empties the device's cart. */
    public void clear() {
        CartManager.clearCart(LocalCart.getInstance());
        CartManager.getInstance(context).setCartItems(new ArrayList<ShoppingCartItem>());
    }

    private static boolean sameAttributes(HashMap<String, String> have, Map<String, String> wanted) {
        boolean noneHave = have == null || have.isEmpty();
        boolean noneWanted = wanted == null || wanted.isEmpty();
        if (noneHave || noneWanted) {
            return noneHave && noneWanted;
        }
        return have.equals(new HashMap<>(wanted));
    }
}
