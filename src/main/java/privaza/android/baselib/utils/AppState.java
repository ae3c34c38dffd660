package privaza.android.baselib.utils;

import androidx.fragment.app.Fragment;

import java.util.Stack;

/**
 * The app's shared state as the drawer menu and the cart see it. It is AppGlobals (the same
 * fields: app details, pending links, notification switch) plus the drawer's stack of opened
 * feature screens and the cart's change marks.
 */
public class AppState extends AppGlobals {

    /** Feature screens the drawer menu has opened, the shown one on top. */
    public static Stack<Fragment> fragmentStack = new Stack<>();
    /** Set when the cart changed and screens showing it must reload. */
    public static boolean cartChanged;
    public static String cartToken = "";

    public static class CartSyncState extends AppGlobals.CartSync {
        public static boolean syncRequired;
    }

    public static class Localization extends AppGlobals.Language {
    }
}
