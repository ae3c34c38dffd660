package privaza.android.baselib.callbacks;

import android.os.Bundle;

/**
 * Result of a background task: the task calls onTaskCompleted with its result or onTaskFailed
 * with the error (a message, an exception or a server reply); tasks that answer with a bundle
 * call onTaskComplete. A caller implements the ones it waits for; the others do nothing.
 */
public interface TaskCallback {

    default void onTaskCompleted(Object result) {
    }

    default void onTaskFailed(Object error) {
    }

    default void onTaskComplete(Bundle bundle) {
    }
}
