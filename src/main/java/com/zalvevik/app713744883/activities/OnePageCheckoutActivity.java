/*
 * Shows the current checkout in one of two ways. For a web-type call carrying an order id, it
 * marks the order placed and hosts an OrderConfirmationFragment. Otherwise it builds a summary
 * line and loads the checkout URL in a WebView. onPageFinished tests each loaded URL with
 * isOrderCompleteUrl and calls onOrderPlaced, which the orderPlaced flag limits to one run.
 * onBackPressed steps back through the WebView history first, then asks before leaving unless the
 * order is placed or there is no page.
 */
package com.zalvevik.app713744883.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.fragments.OrderConfirmationFragment;
import com.zalvevik.app713744883.fragments.ScreenUi;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.LocalCart;

/**
 * The checkout the cart created (SDKUtility's current checkout): a summary of its items and
 * total (or the "payment_amount" the cart hands over), then the store's checkout page in a
 * WebView, both for the signed-in flow and for "type" = checkout_type_webview. Callers also hand
 * "hooks", integrations, "order_attributes" and an "EXTRA" bundle (payment model, buy-now flag,
 * order id; with that order id, for checkout_type_webview, the screen is the order's
 * OrderConfirmationFragment instead, the order placed as below). When the page reaches the thank-you page the order is placed: the cart is cleared,
 * "cart_update_broadcast" is sent and the screen returns RESULT_OK; leaving earlier asks first.
 */
public class OnePageCheckoutActivity extends BaseActivity implements FragmentCommunication {

    /**
     * Null on the fragment path and when no URL is found; onBackPressed then closes directly.
     */
    private WebView webView;
    /**
     * Set once by onOrderPlaced; it blocks repeated cart clearing and lets back close without
     * asking.
     */
    private boolean orderPlaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Checkout");
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        Bundle extra = getIntent().getBundleExtra("EXTRA");
        if ("checkout_type_webview".equals(getIntent().getStringExtra(getString(R.string.type))) && extra != null
                && !TextUtils.isEmpty(extra.getString("orderId"))) {
            // The web checkout placed the order (the cart hands its id): the order confirmation.
            onOrderPlaced();
            // A fragment transaction needs a container id, so the root gets a freshly generated
            // one.
            root.setId(View.generateViewId());
            OrderConfirmationFragment confirmation = new OrderConfirmationFragment();
            confirmation.setArguments(extra);
            getSupportFragmentManager().beginTransaction().replace(root.getId(), confirmation).commit();
            return;
        }

        Checkout checkout = SDKUtility.getInstance(getApplicationContext()).getCheckoutNew();
        float paymentAmount = getIntent().getFloatExtra("payment_amount", 0f);
        LinearLayout summary = ScreenUi.column(this);
        if (checkout != null) {
            int count = 0;
            if (checkout.lineItems != null) {
                // Counts units, not lines: lines with quantities 2 and 1 read "3 items", and
                // exactly 1 reads "1 item".
                for (int i = 0; i < checkout.lineItems.size(); i++) count += checkout.lineItems.get(i).quantity;
            }
            // Falls back to the handed payment_amount, in the checkout's currency, when the
            // checkout has no total.
            String total = checkout.totalPrice != null ? ScreenUi.price(checkout.currency, checkout.totalPrice.doubleValue())
                    : ScreenUi.price(checkout.currency, paymentAmount);
            summary.addView(ScreenUi.text(this, count + (count == 1 ? " item" : " items") + "  ·  Total " + total, 16, true));
        } else if (paymentAmount > 0) {
            // Without a checkout the amount is formatted with an empty currency code.
            summary.addView(ScreenUi.text(this, "Total " + ScreenUi.price("", paymentAmount), 16, true));
        }
        root.addView(summary);

        String url = checkout == null ? null : checkout.webUrl;
        if (TextUtils.isEmpty(url)) {
            // The "url" extra is used only when the checkout is missing or has no web URL.
            url = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            TextView error = ScreenUi.text(this, "The checkout could not be opened. Please try again from your cart.", 16, false);
            summary.addView(error);
            Intent data = new Intent();
            data.putExtra(getString(R.string.tag_checkout_failure), true);
            // The failure flag is set as the result, but the screen stays open with the message
            // until the user leaves.
            setResult(RESULT_OK, data);
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the store's checkout page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link and redirect inside this WebView, so
                // onPageFinished sees each page of the flow.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // Runs for every finished page, including later loads of the same confirmation
                // page; onOrderPlaced ignores repeats.
                if (isOrderCompleteUrl(pageUrl)) {
                    onOrderPlaced();
                }
            }
        });
        // Height 0 with weight 1 lets the WebView take the space left under the summary.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        webView.loadUrl(url);
    }

    static boolean isOrderCompleteUrl(String url) {
        return url != null && (url.contains("/thank_you") || url.contains("/thank-you") || url.contains("/orders/"));
    }

    private void onOrderPlaced() {
        if (orderPlaced) return;
        orderPlaced = true;
        // Clears the local cart and SDKUtility's stored checkout, so the next cart starts a new
        // checkout.
        privaza.android.baselib.utils.CartManager.clearCart(LocalCart.getInstance());
        SDKUtility.getInstance(getApplicationContext()).clearCheckOut();
        // A local broadcast, so screens listening for cart_update_broadcast refresh their cart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
        Intent data = new Intent();
        data.putExtra("order_placed", true);
        // Only sets the result; the screen stays open until the user leaves it.
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // After the order is placed, or when there is no page, back closes at once.
        if (orderPlaced || webView == null) {
            close();
            return;
        }
        // Steps back through the checkout pages before offering to leave.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Leave the checkout?")
                .setPositiveButton("Yes", (dialog, which) -> close())
                .setNegativeButton("No", null)
                .show();
    }

    private void close() {
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same rules as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
