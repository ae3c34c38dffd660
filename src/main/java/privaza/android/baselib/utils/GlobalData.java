package privaza.android.baselib.utils;

import android.graphics.Typeface;

/** App details and typeface as the checkout summary reads them (see AppGlobals). */
public class GlobalData {

    public static AppDetails appConfig = AppDetails.getInstance();
    public static AppDetails productConfig = appConfig;
    public static Typeface typeface = Typeface.DEFAULT;
}
