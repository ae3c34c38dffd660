/*
 * Gives typed access to the text input layout and its edit text inside the inflated
 * ui_material_mid_text layout, with no bound expressions and no variables. Both inflate overloads
 * and bind lead to the constructor, which looks up the two views by id, tags the root with this
 * binding and marks one dirty flag. A binding pass only clears that flag, so hasPendingBindings is
 * true just between an invalidation and the next pass.
 */
package privaza.android.ui.databinding;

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
 * Material text field (ShoppingCartFragment).
 * Binding of res/layout/ui_material_mid_text.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class UiMaterialMidTextBinding extends ViewDataBinding {

    /**
     * Found by its id in the constructor; the cast fails when the binding is built if the view
     * with that id is of another type.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout inputLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText editText;

    public UiMaterialMidTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class there are no observed local fields, which is why
        // onFieldChange has nothing to handle and returns false.
        super(bindingComponent, root, 0);
        this.inputLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.input_layout);
        this.editText = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.edit_text);
        // Stores this binding in the root's tag, so the data-binding library can find it again
        // from that view.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller adds the root view
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiMaterialMidTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<UiMaterialMidTextBinding>inflateInternal(inflater, R.layout.ui_material_mid_text, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static UiMaterialMidTextBinding bind(@NonNull View view) {
        // Wraps a view that is already inflated; both ids must be present under it for the fields
        // to be set.
        return new UiMaterialMidTextBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        // The flag is guarded by this object's lock, which hasPendingBindings and executeBindings
        // also take.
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
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * The initializer runs before the constructor body, so the flag is all ones only until the
     * constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;
}
