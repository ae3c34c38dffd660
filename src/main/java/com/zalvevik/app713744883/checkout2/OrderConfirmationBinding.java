/*
 * Looks up the thirty-four views of the order confirmation layout once, by id, into public final
 * fields: texts, buttons, row containers, a recycler list and a plain view. The screen that owns
 * the binding sets all their content itself, since nothing is bound by expression. The binding's
 * own state is one dirty bit: invalidateAll sets it and requests a rebind, executeBindings clears
 * it, and hasPendingBindings reports it. Instances are made through inflate, which goes through
 * DataBindingUtil, or through bind on a view inflated elsewhere.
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
 * Order confirmation sheet (OrderConfirmationSheet).
 * Binding of res/layout/order_confirmation.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class OrderConfirmationBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout orderSummaryLayout;
    @NonNull
    public final android.widget.TextView tvThankYou;
    @NonNull
    public final android.widget.TextView tvOrderNumber;
    @NonNull
    public final android.widget.TextView tvEmail;
    @NonNull
    public final android.widget.Button btnViewOrder;
    @NonNull
    public final android.widget.TextView tvToggleHistory;
    @NonNull
    public final android.widget.ImageView imgToggleHistory;
    @NonNull
    public final android.widget.LinearLayout orderHistoryLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvOrderItems;
    @NonNull
    public final android.widget.TextView tvSubtotal;
    @NonNull
    public final android.widget.TextView tvSubtotalValue;
    @NonNull
    public final android.widget.LinearLayout discountLayout;
    @NonNull
    public final android.widget.TextView tvDiscount;
    @NonNull
    public final android.widget.LinearLayout shippingLayout;
    @NonNull
    public final android.widget.TextView tvShippingValue;
    @NonNull
    public final android.widget.LinearLayout taxLayout;
    @NonNull
    public final android.widget.TextView tvTax;
    @NonNull
    public final android.widget.TextView tvTotal;
    @NonNull
    public final android.widget.TextView tvAmount;
    @NonNull
    public final android.widget.LinearLayout lnrShippingInfo;
    @NonNull
    public final android.widget.TextView tvShippingAddress;
    @NonNull
    public final android.widget.TextView shippingMethodLabel;
    @NonNull
    public final android.widget.TextView tvShippingMethod;
    @NonNull
    public final android.widget.TextView billingAddressLabel;
    @NonNull
    public final android.widget.TextView tvBillingAddress;
    @NonNull
    public final android.widget.TextView paymentMethodLabel;
    @NonNull
    public final android.widget.TextView tvCardEnding;
    @NonNull
    public final android.widget.TextView paidAmountLabel;
    @NonNull
    public final android.widget.TextView tvPaidAmount;
    @NonNull
    public final android.widget.LinearLayout lnrGiftCards;
    @NonNull
    public final android.widget.LinearLayout lnrRecommendation;
    @NonNull
    public final android.widget.TextView tvContactUs;
    @NonNull
    public final android.widget.Button btnContinueShopping;
    /**
     * Typed as plain View, so any view class under that id passes the cast.
     */
    @NonNull
    public final android.view.View clickBlockerView;

    /**
     * Java runs the mDirtyFlags initializer after super returns, so the flag is -1 during the
     * thirty-four lookups and 1 only once invalidateAll runs as the last step.
     */
    public OrderConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 registers no observed fields, so onFieldChange has no change to react to.
        super(bindingComponent, root, 0);
        // Each lookup walks the view tree, so they are done once here and callers reuse the
        // fields. Every id must exist under root, since findViewById returns null for a missing
        // id; a view of another type under an id makes its cast throw ClassCastException and stops
        // construction.
        this.orderSummaryLayout = (android.widget.LinearLayout) root.findViewById(R.id.order_summary_layout);
        this.tvThankYou = (android.widget.TextView) root.findViewById(R.id.tv_thank_you);
        this.tvOrderNumber = (android.widget.TextView) root.findViewById(R.id.tv_order_number);
        this.tvEmail = (android.widget.TextView) root.findViewById(R.id.tv_email);
        this.btnViewOrder = (android.widget.Button) root.findViewById(R.id.btn_view_order);
        this.tvToggleHistory = (android.widget.TextView) root.findViewById(R.id.tv_toggle_history);
        this.imgToggleHistory = (android.widget.ImageView) root.findViewById(R.id.img_toggle_history);
        this.orderHistoryLayout = (android.widget.LinearLayout) root.findViewById(R.id.order_history_layout);
        // The RecyclerView is only found here; its adapter and layout manager are left to the
        // caller.
        this.rvOrderItems = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.rv_order_items);
        this.tvSubtotal = (android.widget.TextView) root.findViewById(R.id.tv_subtotal);
        this.tvSubtotalValue = (android.widget.TextView) root.findViewById(R.id.tv_subtotal_value);
        this.discountLayout = (android.widget.LinearLayout) root.findViewById(R.id.discount_layout);
        this.tvDiscount = (android.widget.TextView) root.findViewById(R.id.tv_discount);
        this.shippingLayout = (android.widget.LinearLayout) root.findViewById(R.id.shipping_layout);
        this.tvShippingValue = (android.widget.TextView) root.findViewById(R.id.tv_shipping_value);
        this.taxLayout = (android.widget.LinearLayout) root.findViewById(R.id.tax_layout);
        this.tvTax = (android.widget.TextView) root.findViewById(R.id.tv_tax);
        this.tvTotal = (android.widget.TextView) root.findViewById(R.id.tv_total);
        this.tvAmount = (android.widget.TextView) root.findViewById(R.id.tv_amount);
        this.lnrShippingInfo = (android.widget.LinearLayout) root.findViewById(R.id.lnr_shipping_info);
        this.tvShippingAddress = (android.widget.TextView) root.findViewById(R.id.tv_shipping_address);
        this.shippingMethodLabel = (android.widget.TextView) root.findViewById(R.id.shipping_method_label);
        this.tvShippingMethod = (android.widget.TextView) root.findViewById(R.id.tv_shipping_method);
        this.billingAddressLabel = (android.widget.TextView) root.findViewById(R.id.billing_address_label);
        this.tvBillingAddress = (android.widget.TextView) root.findViewById(R.id.tv_billing_address);
        this.paymentMethodLabel = (android.widget.TextView) root.findViewById(R.id.payment_method_label);
        this.tvCardEnding = (android.widget.TextView) root.findViewById(R.id.tv_card_ending);
        this.paidAmountLabel = (android.widget.TextView) root.findViewById(R.id.paid_amount_label);
        this.tvPaidAmount = (android.widget.TextView) root.findViewById(R.id.tv_paid_amount);
        this.lnrGiftCards = (android.widget.LinearLayout) root.findViewById(R.id.lnr_gift_cards);
        this.lnrRecommendation = (android.widget.LinearLayout) root.findViewById(R.id.lnr_recommendation);
        this.tvContactUs = (android.widget.TextView) root.findViewById(R.id.tv_contact_us);
        this.btnContinueShopping = (android.widget.Button) root.findViewById(R.id.btn_continue_shopping);
        this.clickBlockerView = (android.view.View) root.findViewById(R.id.click_blocker_view);
        // Stores the binding on root, letting DataBindingUtil.getBinding return this instance for
        // the view.
        setRootTag(root);
        // Marks the binding dirty and requests the first pass, so a freshly built binding reports
        // pending bindings until that pass runs.
        invalidateAll();
    }

    @NonNull
    public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
        // Both the parent and attachToParent default to none, so the caller gets a detached root
        // whose layout parameters LayoutInflater has not resolved.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil inflates the layout, finds this class for it through its mapper and
        // calls the constructor with the inflated root; attachToParent true adds that root to
        // parent.
        return ViewDataBinding.<OrderConfirmationBinding>inflateInternal(inflater, R.layout.order_confirmation, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderConfirmationBinding bind(@NonNull View view) {
        // Wraps a view that is already inflated without checking its layout; the view must contain
        // every id the constructor looks up.
        return new OrderConfirmationBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // requestRebind schedules a pass that ends in executeBindings, which resets the flag to 0.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings write it
            // under, so the value seen is the latest one set. The value reads 1 after
            // invalidateAll and 0 after a pass.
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
            // After this, hasPendingBindings returns false until invalidateAll sets the bit again.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
