/*
 * Drives the app's start-up end to end against the servers from TestApp. It covers the splash
 * launcher, preview codes on the review screen, the drawer menu (type "7") and the tab menu (type
 * "3"), store links, and device registration. Each test gets fresh servers in "normal" mode.
 * menuFromLauncher sets the menu type on the app server, runs the splash screen and builds what it
 * starts. It keeps that screen's controller in menu, so tearDown destroys it before the servers
 * stop. Answers arrive asynchronously, so tests wait on conditions through TestApp.waitFor.
 */
package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zalvevik.app713744883.activities.ForceMaintenanceActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import com.zalvevik.app713744883.adapter.MenuPagerAdapter;
import com.zalvevik.app713744883.activities.ReviewActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.stubserver.StubServers;
import com.zalvevik.app713744883.view.SlidingTabLayout;
import java.time.Duration;
import java.util.Map;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.PrefsHelper;

/** The start: the launcher asks the app server for the app's details and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    /**
     * Tests that need the servers' default state restart them and replace this reference, so
     * tearDown stops the replacement.
     */
    private StubServers servers;
    /**
     * Holds only the latest menu. menuFromLauncher destroys the previous one before replacing it,
     * and the field stays null when a test never builds a menu.
     */
    private ActivityController<? extends Activity> menu;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
        servers.appServer.setMode("normal", null); // past the trial check, as a test may
    }

    @After
    public void tearDown() throws Exception {
        if (menu != null) menu.destroy();
        TestApp.stop(servers);
    }

    private Intent startedBy(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The third condition covers a splash that stays open, such as with an expired trial, once
        // its message has text. Nothing was started in that case, and when the splash only
        // finishes, so the result is null.
        TestApp.waitFor(() -> shadow.peekNextStartedActivity() != null || activity.isFinishing()
                || (activity instanceof SplashActivity && ((TextView) findText((SplashActivity) activity)).length() > 0));
        return shadow.getNextStartedActivity();
    }

    /**
     * Depends on the layout: the message is the last child of the content view's root. Callers
     * cast it to TextView, so a different last child makes that cast fail.
     */
    private static Object findText(SplashActivity splash) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** The screen the launcher opens, started with the launcher's intent. */
    private Activity menuFromLauncher(String menuType) throws Exception {
        return menuFromLauncher(menuType, new Intent(Intent.ACTION_MAIN));
    }

    private Activity menuFromLauncher(String menuType, Intent launch) throws Exception {
        servers.appServer.setMenuType(menuType);
        // Needs the splash to start a screen. If nothing is started, started is null and the next
        // line throws.
        Intent started = startedBy(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        if (menu != null) menu.destroy();
        // The class comes from the intent's component, so one helper serves every menu type;
        // asSubclass rejects a class that is not an Activity.
        menu = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        return menu.get();
    }

    /** A store link as the browser hands it on: the system routes it to the launcher by the manifest. */
    private Activity menuFromLink(String menuType, String path) throws Exception {
        // The host is the deep_link_shop_domain string resource. The assertion checks that the
        // manifest's filters resolve this browsable link to SplashActivity before the link is
        // used.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"
                + RuntimeEnvironment.getApplication().getString(R.string.deep_link_shop_domain) + path))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link becomes the splash screen's launch intent, as it would when the system routes
        // it.
        return menuFromLauncher(menuType, link);
    }

    private String screenOpenedByLink(String menuType, String path) throws Exception {
        return openedBy(menuFromLink(menuType, path)).getComponent().getClassName();
    }

    private static Intent openedBy(Activity menu) throws Exception {
        ShadowActivity shadow = shadowOf(menu);
        // Unlike startedBy, this waits only for a started intent; a finishing screen doesn't end
        // the wait.
        TestApp.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** The texts the screen an intent starts shows, once they contain the expected one. */
    private static void showsText(Intent opened, String expected) throws Exception {
        // The screen is finished after its texts are found, so it doesn't stay running into the
        // next step.
        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        TestApp.waitFor(() -> CatalogJobsTest.texts(screen.getWindow().getDecorView()).contains(expected));
        screen.finish();
    }

    private static Fragment shown(FragmentActivity menu, String appFeatureId) {
        // Fragments are tagged with their feature id. A fragment counts as shown only once it is
        // added and has a view, not merely when the manager knows it.
        Fragment f = menu.getSupportFragmentManager().findFragmentByTag(appFeatureId);
        return f != null && f.isAdded() && f.getView() != null ? f : null;
    }

    @Test
    public void drawerMenuListsTheFeaturesAndOpensTheFirst() throws Exception {
        // Menu type "7" must yield MainMenuTypeSeven; any other class fails this cast.
        MainMenuTypeSeven menu = (MainMenuTypeSeven) menuFromLauncher("7");
        RecyclerView rows = menu.findViewById(R.id.menu_layout_7_ListView);
        // Once feature "1" is shown, the row count must equal the registry's feature count, one
        // row per feature.
        TestApp.waitFor(() -> rows.getAdapter() != null && shown(menu, "1") != null);
        assertEquals(FeatureRegistry.getMenuFeatures().length(), rows.getAdapter().getItemCount());
        assertEquals("Home", ((TextView) menu.findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void drawerRowOpensItsFeatureAndBackReturnsToTheLastOne() throws Exception {
        MainMenuTypeSeven menu = (MainMenuTypeSeven) menuFromLauncher("7");
        RecyclerView rows = menu.findViewById(R.id.menu_layout_7_ListView);
        TextView title = menu.findViewById(R.id.textview_title);
        // Row 1 is the second feature, id "2", titled "Shop". Back then pops it, and the title
        // returns to "Home".
        TestApp.waitFor(() -> shown(menu, "1") != null && rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.waitFor(() -> shown(menu, "2") != null);
        assertEquals("Shop", title.getText().toString());
        menu.onBackPressed();
        // This checks the manager rather than shown(): the fragment has to be gone entirely, not
        // just without a view.
        TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("2") == null);
        assertEquals("Home", title.getText().toString());
    }

    @Test
    public void drawerLoginRowOpensSignInWhenSignedOut() throws Exception {
        MainMenuTypeSeven menu = (MainMenuTypeSeven) menuFromLauncher("7");
        RecyclerView rows = menu.findViewById(R.id.menu_layout_7_ListView);
        // config_login must be in the features; indexOf returns -1 when it isn't.
        int login = indexOf(FeatureRegistry.getMenuFeatures(), "config_login");
        TestApp.waitFor(() -> {
            // The login row may lie below the 640 dp screen, so each pass scrolls to it until it
            // is bound.
            rows.scrollToPosition(login);
            return rows.findViewHolderForAdapterPosition(login) != null;
        });
        rows.findViewHolderForAdapterPosition(login).itemView.performClick();
        // The intent is read without waiting, so the click has to start the sign-in screen at once
        // while signed out.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Compares each entry's feature_id and returns the first match.
     */
    private static int indexOf(JSONArray features, String featureId) {
        for (int i = 0; i < features.length(); i++) {
            if (featureId.equals(features.optJSONObject(i).optString("feature_id"))) return i;
        }
        return -1;
    }

    /** The tab bar holds the features marked is_tab; the drawer lists the others, its header signs in. */
    @Test
    public void tabMenuListsTheTabFeaturesAndItsDrawerTheOthers() throws Exception {
        MainMenuTypeThree menu = (MainMenuTypeThree) menuFromLauncher("3");
        ViewPager pager = menu.findViewById(R.id.mainViewpager);
        RecyclerView drawer = menu.findViewById(R.id.menu_layout_drawer_ListView);
        // Drawer row 5 is the sixth and last of the non-tab features, so all drawer rows are bound
        // before they are read.
        TestApp.waitFor(() -> pager.getAdapter() != null && ((MenuPagerAdapter) pager.getAdapter()).getFragment(0).getView() != null
                && drawer.getAdapter() != null && drawer.findViewHolderForAdapterPosition(5) != null);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(pager.getAdapter().getPageTitle(i)).append('|');
            // Each tab must carry a real feature fragment, not a bare Fragment.
            assertFalse(((MenuPagerAdapter) pager.getAdapter()).getFragment(i).getClass() == Fragment.class);
        }
        // A '|' follows every title, including the last one.
        assertEquals("Home|Shop|Search|Cart|My Account|More|", tabs.toString());
        assertEquals("Home", String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
        ((androidx.drawerlayout.widget.DrawerLayout) menu.findViewById(R.id.main_menu_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opens the drawer without animation, then idles one second so its rows lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] others = {"Wishlist", "Notifications", "Inbox", "Privacy policy", "Refund policy", "About us"};
        assertEquals(others.length, drawer.getAdapter().getItemCount());
        // openedBy takes each intent off the queue, so every pass checks only the intent its own
        // row started.
        for (int i = 0; i < others.length; i++) {
            android.view.View row = drawer.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(CatalogJobsTest.texts(row).contains(others[i]));
            row.performClick();
            Intent opened = openedBy(menu);
            assertEquals(MainActivityContainer.class.getName(), opened.getComponent().getClassName());
            assertTrue(opened.getStringExtra("feature_details").contains("\"feature_name\":\"" + others[i] + "\""));
        }
        TextView signIn = menu.findViewById(R.id.textView_name);
        // While signed out, the header shows the login title and opens the sign-in screen.
        assertEquals(menu.getString(R.string.title_login), signIn.getText().toString());
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), openedBy(menu).getComponent().getClassName());
    }

    @Test
    public void expiredTrialKeepsTheMenuClosedAndShowsTheServersMessage() throws Exception {
        // setUp switched the servers to "normal"; restarting them restores the expired-trial
        // default.
        TestApp.stop(servers);
        servers = TestApp.start(); // the stand-ins' default state: the trial has expired
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null result means the splash neither started a screen nor finished; startedBy returned
        // once the message appeared.
        assertNull(startedBy(splash));
        assertTrue(AppGlobals.appInfo.is_free_trial_expired());
        assertTrue(((TextView) findText(splash)).getText().toString().contains("Your free trial has ended"));
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenWithTheServersText() throws Exception {
        // The message set on the server reaches ForceMaintenanceActivity through the started
        // intent, since the screen is built only from that intent.
        servers.appServer.setMode("maintenance", "Back soon");
        Intent started = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(ForceMaintenanceActivity.class.getName(), started.getComponent().getClassName());
        ForceMaintenanceActivity screen = Robolectric.buildActivity(ForceMaintenanceActivity.class, started).setup().get();
        assertEquals("Back soon", ((TextView) screen.findViewById(R.id.ui_expire_textView)).getText().toString());
    }

    @Test
    public void forcedUpdateShowsTheServersMessageInsteadOfTheMenu() throws Exception {
        servers.appServer.setMode("force_update", "Please update");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // android.R.id.message is the standard message view of an AlertDialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please update", message.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Returns right after the click; callers wait for the result themselves.
     */
    private ReviewActivity enterPreviewCode(String code) {
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        ((EditText) review.findViewById(R.id.review_main_editText)).setText(code);
        review.findViewById(R.id.review_main_button).performClick();
        return review;
    }

    @Test
    public void previewCodeLoadsThatAppAndOpensItsMenu() throws Exception {
        servers.appServer.setMenuType("7");
        // The server is set to "7", yet the test expects MainMenuTypeThree, so the previewed app's
        // own menu type decides.
        ShadowActivity review = shadowOf(enterPreviewCode("zalvevik-tabs"));
        // The preview screen animates before it opens the menu: let the clock run.
        TestApp.waitFor(() -> {
            // Idling inside the wait lets the preview screen's delayed animation steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return review.peekNextStartedActivity() != null;
        });
        Intent started = review.getNextStartedActivity();
        assertEquals(MainMenuTypeThree.class.getName(), started.getComponent().getClassName());
        assertTrue(AppGlobals.appInfo.is_preview_app());
    }

    @Test
    public void returningPreviewUserOpensTheStoredAppWithoutACode() throws Exception {
        // Runs the previous test first to store a preview app, then opens the review screen
        // without a code.
        previewCodeLoadsThatAppAndOpensItsMenu();
        servers.appServer.setMenuType("7");
        ShadowActivity again = shadowOf(Robolectric.buildActivity(ReviewActivity.class).setup().get());
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return again.peekNextStartedActivity() != null;
        });
        assertEquals(MainMenuTypeThree.class.getName(), again.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewCodeOfAnExpiredTrialKeepsTheMenuClosed() throws Exception {
        servers.appServer.setMode("trial_expired", "Trial over");
        ReviewActivity review = enterPreviewCode("zalvevik");
        TestApp.waitFor(() -> AppGlobals.appInfo.is_free_trial_expired());
        // Five more seconds of looper time let any delayed start happen before the assertion that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(review).getNextStartedActivity());
        // The FreeTrial broadcast must be the first one the application sent.
        Intent trial = shadowOf(review.getApplication()).getBroadcastIntents().get(0);
        assertEquals("custom.intent.action.FreeTrial", trial.getAction());
        assertEquals("Trial over", trial.getStringExtra("message"));
    }

    @Test
    public void unknownPreviewCodeShowsTheCodesError() throws Exception {
        ReviewActivity review = enterPreviewCode("no-such-app");
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(review.getString(R.string.msg_app_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void storeLinksOpenTheirScreensInBothMenus() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("jane@example.com");
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // Signing in comes first so the order links lead to the orders screen rather than sign-in.
        TestApp.waitFor(login::isFinishing); // the drawer opens orders for a signed-in shopper
        String shop = "https://" + RuntimeEnvironment.getApplication().getString(R.string.deep_link_shop_domain);
        // Every link is checked under the drawer menu, then under the tab menu.
        for (String menuType : new String[] {"7", "3"}) {
            // A link of the store's web domain names the product and the collection by handle.
            showsText(openedBy(menuFromLink(menuType, "/products/denim-jacket")), "Denim Jacket");
            showsText(openedBy(menuFromLink(menuType, "/collections/summer")), "Linen Summer Shirt");
            // So does a push's target_url on that domain.
            Intent push = new Intent(Intent.ACTION_MAIN).putExtra("target_url", shop + "/products/wool-beanie");
            showsText(openedBy(menuFromLauncher(menuType, push)), "Wool Beanie");
            // The tab menu follows the app details' orders layout "1" (MyOrdersFragment in the container).
            String orders = ("7".equals(menuType) ? TrackOrderActivity.class : MainActivityContainer.class).getName();
            assertEquals(orders, screenOpenedByLink(menuType, "/account/orders"));
            assertEquals(orders, screenOpenedByLink(menuType, "/orders/1001"));
            FragmentActivity cart = (FragmentActivity) menuFromLink(menuType, "/cart");
            ViewPager pager = cart.findViewById(R.id.mainViewpager);
            // The drawer menu has no pager, so it waits for the fragment tagged "4"; the tab menu
            // has to select the Cart tab.
            TestApp.waitFor(() -> pager == null ? shown(cart, "4") != null
                    : pager.getAdapter() != null && "Cart".equals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()))));
        }
    }

    /** A product shared from the search screen links to that product in the store; opened from outside, the link shows it. */
    @SuppressWarnings("unchecked")
    @Test
    public void sharedProductLinkOpensThatProduct() throws Exception {
        ((Map<String, Object>) servers.appServer.app().get("product_actions")).put("search", java.util.List.of(Map.of("type", "product_action_share", "layout_id", "1")));
        // The returned menu is not used; only the start-up against the server matters here.
        menuFromLauncher("3");
        MainActivityContainer search = Robolectric.buildActivity(MainActivityContainer.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class)
                .putExtra("feature_details", "{\"container_id\":\"CONTAINER_SEARCH\",\"feature_name\":\"Search\"}")).setup().get();
        // The search fragment is attached to load_category_fragment once the container has set it
        // up.
        TestApp.waitFor(() -> search.getSupportFragmentManager().findFragmentById(R.id.load_category_fragment) != null);
        ((EditText) search.findViewById(R.id.search_product_search_edittext)).setText("denim");
        TestApp.waitFor(() -> CatalogJobsTest.texts(search.getWindow().getDecorView()).contains("Denim Jacket") && search.findViewById(R.id.product_action_linearLayout) != null);
        ((android.view.ViewGroup) search.findViewById(R.id.product_action_linearLayout)).getChildAt(0).performClick();
        // The share opens a chooser, which carries the real share intent in EXTRA_INTENT. The link
        // is the text after its last newline; with no newline, lastIndexOf gives -1 and the whole
        // text is taken.
        String text = ((Intent) openedBy(search).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.lastIndexOf('\n') + 1);
        assertEquals("https://zalvevik.example/products/1003", link); // Denim Jacket's numeric id, not its handle
        // Opening the shared link from outside, through the tab menu, must show the same product.
        showsText(openedBy(menuFromLauncher("3", new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE))), "Denim Jacket");
    }

    @Test
    public void backInTheTabMenuReturnsToTheTabBefore() throws Exception {
        MainMenuTypeThree menu = (MainMenuTypeThree) menuFromLauncher("3");
        ViewPager pager = menu.findViewById(R.id.mainViewpager);
        SlidingTabLayout tabs = menu.findViewById(R.id.sliding_tabs);
        // Waits until tab 2 exists before clicking it.
        TestApp.waitFor(() -> tabs.getTabStripView().getChildCount() > 2);
        // The visit history is 0, then 2, then 1. The first back returns to 2 and the second to 0,
        // where the menu stays open.
        tabs.getTabStripView().getChildAt(2).performClick();
        tabs.getTabStripView().getChildAt(1).performClick();
        menu.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        menu.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void normalStartRegistersTheDeviceOnce() throws Exception {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.setDeviceToken("push-token-1"); // as the push service hands it to the app
        menuFromLauncher("7");
        // Map.of equality requires exactly one device, keyed by this device's mac id and holding
        // the token set above.
        TestApp.waitFor(prefs::isDeviceRegistered);
        assertEquals(Map.of(prefs.getMacId(), "push-token-1"), servers.appServer.devices);
    }

    @Test
    public void expiredTrialSendsTheFreeTrialRequestTheUserFillsIn() throws Exception {
        servers.appServer.setMode("trial_expired", "Trial over");
        ReviewActivity review = enterPreviewCode("zalvevik");
        // Waits for the dialog that holds the email field, the request form, not just any dialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.email) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.email)).setText("owner@example.com");
        ((EditText) form.findViewById(R.id.phone_input)).setText("+15550100");
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has recorded the request and the toast is shown.
        TestApp.waitFor(() -> !servers.appServer.userRequests.isEmpty() && ShadowToast.getLatestToast() != null);
        Map<String, Object> request = servers.appServer.userRequests.get(0);
        assertEquals("free_trial_request", request.get("type"));
        assertEquals("zalvevik", request.get("code"));
        // The request uses the string resources' values as its keys for the email and phone
        // fields.
        assertEquals("owner@example.com", request.get(review.getString(R.string.email)));
        assertEquals("+15550100", request.get(review.getString(R.string.id_phone)));
        assertEquals("Thank you, your request has been sent.", ShadowToast.getTextOfLatestToast());
        // After the request the trial is still expired and no menu has been opened.
        assertTrue(AppGlobals.appInfo.is_free_trial_expired());
        assertNull(shadowOf(review).getNextStartedActivity());
    }
}
