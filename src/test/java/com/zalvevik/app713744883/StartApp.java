/*
 * Runs the app's launcher screen for a person to look at, asserting nothing about its behaviour.
 * start finds the LAUNCHER activity in the manifest and opens the servers from TestApp.start in a
 * try-with-resources, so they close when it ends. It builds that activity and advances the looper
 * until the activity starts another screen, finishes, or five seconds pass. A started screen whose
 * class loads is then built and run for three seconds. The activity shown last is drawn, saved as
 * start.png and outlined on standard output.
 */
package com.zalvevik.app713744883;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import com.zalvevik.app713744883.stubserver.StubServers;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person: starts the stand-in servers, launches the manifest's LAUNCHER
 * activity under Robolectric, follows it to the screen it opens, prints what that screen shows and
 * saves target/screenshots/start.png. Not matched by surefire's default includes (*Test):
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's activities. The same intent is reused with
        // setClassName, so the activity receives ACTION_MAIN with the LAUNCHER category, as in a
        // real launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        // When several activities match, the first one the package manager returns is used.
        String name = found.get(0).activityInfo.name;

        try (StubServers servers = TestApp.start()) {
            // A manifest entry whose class isn't compiled makes activityClass throw
            // ClassNotFoundException, which fails the run.
            Activity activity = Robolectric.buildActivity(activityClass(name), launcher.setClassName(context, name)).setup().get();
            // The launcher opens the next screen, or stays with its message (an expired trial does).
            long until = System.currentTimeMillis() + 5000;
            // Each pass advances the paused main looper by 50 ms of scheduled time and sleeps 50
            // ms of real time, so both delayed posts and background work such as server replies
            // can progress. peek leaves the intent in place for getNextStartedActivity below.
            while (shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A class the intent names but the build doesn't contain gives null. It is reported as
            // not in the build, and the screenshot then shows the launcher.
            Class<? extends Activity> nextClass = next == null ? null : activityClassOrNull(next.getComponent().getClassName());
            if (next != null) System.out.println("=== " + name + " opened " + next.getComponent().getClassName()
                    + (nextClass == null ? " (not in the build yet)" : ""));
            if (nextClass != null) {
                activity = Robolectric.buildActivity(nextClass, next).setup().get();
                // The wait is a fixed 3000 ms with no early exit, so slow screens get time to fill
                // in before the picture is taken.
                long end = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // delayed posts run too
                    Thread.sleep(50);
                }
            }
            // The qualifiers give a 360x640 dp screen at xhdpi, which is 2 px per dp, so the
            // window is 720x1280 px.
            Bitmap shot = ScreenTools.draw(activity.getWindow().getDecorView());
            File png = ScreenTools.savePng(shot, "start.png");
            System.out.println("=== showing " + activity.getClass().getName() + " (title \"" + activity.getTitle() + "\")");
            System.out.print(ScreenTools.describe(activity.getWindow().getDecorView()));
            System.out.println("=== screenshot: " + png + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        }
    }

    /**
     * Turns a class that can't be found into null, so the launcher's target can be reported
     * instead of failing the run.
     */
    private static Class<? extends Activity> activityClassOrNull(String name) {
        try {
            return activityClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The cast is unchecked, so a name that belongs to a non-Activity class passes here and fails
     * only when it is built.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }
}
