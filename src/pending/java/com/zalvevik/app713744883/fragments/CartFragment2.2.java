package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.CartController;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

public class CartFragment2 extends BaseFragment implements ActionListener {

    private ArrayList<ShoppingCartItem> cartItems = null;

    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View cartView = null;
    private View summaryView = null;
    private Button placeOrderButton;
    private RelativeLayout couponCodeLayout, giftCardLayout;
    private LinearLayout formContainer, itemsContainer;

    private JSONObject cartJson;
    private boolean addProductsOnLoad;

    private LayoutInflater inflater = null;
    private CartManager cartManager;
    private TextView integrationDetailsText;

    float subtotal;
    float paymentAmount;
    float discountAmount;

    private FragmentCommunication fragmentCommunication;

    private Messenger messenger;


    private String cartType;

    private ArrayList<String> appliedCodes;
    private boolean cartRequestSent;

    TextView messageText;

    boolean isLoading;
    boolean isRefreshing;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppInfoHelper productLoader;

    private LinearLayout container;
    private LinearLayout aboveTotalContainer;

    private ArrayList<IntegrationsModel> aboveItemIntegrations;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private ArrayList<IntegrationsModel> integrations;
    private boolean integrationsRendered;
    private RelativeLayout loadingLayout;
    private boolean isUpdating;
    private DotProgressBar progressBar;
    private boolean buyNowMode;

    CartController cartController;

