/*
 * Exposes the views of the fragment_order_confirmation layout as public typed fields, each looked
 * up once by id under the root in the constructor. Callers get an instance from inflate, which
 * creates the layout through the data-binding path, or from bind on an inflated root. They then
 * fill these views directly, since the layout binds nothing by expression. The dirty flags only
 * keep the ViewDataBinding contract: invalidateAll marks a pass pending and executeBindings clears
 * it, so hasPendingBindings is true only between those calls.
 */
package com.zalvevik.app713744883.databinding;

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
 * Order confirmation (OrderConfirmationFragment).
 * Binding of res/layout/fragment_order_confirmation.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class FragmentOrderConfirmationBinding extends ViewDataBinding {

    /**
     * The fields are final and set once. A holder that keeps the binding after its view hierarchy
     * is gone keeps all these views in memory.
     */
    @NonNull
    public final android.widget.LinearLayout lnrMain;
    @NonNull
    public final android.widget.TextView txtThankYou;
    @NonNull
    public final android.widget.TextView txtOrderNumber;
    @NonNull
    public final android.widget.TextView txtContactInfo;
    @NonNull
    public final android.widget.Button btnOrder;
    @NonNull
    public final android.widget.TextView txtHideShow;
    @NonNull
    public final android.widget.ImageView imgExpandArrow;
    @NonNull
    public final android.widget.LinearLayout lnrOrderHistory;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyOrderItem;
    @NonNull
    public final android.widget.TextView txtHeaderSubtotal;
    /**
     * Found by its own id, txt_header_subtotal1, separately from txtHeaderSubtotal.
     */
    @NonNull
    public final android.widget.TextView txtHeaderSubtotal1;
    @NonNull
    public final android.widget.TextView txtSubTotal;
    @NonNull
    public final android.widget.LinearLayout relDisc;
    @NonNull
    public final android.widget.TextView txtDiscount;
    @NonNull
    public final android.widget.LinearLayout relShipping;
    @NonNull
    public final android.widget.TextView txtShipping;
    @NonNull
    public final android.widget.LinearLayout taxLay;
    @NonNull
    public final android.widget.TextView txtTax;
    @NonNull
    public final android.widget.TextView txtTotal;
    @NonNull
    public final android.widget.LinearLayout llCustomerDetails;
    @NonNull
    public final android.widget.TextView txtLblShippingAddress;
    @NonNull
    public final android.widget.TextView txtShippingAddress;
    @NonNull
    public final android.widget.TextView txtLblShippingMethod;
    @NonNull
    public final android.widget.TextView txtShippingMethod;
    @NonNull
    public final android.widget.TextView txtLblBillingAddress;
    @NonNull
    public final android.widget.TextView txtBillingAddress;
    @NonNull
    public final android.widget.TextView txtPayMethod;
    @NonNull
    public final android.widget.ImageView imgCard;
    @NonNull
    public final android.widget.TextView txtCard;
    @NonNull
    public final android.widget.TextView txtOrder;
    @NonNull
    public final android.widget.FrameLayout frameGift;
    @NonNull
    public final android.widget.LinearLayout lnrRecommendation;
    @NonNull
    public final android.widget.TextView txtNeedHelp;
    @NonNull
    public final android.widget.TextView txtContactUs;
    @NonNull
    public final android.widget.Button btnContinueShopping;

    public FragmentOrderConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields, so onFieldChange never has a change to report.
        super(bindingComponent, root, 0);
        this.lnrMain = (android.widget.LinearLayout) root.findViewById(R.id.lnr_main);
        this.txtThankYou = (android.widget.TextView) root.findViewById(R.id.txt_thank_you);
        this.txtOrderNumber = (android.widget.TextView) root.findViewById(R.id.txt_order_number);
        this.txtContactInfo = (android.widget.TextView) root.findViewById(R.id.txt_contact_info);
        this.btnOrder = (android.widget.Button) root.findViewById(R.id.btn_order);
        this.txtHideShow = (android.widget.TextView) root.findViewById(R.id.txt_hide_show);
        this.imgExpandArrow = (android.widget.ImageView) root.findViewById(R.id.img_expand_arrow);
        this.lnrOrderHistory = (android.widget.LinearLayout) root.findViewById(R.id.lnr_order_history);
        this.recyOrderItem = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.recy_order_item);
        this.txtHeaderSubtotal = (android.widget.TextView) root.findViewById(R.id.txt_header_subtotal);
        this.txtHeaderSubtotal1 = (android.widget.TextView) root.findViewById(R.id.txt_header_subtotal1);
        this.txtSubTotal = (android.widget.TextView) root.findViewById(R.id.txt_sub_total);
        this.relDisc = (android.widget.LinearLayout) root.findViewById(R.id.rel_disc);
        this.txtDiscount = (android.widget.TextView) root.findViewById(R.id.txt_discount);
        this.relShipping = (android.widget.LinearLayout) root.findViewById(R.id.rel_shipping);
        this.txtShipping = (android.widget.TextView) root.findViewById(R.id.txt_shipping);
        this.taxLay = (android.widget.LinearLayout) root.findViewById(R.id.tax_lay);
        this.txtTax = (android.widget.TextView) root.findViewById(R.id.txt_tax);
        this.txtTotal = (android.widget.TextView) root.findViewById(R.id.txt_total);
        this.llCustomerDetails = (android.widget.LinearLayout) root.findViewById(R.id.ll_customer_details);
        this.txtLblShippingAddress = (android.widget.TextView) root.findViewById(R.id.txt_lbl_shipping_address);
        this.txtShippingAddress = (android.widget.TextView) root.findViewById(R.id.txt_shipping_address);
        this.txtLblShippingMethod = (android.widget.TextView) root.findViewById(R.id.txt_lbl_shipping_method);
        this.txtShippingMethod = (android.widget.TextView) root.findViewById(R.id.txt_shipping_method);
        this.txtLblBillingAddress = (android.widget.TextView) root.findViewById(R.id.txt_lbl_billing_address);
        this.txtBillingAddress = (android.widget.TextView) root.findViewById(R.id.txt_billing_address);
        this.txtPayMethod = (android.widget.TextView) root.findViewById(R.id.txt_pay_method);
        this.imgCard = (android.widget.ImageView) root.findViewById(R.id.img_card);
        this.txtCard = (android.widget.TextView) root.findViewById(R.id.txt_card);
        this.txtOrder = (android.widget.TextView) root.findViewById(R.id.txt_order);
        this.frameGift = (android.widget.FrameLayout) root.findViewById(R.id.frame_gift);
        this.lnrRecommendation = (android.widget.LinearLayout) root.findViewById(R.id.lnr_recommendation);
        this.txtNeedHelp = (android.widget.TextView) root.findViewById(R.id.txt_need_help);
        this.txtContactUs = (android.widget.TextView) root.findViewById(R.id.txt_contact_us);
        this.btnContinueShopping = (android.widget.Button) root.findViewById(R.id.btn_continue_shopping);
        // Tags the root so that DataBindingUtil.getBinding on it returns this object.
        setRootTag(root);
        // Runs after the field initializer, turning the -1 flags into 1 and requesting one pass.
        invalidateAll();
    }

    @NonNull
    public static FragmentOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root for the caller to attach, e.g. by returning it from
        // onCreateView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The object comes from DataBindingUtil's mapper for this layout id and is cast to this
        // class.
        return ViewDataBinding.<FragmentOrderConfirmationBinding>inflateInternal(inflater, R.layout.fragment_order_confirmation, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOrderConfirmationBinding bind(@NonNull View view) {
        // Wraps an existing root without inflating; the lookups run on that view just as they do
        // after inflate.
        return new FragmentOrderConfirmationBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    /**
     * Returning false tells the caller that no variable was set, whatever id it passes.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit suffices because no variable or field needs tracking of its own.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock as the writes, so a pass that cleared the flags on another
            // thread is seen.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            // hasPendingBindings reports false from here until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    /**
     * The -1 start value is replaced by invalidateAll before the constructor returns.
     */
    private long mDirtyFlags = -1L;
}
