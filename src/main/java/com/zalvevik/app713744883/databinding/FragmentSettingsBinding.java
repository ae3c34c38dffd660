/*
 * Gives the settings layout a binding with a single typed field, the notification switch. The
 * constructor finds the switch by id, tags the root and flags a pass. inflate creates the layout
 * and its binding together, and bind wraps an existing view. The layout has no variables, so
 * setVariable turns every one down and a rebind pass only zeroes the dirty flag.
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
 * Settings (SettingsFragment).
 * Binding of res/layout/fragment_settings.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class FragmentSettingsBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat notificationSwitch;

    public FragmentSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // A missing notification_switch id leaves the field null, and a view of another class
        // fails the cast.
        this.notificationSwitch = (androidx.appcompat.widget.SwitchCompat) root.findViewById(R.id.notification_switch);
        setRootTag(root);
        // Replaces the field's initial -1 with 1 and schedules a pass, so hasPendingBindings is
        // true until executeBindings runs.
        invalidateAll();
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, leaving the caller to attach the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View view) {
        // Wraps a view that already contains the switch id, using the default component.
        return new FragmentSettingsBinding(DataBindingUtil.getDefaultComponent(), view);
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
            // Any nonzero value counts as pending, including the -1 the field starts with.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so this never asks for a rebind.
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
