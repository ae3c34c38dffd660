package ecommerce.plobalapps.shopify.buy3.callbacks;

/** The answer of an SDK request that hands back one object; called on the main thread. */
public final class Callbacks {

    private Callbacks() {
    }

    /** The request's result (never null) or its error. */
    public abstract static class ResponseListener {
        public abstract void onResponse(Object response);

        public abstract void onError(Throwable error);
    }
}
