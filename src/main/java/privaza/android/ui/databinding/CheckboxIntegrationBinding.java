/*
 * Binds res/layout/checkbox_integration.xml to typed fields: the constructor looks up the checkbox
 * and the label by id once, tags the root view with this binding and marks it dirty. Both inflate
 * methods and bind end in that constructor, either through ViewDataBinding.inflateInternal or
 * directly on a view the caller already has. Because the layout holds no expressions, the
 * dirty-flag methods only record whether a rebind is pending and never touch the views.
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
 * Checkbox integration in the cart (ShoppingCartFragment).
 * Binding of res/layout/checkbox_integration.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class CheckboxIntegrationBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.CheckBox checkbox;
    @NonNull
    public final android.widget.TextView label;

    public CheckboxIntegrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // findViewById gives null when the layout lacks an id, so these @NonNull fields rely on
        // checkbox_integration.xml keeping R.id.checkbox and R.id.label.
        this.checkbox = (android.widget.CheckBox) root.findViewById(R.id.checkbox);
        this.label = (android.widget.TextView) root.findViewById(R.id.label);
        // Stores this binding as the root's tag, which is how a later DataBindingUtil.getBinding
        // on that view finds it.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static CheckboxIntegrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckboxIntegrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the parent only supplies layout parameters and the caller
        // adds the root itself.
        return ViewDataBinding.<CheckboxIntegrationBinding>inflateInternal(inflater, R.layout.checkbox_integration, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CheckboxIntegrationBinding bind(@NonNull View view) {
        return new CheckboxIntegrationBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used; any nonzero value means a pass is pending, and
            // requestRebind schedules executeBindings, which sets it back to 0.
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
     * Set to -1 as the object is built, then to 0x1 by invalidateAll at the end of the
     * constructor.
     */
    private long mDirtyFlags = -1L;
}
