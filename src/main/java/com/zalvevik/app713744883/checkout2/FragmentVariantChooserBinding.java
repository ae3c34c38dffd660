/*
 * Looks up the ten views of the variant chooser layout once, by id, and keeps them in public final
 * fields for the calling screen to fill in. Nothing is bound by expression, so the binding's only
 * state is one dirty bit: invalidateAll sets it and asks for a rebind, executeBindings clears it,
 * and hasPendingBindings reports it. Instances come from inflate through DataBindingUtil, or from
 * bind on a view that is already inflated.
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
 * Variant chooser sheet (VariantChooserFragment).
 * Binding of res/layout/fragment_variant_chooser.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class FragmentVariantChooserBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView productImage;
    @NonNull
    public final privaza.android.baselib.customView.DotProgressBar imageProgressBar;
    @NonNull
    public final android.widget.TextView productTitle;
    @NonNull
    public final android.widget.TextView priceText;
    @NonNull
    public final android.widget.TextView compareAtPriceText;
    @NonNull
    public final android.widget.TextView discountText;
    @NonNull
    public final android.widget.TextView selectedOptionsText;
    @NonNull
    public final android.widget.LinearLayout optionsContainer;
    @NonNull
    public final android.widget.TextView viewDetails;
    @NonNull
    public final android.widget.Button addToCartButton;

    /**
     * Java runs the mDirtyFlags initializer right after super returns, so the flag holds -1 while
     * the views are looked up and becomes 1 only when invalidateAll runs at the end.
     */
    public FragmentVariantChooserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding that no fields are observed, so onFieldChange is never given
        // a change to handle.
        super(bindingComponent, root, 0);
        // Each id must exist under root, because findViewById returns null for a missing id and
        // the cast passes that null into a field marked NonNull; a view of another type under the
        // id makes the cast throw ClassCastException.
        this.productImage = (android.widget.ImageView) root.findViewById(R.id.product_image);
        this.imageProgressBar = (privaza.android.baselib.customView.DotProgressBar) root.findViewById(R.id.image_progress_bar);
        this.productTitle = (android.widget.TextView) root.findViewById(R.id.product_title);
        this.priceText = (android.widget.TextView) root.findViewById(R.id.price_text);
        this.compareAtPriceText = (android.widget.TextView) root.findViewById(R.id.compare_at_price_text);
        this.discountText = (android.widget.TextView) root.findViewById(R.id.discount_text);
        this.selectedOptionsText = (android.widget.TextView) root.findViewById(R.id.selected_options_text);
        this.optionsContainer = (android.widget.LinearLayout) root.findViewById(R.id.options_container);
        this.viewDetails = (android.widget.TextView) root.findViewById(R.id.view_details);
        this.addToCartButton = (android.widget.Button) root.findViewById(R.id.add_to_cart_button);
        // Stores this binding on root so DataBindingUtil.getBinding can return it later for the
        // same view.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static FragmentVariantChooserBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater does not resolve the root's layout parameters and
        // attaches nothing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVariantChooserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil inflates the layout, finds this class for it through its mapper and
        // calls the constructor with the inflated root.
        return ViewDataBinding.<FragmentVariantChooserBinding>inflateInternal(inflater, R.layout.fragment_variant_chooser, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentVariantChooserBinding bind(@NonNull View view) {
        return new FragmentVariantChooserBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // requestRebind schedules a pass that ends in executeBindings, so after construction
        // hasPendingBindings returns true until that pass runs.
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
            // After this, hasPendingBindings returns false until invalidateAll sets the bit again.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
