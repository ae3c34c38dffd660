/*
 * Uses a single FrameLayout as the whole content and swaps what it holds: either a scrolling
 * column filled by a StorefrontData task, or a WebView. showStatusPage clears the frame before
 * adding the WebView, so tapping an order replaces the list within the same activity instead of
 * starting a new screen. The webView field is set only once a status page is shown, and
 * onBackPressed relies on it to walk the page history before leaving.
 */
package com.zalvevik.app713744883.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;
import com.zalvevik.app713744883.fragments.StorefrontData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Order tracking. With "webview_url" (an order status link from a deep link or an order) the page
 * opens in a WebView. Without it the signed-in customer's orders are listed; a tap opens that
 * order's status page.
 */
public class TrackOrderActivity extends BaseActivity {

    private FrameLayout frame;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("My orders");
        }
        frame = new FrameLayout(this);
        setContentView(frame);
        // A null extra and an empty one both fall through to the order list.
        String url = getIntent().getStringExtra("webview_url");
        if (!TextUtils.isEmpty(url)) {
            showStatusPage(url);
        } else {
            loadOrders();
        }
    }

    private void showStatusPage(String url) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Track order");
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the status page. Setting a plain
        // WebViewClient keeps link navigation inside this WebView rather than handing it to a
        // browser.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Clears the order list, if one is showing, so only the page remains in the frame.
        frame.removeAllViews();
        frame.addView(webView);
        webView.loadUrl(url);
    }

    private void loadOrders() {
        // The spinner sits first in the column and is hidden, not removed, once the result or the
        // error arrives.
        final LinearLayout column = ScreenUi.column(this);
        final ProgressBar progressBar = ScreenUi.progress(this);
        column.addView(progressBar);
        frame.addView(ScreenUi.scroll(this, column));
        // Asks for at most 50 orders. Both callbacks check isFinishing, so a result that arrives
        // after the user has left adds no views to a closing screen.
        StorefrontData.run(() -> StorefrontData.loadOrders(50), new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                // The task result is cast to a list of orders. An empty list shows a single
                // message instead of any rows.
                ArrayList<Customer.Order> orders = (ArrayList<Customer.Order>) result;
                if (orders.isEmpty()) {
                    column.addView(ScreenUi.text(TrackOrderActivity.this, "You have not placed any orders yet.", 16, false));
                    return;
                }
                // Created once per result and reused for every row: day, short month name and
                // year, in the device locale.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                for (final Customer.Order order : orders) {
                    LinearLayout row = new LinearLayout(TrackOrderActivity.this);
                    row.setOrientation(LinearLayout.VERTICAL);
                    int pad = ScreenUi.dp(TrackOrderActivity.this, 8);
                    row.setPadding(0, pad, 0, pad);
                    row.addView(ScreenUi.text(TrackOrderActivity.this, "Order " + order.getName(), 16, true));
                    // When createdAt is null, the date and its separator are both dropped and only
                    // the price remains.
                    String line = (order.getCreatedAt() == null ? "" : format.format(order.getCreatedAt()) + "  ·  ")
                            + ScreenUi.price(order.getCurrencyCode(), order.getTotalPrice().doubleValue());
                    row.addView(ScreenUi.text(TrackOrderActivity.this, line, 14, false));
                    // Fulfillment status is lower-cased with underscores turned into spaces, so
                    // PARTIALLY_FULFILLED becomes "partially fulfilled". A null or empty status
                    // leaves a blank line.
                    String status = TextUtils.isEmpty(order.getFulfillmentStatus()) ? "" : order.getFulfillmentStatus().replace('_', ' ').toLowerCase(Locale.US);
                    TextView statusText = ScreenUi.text(TrackOrderActivity.this, status, 14, false);
                    row.addView(statusText);
                    // Rows without a status URL ignore taps.
                    row.setOnClickListener(v -> {
                        if (!TextUtils.isEmpty(order.statusUrl)) {
                            showStatusPage(order.statusUrl);
                        }
                    });
                    column.addView(row);
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                column.addView(ScreenUi.text(TrackOrderActivity.this, String.valueOf(error), 16, false));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the status WebView. Only when none remain
        // does the activity close, with the reverse slide.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes at once without walking the WebView history, using the same slide as
        // Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
