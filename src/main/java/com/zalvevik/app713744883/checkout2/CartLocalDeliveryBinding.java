/*
 * Holds typed references to the delivery date, delivery time, local delivery address and postal
 * fields and a progress bar from the cart_local_delivery layout, plus a CartLocalDeliveryModel
 * slot for a concrete subclass to bind into them. A subclass passes the resolved views to the
 * protected constructor and implements setModel. Callers get an instance through inflate, which
 * builds the layout unattached and hands back this type so the views can be reached directly.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;
import com.google.android.material.textfield.TextInputLayout;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public abstract class CartLocalDeliveryBinding extends ViewDataBinding {

    /**
     * Model slot for subclasses; nothing here assigns it, so it stays null until a subclass does.
     */
    protected CartLocalDeliveryModel mModel;
    @NonNull
    public final EditText deliveryDateText;
    @NonNull
    public final TextInputLayout deliveryTimeInputLayout;
    @NonNull
    public final EditText deliveryTimeText;
    @NonNull
    public final EditText localDeliveryEditText;
    @NonNull
    public final TextInputLayout localDeliveryInputLayout;
    @NonNull
    public final TextInputLayout localDeliveryInputLayout2;
    @NonNull
    public final EditText localDeliveryPostalEditText;
    @NonNull
    public final DotProgressBar progressBar;

    protected CartLocalDeliveryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText deliveryDateText
        , TextInputLayout deliveryTimeInputLayout
        , EditText deliveryTimeText
        , EditText localDeliveryEditText
        , TextInputLayout localDeliveryInputLayout
        , TextInputLayout localDeliveryInputLayout2
        , EditText localDeliveryPostalEditText
        , DotProgressBar progressBar
    ) {
        // The local field count tells ViewDataBinding how many observable fields to keep listener
        // slots for; the view fields are assigned only after this call returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.deliveryDateText = deliveryDateText;
        this.deliveryTimeInputLayout = deliveryTimeInputLayout;
        this.deliveryTimeText = deliveryTimeText;
        this.localDeliveryEditText = localDeliveryEditText;
        this.localDeliveryInputLayout = localDeliveryInputLayout;
        this.localDeliveryInputLayout2 = localDeliveryInputLayout2;
        this.localDeliveryPostalEditText = localDeliveryPostalEditText;
        this.progressBar = progressBar;
    }

    public abstract void setModel(@Nullable CartLocalDeliveryModel model);

    @NonNull
    public static CartLocalDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default DataBindingComponent set on DataBindingUtil, which is null when none
        // has been registered.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CartLocalDeliveryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with a null parent and attachToParent false, so the returned root is not in any
        // hierarchy and the caller must add it to one.
        return ViewDataBinding.<CartLocalDeliveryBinding>inflateInternal(inflater, R.layout.cart_local_delivery, null, false, component);
    }
}
