/*
 * Drives the cart screen and both checkout routes under Robolectric, against test servers that
 * setUp starts and tearDown stops for each test. Each test reaches the cart through container. It
 * first runs the launcher so the app details and the cart's page config are loaded, then opens the
 * cart container and keeps its controller in the shown field for later lifecycle steps. cartOfTwo
 * fills the cart with two lines, and texts flattens the visible text into a '|'-joined string that
 * most assertions match against. Settings the app reads at start are changed in the servers' maps
 * before container runs.
 */
package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.cart.ApplyCouponDialog;
import com.zalvevik.app713744883.cart.ShoppingCartFragment;
import com.zalvevik.app713744883.stubserver.StubServers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/** The cart, coupons and gift cards, checkout and the order confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CartJobsTest {
    /**
     * Fresh for each test. Helpers read and edit the app details, catalog and storefront through
     * this reference.
     */
    private StubServers servers;
    /**
     * Each container call overwrites it, so after several calls it holds the latest controller.
     * The order test later steps it through pause, stop, restart, start and resume, and the
     * invalid-coupon test recreates it.
     */
    private org.robolectric.android.controller.ActivityController<MainActivityContainer> shown; // the last container opened, to leave and come back to

    @Before
    public void setUp() throws Exception {
        // TestApp.start returns the running servers that tearDown later passes to TestApp.stop, so
        // every test runs between this pair.
        servers = TestApp.start();
        servers.appServer.setMode("normal", null); // past the trial check, as a test may
        // Clearing the LocalCart singleton keeps cartOfTwo's waits for exactly one and then two
        // lines meaningful. A line left over from an earlier test would mean the first wait never
        // sees size 1.
        CartManager.clearCart(privaza.android.baselib.model.LocalCart.getInstance()); // the process's cart outlives a test
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(servers);
    }

    /** From the app's start (the launcher loads the app details), a feature container. */
    private MainActivityContainer container(String id) throws Exception {
        // setup drives the launcher through create, start and resume. Its loading is finished once
        // it has started its next activity, which the wait below detects.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Popping the started intent clears the shadow's queue. The test never builds that screen;
        // it only needed the launch to finish loading.
        shadowOf(splash).getNextStartedActivity();
        // The start keeps the cart's page config, which the cart reads (a shopper takes longer to reach it).
        TestApp.waitFor(() -> new ecommerce.plobalapps.shopify.common.GetConfigHandler(splash, "cart", null).getConfig().object3 != null);
        // MainActivityContainer reads this JSON from the feature_details extra. Every cart test
        // passes container id 2, and the order test shows that id 1 comes back for the web
        // checkout.
        JSONObject feature = new JSONObject().put("container_id", id).put("feature_name", "Cart");
        Intent intent = new Intent().putExtra("feature_details", feature.toString());
        // setup brings the container to resumed. The controller, not just the activity, is kept so
        // tests can drive its lifecycle later.
        shown = Robolectric.buildActivity(MainActivityContainer.class, intent).setup();
        return shown.get();
    }

    private static Fragment current(MainActivityContainer a) {
        // The fragment that currently fills the container's main frame. Cart tests cast it to
        // ShoppingCartFragment, and they look it up again after the container returns or is
        // recreated.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
    }

    private static List<ShoppingCartItem> lines(MainActivityContainer a) {
        // Reads the lines from CartManager's instance for this context, the same store the cart
        // screen writes to. Waiting on its size therefore shows when an add has landed.
        return CartManager.getInstance(a).getCartItems();
    }

    /**
     * Collects shown text depth first, appending each shown TextView's text followed by '|'. A
     * shown but empty TextView still adds a lone '|', which is why assertions contain runs like
     * '|||'. Children of a hidden group are visited but report not shown, so they add nothing.
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Two lines, added through the cart screen's own add path. */
    private ShoppingCartFragment cartOfTwo(MainActivityContainer a) throws Exception {
        // The cart is taken as the container's current fragment, so the container must have been
        // opened with the cart's id.
        ShoppingCartFragment cart = (ShoppingCartFragment) current(a);
        // Each call passes a code, empty extras and a count. The counts (2 here, 1 below) match
        // the quantities later asserted for the first and second lines. The wait after each call
        // keeps the lines in this order.
        cart.sendAnalyticsEvent("2001", new LinkedHashMap<>(), 2, "", false);
        TestApp.waitFor(() -> lines(a).size() == 1);
        cart.sendAnalyticsEvent("2011", new LinkedHashMap<>(), 1, "", false);
        TestApp.waitFor(() -> lines(a).size() == 2);
        // Waiting on the drawn text as well as the store means callers see the second line on
        // screen, not only in CartManager.
        TestApp.waitFor(() -> texts(cart.getView()).contains("Linen Summer Shirt"));
        return cart;
    }

    private static String total(ShoppingCartFragment cart) {
        // Reads the drawn total label, for example 'Total: $85.00' for two at $20.00 plus one at
        // $45.00.
        return ((TextView) cart.getView().findViewById(R.id.total_amount_text)).getText().toString();
    }

    private static View row(ViewGroup list, String name) {
        // Returns the first direct child whose flattened text begins with the name, so the name
        // must be the row's leading text. A RecyclerView's children are only its laid-out rows.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).startsWith(name)) return list.getChildAt(i);
        // When no row matches, the test fails with the searched name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void cartShowsLinesAndTotals() throws Exception {
        // container("2") opens the empty cart before cartOfTwo fills it.
        ShoppingCartFragment cart = cartOfTwo(container("2"));
        // This local string shadows the field of the same name.
        String shown = texts(cart.getView());
        // Each row shows the name, the variant, two empty shown texts, the quantity and the line
        // price. Here $40.00 is 2 × $20.00.
        assertTrue(shown, shown.contains("Classic Cotton T-Shirt|S / White|||Qty: 2|$40.00"));
        assertTrue(shown, shown.contains("Linen Summer Shirt|M|||Qty: 1|$45.00"));
        assertTrue(cart.getView().findViewById(R.id.total_amount_text).isShown());
        // $85.00 is $40.00 + $45.00, the sum of both line prices.
        assertEquals("Total: $85.00", total(cart));
        assertEquals("Place order", ((TextView) cart.getView().findViewById(R.id.action_button)).getText().toString());
    }

    /** The coupon row shows only where the cart's page config turns coupons on (the stand-in's does). */
    @SuppressWarnings("unchecked")
    @Test
    public void couponRowFollowsTheCartsConfig() throws Exception {
        ((java.util.Map<String, Object>) ((java.util.Map<String, Object>) servers.appServer.app().get("page_configs")).get("cart"))
                .put("has_discount_coupon", false);
        // The config edit above happens before container, because the launcher started inside
        // container is what loads the page configs.
        ShoppingCartFragment cart = cartOfTwo(container("2"));
        assertEquals("Total: $85.00", total(cart));
        // The total still shows while the coupon row is hidden, so turning coupons off hides that
        // row without hiding the total.
        assertTrue(!cart.getView().findViewById(R.id.layout_coupon_code).isShown());
    }

    @Test
    public void changeQuantityAndRemoveLine() throws Exception {
        MainActivityContainer a = container("2");
        ShoppingCartFragment cart = cartOfTwo(a);
        // Rows are found by their leading product name rather than by position.
        androidx.recyclerview.widget.RecyclerView list = cart.getView().findViewById(R.id.cart_recycler_view);
        row(list, "Classic").findViewById(R.id.txt_edit_item).performClick();
        // The edit button opens a list dialog, which is the latest alert dialog Robolectric
        // recorded.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The entry at index 2 sets the quantity to 3, as asserted below. The total becomes 3 ×
        // $20.00 + $45.00 = $105.00.
        shadowOf(dialog).clickOnItem(2);
        TestApp.waitFor(() -> total(cart).equals("Total: $105.00"));
        // Index 0 is the first line added, the one that had two units.
        assertEquals(3, lines(a).get(0).getQuantity());
        row(list, "Linen").findViewById(R.id.txt_remove_item).performClick();
        // Removing the $45.00 line leaves one line at 3 × $20.00 = $60.00.
        TestApp.waitFor(() -> lines(a).size() == 1 && total(cart).equals("Total: $60.00"));
        assertTrue(!texts(cart.getView()).contains("Linen Summer Shirt"));
        // Removing the last line switches the screen to its empty state.
        row(list, "Classic").findViewById(R.id.txt_remove_item).performClick();
        TestApp.waitFor(() -> texts(cart.getView()).contains("Your cart is empty"));
        // With no lines no 'Total' text is shown at all.
        assertTrue(texts(cart.getView()), !texts(cart.getView()).contains("Total"));
    }

    /** Place order opens the store's checkout page in the web checkout, paid there (address, rate, pay, as the shopper does there); Robolectric runs no page script, so the thank-you page's bridge call is made here. Back in the cart, it is empty. */
    @Test
    public void orderConfirmationShowsTheStandInsOrderAndEmptiesTheCart() throws Exception {
        MainActivityContainer a = container("2");
        ShoppingCartFragment cart = cartOfTwo(a);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2)); // past the double-tap guard
        // With the app details unchanged, Place order starts another container rather than a
        // native checkout screen.
        cart.getView().findViewById(R.id.action_button).performClick();
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("1", new JSONObject(started.getStringExtra("feature_details")).getString("container_id")); // the web checkout
        // The web container is built from the exact intent the cart started, so it carries the
        // same feature details.
        MainActivityContainer web = Robolectric.buildActivity(MainActivityContainer.class, started).setup().get();
        // The container's WebView is found by type anywhere under the decor view.
        android.webkit.WebView view = find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        // Loading is asynchronous, so the test waits until the shadow records a URL.
        TestApp.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(servers.storefront.shopDomain() + "/checkouts/"));
        // Dropping the query leaves the bare checkout page: for example '.../checkouts/abc?key=1'
        // becomes '.../checkouts/abc', and its last segment 'abc' is the token.
        String page = android.net.Uri.parse(shadowOf(view).getLastLoadedUrl()).buildUpon().clearQuery().toString();
        String token = page.substring(page.lastIndexOf('/') + 1);
        // One GraphQL request sets the shipping address and the express rate on the storefront
        // server, keyed by the token as checkoutId. This does by hand what the page would do.
        servers.storefront.execute("mutation{checkoutShippingAddressUpdateV2(checkoutId:\"" + token + "\",shippingAddress:{firstName:\"Ann\",lastName:\"Lee\","
                + "address1:\"1 Main St\",city:\"Austin\",province:\"TX\",country:\"United States\",zip:\"73301\"}){checkout{id}}"
                + " checkoutShippingLineUpdate(checkoutId:\"" + token + "\",shippingRateHandle:\"express\"){checkout{id}}}", null);
        // completeCheckout returns the order as a map. Its name is what the confirmation screen
        // must show.
        String order = (String) servers.storefront.completeCheckout(token, "ann@example.com").get("name");
        // The thank-you page is fetched straight from the server, so its script text can be read.
        String thanks = new String(new java.net.URL(page + "/thank_you").openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Group 1 captures the JSON literal assigned to r, and group 2 the name of the bridge
        // method the page calls. Together they let the test replay that call.
        java.util.regex.Matcher js = java.util.regex.Pattern.compile("var r=(.*?);.*AndroidBridge\\.(\\w+)\\(JSON").matcher(thanks);
        assertTrue(thanks, js.find());
        // The object the app registered in the WebView under the name AndroidBridge.
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidBridge");
        // Saved so the checkout page can be loaded again after the detour.
        String checkoutPage = shadowOf(view).getLastLoadedUrl();
        view.loadUrl("https://elsewhere.example/"); // a link led off the store: that page's call is refused
        // Invoking the method by reflection with the captured JSON mirrors the page script's call.
        // While an off-store URL is loaded, the call must have no effect.
        bridge.getClass().getMethod(js.group(2), String.class).invoke(bridge, js.group(1));
        // Five seconds of main-looper time let any posted handling run before the check that the
        // container stayed open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(!web.isFinishing());
        // Back on the checkout page, the same call is accepted and the container finishes.
        view.loadUrl(checkoutPage);
        bridge.getClass().getMethod(js.group(2), String.class).invoke(bridge, js.group(1));
        TestApp.waitFor(web::isFinishing);
        // The web container's result is handed back to the cart container, which reacts by
        // starting the confirmation activity.
        shadowOf(a).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(com.zalvevik.app713744883.activities.OnePageCheckoutActivity.class.getName(), next.getComponent().getClassName());
        View confirm = Robolectric.buildActivity(com.zalvevik.app713744883.activities.OnePageCheckoutActivity.class, next)
                .setup().get().getWindow().getDecorView();
        // Waits until the confirmation shows the order name that completeCheckout returned.
        TestApp.waitFor(() -> texts(confirm).contains("Order number " + order));
        // $85.00 plus $15.00 Express gives $100.00 with no tax line. The address and method are
        // the ones set by the mutation above.
        assertTrue(texts(confirm), texts(confirm).contains("|ann@example.com|") // a guest's order: no View order; Express shipping, no tax
                && texts(confirm).contains("|Subtotal|$85.00|Shipping|$15.00|Total|$100.00|Shipping address|Ann Lee, 1 Main St, Austin, TX, United States, 73301|"
                + "Shipping method|Express|Need help?|Contact us|Continue shopping|"));
        // A placed order empties the cart store.
        TestApp.waitFor(() -> lines(a).isEmpty());
        // Replaying the lifecycle lets the cart fragment refresh as it would when the user comes
        // back.
        shown.pause().stop().restart().start().resume(); // back from the confirmation to the cart
        TestApp.waitFor(() -> texts(current(a).getView()).contains("Your cart is empty"));
        // The old count of 3 items must not survive the refresh.
        assertTrue(texts(current(a).getView()), !texts(current(a).getView()).contains("3 items"));
    }

    /** checkout_version other than "web" in the app details: the cart's native route, the single-page checkout. */
    private View singlePage() throws Exception {
        // The guest route. The overload below can sign in first.
        return singlePage(false);
    }

    /**
     * checkout_version is set before container, so the launcher loads it with the app details and
     * the native route is chosen.
     */
    @SuppressWarnings("unchecked")
    private View singlePage(boolean signedIn) throws Exception {
        ((java.util.Map<String, Object>) servers.appServer.app().get("settings")).put("checkout_version", "version_1");
        MainActivityContainer a = container("2");
        if (signedIn) { // Jane, through the login screen
            // Logging in through the real screen stores the session the checkout then uses. The
            // activity finishing marks the login as done.
            com.zalvevik.app713744883.activities.LoginActivity login = Robolectric.buildActivity(com.zalvevik.app713744883.activities.LoginActivity.class).setup().get();
            ((TextView) login.findViewById(R.id.editTxt_edit_username)).setText("jane@example.com");
            ((TextView) login.findViewById(R.id.editTxt_password)).setText("secret123");
            login.findViewById(R.id.btn_login).performClick();
            TestApp.waitFor(login::isFinishing);
        }
        ShoppingCartFragment cart = cartOfTwo(a);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2)); // past the double-tap guard
        // With the native route chosen, Place order starts SinglePageCheckoutActivity directly, as
        // the next assertion checks.
        cart.getView().findViewById(R.id.action_button).performClick();
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(com.zalvevik.app713744883.activities.SinglePageCheckoutActivity.class.getName(), started.getComponent().getClassName());
        View page = Robolectric.buildActivity(com.zalvevik.app713744883.activities.SinglePageCheckoutActivity.class, started).setup().get().getWindow().getDecorView();
        // 3 items is the quantity sum 2 + 1. Seeing it means the checkout built from the cart has
        // loaded.
        TestApp.waitFor(() -> texts(page).contains("3 items|Total: USD 85.00|")); // the checkout the stand-in made of the cart
        return page;
    }

    private static String amountToPay(View page) {
        // The amount still to pay after any gift card, as opposed to the order total line.
        return ((TextView) page.findViewById(R.id.summary_order_details_total_value_TextView)).getText().toString();
    }

    /** The coupon sheet of the single-page checkout, with the code typed and applied. */
    private static void applySinglePageCoupon(View page, String code) {
        // The coupon row opens a dialog, which is the latest one recorded.
        page.findViewById(R.id.layout_coupon_code).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.coupon_edit_text)).setText(code);
        sheet.findViewById(R.id.apply_button).performClick();
    }

    @Test
    public void singlePageCheckoutOpensWhenTheAppDetailsChooseIt() throws Exception {
        View page = singlePage();
        // Lines read as name (variant), then quantity × unit price: 2 × 20.00 and 1 × 45.00.
        assertTrue(texts(page), texts(page).contains("Classic Cotton T-Shirt (S / White)\n2 × 20.00|Linen Summer Shirt (M)\n1 × 45.00|"));
        assertTrue(texts(page), texts(page).contains("Subtotal: USD 85.00|Amount to pay|USD 85.00|Place order|"));
    }

    @Test
    public void singlePageGiftCardLowersTheAmountToPayUntilRemoved() throws Exception {
        View page = singlePage();
        // The gift card row opens its own dialog. Its first EditText and first Button are found by
        // type.
        page.findViewById(R.id.layout_gift_card).performClick();
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(sheet, android.widget.EditText.class).setText("GIFT12345678");
        find(sheet, android.widget.Button.class).performClick();
        TestApp.waitFor(() -> amountToPay(page).equals("USD 35.00")); // $85.00 less the card's $50.00 balance, by the stand-in
        // The card shows masked to its last four digits, with the amount taken off.
        assertTrue(texts(page), texts(page).contains("Gift card ****5678: -USD 50.00|"));
        // Removing the card restores the full $85.00 and drops the masked number.
        page.findViewById(R.id.payment_options_gift_remove).performClick();
        TestApp.waitFor(() -> amountToPay(page).equals("USD 85.00"));
        assertTrue(texts(page), !texts(page).contains("****5678"));
    }

    /** The cart shows only its own text for a refused code; here the store's own message is shown. */
    @Test
    public void singlePageInvalidCouponShowsTheStoresMessage() throws Exception {
        View page = singlePage();
        applySinglePageCoupon(page, "NOPE");
        // A refused code opens an AppCompat AlertDialog on top of the sheet.
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message prefixes the field name to the store's own error text.
        assertEquals("Discount code Unable to find a valid discount matching the code entered", message.getText().toString());
        // A refused code leaves the amount to pay unchanged.
        assertEquals("USD 85.00", amountToPay(page));
    }

    /** Without a chosen shipping rate the rate check finds none to lose (the stand-in has no rates before an address). */
    @Test
    public void singlePageValidCouponLowersTheTotalUntilRemoved() throws Exception {
        View page = singlePage();
        applySinglePageCoupon(page, "WELCOME10");
        TestApp.waitFor(() -> texts(page).contains("Total: USD 76.50|")); // 10% off $85.00, taken off by the stand-in
        assertTrue(texts(page), texts(page).contains("Discount code|WELCOME10|"));
        // The selected-coupon icon removes the code. The total goes back up and the row returns to
        // its prompt.
        page.findViewById(R.id.img_coupon_select).performClick();
        TestApp.waitFor(() -> texts(page).contains("Total: USD 85.00|") && texts(page).contains("Apply a discount code|"));
    }

    /** The signed-in customer's default address reaches the checkout: the stand-in's rates for it are listed and the chosen one is added. */
    @Test
    public void singlePageListsTheRatesOfTheCustomersAddressAndAddsTheChosenOne() throws Exception {
        View page = singlePage(true);
        // Rates are listed once the signed-in customer's address has reached the checkout.
        androidx.recyclerview.widget.RecyclerView rates = page.findViewById(R.id.shipping_rates_list_recylerView);
        TestApp.waitFor(() -> texts(rates).equals("○ Standard: USD 5.00|○ Express: USD 15.00|")); // the US rates; $85.00 is short of free shipping
        // Child 1 is the second rate, Express at $15.00: $85.00 + $15.00 = $100.00.
        rates.getChildAt(1).performClick();
        TestApp.waitFor(() -> texts(page).contains("Total: USD 100.00|"));
        assertTrue(texts(page), texts(page).contains("Shipping method|Express|USD 15.00|"));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns v itself if it is of the type, else the first match depth first, else null.
        // Unlike CatalogJobsTest's find, it does not check visibility.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { T w = find(((ViewGroup) v).getChildAt(i), type); if (w != null) return w; }
        return null;
    }

    /** The coupon sheet opened from the cart's own coupon row, with the code typed and applied. */
    private static ApplyCouponDialog applyCoupon(ShoppingCartFragment cart, String code) throws Exception {
        cart.getView().findViewById(R.id.layout_coupon_code).performClick();
        // The sheet is added asynchronously as a child fragment tagged CarPg-, so the test waits
        // for the fragment and then for its view.
        TestApp.waitFor(() -> cart.getChildFragmentManager().findFragmentByTag("CarPg-") != null);
        ApplyCouponDialog sheet = (ApplyCouponDialog) cart.getChildFragmentManager().findFragmentByTag("CarPg-");
        TestApp.waitFor(() -> sheet.getView() != null);
        ((TextView) sheet.getView().findViewById(R.id.coupon_edit_text)).setText(code);
        sheet.getView().findViewById(R.id.apply_button).performClick();
        return sheet;
    }

    @Test
    public void validCouponLowersTheTotalUntilRemoved() throws Exception {
        ShoppingCartFragment cart = cartOfTwo(container("2"));
        // The coupon row's first child is its label.
        TextView label = (TextView) ((ViewGroup) cart.getView().findViewById(R.id.layout_coupon_code)).getChildAt(0);
        // The cast needs the root background to be a plain ColorDrawable.
        int background = ((android.graphics.drawable.ColorDrawable) cart.getView().findViewById(R.id.cart_root_layout).getBackground()).getColor();
        // The label reads the prompt, and its colour differs from the background so it can be
        // seen.
        assertTrue("Apply a discount code".contentEquals(label.getText()) && label.getCurrentTextColor() != background);
        ApplyCouponDialog sheet = applyCoupon(cart, "WELCOME10");
        TestApp.waitFor(() -> total(cart).equals("Total: $76.50")); // 10% off $85.00, taken off by the stand-in
        // The sheet closes itself after a successful apply.
        TestApp.waitFor(() -> !sheet.isAdded());
        // The applied code is kept as the description of Cart's static config.
        assertEquals("WELCOME10", ecommerce.plobalapps.shopify.buy3.model.Cart.getConfig().description);
        ecommerce.plobalapps.shopify.common.SDKUtility sdk = ecommerce.plobalapps.shopify.common.SDKUtility.getInstance(cart.requireContext());
        // The SDK's checkout must also reach 76.50. compareTo ignores scale, so 76.5 and 76.50
        // both match.
        TestApp.waitFor(() -> sdk.getCheckoutNew() != null && sdk.getCheckoutNew().totalPrice.compareTo(new java.math.BigDecimal("76.50")) == 0);
        assertEquals("Total: $76.50", total(cart));
        // The remove icon is waited on, since it shows after the code is applied.
        TestApp.waitFor(() -> cart.getView().findViewById(R.id.img_coupon_select).isShown());
        cart.getView().findViewById(R.id.img_coupon_select).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog removes the code. The total returns to $85.00 and the prompt row
        // shows again.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> total(cart).equals("Total: $85.00") && cart.getView().findViewById(R.id.layout_coupon_code).isShown());
    }

    @Test
    public void invalidCouponShowsTheStoresError() throws Exception {
        ShoppingCartFragment cart = cartOfTwo(container("2"));
        ApplyCouponDialog sheet = applyCoupon(cart, "NOPE");
        // The error is set on the sheet's text input layout.
        com.google.android.material.textfield.TextInputLayout input = sheet.getView().findViewById(R.id.coupon_input_layout);
        // getError can be null or empty before the reply arrives, so both are waited out.
        TestApp.waitFor(() -> input.getError() != null && input.getError().length() > 0);
        // The field shows the app's own failure string rather than the store's message.
        assertEquals(cart.getString(R.string.msg_apply_coupon_failure), input.getError().toString());
        // The store's message goes to the app server's error reports instead.
        TestApp.waitFor(() -> servers.appServer.errorReports.toString().contains("Unable to find a valid discount matching the code entered"));
        assertEquals("Total: $85.00", total(cart));
        shown.recreate(); // the screen turns with the sheet up: the screen comes back with the cart
        // After recreate, shown.get() returns the new activity, so the fragment is looked up again
        // instead of reusing the old cart reference.
        TestApp.waitFor(() -> current(shown.get()).getView() != null && texts(current(shown.get()).getView()).contains("Total: $85.00"));
    }

    /** The single-page checkout's payment row opens the card form; good values pay through the store's card vault and the order shows. */
    @Test
    public void cardPaymentPlacesTheOrder() throws Exception {
        View page = singlePage(true);
        servers.catalog.shop().put("taxRate", "0.005"); // a tax below one dollar, taxes not included
        androidx.recyclerview.widget.RecyclerView rates = page.findViewById(R.id.shipping_rates_list_recylerView);
        // Both rates must be listed before one is picked.
        TestApp.waitFor(() -> rates.getChildCount() == 2);
        // Standard at $5.00 gives 85.00 + 5.00 = 90.00. The asserted tax of $0.45 equals 0.005 ×
        // 90.00, bringing the total to 90.45.
        rates.getChildAt(0).performClick();
        TestApp.waitFor(() -> texts(page).contains("Total: USD 90.45|"));
        page.findViewById(R.id.layout_payment_view).performClick();
        // The checkout activity is the payment row's context, and it is what started the card
        // form.
        android.app.Activity checkout = (android.app.Activity) page.findViewById(R.id.layout_payment_view).getContext();
        Intent started = shadowOf(checkout).getNextStartedActivity();
        com.zalvevik.app713744883.activities.CardDetailsActivity card =
                Robolectric.buildActivity(com.zalvevik.app713744883.activities.CardDetailsActivity.class, started).setup().get();
        ((TextView) card.findViewById(R.id.editTxt_card_number)).setText("4242424242424242");
        ((TextView) card.findViewById(R.id.editTxt_card_firstname)).setText("Jane");
        ((TextView) card.findViewById(R.id.editTxt_card_lastname)).setText("Doe");
        ((TextView) card.findViewById(R.id.EditText_cvv)).setText("123");
        card.findViewById(R.id.btn_pay_now).performClick(); // the year is still 2019
        // The date problem appears as a dialog holding a list view, which the test waits for.
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.updatecart_listview) != null);
        android.app.Dialog expired = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Populating the ListView creates its rows as child views, so texts can read them.
        shadowOf((android.widget.ListView) expired.findViewById(R.id.updatecart_listview)).populateItems();
        assertTrue(texts(expired.getWindow().getDecorView()), texts(expired.getWindow().getDecorView()).contains("Expiry date|The card has expired|"));
        // The header button closes the dialog.
        expired.findViewById(R.id.header_msg_Button).performClick();
        ((android.widget.Spinner) card.findViewById(R.id.expiry_year_sp)).setSelection(80); // 2099
        // With a later year picked in the spinner above, paying goes through and the card form
        // finishes.
        card.findViewById(R.id.btn_pay_now).performClick();
        TestApp.waitFor(card::isFinishing);
        // The card form's result goes back to the checkout, which starts the confirmation.
        shadowOf(checkout).receiveResult(started, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        View confirm = Robolectric.buildActivity(com.zalvevik.app713744883.activities.OnePageCheckoutActivity.class,
                shadowOf(checkout).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        // The last order stored in the catalog is the one just paid.
        java.util.Map<String, Object> order = servers.catalog.orders.get(servers.catalog.orders.size() - 1); // the stand-in's order of the paid checkout
        TestApp.waitFor(() -> texts(confirm).contains("Order number " + order.get("name")));
        assertTrue(texts(confirm), texts(confirm).contains("|Tax|$0.45|") && texts(confirm).contains("|$90.45|")); // $85.00, $5.00 Standard shipping and the tax
    }
}
