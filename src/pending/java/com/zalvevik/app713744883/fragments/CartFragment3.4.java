package com.zalvevik.app713744883.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.DebugLog;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Cart screen that asks the host activity for data with numeric request codes and handles the
 * replies as bundles keyed by "TAG" and "REQUEST_STATUS". Handlers do nothing once the fragment is
 * detached.
 */
public class CartFragment3 extends BaseFragment {
    private FragmentCommunication cartController;
    private RelativeLayout couponProgressLayout;
    private CartItemClickListener itemClickListener2 = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private boolean allInStock, isDataLoaded, allowOutOfStock, editMode;
    private int selectedIndex = -1;
    private static Bundle sharedArgs;
    private Bundle argsBundle;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecycler = null;
    private View footerView2 = null;
    private Utility utility;
    float touchStartX;
    private CartManager cartHelper;
    float paymentAmount, discountAmount;
    private String cartValidity;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;

    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private String syncToken;
    private HashMap<String, String> checkoutBehaviourParams;
    private ArrayList<String> integrationIds;
    private LinearLayout aboveTotalContainer, deliveryContainer;
    private DotProgressBar progressBar;

    /**
     * Stores the in-stock flag under "isFromPlaceOrder" and the cart list under "Synclist",
     * creating the bundle on first use.
     */
    private void saveStateToBundle() {
        if (argsBundle == null) {
            argsBundle = new Bundle();
        }
        argsBundle.putBoolean("isFromPlaceOrder", allInStock);
        argsBundle.putSerializable("Synclist", cartItems);
    }

