package com.zalvevik.app713744883;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.services.ShopifyService;
import com.zalvevik.app713744883.stubserver.StubServers;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.b.AppHelper;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.utils.AppState;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.PrefsHelper;

/** Test helpers: the stand-in servers the app is pointed at, the bound service, and waiting. */
public final class TestApp {
    private TestApp() {}

    /**
     * Starts the stand-in servers, points the app's settings at them, and lets activities bind
     * ShopifyService. Each test has a new Application, so singletons holding the last one's
     * preferences are dropped first, and the process-wide customer, cart, picked currency and menu
     * stack emptied.
     */
    public static StubServers start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKUtility.setCustomer(null);
        AppState.appDetails.setSelectedCurrency(null);
        CartManager.clearCart(LocalCart.getInstance());
        for (Class<?> holder : new Class<?>[] {PrefsHelper.class, AppInfoHelper.class, Utility.class, SDKUtility.class,
                AppHelper.class, PAEventLogger.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppState.fragmentStack.clear();
        // An activity the manifest does not declare cannot start. Outside the app's own screens, a
        // phone has the system's chooser and Google's sign-in screen (Play services' manifest adds it).
        shadowOf(app).checkActivities(true);
        for (Intent outside : new Intent[] {new Intent(Intent.ACTION_CHOOSER),
                new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(app.getPackageName())}) {
            ResolveInfo screen = new ResolveInfo();
            screen.activityInfo = new ActivityInfo();
            screen.activityInfo.packageName = outside.getPackage() != null ? outside.getPackage() : "android";
            screen.activityInfo.name = outside.getAction();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(outside, screen);
        }
        StubServers servers = StubServers.start().pointApp(app);
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ShopifyService.class), service.onBind(null));
        return servers;
    }

    /**
     * Closes the stand-ins, then runs the main looper a little longer: answers still on their way
     * (failing fast now) reach their screens in this test, not in the next one's set-up.
     */
    public static void stop(StubServers servers) throws Exception {
        servers.close();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper, its clock moving on so that delayed posts run, until the condition
     * holds; the servers answer on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
