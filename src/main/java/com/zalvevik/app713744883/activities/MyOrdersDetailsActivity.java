/*
 * Reads a Customer.Order from the "extra_details" extra and lays out its number, date, payment and
 * fulfillment status, line items and total in a scrolling column, with a tracking button when the
 * order has a status URL. The handed object is kept in order so that the overridden finish can
 * return it, with the caller's position, whenever the screen closes through finish, including Up.
 * The result is therefore RESULT_OK on each of these exits.
 */
package com.zalvevik.app713744883.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;


import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;

import java.text.SimpleDateFormat;
import java.util.Locale;

import android.widget.LinearLayout;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;

/**
 * One order's details. Callers hand the order under "extra_details", the screen they come from
 * under "source_screen" and the list position under "Position"; the order and position go back
 * as the result (request 302), so the list can swap the row in. "Track order" opens the order's
 * status page.
 */
public class MyOrdersDetailsActivity extends BaseActivity {

    /**
     * Kept as Object: anything under extra_details is stored, but only a Customer.Order is shown
     * and only a Parcelable is returned.
     */
    private Object order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Order details");
        }
        LinearLayout column = ScreenUi.column(this);
        setContentView(ScreenUi.scroll(this, column));
        order = getIntent().getExtras() == null ? null : getIntent().getExtras().get("extra_details");
        // Missing extras or a different type show "Order not found"; finish still returns the
        // position.
        if (!(order instanceof Customer.Order)) {
            column.addView(ScreenUi.text(this, "Order not found", 16, false));
            return;
        }
        final Customer.Order details = (Customer.Order) order;
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Order " + details.getName());
        column.addView(ScreenUi.text(this, "Order " + details.getName(), 20, true));
        if (details.getCreatedAt() != null) {
            column.addView(ScreenUi.text(this, new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(details.getCreatedAt()), 14, false));
        }
        if (!TextUtils.isEmpty(details.getFinancialStatus())) {
            // Status values are made readable: "PARTIALLY_REFUNDED" becomes "partially refunded".
            column.addView(ScreenUi.text(this, "Payment: " + details.getFinancialStatus().replace('_', ' ').toLowerCase(Locale.US), 14, false));
        }
        if (!TextUtils.isEmpty(details.getFulfillmentStatus())) {
            column.addView(ScreenUi.text(this, getString(R.string.fulfillment_status) + ": "
                    + details.getFulfillmentStatus().replace('_', ' ').toLowerCase(Locale.US), 14, false));
        }
        if (details.getLineItems() != null) {
            for (LineItem item : details.getLineItems()) {
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // A thumbnail is added only when the line item carries image info.
                if (item.imageInfo != null) {
                    row.addView(ScreenUi.image(this, item.imageInfo.getSrc(), 64),
                            new LinearLayout.LayoutParams(ScreenUi.dp(this, 64), ScreenUi.dp(this, 64)));
                }
                // The variant part is left out when it is empty or "Default Title", so a line
                // reads "Shirt (Blue)" and then "2 × <price>" on the next line; a null price
                // counts as 0.
                String text = item.title + (TextUtils.isEmpty(item.variantTitle) || "Default Title".equals(item.variantTitle) ? "" : " (" + item.variantTitle + ")")
                        + "\n" + item.quantity + " × " + ScreenUi.price(details.getCurrencyCode(), item.price == null ? 0 : item.price.doubleValue());
                row.addView(ScreenUi.text(this, text, 15, false));
                column.addView(row);
            }
        }
        // The total is the order's own total price in the order's currency, or 0 when it is
        // absent.
        column.addView(ScreenUi.text(this, "Total: " + ScreenUi.price(details.getCurrencyCode(),
                details.getTotalPrice() == null ? 0 : details.getTotalPrice().doubleValue()), 18, true));
        if (!TextUtils.isEmpty(details.statusUrl)) {
            column.addView(ScreenUi.button(this, "Track order", v -> {
                Intent intent = new Intent(this, TrackOrderActivity.class);
                intent.putExtra("webview_url", details.statusUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }));
        }
    }

    @Override
    public void finish() {
        // Built on every finish, so the caller always receives RESULT_OK; Position is copied only
        // when the caller sent it.
        Intent data = new Intent();
        if (order instanceof Parcelable) {
            data.putExtra("extra_details", (Parcelable) order);
        }
        if (getIntent().hasExtra("Position")) {
            data.putExtra("Position", getIntent().getIntExtra("Position", -1));
        }
        setResult(RESULT_OK, data);
        super.finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the overridden finish, so it also returns the order and plays the
            // slide animation.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