    private void ensureStateBundle() {
        try {
            if (argsBundle == null) {
                argsBundle = new Bundle();
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            saveStateToBundle();
            ensureStateBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedInstanceState is null on a first launch, so argsBundle can be null until
        // saveStateToBundle recreates it.
        argsBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // While allowOutOfStock is true, loadCart does nothing, so it is cleared on stop to let
        // the cart reload when the screen returns.
        allowOutOfStock = false;
    }

    /**
     * Returns true at the first item that is not available for sale, or whose variant has quantity
     * checking set, and stops there. A null cartItems or a missing variant throws inside the try,
     * so the result falls back to whatever was found so far, false if nothing yet.
     */
    private boolean hasOutOfStockItems() {
        boolean isOutOfStock = false;

        try {
            AppLogger.log("CarPg-checkForOutOfStockItems");
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                Variant v = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct()
                        .getVariantList());
                boolean productAvailableForSale = item.isAvailableForSale();
                if (!productAvailableForSale) {
                    isOutOfStock = true;
                    break;
                } else {
                    boolean sellWithoutInventory = v.isQuantityCheck();
                    if (allowOutOfStock && v.isQuantityCheck()) {
                        sellWithoutInventory = true;
                    }
                    if (sellWithoutInventory) {
                        isOutOfStock = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
        return isOutOfStock;
    }

    private SpannableStringBuilder makeExpandableText(final Spanned fullText, final TextView textView, final int index, final String suffix, final String title, final int paddingBottomInSp) {
        String first = fullText.toString();
        SpannableStringBuilder spToSet = new SpannableStringBuilder(fullText);
        // When the suffix is absent, the text comes back as a plain copy with no click target.
        if (first.contains(suffix)) {
            spToSet.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Re-applying the view's own layout params requests a new layout, so the
                    // height follows the swapped text before the redraw.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    // The index is the toggle state: any value other than -1 switches to the
                    // expanded text ending in "view less" (index -1), and -1 switches back to
                    // "view more", reusing paddingBottomInSp as the index. The toggle only returns
                    // to the collapsed text while paddingBottomInSp is not -1.
                    if (index != -1) {
                        setExpandableText(textView, -1, getString(R.string.view_less), title, paddingBottomInSp);
                    } else {
                        setExpandableText(textView, paddingBottomInSp, getString(R.string.view_more), title, paddingBottomInSp);
                    }
                }

            }, first.indexOf(suffix), first.indexOf(suffix) + suffix.length(), 0);
        }
        return spToSet;

    }

    private void handleCartList(Bundle b) {
        AppLogger.log("CarPg-handleProductOutOfStock");
        try {
            // The "TAG" check runs before reading it, so a bundle without a tag skips the rebuild
            // instead of throwing.
            if (b.getBoolean("REQUEST_STATUS")
                    && b.containsKey("TAG")
                    && b.getString("TAG").equalsIgnoreCase(
                            getString(R.string.list))) {
                // A successful list response marks every item in stock and rebuilds the adapter
                // with that flag.
                allInStock = true;
                saveStateToBundle();
                cartAdapter = new CartAdapter(allInStock);
                cartRecycler.setAdapter(cartAdapter);
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * The progress views are hidden first, so every outcome, including a thrown exception, leaves
     * them hidden unless validity is confirmed.
     */
    private void handleValidateResponse(Message msg) {
        try {
            progressBar.setVisibility(View.GONE);
            couponProgressLayout.setVisibility(View.GONE);
            Bundle resultBundle = msg.getData();
            boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
            if (resultBundle.getString("TAG").equalsIgnoreCase(
                    getString(R.string.validate))) {
                if (reqstatus) {
                    cartValidity = resultBundle
                            .getString(getString(R.string.cartValid));
                    // Validity arrives as a string, and only "true" in any letter case counts as
                    // valid.
                    if (cartValidity.equalsIgnoreCase("true")) {
                        couponProgressLayout.setVisibility(View.VISIBLE);
                        // A color of 0 is fully transparent, so the overlay shows without hiding
                        // the cart. Compare -1, opaque white, used while loading.
                        couponProgressLayout.setBackgroundColor(0);
                        Bundle ab = new Bundle();
                        // The ID sent here must match the one handleLoginCheckResponse checks,
                        // otherwise that handler ignores the reply.
                        ab.putString("ID", getString(R.string.get_view_type));
                        requestActivityData(16, ab);
                    } else {
                        // Failures without a message key close silently, with no popup.
                        if (resultBundle.containsKey(getString(R.string.message))) {
                            showValidationFailedPopup(resultBundle
                                    .getString(getString(R.string.message)));
                        }
                    }
                } else {
                    if (resultBundle.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(resultBundle
                                .getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Dispatches cart results by their "TAG": update, delete, list and add_all. Successful changes
     * refresh the view and ask for the list again through request 27.
     */
    private void handleCartResponse2(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                if (resultBundle.containsKey("TAG")) {
                    String methodtag = resultBundle.getString("TAG");
                    if (methodtag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);
                        if (reqstatus) {
                            // A null cartItems throws here and is only reported, leaving the
                            // progress views hidden and the list unrefreshed.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCartItems();
                            }
                            if (resultBundle.containsKey(getString(R.string.tag_update))) {
                                String t = getResources().getString(
                                        R.string.product_update_to_cart);

                                // A missing "FROM" counts as a user action. Only "FROM_CODE"
                                // suppresses the cart_update integration event.
                                String from = "FROM_USER_ACTION";
                                if (resultBundle.containsKey("FROM")) {
                                    from = resultBundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE")) {
                                    sendEventToIntegrations("cart_update");
                                }
                                showMessage(t);
                            }
                            Bundle requestBundle = new Bundle();
                            requestBundle.putString(
                                    "TAG",
                                    getResources().getString(
                                            R.string.list));
                            requestActivityData(
                                    27,
                                    requestBundle);
                        } else {
                            if (resultBundle
                                    .containsKey(getString(R.string.tag_update))) {
                                showMessage(resultBundle
                                        .getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (reqstatus) {
                            if (resultBundle.containsKey("ID")) {
                                int pos_to_delete = resultBundle.getInt("ID");
                                // The local copy is trimmed only when the response carries the
                                // position under "ID". Without it, the UI refreshes from the
                                // unchanged list.
                                cartHelper.removeItem(pos_to_delete);
                            }
                            if ((cartItems != null)
                                    && (cartItems.size() == 0)) {
                                // The adapter gets the now empty list before the empty-cart view
                                // shows, so no removed row stays bound.
                                cartAdapter.setItems(cartItems, allInStock);
                                showEmptyCart();
                            } else {
                                refreshCartItems();
                            }
                            Bundle requestBundle = new Bundle();
                            requestBundle.putString(
                                    "TAG",
                                    getResources().getString(
                                            R.string.list));
                            requestActivityData(
                                    27,
                                    requestBundle);
                            if (resultBundle
                                    .containsKey(getString(R.string.delete))) {
                                showMessage(resultBundle
                                        .getString(getString(R.string.delete)));

                            }
                            sendEventToIntegrations("cart_update");
                            // A local broadcast reaches receivers in this app process only. The
                            // cart controller is notified as well.
                            Intent cartIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(cartIntent);

                            cartController.notifyCartUpdated();
                        } else {
                            if (resultBundle
                                    .containsKey(getString(R.string.delete)))
                                showMessage(resultBundle
                                        .getString(getString(R.string.delete)));
                        }
                        // Footer integrations are re-rendered after every delete response, whether
                        // or not it succeeded.
                        if (footerIntegrations != null
                                && footerIntegrations.size() > 0) {
                            deliveryContainer.setVisibility(View.VISIBLE);
                            renderIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);

                        Bundle getCartDetailsBundle = new Bundle();
                        getCartDetailsBundle.putString(
                                "TAG",
                                getResources().getString(
                                        R.string.list));
                        requestActivityData(27, getCartDetailsBundle);
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing this flag is what lets the next loadCart call send a fresh
                        // request; loadCart ignores calls while it is true.
                        isDataLoaded = false;
                        // On the "zepo" platform the list response does not rebuild the adapter. A
                        // null platform throws and is reported by the catch.
                        if (!AppSession.config
                                .getPlatform().equalsIgnoreCase("zepo")) {
                            handleCartList(resultBundle);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        requestActivityData(27, bundle);
                        // This return leaves the progress bar and overlay showing when the cart
                        // has items and integration ids are known, so something else must hide
                        // them later.
                        if (cartItems != null && cartItems.size() > 0 && integrationIds != null && integrationIds.size() > 0)
                            return;

                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.add_all))) {
                        // Without the add_all key, nothing is hidden or refreshed, and the
                        // progress views stay as they were.
                        if (resultBundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            couponProgressLayout
                                    .setVisibility(View.GONE);
                            if (reqstatus) {
                                if (resultBundle
                                        .containsKey(getString(R.string.cart_item))) {
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setItems(cartItems, allInStock);
                                        showEmptyCart();
                                    } else {
                                        refreshCartItems();
                                    }
                                }
                                Bundle requestBundle = new Bundle();
                                requestBundle.putString(
                                        "TAG",
                                        getResources().getString(
                                                R.string.list));
                                requestActivityData(
                                        27,
                                        requestBundle);
                            }
                        }
                    }
                } else {
                    // A response without "TAG" cannot be dispatched, so only the progress views
                    // are hidden.
                    progressBar.setVisibility(View.GONE);
                    couponProgressLayout
                            .setVisibility(View.GONE);
                }
            } else {
                // A response that arrives while the fragment is detached still clears
                // isDataLoaded, so a later loadCart is not silently ignored.
                isDataLoaded = false;
                progressBar.setVisibility(View.GONE);
                couponProgressLayout.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    private void handleCartItemsResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                String methodtag = resultBundle.getString("TAG");
                if (reqstatus
                        && methodtag.equalsIgnoreCase(getString(R.string.list))) {
                    orderDetailsItems = resultBundle
                            .getParcelableArrayList(getResources().getString(
                                    R.string.list));
                    try {
                        // A null or empty details list shows the empty cart. The item rows are
                        // refreshed either way.
                        if (orderDetailsItems != null
                                && orderDetailsItems.size() > 0) {

                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        refreshCartItems();
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.CATEGORY,
                                ErrorConstants.SEVERITY, getClass().getSimpleName()).execute();
                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Sends one cart list request, with order details, at a time. isDataLoaded is set before
     * sending and cleared when the list response comes back.
     */
    public void loadCart() {
        if (!allowOutOfStock)
        {
            editMode = false;
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if (!isDataLoaded) {
                DebugLog.log("CarPg-", "Cart Request Sent");
                isDataLoaded = true;
                cartRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                couponProgressLayout.setVisibility(View.VISIBLE);
                // The int -1 is opaque white (0xFFFFFFFF), which covers the cart while it loads.
                couponProgressLayout
                        .setBackgroundColor(-1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putString("TAG",
                        getString(R.string.list));
                // The sync token goes along only when it is non-null and non-empty.
                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }
                requestActivityData(9, bundle);
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    deliveryContainer.setVisibility(View.VISIBLE);
                    renderIntegrations();
                }
                if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                    aboveTotalContainer.setVisibility(View.VISIBLE);
                    buildWebviewIntegrations();

                } else {
                    // Hiding the container when no bottom integrations exist keeps a stale web
                    // view from showing.
                    aboveTotalContainer.setVisibility(View.GONE);
                }
            } else {
                DebugLog.log("CarPg-", "Cart Request Ignored");
            }
        }
    }

    private void handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                couponProgressLayout.setVisibility(View.GONE);
                if (reqstatus) {
                    try {
                        // Checkout opens with a fixed "other" payment option, container id "1" and
                        // order id "0". Its result comes back under code 301.
                        PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                        paymentModel.setName("Other");
                        paymentModel.setId("other");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("feature_name", getString(R.string.title_checkout));

                        jsonObject.put("container_id", "1");
                        Intent in = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        in.putExtra("feature_details", jsonObject.toString());
                        in.putExtra("payment_amount", paymentAmount);
                        in.putExtra("orderId", "0");
                        in.putExtra(getString(R.string.tag_payment_model), paymentModel);
                        in.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(in, 301);
                        hostActivity
                                .overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass().getSimpleName());
                    }
                } else {
                    if (resultBundle.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(resultBundle.getString(getString(R.string.message)));
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Handles the login check requested after validation. Result codes differ by target: 300 for
     * one-page checkout, 201 for login and 203 for guest login.
     */
    private void handleLoginCheckResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean status = resultBundle.getBoolean("REQUEST_STATUS");
                couponProgressLayout.setVisibility(View.GONE);
                if (status) {
                    // A reply without "ID" throws here, and the catch only reports it, so no
                    // screen opens.
                    if (resultBundle.getString("ID")
                            .equalsIgnoreCase(
                                    (getString(R.string.get_view_type)))) {
                        // True selects the native login or checkout screens, false hands checkout
                        // to a web view through request 43.
                        if (resultBundle
                                .getBoolean(getString(R.string.get_view_type))) {
                            if (resultBundle.containsKey("TAG")) {
                                String methodTag = resultBundle.getString("TAG");
                                // "required" and "optional" both go through login. Any other tag
                                // opens guest checkout directly.
                                if (methodTag
                                        .equalsIgnoreCase(getString(R.string.required))
                                        || methodTag
                                        .equalsIgnoreCase(getString(R.string.optional))) {
                                    if (resultBundle
                                            .getBoolean(getString(R.string.is_user_loged_in))) {
                                        // User already logged in
                                        Intent intent = new Intent(hostActivity, OnePageCheckoutActivity.class);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        // checkoutBehaviourParams must be non-null here; a null
                                        // map throws, which the outer catch reports without
                                        // navigating.
                                        if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", checkoutBehaviourParams);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);

                                        }
                                        startActivityForResult(intent, 300);
                                        hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        // A custom login that returns true takes over, and no
                                        // LoginActivity is started.
                                        if (!MyApplication.getInstance().launchCustomLogin(requireActivity())) {
                                            // Login Activity
                                            Intent intent = new Intent(hostActivity, LoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                            if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", checkoutBehaviourParams);
                                            }
                                            // Only the "optional" tag allows guest login;
                                            // "required" forces a full login.
                                            if (methodTag.equalsIgnoreCase(getString(R.string.optional))) {
                                                intent.putExtra("is_guest_login", true);
                                            } else {
                                                intent.putExtra("is_guest_login", false);
                                            }
                                            startActivityForResult(intent, 201);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }

                                } else {
                                    Intent intent = new Intent(hostActivity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra("is_guest_login", true);
                                    if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutBehaviourParams);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);

                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            // Web-View
                            try {
                                Bundle bundle = new Bundle();
                                if (integrations != null && integrations.size() > 0) {
                                    bundle.putSerializable(getString(R.string.integrations), integrations);
                                }
                                bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                requestActivityData(43, bundle);
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass().getSimpleName());
                            }
                        }
                    }
                } else {
                    // A failed check shows the load-failed dialog only when the device is online.
                    // Offline it asks the user to check the connection.
                    if (networkUtils.isConnected()) {
                        showLoadFailedDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    private void logCartSummary() {
        String cartSummary = "";
        String productPrice = "";
        int quantity = 0;
        int productTotalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            String productId = item.getProduct().getProduct_id();
            Variant v = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct()
                    .getVariantList());
            float price = v.getPrice();
            // A price of zero or less falls back to the original price. For example, price 0 with
            // original price 19.5 logs 19.5.
            if (price <= 0) {
                price = v.getOriginal_price();
            }
            productPrice = appUtils.formatPrice("" + price);
            quantity = item.getQuantity();
            productTotalQuantity += quantity;
            if (i == 0) {
                cartSummary = "pId_" + productId + "_p_" + productPrice + "_q_" + quantity;
            } else {
                cartSummary += "_pId_" + productId + "_p_" + productPrice + "_q_" + quantity;

            }
        }
        TextUtils.isEmpty(cartSummary);
        // Math.round on a float gives an int rounded half up, so a payment of 19.5 is sent as 20.
        // Two items of quantity 2 and 3 send total quantity 5 and item count 2.
        sendCheckoutAnalytics(Math.round(paymentAmount), productTotalQuantity, cartItems.size());
    }

    View.OnClickListener itemClickListener;
}
