/*
 * Finds the inbox list and its empty-state text by id once and exposes them as final fields. No
 * value is bound by expression; a single dirty bit is set by invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings.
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
 * Inbox (InboxFragment).
 * Binding of res/layout/fragment_clevertap_notifications.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class InboxFragmentBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView inboxList;
    @NonNull
    public final android.widget.TextView emptyView;

    /**
     * The mDirtyFlags initializer runs after super returns and is overwritten with 1 by
     * invalidateAll at the end of this constructor.
     */
    public InboxFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Both ids must be present under root: findViewById returns null for a missing id, and a
        // view of another type makes the cast throw ClassCastException.
        this.inboxList = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.inbox_list);
        this.emptyView = (android.widget.TextView) root.findViewById(R.id.empty_view);
        // Lets DataBindingUtil.getBinding find this binding again from root.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static InboxFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InboxFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil inflates the layout and builds this class through its mapper;
        // attachToParent true adds the root to parent.
        return ViewDataBinding.<InboxFragmentBinding>inflateInternal(inflater, R.layout.fragment_clevertap_notifications, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static InboxFragmentBinding bind(@NonNull View view) {
        // Wraps a view inflated elsewhere, which must contain both ids.
        return new InboxFragmentBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // The requested pass ends in executeBindings, which resets the flag to 0.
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
