package com.zalvevik.app713744883.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.CheckoutLauncher;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.checkout.CheckoutTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartController;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.GlobalState;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment2 extends BaseFragment implements ActionListener {

    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> hooks, orderAttributes;
    private Bundle pendingArgs;
    private Utility utility;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;

    CartController cartController;

    private RecyclerView cartRecyclerView = null;

    private boolean cartInvalid, fromPlaceOrder, buyNowMode, hasValidationErrors, isUpdating;

    boolean isLoaded, isRefreshed;

    private String cartValidState, cartToken;

    float subtotal, discountAmount, paymentAmount;

    long lastUpdateTime;

    private RelativeLayout loadingLayout;

    private DotProgressBar progressBar;

    SDKUtility sdkUtility;

    private LinearLayout container;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveStateToBundle();
            initSavedState();
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Keeps the place-order flag and the cart list in pendingArgs, creating the bundle on first
     * use.
     */
    private void saveStateToBundle() {
        if (this.pendingArgs == null) {
            this.pendingArgs = new Bundle();
        }
        this.pendingArgs.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        this.pendingArgs.putSerializable("Synclist", cartItems);
    }

    private void initSavedState() {
        try {
            if (this.pendingArgs == null) {
                this.pendingArgs = new Bundle();
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces pendingArgs with the restored bundle, which is null on a fresh start.
        // saveStateToBundle creates a new one when needed.
        this.pendingArgs = savedInstanceState;
    }

    private FragmentCommunication fragmentCommunication;

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop so a cart marked invalid earlier doesn't make hasOutOfStockItems flag
        // quantity-checked items when the fragment comes back.
        cartInvalid = false;
    }

    BroadcastReceiver cartReceiver;

    /**
     * The view's tag holds the item position. A view with no tag or a negative one opens nothing.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer val = (Integer) v.getTag();
            if (val != null && val >= 0) {
                new EditItemDialog(val).show();
            }
        }
    }

    View.OnClickListener favoriteClickListener;

    public void setTruncatedText(final TextView textView, final int maxLines, final String readMoreTitle, final String tagDispalyString, final int presetMaxLines) {

        // The tag keeps the first text ever set, so later calls made with shortened text don't
        // overwrite it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself before changing the text, so it runs once per call
                // and the setText calls below do not trigger it again.
                obs.removeGlobalOnLayoutListener(this);

                String display = "";

                // A maxLines of 0 collapses to one line. A positive value collapses only when the
                // text has more lines than that. Any negative value shows the full text followed
                // by the title, which is the expanded state.
                if (maxLines == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Cuts the line so the title fits in its place. With getLineEnd(0) = 40 and a
                    // 9-character title, characters 0 to 31 are kept, then a space and the title.
                    // The line must be at least one character shorter than the title's length, or
                    // longer, or subSequence throws.
                    display = textView.getText().subSequence(0, lineEndIndex - readMoreTitle.length() + 1)
                            + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The shortened text is parsed again as HTML, so markup or entities in it are
                    // interpreted before the span is placed.
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() > maxLines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    display = textView.getText().subSequence(0, lineEndIndex - readMoreTitle.length() + 1)
                            + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() <= maxLines) {
                    // The text fits, so the full string is shown with no link and no listener is
                    // registered again.
                    textView.setText(tagDispalyString);
                } else {
                    display = tagDispalyString + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private SpannableStringBuilder addReadMoreSpan(Spanned spannedText, final TextView textView, final int maxLines,
                                                   final String readMore, final String tagDispalyString, final int presetMaxLines) {

        String stringSpannedText = spannedText.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);

        // The span covers only the first occurrence of the title. If the title is absent, the text
        // is returned without a link.
        if (stringSpannedText.contains(readMore)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Setting the same params again requests a new layout pass, which the listener
                    // added by the setTruncatedText call below then receives.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    // Any state other than -1, including 0, counts as collapsed and expands with
                    // -1 and the view-less title. From -1 it collapses back to presetMaxLines.
                    if (maxLines != -1) {
                        setTruncatedText(textView, -1, getString(R.string.view_less), tagDispalyString, presetMaxLines);
                    } else {
                        setTruncatedText(textView, presetMaxLines, getString(R.string.view_more), tagDispalyString, presetMaxLines);
                    }
                }
            }, stringSpannedText.indexOf(readMore),
                    stringSpannedText.indexOf(readMore) + readMore.length(), 0);
        }

        return ssb;

    }

    /**
     * Only a successful reply tagged as the list switches the cart into place-order mode. The flag
     * is saved before the adapter is rebuilt with it.
     */
    private void handleListBundle(Bundle bundle) {
        AppLogger.log("CarPg-handleProductOutOfStock");
        try {
            boolean isRequestSuccess = bundle.getBoolean("REQUEST_STATUS");

            if (isRequestSuccess) {
                if (bundle.containsKey("TAG")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                        fromPlaceOrder = true;
                        saveStateToBundle();
                        cartAdapter = new CartAdapter(fromPlaceOrder);
                        cartRecyclerView.setAdapter(cartAdapter);
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * There are two paths. Web checkout ignores the message and goes straight to the cart URL
     * after an optional login step. Otherwise only replies tagged as validation are acted on. A
     * missing TAG or cartValid value throws and ends in the error report below.
     */
    private void handleCartValidation(Message message) {
        try {
            boolean isWebCheckout = activity
                    .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean(getActivity().getString(R.string.tag_isWebCheckout), false);

            if (isWebCheckout) {
                // Login is forced only when the store requires customer accounts and no customer
                // is signed in. The result returns under request code 304, and checkout stops
                // here.
                if (utility.getCustomerAccountSettings() != null &&
                        utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                    if (SDKUtility.getCustomer() == null) {
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_source_screen_place_order));
                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                            loginIntent.putExtra("hooks", hooks);
                        }
                        if (orderAttributes.size() != 0) {
                            loginIntent.putExtra("order_attributes", orderAttributes);
                        }
                        if (integrations != null && integrations.size() > 0) {
                            loginIntent.putExtra(getString(R.string.integrations), integrations);
                        }
                        loginIntent.putExtra("is_guest_login", false);
                        startActivityForResult(loginIntent, 304);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        return;
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                cartToken = sdkUtility.getCart().webUrl;
                proceedToCheckout();

            } else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                Bundle bundle = message.getData();
                boolean isRequestSuccess = bundle.getBoolean("REQUEST_STATUS");

                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                    if (isRequestSuccess) {
                        cartValidState = bundle.getString(getString(R.string.cartValid));

                        // Compared as text, ignoring case. Any other value shows the server
                        // message, or nothing if the reply carries none.
                        if (cartValidState.equalsIgnoreCase("true")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            // Regular carts first request the view type (request 16) with the
                            // token cleared. Buy-now uses the cart's web URL and needs a signed-in
                            // customer.
                            if (!buyNowMode) {
                                cartToken = "";
                                bundle = new Bundle();
                                bundle.putString("ID", getString(R.string.get_view_type));
                                sendActivityRequest(16, bundle);
                            } else {
                                cartToken = sdkUtility.getCart().webUrl;

                                if ((utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null)) {
                                    reapplyCoupon(true);
                                } else {
                                    // If the app's own login screen opens, nothing more happens
                                    // here. Otherwise LoginActivity is used, answering under
                                    // request code 201.
                                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            loginIntent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0)
                                            loginIntent.putExtra("order_attributes", orderAttributes);
                                        loginIntent.putExtra("isFromPlaceOrder", true);
                                        loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                                getString(R.string.tag_source_screen_place_order));
                                        startActivityForResult(loginIntent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    }
                                }
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.message))) {
                                showValidationRetryDialog(bundle
                                        .getString(getString(R.string.message)));
                            }
                        }
                    } else {
                        // A failed validation during an update refreshes the fragment instead of
                        // showing a dialog.
                        if (isUpdating) {
                            onFragmentVisible(true);
                        } else {
                            if (bundle.containsKey(getString(R.string.message))) {
                                showValidationRetryDialog(bundle
                                        .getString(getString(R.string.message)));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void proceedToCheckout() {
        // Treated as signed in when a customer exists and either has an access token or a checkout
        // already exists. In the latter case the token passed on may be null.
        if (SDKUtility.getCustomer() != null &&
                (SDKUtility.getCustomer().accessToken != null ||
                        sdkUtility.getCheckoutNew() != null)) {

            // Buy-now clears any existing checkout before reapplying coupons, whether or not this
            // branch is taken.
            if (buyNowMode) {
                if (null != sdkUtility.getCheckoutNew()) {
                    sdkUtility.clearCheckOut();
                }
                reapplyCoupon(false);
                return;
            }

            new CheckoutLauncher().updateCheckout(sdkUtility, activity, integrations, orderAttributes, SDKUtility.getCustomer().accessToken, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    reapplyCoupon(false);
                }

                // If updating the checkout fails, a new checkout is created through CheckoutTask
                // instead.
                @Override
                public void onTaskFailed(Object error) {
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    startOrderSubmission(true);
                }
            });
        } else {
            if (buyNowMode) {
                if (null != sdkUtility.getCheckoutNew()) {
                    sdkUtility.clearCheckOut();
                }
                reapplyCoupon(false);
                return;
            }
            startOrderSubmission(false);
        }
    }

    private void startOrderSubmission(final boolean isLoggedIn) {

        new CheckoutTask(-1, null, activity.getApplicationContext(),
                integrations, orderAttributes, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reapplyCoupon(false);
            }

            @Override
            public void onTaskFailed(Object error) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showError(error.toString());
            }
        }).start();
    }

    private void openWebCheckout(boolean isLoggedIn) {
        try {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");

            // The "Other" payment option is stored, and native checkout turned off, only for
            // guests who already have a checkout.
            if (!isLoggedIn && sdkUtility.getCheckoutNew()!=null) {
                GlobalState.isNativeCheckout=false;
                paymentHelper.savePaymentOption(sdkUtility.getCheckoutNew().id, paymentOptionsModel);
            }

            JSONObject featureMap = new JSONObject();
            featureMap.put("feature_name", getString(R.string.title_checkout));
            featureMap.put("container_id", "1");

            JSONObject jo = new JSONObject();
            jo.put("webview_url", sdkUtility.getCart().webUrl);

            // Only signed-in or buy-now flows pass the cart web URL to the container. Other flows
            // open the checkout feature without it.
            if (isLoggedIn || buyNowMode) {
                featureMap.put("elements_json", jo);
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);

            intent.putExtra("feature_details", featureMap.toString());
            intent.putExtra("payment_amount", paymentAmount);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            intent.putExtra(getString(R.string.tag_is_from_buy_now), false);

            // The result returns under request code 301.
            startActivityForResult(intent, 301);
            this.activity.overridePendingTransition(
                    R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {

            // Failures here are only printed. The loader stays hidden and no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first item that blocks checkout, so hasValidationErrors then reflects
     * only the items checked before it. Any exception, such as from a null variant, is reported
     * and the method returns false.
     */
    private boolean hasOutOfStockItems() {
        try {
            AppLogger.log("CarPg-checkForOutOfStockItems");
            // Reset on every call so the result of an earlier run doesn't linger.
            hasValidationErrors = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(
                        item.getVariant_id(), item.getProduct().getVariantList());

                if (!item.isAvailableForSale()) return true;

                // An available quantity of -1 means it is not tracked. With 3 available and 5
                // requested, this flags a validation error but does not by itself count as out of
                // stock.
                if (item.getAvailQuantity() != -1
                        && item.getAvailQuantity() < item.getQuantity()) {
                    if (!hasValidationErrors) hasValidationErrors = true;
                }

                boolean isProductOutOfStock = (item.getAvailQuantity() != -1);
                if (!variant.isQuantityCheck()) {
                    isProductOutOfStock = false;
                }
                if (cartInvalid) {
                    if (variant.isQuantityCheck()) {
                        isProductOutOfStock = true;
                    }
                }
                // A known stock count overrides the flags above: 0 is out of stock and a positive
                // count is not. So cartInvalid decides only when the count is -1.
                if (item.getAvailQuantity() == 0) {
                    isProductOutOfStock = true;
                } else if (item.getAvailQuantity() > 0) {
                    isProductOutOfStock = false;
                }

                // A subscription-only item without a selling plan blocks checkout whatever its
                // stock.
                if(TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")){
                    isProductOutOfStock = true;
                }

                if (isProductOutOfStock) {
                    return true;
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
        return false;
    }

}
