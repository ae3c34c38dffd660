package ecommerce.plobalapps.shopify.buy3.config;

/**
 * The Storefront API settings a request needs (domain, token, API version), as
 * {@link StoreConfig} read them from the app's settings.
 */
public final class StorefrontConfig {

    private static final StorefrontConfig INSTANCE = new StorefrontConfig();

    private StorefrontConfig() {
    }

    public static StorefrontConfig getInstance() {
        return INSTANCE;
    }

    public String getShopDomain() {
        return StoreConfig.getInstance().getShopDomain();
    }

    public String getAccessToken() {
        return StoreConfig.getInstance().getAccessToken();
    }

    public String getApiVersion() {
        return StoreConfig.getInstance().getApiVersion();
    }
}
