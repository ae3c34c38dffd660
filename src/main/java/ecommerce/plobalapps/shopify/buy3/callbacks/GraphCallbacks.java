package ecommerce.plobalapps.shopify.buy3.callbacks;

import privaza.android.baselib.model.ResponseModel;

/** Callbacks of Storefront requests that hand back a Storefront object; called on the main thread. */
public final class GraphCallbacks {

    private GraphCallbacks() {
    }

    public interface GraphCallback<T> {
        void onSuccess(T result);

        /** The error, with the user errors' messages (response) and the HTTP status (response_code, 0 if none). */
        void onFailure(Throwable error, ResponseModel response);
    }
}
