package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.stubserver.StubServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import privaza.android.baselib.utils.AppGlobals;

/** The start: the launcher asks the app server for the app's details and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private Intent startedBy(SplashActivity splash) throws Exception {
        ShadowActivity shadow = shadowOf(splash);
        TestApp.waitFor(() -> shadow.peekNextStartedActivity() != null || splash.isFinishing()
                || ((TextView) findText(splash)).length() > 0);
        return shadow.getNextStartedActivity();
    }

    private static Object findText(SplashActivity splash) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void startOpensTheMenuOfTheConfiguredType() throws Exception {
        servers.appServer.setMenuType("7");
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("com.zalvevik.app713744883.MainMenuTypeSeven", startedBy(first.get()).getComponent().getClassName());
        first.destroy();

        servers.appServer.setMenuType("3");
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("com.zalvevik.app713744883.MainMenuTypeThree", startedBy(second).getComponent().getClassName());
    }

    @Test
    public void expiredTrialKeepsTheMenuClosedAndShowsTheServersMessage() throws Exception {
        servers.appServer.setMode("trial_expired", "Trial over");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(startedBy(splash));
        assertTrue(AppGlobals.appInfo.is_free_trial_expired());
        assertTrue(((TextView) findText(splash)).getText().toString().contains("Trial over"));
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenWithTheServersText() throws Exception {
        servers.appServer.setMode("maintenance", "Back soon");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent started = startedBy(splash);
        assertEquals("com.zalvevik.app713744883.activities.ForceMaintenanceActivity", started.getComponent().getClassName());
        assertTrue(started.getStringExtra("extra_details").contains("Back soon"));
    }
}
