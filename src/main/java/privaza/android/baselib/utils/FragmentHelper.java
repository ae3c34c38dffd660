package privaza.android.baselib.utils;

import android.content.Context;

/** Keeps the notification inbox screen once it is set up, so inbox updates can reach it. */
public final class FragmentHelper {

    private static Object inboxScreen;

    private FragmentHelper() {
    }

    public static void setup(Context context, Object screen) {
        inboxScreen = screen;
    }

    public static Object getInboxScreen() {
        return inboxScreen;
    }
}
