package ecommerce.plobalapps.shopify.buy3.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads of the SDK's repositories: a pool for network calls and the main thread for answers. */
public final class AppExecutor {

    private static AppExecutor instance;

    private final ExecutorService network = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    private AppExecutor() {
    }

    public static synchronized AppExecutor getInstance() {
        if (instance == null) {
            instance = new AppExecutor();
        }
        return instance;
    }

    public void networkIO(Runnable task) {
        network.execute(task);
    }

    public void mainThread(Runnable task) {
        main.post(task);
    }
}
