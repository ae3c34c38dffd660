package privaza.android.baselib.utils;

import android.content.Context;

/**
 * Keeps the web page screen that loads its page by itself ("automatic" trigger), so the page it
 * shows can be found while it is open.
 */
public final class PageLoader {

    private static Object attached;

    private PageLoader() {
    }

    public static void attach(Context context, Object pageScreen) {
        attached = pageScreen;
        Logger.debug("PageLoader", "attached " + (pageScreen == null ? "none" : pageScreen.getClass().getSimpleName()));
    }

    public static Object getAttached() {
        return attached;
    }
}
