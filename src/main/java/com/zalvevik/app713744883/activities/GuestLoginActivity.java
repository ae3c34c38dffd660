/*
 * Checks the guest e-mail, stores it through SDKUtility, and opens OnePageCheckoutActivity with
 * all of this screen's extras plus "guest_email". When the checkout returns anything but
 * RESULT_CANCELED, this screen copies the returned data, marks it with "guest_login", hands it
 * back as RESULT_OK and closes. A cancelled checkout leaves the user here to change the address or
 * retry.
 */
package com.zalvevik.app713744883.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;


import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;

import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Guest checkout: asks for the e-mail the order confirmation goes to, keeps it as the checkout's
 * guest e-mail and opens the checkout with what the caller handed over ("payment_amount",
 * "hooks", integrations, "order_attributes", buy-now and subscription flags). Its result comes
 * back here and is passed on to the caller (request 203) with "guest_login" = 10.
 */
public class GuestLoginActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognise the checkout's answer.
     */
    private static final int REQUEST_CHECKOUT = 300;
    /**
     * Value put under "guest_login" in the result.
     */
    private static final int LOGIN_SUCCESS = 10;

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.guest_title));
        }
        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, "Continue as guest", 20, true));
        column.addView(ScreenUi.text(this, "Enter your e-mail address to receive your order confirmation.", 15, false));
        emailEdit = ScreenUi.edit(this, getString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Prefills the address stored by an earlier guest checkout, if there is one.
        String known = SDKUtility.getInstance(getApplicationContext()).getGuestEmail();
        if (!TextUtils.isEmpty(known)) emailEdit.setText(known);
        column.addView(emailEdit);
        column.addView(ScreenUi.button(this, "Continue to checkout", v -> proceed()));
        setContentView(ScreenUi.scroll(this, column));
    }

    private void proceed() {
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError("Please enter a valid e-mail address");
            return;
        }
        // Stored before the checkout starts, so the next visit prefills it.
        SDKUtility.getInstance(getApplicationContext()).setGuestEmail(email);
        Intent checkout = new Intent(this, OnePageCheckoutActivity.class);
        if (getIntent().getExtras() != null) {
            // Every caller extra is passed on unchanged; "guest_email" is put afterwards, so it
            // replaces any extra of the same name.
            checkout.putExtras(getIntent().getExtras());
        }
        checkout.putExtra("guest_email", email);
        startActivityForResult(checkout, REQUEST_CHECKOUT);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHECKOUT) return;
        // A cancelled checkout keeps this screen open so the address can be changed or the
        // checkout retried.
        if (resultCode == RESULT_CANCELED) return;
        // Copies the checkout's extras, such as an order_placed flag, so the caller gets them
        // alongside guest_login; a null data still yields a result.
        Intent output = data == null ? new Intent() : new Intent(data);
        output.putExtra("guest_login", LOGIN_SUCCESS);
        setResult(RESULT_OK, output);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
