package privaza.android.baselib.listeners;

import android.os.Bundle;

/**
 * A screen that takes results from the screens and sheets it opened. Results come as a bundle,
 * optionally tagged with the feature that sent them.
 */
public interface ActivityResultListener {

    default void onDispatchResult(Bundle bundle) {
        onResult(bundle);
    }

    default void onFeatureResult(String feature, Bundle bundle) {
        onResult(bundle);
    }

    default void onResult(Bundle bundle) {
    }
}
