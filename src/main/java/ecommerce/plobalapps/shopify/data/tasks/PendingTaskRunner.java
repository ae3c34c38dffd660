package ecommerce.plobalapps.shopify.data.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutManager;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.utils.AppGlobals;

/**
 * Finishes the cart work left waiting for a sign-in (AppGlobals.PendingTask.active): when cart
 * sync is on, the device's cart and the saved cart are brought in step; the flag is then
 * cleared. The callback (main thread) completes with "" when nothing was waiting.
 */
public final class PendingTaskRunner {

    public static final PendingTaskRunner INSTANCE = new PendingTaskRunner();

    private PendingTaskRunner() {
    }

    public void run(Context context, TaskCallback callback) {
        if (!AppGlobals.PendingTask.active) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onTaskCompleted(""));
            return;
        }
        AppGlobals.PendingTask.active = false;
        if (AppGlobals.CartSync.enabled) {
            CheckoutManager.INSTANCE.refreshCart(context, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onTaskCompleted(""));
        }
    }
}
