/*
 * Drives account flows end to end under Robolectric against the servers TestApp.start returns, one
 * set per test: setUp starts them and tearDown stops them. startApp launches the splash screen and
 * keeps the intent it starts in menu, which the drawer tests open, and which logIn and
 * googleSignIn create first when no earlier call did. Tests fill forms by typing into EditTexts or
 * by walking the view tree with collect, clickText and findText, then poll with TestApp.waitFor
 * until the screen or the catalog held by the servers shows the change. Several tests edit the
 * catalog or the app details before the app loads them.
 */
package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zalvevik.app713744883.activities.ForgotPasswordActivity;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.stubserver.StubServers;
import com.zalvevik.app713744883.fragments.AddressSelectionFragment;
import com.zalvevik.app713744883.fragments.AddressSheet;
import com.zalvevik.app713744883.fragments.MyOrdersFragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.MyOrdersDetailsActivity;
import com.zalvevik.app713744883.stubserver.Catalog;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-up, profile, orders, addresses and sign-out, from the app's start. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The servers for the current test; assertions read customer records from their catalog by
     * e-mail.
     */
    private StubServers servers;
    /**
     * Null until startApp runs; JUnit builds a fresh instance per test method, so each test begins
     * without it.
     */
    private Intent menu;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
        servers.appServer.setMode("normal", null); // past the trial check, as a test may
    }

    /** The app's start: the launcher reads the app details and names the menu to open. */
    private void startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher starts the menu only after its request completes, so this polls; peek
        // leaves the intent queued for getNextStartedActivity to take.
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        menu = shadowOf(splash).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(servers);
    }

    /**
     * Throws if no view with that id is under form, or if the view found is not an EditText.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private LoginActivity logIn(String email, String password) throws Exception {
        // Ensures the splash screen has run once in this test before the login screen opens.
        if (menu == null) startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editTxt_edit_username, email);
        type(login.getWindow().getDecorView(), R.id.editTxt_password, password);
        // The click only sends the request; callers wait for the screen to finish or for a toast.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The login screen's register button, the default form filled with values and sent. */
    private LoginRegisterActivity register(String... values) throws Exception {
        // Runs the splash screen every time, even when menu is already set.
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        // The register button starts LoginRegisterActivity; that intent is reused below so the new
        // screen gets its extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        // The form rows are added after the screen loads, so this waits until at least five exist,
        // the count of values the tests pass.
        TestApp.waitFor(() -> form.getChildCount() >= 5);
        // Each value goes to the ui_editText of the child at the same index, so value order must
        // match row order; more values than rows would throw.
        for (int i = 0; i < values.length; i++) type(form.getChildAt(i), R.id.ui_editText, values[i]);
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    @Test
    public void registerMakesACustomerInTheStore() throws Exception {
        LoginRegisterActivity register = register("Ann", "Lee", "ann@example.com", "pass12345", "pass12345");
        // The customer record and the screen's finish arrive asynchronously, so both are polled
        // together.
        TestApp.waitFor(() -> servers.catalog.customerByEmail("ann@example.com") != null && register.isFinishing());
        assertEquals("Ann", servers.catalog.customerByEmail("ann@example.com").get("firstName"));
        // A successful registration returns 10 under the "register" extra.
        assertEquals(10, shadowOf(register).getResultIntent().getIntExtra("register", 0));
    }

    @Test
    public void registerRefusesAConfirmationThatDiffers() throws Exception {
        LoginRegisterActivity register = register("Lyng", "Berg", "lyng@example.com", "Lyng-4711", "Lyng-4712");
        // The check runs before any request, so the toast holds the app's own string rather than a
        // store message.
        assertEquals(register.getString(R.string.unmatch_password_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, register.findViewById(R.id.btn_register).getVisibility()); // nothing sent
    }

    private MainActivityContainer open(String container, String name) throws Exception {
        // The feature details are a JSON string built by concatenation, so container and name must
        // not contain quotes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityContainer.class)
                .putExtra("feature_details", "{\"container_id\":\"" + container + "\",\"feature_name\":\"" + name + "\"}");
        return Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Signs in as the seeded customer, waits for the login screen to finish, then opens container
     * "5"; the name view may be missing or empty at first, so this polls until it exists and shows
     * the full name.
     */
    private MainActivityContainer loggedInProfile() throws Exception {
        LoginActivity login = logIn("jane@example.com", "secret123");
        TestApp.waitFor(login::isFinishing);
        MainActivityContainer profile = open("5", "My Account");
        TestApp.waitFor(() -> text(profile, R.id.textview_user_name) != null
                && text(profile, R.id.textview_user_name).getText().toString().equals("Jane Doe"));
        return profile;
    }

    @Test
    public void loginWithEmailAndPasswordShowsTheProfile() throws Exception {
        MainActivityContainer profile = loggedInProfile();
        assertEquals(View.GONE, profile.findViewById(R.id.relative_myprofile_login).getVisibility());
        // The card's title is "Order #" followed by that order's orderNumber.
        String newest = "Order #" + ((Map<String, Object>) servers.catalog.orders.get(2)).get("orderNumber"); // the latest order's card
        TestApp.waitFor(() -> newest.equals(text(profile, R.id.textview_orderId).getText().toString()));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheStoresError() throws Exception {
        LoginActivity login = logIn("jane@example.com", "wrong-pass");
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the store's error text, not an app string, and the login screen stays
        // open.
        assertEquals("Unidentified customer", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void editProfileChangesTheNameInTheStoreAndTheDrawerHeader() throws Exception {
        startApp();
        // The drawer is opened before login so the test can check that a screen already running
        // picks up the new name.
        org.robolectric.android.controller.ActivityController<MainMenuTypeSeven> drawer = Robolectric.buildActivity(MainMenuTypeSeven.class, menu).setup();
        // The returned profile is not used; the call is only for the signed-in state.
        loggedInProfile();
        MainActivityContainer edit = open("edit_profile_info", "Edit profile");
        type(edit.getWindow().getDecorView(), R.id.first_name_input, "Janet");
        edit.findViewById(R.id.save_button).performClick();
        TestApp.waitFor(edit::isFinishing);
        assertEquals("Janet", servers.catalog.customerByEmail("jane@example.com").get("firstName"));
        // The header joins first and last name with a space.
        TestApp.waitFor(() -> text(drawer.get(), R.id.drawer_7_header_title_textView).getText().toString().equals("Janet Doe"));
        // Ends the drawer's lifecycle inside the test.
        drawer.pause().stop().destroy();
    }

    @Test
    public void myOrdersListsPageByPageAndOpensOne() throws Exception {
        // The test relies on additions to this list being served by the store, as the waits below
        // show.
        List<Map<String, Object>> orders = Catalog.orders(servers.catalog.customerByEmail("jane@example.com"));
        // Twenty copies of the first order, with gids 9000 to 9019 and names "#90" to "#919", so
        // the list spans more than one page.
        for (int i = 0; i < 20; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(orders.get(0));
            copy.put("id", Catalog.gid("Order", 9000 + i));
            copy.put("name", "#9" + i);
            orders.add(copy);
        }
        loggedInProfile();
        MainActivityContainer list = open("CONTAINER_MY_ORDERS", "My Orders");
        RecyclerView rows = list.findViewById(R.id.recyclerview_track_order);
        TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 20);
        int first = rows.getAdapter().getItemCount();
        // Scrolling far past the end reaches the last row, which must load a further page so the
        // count grows.
        rows.scrollBy(0, 100000);
        TestApp.waitFor(() -> rows.getAdapter().getItemCount() > first);
        // Back at the top, the looper is idled so row 0 is laid out; without that
        // findViewHolderForAdapterPosition can return null.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_myorder_cell).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MyOrdersDetailsActivity.class.getName(), next.getComponent().getClassName());
        MyOrdersDetailsActivity details = Robolectric.buildActivity(MyOrdersDetailsActivity.class, next).setup().get();
        // findText matches a substring, so any text containing "Order #" passes.
        assertTrue(findText(details.getWindow().getDecorView(), "Order #"));
    }

    @Test
    public void profileShowsTheCustomersDefaultAddress() throws Exception {
        MainActivityContainer profile = loggedInProfile();
        TestApp.waitFor(() -> text(profile, R.id.textview_address).isShown());
        assertEquals("1 Main Street", text(profile, R.id.textview_address).getText().toString()); // no "null" for the empty address2
        // The city line joins city and zip with a single space.
        assertEquals("Springfield 62701", text(profile, R.id.textview_city).getText().toString());
        // The empty-address placeholder is hidden once a default address exists.
        assertEquals(View.GONE, profile.findViewById(R.id.empty_address_RelativeLayout).getVisibility());
    }

    @Test
    public void addressIsAddedAndListed() throws Exception {
        MainActivityContainer profile = loggedInProfile();
        profile.findViewById(R.id.btn_add_address).performClick();
        // Idling lets the fragment transaction run so the address sheet is added before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        ViewGroup root = (ViewGroup) sheet.getView();
        // The nine values go to the first nine EditTexts in tree order, so they must follow the
        // sheet's field order; empty strings leave optional fields blank.
        String[] values = {"Jane", "Doe", "9 Elm Road", "", "Springfield", "Illinois", "62702", "United States", ""};
        List<EditText> fields = new ArrayList<>();
        collect(root, fields);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        clickText(root, "Save");
        // The customer starts with one address here, so a count of 2 means the new one was stored.
        TestApp.waitFor(() -> Catalog.addresses(servers.catalog.customerByEmail("jane@example.com")).size() == 2);
        profile.findViewById(R.id.relative_view_more_address).performClick();
        TestApp.waitFor(() -> profile.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddressSelectionFragment && findText(f.getView(), "9 Elm Road")));
    }

    @Test
    public void afterADefaultChangeTheAddressCardEditsTheNewDefault() throws Exception {
        Map<String, Object> jane = servers.catalog.customerByEmail("jane@example.com");
        // The second address, gid 5002, is added before login, so the profile first shows the
        // original default, gid 5001.
        Catalog.addresses(jane).add(Catalog.address(Map.of("firstName", "Jane", "lastName", "Doe", "address1", "9 Elm Road",
                "city", "Springfield", "zip", "62702", "country", "United States"), Catalog.gid("MailingAddress", 5002)));
        MainActivityContainer profile = loggedInProfile();
        profile.findViewById(R.id.relative_view_more_address).performClick();
        TestApp.waitFor(() -> profile.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AddressSelectionFragment && findText(f.getView(), "9 Elm Road")));
        View list = profile.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AddressSelectionFragment).findFirst().get().getView();
        // clickText presses the first view in tree order whose text is exactly "Make default".
        clickText(list, "Make default");
        TestApp.waitFor(() -> "9 Elm Road".equals(text(profile, R.id.textview_address).getText().toString()));
        profile.findViewById(R.id.relative_edit_address_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddressSheet).findFirst().get().getView();
        List<EditText> fields = new ArrayList<>();
        collect(sheet, fields);
        // Index 2 is the street field, the same position the add form uses.
        assertEquals("9 Elm Road", fields.get(2).getText().toString());
        fields.get(2).setText("10 Elm Road");
        clickText(sheet, "Save");
        TestApp.waitFor(() -> "10 Elm Road".equals(text(profile, R.id.textview_address).getText().toString()));
        // The default id now points at the edited address, and gid 5001 keeps its street, so the
        // edit went to the new default and not to the first address.
        assertEquals("10 Elm Road", Catalog.byId(Catalog.addresses(jane), (String) jane.get("_defaultAddressId")).get("address1"));
        assertEquals("1 Main Street", Catalog.byId(Catalog.addresses(jane), Catalog.gid("MailingAddress", 5001)).get("address1"));
    }

    @Test
    public void logoutReturnsTheProfileToItsLoggedOutState() throws Exception {
        MainActivityContainer profile = loggedInProfile();
        profile.findViewById(R.id.relativelayout_logout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> profile.findViewById(R.id.relative_myprofile_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.relative_layout_userinfo).getVisibility());
    }

    @Test
    public void loginFromTheDrawerHeaderShowsTheCustomersNameInIt() throws Exception {
        startApp();
        org.robolectric.android.controller.ActivityController<MainMenuTypeSeven> opened = Robolectric.buildActivity(MainMenuTypeSeven.class, menu).setup();
        MainMenuTypeSeven drawer = opened.get();
        // Before any login the header shows the guest title.
        assertEquals(drawer.getString(R.string.guest_title), text(drawer, R.id.drawer_7_header_title_textView).getText().toString());
        // Clicking the header starts the login screen; its intent is reused so that screen gets
        // the extras.
        drawer.findViewById(R.id.drawer_7_header_title_LinearLayout).performClick();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login.getWindow().getDecorView(), R.id.editTxt_edit_username, "jane@example.com");
        type(login.getWindow().getDecorView(), R.id.editTxt_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // The drawer is not rebuilt, so this checks that the running header updates after the
        // login.
        TestApp.waitFor(() -> text(drawer, R.id.drawer_7_header_title_textView).getText().toString().equals("Jane Doe"));
        opened.pause().stop().destroy();
    }

    /** The app details' profile layout "35" picks ProfileFragment. */
    private MainActivityContainer profile35() throws Exception {
        // The app details are changed in place before the splash screen fetches them; every
        // feature with that id gets layout "35".
        for (Object f : (List<?>) servers.appServer.app().get("features")) {
            Map<String, Object> feature = (Map<String, Object>) f;
            if ("config_shop_profile".equals(feature.get("feature_id"))) feature.put("layout_id", "35");
        }
        LoginActivity login = logIn("jane@example.com", "secret123");
        TestApp.waitFor(login::isFinishing);
        MainActivityContainer profile = open("5", "My Account");
        TestApp.waitFor(() -> text(profile, R.id.profile_35_user_name) != null
                && text(profile, R.id.profile_35_user_name).getText().toString().equals("Jane Doe"));
        return profile;
    }

    @Test
    public void deleteAccountRemovesTheCustomerAndSignsOut() throws Exception {
        MainActivityContainer profile = profile35();
        profile.findViewById(R.id.btn_delete_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Compares the sheet's text content as CartJobsTest.texts renders it, message and button
        // label included.
        assertEquals("Your account and its details will be deleted. This cannot be undone.|Delete account|", CartJobsTest.texts(sheet));
        // The action button confirms the deletion.
        sheet.findViewById(R.id.action_button).performClick();
        TextView button = profile.findViewById(R.id.profile_35_login_button);
        // When signed out the button's label returns to the title_login string.
        TestApp.waitFor(() -> button.getText().toString().equals(profile.getString(R.string.title_login)));
        assertNull(servers.catalog.customerByEmail("jane@example.com"));
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileOrdersRowOpensMyOrdersWithTheCustomersOrders() throws Exception {
        MainActivityContainer profile = profile35();
        profile.findViewById(R.id.profile_35_my_order_relativeLayout).performClick();
        // The row starts a new container, built here from that intent; it must hold
        // MyOrdersFragment in main_frame_container.
        MainActivityContainer orders = Robolectric.buildActivity(MainActivityContainer.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertTrue(orders.getSupportFragmentManager().findFragmentById(R.id.main_frame_container) instanceof MyOrdersFragment);
        // Here only the number is searched, without any prefix.
        String newest = String.valueOf(((Map<String, Object>) servers.catalog.orders.get(2)).get("orderNumber"));
        TestApp.waitFor(() -> findText(orders.getWindow().getDecorView(), newest));
    }

    @Test
    public void profile35LogoutReturnsItToItsLoggedOutState() throws Exception {
        MainActivityContainer profile = profile35();
        String rows = CartJobsTest.texts(profile.findViewById(R.id.main_frame_container));
        // The joined text is also the failure message, so a failing run shows every row label.
        assertTrue(rows, rows.contains("|Edit profile|Change password|") && rows.contains("|My orders|Address|Favorites|Notifications|Delete account|"));
        TextView button = profile.findViewById(R.id.profile_35_login_button);
        button.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation's text is read from the platform dialog's message view.
        assertEquals("Are you sure you want to log out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> button.getText().toString().equals(profile.getString(R.string.title_login)));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_35_user_name).getVisibility());
    }

    @Test
    public void changePasswordChangesItInTheStore() throws Exception {
        MainActivityContainer profile = profile35();
        profile.findViewById(R.id.btn_change_password).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_password)).setText("newpass123");
        ((EditText) dialog.findViewById(R.id.editText_confirm_password)).setText("newpass123");
        dialog.findViewById(R.id.btnEdit_profile).performClick();
        // The catalog keeps the password in the record's "_password" field.
        TestApp.waitFor(() -> "newpass123".equals(servers.catalog.customerByEmail("jane@example.com").get("_password")));
    }

    /** Google sign-in through the stand-ins: the account picked, the result 9001 handed back. */
    private LoginActivity googleSignIn() throws Exception {
        // Unlike the one-argument form, this waits for the login screen to finish.
        LoginActivity login = googleSignIn("gina@example.com");
        TestApp.waitFor(login::isFinishing);
        return login;
    }

    private LoginActivity googleSignIn(String email) throws Exception {
        // The account is set statically for the sign-in flow and cleared in the finally block, so
        // later tests start without it.
        GoogleSignInAccount.setStandInAccount(
                new GoogleSignInAccount("g-1", "g-token", email, "Gina Ray", "Gina", "Ray"));
        try {
            if (menu == null) startApp();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.btnGoogle).performClick();
            IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
            // The sign-in button starts its picker for a result with request code 9001.
            assertEquals(9001, google.requestCode);
            // The result intent is empty, so the signed-in account has to come from the one set
            // above.
            shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
            return login;
        } finally {
            GoogleSignInAccount.setStandInAccount(null);
        }
    }

    @Test
    public void googleSignInMakesTheStoreCustomerAndSignsIn() throws Exception {
        googleSignIn();
        assertEquals("Gina", servers.catalog.customerByEmail("gina@example.com").get("firstName"));
        // Without a shop secret the app server records a password for the social e-mail.
        assertTrue(servers.appServer.socialPasswords.containsKey("gina@example.com"));
    }

    /** The e-mail of a customer who registered with a password: the store refuses to make it again, and the login says it failed. */
    @Test
    public void googleSignInOfAKnownEmailEndsInTheLoginFailure() throws Exception {
        LoginActivity login = googleSignIn("jane@example.com");
        // The failure shows as an AppCompat alert, so the test polls until the latest dialog is
        // one.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is the facebook_login_failed string even though the sign-in came from
        // Google.
        assertEquals(login.getString(R.string.facebook_login_failed), message.getText().toString());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void facebookSignInMakesTheStoreCustomerAndSignsIn() throws Exception {
        startApp();
        // Sets the user the Facebook login flow returns; the finally block clears all four values.
        com.facebook.login.LoginManager.setStandInUser("fb-1", "Finn", "Cole", "finn@example.com");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_button).performClick();
            TestApp.waitFor(login::isFinishing);
        } finally {
            com.facebook.login.LoginManager.setStandInUser(null, null, null, null);
        }
        assertEquals("Finn", servers.catalog.customerByEmail("finn@example.com").get("firstName"));
    }

    @Test
    public void multipassLoginSignsInWithTheShopsSecret() throws Exception {
        servers.catalog.shop().put("multipassSecret", "stub-multipass-secret"); // a shop with Multipass on: the app details send it
        LoginActivity login = googleSignIn();
        // A completed sign-in returns 10 under the "login" extra.
        assertEquals(10, shadowOf(login).getResultIntent().getIntExtra("login", 0));
        assertEquals("Ray", servers.catalog.customerByEmail("gina@example.com").get("lastName"));
        // With the shop secret present, no social password is recorded.
        assertTrue(servers.appServer.socialPasswords.isEmpty());
    }

    /** A sign-in integration's page hands the customer to the login screen's bridge; a page that a link led elsewhere can't. */
    @Test
    @SuppressWarnings("unchecked")
    public void signInIntegrationPageSignsInThroughTheBridge() throws Exception {
        servers.catalog.shop().put("multipassSecret", "stub-multipass-secret");
        ((List<Object>) servers.appServer.app().get("integrations")).add(new LinkedHashMap<>(Map.of(
                "type", "webview", "feature", "login", "position", "above_app_name", "value", "https://signin.example/")));
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup integrations = login.findViewById(R.id.layout_login_integration_linearlayout);
        TestApp.waitFor(() -> integrations.getChildCount() > 0);
        android.webkit.WebView web = integrations.getChildAt(0).findViewById(R.id.webview_1_webview);
        // The bridge is looked up by the JavaScript interface name the page calls.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        // With the page moved to another URL, the bridge call below must sign in no one, as the
        // final assertion checks.
        web.loadUrl("https://elsewhere.example/");
        bridge.getClass().getMethod("customerData", String.class).invoke(bridge, "{\"customer\":{\"email\":\"mal@example.com\",\"name\":\"Mal Ory\"}}");
        // Back on the integration's own URL, the same call signs the customer in; the second word
        // of the name becomes the last name.
        web.loadUrl("https://signin.example/");
        bridge.getClass().getMethod("customerData", String.class).invoke(bridge, "{\"customer\":{\"email\":\"ivy@example.com\",\"name\":\"Ivy Lane\"}}");
        TestApp.waitFor(() -> login.isFinishing() && servers.catalog.customerByEmail("ivy@example.com") != null);
        assertEquals("Lane", servers.catalog.customerByEmail("ivy@example.com").get("lastName"));
        assertNull(servers.catalog.customerByEmail("mal@example.com"));
    }

    @Test
    public void phoneNumberSignInAsksForTheProfileAndSignsIn() throws Exception {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup_with_phone_Button).performClick();
        IntentForResult phone = shadowOf(login).getNextStartedActivityForResult();
        // Phone sign-in starts its verification for a result with request code 1008.
        assertEquals(1008, phone.requestCode);
        // The verification screen is a container built from that intent.
        MainActivityContainer verify = Robolectric.buildActivity(MainActivityContainer.class, phone.intent).setup().get();
        List<EditText> fields = new ArrayList<>();
        collect(verify.getWindow().getDecorView(), fields);
        // The first EditText takes the phone number in international form.
        fields.get(0).setText("+15555550199");
        clickText(verify.getWindow().getDecorView(), "Continue");
        // Robolectric does not route results between activities built separately, so the verify
        // screen's result is handed to the login screen here.
        shadowOf(login).receiveResult(phone.intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // After verification a profile dialog asks for name and e-mail before signing in.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editText_firstname)).setText("Pat");
        ((EditText) sheet.findViewById(R.id.editText_lastname)).setText("Kim");
        ((EditText) sheet.findViewById(R.id.editText_email)).setText("pat@example.com");
        sheet.findViewById(R.id.btn_login).performClick();
        TestApp.waitFor(login::isFinishing);
        assertEquals("Pat", servers.catalog.customerByEmail("pat@example.com").get("firstName"));
    }

    @Test
    public void trackOrderListsTheCustomersOrdersFromTheProfile() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in the finally block for later tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Pacific/Auckland")); // a device ahead of UTC
        try {
            MainActivityContainer profile = loggedInProfile();
            profile.findViewById(R.id.relative_order_view_more).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            Activity track = Robolectric.buildActivity(TrackOrderActivity.class, next).setup().get();
            // On this screen the title is "Order " followed by "#" and the number.
            String newest = "#" + ((Map<String, Object>) servers.catalog.orders.get(2)).get("orderNumber");
            TestApp.waitFor(() -> findText(track.getWindow().getDecorView(), "Order " + newest));
            // The row date is rendered in the device zone; noon UTC plus twelve or more hours
            // falls on the next calendar day.
            assertTrue(CartJobsTest.texts(track.getWindow().getDecorView()), findText(track.getWindow().getDecorView(), "06 Jan 2024  ·  USD 45.00")); // 12:00 UTC on the 5th
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void guestCheckoutKeepsTheEmailAndReturnsLoginDone() throws Exception {
        startApp();
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isFromPlaceOrder", true).putExtra("is_guest_login", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromCart).setup().get();
        login.findViewById(R.id.checkoutAsGuestButton).performClick();
        IntentForResult guest = shadowOf(login).getNextStartedActivityForResult();
        // The guest screen is started for a result with request code 203.
        assertEquals(203, guest.requestCode);
        Activity guestScreen = Robolectric.buildActivity(GuestLoginActivity.class, guest.intent).setup().get();
        List<EditText> fields = new ArrayList<>();
        collect(guestScreen.getWindow().getDecorView(), fields);
        fields.get(0).setText("guest@example.com");
        clickText(guestScreen.getWindow().getDecorView(), "Continue to checkout");
        IntentForResult checkout = shadowOf(guestScreen).getNextStartedActivityForResult();
        // The entered e-mail travels to checkout in the "guest_email" extra.
        assertEquals("guest@example.com", checkout.intent.getStringExtra("guest_email"));
        shadowOf(guestScreen).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null); // backed out of the checkout: no login yet
        assertTrue(!guestScreen.isFinishing());
        // A successful checkout makes the guest screen set its own result, which is then handed
        // back to the login screen.
        shadowOf(guestScreen).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent());
        shadowOf(login).receiveResult(guest.intent, shadowOf(guestScreen).getResultCode(), shadowOf(guestScreen).getResultIntent());
        // The login screen reports the same 10 under "login" as a normal sign-in.
        assertEquals(10, shadowOf(login).getResultIntent().getIntExtra("login", 0));
    }

    @Test
    public void forgotPasswordAsksTheStoreToSendTheResetMail() throws Exception {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtView_forgot_password).performClick();
        // The forgot-password link starts ForgotPasswordActivity, built here from that intent.
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        List<EditText> fields = new ArrayList<>();
        collect(forgot.getWindow().getDecorView(), fields);
        fields.get(0).setText("jane@example.com");
        clickText(forgot.getWindow().getDecorView(), "Reset password");
        // The confirmation names the e-mail the reset was sent to.
        TestApp.waitFor(() -> findText(forgot.getWindow().getDecorView(), "We have sent an e-mail to jane@example.com"));
    }

    /**
     * Depth-first in child order, so list indexes follow the layout's order, which the tests rely
     * on when filling fields by position.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Matches exact text in depth-first order and returns the first match's performClick result
     * without searching further; callers ignore the result.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Depth-first search for any TextView whose text contains the given string; an empty string
     * matches the first TextView found.
     */
    private static boolean findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
