/*
 * Builds a contact form in code through ScreenUi, pre-fills it from the signed-in customer, and
 * posts it when Send is tapped. send validates the fields and builds a JSON body. The request's
 * callbacks hop to the main thread and end in done, which restores the progress bar and the button
 * and shows the outcome.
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

import org.apache.http.Header;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.PrefsHelper;

/**
 * Contact us: name, e-mail, phone and message, sent to the maker's server as a user request
 * (POST base URL + "userrequest", type "contact_us"), the same endpoint the free-trial form uses.
 * The signed-in customer's name and e-mail are filled in.
 */
public class ContactUsActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText messageEdit;
    private Button sendButton;
    /**
     * Toggled together with sendButton: shown while a request is pending and hidden again in done.
     */
    private ProgressBar progressBar;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no action bar when the theme provides none, so the up arrow and title are then
        // skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.lb_contact_us));
        }
        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, "Send us a message and we will get back to you.", 15, false));
        nameEdit = ScreenUi.edit(this, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailEdit = ScreenUi.edit(this, getString(R.string.email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phoneEdit = ScreenUi.edit(this, "Phone (optional)", InputType.TYPE_CLASS_PHONE);
        messageEdit = ScreenUi.edit(this, "Message", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.setMinLines(4);
        // A null customer leaves every field empty for the user to fill.
        Customer customer = SDKUtility.getCustomer();
        if (customer != null) {
            // The trim removes the separating space when a name part is missing: first name "A"
            // and a null last name give "A " and then "A".
            String name = ((customer.firstName == null ? "" : customer.firstName) + " "
                    + (customer.lastName == null ? "" : customer.lastName)).trim();
            nameEdit.setText(name);
            if (customer.email != null) emailEdit.setText(customer.email);
            if (customer.phone != null) phoneEdit.setText(customer.phone);
        }
        column.addView(nameEdit);
        column.addView(emailEdit);
        column.addView(phoneEdit);
        column.addView(messageEdit);
        sendButton = ScreenUi.button(this, "Send", v -> send());
        column.addView(sendButton);
        progressBar = ScreenUi.progress(this);
        progressBar.setVisibility(View.GONE);
        column.addView(progressBar);
        resultText = ScreenUi.text(this, "", 15, false);
        column.addView(resultText);
        // Called only after every view is added, so the whole column, wrapped in a scroll view,
        // becomes the content.
        setContentView(ScreenUi.scroll(this, column));
    }

    /**
     * The e-mail is checked first, then the message, and the first failure marks its field and
     * returns before anything is sent. Name and phone may be empty strings.
     */
    private void send() {
        String email = emailEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError("Please enter a valid e-mail address");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageEdit.setError("Please enter a message");
            return;
        }
        // Without a base URL no endpoint can be built, so the check-internet message is shown
        // instead.
        String baseUrl = PrefsHelper.getInstance(this).getBaseUrl(this);
        if (TextUtils.isEmpty(baseUrl)) {
            resultText.setText(getString(R.string.check_internet));
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("type", "contact_us");
            body.put("name", nameEdit.getText().toString().trim());
            body.put("email", email);
            body.put("phone", phoneEdit.getText().toString().trim());
            body.put("message", message);
            // runOnUiThread lets done touch the views whichever thread ApiClient calls back on.
            ApiClient client = new ApiClient(new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    runOnUiThread(() -> done(true));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    runOnUiThread(() -> done(false));
                }
            });
            client.addHeader("Platform", "ANDROID");
            progressBar.setVisibility(View.VISIBLE);
            // Disabling the button stops a second tap from sending again while a request is
            // pending; done re-enables it.
            sendButton.setEnabled(false);
            // The path is appended with no separator, so the base URL is expected to end with "/".
            client.post(getApplicationContext(), baseUrl + "userrequest", body.toString());
        } catch (Exception e) {
            // Any exception while building the body or starting the request is reported as a
            // failure, which also re-enables the button if it was already disabled.
            done(false);
        }
    }

    /**
     * When the screen is finishing, the response is ignored. On success only the message is
     * cleared, so name, e-mail and phone stay filled for another message.
     */
    private void done(boolean sent) {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        if (sent) {
            messageEdit.setText("");
            resultText.setText("Thank you, your message has been sent.");
        } else {
            resultText.setText("Your message could not be sent. Please try again.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Applied right after finish so the closing screen uses the slide-out animation.
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
