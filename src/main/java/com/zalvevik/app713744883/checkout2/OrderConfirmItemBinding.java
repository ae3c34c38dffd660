/*
 * Binds one ordered-item row by looking up its container, image, image progress bar and five texts
 * by id once, leaving the values to the adapter that fills the row. No value is bound by
 * expression: the binding tracks only one dirty bit, which invalidateAll sets before requesting a
 * pass, executeBindings clears, and hasPendingBindings reads. Rows are made with inflate, usually
 * with a parent and attachToParent false, or with bind on an existing view.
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
 * One ordered item (OrderItemAdapter).
 * Binding of res/layout/order_confirm_item.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class OrderConfirmItemBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout itemContainer;
    @NonNull
    public final android.widget.ImageView productImage;
    @NonNull
    public final android.widget.ProgressBar imageProgress;
    @NonNull
    public final android.widget.TextView productTitle;
    @NonNull
    public final android.widget.TextView productVariant;
    @NonNull
    public final android.widget.TextView productAttributes;
    @NonNull
    public final android.widget.TextView productQuantity;
    @NonNull
    public final android.widget.TextView productPrice;

    /**
     * mDirtyFlags gets its -1 initializer just after super returns; invalidateAll at the end
     * replaces it with 1.
     */
    public OrderConfirmItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no fields are observed, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Every one of the eight ids must exist under root; findViewById returns null for a
        // missing id, and a mismatched view type makes the cast throw ClassCastException at
        // construction.
        this.itemContainer = (android.widget.LinearLayout) root.findViewById(R.id.item_container);
        this.productImage = (android.widget.ImageView) root.findViewById(R.id.product_image);
        this.imageProgress = (android.widget.ProgressBar) root.findViewById(R.id.image_progress);
        this.productTitle = (android.widget.TextView) root.findViewById(R.id.product_title);
        this.productVariant = (android.widget.TextView) root.findViewById(R.id.product_variant);
        this.productAttributes = (android.widget.TextView) root.findViewById(R.id.product_attributes);
        this.productQuantity = (android.widget.TextView) root.findViewById(R.id.product_quantity);
        this.productPrice = (android.widget.TextView) root.findViewById(R.id.product_price);
        // Saves this binding on root so DataBindingUtil.getBinding returns it for the same row
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root's layout parameters unresolved by LayoutInflater.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OrderConfirmItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets LayoutInflater apply the row's layout parameters; attachToParent
        // true also adds the root to parent.
        return ViewDataBinding.<OrderConfirmItemBinding>inflateInternal(inflater, R.layout.order_confirm_item, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderConfirmItemBinding bind(@NonNull View view) {
        // Builds a binding directly from an inflated row; calling it twice on one view creates two
        // bindings over the same children.
        return new OrderConfirmItemBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // Requests a pass; hasPendingBindings stays true until executeBindings clears the bit.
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
