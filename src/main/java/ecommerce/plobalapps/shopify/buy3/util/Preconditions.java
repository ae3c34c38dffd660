package ecommerce.plobalapps.shopify.buy3.util;

import java.util.Collection;

/**
 * Argument checks for the buy3 models: each returns its argument or throws with the given message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** Throws NullPointerException(message) when reference is null. */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** Throws IllegalArgumentException(message) when the collection is null or empty. */
    public static <C extends Collection<?>> C checkNotEmpty(C collection, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return collection;
    }
}
