package privaza.android.baselib.utils;

import java.util.Map;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/** Cart lookups and changes on the device's cart, as in CartUtils. */
public class CartHelper {

    public static final CartHelper Companion = new CartHelper();
    public static final CartHelper INSTANCE = Companion;

    protected CartHelper() {
    }

    public static int getItemCount(LocalCart cart) {
        return CartUtils.getCartCount(cart);
    }

    public static int getCartItemIndex(LocalCart cart, String key) {
        return CartUtils.findCartIndex(cart, key);
    }

    public static int getCartQuantity(LocalCart cart, ProductModel product, int variantIndex) {
        return CartUtils.getQuantity(cart, product, variantIndex);
    }

    public static String getVariantUniqueId(String variantId, Map<String, String> customAttributes, ProductModel product,
                                            String sellingPlanId, String excludedAttributes) {
        return CartUtils.getCartKey(variantId, customAttributes, product, sellingPlanId, excludedAttributes);
    }

    /**
     * The quantity the cart already holds of the product's variant at variantIndex; above 0 when
     * the product has a line.
     */
    public static int getCartLineId(LocalCart cart, ProductModel product, int variantIndex) {
        return CartUtils.getQuantity(cart, product, variantIndex);
    }

    /** Files the item as a pending line of the cart (see CartUtils.updateLocalCart). */
    public static void prepareCartItem(LocalCart cart, ShoppingCartItem item, boolean update, String excludedAttributes) {
        CartUtils.updateLocalCart(cart, item, update, excludedAttributes);
    }

    public static void applyCartAttributes(LocalCart cart, ShoppingCartItem item, boolean update, String excludedAttributes) {
        CartUtils.updateLocalCart(cart, item, update, excludedAttributes);
    }

    /** Drops the item's pending change (see CartUtils.revertItem). */
    public static void resetCartItem(LocalCart cart, ShoppingCartItem item, String key) {
        CartUtils.revertItem(cart, item, key);
    }
}
