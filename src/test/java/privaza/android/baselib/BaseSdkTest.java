/*
 * Robolectric tests of the base SDK's process-wide state and helpers: AppGlobals.applyAppDetails,
 * LayoutModel.listFromJson, and CartUtils' counting, lookup, revert and keying over the LocalCart
 * singleton. The cart test clears the singleton before it adds lines, since
 * LocalCart.getInstance() outlives each test's set-up.
 */
package privaza.android.baselib;

import static org.junit.Assert.*;

import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import privaza.android.baselib.model.*;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartUtils;

/** The base SDK's rules: app details and layout parsing, cart arithmetic, stored settings. */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

    @Test
    public void appDetailsSetTheSwitchesAndReplaceTheDisplaySettings() throws Exception {
        // Switches arrive in mixed forms ("1"/"0" strings, booleans, the number 1 for
        // is_free_trial_expired), and the asserts expect every form to be read.
        AppGlobals.applyAppDetails(new JSONObject("{\"menu_type\":\"3\",\"grid_config\":{\"columns\":2},"
                + "\"settings\":{\"cart_sync\":\"1\",\"wishlist\":true,\"limespot\":\"0\",\"show_cart_count\":\"0\"}}"));
        // The second settings object holds only cart_sync, yet wishlist ends false,
        // show_cart_count back to true and grid_config empty, while menu_type "3" from the first
        // call stays. So settings and grid config are replaced whole, and absent top-level fields
        // are kept.
        AppGlobals.applyAppDetails(new JSONObject("{\"is_free_trial_expired\":1,\"settings\":{\"cart_sync\":false}}"));
        assertEquals("3", AppGlobals.appInfo.getMenu_type());
        assertTrue(AppGlobals.appInfo.is_free_trial_expired());
        assertFalse(AppGlobals.CartSync.enabled);
        assertFalse(privaza.android.baselib.common.AppSettings.wishListEnabled);
        assertTrue(AppGlobals.showCartCount);
        assertEquals(0, AppGlobals.appDetails.gridConfigJsonObject.length());
    }

    @Test
    public void homeLayoutsKeepTheirNestingTargetsAndExtraDetails() throws Exception {
        List<LayoutModel> layouts = LayoutModel.listFromJson(new JSONArray("[{\"id\":\"h1\",\"type\":\"banner\","
                + "\"extra_details\":{\"autoplay\":true},\"banners\":[{\"banner_name\":\"Sale\","
                + "\"category\":{\"category_id\":\"302\"}}]},7,"
                + "{\"id\":\"h3\",\"extra_details\":\"grid\",\"children\":[{\"category\":{\"id\":\"303\",\"title\":\"Winter\"}}]}]"));
        // Two, not three: the bare number 7 in the array is skipped rather than failing the parse.
        assertEquals(2, layouts.size());
        assertTrue(layouts.get(0).getExtra_details_object().getBoolean("autoplay"));
        assertEquals("302", layouts.get(0).getList().get(0).getCategoryModel().getCategory_id());
        assertEquals("grid", layouts.get(1).getExtra_details());
        // The nested category under children gives its name as title, and getCategory_name still
        // reads Winter.
        assertEquals("Winter", layouts.get(1).getLayoutModels().get(0).getCategoryModel().getCategory_name());
    }

    /**
     * Attributes alternate key and value; an odd count makes attributes[i + 1] throw.
     */
    private static ShoppingCartItem item(String product, String variant, int quantity, String... attributes) {
        ShoppingCartItem item = new ShoppingCartItem();
        ProductModel model = new ProductModel();
        model.setProduct_id(product);
        item.setProduct(model);
        item.setVariant_id(variant);
        item.setQuantity(quantity);
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < attributes.length; i += 2) map.put(attributes[i], attributes[i + 1]);
        item.setCustomAttributes(map);
        return item;
    }

    /**
     * Puts the item straight into the synced map under its key with no exclusions, as a
     * one-element list, without going through updateLocalCart.
     */
    private static void synced(LocalCart cart, ShoppingCartItem item) {
        cart.getSyncedCartItems().put(CartUtils.keyOf(item, null), new ArrayList<>(List.of(item)));
    }

    @Test
    public void cartCountsPendingLinesOverSyncedOnesAndDropsZeroLines() {
        LocalCart cart = LocalCart.getInstance();
        cart.clear();
        synced(cart, item("1", "11", 2));
        synced(cart, item("1", "12", 1));
        synced(cart, item("2", "21", 4));
        // Synced lines are 11×2, 12×1 and 21×4. The pending 11×5 replaces the synced 2 and the
        // pending 12×0 drops that line, so the count is 5 + 4 = 9 and product 1's quantity is 5.
        CartUtils.Companion.updateLocalCart(cart, item("1", "11", 5), true, null);
        CartUtils.Companion.updateLocalCart(cart, item("1", "12", 0), true, null);
        assertEquals(9, CartUtils.INSTANCE.getCartCount(cart));
        assertEquals(5, CartUtils.instance.getQuantity(cart, item("1", null, 0).getProduct(), -1));
        assertEquals(1, CartUtils.Companion.findCartIndex(cart, CartUtils.keyOf(item("2", "21", 1), null)));
        // Reverting the pending 11 brings back its synced 2, while 12 stays dropped, so the item
        // count is 2 + 4 = 6.
        CartUtils.Companion.revertItem(cart, item("1", "11", 5), "");
        assertEquals(6, CartUtils.Companion.getItemCount(cart));
    }

    @Test
    public void cartKeyIgnoresExcludedAttributesOnly() {
        // The exclusions come as a JSON array here and as comma-separated text with an extra name
        // on the next line. Both drop only _ts, so the keys built with _ts 1 and 2 match, while a
        // changed gift value still gives a new key.
        String gift = CartUtils.keyOf(item("1", "11", 1, "gift", "yes", "_ts", "1"), "[\"_ts\"]");
        assertEquals(gift, CartUtils.keyOf(item("1", "11", 1, "_ts", "2", "gift", "yes"), "_ts, other"));
        assertFalse(gift.equals(CartUtils.keyOf(item("1", "11", 1, "gift", "no"), "_ts")));
        // A non-null fourth argument alone is enough to change the key.
        assertFalse(CartUtils.getCartKey("11", null, null, "plan-1", null).equals(CartUtils.getCartKey("11", null, null, null, null)));
    }
}
