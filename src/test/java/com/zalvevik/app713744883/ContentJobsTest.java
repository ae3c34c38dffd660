/*
 * Drives the app's content screens under Robolectric against local servers. Each test starts them,
 * runs the splash launch, then opens container, menu, product or live-list activities from built
 * intents and checks their views, started intents and results. Shared helpers build the container
 * intent from a JSON "feature_details" extra, set up an activity, search a view tree for a type,
 * read the tab menu's names and open a fixed category's product list. Screens that load over the
 * network are polled with TestApp.waitFor instead of checked at once. Started intents are taken
 * from the shadow activity's queue in order, so each read after a click sees the intent that click
 * started.
 */
package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.activities.LiveStreamingActivity;
import com.zalvevik.app713744883.activities.LiveStreamingListActivity;
import com.zalvevik.app713744883.activities.ProductActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.stubserver.StubServers;
import org.json.JSONObject;
import privaza.android.baselib.model.CategoryModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** More page, web views, notifications, inbox, settings, live list and deep links. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Set in setUp and handed to tearDown, so every test gets and stops its own server set.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
        servers.appServer.setMode("normal", null); // past the trial check, as a test may
    }

    @After
    public void tearDown() throws Exception {
        // Stops the set started in setUp, so no server state carries into the next test.
        TestApp.stop(servers);
    }

    /** The app's start: the launcher loads the app details and names the menu it opens. */
    static Intent launch() throws Exception {
        Activity splash = open(com.zalvevik.app713744883.activities.SplashActivity.class, null);
        // Loading the app details is asynchronous, so this polls. peekNextStartedActivity leaves
        // the intent queued so that getNextStartedActivity below can remove and return it.
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Builds a MainActivityContainer intent whose only extra is a JSON string; container("7",
     * "More") gives {"container_id":"7","feature_name":"More"}. Callers may parse it, add fields
     * and write it back under the same key. JSONObject.put can throw JSONException, hence the
     * throws clause.
     */
    static Intent container(String id, String name) throws Exception {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivityContainer.class)
                .putExtra("feature_details", new JSONObject().put("container_id", id).put("feature_name", name).toString());
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned
     * activity has an attached view tree. A null intent lets Robolectric supply a default one.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void morePageListsPagesAndPoliciesAndOpensOne() throws Exception {
        // Runs the splash load before the container opens. The menu intent it returns is not used
        // here.
        launch();
        MainActivityContainer more = open(MainActivityContainer.class, container("7", "More"));
        ViewGroup pages = more.findViewById(R.id.more_info_LinearLayout);
        ViewGroup policies = more.findViewById(R.id.more_LinearLayout);
        // Both lists fill asynchronously, so the wait needs a row in each before the first
        // children are read.
        TestApp.waitFor(() -> pages.getChildCount() > 0 && policies.getChildCount() > 0);
        assertEquals("About us", ((TextView) pages.getChildAt(0).findViewById(R.id.more_list_item_TextView)).getText().toString());
        assertEquals("Privacy policy", ((TextView) policies.getChildAt(0).findViewById(R.id.more_list_item_TextView)).getText().toString());
        // Robolectric never runs started activities itself, so the click only queues an intent. It
        // is read next and then opened by hand as a fresh container.
        policies.getChildAt(0).performClick();
        Intent page = shadowOf(more).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), page.getComponent().getClassName());
        assertEquals("3", new JSONObject(page.getStringExtra("feature_details")).getString("container_id"));
        MainActivityContainer policy = open(MainActivityContainer.class, page);
        // Located by type rather than by id, via the depth-first find helper, which returns the
        // first WebView in child order.
        WebView web = find(policy.getWindow().getDecorView(), WebView.class);
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Only the path suffix is checked, so any host the local server uses passes.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/policies/privacy-policy"));
    }

    @Test
    public void morePageContactLoginAndShareRowsOpenTheirScreens() throws Exception {
        launch();
        MainActivityContainer more = open(MainActivityContainer.class, container("7", "More"));
        // The wait keys on one run of section headers in order. The next assertion, with no wait,
        // checks a second run that must already be drawn.
        TestApp.waitFor(() -> CatalogJobsTest.texts(more.getWindow().getDecorView()).contains("|Contact|Info|About us|More|Privacy policy|")); // the section headers
        assertTrue(CatalogJobsTest.texts(more.getWindow().getDecorView()).contains("|Show your love|Rate us|Share app|"));
        // Each click queues exactly one intent and each read removes it, so the clicks and reads
        // must stay in this order.
        more.findViewById(R.id.layout_contact_us).performClick();
        assertEquals(".activities.ContactUsActivity", shadowOf(more).getNextStartedActivity().getComponent().getShortClassName());
        more.findViewById(R.id.layout_logout).performClick();
        assertEquals(".activities.LoginActivity", shadowOf(more).getNextStartedActivity().getComponent().getShortClassName());
        more.findViewById(R.id.layout_share_app).performClick();
        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT. Its text must end with
        // two newlines followed by the address.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://zalvevik.example")); // the store's web address
    }

    /** The tab menu's tab strip and opened drawer, as the screen shows them. */
    static String menuNames(MainMenuTypeThree menu) throws Exception {
        com.zalvevik.app713744883.view.SlidingTabLayout tabs = menu.findViewById(R.id.sliding_tabs);
        androidx.recyclerview.widget.RecyclerView drawer = menu.findViewById(R.id.menu_layout_drawer_ListView);
        ((androidx.drawerlayout.widget.DrawerLayout) menu.findViewById(R.id.main_menu_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        // Six strip children and a bound drawer holder at adapter position 5, the sixth row, mean
        // both menus are built. Opening the drawer without animation on the line above lets its
        // rows be laid out.
        TestApp.waitFor(() -> tabs.getTabStripView().getChildCount() == 6 && drawer.getAdapter() != null && drawer.findViewHolderForAdapterPosition(5) != null);
        // The two texts are joined by one space, which is why the expected strings read "More|
        // Wishlist".
        return CatalogJobsTest.texts(tabs) + " " + CatalogJobsTest.texts(drawer);
    }

    @Test
    public void morePageLanguagePickRestartsTheAppInThatLanguage() throws Exception {
        // Menu type "3" makes the launch intent fit the MainMenuTypeThree activity opened on the
        // next line.
        servers.appServer.setMenuType("3");
        MainMenuTypeThree menu = open(MainMenuTypeThree.class, launch());
        String english = "Home|Shop|Search|Cart|My Account|More| Wishlist|Notifications|Inbox|Privacy policy|Refund policy|About us|";
        assertEquals(english, menuNames(menu));
        for (int pick : new int[] {1, 0}) { // Français, then English again
            ((com.zalvevik.app713744883.view.SlidingTabLayout) menu.findViewById(R.id.sliding_tabs)).getTabStripView().getChildAt(5).performClick();
            // Index 5 is the sixth tab, "More" in the English names. The click shows the page that
            // holds the language row, which the wait below lets become visible.
            android.view.View language = menu.findViewById(R.id.layout_multi_lang);
            TestApp.waitFor(() -> language.isShown());
            language.performClick();
            // getLatestDialog returns the picker the click just showed, a platform AlertDialog
            // whose list holds the language names.
            android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            assertEquals("English|Français|", list.getItemAtPosition(0) + "|" + list.getItemAtPosition(1) + "|");
            list.performItemClick(list.getChildAt(pick), pick, pick); // a pick restarts the app in that language
            // The restart is queued as a SplashActivity intent. The test opens it, waits for the
            // menu intent it queues and opens that as the new menu.
            Intent restart = shadowOf(menu).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            Activity splash = open(SplashActivity.class, restart);
            TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            menu = open(MainMenuTypeThree.class, shadowOf(splash).getNextStartedActivity());
            // The picks run 1 then 0, so the second pass proves that picking English again
            // restores the original names exactly.
            assertEquals(pick == 0 ? english : "Accueil|Boutique|Recherche|Panier|Mon compte|Plus| Favoris|Notifications"
                    + "|Messagerie|Politique de confidentialité|Politique de remboursement|À propos|", menuNames(menu));
        }
    }

    /** The currency and the language picked on the more page hold at the next start (the app's memory cleared, its settings kept). */
    @Test
    public void morePagePicksHoldAtTheNextStart() throws Exception {
        servers.appServer.setMenuType("3");
        MainMenuTypeThree menu = open(MainMenuTypeThree.class, launch());
        ((com.zalvevik.app713744883.view.SlidingTabLayout) menu.findViewById(R.id.sliding_tabs)).getTabStripView().getChildAt(5).performClick();
        TextView name = menu.findViewById(R.id.txtview_currency_name);
        // US Dollar is what the page shows before any pick, which makes the later name change
        // observable.
        TestApp.waitFor(() -> name.getText().toString().equals("US Dollar"));
        for (int row : new int[] {R.id.layout_currency, R.id.layout_multi_lang}) { // Norwegian Krone, then Français
            menu.findViewById(row).performClick();
            android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            // Row 1 is picked in both dialogs, the second currency and then the second language.
            list.performItemClick(list.getChildAt(1), 1, 1);
            // Both passes wait on the currency name. After the language pick, this shows the
            // currency choice survived it.
            TestApp.waitFor(() -> name.getText().toString().equals("Norwegian Krone"));
        }
        assertEquals(SplashActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName()); // the pick's restart; instead:
        privaza.android.baselib.utils.AppState.appDetails.setSelectedCurrency(null); // a new start, the app's memory cleared
        privaza.android.baselib.utils.AppState.appDetails.setSelectedLanguage(null);
        // The two selections and this flag all sit in static fields, which a real process restart
        // would clear. Resetting all three gives the next launch only saved settings to go on.
        privaza.android.baselib.utils.AppGlobals.Language.enabled = false;
        MainMenuTypeThree next = open(MainMenuTypeThree.class, launch());
        // The menu names serve as the failure message. The prefix covers only the six tab names.
        assertTrue(menuNames(next), menuNames(next).startsWith("Accueil|Boutique|Recherche|Panier|Mon compte|Plus|"));
        ProductActivity list = winterEssentials();
        // 15.00 × 10.5 = 157.50, shown with a "kr " prefix and two decimals; describe's output
        // puts quotes around each text.
        TestApp.waitFor(() -> ScreenTools.describe(list.getWindow().getDecorView()).contains("\"kr 157.50\"")); // $15.00 at 10.5 NOK
    }

    @Test
    public void morePageCurrencyPickShowsPricesConvertedByItsRate() throws Exception {
        launch();
        MainActivityContainer more = open(MainActivityContainer.class, container("7", "More"));
        TextView name = more.findViewById(R.id.txtview_currency_name);
        TestApp.waitFor(() -> name.getText().toString().equals("US Dollar"));
        more.findViewById(R.id.layout_currency).performClick();
        android.widget.ListView names = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Index 1 is the second currency in the dialog, and the wait below checks the page shows
        // its name.
        names.performItemClick(names.getChildAt(1), 1, 1);
        TestApp.waitFor(() -> name.getText().toString().equals("Norwegian Krone"));
        ProductActivity list = winterEssentials();
        TestApp.waitFor(() -> ScreenTools.describe(list.getWindow().getDecorView()).contains("\"kr 157.50\"")); // $15.00 at 10.5 NOK
    }

    /**
     * Builds category "303" and passes it under the key read from the categorymodel string
     * resource, alongside the plain ID and title extras. Both currency tests read a converted
     * price off the resulting list.
     */
    static ProductActivity winterEssentials() {
        CategoryModel winter = new CategoryModel();
        winter.setCategory_id("303");
        winter.setCategory_name("Winter Essentials");
        return open(ProductActivity.class, new Intent().putExtra("ID", "303").putExtra("title", "Winter Essentials")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.categorymodel), winter));
    }

    @Test
    public void morePageStorePickRestartsTheAppAsThatStore() throws Exception {
        launch();
        MainActivityContainer more = open(MainActivityContainer.class, container("7", "More"));
        android.view.View store = more.findViewById(R.id.layout_store);
        // The store row becomes visible only once its data arrives, so the click waits for
        // VISIBLE.
        TestApp.waitFor(() -> store.getVisibility() == android.view.View.VISIBLE);
        store.performClick();
        // This picker is an AppCompat AlertDialog, unlike the platform dialog used for currency
        // and language. The other cast would fail with ClassCastException.
        android.widget.ListView names = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Zalvevik Outlet", names.getItemAtPosition(1).toString());
        names.performItemClick(names.getChildAt(1), 1, 1);
        Intent restart = shadowOf(more).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Activity splash = open(SplashActivity.class, restart);
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent menu = shadowOf(splash).getNextStartedActivity();
        // The menu class is read from the intent rather than fixed, because the second store's
        // menu type is not assumed. asSubclass checks that it is an Activity.
        Activity outlet = open(Class.forName(menu.getComponent().getClassName()).asSubclass(Activity.class), menu);
        TextView title = outlet.findViewById(R.id.textview_title);
        TestApp.waitFor(() -> title.getText().toString().equals("Outlet deals")); // the second store's own features
    }

    @Test
    public void morePageKeepsTheOldPagesUntilTheUpdateBannerIsTapped() throws Exception {
        launch();
        // Puts a cached page list in the package-named preferences before the page opens. commit
        // writes synchronously, so the value is stored when the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString("PAGE_RESPONSE", "[{\"title\":\"Old page\",\"url\":\"https://zalvevik.example/pages/old\"}]").commit();
        MainActivityContainer more = open(MainActivityContainer.class, container("7", "More"));
        TextView banner = more.findViewById(R.id.home_new_updates_available);
        ViewGroup pages = more.findViewById(R.id.more_info_LinearLayout);
        TestApp.waitFor(() -> banner.getVisibility() == android.view.View.VISIBLE);
        // While the banner shows, the page list stays empty, so the cached "Old page" row is not
        // drawn.
        assertEquals(0, pages.getChildCount());
        banner.performClick();
        // No wait follows the tap, so the server's pages must fill the list within the click
        // itself, with "About us" first.
        assertEquals("About us", ((TextView) pages.getChildAt(0).findViewById(R.id.more_list_item_TextView)).getText().toString());
        assertEquals(android.view.View.GONE, banner.getVisibility());
    }

    @Test
    public void webViewLoadsTheFeaturesPageAndItsBridgeReportsTheOrder() throws Exception {
        launch();
        Intent intent = container("4", "About us");
        // The extra is parsed, given elements_json.webview_url and written back under the same
        // key, replacing the plain container details.
        JSONObject details = new JSONObject(intent.getStringExtra("feature_details"))
                .put("elements_json", new JSONObject().put("webview_url", "https://zalvevik.example/pages/about-us"));
        MainActivityContainer page = open(MainActivityContainer.class, intent.putExtra("feature_details", details.toString()));
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://zalvevik.example/pages/about-us", shadowOf(web).getLastLoadedUrl());
        // The shadow returns the object registered under "AndroidBridge". Its class is not
        // referenced here, so success is called by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        web.loadUrl("https://elsewhere.example/"); // a link led off the feature's site: that page's call is refused
        bridge.getClass().getMethod("success", String.class).invoke(bridge, "{\"order_name\":\"#1001\"}");
        // Runs main-looper work posted up to 1100 ms ahead. The page still running shows that the
        // off-site call was refused.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(!page.isFinishing());
        // Back on the feature's URL, the same call is accepted. The page finishes with RESULT_OK
        // and an "orderId" extra taken from order_name, "#1001".
        web.loadUrl("https://zalvevik.example/pages/about-us");
        bridge.getClass().getMethod("success", String.class).invoke(bridge, "{\"order_name\":\"#1001\"}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("#1001", shadowOf(page).getResultIntent().getStringExtra("orderId"));
    }

    /** Each product or collection notification of the stand-in's data opens its product or collection. */
    @Test
    @SuppressWarnings("unchecked")
    public void notificationsListTheServersAndATapOpensItsTarget() throws Exception {
        launch();
        MainActivityContainer list = open(MainActivityContainer.class, container("31", "Notifications"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Five rows must arrive, and at least one must be drawn, before any holder is looked up.
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 5 && rows.getChildCount() > 0);
        Map<Integer, String> shows = Map.of(0, "Linen Summer Shirt", 1, "Running Sneakers", 4, "Wool Beanie"); // summer, running-sneakers, winter
        for (Map.Entry<Integer, String> n : shows.entrySet()) {
            // Rows off screen have no bound holder, so findViewHolderForAdapterPosition would
            // return null without this scroll and the wait below it.
            rows.scrollToPosition(n.getKey());
            TestApp.waitFor(() -> rows.findViewHolderForAdapterPosition(n.getKey()) != null);
            rows.findViewHolderForAdapterPosition(n.getKey()).itemView.performClick();
            Intent next = shadowOf(list).getNextStartedActivity();
            // The target class is known only from the intent, hence the unchecked cast. Map.of
            // gives no order, but each entry is checked on its own.
            Activity target = open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            TestApp.waitFor(() -> ScreenTools.describe(target.getWindow().getDecorView()).contains(n.getValue()));
        }
    }

    @Test
    public void inboxShowsTheCleverTapMessagesAndATapOpensItsProduct() throws Exception {
        launch();
        // Feeds one simple message, titled "Hello", into the default CleverTap instance before the
        // inbox opens. Its action key-values carry product_id "p1".
        CleverTapAPI.getDefaultInstance(RuntimeEnvironment.getApplication()).setStandInInboxMessages(List.of(
                new CTInboxMessage(new JSONObject("{\"id\":\"m1\",\"msg\":{\"type\":\"simple\",\"content\":[{\"title\":{\"text\":\"Hello\"},\"message\":{\"text\":\"Welcome in\"},\"action\":{\"kv\":{\"product_id\":\"p1\"}}}]}}"))));
        MainActivityContainer inbox = open(MainActivityContainer.class, container("0", "Inbox"));
        RecyclerView rows = inbox.findViewById(R.id.inbox_list);
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        assertTrue(ScreenTools.describe(rows).contains("Hello"));
        // Tapping the row queues ProductDetailsActivity with product_id from the message's
        // key-values.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(".activities.ProductDetailsActivity", next.getComponent().getShortClassName());
        assertEquals("p1", next.getStringExtra("product_id"));
    }

    @Test
    public void pushToggleKeepsItsStateAfterARestart() throws Exception {
        launch();
        // The controller is kept so this first screen can be paused, stopped and destroyed before
        // a second one opens. The toggle's state must then come from storage, not from a live
        // view.
        ActivityController<MainActivityContainer> first = Robolectric.buildActivity(MainActivityContainer.class, container("CONTAINER_SETTINGS", "Settings")).setup();
        CompoundButton toggle = first.get().findViewById(R.id.notification_switch);
        assertEquals("Push notifications", toggle.getText().toString());
        // The starting state is not assumed. Only the flip from this value is checked after the
        // restart.
        boolean was = toggle.isChecked();
        toggle.performClick();
        first.pause().stop().destroy();
        MainActivityContainer second = open(MainActivityContainer.class, container("CONTAINER_SETTINGS", "Settings"));
        assertEquals(!was, ((CompoundButton) second.findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void liveListShowsTheStreamsAndOpensTheAskedOne() throws Exception {
        launch();
        // The "stream_id" extra names the stream the list opens by itself.
        LiveStreamingListActivity live = open(LiveStreamingListActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveStreamingListActivity.class).putExtra("stream_id", "s2"));
        RecyclerView rows = live.findViewById(R.id.recyclerView);
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(ScreenTools.describe(rows).contains("Summer live"));
        // No row is tapped, so this intent comes from the asked id "s2" alone.
        assertEquals(LiveStreamingActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPayloadBroadcastOpensItsTarget() throws Exception {
        ActivityController<MainMenuTypeSeven> menu = Robolectric.buildActivity(MainMenuTypeSeven.class, launch()).setup();
        MainMenuTypeSeven main = menu.get();
        // Each poll advances the main looper by 150 ms, so delayed setup work runs until a
        // fragment is attached.
        TestApp.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            return main.getSupportFragmentManager().getFragments().size() > 0;
        });
        // Drains every intent queued during setup, so the reads below see only the ones the
        // broadcasts start.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // Copied into a HashMap because Map is not Serializable and HashMap is, which lets
        // putExtra take the Serializable overload.
        HashMap<String, String> webview = new HashMap<>(Map.of("webview", "https://zalvevik.example/pages/about-us"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("deferred_deep_link").putExtra("data", webview));
        // Local broadcasts are delivered on the main looper, so idling runs the receiver before
        // the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://zalvevik.example/pages/about-us", new JSONObject(page.getStringExtra("feature_details"))
                .getJSONObject("elements_json").getString("webview_url"));
        // A "deep_link_value" product URL, unlike the "webview" key, must lead to
        // ProductDetailsActivity.
        HashMap<String, String> product = new HashMap<>(Map.of("deep_link_value", "https://zalvevik.example/products/running-sneakers"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("deferred_deep_link").putExtra("data", product));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(".activities.ProductDetailsActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        // Takes the menu through destroy so the activity does not outlive the test.
        menu.pause().stop().destroy();
    }

    /**
     * Searches depth-first, checking the root before its children in index order. It returns the
     * first match, or null when none is found.
     */
    static <V> V find(android.view.View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
