package ecommerce.plobalapps.shopify.buy3.callbacks;

/** The callbacks of the SDK's Storefront services; they are called on the main thread. */
public final class ResponseCallbacks {

    private ResponseCallbacks() {
    }

    /** A page of products: the list, the cursor of its last product, whether more pages follow, and a ConfigModel with the collection's details. */
    public interface ProductListCallback {
        void onResponse(Object products, Object lastCursor, Object hasNextPage, Object config);

        void onError(Throwable error);
    }

    /** A ConfigModel with what was asked for. */
    public interface ConfigCallback {
        void onResponse(Object config);

        void onError(Throwable error);
    }
}
