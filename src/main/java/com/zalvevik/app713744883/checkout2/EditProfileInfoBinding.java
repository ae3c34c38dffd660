/*
 * Holds typed references to the views of the profile-editing layout, so callers can reach each
 * input, its wrapping layout, the save button and the progress bar without doing their own
 * lookups. Instances come from inflate, which inflates the layout through the data-binding
 * library, or from bind on a view that is already inflated. Both paths end in the constructor,
 * which looks up every view by id, tags the root and requests one pass. The layout has no
 * variables or observed fields, so the flag methods only record whether that empty pass is still
 * due: invalidateAll sets the flag and executeBindings clears it.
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
 * Edit profile (EditProfileFragment).
 * Binding of res/layout/fragment_edit_profile_info.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class EditProfileInfoBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout mainLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout firstNameLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText firstNameInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout lastNameLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText lastNameInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout emailLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText emailInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout phoneLayout;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText phoneInput;
    @NonNull
    public final android.widget.Button saveButton;
    @NonNull
    public final android.widget.ProgressBar progressBar;

    /**
     * Each lookup searches the whole tree under root. Each cast fails with a ClassCastException if
     * the view with that id is of another class, so the layout and these field types must change
     * together.
     */
    public EditProfileInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The zero tells the base class there are no observable local fields to listen to, which
        // matches onFieldChange always declining.
        super(bindingComponent, root, 0);
        this.mainLayout = (android.widget.LinearLayout) root.findViewById(R.id.main_layout);
        this.firstNameLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.first_name_layout);
        this.firstNameInput = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.first_name_input);
        this.lastNameLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.last_name_layout);
        this.lastNameInput = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.last_name_input);
        this.emailLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.email_layout);
        this.emailInput = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.email_input);
        this.phoneLayout = (com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.phone_layout);
        this.phoneInput = (com.google.android.material.textfield.TextInputEditText) root.findViewById(R.id.phone_input);
        this.saveButton = (android.widget.Button) root.findViewById(R.id.save_button);
        this.progressBar = (android.widget.ProgressBar) root.findViewById(R.id.progress_bar);
        // Tagging the root lets the data-binding library find this binding again from the view,
        // for example through DataBindingUtil.getBinding.
        setRootTag(root);
        // Sets the single flag bit and asks for a pass, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    @NonNull
    public static EditProfileInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a detached root with no parent, so the caller adds the returned root view
        // wherever it needs.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditProfileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<EditProfileInfoBinding>inflateInternal(inflater, R.layout.fragment_edit_profile_info, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditProfileInfoBinding bind(@NonNull View view) {
        return new EditProfileInfoBinding(DataBindingUtil.getDefaultComponent(), view);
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
     * Bit 0x1 is the only bit this class sets; zero means no pass is pending.
     */
    private long mDirtyFlags = -1L;
}
