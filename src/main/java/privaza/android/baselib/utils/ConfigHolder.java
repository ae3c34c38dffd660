package privaza.android.baselib.utils;

/** Holds the app details (see AppGlobals). */
public class ConfigHolder {

    public static AppDetails config = AppDetails.getInstance();
}
