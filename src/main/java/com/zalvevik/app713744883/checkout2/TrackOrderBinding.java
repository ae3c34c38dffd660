/*
 * Exposes the views of the fragment_my_orders layout as typed fields. The constructor looks each
 * one up once under the root, and the nested ErrorScreenBinding does the same for the views inside
 * the error_screen container. Instances come from inflate, which creates the layout through the
 * data-binding machinery, or from bind on a root that is already inflated. The layout binds
 * nothing by expression, so the dirty-flag methods only keep the ViewDataBinding contract:
 * invalidateAll marks one pass pending and executeBindings clears it.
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
 * My orders (MyOrdersFragment).
 * Binding of res/layout/fragment_my_orders.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class TrackOrderBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerviewTrackOrder;
    @NonNull
    public final android.widget.ProgressBar trackOrderProgressBar;
    @NonNull
    public final ErrorScreenBinding errorScreen;

    /**
     * The root must hold all three ids with these view types. Without an error_screen view,
     * ErrorScreenBinding.bind receives null and its lookups fail.
     */
    public TrackOrderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The zero tells ViewDataBinding that this binding observes no fields, which is why
        // onFieldChange can return false.
        super(bindingComponent, root, 0);
        this.recyclerviewTrackOrder = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.recyclerview_track_order);
        this.trackOrderProgressBar = (android.widget.ProgressBar) root.findViewById(R.id.track_order_progress_bar);
        this.errorScreen = ErrorScreenBinding.bind(root.findViewById(R.id.error_screen));
        // Tags the root with this binding so DataBindingUtil.getBinding on that view finds it
        // again.
        setRootTag(root);
        // Runs after the field initializer, so the -1 flags become 1 and one binding pass is
        // requested.
        invalidateAll();
    }

    @NonNull
    public static TrackOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and attachToParent false, the root comes back detached and the caller
        // adds it, e.g. by returning it from onCreateView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<TrackOrderBinding>inflateInternal(inflater, R.layout.fragment_my_orders, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TrackOrderBinding bind(@NonNull View view) {
        // Skips inflation; use it when the layout's root view already exists.
        return new TrackOrderBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough because there are no variables to track separately.
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for later rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction until the first executeBindings pass sets the flags to
            // 0.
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

    /** The views of the "errorScreen" section, found under its container. */
    public static final class ErrorScreenBinding {
        @NonNull
        public final View root;
        @NonNull
        public final android.widget.LinearLayout errorLayout;
        @NonNull
        public final android.widget.TextView errorText;
        @NonNull
        public final android.widget.Button retryButton;
        @NonNull
        public final android.widget.LinearLayout retryContainer;

        /**
         * Each lookup searches only under the container passed in, so the prefixed ids resolve
         * inside the error screen.
         */
        private ErrorScreenBinding(@NonNull View root) {
            this.root = root;
            this.errorLayout = (android.widget.LinearLayout) root.findViewById(R.id.error_screen_error_layout);
            this.errorText = (android.widget.TextView) root.findViewById(R.id.error_screen_error_text);
            this.retryButton = (android.widget.Button) root.findViewById(R.id.error_screen_retry_button);
            this.retryContainer = (android.widget.LinearLayout) root.findViewById(R.id.error_screen_retry_container);
        }

        @NonNull
        public static ErrorScreenBinding bind(@NonNull View root) {
            return new ErrorScreenBinding(root);
        }

        @NonNull
        public View getRoot() {
            // Returns the container itself, the same view that was given to bind.
            return root;
        }
    }
}
