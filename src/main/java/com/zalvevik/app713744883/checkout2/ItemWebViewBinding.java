/*
 * Holds the web view and progress bar of the web view item, looked up by id once into final
 * fields. No value is bound by expression; invalidateAll sets one dirty bit and requests a pass,
 * executeBindings clears it and hasPendingBindings tells whether a pass is still due.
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
 * Web view integration in the cart (ShoppingCartFragment).
 * Binding of res/layout/item_web_view.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class ItemWebViewBinding extends ViewDataBinding {

    @NonNull
    public final android.webkit.WebView webView;
    @NonNull
    public final android.widget.ProgressBar progressView;

    /**
     * Field initializers run after super, so mDirtyFlags is -1 during the lookups and becomes 1
     * when invalidateAll closes the constructor.
     */
    public ItemWebViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // A missing id yields null from findViewById; a view of another type under the id makes
        // the cast throw ClassCastException.
        this.webView = (android.webkit.WebView) root.findViewById(R.id.web_view);
        this.progressView = (android.widget.ProgressBar) root.findViewById(R.id.progress_view);
        // Ties this binding to root so DataBindingUtil.getBinding returns it for that view.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The mapper in DataBindingUtil resolves this class for the layout and calls the
        // constructor with the inflated root.
        return ViewDataBinding.<ItemWebViewBinding>inflateInternal(inflater, R.layout.item_web_view, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemWebViewBinding bind(@NonNull View view) {
        // Skips inflation; the given view must already hold both ids.
        return new ItemWebViewBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // Until the requested pass runs executeBindings, hasPendingBindings returns true.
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
