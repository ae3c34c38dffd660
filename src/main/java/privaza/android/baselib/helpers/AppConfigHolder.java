package privaza.android.baselib.helpers;

import privaza.android.baselib.utils.AppDetails;

/** Holds the app details (see AppGlobals). */
public class AppConfigHolder {

    public static AppDetails appConfig = AppDetails.getInstance();
}
