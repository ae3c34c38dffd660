/*
 * Base for the app's bottom sheets. On attach it keeps the host activity and the app's
 * preferences, and it offers a dialog getter, a guarded dismiss and a toast helper.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Base of the app's bottom sheets: the host activity and the app's preferences. */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected AppCompatActivity activity;
    protected SharedPreferences sharedPreferences;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not an AppCompatActivity leaves activity null, so subclasses must check
        // it before use.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        // Uses one private preferences file named after the package, shared by every sheet.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The sheet's dialog, or null before it is created. */
    public BottomSheetDialog getSheetDialog() {
        return (BottomSheetDialog) getDialog();
    }

    public void dismissSheet() {
        if (isAdded()) {
            // Allowing state loss lets a late callback close the sheet even after its state has
            // been saved.
            dismissAllowingStateLoss();
        }
    }

    public void showMessage(String message) {
        // Null or empty text, or a detached sheet, shows nothing.
        if (message != null && !message.isEmpty() && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
