package com.zalvevik.app713744883.fragments;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.CartController;
import privaza.android.baselib.core.CartManager;
import privaza.android.baselib.core.CartSession;
import privaza.android.baselib.callbacks.ActionListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.view.ErrorSpan;

public class CartFragment2 extends BaseFragment implements ActionListener {
    private LinearLayout container;
    private LinearLayout formContainer;
    private DotProgressBar progressBar;
    private RelativeLayout loadingLayout;
    // Handles the clicks on the cart items
    private TagClickListener itemClickListener = null;
    private CartClickListener cartClickListener = null;
    // Responsible for showing the Cart Items
    private CartAdapter cartAdapter = null;
    // Holds the Cart items
    private ArrayList<ShoppingCartItem> cartItems = null;
    private TextView couponCodeText, appliedCouponText, couponAppliedText, checkoutStatusText;
    private ImageView couponRemoveIcon;
    private RelativeLayout appliedCouponLayout;
    private boolean fromPlaceOrder = false;
    private boolean isWebview = false;
    private FragmentCommunication fragmentCommunication;
    private Button placeOrderButton;
    private ArrayList<String> appliedCodes;
    private HashMap<String, Boolean> checkedStates;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrationList;
    private String syncToken;
    private HashMap<String, String> orderAttributes;
    private CartManager cartManager;

    SDKUtility sdkUtility;

    float subtotal;
    float paymentAmount;

    float discountAmount;
    CartController cartController;


    TextView messageText;
    boolean isLoading;
    boolean isRefreshing;

    BroadcastReceiver cartReceiver;

