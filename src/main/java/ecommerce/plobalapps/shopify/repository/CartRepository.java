/*
 * Wraps the device's cart lines in a deferred Observable and attaches the current checkout's
 * discount allocations to each one. On subscription it reads the lines from CartManager and the
 * checkout from SDKUtility. For each line it finds the checkout line with the same plain variant
 * id and turns that line's allocations into CartLineDetailsModel entries. When there is no
 * checkout or no matching line, an item keeps whatever details it already held. getInstance hands
 * out one shared instance.
 */
package ecommerce.plobalapps.shopify.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/**
 * The device's cart lines with what the current (fast) checkout says of each: the discounts
 * allocated to the line (title = the discount code, or its kind; amount) and whether it has any.
 */
public final class CartRepository {

    private static CartRepository instance;

    private CartRepository() {
    }

    /**
     * The method is synchronized so that two threads calling at once cannot each create an
     * instance.
     */
    public static synchronized CartRepository getInstance() {
        if (instance == null) {
            instance = new CartRepository();
        }
        return instance;
    }

    /** Emits the cart's lines once; the list is CartManager's own. */
    public Observable<ArrayList<ShoppingCartItem>> getCartItems(Context context) {
        // fromCallable does nothing until subscription, so each subscription reads the cart and
        // checkout again; anything the callable throws reaches the subscriber as onError.
        return Observable.fromCallable(() -> {
            ArrayList<ShoppingCartItem> items = CartManager.getInstance(context).getCartItems();
            Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
            if (checkout != null && checkout.lineItems != null) {
                for (ShoppingCartItem item : items) {
                    // The lookup compares ids reduced by IDutility.plainId on both sides, so an id
                    // written in a different form still matches the same variant.
                    LineItem line = lineOf(checkout.lineItems, item.getVariant_id());
                    if (line != null) {
                        ArrayList<CartLineDetailsModel> details = details(line.discountLineItems);
                        item.setCartLineDetailsModel(details);
                        // The flag is 1 when at least one allocation was turned into details and 0
                        // otherwise, replacing any earlier value.
                        item.setHas_discount_allocation(details.isEmpty() ? 0 : 1);
                    }
                }
            }
            return items;
        });
    }

    private static LineItem lineOf(List<LineItem> lines, String variantId) {
        String wanted = IDutility.plainId(variantId);
        for (LineItem line : lines) {
            // Null entries are skipped and the first match wins, so a later checkout line with the
            // same variant is ignored.
            if (line != null && wanted.equals(IDutility.plainId(line.variantId))) return line;
        }
        return null;
    }

    private static ArrayList<CartLineDetailsModel> details(List<Checkout.DiscountAllocation> allocations) {
        ArrayList<CartLineDetailsModel> details = new ArrayList<>();
        // Null allocations give an empty list, which sets the item's flag to 0 above.
        if (allocations == null) return details;
        for (Checkout.DiscountAllocation allocation : allocations) {
            CartLineDetailsModel model = new CartLineDetailsModel();
            // The title is the first application's code when there is one, otherwise the
            // allocation method; for example, applications [{code:"SAVE10"}] gives "SAVE10", and
            // empty applications give the allocationMethod value.
            String title = allocation.applications != null && !allocation.applications.isEmpty()
                    && allocation.applications.get(0).code != null ? allocation.applications.get(0).code
                    : allocation.allocationMethod;
            model.setDiscountTile(title == null ? "" : title);
            try {
                // An amount such as "5.00" becomes 5.0f; a null or unparsable amount leaves the
                // model's default amount, and the entry is still added.
                model.setDiscountedAmount(Float.parseFloat(allocation.amount));
            } catch (Exception ignored) {
            }
            details.add(model);
        }
        return details;
    }
}
