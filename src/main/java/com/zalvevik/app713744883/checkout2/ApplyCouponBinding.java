/*
 * Finds the coupon sheet's five views by id once, when the binding is built, and keeps them in
 * final fields. Nothing is bound by expression, so the rebind cycle only sets one dirty flag and
 * clears it again. A binding comes from inflate, which builds the layout through DataBindingUtil,
 * or from bind, which wraps a view that is already inflated.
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
 * Coupon entry sheet (ApplyCouponDialog).
 * Binding of res/layout/apply_coupon.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class ApplyCouponBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.textfield.TextInputLayout couponInputLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText couponEditText;
    @NonNull
    public final android.widget.Button applyButton;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.ProgressBar progressBar;

    public ApplyCouponBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 0 means no observable is watched, which is why onFieldChange
        // always answers false.
        super(bindingComponent, root, 0);
        // findViewById returns null for a missing id, so the @NonNull fields hold only while
        // apply_coupon.xml keeps all five ids.
        this.couponInputLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.coupon_input_layout);
        this.couponEditText = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.coupon_edit_text);
        this.applyButton = (android.widget.Button) root.findViewById(R.id.apply_button);
        this.titleText = (android.widget.TextView) root.findViewById(R.id.title_text);
        this.progressBar = (android.widget.ProgressBar) root.findViewById(R.id.progress_bar);
        // Tags the root with this binding so that it can be found again from the view.
        setRootTag(root);
        // Replaces mDirtyFlags' start value of -1 with 1 and asks for a rebind; hasPendingBindings
        // stays true until executeBindings sets the flags to 0.
        invalidateAll();
    }

    @NonNull
    public static ApplyCouponBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and does not attach, so the caller has to add the returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ApplyCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<ApplyCouponBinding>inflateInternal(inflater, R.layout.apply_coupon, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ApplyCouponBinding bind(@NonNull View view) {
        // Builds a new binding on every call, without reusing one already tagged on the view.
        return new ApplyCouponBinding(DataBindingUtil.getDefaultComponent(), view);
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
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
