/*
 * Looks up the twenty-one views of the checkout summary layout once, by id, into public final
 * fields: item and address texts, a line-item recycler and container, offer and coupon rows, gift
 * card rows, the total text and the payment button. The owning screen fills and toggles all of
 * them, since no value is bound by expression. The binding itself tracks one dirty bit:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it. Instances come from inflate through DataBindingUtil, or from bind on an already
 * inflated view.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;

/**
 * Checkout summary (CheckoutSummaryFragment).
 * Binding of res/layout/fragment_summary_checkout.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class SummaryCheckoutBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView itemCountText;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView lineItemsRecycler;
    @NonNull
    public final android.widget.LinearLayout lineItemsContainer;
    @NonNull
    public final android.widget.TextView shippingAddressText;
    @NonNull
    public final android.widget.TextView shippingCompanyCountryText;
    @NonNull
    public final android.widget.TextView offersTitle;
    @NonNull
    public final android.widget.LinearLayout offersContainer;
    @NonNull
    public final android.widget.LinearLayout couponLayout;
    @NonNull
    public final android.widget.ImageView couponIcon;
    @NonNull
    public final android.widget.TextView couponText;
    /**
     * Typed as TextView, so the cast also accepts a Button or any other TextView subclass under
     * that id.
     */
    @NonNull
    public final android.widget.TextView applyCouponButton;
    @NonNull
    public final android.widget.LinearLayout appliedCouponLayout;
    @NonNull
    public final android.widget.TextView congratsText;
    @NonNull
    public final android.widget.TextView removeCouponButton;
    /**
     * Typed as plain View, so any view class under that id passes the cast.
     */
    @NonNull
    public final android.view.View offersDivider;
    @NonNull
    public final android.widget.LinearLayout giftCardLayout;
    @NonNull
    public final android.widget.ImageView giftCardIcon;
    @NonNull
    public final android.widget.TextView giftCardText;
    @NonNull
    public final android.widget.LinearLayout giftCardsContainer;
    @NonNull
    public final android.widget.TextView totalPriceText;
    @NonNull
    public final android.widget.Button paymentOptionsButton;

    /**
     * The mDirtyFlags initializer runs after super returns, so the flag is -1 during the lookups
     * and becomes 1 only when invalidateAll runs at the end.
     */
    public SummaryCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 registers no observed fields, so onFieldChange never receives a change.
        super(bindingComponent, root, 0);
        // Each lookup walks the view tree once here, and callers reuse the fields. Every id must
        // exist under root: findViewById returns null for a missing id, and a view of another type
        // under an id makes its cast throw ClassCastException during construction.
        this.itemCountText = (android.widget.TextView) root.findViewById(R.id.item_count_text);
        // Only the RecyclerView is found here; the caller must set its adapter and layout manager.
        this.lineItemsRecycler = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.line_items_recycler);
        this.lineItemsContainer = (android.widget.LinearLayout) root.findViewById(R.id.line_items_container);
        this.shippingAddressText = (android.widget.TextView) root.findViewById(R.id.shipping_address_text);
        this.shippingCompanyCountryText = (android.widget.TextView) root.findViewById(R.id.shipping_company_country_text);
        this.offersTitle = (android.widget.TextView) root.findViewById(R.id.offers_title);
        this.offersContainer = (android.widget.LinearLayout) root.findViewById(R.id.offers_container);
        this.couponLayout = (android.widget.LinearLayout) root.findViewById(R.id.coupon_layout);
        this.couponIcon = (android.widget.ImageView) root.findViewById(R.id.coupon_icon);
        this.couponText = (android.widget.TextView) root.findViewById(R.id.coupon_text);
        this.applyCouponButton = (android.widget.TextView) root.findViewById(R.id.apply_coupon_button);
        this.appliedCouponLayout = (android.widget.LinearLayout) root.findViewById(R.id.applied_coupon_layout);
        this.congratsText = (android.widget.TextView) root.findViewById(R.id.congrats_text);
        this.removeCouponButton = (android.widget.TextView) root.findViewById(R.id.remove_coupon_button);
        this.offersDivider = (android.view.View) root.findViewById(R.id.offers_divider);
        this.giftCardLayout = (android.widget.LinearLayout) root.findViewById(R.id.gift_card_layout);
        this.giftCardIcon = (android.widget.ImageView) root.findViewById(R.id.gift_card_icon);
        this.giftCardText = (android.widget.TextView) root.findViewById(R.id.gift_card_text);
        this.giftCardsContainer = (android.widget.LinearLayout) root.findViewById(R.id.gift_cards_container);
        this.totalPriceText = (android.widget.TextView) root.findViewById(R.id.total_price_text);
        this.paymentOptionsButton = (android.widget.Button) root.findViewById(R.id.payment_options_button);
        // Stores this binding on root so DataBindingUtil.getBinding returns the same instance for
        // that view.
        setRootTag(root);
        // Marks the binding dirty and requests the first pass, so hasPendingBindings is true right
        // after construction.
        invalidateAll();
    }

    @NonNull
    public static SummaryCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached: with a null parent, LayoutInflater leaves the root's layout
        // parameters unresolved.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SummaryCheckoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil inflates the layout, resolves this class for it through its mapper and
        // calls the constructor with the root; attachToParent true adds that root to parent.
        return ViewDataBinding.<SummaryCheckoutBinding>inflateInternal(inflater, R.layout.fragment_summary_checkout, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SummaryCheckoutBinding bind(@NonNull View view) {
        // Wraps an inflated view without checking which layout it came from, so the view must
        // contain all twenty-one ids.
        return new SummaryCheckoutBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // The pass that requestRebind schedules ends in executeBindings, which resets the flag to
        // 0.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the lock that its writers also hold, so the latest value is
            // seen: 1 after invalidateAll, 0 after a pass.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            // From here, hasPendingBindings returns false until invalidateAll is called again.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
