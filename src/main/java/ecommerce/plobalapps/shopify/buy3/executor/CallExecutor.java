package ecommerce.plobalapps.shopify.buy3.executor;

import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.buy3.callbacks.Callbacks;

/**
 * Runs a blocking Storefront call on the SDK's network pool (AppExecutor) and hands its result,
 * or its error, to the listener on the main thread.
 */
public final class CallExecutor {

    private static CallExecutor instance;

    private final AppExecutor executor = AppExecutor.getInstance();

    private CallExecutor() {
    }

    public static synchronized CallExecutor getInstance() {
        if (instance == null) {
            instance = new CallExecutor();
        }
        return instance;
    }

    public <T> void execute(Callable<T> call, Callbacks.ResponseListener listener) {
        executor.networkIO(() -> {
            try {
                T result = call.call();
                if (result == null) throw new IllegalStateException("no result");
                executor.mainThread(() -> listener.onResponse(result));
            } catch (Exception e) {
                executor.mainThread(() -> listener.onError(e));
            }
        });
    }
}
