package ecommerce.plobalapps.shopify.buy3.model;

/**
 * One line of a Storefront cart ({@link Cart#lineItems}): the cart line id, the variant
 * (merchandise) it holds and its quantity.
 */
public final class CartLineItem {
    public final String id;
    public final String variantId;
    public final int quantity;

    public CartLineItem(String id, String variantId, int quantity) {
        this.id = id;
        this.variantId = variantId;
        this.quantity = quantity;
    }

    public String getId() {
        return id;
    }

    public String getVariantId() {
        return variantId;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "CartLineItem{id='" + id + "', variantId='" + variantId + "', quantity=" + quantity + '}';
    }
}
