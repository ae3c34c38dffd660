package privaza.android.baselib.listeners;

/**
 * Actions a screen hands to its host (named actions with their data, finished actions). A host
 * implements the ones it handles; the others do nothing.
 */
public interface ActionListener {

    default void onAction(String action, Object data) {
    }

    default void onActionCompleted() {
    }
}
