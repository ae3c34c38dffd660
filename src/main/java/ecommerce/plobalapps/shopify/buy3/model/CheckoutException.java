/*
 * Unchecked exception that carries only a message, so methods throwing it need not declare it.
 */
package ecommerce.plobalapps.shopify.buy3.model;

@SuppressWarnings("ThrowableInstanceNeverThrown")
public final class CheckoutException extends RuntimeException {
    public CheckoutException(String s) {
        super(s);
    }
}