    /**
     * Returns false if any required field in formContainer is still empty, and marks each such
     * field in red or with an error. Every child view must carry its IntegrationsModel as its tag,
     * because the tag is cast without a check.
     */
    private boolean validateRequiredFields() {
        boolean isValid = true;
        EditText ok = null;
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View v = formContainer.getChildAt(i);
            IntegrationsModel model = (IntegrationsModel) v.getTag();
            if (model.isRequired() && (TextUtils.isEmpty(model.getValue()))) {
                switch (model.getType()) {
                    case "local_delivery":
                        CartLocalDeliveryModel local = (CartLocalDeliveryModel) model.getDetailsObject();
                        if (TextUtils.isEmpty(local.getSelected_display_date())) {
                            ok = v.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout textInputLayout = v.findViewById(R.id.ui_datepicker_textinput);
                            textInputLayout.setErrorEnabled(true);
                            // A blank error string turns on the error state and colour without
                            // showing any text under the field.
                            textInputLayout.setError("  ");
                            ok.setTextColor(Color.RED);
                        }
                        // Date and time are checked separately, so both pickers can be flagged in
                        // one pass.
                        if (TextUtils.isEmpty(local.getSelected_time())) {
                            ok = v.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout textInputLayout = v.findViewById(R.id.ui_timePicker_textinput);
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError("  ");
                            ok.setTextColor(Color.RED);
                        }
                        break;
                    case "checkbox":
                         // The checkbox is still counted as invalid when it has no error message;
                         // only the message is optional.
                         if (!TextUtils.isEmpty(model.getError_message())) {
                            showMessage(model.getError_message());
                        }
                        break;
                    case "note":
                        TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError("  ");
                        break;
                    default:
                        // Other field types do not block validation
                        continue;
                }
                isValid = false;
            }
        }
        return isValid;
    }

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the item's adapter position. A missing or negative tag means the view
            // is not an editable cart row, so no dialog opens.
            Integer pos = (Integer) v.getTag();
            if (pos != null) {
                if (pos < 0)
                    return;
                EditItemDialog dialog = new EditItemDialog(CartFragment2.this, pos);
                // Show the Edit Dialog
                dialog.show();
            }
        }
    }

    /**
     * The sync token is sent only when one has been loaded, and the item only when given. A null
     * item still sends the validate request.
     */
    private void requestValidate(ShoppingCartItem shoppingCartItem) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "" + getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken))
            bundle.putString("sync", syncToken);
        if (shoppingCartItem != null) {
            bundle.putParcelable("extra_details", shoppingCartItem);
        }
        sendActivityRequest(31, bundle);
    }

    /*
     * updates the quantity of the specified Item in the Cart
     * @param pos
     * The Position of the Cart Item to be updated.
     *
     * @param qty
     * The new quantity.
     */
    public void updateCartItem(int pos, int qty, String webDetails) {
        // Get the Cart Item at the specified position
        ShoppingCartItem cartItem = cartItems.get(pos);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // A transparent overlay blocks touches while the cart stays visible under the progress
        // dots.
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        // Create a new Bundle to pass with the request
        Bundle args = new Bundle();
        args.putString("TAG", "" + getString(R.string.tag_update));
        // The new quantity travels under the "ID" key, which the receiving side reads as the
        // quantity for this request.
        args.putInt("ID", qty);
        args.putString("FROM", webDetails);
        args.putBoolean("send_order_details", true);
        // Add the current CartItem to the Bundle
        args.putParcelable(getString(R.string.cart_item), cartItem);
        args.putString("source_screen", getString(R.string.cart));
        // Cleared so a later integration event reports this change as native, not as coming from a
        // web view.
        isWebview = false;
        sendActivityRequest(9, args);
    }

    /**
     * Uses request code 9, the same channel as item updates and add_all, with the buy-now flag off
     * so the regular cart is cleared.
     */
    private void clearCart() {
        Bundle args = new Bundle();
        args.putString("TAG", "" + getString(R.string.clear_list));
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        isWebview = false;
        sendActivityRequest(9, args);
    }

    private void loadSyncToken() {
        // An empty stored value keeps the token already in memory rather than wiping it.
        String token = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(token))
            syncToken = token;
    }

    private void updateCouponUi() {
        // Skipped while the fragment is not visible, since it only changes views.
        if (isVisible()) {
            // With no coupon in the session but a web-url config, the config's note is used as the
            // coupon code.
            if (CartSession.couponCode.isEmpty() && Cart.getConfig() != null && Cart.getConfig().webUrl) {
                CartSession.couponCode = Cart.getConfig().note;
            }
            if (!TextUtils.isEmpty(CartSession.couponCode)) {
                // The applied layout is on screen, but the local discount is gone and the config
                // is not web-based. The UI goes back to the entry state, and the coupon is
                // removed.
                if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && Cart.getConfig() != null && !Cart.getConfig().webUrl) {
                    couponCodeText.setVisibility(View.VISIBLE);
                    appliedCouponLayout.setVisibility(View.GONE);
                    couponRemoveIcon.setVisibility(View.GONE);
                    showMessage(getResources().getString(R.string.discount_no_longer_available));
                    applyCouponDelayed(false);
                } else if (Cart.getConfig() != null && Cart.getConfig().webUrl) {
                    couponCodeText.setVisibility(View.GONE);
                    appliedCouponLayout.setVisibility(View.VISIBLE);
                    couponRemoveIcon.setVisibility(View.VISIBLE);
                    String mobileDiscount = CartSession.couponCode;
                    String discountCode = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");
                    // Strips the stored mobile discount code from the displayed text. For example,
                    // "SAVE10MOB" with stored "MOB" shows "SAVE10".
                    if (!TextUtils.isEmpty(discountCode) && mobileDiscount.contains(discountCode)) {
                        mobileDiscount = mobileDiscount.replace(discountCode, "");
                    }
                    Spanned couponApplied = Html.fromHtml("<font color=\"#0099cc\">" + mobileDiscount + "</font>" + " " + getString(R.string.msg_discount_applied) + "</font>");
                    appliedCouponText.setText(couponApplied);
                    String price = appUtils.formatPrice(Cart.getConfig().id);
                    // A "%" in the template means it has a format slot, so the price is passed as
                    // an argument; otherwise the price is appended after a space. For example,
                    // "You saved %s" is filled in place, and "You saved" becomes "You saved " +
                    // price.
                    if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf("%".charAt(0)))) {
                        couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message, price));
                    } else {
                        couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + price);
                    }
                    couponAppliedText.setVisibility(View.VISIBLE);
                    // When lineItems is set, the checkout status line replaces the applied-amount
                    // line.
                    if (Cart.getConfig().lineItems) {
                        checkoutStatusText.setVisibility(View.VISIBLE);
                        couponAppliedText.setVisibility(View.GONE);
                    } else {
                        checkoutStatusText.setVisibility(View.GONE);
                    }
                }

            } else {
                // The entry state is restored only when the config holds no note, since a note is
                // itself copied in as the coupon.
                if (Cart.getConfig() == null || Cart.getConfig().note.isEmpty()) {
                    couponCodeText.setVisibility(View.VISIBLE);
                    appliedCouponLayout.setVisibility(View.GONE);
                    couponRemoveIcon.setVisibility(View.GONE);
                }
                // The session has no coupon, yet the cart's first option is still marked applied,
                // so it is removed to match.
                if(sdkUtility.getCart()!= null && sdkUtility.getCart().options.size() >0 && sdkUtility.getCart().options.get(0).applied){
                    applyCouponDelayed(false);
                }
            }
        }
    }

    private void showApplyCouponDialog() {
        AppLogger.log("CarPg-showApplyCouponDialog");
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progress_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar just_progress = (DotProgressBar) dialog.findViewById(R.id.progressbar);
        TextView offers_new_title_textView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        offers_new_title_textView.setText(getString(R.string.offer_title_coupon));

        final EditText offer_code = (EditText) dialog.findViewById(R.id.editTxt_offer);

        // Prefills the current coupon and puts the cursor at its end for editing.
        if (!TextUtils.isEmpty(CartSession.couponCode)) {
            offer_code.setText(CartSession.couponCode);
            offer_code.setSelection(offer_code.getText().length());
        }

        final TextInputLayout offer_TextInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        offer_TextInputLayout.setHint(getString(R.string.offer_hint_coupon));

        final TextView proceed_button = (TextView) dialog.findViewById(R.id.btn_offer);
        proceed_button.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        proceed_button.setAllCaps(true);
        proceed_button.setOnClickListener(v -> onApplyCouponClicked(offer_code, offer_TextInputLayout, just_progress, proceed_button, dialog, v));
        dialog.show();
    }

    private void onApplyCouponClicked(EditText offer_code, TextInputLayout offer_TextInputLayout, DotProgressBar just_progress,
            TextView proceed_button, BottomSheetDialog dialog, View v) {
        try {
            performHaptic(v, 6);
            AppLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
            String codeEdittext = offer_code.getText().toString();
            // Checks run in order: empty input, then connectivity, then the apply request. Only
            // the last one leaves the dialog busy.
            if (codeEdittext.isEmpty()) {
                offer_TextInputLayout.setErrorEnabled(true);
                // This haptic type is used only from API level 30 (R) up.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(offer_TextInputLayout, 17);
                }
                SpannableString spannable = new SpannableString(getString(R.string.offer_empty_coupon));
                spannable.setSpan(new ErrorSpan(CartSession.appContext), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offer_TextInputLayout.setError(spannable);
            } else if (!networkUtils.isConnected()) {
                offer_TextInputLayout.setErrorEnabled(true);
                performHaptic(offer_TextInputLayout, 1);
                SpannableString spannable = new SpannableString(getString(R.string.internet_unavailble));
                spannable.setSpan(new ErrorSpan(CartSession.appContext), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offer_TextInputLayout.setError(spannable);
            } else {
                offer_TextInputLayout.setError("");
                offer_TextInputLayout.setErrorEnabled(false);
                performHaptic(offer_TextInputLayout, 1);

                // The button stays hidden and the field disabled here. This method never restores
                // them; that happens on the apply path.
                just_progress.setVisibility(View.VISIBLE);
                proceed_button.setVisibility(View.INVISIBLE);
                offer_code.setEnabled(false);

                applyCouponFromInput(codeEdittext, dialog, offer_TextInputLayout, just_progress, proceed_button, offer_code);
            }
        } catch (Exception e1) {
            Log.e("Error", e1.getMessage());
        }
    }

    private void showRemoveCouponWarning(String message) {
        try {
            AppLogger.log("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(activity).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The flag is cleared before the removal request is queued, so
                                // anything reading it during removal sees no coupon.
                                CartSession.isCouponApplied = false;
                                applyCouponDelayed(true);
                            } catch (Exception e) {

                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Fire-and-forget form: nothing is notified when the observers finish.
     */
    private void dispatchEvent(String event) {
        dispatchEventWithCallback(event, null, null);
    }

    /**
     * Sends event to every integration observer whose "on" matches. taskCallback fires at the end
     * only when no observer matched; otherwise a web view reply triggers it.
     */
    private void dispatchEventWithCallback(String event, Object object, final TaskCallback taskCallback) {
        boolean isMessaged = false;
        if (integrationList.size() > 0) {
            for (int j = 0; j < integrationList.size(); j++) {
                IntegrationsModel integrationsModel = integrationList.get(j);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    final ObserverModel observerModel = observerModelArrayList.get(i);
                    if (event.equals(observerModel.on)) {
                        WebView webView = null;
                        if(integrationsModel.getDetailsObject() instanceof  View){
                             webView = ((View) integrationsModel.getDetailsObject()).findViewById(R.id.webview_1_webview);
                        }
                        switch (integrationsModel.getType()) {
                            case "webview":
                                try {
                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                        // For an integration listed in appliedCodes, place order
                                        // stays hidden and its checked state stays false until the
                                        // script replies.
                                        placeOrderButton.setVisibility(View.GONE);
                                        checkedStates.put(integrationsModel.getIntegration_id(), false);
                                    }
                                    AppInfoHelper infoHelper = AppInfoHelper.getInstance();
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject resultObject = infoHelper.getCommonData(activity.getApplicationContext(), (AddressModel) null);
                                    resultObject.put("screen", "cart");
                                    resultObject.put("is_webview", isWebview);
                                    resultObject.put("event", integrationsModel.getEvent());
                                    resultObject.put("cart", infoHelper.getCartData(activity.getApplicationContext(), cartManager.getCartItems(), integrations, orderAttributes));
                                    jsonObject.put("json_data", resultObject);
                                    final String jsonObjectStr = jsonObject.toString();
                                    if (!TextUtils.isEmpty(jsonObjectStr)) {
                                        // The action is a script template. "jsonData" is replaced
                                        // by the JSON text, and the "javascript:" prefix is
                                        // dropped because evaluateJavascript takes script source,
                                        // not a URL.
                                        if (observerModel.action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                            webView.evaluateJavascript(observerModel.action.replace("jsonData", jsonObjectStr).replace("javascript:", ""),
                                                    new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                            handleJsResult(s);
                                                        }

                                                        public void handleJsResult(String s) {
                                                            // The reply can arrive after the fragment is
                                                            // detached, so the views are touched only while it
                                                            // is still added.
                                                            if (isAdded()) {
                                                                progressBar.setVisibility(View.GONE);
                                                                loadingLayout.setVisibility(View.GONE);
                                                                if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                                                    // Marks this integration as answered so the checkout
                                                                    // button can be shown again.
                                                                    checkedStates.put(integrationsModel.getIntegration_id(), true);
                                                                    updateCheckoutButton();
                                                                }
                                                                boolean isSuccess = false;
                                                                if (!TextUtils.isEmpty(s)) {
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(s);
                                                                        // A "wait_for_bridge" reply goes to the callback as is; any other reply is read as cart data
                                                                        if (!jsonObject.isNull("type") && jsonObject.getString("type").equals("wait_for_bridge")) {
                                                                            // The loader stays up because the bridge will answer
                                                                            // later. The callback gets the reply itself, not
                                                                            // null.
                                                                            progressBar.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                            isSuccess = true;
                                                                            if (taskCallback != null) {
                                                                                taskCallback.onTaskCompleted(jsonObject);
                                                                            }
                                                                        } else {
                                                                            isSuccess = false;
                                                                            // The reply replaces the whole cart, and the
                                                                            // callback below still receives null.
                                                                            addCartItemsFromJson(jsonObject);
                                                                        }
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                                // An empty reply, a parse failure or a cart-data
                                                                // reply all end with the callback getting null.
                                                                if (!isSuccess) {
                                                                    if (taskCallback != null) {
                                                                        taskCallback.onTaskCompleted(null);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else if (observerModel.action.contains("all_data")) {
                                            // Same substitution with the "all_data" placeholder,
                                            // but no loader is shown and the reply is not parsed.
                                            webView.evaluateJavascript(observerModel.action.replace("all_data", jsonObjectStr).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleJsResult(s);
                                                }

                                                public void handleJsResult(String s) {
                                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                                        placeOrderButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (taskCallback != null) {
                                                        taskCallback.onTaskCompleted(null);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                break;
                        }
                        // Set for any matching observer, whatever the integration type.
                        isMessaged = true;
                    }
                }
            }
        }
        if (!isMessaged && taskCallback != null) {
            taskCallback.onTaskCompleted(null);
        }
    }


    /**
     * Expects {"json_data":{"cart":{"items":[...]}}}. Any other shape or a parse error leaves the
     * cart unchanged, since the exception is dropped.
     */
    public void addCartItemsFromJson(JSONObject object) {
        try {
            if (object != null) {
                // This local list shadows the cartItems field, which stays unchanged here.
                ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                JSONObject resultObject = object;
                if (resultObject.has("json_data")) {
                    resultObject = resultObject.getJSONObject("json_data");
                    if (resultObject.has("cart")) {
                        JSONObject jsonObject = resultObject.getJSONObject("cart");
                        if (jsonObject.has("items")) {
                            JSONArray itemArray = jsonObject.getJSONArray("items");
                            // The cart is cleared as soon as an items array exists, before any
                            // item is parsed. An array with no parseable items therefore leaves
                            // the cart empty.
                            clearCart();
                            for (int j = 0; j < itemArray.length(); j++) {
                                ShoppingCartItem item = parseCartItem(itemArray.getJSONObject(j));
                                if (item != null) {
                                    cartItems.add(item);
                                }
                            }
                        }
                    }

                    // Sent only when at least one item parsed. The clear request above is queued
                    // first on the same request code.
                    if(cartItems.size() >0) {
                        Bundle args = new Bundle();
                        args.putString("TAG", "" + getString(R.string.add_all));
                        args.putString("source_screen", getString(R.string.cart));
                        args.putParcelableArrayList(getString(R.string.cart_item), cartItems);
                        isWebview = false;
                        sendActivityRequest(9, args);
                    }

                }
            }
        } catch (Exception e) {

        }
    }

}
