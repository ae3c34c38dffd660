package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.CartManager;

/**
 * The cart lines of the shopper (CartManager's list): adds, updates and removes a line, sends the
 * cart analytics, and works out the order summary rows of a list of lines.
 */
public class CartService {

    private Context context;

    public CartService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Lets go of the context; the service is not used afterwards. */
    public void clearService() {
        context = null;
    }

    /**
     * Applies the operation (R.string.add, R.string.tag_update or R.string.delete) to the line of
     * the item's variant and attributes, with the given quantity. Returns the text the screens
     * compare: R.string.added_to_your_bag after an add, R.string.product_update_to_cart after an
     * update, "" after a delete; else the reason (e.g. "Only 2 left in stock").
     */
    public String performDBOperation(ShoppingCartItem item, int operation, int quantity) {
        if (item == null || context == null) return "";
        CartManager cart = CartManager.getInstance(context);
        ArrayList<ShoppingCartItem> lines = cart.getCartItems();
        int index = cart.findItemIndex(item);
        if (operation == R.string.delete || quantity <= 0) {
            if (index >= 0) cart.removeItem(index);
            CartManager.getInstance(context).setCartUpdated(true);
            return operation == R.string.delete ? "" : context.getString(R.string.product_update_to_cart);
        }
        if (item.isOutOfStock() && !item.isAvailableForSale()) {
            return context.getString(R.string.msg_only_product_available, "0");
        }
        int newQuantity = quantity;
        if (operation == R.string.add && index >= 0) {
            newQuantity = lines.get(index).getQuantity() + quantity;
        }
        if (item.getAvailQuantity() > 0 && newQuantity > item.getAvailQuantity()) {
            return context.getString(R.string.msg_only_product_available, String.valueOf(item.getAvailQuantity()));
        }
        item.setQuantity(newQuantity);
        if (index >= 0) {
            lines.set(index, item);
        } else {
            lines.add(item);
        }
        cart.setCartItems(lines);
        return operation == R.string.add
                ? context.getString(R.string.added_to_your_bag)
                : context.getString(R.string.product_update_to_cart);
    }

    /** Logs the cart event (add_to_cart, update_cart or remove_from_cart) with the screen's bundle. */
    public void sendAnalytics(ShoppingCartItem item, Bundle bundle, int operation) {
        if (item == null || context == null) return;
        String event = operation == R.string.add ? "add_to_cart"
                : operation == R.string.delete ? "remove_from_cart" : "update_cart";
        Bundle params = bundle == null ? new Bundle() : new Bundle(bundle);
        params.remove(context.getString(R.string.cart_item));
        if (item.getProduct() != null) {
            params.putString("product_id", item.getProduct().getProduct_id());
            params.putString("product_name", item.getProduct().getTitle());
        }
        params.putString("variant_id", item.getVariant_id());
        params.putInt("quantity", item.getQuantity());
        Analytics.getInstance(context).logEvent(event, params);
    }

    /**
     * The order summary rows of the lines: the subtotal (to add) and the local discount (to take
     * off) when one is active. The amount of a line is its variant's price times its quantity.
     */
    public ArrayList<OrderDetailsItemModel> handleOrderDetailRequest(ArrayList<ShoppingCartItem> items) {
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        if (items == null || items.isEmpty()) return rows;
        float subtotal = 0f;
        for (ShoppingCartItem item : items) {
            subtotal += priceOf(item) * item.getQuantity();
        }
        rows.add(new OrderDetailsItemModel("subtotal", "Subtotal", subtotal, true));
        if (context != null) {
            CheckoutConfig discount = SDKUtility.getInstance(context).getLocalDiscount();
            if (discount != null && Boolean.TRUE.equals(discount.active)) {
                float amount = 0f;
                try {
                    amount = Float.parseFloat(discount.name);
                } catch (Exception ignored) {
                }
                rows.add(new OrderDetailsItemModel("discount", discount.description, amount, false));
            }
        }
        return rows;
    }

    private static float priceOf(ShoppingCartItem item) {
        if (item == null || item.getProduct() == null || item.getProduct().getVariantList() == null) return 0f;
        String wanted = IDutility.plainId(item.getVariant_id());
        for (Variant variant : item.getProduct().getVariantList()) {
            if (variant != null && wanted.equals(IDutility.plainId(variant.getVariants_Id()))) {
                return variant.getPrice();
            }
        }
        int index = item.getVariantIndex();
        ArrayList<Variant> variants = item.getProduct().getVariantList();
        return index >= 0 && index < variants.size() ? variants.get(index).getPrice() : 0f;
    }
}
