/*
 * Shows a shipping address and collects card details, then submits a payment through a service
 * reached by message passing. When the screen opens, onCreate reads flags from the launching
 * intent, finds the views, builds the reply Messenger and the progress dialog, and fills in the
 * address from a JSON extra. On a tap of pay-now, the fields are validated one at a time. The card
 * is then serialized with Gson and sent with request tag 46. Replies come back through
 * MessageHandler to handleResponse, which either shows an error dialog or returns the order id to
 * the caller and finishes. The progress dialog is shown after each send and is cancelled when a
 * matching reply arrives.
 */
package com.zalvevik.app713744883.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.StringSpinnerAdapter;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

/**
 * Extends BaseActivity, which supplies the three-argument sendServiceRequest and the inherited
 * helpers called here, such as showMessage and setToolbarTitle.
 */
public class CardDetailsActivity extends BaseActivity {


    private TextView deliveryToTextView, deliveryAddressTextView, cityTextView, stateTextView, countryTextView, mobileTextView;
    private TextInputLayout cardNumberLayout, firstNameLayout, lastNameLayout;
    private EditText cardNumberEdit, firstNameEdit, lastNameEdit, cvvEdit;
    private Spinner yearSpinner, monthSpinner;
    private Button payNowButton;
    private ErrorSpan errorSpan;
    /**
     * Set only when the intent carries the payment-model extra; in this class it is read only to
     * log its name.
     */
    private PaymentOptionsModel paymentModel;
    private Messenger replyMessenger;
    /**
     * Non-cancelable; shown after each payment request and cancelled by handleResponse once a
     * reply tagged with R.string.add arrives.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Defaults to false and stays false when the extra is absent; here it is only logged.
     */
    private boolean fromBuyNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);
        AppLogger.log("CredPg-onCreate");
        Intent intent = getIntent();

        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }

        // One span instance is shared by all three TextInputLayout error strings, so every field
        // error gets the same AppGlobals.errorTextStyle styling.
        errorSpan = new ErrorSpan(AppGlobals.errorTextStyle);

        //Initializing views
        initViews();
        // Created before any request can be sent, since sendServiceRequest passes it as the reply target.
        replyMessenger = new Messenger(new MessageHandler());

        // Because setCancelable(false) is set, the back key cannot dismiss this dialog, so it
        // stays up until handleResponse cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Runs after initViews because showAddress writes into the TextViews found there.
        loadCheckoutFromIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the address extra as a JSON string and parses it into Checkout.ShippingAddress. If the
     * extra is missing, Gson.fromJson receives null and returns null, and showAddress then does
     * nothing. A malformed string throws, and the exception goes to ErrorReportTask instead of
     * crashing the screen.
     */
    private void loadCheckoutFromIntent(Intent intent) {
        if (intent != null) {
            try {

                String checkootSeri = intent.getStringExtra(getString(R.string.address));
                Gson gson = new Gson();
                Checkout.ShippingAddress shippingAddress = gson.fromJson(checkootSeri, Checkout.ShippingAddress.class);

                showAddress(shippingAddress);

            } catch (Exception e) {
                new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                        getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Routes every request from this screen through the base three-argument version with
     * replyMessenger, so replies are delivered to MessageHandler.
     */
    @Override
    public void sendServiceRequest( int requesttag,  Bundle tagdata) {
        sendServiceRequest(requesttag, tagdata, replyMessenger);
    }

    /**
     * Built in onCreate on the main thread, so the no-argument Handler binds to the main Looper
     * and handleResponse may touch views directly.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only tag 46 is handled here. It must match the tag the pay-now listener passes
                // to sendServiceRequest, and any other message is ignored.
                case 46:
                    handleResponse(msg);
                    break;
            }
        }
    }

    /**
     * Inflates the shared toolbar menu and removes its search item; returning true makes the menu
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu into action bar
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        menu.removeItem(R.id.action_search);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log("CredPg-onResume");
        // Runs on every resume, so returning to this screen from another one logs the screen event
        // again.
        trackScreen();
    }

    /**
     * Each spinner field is assigned before its init method runs, because initMonthSpinner and
     * initYearSpinner set their adapters on those fields. The click listeners attached here are
     * instance fields, so they are already built when onCreate calls this method.
     */
    private void initViews() {
        AppLogger.log("CredPg-initComponents");
        cardNumberLayout = findViewById(R.id.txtView_card_number);
        cardNumberEdit = (EditText) findViewById(R.id.editTxt_card_number);
        firstNameLayout = findViewById(R.id.txtView_credit_card_firstname);
        firstNameEdit = (EditText) findViewById(R.id.editTxt_card_firstname);
        lastNameLayout = findViewById(R.id.txtView_credit_card_lastname);
        lastNameEdit = (EditText) findViewById(R.id.editTxt_card_lastname);
        monthSpinner = (Spinner) findViewById(R.id.expiry_month_sp);
        initMonthSpinner();
        yearSpinner = (Spinner) findViewById(R.id.expiry_year_sp);
        initYearSpinner();
        cvvEdit = (EditText) findViewById(R.id.EditText_cvv);
        payNowButton = findViewById(R.id.btn_pay_now);
        assert payNowButton != null;
        payNowButton.setOnClickListener(payNowClickListener);
        deliveryToTextView = (TextView) findViewById(R.id.delivery_to_textview);
        deliveryAddressTextView = (TextView) findViewById(R.id.delivery_to_address_textview);
        cityTextView = (TextView) findViewById(R.id.address_city_textview);
        stateTextView = (TextView) findViewById(R.id.address_state_textview);
        countryTextView = (TextView) findViewById(R.id.address_country_textview);
        mobileTextView = (TextView) findViewById(R.id.mobile_number_value_textview);
        // One local variable is reused for both arrow icons; a tap on either icon opens the
        // matching spinner.
        View view = findViewById(R.id.expiry_month_icon_iv);
        assert view != null;
        view.setOnClickListener(monthIconClickListener);
        view = findViewById(R.id.expiry_year_icon_iv);
        assert view != null;
        view.setOnClickListener(yearIconClickListener);
    }

    View.OnClickListener yearIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AppLogger.log("CredPg-perform_spinner_expiry_year_click");
            yearSpinner.performClick();
        }
    };
    //set month spinner
    private void initMonthSpinner() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        StringSpinnerAdapter monthSpinnerAdapter = new StringSpinnerAdapter(this, android
                .R.layout.simple_spinner_item, list);
        monthSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthSpinnerAdapter);
    }

    View.OnClickListener monthIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AppLogger.log("CredPg-perform_spinner_expiry_month_click");
            monthSpinner.performClick();

        }
    };

    /**
     * Checks one rule per tap in a fixed order: card number, first name, last name, CVV present,
     * CVV length. Only the first failing rule is reported. Each branch clears only the error of
     * the field checked just before it, and the success branch clears all three layouts.
     */
    View.OnClickListener payNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AppLogger.log("CredPg-pay_now_click_listener");
                String cvv = cvvEdit.getText().toString().trim();
                String card_number = cardNumberEdit.getText().toString().trim();

                // A trimmed number of 20 characters fails the second test; 19 or fewer passes on
                // to the name checks.
                if (isFieldEmpty(cardNumberEdit)) {
                    cardNumberLayout.setErrorEnabled(true);
                    SpannableString errorstring = new SpannableString(getString(R.string
                            .please_enter_card_number));
                    errorstring.setSpan(errorSpan, 0, errorstring.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(errorstring);
                } else if (card_number.length() > 19) {
                    cardNumberLayout.setErrorEnabled(true);
                    SpannableString errorstring = new SpannableString(getString(R.string
                            .please_enter_valid_card_number));
                    errorstring.setSpan(errorSpan, 0, errorstring.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(errorstring);
                } else if (isFieldEmpty(firstNameEdit)) {
                    // Reaching this branch means the card number passed, so its earlier error is
                    // removed before the first-name error is set.
                    cardNumberLayout.setErrorEnabled(false);
                    cardNumberLayout.setError("");
                    firstNameLayout.setErrorEnabled(true);
                    SpannableString errorstring = new SpannableString(getString(R.string
                            .please_enter_firstname));
                    errorstring.setSpan(errorSpan, 0, errorstring.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    firstNameLayout.setError(errorstring);
                    firstNameEdit.requestFocus();
                } else if (isFieldEmpty(lastNameEdit)) {
                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setError("");
                    lastNameLayout.setErrorEnabled(true);
                    SpannableString errorstring = new SpannableString(getString(R.string
                            .please_enter_lastname));
                    errorstring.setSpan(errorSpan, 0, errorstring.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                    lastNameLayout.setError(errorstring);
                    lastNameEdit.requestFocus();
                } else if (isFieldEmpty(cvvEdit)) {
                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setError("");
                    showMessage(getString(R.string.please_enter_cvv_nuymber));
                    cvvEdit.requestFocus();
                } else if (cvv.length() < 3 || cvv.length() > 4) {
                    showMessage(getString(R.string.msg_verify_cvv_number));
                } else {
                    cardNumberLayout.setErrorEnabled(false);
                    cardNumberLayout.setError("");
                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setError("");
                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setError("");

                    String firstname = firstNameEdit.getText().toString().trim();
                    String lastname = lastNameEdit.getText().toString().trim();
                    // Derives the month from the position, not from the item text: position 0
                    // gives "1" and position 11 gives "12", with no leading zero.
                    String expiry_month = String.valueOf(monthSpinner.getSelectedItemPosition
                            () + 1);
                    // Keeps the last two characters of the year, so "2025" becomes "25". Math.max
                    // keeps the start index at 0 or above, so a shorter string such as "7" is kept
                    // whole.
                    String expiry_year = yearSpinner.getSelectedItem().toString().trim();
                    expiry_year = expiry_year.substring(Math.max(expiry_year.length() - 2, 0));
                    CreditCard request = new CreditCard(
                            card_number, firstname, lastname, expiry_month, expiry_year, cvv);

                    Gson gson = new Gson();
                    String requestJson = gson.toJson(request);

                    // handleResponse acts only on replies whose TAG equals this same R.string.add
                    // text, ignoring case.
                    Bundle tagData = new Bundle();
                    tagData.putString("TAG", getString(R.string.add));
                    tagData.putString(getString(R.string.tag_model_json), requestJson);
                    // Tag 46 must match the case in MessageHandler, or the reply is dropped.
                    sendServiceRequest(46, tagData);

                    trackAddPaymentInfo();
                    // Called after the send, but no race follows: the reply is queued on the main
                    // thread and cannot be handled until this click callback returns.
                    progressDialog.show();
                }
            } catch (Exception e) {
                new ErrorReportTask(CardDetailsActivity.this, e, ErrorConstants.appId,
                        ErrorConstants.reportInfo, CardDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * Trims first, so a field holding only spaces counts as empty.
     */
    private boolean isFieldEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText().toString().trim());
    }

    //set year spinner
    private void initYearSpinner() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 2019; i <= 2100; i++) {
            list.add(String.valueOf(i));
        }
        StringSpinnerAdapter yearSpinnerAdapter = new StringSpinnerAdapter(this, android
                .R.layout.simple_spinner_item, list);
        yearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearSpinnerAdapter);
    }

    /**
     * Builds a JSON event holding a feature name and the screens action, plus a macro map holding
     * the platform value, and hands both to AnalyticsManager.trackEvent. Unlike the other
     * handlers, its error report uses the app id from AppGlobals.appSettings and an empty info
     * string.
     */
    private void trackScreen() {
        try {
            JSONObject jsonObj = new JSONObject();
            String screen_name = getString(R.string.tag_analytics_credit_card);
            jsonObj.put(getString(R.string.tag_analytics_feature_name), screen_name);
            jsonObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsManager.trackEvent(macros, jsonObj);
        } catch (Exception e) {

            new ErrorReportTask(CardDetailsActivity.this, e, AppGlobals.appSettings
                    .getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only sets the toolbar title, parsed from an HTML string resource; the component name and
     * binder are not used here.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        setToolbarTitle((Html.fromHtml(getString(R.string.title_checkout))));
    }

    //showing response
    private void handleResponse(Message resposne) {
        try {
            Bundle b = resposne.getData();
            // getBoolean returns false when the key is absent, so a reply without REQUEST_STATUS
            // is treated as failed unless an earlier failure key matched.
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(getString(R.string
                    .add))) {
                if (b.containsKey(getString(R.string.tag_checkout_failure))) {
                    showFailurePopup(b.getString(getString(R.string.tag_checkout_failure)));
                } else if (b.containsKey(getString(R.string.tag_payment_failure))) {
                    showMessageDialog(b.getString(getString(R.string.tag_payment_failure)));
                } else if (!status) {
                    if (b.containsKey(getString(R.string.tag_credit_card_error))) {
                        // The serializable extra is cast unchecked to a list of FormModel; each
                        // entry becomes one row of the validation dialog.
                        ArrayList<FormModel> forms = (ArrayList<FormModel>) b.getSerializable(getString(R.string.tag_credit_card_error));
                        showValidationDialog(forms);
                    } else if (b.containsKey(getString(R.string.tag_error_message))) {
                        String message = b.getString(getString(R.string.tag_error_message));
                        showMessageDialog(message);
                    }

                } else {
                    // Paid: the order's id goes back to the screen that opened the card form.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("orderId", b.getString("orderId")));
                    finish();
                }
                // Runs after every branch, including success, because finish() only schedules the
                // activity's end and does not leave this method.
                progressDialog.cancel();
            }
        } catch (Exception e) {
            new ErrorReportTask(CardDetailsActivity
                    .this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button returns RESULT_OK with the checkout-failure
     * flag set to true and then finishes. The caller can tell this apart from a successful
     * payment, which also returns RESULT_OK but carries orderId instead.
     */
    private void showFailurePopup(String message) {

        try {
            AppLogger.log("CredPg-showCheckoutFailurePopup");
            AlertDialog.Builder pay_now_alert_dialog_builder = new AlertDialog.Builder(this);
            pay_now_alert_dialog_builder.setCancelable(false);
            pay_now_alert_dialog_builder.setTitle(getString(R.string.dialog_update_cart_alert));
            pay_now_alert_dialog_builder.setMessage(message);
            pay_now_alert_dialog_builder.setPositiveButton(getString(R.string.Ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(getString(R.string.tag_checkout_failure), true);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                            // Called right after finish() so the closing slide replaces the
                            // default exit animation.
                            overridePendingTransition(R.anim.shopify_right_in, R.anim
                                    .shopify_left_out);
                        }
                    });
            AlertDialog pay_now_alert_dialog = pay_now_alert_dialog_builder.create();
            pay_now_alert_dialog.show();

        } catch (Exception e) {
            new ErrorReportTask(CardDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Lists the card field errors in a title-less, non-cancelable dialog; OK only dismisses it, so
     * the user stays on the form to correct the fields.
     */
    private void showValidationDialog(ArrayList<FormModel> errors) {
        try {
            AppLogger.log("CredPg-showDialogForValidate");
            final Dialog dailog = new Dialog(this);
            dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailog.setContentView(R.layout.dialog_update_cart);
            dailog.setCancelable(false);
            ListView listview = dailog.findViewById(R.id.updatecart_listview);
            Button okButton = dailog.findViewById(R.id.header_msg_Button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dailog.dismiss();
                }
            });
            listview.setAdapter(new DialogValidationAdapter(errors));
            dailog.show();
        } catch (Exception e) {
            new ErrorReportTask(CardDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Display-only adapter: getItem returns null and getItemId returns 0, and rows are built from
     * the list passed in, reusing views through ValidationViewHolder.
     */
    private class DialogValidationAdapter extends BaseAdapter {
        private ArrayList<FormModel> items;

        public DialogValidationAdapter(ArrayList<FormModel> errors) {
            this.items = errors;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ValidationViewHolder viewHolder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dailog_update_cart_item, null);
                viewHolder = new ValidationViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id
                        .productname_textview);
                viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id
                        .productdetail_linearlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ValidationViewHolder) convertView.getTag();
            }
            // Each row shows the model's id as a heading and its value as a single child row.
            FormModel model = items.get(position);
            viewHolder.nameTextView.setText(model.getId());

            ArrayList<String> values = new ArrayList<>();
            values.add(model.getValue());
            //listview inside list item
            View childConvertView;
            // Recycled rows still hold children from an earlier position, so they are cleared
            // before new ones are added. With one value per model, the loop below adds exactly one
            // child.
            viewHolder.detailLayout.removeAllViews();

            for (int i = 0; i < values.size(); i++) {
                childConvertView = inflater.inflate(R.layout.dialog_update_cart_item_row, null);
                TextView textview = (TextView) childConvertView.findViewById(R.id
                        .validate_textview);
                textview.setText(values.get(i));

                viewHolder.detailLayout.addView(childConvertView);
            }
            return convertView;
        }

        private class ValidationViewHolder {
            TextView nameTextView;
            LinearLayout detailLayout;
        }
    }

    /**
     * Shows a non-cancelable alert whose OK button only dismisses it, leaving the card form open
     * for another attempt.
     */
    private void showMessageDialog(String message) {
        try {
            AppLogger.log("CredPg-showDialogWithMessage");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CardDetailsActivity.this);
            dialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            new ErrorReportTask(CardDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Does nothing for a null address. The second address line is appended after a comma, so "Line
     * A" and "Line B" show as "Line A, Line B". Province and zip share one view, separated by a
     * space.
     */
    private void showAddress(Checkout.ShippingAddress address) {
        if (address != null) {
            try {
                deliveryToTextView.setText(address.firstName + " " + address.lastName);
                deliveryAddressTextView.setText(address.address1);
                if (!TextUtils.isEmpty(address.address2)) {
                    deliveryAddressTextView.setText(deliveryAddressTextView.getText().toString() + ", " + address.address2);
                }

                cityTextView.setText(address.city);
                stateTextView.setText(address.province + " " + address.zip);
                countryTextView.setText(address.country);
                mobileTextView.setText(address.phone);
            } catch (Exception e) {
                new ErrorReportTask(CardDetailsActivity.this, e, ErrorConstants.appId, ErrorConstants.reportInfo,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when the failure popup closes the screen.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private void trackAddPaymentInfo() {
        // The event is logged only when FacebookSdk.isInitialized() returns true.
        if (FacebookSdk.isInitialized()) {
            Bundle params = new Bundle();
            // Sends the add-payment-info event with an empty parameter bundle and the value -1.0.
            AnalyticsManager.logFacebookEvent("fb_mobile_add_payment_info", -1.0, params);
        }
    }
}
