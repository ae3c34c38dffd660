package ecommerce.plobalapps.shopify.buy3.api;

import ecommerce.plobalapps.shopify.buy3.callbacks.Callbacks;

/** The Storefront calls run by a CallExecutor answer through GraphCall.Callback. */
public final class GraphCall {

    private GraphCall() {
    }

    /** The call's result (never null) or its error, on the main thread. */
    public abstract static class Callback extends Callbacks.ResponseListener {
    }
}
