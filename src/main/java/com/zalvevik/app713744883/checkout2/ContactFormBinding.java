/*
 * Binds the contact form layout, with first name, last name and email inputs under a title row, to
 * typed view fields, and has no data variables. The public constructor walks the inflated tree
 * once with mapBindings into a 20-slot array keyed by sViewsWithIds. The private constructor casts
 * each slot into the base class fields, marks the root and schedules a first pass. Because nothing
 * is bound, each pass only clears mDirtyFlags, which invalidateAll, hasPendingBindings and
 * executeBindings share under the instance lock.
 */
package com.zalvevik.app713744883.checkout2;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;

public class ContactFormBinding extends ContactFormBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the layout root,
        // so the ids use slots 1 to 19 and the array needs 20 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cancel_action_button_textView, 1);
        sViewsWithIds.put(R.id.layout_title, 2);
        sViewsWithIds.put(R.id.title_textView, 3);
        sViewsWithIds.put(R.id.iv_close, 4);
        sViewsWithIds.put(R.id.new_border_view, 5);
        sViewsWithIds.put(R.id.firstname, 6);
        sViewsWithIds.put(R.id.txt_firstname, 7);
        sViewsWithIds.put(R.id.firstname_TextInputLayout, 8);
        sViewsWithIds.put(R.id.editText_firstname, 9);
        sViewsWithIds.put(R.id.lastname, 10);
        sViewsWithIds.put(R.id.txt_lastname, 11);
        sViewsWithIds.put(R.id.lastname_TextInputLayout, 12);
        sViewsWithIds.put(R.id.editText_lastname, 13);
        sViewsWithIds.put(R.id.email, 14);
        sViewsWithIds.put(R.id.txt_email, 15);
        sViewsWithIds.put(R.id.email_TextInputLayout, 16);
        sViewsWithIds.put(R.id.editText_email, 17);
        sViewsWithIds.put(R.id.btn_login, 18);
        sViewsWithIds.put(R.id.btn_cancel, 19);
    }

    public ContactFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 20 must exceed the highest slot, 19, or mapBindings would index past the
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ContactFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields since nothing is observed. Arguments follow the base constructor's
        // order, not slot order: bindings[19], the btn_cancel view, becomes btnCancel, and
        // bindings[0], the root, becomes mainLinearLayout.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[1]
                , (android.widget.EditText) bindings[17]
                , (android.widget.EditText) bindings[9]
                , (android.widget.EditText) bindings[13]
                , (android.widget.LinearLayout) bindings[14]
                , (com.google.android.material.textfield.TextInputLayout) bindings[16]
                , (android.widget.LinearLayout) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[8]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[10]
                , (com.google.android.material.textfield.TextInputLayout) bindings[12]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[2]
                , (android.view.View) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[11]
        );
        // Clears the tag mapBindings used to recognise the root, which is slot 0.
        this.mainLinearLayout.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can find it from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough because there are no variables; requestRebind then schedules
            // executeBindings instead of running it at once.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the same lock the writers use, so a pass finished on another
            // thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id and stores nothing, as this layout binds no variables.
     */
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return true; }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no rebind is requested, since no observable field is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // A pass only resets the flags, after which hasPendingBindings returns false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
