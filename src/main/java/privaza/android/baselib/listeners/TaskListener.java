package privaza.android.baselib.listeners;

/** Result of a background task. */
public interface TaskListener {

    void onTaskCompleted(Object result);

    void onTaskFailed(Object error);
}
