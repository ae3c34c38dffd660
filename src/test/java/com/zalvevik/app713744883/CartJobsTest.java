package com.zalvevik.app713744883;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.zalvevik.app713744883.activities.MainActivityContainer;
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
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;

/** Issue 9: the cart, coupons and gift cards, checkout and the order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestApp.start();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private MainActivityContainer container(String id) throws Exception {
        JSONObject feature = new JSONObject().put("container_id", id).put("feature_name", "Cart");
        Intent intent = new Intent().putExtra("feature_details", feature.toString());
        return Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
    }

    private static Fragment current(MainActivityContainer a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
    }

    private static List<ShoppingCartItem> lines(MainActivityContainer a) {
        return CartManager.getInstance(a).getCartItems();
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void cartShowsLinesAndTotals() throws Exception {
        MainActivityContainer a = container("2");
        ShoppingCartFragment cart = (ShoppingCartFragment) current(a);
        cart.sendAnalyticsEvent("2001", new LinkedHashMap<>(), 2, "", false);
        TestApp.waitFor(() -> lines(a).size() == 1);
        cart.sendAnalyticsEvent("2011", new LinkedHashMap<>(), 1, "", false);
        TestApp.waitFor(() -> lines(a).size() == 2);
        TestApp.waitFor(() -> texts(cart.getView()).contains("Linen Summer Shirt"));
        String shown = texts(cart.getView());
        System.out.println("SHOWN " + shown);
        assertTrue(shown, shown.contains("Classic Cotton T-Shirt"));
        assertTrue(shown, shown.contains("85.00"));
    }
}
