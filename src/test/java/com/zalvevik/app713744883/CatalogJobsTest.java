/*
 * Drives the home screen, product lists, search, product pages, variants, the cart and the
 * wishlist under Robolectric, against test servers started before and stopped after each test.
 * Most tests begin with startMenu or searchFor, which run the launcher so the app details are
 * loaded; tests that change those details edit the servers' maps first. Static state that outlives
 * a test, such as the menu's fragment stack, the wishlist and the home's product paging, is
 * cleared in setUp or in the test that needs it. The view helpers walk view trees depth first:
 * texts flattens shown text with '|', while withText, find, clickableIn and clickable locate views
 * to click. The local waitFor moves the main looper's clock on at every check so that delayed
 * posts run.
 */
package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.utils.CartManager;
import com.zalvevik.app713744883.fragments.HomeFragment;
import com.zalvevik.app713744883.fragments.HomeFragment2;
import com.zalvevik.app713744883.fragments.VariantChooserFragment;
import com.zalvevik.app713744883.stubserver.Catalog;
import com.zalvevik.app713744883.stubserver.StubServers;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home, product listing, search, variants and cart, product details, wishlist. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogJobsTest {
    /**
     * Fresh for each test. Tests edit its app details and catalog maps in place before the app
     * reads them.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
        servers.appServer.setMode("normal", null); // past the trial check, as a test may
        // The menu's fragment stack is static: the last test's activity is gone.
        privaza.android.baselib.utils.AppState.fragmentStack.clear();
        CartManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clearWishList(); // the process's wishlist outlives a test
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(servers);
        // Cleared again after the servers stop, so the next test starts with an empty stack.
        privaza.android.baselib.utils.AppState.fragmentStack.clear();
    }

    /** From the launcher to the main menu it opens. */
    private FragmentActivity startMenu() throws Exception {
        // setup runs the launcher to resumed. It has finished loading once it starts its next
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> c = (Class<? extends FragmentActivity>) Class.forName(next.getComponent().getClassName());
        // The next screen's class is read from the intent, so whichever menu activity the app
        // details choose is built with that same intent.
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** TestApp.waitFor, with the main looper's clock moving on, so delayed posts run. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each check first idles the main looper for 100 ms of its clock, so work posted with a
        // delay of up to that much has run before the condition is read. Work delayed by 1 s runs
        // after about ten checks.
        TestApp.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * The same flattening as in CartJobsTest: each shown TextView's text followed by '|', depth
     * first.
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String screen(Activity a) {
        // Covers the activity's own window only. Dialog text lives in other windows and is read
        // through their decor views.
        return texts(a.getWindow().getDecorView());
    }

    /** Both home layouts (HomeFragment2, HomeFragment) show the app details' banners: the first opens its collection, the second its product. */
    @SuppressWarnings("unchecked")
    @Test
    public void homeShowsConfiguredBannersAndShelves() throws Exception {
        // Layout id "1" must give HomeFragment and layout_id_home_2 must give HomeFragment2, as
        // the assertion below checks.
        for (String layout : new String[] {"layout_id_home_2", "1"}) {
            ((List<Map<String, Object>>) servers.appServer.app().get("features")).get(0).put("layout_id", layout);
            privaza.android.baselib.utils.AppState.fragmentStack.clear(); // the last menu's
            FragmentActivity menu = startMenu();
            Fragment home = menu.getSupportFragmentManager().findFragmentById(R.id.main_menu_7_frame_container);
            assertTrue(String.valueOf(home), layout.equals("1") ? home instanceof HomeFragment : home instanceof HomeFragment2);
            // Only the second home layout is waited on for its product shelves.
            if (!layout.equals("1")) waitFor(() -> screen(menu).contains("Canvas Tote Bag") && screen(menu).contains("Picked for you"));
            // The banner pager is found by type, and only if shown.
            waitFor(() -> find(menu.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class) != null);
            ViewGroup banners = (ViewGroup) find(menu.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
            // At least two banner pages must be bound before the first and second are clicked.
            waitFor(() -> banners.getChildCount() > 1);
            // The click goes to the first view in the page with a listener. It starts
            // ProductActivity for the banner's collection.
            clickableIn(banners.getChildAt(0)).performClick();
            Activity collection = Robolectric.buildActivity(ProductActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            waitFor(() -> screen(collection).contains("Linen Summer Shirt"));
            clickableIn(banners.getChildAt(1)).performClick();
            // The second banner's click starts the product details page.
            Activity product = Robolectric.buildActivity(ProductDetailsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            waitFor(() -> screen(product).contains("Running Sneakers") && screen(product).contains("110.00"));
        }
    }

    /** The first view in v (depth first) that takes clicks. */
    static View clickableIn(View v) {
        // Returns v itself if it has a click listener, else the first such descendant depth first,
        // else null. clickable, by contrast, searches upward.
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickableIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens a container for the feature given by id and name, through the same feature_details
     * extra the app uses. It does not run the launcher, so callers that need the app details run
     * startMenu first.
     */
    private MainActivityContainer container(String id, String name) throws Exception {
        String feature = new org.json.JSONObject().put("container_id", id).put("feature_name", name).toString();
        return Robolectric.buildActivity(MainActivityContainer.class, new Intent().putExtra("feature_details", feature)).setup().get();
    }

    @Test
    public void searchFindsProductsByAWordAndSaysWhenNothingMatches() throws Exception {
        MainActivityContainer search = searchFor("sneakers");
        android.widget.EditText box = search.findViewById(R.id.search_product_search_edittext);
        waitFor(() -> screen(search).contains("Running Sneakers"));
        // Changing the box's text searches again without any other input.
        box.setText("zzzq");
        waitFor(() -> screen(search).contains("No results for \"zzzq\""));
    }

    /** With the app details' klevu integration on, a word lists the service's keywords and collections; one opens its listing. */
    @SuppressWarnings("unchecked")
    @Test
    public void searchIntegrationSuggestsKeywordsAndCategories() throws Exception {
        // The search integration entry is switched on before searchFor runs the launcher, which
        // reads it.
        for (Map<String, Object> i : (List<Map<String, Object>>) servers.appServer.app().get("integrations")) {
            if ("klevu".equals(i.get("type"))) i.put("enabled", true);
        }
        MainActivityContainer search = searchFor("summer");
        waitFor(() -> screen(search).contains("Product keyword|summer||Linen Summer Shirt|")
                && screen(search).contains("Product category|Summer Collection|"));
        // 20% is (25.00 − 20.00) / 25.00.
        assertTrue(screen(search), screen(search).contains("|Suggested products|20% off|Classic Cotton T-Shirt|$20.00|$25.00|")); // the percent off, not the amount
        // withText finds the label, and clickable climbs to the row that handles the click.
        clickable(withText(search.getWindow().getDecorView(), "Summer Collection")).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        // The listing receives the category as a parcelable, and its handle must be the
        // collection's.
        assertEquals("summer", ((CategoryModel) opened.getParcelableExtra(search.getString(R.string.categorymodel))).getHandle());
    }

    /** The app's start (the launcher reads the app details), then a search for the word once the screen shows its categories. */
    private MainActivityContainer searchFor(String word) throws Exception {
        // Called for its loading of the app details. The menu it returns is not used.
        startMenu();
        MainActivityContainer search = container("CONTAINER_SEARCH", "Search");
        // The search screen is ready once its category fragment is attached.
        waitFor(() -> search.getSupportFragmentManager().findFragmentById(R.id.load_category_fragment) != null);
        ((android.widget.EditText) search.findViewById(R.id.search_product_search_edittext)).setText(word);
        return search;
    }

    /** The search reply carries the filters of its results, so the sort/filter icon shows; the order chosen there sorts the results, a ticked vendor narrows them. */
    @Test
    public void searchResultsAreSortedAndFilteredFromTheSearchScreen() throws Exception {
        MainActivityContainer search = searchFor("accessories");
        // The sort and filter icon is waited on, since it shows once the results carry filters.
        waitFor(() -> screen(search).contains("Leather Belt") && search.findViewById(R.id.textView_sort).isShown());
        // Before sorting, Wool Beanie comes before Leather Belt.
        assertTrue(screen(search).indexOf("Wool Beanie") < screen(search).indexOf("Leather Belt"));
        // Name A to Z puts L before W, reversing the pair.
        applyFilterScreen(search, "Vendor|Nordvik (1)|Zalvevik (1)|Tag|", "Name: A to Z");
        waitFor(() -> screen(search).contains("Wool Beanie") && screen(search).indexOf("Leather Belt") < screen(search).indexOf("Wool Beanie"));
        // Ticking the vendor that has one match leaves only Wool Beanie.
        applyFilterScreen(search, "Vendor|Nordvik (1)|Zalvevik (1)|Tag|", "Nordvik (1)");
        waitFor(() -> screen(search).contains("Wool Beanie") && !screen(search).contains("Leather Belt"));
    }

    /** Two ticked values of one filter, one of them with a space, keep the results of either. */
    @Test
    public void searchFilterKeepsTheResultsOfEachTickedValue() throws Exception {
        MainActivityContainer search = searchFor("zalvevik");
        waitFor(() -> screen(search).contains("Classic Cotton T-Shirt") && search.findViewById(R.id.textView_sort).isShown());
        // Two values of the product type filter, one with a space in it, keep results matching
        // either value and drop the T-shirt.
        applyFilterScreen(search, "Product type|Accessories (1)|Bags (1)|Gift Cards (1)|", "Bags (1)", "Gift Cards (1)");
        waitFor(() -> screen(search).contains("Canvas Tote Bag") && screen(search).contains("Gift Card") && !screen(search).contains("Classic Cotton T-Shirt"));
    }

    /** Opens the filter screen from the search screen's icon, checks that it shows these texts, clicks the given choices and applies them. */
    private void applyFilterScreen(MainActivityContainer search, String shown, String... choices) {
        search.findViewById(R.id.textView_sort).performClick();
        // The icon starts the filter screen for a result, and the shadow hands back that request.
        org.robolectric.shadows.ShadowActivity.IntentForResult sheet = shadowOf(search).getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(com.zalvevik.app713744883.activities.FilterActivity3.class, sheet.intent).setup().get();
        // The filter screen must show the given texts, such as each value with its count.
        assertTrue(screen(filter), screen(filter).contains(shown));
        // Choices are matched by exact text, so they must include the count.
        for (String choice : choices) withText(filter.getWindow().getDecorView(), choice).performClick();
        withText(filter.getWindow().getDecorView(), "Apply").performClick();
        // Feeding the filter screen's result back to the search screen applies the choices.
        shadowOf(search).receiveResult(sheet.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** The product page adds the same variant to one line (the cart screen writes it once) and refuses a quantity past its stock. */
    @Test
    public void productPageAddsTheSameVariantToOneLineAndRefusesPastTheStock() throws Exception {
        startMenu();
        Activity page = productPage("summer", "Linen Summer Shirt");
        View decor = page.getWindow().getDecorView();
        ((android.widget.Spinner) find(decor, android.widget.Spinner.class)).setSelection(1); // L: 6 in stock
        // Waits for the chosen variant's price and compare-at price.
        waitFor(() -> screen(page).contains("$45.00   ($60.00)"));
        // Two presses raise the quantity that Add to cart will add.
        withText(decor, "+").performClick();
        withText(decor, "+").performClick();
        View add = withText(decor, "Add to cart");
        add.performClick();
        assertEquals("Added to your cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Opening the cart writes the pending line. Its wait checks that the unsynced list is
        // empty.
        openCart();
        // Two more adds follow the sync. Only the first is accepted, since the second would pass
        // the 6 in stock.
        add.performClick();
        add.performClick();
        assertEquals("Only 6 left in stock", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        openCart();
        // A final quantity of 6 in one line means two accepted adds of 3 merged onto the same
        // variant; a third would reach 9.
        List<privaza.android.baselib.model.ShoppingCartItem> lines = CartManager.getInstance(page).getCartItems();
        assertEquals(1, lines.size());
        assertEquals("2012", lines.get(0).getVariant_id());
        assertEquals(6, lines.get(0).getQuantity());
    }

    /** After the more page's currency pick (Norwegian Krone, at 10.5), the product page shows its price converted, as the lists do. */
    @Test
    public void productPageShowsThePriceInThePickedCurrency() throws Exception {
        startMenu();
        // Container 7 is the more screen, which holds the currency row.
        MainActivityContainer more = container("7", "More");
        TextView name = more.findViewById(R.id.txtview_currency_name);
        // The default currency name shows before the change.
        waitFor(() -> name.getText().toString().equals("US Dollar"));
        more.findViewById(R.id.layout_currency).performClick();
        android.widget.ListView names = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Picks the second entry of the currency list.
        names.performItemClick(names.getChildAt(1), 1, 1);
        waitFor(() -> name.getText().toString().equals("Norwegian Krone"));
        Activity page = productPage("winter", "Wool Beanie");
        // 15.00 × 10.5 = 157.50.
        waitFor(() -> screen(page).contains("kr 157.50|")); // $15.00 at 10.5 NOK
    }

    /** The cart screen, once it has written the device's pending lines. */
    private void openCart() throws Exception {
        // Opening the cart container is what writes lines not yet synced.
        MainActivityContainer cart = container("2", "Cart");
        // Returns once the LocalCart singleton's unsynced list is empty.
        waitFor(() -> screen(cart).contains("Linen Summer Shirt")
                && privaza.android.baselib.model.LocalCart.getInstance().getNotSyncedCartItems().isEmpty());
    }

    /** A collection's listing, then the product page of the product with this title. */
    private Activity productPage(String handle, String title) throws Exception {
        // The listing is built from the catalog's collection data.
        ProductActivity list = listing(handle);
        RecyclerView grid = list.findViewById(R.id.product_recyclerview);
        waitFor(() -> texts(grid).contains(title));
        // Every laid-out row containing the title is clicked. The next started activity is the
        // product page.
        for (int i = 0; i < grid.getChildCount(); i++) if (texts(grid.getChildAt(i)).contains(title)) grid.getChildAt(i).performClick();
        Activity page = Robolectric.buildActivity(ProductDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The page is ready when both the title and Add to cart show.
        waitFor(() -> screen(page).contains(title) && screen(page).contains("Add to cart"));
        return page;
    }

    @Test
    public void variantIsChosenAndAddedToTheCart() throws Exception {
        MainActivityContainer search = searchFor("sneakers");
        // The action icon sits two levels below the row that takes the click.
        waitFor(() -> find(search.getWindow().getDecorView(), R.id.product_action_item_imgView) != null);
        ((View) find(search.getWindow().getDecorView(), R.id.product_action_item_imgView).getParent().getParent()).performClick();
        // The chooser is added asynchronously as a fragment of the search activity.
        waitFor(() -> search.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VariantChooserFragment));
        VariantChooserFragment chooser = (VariantChooserFragment) search.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VariantChooserFragment).findFirst().get();
        waitFor(() -> texts(chooser.getView()).contains("44"));
        // The label 44 has no listener of its own, so clickable climbs to the view that does.
        clickable(withText(chooser.getView(), "44")).performClick();
        CartManager cart = CartManager.getInstance(search);
        // The cart may already hold lines, so counts are taken relative to this one.
        int inCart = cart.getCartItems().size();
        chooser.getView().findViewById(R.id.add_to_cart_button).performClick();
        waitFor(() -> cart.getCartItems().size() == inCart + 1);
        // The new line is appended at the end.
        assertEquals("2053", cart.getCartItems().get(inCart).getVariant_id());
        // The badge is counted as a screen's menu is made (the open one is not redrawn).
        MainActivityContainer next = container("CONTAINER_SEARCH", "Search");
        // A fresh container counts the badge as its menu is made, so it shows inCart + 1.
        assertEquals(String.valueOf(inCart + 1), ((TextView) next.findViewById(R.id.cart_custom_menu_textView)).getText().toString());
        ((android.widget.EditText) search.findViewById(R.id.search_product_search_edittext)).setText("beanie"); // one variant: added from its row
        // Waits until the results switch to the beanie.
        waitFor(() -> screen(search).contains("Wool Beanie") && !screen(search).contains("Running Sneakers"));
        org.robolectric.shadows.ShadowToast.reset(); // the chooser's add said it too
        ((View) find(search.getWindow().getDecorView(), R.id.product_action_item_imgView).getParent().getParent()).performClick();
        // A product with one variant is added straight from its row, with no chooser.
        waitFor(() -> cart.getCartItems().size() == inCart + 2);
        assertEquals("Added to your cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wishlistTakesAProductMovesItToTheCartAndRemovesIt() throws Exception {
        MainActivityContainer search = searchFor("beanie");
        // The same CartManager holds both the wishlist and the cart.
        CartManager store = CartManager.getInstance(search);
        for (String word : new String[] {"beanie", "tote"}) {
            ((android.widget.EditText) search.findViewById(R.id.search_product_search_edittext)).setText(word);
            // Waits for the expected result and its action divider, so the row's action buttons
            // are laid out.
            waitFor(() -> screen(search).contains(word.equals("tote") ? "Canvas Tote Bag" : "Wool Beanie")
                    && find(search.getWindow().getDecorView(), R.id.product_action_item_divider) != null);
            int before = store.getWishListItems().size();
            ((ViewGroup) search.findViewById(R.id.product_action_linearLayout)).getChildAt(1).performClick();
            // The action layout's second child adds to the wishlist, as the growing count shows.
            waitFor(() -> store.getWishListItems().size() == before + 1);
        }
        int inCart = store.getCartItems().size();
        // Container 6 is the wishlist.
        MainActivityContainer wishlist = container("6", "Wishlist");
        waitFor(() -> screen(wishlist).contains("Wool Beanie") && screen(wishlist).contains("Canvas Tote Bag"));
        // The first Add to cart moves one product: the cart gains one line and the wishlist keeps
        // one.
        wishlist.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> store.getCartItems().size() == inCart + 1 && store.getWishListItems().size() == 1);
        // Removing the other product needs the confirm dialog's positive button.
        waitFor(() -> find(wishlist.getWindow().getDecorView(), R.id.imgView_remove_product) != null);
        ((View) find(wishlist.getWindow().getDecorView(), R.id.imgView_remove_product)).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.getWishListItems().isEmpty());
        // Removing from the wishlist leaves the cart as it was.
        assertEquals(inCart + 1, store.getCartItems().size());
    }

    /** A wishlisted product with sizes: its Add to cart sheet shows each picked size's stock and price and adds the size picked. */
    @Test
    public void wishlistSheetOffersAnInStockVariant() throws Exception {
        MainActivityContainer search = searchFor("sneakers");
        CartManager store = CartManager.getInstance(search);
        waitFor(() -> screen(search).contains("Running Sneakers") && find(search.getWindow().getDecorView(), R.id.product_action_item_divider) != null);
        ((ViewGroup) search.findViewById(R.id.product_action_linearLayout)).getChildAt(1).performClick();
        waitFor(() -> store.getWishListItems().size() == 1);
        MainActivityContainer wishlist = container("6", "Wishlist");
        waitFor(() -> screen(wishlist).contains("Running Sneakers"));
        // This product has sizes, so Add to cart opens an options sheet instead of adding.
        wishlist.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> wishlist.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.zalvevik.app713744883.fragments.OptionsDialogFragment));
        View sheet = wishlist.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.zalvevik.app713744883.fragments.OptionsDialogFragment).findFirst().get().getView();
        // Waits for the default variant's price.
        waitFor(() -> texts(sheet).contains("$110.00"));
        View add = withText(sheet, "Add to cart");
        pickSize(sheet, 1); // 42: none in stock
        assertTrue(texts(sheet), texts(sheet).contains("Out of stock") && !add.isEnabled());
        pickSize(sheet, 2); // 44: one in stock, at 115.00
        // Picking 44 shows its price and enables the button.
        assertTrue(texts(sheet), texts(sheet).contains("$115.00") && !texts(sheet).contains("Out of stock") && add.isEnabled());
        add.performClick();
        waitFor(() -> store.getCartItems().size() == 1);
        // The added line is the size 44 variant.
        assertEquals("2053", store.getCartItems().get(0).getVariant_id());
    }

    /** Picks the value at this place of the options' size spinner (its listener hears it at the next layout). */
    private static void pickSize(View options, int place) throws InterruptedException {
        ((android.widget.Spinner) find(options, android.widget.Spinner.class)).setSelection(place);
        // A condition that is already true still makes one 100 ms looper step, which is enough for
        // the spinner's listener to run.
        waitFor(() -> true);
    }

    /** The first home's Add to cart: on the first card, a product with sizes, its options dialog adds the size picked; on one without options it adds it; the drawer's Cart shows both at their prices, the toolbar's badge counts them. */
    @SuppressWarnings("unchecked")
    @Test
    public void homeOptionsDialogAddsThePickedVariant() throws Exception {
        ((List<Map<String, Object>>) servers.appServer.app().get("features")).get(0).put("layout_id", "1");
        ((Map<String, Object>) servers.appServer.app().get("product_actions"))
                .put("home", List.of(Map.of("type", "product_action_addtocart", "layout_id", "1")));
        // The home collection's product list is edited in place, so the app reads the new order.
        List<Map<String, Object>> home = Catalog.productsOf(servers.catalog.collection("301"));
        home.add(0, home.remove(2)); // Running Sneakers first, then Canvas Tote Bag (no options)
        // The home's product list and paging are static: a new process starts without an earlier test's.
        HomeFragment.products = null;
        HomeFragment.productTag = "";
        CartManager.productsLoading = CartManager.productsEnded = false;
        FragmentActivity menu = startMenu();
        // The product grid of the first home layout.
        RecyclerView grid = menu.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // More than three items means positions 1 and 2 below the header exist.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 3);
        grid.scrollToPosition(2); // below the header
        // $20.00 off $130.00 is about 15.4%, shown as 15% off.
        waitFor(() -> texts(grid).contains("15% off|Running Sneakers|$110.00|$130.00|Canvas Tote Bag|$18.00|"));
        assertTrue(screen(menu), !screen(menu).contains("|Edit|")); // the cart's toolbar Edit stays hidden here
        // Position 1 is Running Sneakers. Its action icon opens the options dialog.
        clickable(find(grid.findViewHolderForAdapterPosition(1).itemView, R.id.product_action_item_imgView)).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(dialog).contains("$110.00   ($130.00)"));
        pickSize(dialog, 2); // 44: one in stock, at 115.00
        withText(dialog, "Add to cart").performClick();
        // Position 2 is the tote, which has no options and is added directly.
        clickable(find(grid.findViewHolderForAdapterPosition(2).itemView, R.id.product_action_item_imgView)).performClick();
        // The toolbar badge reads 2 once both adds have landed.
        waitFor(() -> "2".equals(((TextView) menu.findViewById(R.id.cart_count)).getText().toString()));
        assertEquals("Added to your cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RecyclerView rows = menu.findViewById(R.id.menu_layout_7_ListView);
        rows.findViewHolderForAdapterPosition(3).itemView.performClick(); // Cart
        // $115.00 for size 44 plus $18.00 for the tote gives $133.00.
        waitFor(() -> screen(menu).contains("Total: $133.00|"));
        assertTrue(screen(menu), screen(menu).contains("Running Sneakers|44|||Qty: 1|$115.00|")
                && screen(menu).contains("Canvas Tote Bag|Default Title|||Qty: 1|$18.00|"));
    }

    static View withText(View v, String text) {
        // Matches the exact text whether shown or not, depth first from v itself. Returns null if
        // none matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Walks up from v to the first view, itself included, that has a click listener. Callers rely
     * on one existing.
     */
    static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * The first view with the id, depth first from v itself. Visibility is not checked.
     */
    static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeHidesASectionWithoutLimit() throws Exception {
        ((java.util.List<java.util.Map<String, Object>>) servers.appServer.app().get("home_layouts")).get(0).put("limit", 0);
        // With limit 0 on the first home layout, that section is left out while the rest of the
        // page loads.
        FragmentActivity menu = startMenu();
        waitFor(() -> screen(menu).contains("Canvas Tote Bag"));
        // No shown banner pager anywhere in the window.
        assertEquals(null, find(menu.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class));
    }

    /** The first shown view of the class, depth first. */
    static View find(View v, Class<?> type) {
        // Only shown views match, unlike find by id.
        if (type.isInstance(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private ProductActivity listing(String handle, String... strip) throws Exception {
        // The category is built by handle from the catalog's collection data.
        CategoryModel category = category(handle);
        Intent intent = new Intent().putExtra("ID", category.getCategory_id()).putExtra("title", category.getCategory_name())
                .putExtra(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.categorymodel), category);
        java.util.ArrayList<CategoryModel> siblings = new java.util.ArrayList<>(); // the category strip, as a category page with subcategories on sends it
        for (String sibling : strip) siblings.add(category(sibling));
        // The strip extra is sent only when sibling handles are given.
        if (strip.length > 0) intent.putParcelableArrayListExtra(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.horizontal_category_list), siblings);
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    private CategoryModel category(String handle) {
        CategoryModel category = new CategoryModel();
        category.setHandle(handle);
        // Looks up the catalog collection by handle. Its id and title fill the model.
        java.util.Map<String, Object> c = com.zalvevik.app713744883.stubserver.Catalog.byKey(servers.catalog.collections, "handle", handle);
        category.setCategory_id(String.valueOf(c.get("id")));
        category.setCategory_name(String.valueOf(c.get("title")));
        return category;
    }

    @Test
    public void collectionListsItsProductsAndOneOpensItsDetails() throws Exception {
        ProductActivity list = listing("winter");
        waitFor(() -> screen(list).contains("Wool Beanie") && screen(list).contains("Denim Jacket"));
        androidx.recyclerview.widget.RecyclerView grid = list.findViewById(R.id.product_recyclerview);
        // The first laid-out card is Denim Jacket, as the details page then shows.
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class, opened).setup().get();
        waitFor(() -> screen(details).contains("Denim Jacket") && screen(details).contains("89.00"));
        ProductActivity withStrip = listing("winter", "summer", "winter"); // the strip's row comes before the products
        waitFor(() -> screen(withStrip).contains("Summer Collection") && screen(withStrip).contains("Wool Beanie") && screen(withStrip).contains("Denim Jacket"));
    }

    /** The "all" collection with 16 more products (24: pages of 20 and 4) shows the second page on scroll. */
    @Test
    public void collectionLoadsItsNextPageOnScroll() throws Exception {
        // Sixteen copies of the first eight products bring the collection to 24.
        List<Map<String, Object>> members = Catalog.productsOf(servers.catalog.collection("305"));
        for (int i = 0; i < 16; i++) {
            Map<String, Object> copy = new java.util.LinkedHashMap<>(members.get(i % 8));
            // A fresh id keeps each copy distinct from its original.
            copy.put("id", Catalog.gid("Product", 9100 + i));
            members.add(copy);
        }
        RecyclerView grid = listing("all").findViewById(R.id.product_recyclerview);
        // The first page holds 20 products.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 20);
        int firstPage = grid.getAdapter().getItemCount();
        // Scrolling to the last item triggers the next request, taking the count to 20 + 4 = 24.
        grid.scrollToPosition(firstPage - 1);
        waitFor(() -> grid.getAdapter().getItemCount() == firstPage + 4);
    }

    /** A collection sorted Name Z to A, then filtered by one vendor: that vendor's products, in that order. */
    @Test
    public void collectionIsSortedAndFilteredByTheSheetsChoices() throws Exception {
        startMenu();
        ProductActivity list = listing("all");
        RecyclerView grid = list.findViewById(R.id.product_recyclerview);
        // Waits for the sort and filter rows to show.
        waitFor(() -> screen(list).contains("Leather Belt") && list.findViewById(R.id.linear_layout_filter).isShown());
        list.findViewById(R.id.linear_layout_sort).performClick();
        android.app.Dialog sorts = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> withText(sorts.getWindow().getDecorView(), "Name, Z to A") != null);
        // Z to A puts Wool Beanie first.
        clickable(withText(sorts.getWindow().getDecorView(), "Name, Z to A")).performClick();
        waitFor(() -> texts(grid.getChildAt(0)).contains("Wool Beanie"));
        list.findViewById(R.id.linear_layout_filter).performClick();
        // The filter sheet is a fragment tagged FilterBottomSheetFragment.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") != null);
        View sheet = list.getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment").getView();
        waitFor(() -> texts(sheet).contains("Nordvik (2)"));
        ((android.widget.CheckBox) withText(sheet, "Nordvik (2)")).setChecked(true);
        // Applying the vendor with 2 products keeps them in the sorted order, Wool Beanie before
        // Denim Jacket, with no Leather Belt.
        sheet.findViewById(R.id.tvApply).performClick();
        waitFor(() -> !screen(list).contains("Leather Belt") && texts(grid).startsWith("Wool Beanie|") && texts(grid).contains("Denim Jacket"));
    }

    /** grid_config.layout_id "2" of the app details picks the two-column card, any other the plain item. */
    @SuppressWarnings("unchecked")
    @Test
    public void gridColumnModeComesFromTheAppDetails() throws Exception {
        // Each mode is set before startMenu, which loads the app details again.
        for (String mode : new String[] {"2", "1"}) {
            ((Map<String, Object>) ((Map<String, Object>) servers.appServer.app().get("product_display"))
                    .get("grid_config")).put("layout_id", mode);
            startMenu();
            ProductActivity list = listing("winter");
            waitFor(() -> screen(list).contains("Wool Beanie"));
            // The two-column card view exists only for mode 2.
            assertEquals(mode.equals("2"), find(list.getWindow().getDecorView(), R.id.product_grid_item_cardview) != null);
        }
    }
}
