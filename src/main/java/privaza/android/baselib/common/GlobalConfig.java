package privaza.android.baselib.common;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppDetails;

/** Listing and variant display settings as the product screens read them (see AppGlobals). */
public class GlobalConfig {

    public static AppDetails listingConfig = AppDetails.getInstance();
    public static JSONObject variantOptionsConfig = listingConfig.variantOptionsConfig;

    public static class PrefKeys {
        /** Preference key of an item waiting to be added to the cart (as AppConstants.CartPrefs). */
        public static final String cartItemKey = "pending_cart_item";
    }
}
