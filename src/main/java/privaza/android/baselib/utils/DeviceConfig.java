/*
 * Shares one instance, made on the first getInstance call, that reads the screen width from its
 * held context and passes the app's main colour through from CommonUtils.
 */
package privaza.android.baselib.utils;

import android.content.Context;

import privaza.android.baselib.helper.CommonUtils;

/** The screen's width and the app's main colour. */
public class DeviceConfig {

    private static DeviceConfig instance;

    private final Context context;

    private DeviceConfig(Context context) {
        this.context = context;
    }

    public static synchronized DeviceConfig getInstance(Context context) {
        // Later calls ignore their context and return the first instance; synchronized keeps two
        // threads from each making one.
        if (instance == null) {
            // The application context is kept so the instance does not hold an activity; the given
            // context is used only when that is null.
            Context app = context.getApplicationContext();
            instance = new DeviceConfig(app != null ? app : context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getPrimaryColor() {
        return CommonUtils.themeColor();
    }
}
