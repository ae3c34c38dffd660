/*
 * Binds the notifications layout's views to typed fields. The constructor looks up a recycler
 * view, a progress bar and an error block (layout, image, message, retry button) by id, tags the
 * root and marks the binding dirty. inflate creates the layout together with its binding, while
 * bind wraps a view that was already inflated. There are no variables or observed fields, so a
 * rebind pass only resets the dirty flag that invalidateAll sets.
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
 * Notifications list (PullNotificationsFragment).
 * Binding of res/layout/fragment_pull_notifications.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class FragmentPullNotificationsBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.LinearLayout errorLayout;
    @NonNull
    public final android.widget.ImageView errorImage;
    @NonNull
    public final android.widget.TextView errorMessage;
    @NonNull
    public final android.widget.Button retryButton;

    public FragmentPullNotificationsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each lookup searches the whole tree under root. A missing id leaves the field null, and
        // a view of another class fails the cast with ClassCastException.
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.recycler_view);
        this.progressBar = (android.widget.ProgressBar) root.findViewById(R.id.progress_bar);
        this.errorLayout = (android.widget.LinearLayout) root.findViewById(R.id.error_layout);
        this.errorImage = (android.widget.ImageView) root.findViewById(R.id.error_image);
        this.errorMessage = (android.widget.TextView) root.findViewById(R.id.error_message);
        this.retryButton = (android.widget.Button) root.findViewById(R.id.retry_button);
        // setRootTag ties the root view to this binding, so looking the binding up from that view
        // finds this instance.
        setRootTag(root);
        // Sets the flag to 1 and schedules a pass. The field's initial -1 is replaced here, so a
        // fresh binding reports pending bindings until executeBindings clears them.
        invalidateAll();
    }

    @NonNull
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and does not attach, so the caller must place the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPullNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Names the layout resource and passes the default component as the data-binding
        // component.
        return ViewDataBinding.<FragmentPullNotificationsBinding>inflateInternal(inflater, R.layout.fragment_pull_notifications, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPullNotificationsBinding bind(@NonNull View view) {
        // Builds a binding over a view that already holds this layout, looking up the same ids.
        return new FragmentPullNotificationsBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 1 is used, because the layout has nothing else to track.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or from invalidateAll until the next executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            // Runs during the pass scheduled by requestRebind and resets the flag, so
            // hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
