/*
 * Gives typed access to the container view of the cart_integration layout, found once in the
 * constructor, and ties it into ViewDataBinding. The layout has no expressions or variables, so a
 * binding pass only clears the pending flag that invalidateAll set. Use inflate to create the
 * layout, or bind to wrap a root that already exists.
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
 * Cart integrations container (ShoppingCartFragment).
 * Binding of res/layout/cart_integration.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class CartIntegrationBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout integrationsLayout;

    public CartIntegrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // If the layout lacks integrations_layout, this field is null despite @NonNull; a view of
        // another type throws ClassCastException here.
        this.integrationsLayout = (android.widget.LinearLayout) root.findViewById(R.id.integrations_layout);
        // Tags the root so that DataBindingUtil.getBinding returns this object for it.
        setRootTag(root);
        // Replaces the -1 initial flags with 1 and requests one pass.
        invalidateAll();
    }

    @NonNull
    public static CartIntegrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CartIntegrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<CartIntegrationBinding>inflateInternal(inflater, R.layout.cart_integration, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CartIntegrationBinding bind(@NonNull View view) {
        // Nothing is inflated here; the view must be the root of this layout.
        return new CartIntegrationBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // Returning false means no change ever triggers a rebind, which matches the zero observed
        // fields passed to super.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            // Clearing to 0 makes hasPendingBindings false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
