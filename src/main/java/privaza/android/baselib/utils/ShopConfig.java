package privaza.android.baselib.utils;

/** Holds the app details (see AppGlobals). */
public class ShopConfig {

    public static AppDetails settings = AppDetails.getInstance();
}
