package privaza.android.baselib.utils;

/** Holds the app details (see AppGlobals). */
public class AppDataHolder {

    public static AppDetails appData = AppDetails.getInstance();
}
