package com.zalvevik.app713744883.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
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
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.checkout.FastCheckoutManager;
import ecommerce.plobalapps.shopify.repository.CartRepository;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartController;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

/**
 * Cart screen. It sends cart requests through the host activity and redraws itself from the reply
 * messages, which are routed by their "TAG" value.
 */
public class CartFragment2 extends BaseFragment implements ActionListener {

    /**
     * Can still be null before the first list reply arrives. The delete and list branches
     * null-check it before use.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private DotProgressBar progressBar;
    private RelativeLayout loadingLayout;
    TextView messageText;
    CartController cartController;
    private CartManager cartManager;
    private String syncToken;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private Messenger messenger;
    private FragmentCommunication fragmentCommunication;
    private boolean isFromPlaceOrder;
    private boolean isWebview;
    /**
     * Counts successful updates that carried a message. Only the first one shows a toast.
     */
    private int cartUpdateCount = 0;
    float subtotal;
    float paymentAmount;
    float discountAmount;
    private LinearLayout container;
    private LinearLayout aboveTotalContainer;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> aboveItemIntegrations;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private HashMap<String, String> hooks;
    private String cartType;
    private HashMap<String, String> orderAttributes;
    private boolean cartInvalid;
    /**
     * Set when a list request goes out. Cleared when a list reply arrives or when a reply lands
     * while the fragment is detached, so that a later onFragmentVisible can send a new request.
     */
    private boolean cartRequestSent;
    private ArrayList<String> pendingRequests;
    SDKUtility sdkUtility;
    boolean cartLoaded;
    boolean checkoutInProgress;
    /**
     * Handles add, update, delete, list and add-all replies. The "TAG" value is compared
     * case-insensitively against string resources, so those resources and the senders' tags must
     * stay in step. Any exception goes to ErrorReportTask and is not rethrown.
     */
    private void handleCartMessage(Message msg) {
        try {
            // Runs before any branch below refreshes the list, so the saved state is taken from
            // the list as it was before this message.
            saveScrollState();
            // getString and getResources need an attached fragment. When detached, only the
            // request flag and the loaders are reset.
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                if (messageBundle.containsKey("TAG")) {
                    String TAG = messageBundle.getString("TAG");
                    if (TAG.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            refreshCartList();
                            openListPage();
                            updateCouponUi();
                            // A missing "FROM" counts as a user action. Only "FROM_CODE"
                            // suppresses the cart_update event.
                            String fromSource = "FROM_USER_ACTION";
                            if (messageBundle.containsKey("FROM")) {
                                fromSource = messageBundle.getString("FROM");
                            }
                            if (!fromSource.equals("FROM_CODE")) {
                                dispatchEvent("cart_update");
                            }
                            //show add to cart
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.added_to_your_bag));
                            }
                        } else {
                            //show error message
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.no_quantity));
                            }
                        }

                    } else if (TAG.equalsIgnoreCase(getString(R.string.tag_update))) {
                        //refresh cart list if everything is successfull
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            // An empty list switches to the empty-cart view instead of refreshing
                            // rows.
                            if (cartItems.size() == 0) {
                                showEmptyCartView();
                            } else {
                                refreshCartList();
                            }
                            if (messageBundle.containsKey(getString(R.string.tag_update))) {
                                String message = getResources().
                                        getString(R.string.product_update_to_cart);
                                String fromSource = "FROM_USER_ACTION";
                                if (messageBundle.containsKey("FROM")) {
                                    fromSource = messageBundle.getString("FROM");
                                }
                                if (!fromSource.equals("FROM_CODE")) {
                                    dispatchEvent("cart_update");
                                }
                                // The toast shows only while the counter is exactly 1. Later
                                // updates on this fragment instance stay silent.
                                cartUpdateCount++;
                                if (cartUpdateCount == 1) {
                                    showMessage(message);
                                }
                            }
                            //if faster checkout is enable , call faster checkout api
                            if (AppConfig.FastCheckout.isEnabled) {
                                // The spinner shows during the fast-checkout refresh. Both
                                // callbacks hide it, so a failed refresh does not leave it
                                // spinning.
                                progressBar.setVisibility(View.VISIBLE);
                                FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        //called when everything is fine
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onTaskFailed(Object error) {
                                        //called if faster checkout fails
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            openListPage();
                            try {
                                // Bundle.getBoolean returns false for a missing key, so the coupon
                                // UI refreshes only when the sender set the flag.
                                if (messageBundle.getBoolean("update_cart_discount_ui")) {
                                        updateCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            //show error message
                            if (messageBundle.containsKey(getString(R.string.tag_update))) {
                                String error = messageBundle.getString(getString(R.string.tag_update));
                                showMessage(error);
                            }
                        }
                    } else if (TAG.equalsIgnoreCase(getString(R.string.delete))) {
                        //refresh cart list if everything is successfull
                        if (requestStatus) {
                            if (cartItems != null && cartItems.size() == 0) {
                                // The adapter gets the empty list before the empty view is shown,
                                // so no stale rows stay bound.
                                cartAdapter.updateItems(cartItems, isFromPlaceOrder);
                                showEmptyCartView();
                            } else {
                                refreshCartList();
                            }
                            openListPage();
                            try {
                                if (messageBundle.getBoolean("update_cart_discount_ui", false)) {
                                    updateCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (messageBundle.containsKey(getString(R.string.delete))) {
                                String error = messageBundle.getString(getString(R.string.delete));
                                showMessage(error);
                            }
                            // Unlike add and update, a successful delete always dispatches
                            // cart_update, whatever "FROM" says.
                            dispatchEvent("cart_update");
                            if (AppConfig.FastCheckout.isEnabled) {
                                progressBar.setVisibility(View.VISIBLE);
                                FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        //called when everything is fine
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onTaskFailed(Object error) {
                                        //called if faster checkout fails
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // Other screens are told about the change only after a successful
                            // delete, both through the local broadcast and through
                            // fragmentCommunication.
                            Intent intent2 = new Intent(
                                    "cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).a(
                                    intent2);
                            fragmentCommunication.notifyCartChanged();

                        } else {
                            //show error message
                            if (messageBundle.containsKey(getString(R.string.delete))) {
                                String error = messageBundle.getString(getString(R.string.delete));
                                showMessage(error);
                            }
                        }
                        // Runs for both success and failure of a delete.
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        openListPage();
                    } else if (TAG.equalsIgnoreCase(getString(R.string.list))) {
                        // The list reply ends the in-flight request, so the next onFragmentVisible
                        // may ask again.
                        cartRequestSent = false;
                        // The list bundle is applied for every platform except "zepo".
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo")) {
                            handleListBundle(messageBundle);
                        }

                        // fast Checkout
                        if (AppConfig.FastCheckout.isEnabled) {
                            // With fast checkout, items are reloaded from CartRepository. onNext
                            // puts the same list object into cartManager and into this fragment.
                            // An error leaves the current items in place.
                            CartRepository.getInstance().getCartItems(activity).a(AndroidSchedulers.mainThread()).a(new io.a.f.a_2<ArrayList<ShoppingCartItem>>() {
                                @Override
                                public void onNext(ArrayList<ShoppingCartItem> list) {
                                    cartManager.setCartItems(list);
                                    CartFragment2.this.cartItems = list;
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                        }
                        openListPage();
                        try {
                            if (messageBundle.getBoolean("update_cart_discount_ui")) {
                                // Discounts are reconciled only when the sender asked for it and
                                // Cart has a config.
                                if (Cart.getConfig() != null) {
                                    reconcileDiscount();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With items present, the loader stays up while pendingRequests still
                        // holds entries. A null pendingRequests counts as none. With no items, the
                        // loader is always hidden.
                        if (cartItems != null && cartItems.size() > 0) {
                            if (pendingRequests == null || pendingRequests.size() <= 0) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                    } else if (TAG.equalsIgnoreCase(getString(R.string.add_all))) {
                        //refresh cart list after adding all items
                        if (messageBundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            if (requestStatus) {
                                if (messageBundle.containsKey(getString(R.string.cart_item))) {
                                    // An empty result only clears the adapter. The coupon UI is
                                    // refreshed only when items exist.
                                    if (cartItems.size() == 0) {
                                        cartAdapter.updateItems(cartItems,
                                                isFromPlaceOrder);
                                    } else {
                                        updateCouponUi();
                                        refreshCartList();
                                    }
                                    //if faster checkout is enable , call faster checkout api
                                    if (AppConfig.FastCheckout.isEnabled) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                //called when everything is fine
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onTaskFailed(Object error) {
                                                //called if faster checkout fails
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                                openListPage();
                            }
                        }
                    }
                } else {
                    // A message without "TAG" only hides the loaders.
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                // Clears the in-flight flag even when detached. Otherwise a reply arriving after
                // detach would block every later list request.
                cartRequestSent = false;
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            // Integration views are rebuilt after every message, including while detached. The
            // bottom container is hidden when there is nothing to render.
            if (aboveItemIntegrations != null && aboveItemIntegrations.size() > 0) {
                container.setVisibility(View.VISIBLE);
                buildIntegrationViews();
            }
            if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                aboveTotalContainer.setVisibility(View.VISIBLE);
                renderWebviewIntegrations();
            } else {
                aboveTotalContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Acts only on successful list replies. requestStatus is checked first, so a failed reply
     * never reads "TAG".
     */
    private void handleCartListMessage(Message msg) {
        try {
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                if (requestStatus && messageBundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    // orderDetailsItems is replaced by the parcelable list stored under the list
                    // key before the list is redrawn.
                    orderDetailsItems = messageBundle.getParcelableArrayList(getResources().getString(R.string.list));
                    try {
                        //refresh cart list
                        refreshCartList();
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                                getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a list request when the page becomes visible, unless the cart is marked invalid.
     * cartRequestSent prevents a second request while one is still in flight.
     */
    public void onFragmentVisible(boolean isVisible) {
        Logger.info("OnResume", "onFragmentVisisble..." + cartType + "....." + isVisible);
        if (isVisible && !cartInvalid) {
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if(!cartRequestSent) {
                Logger.debug("CarPg-","Cart Request Sent");
                cartRequestSent = true;
                // The list stays hidden behind the loader until the reply arrives.
                cartRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putBoolean("update_cart_discount_ui", false);
                bundle.putString("TAG",
                        getString(R.string.list));
                // The sync token is attached only when it is non-empty.
                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }
                // A list request started here always resets the webview flag.
                isWebview = false;
                sendActivityRequest(9, bundle);
            } else {
                Logger.debug("CarPg-","Cart Request Ignored");
            }

        }
    }

    /**
     * On success, opens the checkout container with an "other" payment option and an order id of
     * "0". On failure, the retry dialog is shown only when the reply carries a message.
     */
    private void handleCheckoutMessage(Message msg) {
        try {
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                loadingLayout.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");

                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("feature_name", getString(R.string.title_checkout));
                        jsonObject.put("container_id", "1");

                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", jsonObject.toString());
                        // paymentAmount is passed as a float extra, so the receiving screen must
                        // read it as a float.
                        intent.putExtra("payment_amount", paymentAmount);
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intent, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                                getClass().getSimpleName());
                    }
                } else {
                    if (messageBundle.containsKey(getString(R.string.message))) {
                        String message = messageBundle.getString(getString(R.string.message));
                        showValidationRetryDialog(message);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }
    /**
     * Chooses the checkout route from the reply: payment sheet, one-page checkout, login, guest
     * login, or a webview request.
     */
    private void routeToCheckout(Message msg) {
        try {
            if(!isAdded()){
                return;
            }
            Bundle messageBundle = msg.getData();
            boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            // A failed reply shows the account-detail dialog when online and a connectivity
            // message when offline, then stops.
            if (!requestStatus) {
                if (networkUtils.isConnected()) {
                    showAccountDetailFailedDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                return;
            }

            // Replies for any other ID are ignored.
            if (!messageBundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                return;
            }
            // true takes the native routes below. false goes to the webview request unless the
            // native-login preference is set.
            if (messageBundle.getBoolean(getString(R.string.get_view_type))) {
                if (messageBundle.containsKey("TAG")) {
                    String gCheckoutKey = messageBundle.getString("TAG");
                    // With checkoutVersion "version_1", the payment sheet is used whatever "TAG"
                    // says.
                    if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                        showPaymentSheet(gCheckoutKey);
                    } else {
                        // "required" or "optional" means a login is involved. Any other value goes
                        // straight to guest checkout.
                        if (gCheckoutKey.equalsIgnoreCase(getString(R.string.required)) ||
                                gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                            if (messageBundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                intent.putExtra("payment_amount", paymentAmount);

                                // hooks must be non-null here because it is read without a check.
                                // It is forwarded only when it holds this key.
                                if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                    intent.putExtra("hooks",hooks);
                                }
                                if (integrations != null && integrations.size() > 0) {
                                    intent.putExtra(getString(R.string.integrations), integrations);
                                }
                                // This branch null-checks orderAttributes. The login and webview
                                // branches below call size() on it directly, so it must be
                                // non-null there.
                                if (orderAttributes != null && orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                startActivityForResult(intent, 300);
                                activity.overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            } else {
                                // When the custom login handler returns true it has taken over,
                                // and LoginActivity is not started.
                                if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", hooks);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    // "optional" lets the login screen offer guest login.
                                    // "required" does not.
                                    if (gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            // Do guest checkout
                            Intent intent = new Intent(activity, GuestLoginActivity.class);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra("payment_amount", paymentAmount);
                            intent.putExtra("is_guest_login", true);

                            if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                intent.putExtra("hooks",hooks);
                            }
                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            startActivityForResult(intent, 203);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }

                }
            } else {
                try {
                    // Without the native-login preference, the webview checkout request is sent
                    // directly, with no login check here.
                    if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        if (messageBundle.containsKey("TAG")) {
                            String gCheckoutKey = messageBundle.getString("TAG");
                            //if user is already logged in
                            //else check the gcheckout parameter for login type
                            if (gCheckoutKey.equalsIgnoreCase(getString(R.string.required)) ||
                                    gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                if (messageBundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                    Bundle bundle = new Bundle();
                                    if (integrations != null && integrations.size() > 0) {
                                        bundle.putSerializable(getString(R.string.integrations), integrations);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        bundle.putSerializable("order_attributes", orderAttributes);
                                    }
                                    // Marks the request as a webview checkout for the receiver.
                                    bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                    sendActivityRequest(43, bundle);
                                } else {
                                    if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        if (gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                            intent.putExtra("is_guest_login", true);
                                        } else {
                                            intent.putExtra("is_guest_login", false);
                                        }
                                        startActivityForResult(intent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                // Do guest checkout
                                Intent intent = new Intent(activity, GuestLoginActivity.class);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("payment_amount", paymentAmount);
                                intent.putExtra("is_guest_login", true);

                                if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                    intent.putExtra("hooks",hooks);
                                }
                                if (integrations != null && integrations.size() > 0) {
                                    intent.putExtra(getString(R.string.integrations), integrations);
                                }
                                startActivityForResult(intent, 203);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        }
                    } else {
                        Bundle bundle = new Bundle();
                        if (integrations != null && integrations.size() > 0) {
                            bundle.putSerializable(getString(R.string.integrations), integrations);
                        }
                        if (orderAttributes.size() != 0) {
                            bundle.putSerializable("order_attributes", orderAttributes);
                        }
                        bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                        sendActivityRequest(43, bundle);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }


    /**
     * Opens the edit dialog for the row whose position is stored as the clicked view's tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be an Integer. Any other type throws ClassCastException. A null or
            // negative position is ignored.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }
    }

}
