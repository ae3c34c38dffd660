/*
 * Finds the local delivery views by id and hands them to CartLocalDeliveryBinding's constructor,
 * then tracks a model and one dirty flag. setModel and setVariable store the model and request a
 * rebind, but executeBindings clears the flag without reading the model.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvevik.app713744883.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Concrete binding of res/layout/cart_local_delivery.xml (what the data-binding compiler would
 * generate as the Impl of CartLocalDeliveryBinding). The model is only held: the layout binds no
 * expression to it, the cart code fills the views itself.
 */
public class CartLocalDeliveryBindingImpl extends CartLocalDeliveryBinding {

    public CartLocalDeliveryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The eight views are passed by position, so this order must match
        // CartLocalDeliveryBinding's constructor; swapping two EditText or two TextInputLayout
        // arguments would still compile.
        super(bindingComponent, root, 0
                , (EditText) root.findViewById(R.id.delivery_date_text)
                , (TextInputLayout) root.findViewById(R.id.delivery_time_input_layout)
                , (EditText) root.findViewById(R.id.delivery_time_text)
                , (EditText) root.findViewById(R.id.local_delivery_edit_text)
                , (TextInputLayout) root.findViewById(R.id.local_delivery_input_layout)
                , (TextInputLayout) root.findViewById(R.id.local_delivery_input_layout2)
                , (EditText) root.findViewById(R.id.local_delivery_postal_edit_text)
                , (DotProgressBar) root.findViewById(R.id.progress_bar)
        );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setModel(@Nullable CartLocalDeliveryModel model) {
        // mModel is inherited from CartLocalDeliveryBinding, since this class declares no such
        // field.
        this.mModel = model;
        synchronized (this) {
            // ORs bit 1 in, so a flag that is already pending is kept rather than reset.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variableId is accepted: a null or a CartLocalDeliveryModel is set and the call
        // returns true, while e.g. a String returns false and leaves the model as it was.
        if (variable == null || variable instanceof CartLocalDeliveryModel) {
            setModel((CartLocalDeliveryModel) variable);
            return true;
        }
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
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