    private void loadCartConfig() {

        Logger.log("CardRelatedData", "CardRelatedData ");
        GetConfigHandler configHandler = new GetConfigHandler(context, getString(R.string.cart), new JSONObject());
        configHandler.sendRequest().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object o) {
                handleConfigModel((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            public void handleConfigModel(final ConfigModel model) {
                // The callback can arrive after the fragment is detached. getString and the views
                // used below need an attached fragment, so nothing runs in that case.
                if (isAdded()) {
                    // Runs before the config is parsed, so the item list still shows if parsing
                    // fails later.
                    refreshCartList();
                    JSONObject object = new JSONObject();
                    try {
                        if (model.object3 != null) {

                            object = (JSONObject) model.object3;
                            Logger.debug("CardRelatedData", "CardRelatedData " + object);
                            // Defaults used when the config omits the keys: gift card hidden
                            // (isLoading false), coupon row shown (isRefreshing true).
                            isLoading = false;
                            isRefreshing = true;

                            // A non-boolean value throws here and is swallowed. Any flag not yet
                            // read keeps its default, so a bad gift card value still leaves an
                            // already-read coupon flag in place.
                            try {
                                if (object.has(getString(R.string.has_discount_coupon)))
                                    isRefreshing = object.getBoolean(getString(R.string.has_discount_coupon));//hasDiscount

                                if (object.has(getString(R.string.has_gift_card)))
                                    isLoading = object.getBoolean(getString(R.string.has_gift_card));//hasGiftcard
                            } catch (Exception e) {
                            }

                            // With both flags false the discount section is not touched here, so
                            // it keeps whatever visibility the layout gave it.
                            if (isRefreshing || isLoading) {

                                RelativeLayout relativeLayout = summaryView.findViewById(R.id.summary_discount_relativeLayout);
                                messageText = summaryView.findViewById(R.id.offers_divider);
                                relativeLayout.setVisibility(View.VISIBLE);

                                updateCouponUi();

                                // The shared divider text is hidden as soon as either row is
                                // hidden.
                                if (isLoading)
                                    giftCardLayout.setVisibility(View.VISIBLE);
                                else {
                                    giftCardLayout.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                }
                                if (isRefreshing)
                                    couponCodeLayout.setVisibility(View.VISIBLE);
                                else {
                                    couponCodeLayout.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                }

                            }
                            if (object.has("restricted_action_ids")) {
                                String codeId = object.getString("restricted_action_ids");

                                // The value is a string that itself holds a JSON array. An empty
                                // array leaves appliedCodes as it was, which may be null. A string
                                // that does not parse jumps to the outer catch and skips the
                                // reviews block, but integrations below still run.
                                JSONArray codeIdsArray = new JSONArray(codeId);
                                if (codeIdsArray.length() > 0) {
                                    appliedCodes = new ArrayList<>();
                                    for (int counter = 0; counter < codeIdsArray.length(); counter++) {
                                        appliedCodes.add(codeIdsArray.getString(counter));
                                    }
                                }
                            }
                            // isNull is true both for a missing key and for an explicit JSON null.
                            if (!object.isNull("reviews")) {
                                cartJson = object.getJSONObject("reviews");
                                if (cartJson != null) {
                                    ArrayList<JSONObject> tempList = new ArrayList<>();
                                    tempList.add(cartJson);
                                    metafieldIdentifiers = AnalyticsTracker.Companion.getMetafieldIdentifiers(tempList);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // If object3 was null, or the cast above failed, object is still the empty
                    // JSONObject. The title check then fails and integrations render without a
                    // title.
                    if (model.object2 != null) {
                        integrations = (ArrayList<IntegrationsModel>) model.object2;
                        if (integrations != null && integrations.size() > 0) {
                            if (object.has(getString(R.string.title))) {
                                try {
                                    integrationDetailsText.setText(object.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationDetailsText.setVisibility(View.VISIBLE);
                            }
                            formContainer.setVisibility(View.VISIBLE);
                            // The form container is shown before rendering so the rendered fields
                            // are visible at once.
                            renderFormFields();
                        } else {
                            formContainer.setVisibility(View.GONE);
                        }
                    }
                    // A null list clears the previously held one and hides its container. An empty
                    // list only hides the container.
                    if (model.object1 != null) {
                        aboveItemIntegrations = (ArrayList<IntegrationsModel>) model.object1;
                        if (aboveItemIntegrations != null && aboveItemIntegrations.size() > 0)
                            container.setVisibility(View.VISIBLE);
                        else
                            container.setVisibility(View.GONE);
                    } else if (aboveItemIntegrations != null) {
                        aboveItemIntegrations.clear();
                        container.setVisibility(View.GONE);
                    }
                    if (model.object4 != null) {
                        bottomIntegrations = (ArrayList<IntegrationsModel>) model.object4;
                        if (bottomIntegrations != null && bottomIntegrations.size() > 0)
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                        else
                            aboveTotalContainer.setVisibility(View.GONE);
                    } else if (bottomIntegrations != null) {
                        bottomIntegrations.clear();
                        aboveTotalContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void refreshCartList() {
        cartItems = getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            // A new adapter is set on every refresh. Scroll state is restored only after that, so
            // it applies to the new contents.
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreScrollState();
        } else {
            showEmptyCartView();
            // Only for an empty cart, and only when the cart config is present with webUrl set.
            if (Cart.getConfig() != null && Cart.getConfig().webUrl) {

                applyCouponDelayed(true);
            }
            try {
                // For an empty cart this clears the list and refreshes any existing adapter so no
                // old rows remain.
                cartItems.clear();
                if (cartAdapter != null)
                    cartAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        ArrayList<ShoppingCartItem> list = cartManager.getCartItems();
        ArrayList<ShoppingCartItem> listCart = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Only items whose product has a null product type are shown in this list. Every item
            // must have a non-null product.
            if (list.get(i).getProduct().getProduct_type() == null) {
                listCart.add(list.get(i));
            }
        }
        return listCart;
    }

    /**
     * Static, so this one Bundle is shared by every instance of this fragment and outlives any
     * single view. Whichever instance paused last decides the scroll position the next instance
     * restores.
     */
    private static Bundle savedArguments;

    public void trackCartScreen() {
        sendCartAnalytics();
    }

    private void sendCartAnalytics() {
        try {
            JSONObject json = new JSONObject();
            String fetureName = getString(R.string.tag_analytics_cart);
            json.put(getString(R.string.tag_analytics_feature_name), fetureName);
            json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> hash = new HashMap<>();
            hash.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AppUtils.sendAnalyticsEvent(hash, json);
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, AppData.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log("CarPg-onPause");
        saveScrollState();
        // Cleared so that integration forms render again after the next resume.
        integrationsRendered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("CarPg-onResume");
        // Clears the menu's pending selection once the cart itself is the selected feature.
        if (MainMenuTypeThree.menuPositionSelected && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart)))
            MainMenuTypeThree.selectedFeatureId = "";
        isUpdating = false;
        Logger.log("onResume", "onFragmentVisisble...1." + cartType + "..." + integrationsRendered);

        cartRequestSent = false;
        if (cartType.equals("primary")) {
            // A missing saved currency reads as "" and so counts as a change whenever the current
            // code is non-empty. cartType must be non-null for the check above.
            if (addProductsOnLoad && !prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppData.config.getSelectedCurrency().getCurrency_code())) {
                onFragmentVisible(true);
            } else
                onFragmentVisible(false);
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Request code 34 asks the activity for the cart order details.
        sendActivityRequest(34, bundle);
    }

    private void displayOrderDetails() {
        AppLogger.log("CarPg-displayOrderDetails");
        // With no summary rows the method returns early, so the total and the footer keep their
        // previous values.
        if (orderDetailsItems == null || orderDetailsItems.size() == 0) {
            return;
        }
        itemsContainer = summaryView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();
        TextView valueTxtView;
        TextView nameTxtView;
        // Reset on every call, so calling this again rebuilds the total instead of adding to the
        // previous one. Example: subtotal 100 (add), discount 15 (not add), shipping 5 (add) gives
        // 100 - 15 + 5 = 90.
        paymentAmount = 0f;
        for (int counter = 0; counter < orderDetailsItems.size(); counter++) {
            OrderDetailsItemModel item = orderDetailsItems.get(counter);
            View view = inflater.inflate(R.layout.order_details_item, null);
            nameTxtView = view.findViewById(R.id.order_details_item_name_textview);
            valueTxtView = view.findViewById(R.id.order_details_item_value_textview);
            String name = item.getName();
            float amount = item.getAmount();
            nameTxtView.setText(name);
            // Free is shown only for an exact zero on a row whose name matches the shipping label,
            // ignoring case. The row still adds 0 to the total.
            if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && amount == 0) {
                valueTxtView.setText(getString(R.string.label_free));
                valueTxtView.setTextColor(getResources().getColor(R.color.green));
            } else if (AppData.Settings.useMoneyFormat) {
                if (name.equals(getString(R.string.discount))) {
                    valueTxtView.setText(AppUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                } else {
                    valueTxtView.setText(AppUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                }

            } else {
                valueTxtView.setText(AppUtils.formatAmount(String.valueOf(item.getAmount())));
            }
            if (item.isAdd()) {
                paymentAmount = paymentAmount + item.getAmount();
            } else {
                paymentAmount = paymentAmount - item.getAmount();
            }
            itemsContainer.addView(view);
        }
        TextView totalView = summaryView.findViewById(R.id.txt_edit_total_value);
        totalView.setText(AppUtils.formatPrice(String.valueOf(paymentAmount), "cart.total"));

        /* udpate the footer content */
        updateFooterState();
    }

    private void openListPage() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.list));
        // Request code 27 asks the activity to open the list page.
        sendActivityRequest(27, bundle);
    }

    private void updateFooterState() {
        buyNowMode = false;
        TextView totalItemsView = cartView.findViewById(R.id.txtview_item_count);
        TextView totalAmountView = cartView.findViewById(R.id.txtview_total);
        int totalItemCount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            // Counts units, not lines. Example: two lines with quantities 3 and 1 give 4.
            totalItemCount = totalItemCount + cartItems.get(i).getQuantity();
            // Any single item with a selling plan hides the gift card row for the whole cart,
            // whatever the config says.
            if (cartItems.get(i).getSelling_plan_id() != null && !cartItems.get(i).getSelling_plan_id().isEmpty()) {
                buyNowMode = true;
            }
        }
        if (buyNowMode) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (messageText != null) {
                messageText.setVisibility(View.GONE);
            }

        } else if (isLoading) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (messageText != null)
                messageText.setVisibility(View.VISIBLE);
        }
        totalItemsView.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf(totalItemCount)));
        totalAmountView.setText(String.format(context.getString(R.string.msg_total_tems_count), AppUtils.formatPrice(String.valueOf(paymentAmount), "cart.total")));

        // The place-order button is wired only once there are items and summary rows to show.
        placeOrderButton.setOnClickListener(cartClickListener);
        placeOrderButton.setBackgroundColor(ContextCompat.getColor(context, R.color.solid_style_background_color));

        RelativeLayout cart_item_layout = cartView.findViewById(R.id.layout_item_rupees);
        cart_item_layout.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = cartRecyclerView;
        recyclerView.setVisibility(View.VISIBLE);

        RelativeLayout layoutPriceDetails = summaryView.findViewById(R.id.layout_price_details);
        layoutPriceDetails.setVisibility(View.VISIBLE);

        RelativeLayout placeOrder = cartView.findViewById(R.id.layout_place_order);
        placeOrder.setVisibility(View.VISIBLE);

        // This local is the empty-cart layout, not the giftCardLayout field; it is hidden because
        // the cart has items.
        RelativeLayout giftCardLayout = cartView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        giftCardLayout.setVisibility(View.GONE);
    }

    public void sendActivityRequest(int tagCode, Bundle bundle) {
        // A no-op once the fragment is detached. Replies come back through messenger.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(tagCode, bundle, messenger);
        }
    }


    private void handleWishlistResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                int operation = bundle.getInt("ID");
                // -1 reports an add; any other ID reports a removal. A failed request shows
                // nothing.
                if (operation != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.appId, ErrorConstants.extra, fragmentCommunication.getClass().getSimpleName()).execute();
        }
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void handleIntegrationResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey(getString(R.string.type))) {
                String type = bundle.getString(getString(R.string.type));
                switch (type) {
                    // All four recommendation types share one rendering path and differ only in
                    // the type passed to the adapter.
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                        View integrationView = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBarRelativeLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        // The spinner is hidden on both success and failure. On failure the whole
                        // integration view is removed from the container.
                        progressBarRelativeLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            ArrayList productlist = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout itemsLayout = integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            itemsLayout.setVisibility(View.VISIBLE);
                            boolean loadCustomProductFields = true;
                            RecyclerView recyclerView = integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            final ProductListAdapter adapter = new ProductListAdapter(context.getApplicationContext(), productlist, type, getString(R.string.tag_analytics_cart), cartJson, false);
                            recyclerView.setAdapter(adapter);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                loadCustomProductFields = false;
                                productLoader.loadProductDetails(context.getApplicationContext(), productlist, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            // Runs only when the metafield load above did not, so at most one
                            // product-detail load starts per result.
                            if (loadCustomProductFields && AppUtils.hasProductCustomFields()) {
                                productLoader.loadProductDetails(context.getApplicationContext(), productlist, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            // Also fetches the products on load when that mode is set, using the
                            // same adapter.
                            if (addProductsOnLoad) {
                                fetchProducts(productlist, adapter);
                            }
                        } else {
                            container.removeView(integrationView);
                        }
                        break;
                    case "local_delivery":
                        if (requestStatus) {
                            renderFormFields();
                        } else {
                            // A failed request still renders the form while the device is online.
                            // Offline, the message comes from the bundle under the check-internet
                            // key.
                            if (NetworkUtils.isConnected()) {
                                renderFormFields();
                            } else {
                                String MESSAGE = bundle.getString(getString(R.string.check_internet));
                                showMessage(MESSAGE);
                            }
                        }

                        break;
                    default:
                        break;
                }
            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    String MESSAGE = bundle.getString(getString(R.string.message));
                    showMessage(MESSAGE);
                }
            }
        } catch (Exception e) {

        }

    }


    private void restoreScrollState() {
        if (savedArguments != null) {
            // Nothing is restored until some instance has paused at least once.
            Parcelable listState = savedArguments.getParcelable("recycler_state");
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    private void saveScrollState() {
        savedArguments = new Bundle();
        // Must run while the layout manager still exists, which is why it is called from onPause.
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        savedArguments.putParcelable("recycler_state", listState);
    }


    private void handleLoginResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // Only replies tagged as the logged-in check are handled; others are ignored.
            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                boolean flag = bundle.getBoolean(getString(R.string.is_user_loged_in));
                if (flag) {
                    if (NetworkUtils.isConnected()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The transparent background keeps the cart visible under the spinner.
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                } else {
                    // A custom login handler gets the first chance. The built-in login screen
                    // opens only if it declines, and carries the payment amount under request code
                    // 303.
                    if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("payment_amount", this.paymentAmount);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(intent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extra, getClass().getSimpleName()).execute();
        }

    }

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag must be an Integer. A missing or negative position opens no dialog.
            Integer position = (Integer) view.getTag();
            if (position != null) {
                if (position >= 0) {
                    new EditItemDialog(CartFragment2.this, position).show();
                }

            }
        }

    }

}
