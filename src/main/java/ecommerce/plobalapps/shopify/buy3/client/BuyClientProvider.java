package ecommerce.plobalapps.shopify.buy3.client;

import ecommerce.plobalapps.shopify.buy3.executor.CallExecutor;

/** Where the SDK's Storefront requests get the executor their calls run on. */
public final class BuyClientProvider {

    private BuyClientProvider() {
    }

    public static CallExecutor getInstance() {
        return CallExecutor.getInstance();
    }
}
