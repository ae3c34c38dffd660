package ecommerce.plobalapps.shopify.buy3.api;

/** Callbacks of the SDK's repositories; called on the main thread. */
public final class ApiService {

    private ApiService() {
    }

    public interface Callback<T> {
        void onResponse(T result);

        void onError(Throwable error);
    }
}
