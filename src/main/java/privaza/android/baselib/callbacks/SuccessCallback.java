package privaza.android.baselib.callbacks;

/** Told once when an action has succeeded. */
public interface SuccessCallback {

    void onSuccess();
}
