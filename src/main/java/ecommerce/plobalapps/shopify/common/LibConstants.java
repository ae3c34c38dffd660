package ecommerce.plobalapps.shopify.common;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import com.shopify.buy3.GraphClient;

/** Constants of the shop SDK that the app sends to its maker's server. */
public final class LibConstants {

    private LibConstants() {
    }

    public static final class URL {
        private URL() {
        }

        /** The Storefront API version the SDK talks. */
        public static String getApiVersion() {
            String version = StoreConfig.getInstance().getApiVersion();
            return version == null ? GraphClient.DEFAULT_API_VERSION : version;
        }
    }
}
