package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CartLoader;
import ecommerce.plobalapps.shopify.tasks.CheckoutUpdater;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartController;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

/**
 * Cart screen fragment. It lists the cart items, handles results from the login, checkout and
 * validation screens, and starts removal and checkout requests.
 */
public class CartFragment2 extends BaseFragment implements ActionListener {

    private FragmentCommunication fragmentCommunication;

    private RecyclerView cartRecyclerView = null;
    private CartAdapter cartAdapter = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private boolean cartInvalid;
    private String cartType;
    private boolean isInContainer;
    private View summaryView = null;

    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;

    private int selectedPosition = -1;

    // Opens the quantity edit dialog for the cart item whose position is stored in the view's tag.
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer or null. A null or negative position opens no dialog.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }
    }

    /**
     * paymentAmount is rounded for cart analytics and passed unrounded to the checkout screens.
     */
    float subtotal, paymentAmount, discountAmount;

    CartController cartController;
    private View cartView = null;
    SDKUtility sdkUtility;
    private HashMap<String, String> orderAttributes;
    private ArrayList<IntegrationsModel> integrations;
    private boolean fromPlaceOrder;
    private Utility utility;
    private String cartToken;

    private String cartValidState;
    private boolean cartRequestSent;
    private boolean buyNowMode;
    private LinearLayout container;
    private int cartUpdateCount = 0;
    private boolean isUpdating;

    private void trackCartAnalytics() {
        String productString = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            String pId = item.getProduct().getProduct_id();
            String vId = item.getVariant_id();
            Variant variant = utility.getVariantByVariantId(vId, item.getProduct().getVariantList());
            float price = variant.getPrice();
            // A price of zero or less falls back to the variant's original price. Each item's
            // variant id must resolve in its product's variant list.
            if (price <= 0f) {
                price = variant.getOriginal_price();
            }
            String priceStr = "" + price;
            priceStr = appUtils.formatPrice(priceStr);
            int quantity = item.getQuantity();
            // totalQuantity counts units while cartItems.size() counts lines. Quantities 2 and 3
            // give 5 units on 2 lines.
            totalQuantity += quantity;

            if (i == 0) {
                // The first item has no leading separator. Two items give
                // "pId_A_p_<price>_q_2_pId_B_p_<price>_q_1", where <price> is the value returned
                // by formatPrice.
                productString = "pId_" + pId + "_p_" + priceStr + "_q_" + quantity;
            } else {
                productString = productString + "_pId_" + pId + "_p_" + priceStr + "_q_" + quantity;
            }
        }

        if (!TextUtils.isEmpty(productString)) {
            // The product string is built but only checked for emptiness. It is non-empty exactly
            // when the cart has at least one item. The amount is rounded to the nearest whole
            // number: 19.5 gives 20, 19.4 gives 19.
            appUtils.trackCart(activity, Math.round(paymentAmount), totalQuantity, cartItems.size());
        }
    }


    private void showAccountDetailFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            // Retry sends request 16 again and shows the transparent loading
                            // overlay while it runs.
                            sendActivityRequest(16, bundle);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);


                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
                        }


                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        // Not cancellable, so the dialog closes only through Try again or Close.
        alert.setCancelable(false);
        alert.show();
    }


    // Handles results returned by the login, checkout and cart validation screens.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            AppLogger.log("CarPg-onActivityResult-requestCode" + requestCode);

            switch (requestCode) {
                case 201:
                    if (intent != null) {

                        int login = intent.getIntExtra("login", 0);

                        // Login code 10 reapplies the coupon when a cart token exists. Otherwise
                        // it sends request 16, the same request the retry button of
                        // showAccountDetailFailedDialog sends.
                        if (login == 10) {
                            if (networkChecker.isConnected()) {
                                if (!TextUtils.isEmpty(cartToken)) {
                                    reapplyCoupon(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    // Colour 0 is fully transparent, so the loading overlay blocks
                                    // input without hiding the cart behind it.
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    sendActivityRequest(16, bundle);
                                }
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        } else if (intent.hasExtra(getString(R.string.cartValid)) && (cartValidState = intent.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                            Bundle extras = intent.getExtras();
                            ArrayList<ShoppingCartItem> cartItemsList = extras.getParcelableArrayList(getString(R.string.validate_list));
                            // A missing or empty list leaves cartInvalid, the adapter and the
                            // footer unchanged.
                            if (cartItemsList != null && cartItemsList.size() > 0) {
                                cartInvalid = true;
                                if (cartAdapter != null) {
                                    cartAdapter.updateItems(cartItemsList, fromPlaceOrder);
                                    updateFooterState();
                                } else {
                                    cartAdapter = new CartAdapter(fromPlaceOrder);
                                    cartRecyclerView.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;
                case 304:
                    // -1 is Activity.RESULT_OK. Any other result code leaves the screen as it is.
                    if (resultCode == -1) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                        // The token is read from the SDK cart just before proceedToCheckout, so
                        // checkout uses the cart as it stands on return.
                        cartToken = sdkUtility.getCart().token;
                        proceedToCheckout();

                    }
                    break;
                case 300:
                    // Same invalid-cart handling as request 201, except that a null intent is
                    // checked in the same condition.
                    if (intent != null && intent.hasExtra(getString(R.string.cartValid)) && (cartValidState = intent.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                        Bundle extras = intent.getExtras();
                        ArrayList<ShoppingCartItem> cartItemsList = extras.getParcelableArrayList(getString(R.string.validate_list));
                        if (cartItemsList != null && cartItemsList.size() > 0) {
                            cartInvalid = true;
                            if (cartAdapter != null) {
                                cartAdapter.updateItems(cartItemsList, fromPlaceOrder);
                                updateFooterState();
                            } else {
                                cartAdapter = new CartAdapter(fromPlaceOrder);
                                cartRecyclerView.setAdapter(cartAdapter);
                            }
                        }
                    }
                    break;
                case 301:
                    if (intent != null) {
                        String orderId = "";
                        if (intent.hasExtra("orderId")) {
                            orderId = intent.getStringExtra("orderId");
                        }
                        // An order id of "0" is treated the same as no order id. Both fall through
                        // to the url, buy-now and reload branches below.
                        if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                            Bundle bundle = new Bundle();
                            if (intent.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel model = intent.getExtras().getParcelable(getString(R.string.tag_payment_model));
                                bundle.putParcelable(getString(R.string.tag_payment_model), model);
                            } else {
                                PaymentOptionsModel otherPaymentModel = new PaymentOptionsModel();
                                otherPaymentModel.setName("Other");
                                otherPaymentModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), otherPaymentModel);
                            }
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", orderId);

                            Intent orderSuccessIntent = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
                            orderSuccessIntent.putExtra("payment_amount", paymentAmount);

                            // Integrations are attached only when the list is non-empty. An empty
                            // list produces no extra at all.
                            if (integrations != null && integrations.size() > 0) {
                                orderSuccessIntent.putExtra(getString(R.string.integrations), integrations);
                            }
                            orderSuccessIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                            orderSuccessIntent.putExtra("EXTRA", bundle);
                            startActivity(orderSuccessIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (intent.hasExtra("url")) {
                            Intent checkoutIntent = new Intent(activity, OnePageCheckoutActivity.class);
                            checkoutIntent.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                checkoutIntent.putExtra(getString(R.string.integrations), integrations);
                            }
                            if (orderAttributes != null && orderAttributes.size() != 0) {
                                checkoutIntent.putExtra("order_attributes", orderAttributes);
                            }
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel otherPaymentModel = new PaymentOptionsModel();
                            otherPaymentModel.setName("Other");
                            otherPaymentModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), otherPaymentModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);

                            checkoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                            checkoutIntent.putExtra("EXTRA", bundle);
                            startActivityForResult(checkoutIntent, 300);
                        } else if (buyNowMode) {
                            if (Cart.getConfig() != null) {
                                CheckoutConfig config = Cart.config;
                                Logger.debug("Discount", "discount");
                            }

                        } else {
                            // An existing checkout is updated only when returning from the
                            // previous menu. Its callbacks do nothing, so this path never shows or
                            // hides the loader.
                            if (intent.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility.getCheckoutNew() != null) {
                                CheckoutUpdater order = new CheckoutUpdater(-1, null, activity, SDKUtility.getCustomer().accessToken, "",
                                        integrations, orderAttributes, sdkUtility.getCheckoutNew().id, "Y", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                                order.start();
                            } else {
                                // In every other case the cart is reloaded, and the discount state
                                // is reconciled with Cart's config when it completes.
                                CartLoader cartLoader = new CartLoader(-1, null, activity.getApplicationContext(), null, false, "", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        boolean b = false;
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0);
                                        if (sdkUtility.getLocalDiscount() != null) {
                                            Logger.debug("Checkoutcart...2",
                                                    sdkUtility.getLocalDiscount().description + "...."
                                                            + sdkUtility.getLocalDiscount().active);
                                            // Because && binds tighter than ||, b is true when the
                                            // local discount is inactive, or when a config exists,
                                            // is active and has the same description as the local
                                            // discount, ignoring case. Only a true b hides the
                                            // loader at the end of this callback.
                                            b = (!sdkUtility.getLocalDiscount().active
                                                    || Cart.getConfig() != null
                                                    && Cart.getConfig().active
                                                    && Cart.getConfig().description
                                                    .equalsIgnoreCase(sdkUtility.getLocalDiscount().description));
                                            // An inactive local discount both sets b true and
                                            // resets the cart. So the loader is hidden at the end
                                            // even though applyCouponDelayed has just been queued.
                                            if (!sdkUtility.getLocalDiscount().active) {
                                                Cart.reset();
                                                applyCouponDelayed(true);
                                            }
                                        } else {
                                            // With no local discount, the cart is reset and the
                                            // coupon reapplied when there is no config or its
                                            // description is not empty. b stays false on this
                                            // path, so the loader shown above is not hidden by
                                            // this callback.
                                            if (Cart.getConfig() == null
                                                    || !Cart.getConfig().description
                                                    .isEmpty()) {
                                                Cart.reset();
                                                applyCouponDelayed(true);
                                            }
                                        }
                                        if (b) {
                                            progressBar.setVisibility(View.GONE);
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        Logger.debug("Checkoutcart...fail", object.toString());
                                        progressBar.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                                cartLoader.start();
                            }

                        }
                    }

                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }
    }


    private boolean isWebview;
    boolean isLoading;
    boolean isRefreshing;


    /**
     * Shows a non-cancellable cart alert whose only action is OK.
     */
    private void showValidationErrorDialog(String cartValidMessage) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(cartValidMessage);
            dialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a non-cancellable cart alert with a Retry button. Retry checks the connection and any
     * required integration fields, then places the order again through a cta_click dispatch.
     */
    private void showValidationRetryDialog(String cartValidMessage) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));

            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(cartValidMessage);
            dialogBuilder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (networkChecker.isConnected()) {
                        boolean checkForRequiredFields = true;
                        if (integrations != null && integrations.size() > 0) {
                            checkForRequiredFields = validateRequiredFields();
                            if (!checkForRequiredFields) {
                                // Scroll past the cart items to the required fields section
                                cartRecyclerView.c(cartItems.size() + 1);
                            }
                        }
                        if (checkForRequiredFields) {

                            // isUpdating stays true from here until the dispatch completes.
                            isUpdating = true;
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);
                                final JSONObject obj = new JSONObject();
                                obj.put("type", "place_order");
                                dispatchEventWithCallback("cta_click", obj, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        isUpdating = false;
                                        // A ShoppingCartItem result validates that item, and null
                                        // or any other type validates the whole cart. A JSONObject
                                        // result does neither, so the loader shown before the
                                        // dispatch stays visible.
                                        if (object != null && object instanceof ShoppingCartItem) {
                                            ShoppingCartItem item = (ShoppingCartItem) object;
                                            trackCartAnalytics();

                                            requestValidate(item);
                                        } else if (object == null || !(object instanceof JSONObject)) {
                                            trackCartAnalytics();
                                            requestValidate(null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        // A failure reopens this same dialog, so the user can
                                        // retry any number of times.
                                        loadingLayout.setVisibility(View.GONE);
                                        showValidationRetryDialog(getString(R.string.cart_valiaton_failed));

                                    }

                                });
                            } catch (Exception ignored) {

                            }
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                    // The dialog is dismissed whichever branch ran, including the offline message.
                    dialog.dismiss();
                }
            });
            // When the message is the offline text, the second button only closes the dialog.
            // Otherwise Cancel clears cartRequestSent and reapplies the coupon before closing.
            if (!cartValidMessage.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                dialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cartRequestSent = false;
                        applyCouponDelayed(true);
                        dialog.dismiss();
                    }
                });
            } else {
                dialogBuilder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }

    }

    void showEmptyCartView() {
        try {
            ((RelativeLayout) cartView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
            // The list view is looked up here if the empty state is shown before the list has been
            // bound.
            if (cartRecyclerView == null) {
                cartRecyclerView = (RecyclerView) cartView.findViewById(R.id.layout_shopping_cart_items);
            }
            cartRecyclerView.setVisibility(View.GONE);
            ((RelativeLayout) summaryView.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
            ((RelativeLayout) cartView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
            ((RelativeLayout) cartView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
            ImageView errorImageView = (ImageView) cartView.findViewById(R.id.error_screen_purpose_image);
            Button errorButton = (Button) cartView.findViewById(R.id.error_screen_retry_btn);
            int height = (int) getResources().getDimension(R.dimen.home_page_item_height);
            // The button width is taken from the home item height dimension.
            errorButton.getLayoutParams().width = height;
            errorButton.setText(getString(R.string.continue_shopping));
            TextView errorTv = (TextView) cartView.findViewById(R.id.error_screen_description);
            errorImageView.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
            errorImageView.setImageResource(R.drawable.new_error_empty_cart);
            errorTv.setText(getString(R.string.shopping_cart_is_empty));
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppLogger.log("CarPg-shopNowButton-setOnClickListener");
                        // A null cartType makes the string switch throw, and the catch below
                        // reports it.
                        switch (cartType) {
                            // A secondary cart closes its activity with the reverse slide
                            // animation.
                            case "secondary":
                                activity.finish();
                                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                                break;
                            case "drawer":
                                // Inside a container the host activity is finished instead of
                                // navigating home.
                                if (!isInContainer) {
                                    fragmentCommunication.navigateTo(activity.getString(R.string.config_shop_home), cartType);
                                } else {
                                    activity.finish();
                                }
                                break;
                            default:
                                if (!isInContainer) {
                                    String finalShopCall = activity.getString(R.string.config_shop_home);
                                    fragmentCommunication.navigateTo(finalShopCall, "change_tab_to_home");
                                } else {
                                    activity.finish();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getContext().getClass().getSimpleName()).execute();
                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * position must be a valid index into cartItems. Anything else throws, and the catch reports
     * it without showing the loader.
     */
    public void removeCartItem(int position, TextView textView) {
        try {
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));

            // A visible text view adds the out-of-stock key to the delete request.
            if (textView.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), item);
            bundle.putString("source_screen", getString(R.string.cart));
            isWebview = false;
            // Request 9 carries the delete tag, the item and the cart source screen. isWebview is
            // cleared just before it is sent.
            sendActivityRequest(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }

    }
}
