/*
 * Keeps one DataManager per process, built on the first getInstance call; later calls ignore their
 * context and return that first instance.
 */
package privaza.android.baselib.common;

import android.content.Context;

/** Entry to the SDK's data for a screen; one per process. */
public class DataManager {

    private static DataManager instance;

    private final Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context when there is one, so the singleton never holds the
            // first caller's screen.
            Context app = context.getApplicationContext();
            instance = new DataManager(app != null ? app : context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
