package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

// Cart screen: item removal and updates, integration field validation, and the coupon and gift card views.
public class CartFragment3 extends BaseFragment {
    private static final int REQUEST_CHECKOUT_CODE = 300;
    private static final int REQUEST_GC_VALIDATE = 301;
    private static final int REQUEST_LOGIN = 201;
    private static Bundle savedBundle;
    private FragmentCommunication cartController;
    private boolean allowOutOfStock;
    private RelativeLayout couponProgressLayout;
    private LinearLayout formContainer;
    private ArrayList<IntegrationsModel> integrations;
    private String syncToken;
    private String cartType;
    private RelativeLayout appliedCouponView;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private ImageView couponSelectImage;
    private boolean isInContainer;
    private FlowLayout giftCardFlowLayout;
    private boolean allInStock;
    private Messenger messenger;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener itemClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecycler = null;
    private View contentView = null;
    private View footerView2 = null;
    private View headerView = null;
    private View footerView = null;
    private LayoutInflater inflater = null;
    private final int lineItemLimit;
    float discountAmount;
    float paymentAmount;
    float totalAmount;
    private DotProgressBar progressBar;
    private String cartValidStatus;

    /**
     * Sends the place-order event to the analytics tracker and, when com.facebook.n.j() is true, a
     * checkout event to Facebook. Counts go out as strings; any failure is reported, not thrown.
     */
    private void sendCheckoutAnalytics(long total, int itemCount, int lineCount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_place_order));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(total));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(itemCount));
            macros.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(lineCount));
            analyticsTracker.trackEvent(macros, jsonObject);

            if (com.facebook.n.j()) {
                Bundle fbBundle = new Bundle();
                fbBundle.putString("Quantity", String.valueOf(itemCount));
                // lineCount is the number of distinct products and itemCount the summed quantity,
                // matching the macros above.
                fbBundle.putString("fb_num_items", String.valueOf(lineCount));
                analyticsTracker.logFacebookEvent("fb_mobile_initiated_checkout", total, fbBundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, activity.getClass().getSimpleName()).execute();
        }
    }

    private void showLoadFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder codeAlert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        codeAlert.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                try {
                    final Bundle params = new Bundle();
                    params.putString("ID", getString(R.string.get_view_type));
                    requestActivityData(16, params);
                    // The transparent progress overlay covers the screen while the reload runs.
                    couponProgressLayout.setVisibility(View.VISIBLE);
                    couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                arg0.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog codeList = codeAlert.create();
        // Not cancelable, so the user must pick retry or close.
        codeList.setCancelable(false);
        codeList.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            AppLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                case REQUEST_CHECKOUT_CODE:
                    if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                        cartValidStatus = data.getStringExtra(getString(R.string.cartValid));
                        // The status is a string compared case-insensitively, so "FALSE" and
                        // "false" both show the validation list.
                        if (cartValidStatus.equalsIgnoreCase("false")) {
                            ArrayList validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                            //show the list
                            if (validateList != null && validateList.size() > 0) {
                                // Out-of-stock items are allowed once the server returns a
                                // non-empty validation list.
                                allowOutOfStock = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setValidationList(validateList, allInStock);
                                    updateTotals();
                                } else {
                                    // A new adapter receives only allInStock; the validation list
                                    // and updateTotals() are applied only when an adapter already
                                    // exists.
                                    cartAdapter = new CartAdapter(allInStock);
                                    cartRecycler.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_LOGIN:
                    if (data != null) {
                        final int loginResult = data.getIntExtra("login", 0);
                        // Login result 10 reloads data with request 16, the same call the retry
                        // button in showLoadFailedDialog makes; any other result falls back to the
                        // checkout-validation handling.
                        if (loginResult == 10) {
                            if (networkChecker.isNetworkAvailable()) {
                                couponProgressLayout.setVisibility(View.VISIBLE);
                                couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
                                final Bundle params = new Bundle();
                                params.putString("ID", getString(R.string.get_view_type));
                                requestActivityData(16, params);
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }

                        } else {
                            // This branch repeats the REQUEST_CHECKOUT_CODE handling, so keep the
                            // two in step when either changes.
                            if (data.hasExtra(getString(R.string.cartValid))) {
                                cartValidStatus = data.getStringExtra(getString(R.string.cartValid));
                                if (cartValidStatus.equalsIgnoreCase("false")) {
                                    ArrayList validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                    //show the list
                                    if (validateList != null && validateList.size() > 0) {
                                        allowOutOfStock = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setValidationList(validateList, allInStock);
                                            updateTotals();
                                        } else {
                                            cartAdapter = new CartAdapter(allInStock);
                                            cartRecycler.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_GC_VALIDATE:
                    // Webview checkout starts only when the gift card result carries a "url"
                    // extra; any other result does nothing.
                    if (data != null && data.hasExtra("url")) {
                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                        intent.putExtra("payment_amount", paymentAmount);
                        // Integrations are attached only when at least one exists, so the checkout
                        // screen sees no extra on an empty list.
                        if (integrations != null && integrations.size() > 0) {
                            intent.putExtra(getString(R.string.integrations), integrations);
                        }
                        Bundle bundle = new Bundle();
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                        intent.putExtra(getString(R.string.type), "checkout_type_webview");
                        intent.putExtra("EXTRA", bundle);
                        // 300 equals REQUEST_CHECKOUT_CODE, so this checkout's result comes back
                        // through the cartValid handling in the first case.
                        startActivityForResult(intent, 300);
                        break;
                    }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void showValidationFailedPopup(String message) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            // Not cancelable; only the OK button closes the popup.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    void showEmptyCart() {
        ((RelativeLayout) contentView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        // The recycler may not be bound yet when the cart is found empty, so it is looked up on
        // demand.
        if (cartRecycler == null) {
            cartRecycler = (RecyclerView) contentView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecycler.setVisibility(View.GONE);
        ((RelativeLayout) footerView2.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) contentView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) contentView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
        final ImageView goBack = (ImageView) contentView.findViewById(R.id.error_screen_purpose_image);
        final Button retryButton = (Button) contentView.findViewById(R.id.error_screen_retry_btn);
        retryButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        retryButton.setText(getString(R.string.continue_shopping));
        final TextView goBackHome = (TextView) contentView.findViewById(R.id.error_screen_description);
        goBack.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
        goBack.setImageResource(R.drawable.new_error_empty_cart);
        goBackHome.setText(getString(R.string.shopping_cart_is_empty));
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    AppLogger.log("CarPg-shopNowButton-setOnClickListener");
                    // cartType must be non-null; a switch on a null String throws, and that lands
                    // in the catch below.
                    switch (cartType) {
                        case "drawer":
                            // Inside a container the host activity is closed instead of switching
                            // tabs through the controller.
                            if (!isInContainer) {
                                cartController.onFragmentAction(activity.getString(R.string.config_shop_home), cartType);
                            } else {
                                activity.finish();
                            }
                            break;
                        case "secondary":
                            activity.finish();
                            // The slide animation must follow finish() to apply to this exit.
                            activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                            break;

                        default:
                            if (!isInContainer) {
                                cartController.onFragmentAction(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                activity.finish();
                            }
                            break;

                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }

    public void deleteCartItem(int itemIndex, TextView quantityTextView) {
        try {
            final ShoppingCartItem selectedItem = cartItems.get(itemIndex);
            // Shows both the progress bar and the transparent overlay so the list can't be touched
            // mid-request.
            progressBar.setVisibility(View.VISIBLE);
            couponProgressLayout.setVisibility(View.VISIBLE);
            couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
            final Bundle params1 = new Bundle();
            params1.putBoolean("send_order_details", true);
            params1.putString("TAG", getString(R.string.delete));
            // A visible quantity label marks the item as out of stock, and the delete request
            // carries that flag.
            if (quantityTextView.getVisibility() == View.VISIBLE) {
                params1.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            params1.putParcelable(getString(R.string.cart_item), selectedItem);
            params1.putString("source_screen", getString(R.string.cart));
            // Request 9 is shared with update and clear; the "TAG" string tells them apart.
            requestActivityData(9, params1);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void confirmDeleteItem(final int cartListIndex, final TextView quantityTextView) {
        androidx.appcompat.app.AlertDialog.Builder codeAlert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        codeAlert.setMessage(R.string.should_remove_item_cart).setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                deleteCartItem(cartListIndex, quantityTextView);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                // Nothing to do on cancel.
            }
        });
        androidx.appcompat.app.AlertDialog codeList = codeAlert.create();
        codeList.show();
    }

    private boolean validateIntegrationFields() {
        boolean allValid = true;
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View integrationView = formContainer.getChildAt(i);
            // Every child of formContainer must carry an IntegrationsModel tag; any other tag
            // fails the cast and a missing tag throws on isRequired().
            IntegrationsModel integration = (IntegrationsModel) integrationView.getTag();

            // A required field counts as invalid whenever its value is empty; for local delivery
            // the date and time checks below only decide which pickers turn red, not whether the
            // field fails.
            if (integration.isRequired() && TextUtils.isEmpty(integration.getValue())) {
                switch (integration.getType()) {
                    case "checkbox":
                        // A required checkbox still fails validation when it has no error message;
                        // the user just sees no text.
                        if (!TextUtils.isEmpty(integration.getError_message())) {
                            showMessage(integration.getError_message());
                        }
                        break;

                    case "note":
                        TextInputLayout note = (TextInputLayout) integrationView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        note.setErrorEnabled(true);
                        // A blank two-space error turns on the error styling without showing any
                        // text.
                        note.setError("  ");
                        break;

                    case "local_delivery":
                        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_display_date())) {
                            EditText dateBtn = (EditText) integrationView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout datePicker = (TextInputLayout) integrationView.findViewById(R.id.ui_datepicker_textinput);
                            datePicker.setErrorEnabled(true);
                            datePicker.setError("  ");
                            dateBtn.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
                            EditText timeBtn = (EditText) integrationView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePicker = (TextInputLayout) integrationView.findViewById(R.id.ui_timePicker_textinput);
                            timePicker.setErrorEnabled(true);
                            timePicker.setError("  ");
                            timeBtn.setTextColor(Color.RED);
                        }
                        break;

                    // Unknown field types skip the allValid = false below via continue, so only
                    // checkbox, note and local_delivery can block the order.
                    default:
                        // Other field types do not block the order.
                        continue;
                }
                allValid = false;
            }

        }
        return allValid;
    }

    private void validateCart() {
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.validate));
        params.putBoolean("send_order_details", true);
        // The sync token is sent only when one is known; otherwise the request goes without it.
        if (!TextUtils.isEmpty(syncToken)) {
            params.putString("sync", syncToken);
        }
        // Request 31 carries the validate tag, separate from the item requests that use 9.
        requestActivityData(31, params);
    }

    public void updateCartItem(final int itemIndex, final int quantity, String from) {
        // Unlike deleteCartItem there is no try block here, so an itemIndex outside cartItems
        // throws to the caller.
        final ShoppingCartItem selectedItem = cartItems.get(itemIndex);
        progressBar.setVisibility(View.VISIBLE);
        couponProgressLayout.setVisibility(View.VISIBLE);
        couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.tag_update));
        // The new quantity travels under the "ID" key, not under a quantity key.
        params.putInt("ID", quantity);
        params.putString("FROM", from);
        params.putBoolean("send_order_details", true);
        params.putParcelable(getString(R.string.cart_item), selectedItem);
        params.putString("source_screen", getString(R.string.cart));
        requestActivityData(9, params);
    }

    private void clearCart() {
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.clear_list));
        // Clearing always targets the regular cart, never a buy-now cart.
        params.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        requestActivityData(9, params);
    }

    /**
     * An empty stored token leaves any earlier syncToken in place rather than clearing it.
     */
    private void loadSyncToken() {
        final String token = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(token)) {
            syncToken = token;
        }
    }

    private void updateDiscountView() {
        // An applied discount code swaps the input prompt for the applied-code view.
        if (!TextUtils.isEmpty(AppSession.discountCode)) {
            couponCodeText.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            couponSelectImage.setVisibility(View.VISIBLE);

            String code = AppSession.discountCode;
            String mobileCode = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");

            // The stored mobile discount code is hidden from the displayed code. Example:
            // discountCode "MOBSAVE10" with mobile code "MOB" shows "SAVE10"; replace removes
            // every occurrence, not just a prefix.
            if (!TextUtils.isEmpty(mobileCode)) {
                if (code.contains(mobileCode)) {
                    code = code.replace(mobileCode, "");
                }
            }
            Spanned discountText = Html.fromHtml("<font color=\"#0099cc\">" + code + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
            appliedCouponCodeText.setText(discountText);
        } else {
            couponCodeText.setVisibility(View.VISIBLE);
            appliedCouponView.setVisibility(View.GONE);
            couponSelectImage.setVisibility(View.GONE);
        }
    }

    private void refreshGiftCards() {
        // Clearing first keeps repeated refreshes from stacking duplicate chips.
        giftCardFlowLayout.removeAllViews();
        if (AppSession.giftCardCodes != null && AppSession.giftCardCodes.size() > 0) {
            giftCardFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppSession.giftCardCodes.size(); i++) {
                // Inflated with a null parent, so the layout params are set by hand before the
                // view is added.
                final View gift_card_item = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView gift_name = (TextView) gift_card_item.findViewById(R.id.payment_options_gift_name);
                ImageView gift_remove_iv = (ImageView) gift_card_item.findViewById(R.id.payment_options_gift_remove_iv);
                gift_remove_iv.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                String code = AppSession.giftCardCodes.get(i);
                // Only the last four characters are shown. Example: "ABCD1234WXYZ" shows
                // "****WXYZ".
                String last4Digits = code.substring(code.length() - 4);
                gift_name.setText("****" + last4Digits);
                // Copies the loop index into a final local so each remove button keeps its own
                // card position.
                final int cardIndex = i;
                RelativeLayout gift_remove_Btn = (RelativeLayout) gift_card_item.findViewById(R.id.payment_options_gift_remove);
                gift_remove_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (networkChecker.isNetworkAvailable()) {
                            confirmRemoveGiftCard(cardIndex, code);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                gift_card_item.setLayoutParams(params);
                giftCardFlowLayout.addView(gift_card_item);
            }
            // button to add another gift card
            final View gift_add_single = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            gift_add_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftCouponDialog();
                }
            });
            int width = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, width);
            // A 1-pixel margin, unlike the dimen-based margin between the cards.
            params.rightMargin = 1;
            gift_add_single.setLayoutParams(params);
            giftCardFlowLayout.addView(gift_add_single);
        } else {
            giftCardFlowLayout.setVisibility(View.GONE);
        }
    }
}
