/*
 * Holds the single-page checkout screen's eighty views and one nested toolbar binding as final
 * fields, which only the protected constructor fills, from a concrete subclass. The class finds no
 * views and has no inflate or bind helpers. Dirty flags, invalidateAll, hasPendingBindings and
 * executeBindings are not implemented here and fall to the subclass. The class fixes which fields
 * exist, their types and the order of the constructor's arguments. Callers reach the views through
 * the public fields, and only toolbarOnepage is marked @Nullable.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the single-page checkout layout (res/layout/single_page_checkout.xml); SinglePageCheckoutBinding
 * passes them in the order of this constructor (alphabetical field names, as the data-binding compiler writes
 * them). Field names are the camel-case forms of the view ids.
 */
public abstract class CheckoutBinding extends ViewDataBinding {

    /**
     * Positions 1 to 4 are the addressBilling group: an edit image, two TextViews and a title
     * RelativeLayout. Being final, each field points at the same view for the binding's whole
     * life.
     */
    @NonNull
    public final android.widget.ImageView addressBillingSelectedAddressEditImageView;
    @NonNull
    public final android.widget.TextView addressBillingSelectedAddressTextview;
    @NonNull
    public final android.widget.TextView addressBillingSelectedAddressTextviewName;
    @NonNull
    public final android.widget.RelativeLayout addressBillingSelectedAddressTitleRelative;
    /**
     * Positions 5 to 11 carry the addressShippingSelectedAddress prefix; the add and edit images
     * come first because the order follows the names, not the layout's nesting.
     */
    @NonNull
    public final android.widget.ImageView addressShippingSelectedAddressAddImageView;
    @NonNull
    public final android.widget.ImageView addressShippingSelectedAddressEditImageView;
    @NonNull
    public final android.widget.RelativeLayout addressShippingSelectedAddressRelativeLayout;
    @NonNull
    public final android.widget.TextView addressShippingSelectedAddressTextview;
    @NonNull
    public final android.widget.TextView addressShippingSelectedAddressTextviewName;
    @NonNull
    public final android.widget.RelativeLayout addressShippingSelectedAddressTitleRelative;
    @NonNull
    public final android.widget.TextView addressShippingSelectedAddressTitleTextview;
    /**
     * Positions 12 to 18 carry the addressShippingSelectedRate prefix, and among them is one of
     * the two DotProgressBar fields from the privaza baselib.
     */
    @NonNull
    public final android.widget.ImageView addressShippingSelectedRateEditImageView;
    @NonNull
    public final privaza.android.baselib.customView.DotProgressBar addressShippingSelectedRateProgressBar;
    @NonNull
    public final android.widget.RelativeLayout addressShippingSelectedRateRelativeLayout;
    @NonNull
    public final android.widget.TextView addressShippingSelectedRateTextview;
    @NonNull
    public final android.widget.RelativeLayout addressShippingSelectedRateTitleRelative;
    @NonNull
    public final android.widget.TextView addressShippingSelectedRateTitleTextview;
    @NonNull
    public final android.widget.TextView addressShippingSelectedRateValueTextview;
    /**
     * billingAddress, a LinearLayout at position 19, sorts after every address field because b
     * follows a.
     */
    @NonNull
    public final android.widget.LinearLayout billingAddress;
    /**
     * A TextView at position 20; textViewProfileLogin, also a TextView, sits at position 77 only
     * because of the sorting.
     */
    @NonNull
    public final android.widget.TextView btnMyprofileLogin;
    @NonNull
    public final android.widget.ImageView cardImageView;
    @NonNull
    public final android.widget.Button checkoutConfirmButton;
    /**
     * The second DotProgressBar, at position 23; the subclass has to pass a DotProgressBar here or
     * the constructor call does not compile.
     */
    @NonNull
    public final privaza.android.baselib.customView.DotProgressBar checkoutConfirmButtonProgrssBar;
    /**
     * The only field typed as a plain View, so any kind of view in the layout fits it.
     */
    @NonNull
    public final android.view.View checkoutHeaderDivider;
    /**
     * Positions 25 to 27 share the creditCardBillingSameShipping prefix: an ImageView, a
     * RelativeLayout and a TextView, in name order.
     */
    @NonNull
    public final android.widget.ImageView creditCardBillingSameShippingImage;
    @NonNull
    public final android.widget.RelativeLayout creditCardBillingSameShippingRelativeLayout;
    @NonNull
    public final android.widget.TextView creditCardBillingSameShippingTextView;
    /**
     * A TextView, as offersDivider is; passing another widget type here fails to compile.
     */
    @NonNull
    public final android.widget.TextView divderPayment;
    /**
     * Positions 29 and 30, a RelativeLayout and a TextView sharing the freeOrderRate prefix.
     */
    @NonNull
    public final android.widget.RelativeLayout freeOrderRateRelativeLayout;
    @NonNull
    public final android.widget.TextView freeOrderRateTxtview;
    /**
     * Position 31; "ic" sorts before "im", so it comes ahead of the img fields.
     */
    @NonNull
    public final android.widget.ImageView iconAddressSelected;
    /**
     * Positions 32 to 35 hold two ImageViews each for coupon and gift card, named alongside
     * txtviewCouponcode and txtviewGiftcard at positions 79 and 80.
     */
    @NonNull
    public final android.widget.ImageView imgCoupancode;
    @NonNull
    public final android.widget.ImageView imgCouponSelect;
    @NonNull
    public final android.widget.ImageView imgGiftcard;
    @NonNull
    public final android.widget.ImageView imgGiftcardSelect;
    /**
     * Positions 36 to 42 form the layout group, where LinearLayout and RelativeLayout types
     * alternate; changing a field's container class means changing the constructor parameter and
     * the subclass's argument as well.
     */
    @NonNull
    public final android.widget.LinearLayout layoutAddress;
    @NonNull
    public final android.widget.RelativeLayout layoutCouponCode;
    @NonNull
    public final android.widget.RelativeLayout layoutGiftCard;
    @NonNull
    public final android.widget.LinearLayout layoutOrderSummary;
    @NonNull
    public final android.widget.LinearLayout layoutPaymentView;
    @NonNull
    public final android.widget.RelativeLayout layoutShippingRate;
    @NonNull
    public final android.widget.RelativeLayout layoutShoppingCartRelativeLayout;
    /**
     * A RelativeLayout at position 43; "line1" sorts before "llBottomWebView" because i comes
     * before l.
     */
    @NonNull
    public final android.widget.RelativeLayout line1;
    /**
     * The four ll WebView fields, positions 44 to 47, are LinearLayouts; this class adds nothing
     * to them.
     */
    @NonNull
    public final android.widget.LinearLayout llBottomWebView;
    @NonNull
    public final android.widget.LinearLayout llTopItemWebView;
    @NonNull
    public final android.widget.LinearLayout llTopOrderWebView;
    @NonNull
    public final android.widget.LinearLayout llTopWebView;
    /**
     * Position 48, a TextView, like divderPayment.
     */
    @NonNull
    public final android.widget.TextView offersDivider;
    /**
     * Positions 49 to 54 share the payment prefix; the class's only FlowLayout sits among them at
     * 51 and must receive that type or a subclass of it.
     */
    @NonNull
    public final android.widget.ImageView paymentAddImageView;
    @NonNull
    public final android.widget.ImageView paymentCardEditImageView;
    @NonNull
    public final privaza.android.baselib.customView.FlowLayout paymentOptionsGiftCardFlowLayout;
    @NonNull
    public final android.widget.TextView paymentTextviewName;
    @NonNull
    public final android.widget.RelativeLayout paymentTitleRelative;
    @NonNull
    public final android.widget.TextView paymentTitleTextview;
    @NonNull
    public final android.widget.ImageView placeImageView;
    /**
     * Typed as RelativeLayout, so only container and View methods are reachable through it without
     * a cast.
     */
    @NonNull
    public final android.widget.RelativeLayout progressBarMain;
    /**
     * One of two RecyclerView fields, the other being summaryLineItemRecyclerview at 67; a
     * RecyclerView shows no rows until a LayoutManager and an adapter are set on it, and this
     * binding sets neither.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView shippingRatesListRecylerView;
    /**
     * Positions 58 to 61 form the shoppingCartAppliedCoupon group; CartFooterBinding also has
     * fields named shoppingCartAppliedCouponView and shoppingCartAppliedCouponCodeTv, but those
     * hold another layout's views.
     */
    @NonNull
    public final android.widget.TextView shoppingCartAppliedCouponCodeSuccessStatusTv;
    @NonNull
    public final android.widget.TextView shoppingCartAppliedCouponCodeTitleTv;
    @NonNull
    public final android.widget.TextView shoppingCartAppliedCouponCodeTv;
    @NonNull
    public final android.widget.RelativeLayout shoppingCartAppliedCouponView;
    /**
     * Positions 62 to 64 carry the singleCheckoutStatusbar and singlePageCheckoutStatusbar
     * prefixes, and the last of them is the class's only ConstraintLayout.
     */
    @NonNull
    public final android.widget.TextView singleCheckoutStatusbarItemCountTextview;
    @NonNull
    public final android.widget.TextView singleCheckoutStatusbarTotalTextview;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout singlePageCheckoutStatusbarPriceRelativeLayout;
    /**
     * Positions 65 to 76 form the summary group, twelve fields from summaryDiscountRelativeLayout
     * to summaryOrderDetailsTotalValueTextView.
     */
    @NonNull
    public final android.widget.RelativeLayout summaryDiscountRelativeLayout;
    @NonNull
    public final android.widget.TextView summaryDiscountTitleTextview;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView summaryLineItemRecyclerview;
    @NonNull
    public final android.widget.RelativeLayout summaryLineItemRelativeLayout;
    @NonNull
    public final android.widget.TextView summaryLineItemTitleTextview;
    @NonNull
    public final android.widget.LinearLayout summaryOrderDetailsItemsLinearLayout;
    @NonNull
    public final android.widget.RelativeLayout summaryOrderDetailsRelativeLayout;
    @NonNull
    public final android.widget.RelativeLayout summaryOrderDetailsTitleRelative;
    @NonNull
    public final android.widget.TextView summaryOrderDetailsTitleTextview;
    @NonNull
    public final android.widget.RelativeLayout summaryOrderDetailsTotalRelativeLayout;
    @NonNull
    public final android.widget.TextView summaryOrderDetailsTotalTextView;
    @NonNull
    public final android.widget.TextView summaryOrderDetailsTotalValueTextView;
    /**
     * A TextView at position 77, typed the same as btnMyprofileLogin.
     */
    @NonNull
    public final android.widget.TextView textViewProfileLogin;
    @Nullable
    public final CustomToolbarBinding toolbarOnepage;
    /**
     * Positions 79 and 80, the two TextViews named for coupon and gift card.
     */
    @NonNull
    public final android.widget.TextView txtviewCouponcode;
    @NonNull
    public final android.widget.TextView txtviewGiftcard;
    /**
     * The last field, at position 81, which is also the constructor's last parameter; any new
     * field that sorts after viewEmpty goes after it in both lists.
     */
    @NonNull
    public final android.widget.LinearLayout viewEmpty;

