/*
 * Holds one snapshot of a cart: its id, web URL, option labels, line items, currency, prices,
 * custom attributes and a note. Everything is set once through the constructor, and note is the
 * only instance field that can change afterwards. A single static CheckoutConfig belongs to the
 * class rather than to any cart and is read and written through getConfig and setConfig. The
 * static reset clears that config together with the cart token in AppState and raises AppState's
 * cart-changed flag.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.utils.AppState;

/**
 * Cart.
 */
public final class Cart {

    public static CheckoutConfig getConfig() {
        return config;
    }

    public static void setConfig(CheckoutConfig config) {
        Cart.config = config;
    }

    /**
     * Public and static, so it can be assigned directly as well as through setConfig. Because
     * reset sets it to null, callers of getConfig must cope with null.
     */
    public static CheckoutConfig config;
    public final String id;
    public final String webUrl;

    public final List<CartOption> options;
    public final List<CartLineItem> lineItems;
    public final String currency;

    public final BigDecimal subtotalPrice;
    public final BigDecimal taxPrice;
    public final HashMap<String, String> customAttributes;
    public final BigDecimal totalPrice;
    public final BigDecimal totalDiscount;
    public String note;


    public Cart(
            String id,
            String webUrl,
            List<CartOption> options,
            List<CartLineItem> cartLineItems,
            String currency,
            BigDecimal subtotalPrice,
            BigDecimal taxPrice,
            HashMap<String, String> customAttributes,
            BigDecimal totalPrice,
            BigDecimal totalDiscount,
            String note) {
        this.id = id;
        this.webUrl = webUrl;
        this.options = options;
        this.lineItems = cartLineItems;
        this.currency = currency;
        this.subtotalPrice = subtotalPrice;
        this.taxPrice = taxPrice;
        this.customAttributes = customAttributes;
        this.totalPrice = totalPrice;
        this.totalDiscount = totalDiscount;
        this.note = note;
    }

    public List<CartOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Joins the fields with newlines in a fixed order. note is left out, and a null field
        // prints as "null".
        String cartString = id + "\n" + webUrl + "\n" + options + "\n"
                + lineItems + "\n" + currency + "\n" + subtotalPrice
                + "\n" + taxPrice + "\n" + customAttributes + "\n" + totalPrice
                + "\n" + totalDiscount;
        return cartString;
    }

    /**
     * Pairs an option label with whether it is selected. Both values are fixed at construction.
     */
    public static final class CartOption {
        public final boolean selected;
        public final String label;

        public CartOption(boolean selected, String label) {
            this.selected = selected;
            this.label = label;
        }

    }


    /**
     * Changes three pieces of shared state. It empties the cart token, drops the shared config and
     * sets cartChanged to true.
     */
    public static void reset(){
        AppState.cartToken = "";
        Cart.setConfig(null);
        AppState.cartChanged = true;
    }
}
