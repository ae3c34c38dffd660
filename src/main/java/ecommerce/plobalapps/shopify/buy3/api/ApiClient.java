package ecommerce.plobalapps.shopify.buy3.api;

import ecommerce.plobalapps.shopify.buy3.callbacks.Callbacks;

/** The SDK's Storefront loaders (ProductLoader …) answer through ApiClient.ResponseCallback. */
public final class ApiClient {

    private ApiClient() {
    }

    /** A loader's result (never null) or its error, on the main thread. */
    public abstract static class ResponseCallback extends Callbacks.ResponseListener {
    }
}
