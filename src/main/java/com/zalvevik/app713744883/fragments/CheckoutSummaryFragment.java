/*
 * Shows the checkout summary step: the shipping address, the cart's line items and a price
 * breakdown with coupons, gift cards and shipping, all read from the checkout held by SDKUtility.
 * onCreateView wires the buttons and calls refreshCheckout, which runs bindShippingAddress,
 * bindLineItems and bindOrderSummary, while a separate config request may hide the offers section.
 * The coupon and gift-card dialogs send apply or remove requests. Their callbacks re-run
 * bindLineItems and bindOrderSummary and send events to the host activity through
 * FragmentCommunication. After a coupon change on a checkout that requires shipping, shipping
 * rates are fetched again, and the summary is rebound only if the previously chosen rate is still
 * offered. appliedCoupon is state shared across these paths: bindOrderSummary sets it, and the
 * coupon click handler and dialog read it.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout2.SummaryCheckoutBinding;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.FetchShippingRatesTask;
import ecommerce.plobalapps.shopify.checkout.DiscountRemover;
import ecommerce.plobalapps.shopify.checkout.GiftCardRemover;
import ecommerce.plobalapps.shopify.checkout.RemoveDiscountRequest;
import ecommerce.plobalapps.shopify.checkout.RemoveGiftCardRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.PicassoProvider;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.GlobalData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CheckoutSummaryFragment extends BaseFragment {

    /**
     * Prepended with no separator to each AppLogger message from this screen, so
     * "displayOrderDetails" is logged as "Chck-SumdisplayOrderDetails".
     */
    private String analyticsPrefix = "Chck-Sum";
    private SummaryCheckoutBinding binding;
    /**
     * Address of the current checkout, reassigned on each refreshCheckout; when it is null,
     * bindShippingAddress is skipped and the address views keep whatever text they had.
     */
    private Checkout.ShippingAddress shippingAddress;
    private FragmentCommunication navigator;
    /**
     * Both showCouponDialog and showGiftCardDialog assign this field, so it always holds the most
     * recently opened bottom sheet, and the request callbacks dismiss whatever sheet it points to
     * when they finish.
     */
    private BottomSheetDialog couponDialog;
    /**
     * Coupon code currently shown as applied, with the mobile-discount marker stripped; an empty
     * string means none. bindOrderSummary sets it, the remove callback clears it, and while it is
     * non-empty, tapping the coupon layout opens no dialog.
     */
    private String appliedCoupon;
    private SDKUtility sdkUtility;
    /**
     * These three display flags start true and are overwritten in CartItemAdapter's constructor
     * from GlobalData.productConfig; of the three, only showOriginalPrice is read when a row is
     * bound.
     */
    private boolean showPrices = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentOff = true;
    /**
     * Singleton used only by loadProductTitles, to fetch product details on tablets.
     */
    private AppInfoHelper productRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before refreshCheckout below, because every bind method writes
        // into its views.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_summary_checkout, container, false);
        // A fixed-size RecyclerView skips relayout on content changes; the adapter is replaced
        // rather than updated whenever items are rebound.
        binding.lineItemsRecycler.setLayoutManager(new PALinearLayoutManager(activity));
        binding.lineItemsRecycler.setHasFixedSize(true);
        // The host activity must implement FragmentCommunication, or this cast throws
        // ClassCastException. Navigation, hiding the loading state and shipping-refresh events all
        // go through this reference.
        navigator = (FragmentCommunication) activity;

        binding.paymentOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty Bundle means the payment options page receives no arguments from this
                // screen.
                navigator.onBundleEvent("checkout_payment_option_page", new Bundle());
            }
        });

        // sdkUtility has to be assigned before refreshCheckout, since refreshCheckout reads the
        // checkout from it.
        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
        productRepository = AppInfoHelper.getInstance();
        refreshCheckout();

        binding.couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log(analyticsPrefix + "layout_coupon_code-setOnClickListener");
                // The dialog opens only while no coupon is applied; once one is applied, the
                // layout does nothing and removal goes through removeCouponButton instead.
                if (TextUtils.isEmpty(appliedCoupon)) {
                    showCouponDialog();
                }
            }
        });
        binding.giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log(analyticsPrefix + "layout_gift_card-setOnClickListener");
                showGiftCardDialog();
            }
        });

        binding.removeCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal needs the network, so the confirmation is never shown offline; only a
                // message appears.
                if (networkChecker.isConnected()) {
                    // The tag set by bindOrderSummary holds the coupon description before the
                    // marker is stripped, so it wins over appliedCoupon and the remove request
                    // sends the code in its unstripped form; appliedCoupon is only the fallback
                    // when no tag was set.
                    String coupon = appliedCoupon;
                    try {
                        if (v.getTag() != null) {
                            coupon = String.valueOf(v.getTag());
                        }
                    } catch (Exception ignored) {

                    }
                    showRemoveCouponDialog(coupon);
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });
        // Runs after the listeners are attached; the config reply can arrive later and hide the
        // offer rows whose clicks were just wired.
        applyOfferVisibility();

        appUtils.trackScreen(getString(R.string.tag_analytics_checkout), getActivity());
        return binding.getRoot();
    }

    /**
     * Requests the config for "checkout_summary_page" on an IO thread and applies it on the main
     * thread. Errors are ignored, so on failure the offers section keeps the visibility from the
     * layout file.
     */
    private void applyOfferVisibility() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity.getApplicationContext(), "checkout_summary_page", new JSONObject());
        getConfigHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object configModel) {
                        applyConfig((ConfigModel) configModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * object1 drives the coupon row and object2 the gift-card row; a null value leaves that row
     * untouched and still counts as visible. Either row being hidden also hides the shared
     * divider, but the title and container are hidden only when both are false. Example: object1
     * false and object2 null hide the coupon row and divider, but the title stays because the gift
     * card counts as visible. Both objects are cast to Boolean.
     */
    private void applyConfig(ConfigModel configModel) {
        boolean isCouponVisible = true;
        boolean isGiftCardVisible = true;
        if (configModel.object1 != null) {
            isCouponVisible = (Boolean) configModel.object1;
            if (isCouponVisible) {
                binding.couponLayout.setVisibility(View.VISIBLE);
                binding.couponIcon.setColorFilter(getResources().getColor(R.color.checkout_offers_section_icon_color));
            } else {
                binding.couponLayout.setVisibility(View.GONE);
                binding.offersDivider.setVisibility(View.GONE);
            }
        }
        if (configModel.object2 != null) {
            isGiftCardVisible = (Boolean) configModel.object2;
            if (isGiftCardVisible) {
                binding.giftCardLayout.setVisibility(View.VISIBLE);
                binding.giftCardIcon.setColorFilter(getResources().getColor(R.color.checkout_offers_section_icon_color));
            } else {
                binding.giftCardLayout.setVisibility(View.GONE);
                binding.offersDivider.setVisibility(View.GONE);
            }
        }
        if (!isGiftCardVisible && !isCouponVisible) {
            binding.offersTitle.setVisibility(View.GONE);
            binding.offersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the address block in this order: city, newline, id, address1, phone with optional
     * province, optional first name, last name, then address2 on its own line. Example: city
     * "Oslo", id "7", address1 "Main St 1", empty province, phone "555", first "F", last "L",
     * address2 "Apt 2" gives "Oslo\n7, Main St 1, 555 - F, L\nApt 2".
     */
    private void bindShippingAddress() {
        String address1, address2, company;

        address1 = "";

        if (!TextUtils.isEmpty(shippingAddress.getCity()))
            address1 = address1 + shippingAddress.getCity();
        // The newline is added only when a city was written, so an address without a city starts
        // directly with the id.
        if (!TextUtils.isEmpty(address1))
            address1 = address1 + "\n";
        address1 = address1 + shippingAddress.id;

        if (!TextUtils.isEmpty(shippingAddress.getAddress1()))
            address1 = address1 + ", " + shippingAddress.getAddress1();
        // This separator is appended even when address1 was empty, so the id is then followed
        // directly by ", " and the phone.
        address1 = address1 + ", ";
        if (!TextUtils.isEmpty(shippingAddress.getProvince()))
            address1 = address1 + shippingAddress.getPhone() + ", " + shippingAddress.getProvince();
        else
            address1 = address1 + shippingAddress.getPhone();

        if (!TextUtils.isEmpty(shippingAddress.getFirstName()))
            address1 = address1 + " - " + shippingAddress.getFirstName();
        address1 = address1 + ", " + shippingAddress.getLastName();


        address2 = "";

        if (!TextUtils.isEmpty(shippingAddress.getAddress2()))
            address2 = address2 + shippingAddress.getAddress2();

        // address2 goes on a new line of the first text view only when non-empty; no separate view
        // exists for it.
        if (!TextUtils.isEmpty(address2))
            address1 = address1 + "\n" + address2;

        // Company and country are joined with a single space, with no empty checks, and shown in
        // their own text view.
        company = shippingAddress.getCompany() + " " + shippingAddress.getCountry();


        binding.shippingAddressText.setText(address1);
        binding.shippingCompanyCountryText.setText(company);

    }


    /**
     * Does nothing when SDKUtility holds no checkout. Otherwise it rebinds the address (only if
     * present), then the items and the summary, each reading the checkout again.
     */
    public void refreshCheckout() {
        if (sdkUtility.getCheckoutNew() != null) {
            shippingAddress = sdkUtility.getCheckoutNew().shippingAddress;
            if (shippingAddress != null)
                bindShippingAddress();

            bindLineItems();
            bindOrderSummary();
        }
    }

    /**
     * Reads the line items fresh from the checkout on every call, so repeated calls after apply or
     * remove requests reflect the updated cart.
     */
    private void bindLineItems() {
        List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;

        // More than one item uses the plural string; zero or one uses the singular string, so an
        // empty cart shows the singular form with "0".
        if (lineItems.size() > 1)
            binding.itemCountText.setText(String.format(getString(R.string.msg_items_count_normal), String.valueOf(lineItems.size())));
        else
            binding.itemCountText.setText(String.format(getString(R.string.msg_item_count_normal), String.valueOf(lineItems.size())));

        // Tablets first fetch product details so that titles can be filled in before the adapter
        // is set; phones set the adapter at once with the titles already on the line items.
        if (appUtils.isTablet()) {
            ArrayList<ProductModel> productModels = new ArrayList<>();
            for (int i = 0; i < lineItems.size(); i++) {
                ProductModel model = new ProductModel();
                String temp = lineItems.get(i).productId;
                if (temp.contains("gid://shopify/Product/")) {
                    temp = temp.replace("gid://shopify/Product/", "");
                }
                model.setProduct_id(temp);
                productModels.add(model);
            }
            // With no line items no lookup runs and no adapter is set, so the recycler keeps any
            // previous adapter.
            if (productModels.size() > 0) {
                loadProductTitles(productModels);
            }
        } else {
            RecyclerView.Adapter cartItemAdapter = new CartItemAdapter(lineItems);
            binding.lineItemsRecycler.setAdapter(cartItemAdapter);
        }
    }

    /**
     * Rebuilds the breakdown rows, gift-card chips and coupon views from the order-details bundle,
     * and sets the total. The server total is preferred over the computed one.
     */
    private void bindOrderSummary() {
        AppLogger.log(analyticsPrefix + "displayOrderDetails");
        Bundle orderDetailsBundle = sdkUtility.getOrderDetailsFromCheckOut();
        // The list is stored in the bundle under the key given by the cart_order_details string,
        // so the key must match whatever getOrderDetailsFromCheckOut uses.
        ArrayList<OrderDetailsItemModel> orderDetailsItemModels = orderDetailsBundle.getParcelableArrayList(getResources().getString(R.string.cart_order_details));
        // Shipping discount allocations; only the first entry is ever subtracted from the shipping
        // row below.
        final List<Checkout.DiscountAllocation> discountAllocationShipping = sdkUtility.getCheckoutNew().discountAllocationShipping;

        // A null or empty list skips everything, leaving the previously built rows, chips and
        // total on screen.
        if (orderDetailsItemModels != null && orderDetailsItemModels.size() != 0) {
            // Both containers are cleared first, so repeated binds after apply or remove requests
            // do not stack duplicate rows.
            binding.lineItemsContainer.removeAllViews();
            binding.giftCardsContainer.removeAllViews();

            Checkout.AppliedGiftCard appliedGiftCard = null;
            CheckoutConfig couponModel = null;
            boolean isGiftCard = false;
            Gson gson = new Gson();

            float totalPrice = 0;

            List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;
            // isCodeAdded becomes true when any line item carries a "_discount" custom attribute;
            // in that case the coupon row is left out of the breakdown (see the addView condition
            // at the end of the loop), though coupon views are still updated.
            boolean isCodeAdded = false;
            for (int i = 0; i < lineItems.size(); i++) {

                HashMap<String, String> customAttributes = lineItems.get(i).customAttributes;

                if (customAttributes != null && customAttributes.containsKey("_discount")) {
                    isCodeAdded = true;
                    break;
                }
            }
            for (int i = 0; i < orderDetailsItemModels.size(); i++) {

                final OrderDetailsItemModel orderDetailsItemModel = orderDetailsItemModels.get(i);
                View orderItemView = getLayoutInflater().inflate(R.layout.order_details_item, null);
                String orderTitle = null;

                if (orderDetailsItemModel.getId() != null) {
                    // The gift-card row's name holds JSON, which is parsed into AppliedGiftCard;
                    // the title shows a mask followed by the card's last characters, e.g. "****"
                    // plus "ab12".
                    if (orderDetailsItemModel.getId().equals(getString(R.string.tag_gift_card))) {
                        appliedGiftCard = gson.fromJson(orderDetailsItemModel.getName(), Checkout.AppliedGiftCard.class);

                        orderTitle = getString(R.string.msg_offer_title_gift) + " : ****" + appliedGiftCard.lastCharacters;

                    } else if (orderDetailsItemModel.getId().equals(getString(R.string.tag_discount_coupon))) {
                        // couponModel is never reset inside the loop, so once the coupon row is
                        // seen, it and every later row re-apply the coupon views; rows before it
                        // reset appliedCoupon to "" and show the apply button.
                        couponModel = gson.fromJson(orderDetailsItemModel.getName(), CheckoutConfig.class);
                        appliedGiftCard = null;
                        orderTitle = getString(R.string.discount);
                    } else if (orderDetailsItemModel.getId().equalsIgnoreCase(getString(R.string.tag_shipping_rate))) {
                        orderTitle = orderDetailsItemModel.getName();
                        appliedGiftCard = null;
                    } else {
                        // appliedGiftCard is reset for every non-gift row, so a chip is added only
                        // for the gift-card row itself, not carried into later rows.
                        appliedGiftCard = null;
                    }
                } else {
                    appliedGiftCard = null;
                    // Rows without an id use their name as the title; rows with an unrecognised id
                    // keep a null title.
                    if (TextUtils.isEmpty(null))
                        orderTitle = orderDetailsItemModel.getName();
                }

                TextView orderDetailItemNameTextView = (TextView) orderItemView
                        .findViewById(R.id.order_details_item_name_textview);
                TextView orderDetailItemValueTextView = (TextView) orderItemView
                        .findViewById(R.id.order_details_item_value_textview);

                orderDetailItemNameTextView
                        .setTextColor(getResources().getColor(R.color.checkout_section_text_color));
                orderDetailItemValueTextView.setTextColor(getResources().getColor(R.color.checkout_section_text_color));
                boolean isReduction = false;

                float price = orderDetailsItemModel.getAmount();
                orderDetailItemNameTextView.setText(orderTitle);

                // A shipping row with amount 0 shows the free label in green instead of a
                // formatted price.
                if (orderDetailsItemModel.getId() != null && orderDetailsItemModel.getId().equals(getString(R.string.tag_shipping_rate)) && price == 0) {
                    orderDetailItemValueTextView.setText(getString(R.string.label_free));
                    orderDetailItemValueTextView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    String priceString = appUtils.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()), "display_price_type_shipping_rate");
                    // Rows with isAdd false are reductions: the price gets a "- " prefix and turns
                    // green, and the amount is subtracted from the running total.
                    if (!orderDetailsItemModel.isAdd()) {
                        priceString = "- " + priceString;
                        orderDetailItemValueTextView.setTextColor(ContextCompat.getColor(activity, R.color.green));
                    }
                    orderDetailItemValueTextView.setText(priceString);
                }

                // When shipping discounts exist, the first allocation is subtracted from the
                // shipping row. Example: shipping 10 with allocation "4" shows 6; allocation "12"
                // gives -2, which is at most 0, so the row shows the free label. isReduction is
                // then true, so the full amount is not counted again below.
                if (discountAllocationShipping != null && discountAllocationShipping.size() > 0 && orderDetailsItemModel.getId() != null && orderDetailsItemModel.getId().equals(getString(R.string.tag_shipping_rate))) {
                    // Float.parseFloat throws NumberFormatException if the allocation amount is
                    // not numeric.
                    float temp = orderDetailsItemModel.getAmount() - Float.parseFloat(discountAllocationShipping.get(0).amount);
                    orderDetailItemValueTextView.setText(appUtils.formatPrice(String.valueOf(temp)));
                    if (temp <= 0.0f) {
                        orderDetailItemValueTextView.setTextColor(ContextCompat.getColor(activity, R.color.green));
                        orderDetailItemValueTextView.setText(getString(R.string.label_free));
                        isReduction = true;
                    }
                    if (orderDetailsItemModel.isAdd()) {
                        totalPrice += temp;
                    } else {
                        totalPrice -= temp;
                    }
                    isReduction = true;
                }
                // Every other row adds or subtracts its full amount. Example: subtotal 50 added,
                // discount 5 subtracted and shipping 10 with allocation 4 give 50 - 5 + 6 = 51.
                if (!isReduction) {
                    if (orderDetailsItemModel.isAdd()) {
                        totalPrice += orderDetailsItemModel.getAmount();
                    } else {
                        totalPrice -= orderDetailsItemModel.getAmount();
                    }
                }


                // Each gift-card row adds one chip with a remove button. The remove sends the
                // row's raw JSON name, which showRemoveGiftCardDialog forwards as the model JSON.
                if (appliedGiftCard != null) {
                    binding.giftCardsContainer.setVisibility(View.VISIBLE);
                    isGiftCard = true;
                    View giftCardsView = getLayoutInflater().inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                    TextView cardNameTextView = (TextView) giftCardsView.findViewById(R.id.payment_options_gift_name);
                    ImageView cardRemoveButtonImage = (ImageView) giftCardsView.findViewById(R.id.payment_options_gift_remove_iv);
                    cardRemoveButtonImage.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                    cardNameTextView.setText("****" + appliedGiftCard.lastCharacters);

                    RelativeLayout cardRemoveButton = (RelativeLayout) giftCardsView.findViewById(R.id.payment_options_gift_remove);
                    cardRemoveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal is offered only when connected; offline, a message is shown
                            // and no confirmation appears.
                            if (networkChecker.isConnected()) {
                                showRemoveGiftCardDialog(orderDetailsItemModel.getName());
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        }

                    });

                    // Chips use WRAP_CONTENT sizes in the flow layout, with a right margin from
                    // the top_margin_10 dimension to space them apart.
                    FlowLayout.LayoutParams giftCardLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    giftCardLayoutParams.rightMargin = (int) (getResources().getDimension(R.dimen.top_margin_10));
                    giftCardsView.setLayoutParams(giftCardLayoutParams);

                    binding.giftCardsContainer.addView(giftCardsView);
                }

                if (couponModel != null) {
                    // The apply button is hidden and the applied layout and remove button are
                    // shown, so only one coupon action is visible at a time.
                    binding.applyCouponButton.setVisibility(View.GONE);
                    binding.appliedCouponLayout.setVisibility(View.VISIBLE);
                    binding.removeCouponButton.setVisibility(View.VISIBLE);
                    appliedCoupon = couponModel.description;
                    // A marker string stored in shared preferences under tag_mobile_discount is
                    // removed from the displayed code. Example: description "SAVE10X" with marker
                    // "X" shows "SAVE10". An empty marker leaves the code as is.
                    String tagMobileDiscount = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");
                    if (!TextUtils.isEmpty(tagMobileDiscount) && appliedCoupon.contains(tagMobileDiscount))
                        appliedCoupon = appliedCoupon.replace(tagMobileDiscount, "");

                    // The code is rendered through Html.fromHtml in a fixed font colour, followed
                    // by the applied-discount message.
                    Spanned appliedText = Html.fromHtml("<font color=\"#0099cc\">" + appliedCoupon + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                    binding.couponText.setText(appliedText);
                    String amountSaved = appUtils.formatPrice(couponModel.name);
                    binding.congratsText.setText(getString(R.string.msg_congratulations));
                    // The tag keeps the unstripped description, so removal sends the code as the
                    // checkout holds it rather than the stripped display text.
                    binding.removeCouponButton.setTag(couponModel.description);
                } else {
                    // While no coupon row has been seen yet, each row resets the coupon views to
                    // the not-applied state.
                    appliedCoupon = "";
                    binding.applyCouponButton.setVisibility(View.VISIBLE);
                    binding.appliedCouponLayout.setVisibility(View.GONE);
                    binding.removeCouponButton.setVisibility(View.GONE);
                }

                // A row is added unless it is the coupon row while some line item carries
                // "_discount"; rows with a null id are always added.
                if (orderDetailsItemModel.getId() == null || !orderDetailsItemModel.getId().equals(getString(R.string.tag_discount_coupon)) || !isCodeAdded)
                    binding.lineItemsContainer.addView(orderItemView);
            }
            // Without gift cards the chip container is hidden. With at least one, an add tile is
            // appended after the chips so another card can be entered from the same place.
            if (!isGiftCard) {
                binding.giftCardsContainer.setVisibility(View.GONE);
            } else {
                View giftVoucherView = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
                giftVoucherView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGiftCardDialog();
                    }
                });
                // The add tile's height comes from the top_margin_26 dimension, and its right
                // margin is 1 pixel.
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.top_margin_26));
                layoutParams.rightMargin = 1;
                giftVoucherView.setLayoutParams(layoutParams);
                binding.giftCardsContainer.addView(giftVoucherView);
            }

            // The server-side total from the bundle wins; the running totalPrice is only a
            // fallback when the bundle has no total_price key.
            if (orderDetailsBundle.containsKey(getString(R.string.total_price))) {
                binding.totalPriceText.setText(appUtils.formatPrice(orderDetailsBundle.getString(getString(R.string.total_price))));
            } else {
                binding.totalPriceText.setText(appUtils.formatPrice(String.valueOf(totalPrice)));
            }
        }
    }

    /**
     * Builds a bottom sheet from dialog_offers_new, the same layout the gift-card dialog uses,
     * setting coupon-specific title, hint and button text. The sheet is stored in couponDialog so
     * the request callbacks can dismiss it.
     */
    private void showCouponDialog() {

        AppLogger.log(analyticsPrefix + "showApplyCouponDialog");
        couponDialog = new BottomSheetDialog(activity);
        couponDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        couponDialog.setContentView(R.layout.dialog_offers_new);


        final RelativeLayout progressLayout = (RelativeLayout) couponDialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progressBar = (DotProgressBar) couponDialog.findViewById(R.id.progressbar);
        TextView title_textView = (TextView) couponDialog.findViewById(R.id.offers_new_title_textView);
        title_textView.setText(getString(R.string.offer_title_coupon));

        final EditText couponEditText = (EditText) couponDialog.findViewById(R.id.editTxt_offer);
        // Pre-fills any applied coupon and puts the cursor at the end of the text.
        if (!TextUtils.isEmpty(appliedCoupon)) {
            couponEditText.setText(appliedCoupon);
            couponEditText.setSelection(couponEditText.getText().length());
        }
        couponEditText.setTextColor(getResources().getColor(R.color.checkout_page_edit_text_field_color));

        final TextInputLayout couponCodeTextInputLayout = (TextInputLayout) couponDialog.findViewById(R.id.offer_TextInputLayout);
        couponCodeTextInputLayout.setHint(getString(R.string.offer_hint_coupon));

        final TextView couponButton = (TextView) couponDialog.findViewById(R.id.btn_offer);
        couponButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        couponButton.setAllCaps(true);


        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                try {
                    AppLogger.log(analyticsPrefix + "showApplyCouponDialog-tv_proceed_button");
                    String couponCode = couponEditText.getText().toString().trim();

                    // Validation runs in this order: an empty code shows an error, then no network
                    // shows an error, and only then is a request sent. Both errors are drawn with
                    // ErrorSpan using the app typeface.
                    if (couponCode.isEmpty()) {
                        couponCodeTextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_coupon));
                        spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponCodeTextInputLayout.setError(spannableString);
                    } else if (!networkChecker.isConnected()) {
                        couponCodeTextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                        spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        couponCodeTextInputLayout.setError(spannableString);

                    } else {
                        couponCodeTextInputLayout.setError("");
                        couponCodeTextInputLayout.setErrorEnabled(false);
                        // While the request runs, the progress bar shows, the button is hidden and
                        // the field is disabled, so the code cannot change or be sent twice. The
                        // failure callback restores all three.
                        progressBar.setVisibility(View.VISIBLE);
                        couponButton.setVisibility(View.INVISIBLE);
                        couponEditText.setEnabled(false);
                        // The bundle carries the apply tag and the code. The same bundle is later
                        // passed to the shipping-rate fetch.
                        final Bundle requestBundle = new Bundle();
                        requestBundle.putSerializable("TAG", getString(R.string.tag_apply));
                        requestBundle.putString(getString(R.string.tag_code), couponCode);
                        // Although the class is named DiscountRemover, this instance is built with
                        // the apply tag and the entered code.
                        DiscountRemover discountRequest = new DiscountRemover(-1, null, activity.getApplicationContext(), requestBundle, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object object) {
                                // The checkout is re-read after the apply, and the previously
                                // chosen shipping line is captured before the rates are refetched,
                                // so the comparison below uses the rate chosen before the
                                // discount.
                                Checkout checkout = sdkUtility.getCheckoutNew();
                                Checkout.ShippingRate shippingRate = checkout.shippingLine;
                                if (checkout.requiresShipping) {
                                    // Only checkouts that require shipping refetch rates, with the
                                    // list tag; others rebind directly in the else branch.
                                    FetchShippingRatesTask shippingRatesTask = new FetchShippingRatesTask(-1, null, activity.getApplicationContext(), getString(R.string.list), requestBundle, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            // result starts true when no rate was chosen;
                                            // otherwise it becomes true only if a fetched rate has
                                            // the same handle. Example: chosen "std" and fetched
                                            // ["exp", "std"] gives true; fetched ["exp"] gives
                                            // false, and the blocking message is shown.
                                            boolean result = shippingRate == null;
                                            if (object != null) {
                                                List<Checkout.ShippingRate> rateList = (List<Checkout.ShippingRate>) object;
                                                if (rateList.size() > 0) {
                                                    for (int i = 0; i < rateList.size(); i++) {
                                                        if (shippingRate != null && rateList.get(i).handle.equals(shippingRate.handle)) {
                                                            result = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (couponDialog != null)
                                                couponDialog.dismiss();
                                            // Only when the chosen rate, if any, is still offered is the
                                            // summary rebound. Otherwise a blocking message
                                            // reports that the discount was applied but shipping
                                            // must be updated.
                                            if (result) {
                                                bindLineItems();
                                                bindOrderSummary();
                                            } else
                                                showMessageDialog(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            navigator.hideLoading();
                                            // Whatever the outcome, the host is told to update
                                            // shipping after the rate check.
                                            navigator.onEventReceived("address_shipping_page_update_shipping", "");
                                        }

                                        @Override
                                        public void onTaskFailed(Object object) {
                                            // If the rate fetch fails while a rate with a handle
                                            // was chosen, the rate cannot be confirmed, so the
                                            // blocking message is shown. With no chosen rate, the
                                            // summary is simply rebound.
                                            navigator.onEventReceived("address_shipping_page_update_shipping", "");
                                            if (shippingRate != null && !TextUtils.isEmpty(shippingRate.handle)) {
                                                if (couponDialog != null)
                                                    couponDialog.dismiss();
                                                navigator.hideLoading();
                                                showMessageDialog(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            } else {
                                                bindLineItems();
                                                bindOrderSummary();
                                                navigator.hideLoading();
                                                if (couponDialog != null)
                                                    couponDialog.dismiss();
                                            }
                                        }
                                    });
                                    shippingRatesTask.start();
                                } else {
                                    // Without shipping there is no rate to re-check, so the items
                                    // and summary are rebound and the sheet is closed.
                                    bindLineItems();
                                    bindOrderSummary();
                                    navigator.hideLoading();
                                    if (couponDialog != null)
                                        couponDialog.dismiss();
                                }
                            }

                            @Override
                            public void onTaskFailed(Object object) {
                                // On apply failure, a non-empty message is shown as the field's
                                // error and the sheet stays open for another try. A null or empty
                                // message closes the sheet. Either way the controls are
                                // re-enabled.
                                navigator.hideLoading();
                                if (object != null && !TextUtils.isEmpty(object.toString())) {
                                    String errorMessage = (String) object.toString();
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        if (couponCodeTextInputLayout != null) {
                                            SpannableString spannableString = new SpannableString(errorMessage);
                                            spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            couponCodeTextInputLayout.setError(spannableString);
                                            couponCodeTextInputLayout.setErrorEnabled(true);
                                        }
                                    }
                                } else {
                                    if (couponDialog != null)
                                        couponDialog.dismiss();
                                }
                                progressBar.setVisibility(View.GONE);
                                couponButton.setVisibility(View.VISIBLE);
                                couponEditText.setEnabled(true);
                            }
                        });
                        discountRequest.start();
                    }
                } catch (Exception e) {
                }


            }
        });


        couponDialog.show();
    }

    /**
     * Same sheet layout and validation as the coupon dialog, with gift-card texts; the apply
     * request sends the tag and the code in the same way.
     */
    private void showGiftCardDialog() {

        AppLogger.log(analyticsPrefix + "showGiftCouponDialog");
        couponDialog = new BottomSheetDialog(activity);
        // This reassigns couponDialog, so the callbacks below dismiss this gift-card sheet through
        // the shared field.
        couponDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        couponDialog.setContentView(R.layout.dialog_offers_new);


        final DotProgressBar progressBar = (DotProgressBar) couponDialog.findViewById(R.id.progressbar);
        RelativeLayout progressLayout = (RelativeLayout) couponDialog.findViewById(R.id.dialog_progressbar_view);
        final TextView title_textView = (TextView) couponDialog.findViewById(R.id.offers_new_title_textView);
        title_textView.setText(getString(R.string.msg_offer_title_gift));

        final EditText couponEditText = (EditText) couponDialog.findViewById(R.id.editTxt_offer);
        couponEditText.setTextColor(getResources().getColor(R.color.checkout_page_edit_text_field_color));

        final TextInputLayout couponCodeTextInputLayout = (TextInputLayout) couponDialog.findViewById(R.id.offer_TextInputLayout);
        couponCodeTextInputLayout.setHint(getString(R.string.add_gift_card_code));

        final TextView couponButton = (TextView) couponDialog.findViewById(R.id.btn_offer);
        couponButton.setText(getString(R.string.offer_button_gift));

        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppLogger.log(analyticsPrefix + "showGiftCouponDialog-tv_proceed_button");
                String couponCode = couponEditText.getText().toString().trim();

                if (couponCode.isEmpty()) {
                    couponCodeTextInputLayout.setErrorEnabled(true);
                    SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_gift));
                    spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    couponCodeTextInputLayout.setError(spannableString);
                } else if (!networkChecker.isConnected()) {
                    couponCodeTextInputLayout.setErrorEnabled(true);
                    SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                    spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    couponCodeTextInputLayout.setError(spannableString);
                } else {
                    couponCodeTextInputLayout.setErrorEnabled(false);
                    couponCodeTextInputLayout.setError("");
                    progressBar.setVisibility(View.VISIBLE);
                    couponButton.setVisibility(View.INVISIBLE);
                    couponEditText.setEnabled(false);
                    final Bundle requestBundle = new Bundle();
                    requestBundle.putSerializable("TAG", getString(R.string.tag_apply));
                    requestBundle.putString(getString(R.string.tag_code), couponCode);
                    // Success rebinds items and summary with no shipping-rate re-check, unlike the
                    // coupon path, then tells the host to update shipping.
                    GiftCardRemover giftCardRequest = new GiftCardRemover(-1, null, activity.getApplicationContext(), requestBundle, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object object) {
                            bindLineItems();
                            bindOrderSummary();
                            navigator.hideLoading();
                            if (couponDialog != null)
                                couponDialog.dismiss();
                            navigator.onEventReceived("address_shipping_page_update_shipping", "");
                        }

                        @Override
                        public void onTaskFailed(Object object) {
                            // Failure handling mirrors the coupon dialog: a non-empty message
                            // stays in the sheet as an error, while an empty one closes it.
                            navigator.hideLoading();
                            if (object != null && !TextUtils.isEmpty(object.toString())) {
                                String errorMessage = (String) object.toString();
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    if (couponCodeTextInputLayout != null) {
                                        SpannableString spannableString = new SpannableString(errorMessage);
                                        spannableString.setSpan(new ErrorSpan(GlobalData.typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        couponCodeTextInputLayout.setError(spannableString);
                                        couponCodeTextInputLayout.setErrorEnabled(true);
                                    }
                                }
                            } else {
                                if (couponDialog != null)
                                    couponDialog.dismiss();
                            }
                            progressBar.setVisibility(View.GONE);
                            couponButton.setVisibility(View.VISIBLE);
                            couponEditText.setEnabled(true);
                        }
                    });
                    giftCardRequest.start();
                }

            }
        });


        couponDialog.show();
    }

    /**
     * Asks for confirmation; on yes it sends a remove request for the given code, started with
     * fetch(). The DialogInterface passed to the callbacks is this confirmation dialog, not a
     * bottom sheet.
     */
    private void showRemoveCouponDialog(final String code) {
        try {
            AppLogger.log(analyticsPrefix + "showRemoveCouponWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(this.getString(R.string.dialog_update_cart_alert))
                    .setMessage(this.getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, int whichButton) {
                            try {
                                Bundle requestBundle = new Bundle();
                                requestBundle.putSerializable("TAG", getString(R.string.remove));
                                requestBundle.putString(getString(R.string.tag_code), code);
                                RemoveDiscountRequest discountRequest = new RemoveDiscountRequest(-1, null, activity.getApplicationContext(), requestBundle, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // The coupon state is cleared before any rate check, so
                                        // the apply button comes back even when the summary is not
                                        // rebound because shipping must be updated.
                                        appliedCoupon = "";
                                        binding.applyCouponButton.setVisibility(View.VISIBLE);
                                        binding.appliedCouponLayout.setVisibility(View.GONE);
                                        binding.removeCouponButton.setVisibility(View.GONE);
                                        Checkout checkout = sdkUtility.getCheckoutNew();
                                        Checkout.ShippingRate shippingRate = checkout.shippingLine;
                                        // Same rate re-check as after applying a coupon: the
                                        // previously chosen shipping handle, if any, must still be
                                        // among the fetched rates for the summary to be rebound.
                                        if (checkout.requiresShipping) {
                                            FetchShippingRatesTask shippingRatesTask = new FetchShippingRatesTask(-1, null, activity.getApplicationContext(), getString(R.string.list), requestBundle, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object object) {
                                                    boolean result = shippingRate == null;
                                                    if (object != null) {
                                                        List<Checkout.ShippingRate> rateList = (List<Checkout.ShippingRate>) object;
                                                        if (rateList.size() > 0) {
                                                            for (int i = 0; i < rateList.size(); i++) {
                                                                if (shippingRate != null && rateList.get(i).handle.equals(shippingRate.handle)) {
                                                                    result = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }


                                                    if (dialog != null)
                                                        dialog.dismiss();
                                                    if (result) {
                                                        bindLineItems();
                                                        bindOrderSummary();
                                                    } else
                                                        showMessageDialog(getString(R.string.shipping_updated_error));
                                                    navigator.hideLoading();
                                                    navigator.onEventReceived("address_shipping_page_update_shipping", "");
                                                }

                                                @Override
                                                public void onTaskFailed(Object object) {
                                                    navigator.onEventReceived("address_shipping_page_update_shipping", "");
                                                    if (shippingRate != null && !TextUtils.isEmpty(shippingRate.handle)) {
                                                        if (dialog != null)
                                                            dialog.dismiss();
                                                        navigator.hideLoading();
                                                        showMessageDialog(getString(R.string.shipping_updated_error));
                                                    } else {
                                                        bindLineItems();
                                                        bindOrderSummary();
                                                        navigator.hideLoading();
                                                        if (dialog != null)
                                                            dialog.dismiss();
                                                    }
                                                }
                                            });
                                            shippingRatesTask.start();
                                        } else {
                                            bindLineItems();
                                            bindOrderSummary();
                                            navigator.hideLoading();
                                            if (dialog != null)
                                                dialog.dismiss();
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        // A non-empty failure message is shown with showMessage;
                                        // an empty or null one only closes the confirmation.
                                        navigator.hideLoading();
                                        if (object != null && !TextUtils.isEmpty(object.toString())) {
                                            String errorMessage = (String) object.toString();
                                            if (!TextUtils.isEmpty(errorMessage))
                                                showMessage(errorMessage);
                                        } else {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                                discountRequest.fetch();
                            } catch (Exception exception) {
                            }

                        }


                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception exception) {
        }

    }

    /**
     * The code is the gift-card row's raw JSON, sent under the tag_model_json key rather than the
     * code key used for coupons.
     */
    private void showRemoveGiftCardDialog(final String code) {
        try {
            AppLogger.log(analyticsPrefix + "showRemoveGiftCardWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(this.getString(R.string.dialog_update_cart_alert))
                    .setMessage(this.getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, int whichButton) {
                            try {
                                Bundle requestBundle = new Bundle();
                                requestBundle.putSerializable("TAG", getString(R.string.remove));
                                requestBundle.putString(getString(R.string.tag_model_json), code);
                                RemoveGiftCardRequest removeGiftCardRequest = new RemoveGiftCardRequest(-1, null, activity.getApplicationContext(), requestBundle, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // Success rebinds directly with no shipping-rate re-check,
                                        // then tells the host to update shipping.
                                        bindLineItems();
                                        bindOrderSummary();
                                        navigator.hideLoading();
                                        if (dialog != null)
                                            dialog.dismiss();
                                        navigator.onEventReceived("address_shipping_page_update_shipping", "");
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        navigator.hideLoading();
                                        if (object != null && !TextUtils.isEmpty(object.toString())) {
                                            String errorMessage = (String) object.toString();
                                            if (!TextUtils.isEmpty(errorMessage))
                                                showMessage(errorMessage);
                                        } else {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                                removeGiftCardRequest.fetch();
                            } catch (Exception exception) {
                            }

                        }


                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception exception) {
        }

    }


    /**
     * Not cancelable, so the user must press OK. That press calls onMessageAcknowledged, leaving
     * the next step to the host.
     */
    private void showMessageDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage(message).setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        navigator.onMessageAcknowledged();

                    }
                }).create();
        alertDialog.show();

    }

    /**
     * getItemViewType returns TYPE_ITEM for every position, so each row is a CartItemViewHolder
     * bound from the line item at the same index.
     */
    private class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LineItem> lineItems;
        private final int TYPE_FOOTER = 1;
        private final int TYPE_ITEM = 2;
        private final int defaultViewType = 0;
        private com.squareup.picasso.Picasso picasso;
        private CartManager itemHelper;
        private ImageConfigModel imageConfig;


        /**
         * Reads the image config and overwrites the fragment's display flags. A missing "show" key
         * is skipped, and a non-boolean value throws JSONException, which is caught, so in both
         * cases the previous flag value stays.
         */
        CartItemAdapter(List<LineItem> lineItems) {
            this.picasso = PicassoProvider.getPicasso(activity);
            itemHelper = CartManager.getInstance(activity);
            this.lineItems = lineItems;
            if (GlobalData.appConfig.getImageConfigModel() != null) {
                imageConfig = GlobalData.appConfig.getImageConfigModel();
            }
            if (GlobalData.productConfig != null) {
                if (GlobalData.productConfig.percentageConfigJsonObject != null && !GlobalData.productConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentOff = GlobalData.productConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception exception) {
                    }
                }

                if (GlobalData.productConfig.originalPriceConfigJsonObject != null && !GlobalData.productConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = GlobalData.productConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception exception) {
                    }
                }

                if (GlobalData.productConfig.priceConfigJsonObject != null && !GlobalData.productConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrices = GlobalData.productConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception exception) {
                    }
                }
            }

        }

        /**
         * Returns 0 for a null or empty list, so an empty checkout renders no rows.
         */
        @Override
        public int getItemCount() {
            int resp = 0;
            if (lineItems != null && lineItems.size() > 0) {
                resp = resp + lineItems.size();
            }
            return resp;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            View v = null;
            int viewWidth = -1, viewHeight = -1;
            // Only item and footer types get a holder. "vertical" makes the height 1.5 times the
            // width (a width of 100 px gives 150); "square" makes them equal. Other types or a
            // missing config leave both at -1.
            if (viewType == TYPE_ITEM || viewType == TYPE_FOOTER) {

                if (imageConfig != null) {
                    switch (imageConfig.getImage_view_type()) {
                        case "vertical":
                            viewWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                            viewHeight = (int) (viewWidth * 1.5);
                            break;
                        case "square":
                            viewWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                            viewHeight = viewWidth;
                            break;
                    }
                }
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_cart_item, null);
                return new CartItemViewHolder(v, viewWidth, viewHeight);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The whole bind is wrapped in a try, so any exception leaves the row partly bound and
            // the error is dropped.
            if (holder.getItemViewType() == TYPE_ITEM) {
                try {
                    final CartItemViewHolder cartItemHolder = (CartItemViewHolder) holder;
                    LineItem lineItem = lineItems.get(position);
                    String variantId;
                    String temp;

                    variantId = lineItem.variantId;
                    ImageInfo imageInfo = lineItem.imageInfo;
                    // The image is loaded resized and center-cropped. If that fails, it is retried
                    // without resize or centerCrop, and if the retry fails too, the no-image
                    // placeholder is shown on a gray background.
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        try {
                            final String imageUrl = imageInfo.getSrc();
                            final int imgWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                            final int imgHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                            picasso.load(imageUrl).resize(imgWidth, (int) (getResources().getDimension(R.dimen.product_listitem_height)))
                                    .transform(new ResizeTransformation(activity, imgWidth, imgHeight))
                                    .centerCrop()
                                    .into(cartItemHolder.productImage, new PicassoImageLoadedCallback(cartItemHolder.imageProgressBar) {
                                        @Override
                                        public void onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            picasso.load(imageUrl)
                                                    .transform(new ResizeTransformation(activity, imgWidth, imgHeight))
                                                    .into(cartItemHolder.productImage, new PicassoImageLoadedCallback(cartItemHolder.imageProgressBar) {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            cartItemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                            cartItemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    });

                        } catch (Exception exception) {
                        }
                    } else {
                        // With no image source, the placeholder is shown at once and the loading
                        // indicator is hidden.
                        cartItemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                        cartItemHolder.imageProgressBar.setVisibility(View.GONE);
                        cartItemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                    }


                    //bind titles
                    temp = "";

                    if (!TextUtils.isEmpty(lineItem.title)) {
                        // The title is rendered as HTML, so entities and tags in product titles
                        // display as formatted text.
                        cartItemHolder.productName.setText(Html.fromHtml(lineItem.title));
                    } else {
                        cartItemHolder.productName.setText("");
                    }

                    // The variant title is added to the details text unless it contains the
                    // default title string.
                    if (!lineItem.variantTitle.contains(getResources().getString(R.string.default_title_value)))
                        temp = temp + lineItem.variantTitle;


                    cartItemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(lineItem.quantity)));

                    // The original price and offer message start hidden because holders are
                    // reused; each branch below shows only what applies.
                    cartItemHolder.mrpView.setVisibility(View.GONE);
                    cartItemHolder.offerMessage.setVisibility(View.GONE);
                    // A price of 0 or less hides the price view entirely.
                    if (lineItem.price.floatValue() > 0.0f) {

                        if (lineItem.discountLineItems != null && lineItem.discountLineItems.size() > 0) {
                            if (!lineItem.price.equals(lineItem.discountLineItems.get(0).amount)) {
                                if (showOriginalPrice) {
                                    cartItemHolder.mrpView.setVisibility(View.VISIBLE);
                                    cartItemHolder.mrpView.setText(appUtils.formatPrice(String.valueOf(lineItem.price), "product.compare_at_price"));
                                }
                                cartItemHolder.discountedPriceView.setVisibility(View.VISIBLE);

                                // The first allocation is a total for the whole line, so it is
                                // divided by quantity to get a per-unit discount. Example: price
                                // 20, quantity 2 and allocation "8" give a per-unit discount of 4,
                                // a payable amount of 16, and (20 - 16) * 100 / 20 = 20 percent.
                                float discountPrice = Float.parseFloat(lineItem.discountLineItems.get(0).amount) / lineItem.quantity;
                                float payableAmount = lineItem.price.floatValue() - (discountPrice);


                                cartItemHolder.discountedPriceView.setText(appUtils.formatPrice(String.valueOf(payableAmount), "product.price"));
                                float discountPercent = 0f;
                                if (discountPrice != 0.0f) {
                                    discountPercent = ((lineItem.price.floatValue() - payableAmount) * 100) / lineItem.price.floatValue();
                                }
                                String priceDiscount = appUtils.formatDiscount(String.valueOf(discountPercent));
                                cartItemHolder.discountPercentView.setVisibility(View.GONE);
                                cartItemHolder.discountPercentView.setText(String.format(getString(R.string.msg_percentage_off), priceDiscount));
                                // The original price gets a strike-through by OR-ing the flag into
                                // the existing paint flags.
                                cartItemHolder.mrpView.setPaintFlags(cartItemHolder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                // The offer message is the title of the first discount
                                // application, shown only when that title is non-null.
                                if (lineItem.discountLineItems.get(0).applications != null && lineItem.discountLineItems.get(0).applications.size() > 0) {

                                    if (lineItem.discountLineItems.get(0).applications.get(0).title != null) {
                                        cartItemHolder.offerMessage.setVisibility(View.VISIBLE);
                                        cartItemHolder.offerMessage.setText(lineItem.discountLineItems.get(0).applications.get(0).title);
                                    }
                                }
                            }
                        } else {
                            // With no discounts, the plain price is shown with the product price
                            // format.
                            cartItemHolder.discountedPriceView.setVisibility(View.VISIBLE);
                            cartItemHolder.discountedPriceView.setText(appUtils.formatPrice(String.valueOf(lineItem.price), "product.price"));
                            cartItemHolder.discountPercentView.setVisibility(View.GONE);
                        }
                    } else {
                        cartItemHolder.discountedPriceView.setVisibility(View.GONE);
                    }


                    if (lineItem.customAttributes != null && lineItem.customAttributes.size() > 0) {
                        HashMap<String, String> customAttributes = lineItem.customAttributes;

                        List<String> attributesToHide = new ArrayList<>();
                        // The "hide_from_display" value is parsed as a JSON array of keys to hide;
                        // a malformed array throws, which is caught by the outer try.
                        if (customAttributes.containsKey("hide_from_display")) {
                            String attributeArrayString = customAttributes.get("hide_from_display");
                            JSONArray attributeArray = new JSONArray(attributeArrayString);
                            for (int i = 0; i < attributeArray.length(); i++) {
                                String attribute = attributeArray.getString(i);
                                attributesToHide.add(attribute);
                            }
                        }

                        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                            String key = entry.getKey();

                            // Skips internal keys and the listed keys, and appends each remaining
                            // one as a bold "key : value" line joined with <br/>. Example:
                            // {"gift":"yes", "_id":"9", "hide_from_display":"[\"_id\"]"} yields
                            // only "gift : yes". Line order follows HashMap iteration, which is
                            // unspecified.
                            if (key.equals("pa_linked_products") || key.equals("hide_from_display") || attributesToHide.contains(key)) {
                                continue;
                            }

                            String value = entry.getValue();
                            if (!TextUtils.isEmpty(temp)) {
                                temp = temp + "<br/>";
                            }
                            temp = temp + "<font color='#000000'><strong>" + key + " : </strong></font>" + value;
                        }


                    }
                    // The variant text view is shown only if the variant title or some attribute
                    // produced text.
                    if (TextUtils.isEmpty(temp)) {
                        cartItemHolder.variantOption1.setVisibility(View.GONE);
                    } else {
                        cartItemHolder.variantOption1.setVisibility(View.VISIBLE);
                        cartItemHolder.variantOption1.setText(Html.fromHtml(temp));
                    }


                    // This screen hides the remove, edit, percent-off and shipping-charge controls
                    // of the row layout, so items cannot be changed from the summary.
                    cartItemHolder.removeIcon.setVisibility(View.GONE);

                    cartItemHolder.removeText.setVisibility(View.GONE);
                    cartItemHolder.discountPercentView.setVisibility(View.GONE);
                    cartItemHolder.shippingChargesLayout.setVisibility(View.GONE);
                    cartItemHolder.editIcon.setVisibility(View.GONE);
                    cartItemHolder.editText.setVisibility(View.GONE);


                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }

        public class CartItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout, shippingChargesLayout;
            ImageView productImage, removeIcon, editIcon;
            TextView quantityValue, productName, shippingChargesValue, removeText, variantOption1, variantOption2, variantOption3, discountedPriceView, mrpView, discountPercentView, editText, availabilityText, offerMessage;
            DotProgressBar imageProgressBar;


            /**
             * A width of -1 means no image view type was configured: the image keeps its layout
             * size and gets a white background; otherwise both dimensions are forced.
             */
            public CartItemViewHolder(View view, int viewWidth, int viewHeight) {
                super(view);

                userImageLayout = (RelativeLayout) view.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) view.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                productName = (TextView) view.findViewById(R.id.txtview_product_name);
                imageProgressBar = (DotProgressBar) view.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValue = (TextView) view.findViewById(R.id.txt_item_qty_value);
                discountedPriceView = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpView = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountPercentView = (TextView) view.findViewById(R.id.txt_discount_percent);

                removeIcon = (ImageView) view.findViewById(R.id.img_remove_item);
                removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                removeText = (TextView) view.findViewById(R.id.txt_remove_item);
                editIcon = (ImageView) view.findViewById(R.id.img_edit_item);
                editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                editText = (TextView) view.findViewById(R.id.txt_edit_item);
                availabilityText = (TextView) view.findViewById(R.id.item_availability_textview);
                offerMessage = (TextView) view.findViewById(R.id.txt_offer_message);
                if (viewWidth != -1) {
                    productImage.getLayoutParams().width = viewWidth;
                    productImage.getLayoutParams().height = viewHeight;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }

            }
        }

        /**
         * Ids equal positions, so they are not stable across list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
    }

    /**
     * Sends the bare product ids for lookup, then copies each returned title onto the line item
     * whose stripped product id matches, stopping at the first match. The adapter is set
     * afterwards; on failure it is set anyway with the titles the line items already had.
     */
    public void loadProductTitles(ArrayList<ProductModel> products) {

        // The line items are read when the request starts, and the titles are written into these
        // LineItem objects.
        final List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;
        productRepository.loadProductDetails(activity.getApplicationContext(),
                products,
                null,
                false, true, null,
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        final ArrayList<ProductModel> products = (ArrayList<ProductModel>) result;
                        for (int i = 0; i < products.size(); i++) {
                            for (int j = 0; j < lineItems.size(); j++) {
                                String temp = lineItems.get(j).productId;
                                if (temp.contains("gid://shopify/Product/")) {
                                    temp = temp.replace("gid://shopify/Product/", "");
                                }
                                if (products.get(i).getProduct_id().equals(temp)) {
                                    lineItems.get(j).title = products.get(i).getTitle();
                                    break;
                                }
                            }
                        }
                        RecyclerView.Adapter cartItemAdapter = new CartItemAdapter(lineItems);
                        binding.lineItemsRecycler.setAdapter(cartItemAdapter);

                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        RecyclerView.Adapter cartItemAdapter = new CartItemAdapter(lineItems);
                        binding.lineItemsRecycler.setAdapter(cartItemAdapter);
                    }
                });
    }
}
