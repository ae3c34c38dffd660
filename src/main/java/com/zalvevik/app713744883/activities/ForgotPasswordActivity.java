/*
 * Shows an e-mail field and a button that checks the address format and then asks StorefrontData
 * to send the password-reset e-mail, reporting the outcome in a text line below. submit starts the
 * request through StorefrontData.run; its callback hides the progress bar, re-enables the button
 * and prints either the confirmation or the error.
 */
package com.zalvevik.app713744883.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;
import com.zalvevik.app713744883.fragments.StorefrontData;

import privaza.android.baselib.callbacks.TaskCallback;

/** Forgot password: the store e-mails a reset link to the address entered (Storefront customerRecover). */
public class ForgotPasswordActivity extends BaseActivity {

    private EditText emailEdit;
    private TextView messageText;
    private ProgressBar progressBar;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.layouts_a_forgot_password));
        }
        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, "Enter your e-mail address and we will send you a link to reset your password.", 15, false));
        emailEdit = ScreenUi.edit(this, getString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        column.addView(emailEdit);
        submitButton = ScreenUi.button(this, "Reset password", v -> submit());
        column.addView(submitButton);
        progressBar = ScreenUi.progress(this);
        progressBar.setVisibility(View.GONE);
        column.addView(progressBar);
        messageText = ScreenUi.text(this, "", 15, false);
        column.addView(messageText);
        setContentView(ScreenUi.scroll(this, column));
    }

    private void submit() {
        final String email = emailEdit.getText().toString().trim();
        // Blank or malformed addresses, such as "name@", stop here with an error on the field and
        // no request.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError("Please enter a valid e-mail address");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled until the callback answers, so a second tap cannot start
        // another request meanwhile.
        submitButton.setEnabled(false);
        // Clears the last outcome so an old confirmation or error is not shown while the new
        // request runs.
        messageText.setText("");
        StorefrontData.run(() -> {
            StorefrontData.recoverPassword(email);
            // onTaskCompleted does not read this value; it builds its message from the captured
            // email.
            return email;
        }, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                messageText.setText("We have sent an e-mail to " + email + " with a link to reset your password.");
            }

            @Override
            public void onTaskFailed(Object error) {
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                // The error object is shown in its string form.
                messageText.setText(String.valueOf(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes with the reverse slide animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
