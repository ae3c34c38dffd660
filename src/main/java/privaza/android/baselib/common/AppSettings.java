package privaza.android.baselib.common;

import privaza.android.baselib.utils.AppDetails;

/** App details and the wishlist switch as the product listing reads them (see AppGlobals). */
public class AppSettings {

    public static AppDetails config = AppDetails.getInstance();
    public static AppDetails current = config;
    public static boolean wishListEnabled;
}
