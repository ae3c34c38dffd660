package ecommerce.plobalapps.shopify.cart;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Cart;

/**
 * What a cart call answers the cart screen with: the cart as the store now has it (null when the
 * call failed before any cart came back) and the user errors' messages (empty when none).
 */
public class CartResult {

    public final Cart cart;
    public final List<String> errors;

    public CartResult(Cart cart, List<String> errors) {
        this.cart = cart;
        this.errors = errors == null ? new ArrayList<String>() : errors;
    }

    public Cart getCart() {
        return cart;
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean isSuccessful() {
        return cart != null && errors.isEmpty();
    }
}
