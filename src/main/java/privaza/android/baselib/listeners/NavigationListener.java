package privaza.android.baselib.listeners;

/** Marks a screen that hosts the app's navigation (menus, tabs, feature stack). */
public interface NavigationListener {
}