    /**
     * Takes the component, the root and the local field count, then the views in field order: 84
     * parameters in all. With many of one type, the compiler only catches a wrong order when the
     * types differ. For example, swapping addressBillingSelectedAddressTextview and
     * addressBillingSelectedAddressTextviewName still compiles and puts each view in the other's
     * field. A new view with id order_note would go, as orderNote, between offersDivider and
     * paymentAddImageView, moving every later position up by one.
     */
    protected CheckoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView addressBillingSelectedAddressEditImageView
        , android.widget.TextView addressBillingSelectedAddressTextview
        , android.widget.TextView addressBillingSelectedAddressTextviewName
        , android.widget.RelativeLayout addressBillingSelectedAddressTitleRelative
        , android.widget.ImageView addressShippingSelectedAddressAddImageView
        , android.widget.ImageView addressShippingSelectedAddressEditImageView
        , android.widget.RelativeLayout addressShippingSelectedAddressRelativeLayout
        , android.widget.TextView addressShippingSelectedAddressTextview
        , android.widget.TextView addressShippingSelectedAddressTextviewName
        , android.widget.RelativeLayout addressShippingSelectedAddressTitleRelative
        , android.widget.TextView addressShippingSelectedAddressTitleTextview
        , android.widget.ImageView addressShippingSelectedRateEditImageView
        , privaza.android.baselib.customView.DotProgressBar addressShippingSelectedRateProgressBar
        , android.widget.RelativeLayout addressShippingSelectedRateRelativeLayout
        , android.widget.TextView addressShippingSelectedRateTextview
        , android.widget.RelativeLayout addressShippingSelectedRateTitleRelative
        , android.widget.TextView addressShippingSelectedRateTitleTextview
        , android.widget.TextView addressShippingSelectedRateValueTextview
        , android.widget.LinearLayout billingAddress
        , android.widget.TextView btnMyprofileLogin
        , android.widget.ImageView cardImageView
        , android.widget.Button checkoutConfirmButton
        , privaza.android.baselib.customView.DotProgressBar checkoutConfirmButtonProgrssBar
        , android.view.View checkoutHeaderDivider
        , android.widget.ImageView creditCardBillingSameShippingImage
        , android.widget.RelativeLayout creditCardBillingSameShippingRelativeLayout
        , android.widget.TextView creditCardBillingSameShippingTextView
        , android.widget.TextView divderPayment
        , android.widget.RelativeLayout freeOrderRateRelativeLayout
        , android.widget.TextView freeOrderRateTxtview
        , android.widget.ImageView iconAddressSelected
        , android.widget.ImageView imgCoupancode
        , android.widget.ImageView imgCouponSelect
        , android.widget.ImageView imgGiftcard
        , android.widget.ImageView imgGiftcardSelect
        , android.widget.LinearLayout layoutAddress
        , android.widget.RelativeLayout layoutCouponCode
        , android.widget.RelativeLayout layoutGiftCard
        , android.widget.LinearLayout layoutOrderSummary
        , android.widget.LinearLayout layoutPaymentView
        , android.widget.RelativeLayout layoutShippingRate
        , android.widget.RelativeLayout layoutShoppingCartRelativeLayout
        , android.widget.RelativeLayout line1
        , android.widget.LinearLayout llBottomWebView
        , android.widget.LinearLayout llTopItemWebView
        , android.widget.LinearLayout llTopOrderWebView
        , android.widget.LinearLayout llTopWebView
        , android.widget.TextView offersDivider
        , android.widget.ImageView paymentAddImageView
        , android.widget.ImageView paymentCardEditImageView
        , privaza.android.baselib.customView.FlowLayout paymentOptionsGiftCardFlowLayout
        , android.widget.TextView paymentTextviewName
        , android.widget.RelativeLayout paymentTitleRelative
        , android.widget.TextView paymentTitleTextview
        , android.widget.ImageView placeImageView
        , android.widget.RelativeLayout progressBarMain
        , androidx.recyclerview.widget.RecyclerView shippingRatesListRecylerView
        , android.widget.TextView shoppingCartAppliedCouponCodeSuccessStatusTv
        , android.widget.TextView shoppingCartAppliedCouponCodeTitleTv
        , android.widget.TextView shoppingCartAppliedCouponCodeTv
        , android.widget.RelativeLayout shoppingCartAppliedCouponView
        , android.widget.TextView singleCheckoutStatusbarItemCountTextview
        , android.widget.TextView singleCheckoutStatusbarTotalTextview
        , androidx.constraintlayout.widget.ConstraintLayout singlePageCheckoutStatusbarPriceRelativeLayout
        , android.widget.RelativeLayout summaryDiscountRelativeLayout
        , android.widget.TextView summaryDiscountTitleTextview
        , androidx.recyclerview.widget.RecyclerView summaryLineItemRecyclerview
        , android.widget.RelativeLayout summaryLineItemRelativeLayout
        , android.widget.TextView summaryLineItemTitleTextview
        , android.widget.LinearLayout summaryOrderDetailsItemsLinearLayout
        , android.widget.RelativeLayout summaryOrderDetailsRelativeLayout
        , android.widget.RelativeLayout summaryOrderDetailsTitleRelative
        , android.widget.TextView summaryOrderDetailsTitleTextview
        , android.widget.RelativeLayout summaryOrderDetailsTotalRelativeLayout
        , android.widget.TextView summaryOrderDetailsTotalTextView
        , android.widget.TextView summaryOrderDetailsTotalValueTextView
        , android.widget.TextView textViewProfileLogin
        , CustomToolbarBinding toolbarOnepage
        , android.widget.TextView txtviewCouponcode
        , android.widget.TextView txtviewGiftcard
        , android.widget.LinearLayout viewEmpty
    ) {
        // The local field count decides how many observable listener slots ViewDataBinding keeps
        // for onFieldChange.
        super(_bindingComponent, _root, _localFieldCount);
        // The fields are final, so each must be assigned exactly once in this constructor or the
        // class does not compile.
        this.addressBillingSelectedAddressEditImageView = addressBillingSelectedAddressEditImageView;
        this.addressBillingSelectedAddressTextview = addressBillingSelectedAddressTextview;
        this.addressBillingSelectedAddressTextviewName = addressBillingSelectedAddressTextviewName;
        this.addressBillingSelectedAddressTitleRelative = addressBillingSelectedAddressTitleRelative;
        this.addressShippingSelectedAddressAddImageView = addressShippingSelectedAddressAddImageView;
        this.addressShippingSelectedAddressEditImageView = addressShippingSelectedAddressEditImageView;
        this.addressShippingSelectedAddressRelativeLayout = addressShippingSelectedAddressRelativeLayout;
        this.addressShippingSelectedAddressTextview = addressShippingSelectedAddressTextview;
        this.addressShippingSelectedAddressTextviewName = addressShippingSelectedAddressTextviewName;
        this.addressShippingSelectedAddressTitleRelative = addressShippingSelectedAddressTitleRelative;
        this.addressShippingSelectedAddressTitleTextview = addressShippingSelectedAddressTitleTextview;
        this.addressShippingSelectedRateEditImageView = addressShippingSelectedRateEditImageView;
        this.addressShippingSelectedRateProgressBar = addressShippingSelectedRateProgressBar;
        this.addressShippingSelectedRateRelativeLayout = addressShippingSelectedRateRelativeLayout;
        this.addressShippingSelectedRateTextview = addressShippingSelectedRateTextview;
        this.addressShippingSelectedRateTitleRelative = addressShippingSelectedRateTitleRelative;
        this.addressShippingSelectedRateTitleTextview = addressShippingSelectedRateTitleTextview;
        this.addressShippingSelectedRateValueTextview = addressShippingSelectedRateValueTextview;
        this.billingAddress = billingAddress;
        this.btnMyprofileLogin = btnMyprofileLogin;
        this.cardImageView = cardImageView;
        this.checkoutConfirmButton = checkoutConfirmButton;
        this.checkoutConfirmButtonProgrssBar = checkoutConfirmButtonProgrssBar;
        this.checkoutHeaderDivider = checkoutHeaderDivider;
        this.creditCardBillingSameShippingImage = creditCardBillingSameShippingImage;
        this.creditCardBillingSameShippingRelativeLayout = creditCardBillingSameShippingRelativeLayout;
        this.creditCardBillingSameShippingTextView = creditCardBillingSameShippingTextView;
        this.divderPayment = divderPayment;
        this.freeOrderRateRelativeLayout = freeOrderRateRelativeLayout;
        this.freeOrderRateTxtview = freeOrderRateTxtview;
        this.iconAddressSelected = iconAddressSelected;
        this.imgCoupancode = imgCoupancode;
        this.imgCouponSelect = imgCouponSelect;
        this.imgGiftcard = imgGiftcard;
        this.imgGiftcardSelect = imgGiftcardSelect;
        this.layoutAddress = layoutAddress;
        this.layoutCouponCode = layoutCouponCode;
        this.layoutGiftCard = layoutGiftCard;
        this.layoutOrderSummary = layoutOrderSummary;
        this.layoutPaymentView = layoutPaymentView;
        this.layoutShippingRate = layoutShippingRate;
        this.layoutShoppingCartRelativeLayout = layoutShoppingCartRelativeLayout;
        this.line1 = line1;
        this.llBottomWebView = llBottomWebView;
        this.llTopItemWebView = llTopItemWebView;
        this.llTopOrderWebView = llTopOrderWebView;
        this.llTopWebView = llTopWebView;
        this.offersDivider = offersDivider;
        this.paymentAddImageView = paymentAddImageView;
        this.paymentCardEditImageView = paymentCardEditImageView;
        this.paymentOptionsGiftCardFlowLayout = paymentOptionsGiftCardFlowLayout;
        this.paymentTextviewName = paymentTextviewName;
        this.paymentTitleRelative = paymentTitleRelative;
        this.paymentTitleTextview = paymentTitleTextview;
        this.placeImageView = placeImageView;
        this.progressBarMain = progressBarMain;
        this.shippingRatesListRecylerView = shippingRatesListRecylerView;
        this.shoppingCartAppliedCouponCodeSuccessStatusTv = shoppingCartAppliedCouponCodeSuccessStatusTv;
        this.shoppingCartAppliedCouponCodeTitleTv = shoppingCartAppliedCouponCodeTitleTv;
        this.shoppingCartAppliedCouponCodeTv = shoppingCartAppliedCouponCodeTv;
        this.shoppingCartAppliedCouponView = shoppingCartAppliedCouponView;
        this.singleCheckoutStatusbarItemCountTextview = singleCheckoutStatusbarItemCountTextview;
        this.singleCheckoutStatusbarTotalTextview = singleCheckoutStatusbarTotalTextview;
        this.singlePageCheckoutStatusbarPriceRelativeLayout = singlePageCheckoutStatusbarPriceRelativeLayout;
        this.summaryDiscountRelativeLayout = summaryDiscountRelativeLayout;
        this.summaryDiscountTitleTextview = summaryDiscountTitleTextview;
        this.summaryLineItemRecyclerview = summaryLineItemRecyclerview;
        this.summaryLineItemRelativeLayout = summaryLineItemRelativeLayout;
        this.summaryLineItemTitleTextview = summaryLineItemTitleTextview;
        this.summaryOrderDetailsItemsLinearLayout = summaryOrderDetailsItemsLinearLayout;
        this.summaryOrderDetailsRelativeLayout = summaryOrderDetailsRelativeLayout;
        this.summaryOrderDetailsTitleRelative = summaryOrderDetailsTitleRelative;
        this.summaryOrderDetailsTitleTextview = summaryOrderDetailsTitleTextview;
        this.summaryOrderDetailsTotalRelativeLayout = summaryOrderDetailsTotalRelativeLayout;
        this.summaryOrderDetailsTotalTextView = summaryOrderDetailsTotalTextView;
        this.summaryOrderDetailsTotalValueTextView = summaryOrderDetailsTotalValueTextView;
        this.textViewProfileLogin = textViewProfileLogin;
        // Stored without a check, so a null from the subclass stays null here, as the @Nullable
        // mark allows.
        this.toolbarOnepage = toolbarOnepage;
        this.txtviewCouponcode = txtviewCouponcode;
        this.txtviewGiftcard = txtviewGiftcard;
        // The last of the 81 assignments, matching the field and parameter order.
        this.viewEmpty = viewEmpty;
    }

    /**
     * Returning false tells the caller the id went unused; subclasses inherit this unless they
     * override it.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }
}
