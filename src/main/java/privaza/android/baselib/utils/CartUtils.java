package privaza.android.baselib.utils;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Reads and changes the cart kept on the device (LocalCart).
 *
 * A cart line is filed under its key: the variant id, the selling plan and the custom attributes
 * (without those the store excludes, the "excluded_attributes" setting: a JSON array or a
 * comma-separated list of names). Lines changed on the device and not yet sent to the Storefront
 * cart are kept apart from the synced lines; for a key present in both, the pending line counts.
 * A pending line with quantity 0 stands for a removal.
 *
 * The methods are static; Companion, INSTANCE and instance are there for callers that reach them
 * through a holder.
 */
public class CartUtils {

    public static final CartUtils Companion = new CartUtils();
    public static final CartUtils INSTANCE = Companion;
    public static final CartUtils instance = Companion;

    protected CartUtils() {
    }

    /** The key a line is filed under. */
    public static String getCartKey(String variantId, Map<String, String> customAttributes, ProductModel product,
                                    String sellingPlanId, String excludedAttributes) {
        StringBuilder key = new StringBuilder();
        key.append(variantId == null ? "" : variantId);
        if (TextUtils.isEmpty(variantId) && product != null && product.getProduct_id() != null) {
            key.append(product.getProduct_id());
        }
        key.append('|').append(sellingPlanId == null ? "" : sellingPlanId);
        if (customAttributes != null && !customAttributes.isEmpty()) {
            Set<String> excluded = excludedNames(excludedAttributes);
            for (Map.Entry<String, String> entry : new TreeMap<>(customAttributes).entrySet()) {
                if (entry.getKey() == null || excluded.contains(entry.getKey())) {
                    continue;
                }
                key.append('|').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return key.toString();
    }

    public static String buildItemKey(String variantId, Map<String, String> customAttributes, ProductModel product,
                                      String sellingPlanId, String excludedAttributes) {
        return getCartKey(variantId, customAttributes, product, sellingPlanId, excludedAttributes);
    }

    /** Key of an item, from its own fields. */
    public static String keyOf(ShoppingCartItem item, String excludedAttributes) {
        return getCartKey(item.getVariant_id(), item.getCustomAttributes(), item.getProduct(),
                item.getSelling_plan_id(), excludedAttributes);
    }

    /** The lines that count: pending lines over synced ones, in cart order. */
    public static LinkedHashMap<String, ArrayList<ShoppingCartItem>> effectiveLines(LocalCart cart) {
        LinkedHashMap<String, ArrayList<ShoppingCartItem>> lines = new LinkedHashMap<>();
        if (cart == null) {
            return lines;
        }
        lines.putAll(cart.getSyncedCartItems());
        lines.putAll(cart.getNotSyncedCartItems());
        return lines;
    }

    /** Position of the line with this key among the cart's lines, or -1. */
    public static int findCartIndex(LocalCart cart, String key) {
        int index = 0;
        for (Map.Entry<String, ArrayList<ShoppingCartItem>> entry : effectiveLines(cart).entrySet()) {
            if (quantityOf(entry.getValue()) > 0) {
                if (entry.getKey().equals(key)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    public static int findItemIndex(LocalCart cart, String key) {
        return findCartIndex(cart, key);
    }

    /** Number of pieces in the cart (the sum of the lines' quantities). */
    public static int getCartCount(LocalCart cart) {
        int count = 0;
        for (ArrayList<ShoppingCartItem> group : effectiveLines(cart).values()) {
            count += quantityOf(group);
        }
        return count;
    }

    public static int getItemCount(LocalCart cart) {
        return getCartCount(cart);
    }

    /**
     * Pieces of the product in the cart: of its variant at variantIndex when the product has
     * one there, otherwise of all its variants.
     */
    public static int getQuantity(LocalCart cart, ProductModel product, int variantIndex) {
        if (product == null) {
            return 0;
        }
        String variantId = null;
        ArrayList<Variant> variants = product.getVariantList();
        if (variants != null && variantIndex >= 0 && variantIndex < variants.size() && variants.get(variantIndex) != null) {
            variantId = variants.get(variantIndex).getVariants_Id();
        }
        int quantity = 0;
        for (ArrayList<ShoppingCartItem> group : effectiveLines(cart).values()) {
            for (ShoppingCartItem item : group) {
                if (matches(item, product, variantId)) {
                    quantity += Math.max(0, item.getQuantity());
                }
            }
        }
        return quantity;
    }

    /**
     * Files the item as a pending line under its key, replacing what was pending there. Quantity 0
     * marks the line for removal.
     */
    public static void updateLocalCart(LocalCart cart, ShoppingCartItem item, boolean update, String excludedAttributes) {
        if (cart == null || item == null) {
            return;
        }
        ArrayList<ShoppingCartItem> group = new ArrayList<>();
        group.add(item);
        cart.getNotSyncedCartItems().put(keyOf(item, excludedAttributes), group);
    }

    /**
     * Takes back a pending change that the cart did not accept: the pending line under key (or,
     * with an empty key, the one holding this item) is dropped, so the synced line counts again.
     */
    public static void revertItem(LocalCart cart, ShoppingCartItem item, String key) {
        if (cart == null) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            cart.getNotSyncedCartItems().remove(key);
            return;
        }
        String found = null;
        for (Map.Entry<String, ArrayList<ShoppingCartItem>> entry : cart.getNotSyncedCartItems().entrySet()) {
            if (entry.getValue().contains(item)) {
                found = entry.getKey();
                break;
            }
        }
        if (found == null && item != null) {
            String itemKey = keyOf(item, null);
            found = itemKey;
            search:
            for (Map.Entry<String, ArrayList<ShoppingCartItem>> entry : cart.getNotSyncedCartItems().entrySet()) {
                for (ShoppingCartItem pending : entry.getValue()) {
                    if (pending != null && itemKey.equals(keyOf(pending, null))) {
                        found = entry.getKey();
                        break search;
                    }
                }
            }
        }
        if (found != null) {
            cart.getNotSyncedCartItems().remove(found);
        }
    }

    static int quantityOf(ArrayList<ShoppingCartItem> group) {
        int quantity = 0;
        if (group != null) {
            for (ShoppingCartItem item : group) {
                if (item != null) {
                    quantity += Math.max(0, item.getQuantity());
                }
            }
        }
        return quantity;
    }

    static boolean matches(ShoppingCartItem item, ProductModel product, String variantId) {
        if (item == null) {
            return false;
        }
        if (!TextUtils.isEmpty(variantId)) {
            return variantId.equals(item.getVariant_id());
        }
        ProductModel itemProduct = item.getProduct();
        return itemProduct != null && product.getProduct_id() != null
                && product.getProduct_id().equals(itemProduct.getProduct_id());
    }

    static Set<String> excludedNames(String excludedAttributes) {
        Set<String> names = new HashSet<>();
        if (TextUtils.isEmpty(excludedAttributes)) {
            return names;
        }
        String text = excludedAttributes.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.optString(i).trim());
                }
                return names;
            } catch (Exception ignored) {
                // not JSON: read as a list
            }
        }
        for (String name : text.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
