package ecommerce.plobalapps.shopify;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.TestApp;
import com.zalvevik.app713744883.stubserver.Catalog;
import com.zalvevik.app713744883.stubserver.StubServers;
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.services.CollectionProductsService;
import ecommerce.plobalapps.shopify.checkout.ApplyCouponTask;
import ecommerce.plobalapps.shopify.checkout.CreateCheckoutTask;
import ecommerce.plobalapps.shopify.checkout.storefront.ProductSearchRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/** The Storefront SDK against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreSdkTest {
    private StubServers servers;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private static List<String> titles(List<ProductModel> products) {
        return products.stream().map(ProductModel::getTitle).collect(Collectors.toList());
    }

    @Test
    public void collectionProductsComePageByPageInTheAskedOrder() throws Exception {
        List<Map<String, Object>> members = Catalog.productsOf(servers.catalog.collection("305"));
        for (int i = 0; i < 16; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(members.get(i % 8));
            copy.put("id", Catalog.gid("Product", 9100 + i));
            copy.put("title", "Extra " + (char) ('a' + i));
            members.add(copy);
        }
        List<String> expected = members.stream().map(p -> (String) p.get("title"))
                .sorted(String.CASE_INSENSITIVE_ORDER.reversed()).collect(Collectors.toList());

        CollectionProductsService service = new CollectionProductsService(StoreConfig.getInstance(),
                SDKUtility.graphClient(), context, context.getString(R.string.source_screen_plp), false);
        List<String> seen = new ArrayList<>();
        String cursor = "";
        for (boolean more = true; more; ) {
            AtomicReference<Object[]> page = new AtomicReference<>();
            service.fetchProducts("305", new ConfigModel(), cursor, "title-descending", "",
                    new ResponseCallbacks.ProductListCallback() {
                        public void onResponse(Object products, Object last, Object hasNext, Object config) {
                            page.set(new Object[] {products, last, hasNext});
                        }

                        public void onError(Throwable error) {
                            throw new AssertionError(error);
                        }
                    });
            TestApp.waitFor(() -> page.get() != null);
            @SuppressWarnings("unchecked")
            List<ProductModel> products = (List<ProductModel>) page.get()[0];
            assertEquals(seen.isEmpty() ? 20 : 4, products.size());
            seen.addAll(titles(products));
            cursor = (String) page.get()[1];
            more = (Boolean) page.get()[2];
        }
        assertEquals(expected, seen);
    }

    @Test
    public void searchFindsProductsByAWordOfTheirTitle() throws Exception {
        ConfigModel answer = new ProductSearchRequest(SDKUtility.graphClient(), context, false)
                .search("running", new ConfigModel(), "").blockingGet();
        @SuppressWarnings("unchecked")
        List<ProductModel> products = (List<ProductModel>) answer.object1;
        assertEquals(List.of("Running Sneakers"), titles(products));
        assertFalse((Boolean) answer.object2);
    }

    /** The task's result, or its failure message as an Exception. */
    private static Object await(java.util.function.Consumer<TaskCallback> task) throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        task.accept(new TaskCallback() {
            public void onTaskCompleted(Object result) {
                done.set(new Object[] {result});
            }

            public void onTaskFailed(Object error) {
                done.set(new Object[] {new Exception(String.valueOf(error))});
            }
        });
        TestApp.waitFor(() -> done.get() != null);
        return done.get()[0];
    }

    private Object checkoutOfTwoLines() throws Exception {
        SDKUtility.getInstance(context).clearCheckOut();
        ArrayList<ShoppingCartItem> lines = new ArrayList<>(List.of(new ShoppingCartItem(), new ShoppingCartItem()));
        lines.get(0).setVariant_id("2001");
        lines.get(0).setQuantity(2);
        lines.get(1).setVariant_id("2011");
        lines.get(1).setQuantity(1);
        CartManager.getInstance(context).setCartItems(lines);
        return await(callback -> new CreateCheckoutTask(-1, null, context, null, false, "", callback).execute());
    }

    @Test
    public void checkoutOfTwoLinesCarriesTheTotalsTheStandInComputed() throws Exception {
        Checkout checkout = (Checkout) checkoutOfTwoLines();
        BigDecimal subtotal = Catalog.price(servers.catalog.variant("2001")).multiply(BigDecimal.valueOf(2))
                .add(Catalog.price(servers.catalog.variant("2011")));
        assertEquals(0, subtotal.compareTo(checkout.subtotalPrice));
        assertEquals(0, subtotal.compareTo(checkout.totalPrice));
        assertEquals(List.of(2, 1), checkout.lineItems.stream().map(l -> l.quantity).collect(Collectors.toList()));
    }

    @Test
    public void wrongDiscountCodeComesBackAsTheStandInsError() throws Exception {
        assertTrue(checkoutOfTwoLines() instanceof Checkout);
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.tag_code), "NOSUCHCODE");
        Object result = await(callback -> new ApplyCouponTask(-1, null, context, bundle, callback).execute());
        assertTrue(String.valueOf(result), result instanceof Exception);
        assertEquals("Discount code Unable to find a valid discount matching the code entered",
                ((Exception) result).getMessage());
    }
}
