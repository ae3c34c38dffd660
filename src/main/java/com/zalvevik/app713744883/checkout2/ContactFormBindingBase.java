/*
 * Declares the view references for the contact form. These are a toolbar row with title, close
 * icon and cancel text, three labelled input rows for first name, last name and email, and login
 * and cancel buttons. It holds no logic: a subclass resolves each view from the inflated tree and
 * passes it to the protected constructor, which keeps it in a final field so callers can reach the
 * views directly.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ContactFormBindingBase extends ViewDataBinding {

    @NonNull
    public final TextView btnCancel;
    @NonNull
    public final TextView btnLogin;
    @NonNull
    public final TextView cancelActionButtonTextView;
    @NonNull
    public final EditText editTextEmail;
    @NonNull
    public final EditText editTextFirstname;
    @NonNull
    public final EditText editTextLastname;
    @NonNull
    public final LinearLayout email;
    @NonNull
    public final TextInputLayout emailTextInputLayout;
    @NonNull
    public final LinearLayout firstname;
    @NonNull
    public final TextInputLayout firstnameTextInputLayout;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final LinearLayout lastname;
    @NonNull
    public final TextInputLayout lastnameTextInputLayout;
    /**
     * Root of the form layout; the subclass fills it from slot 0 and clears its tag.
     */
    @NonNull
    public final LinearLayout mainLinearLayout;
    @NonNull
    public final LinearLayout mainToolbar;
    @NonNull
    public final View newBorderView;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final TextView txtEmail;
    @NonNull
    public final TextView txtFirstname;
    @NonNull
    public final TextView txtLastname;

    /**
     * Each argument is stored as is in the field of the same name. Subclasses must pass views in
     * exactly this order, because swapping two arguments of the same type would still compile and
     * bind the wrong view.
     */
    protected ContactFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , TextView btnCancel
        , TextView btnLogin
        , TextView cancelActionButtonTextView
        , EditText editTextEmail
        , EditText editTextFirstname
        , EditText editTextLastname
        , LinearLayout email
        , TextInputLayout emailTextInputLayout
        , LinearLayout firstname
        , TextInputLayout firstnameTextInputLayout
        , ImageView ivClose
        , LinearLayout lastname
        , TextInputLayout lastnameTextInputLayout
        , LinearLayout mainLinearLayout
        , LinearLayout mainToolbar
        , View newBorderView
        , TextView titleTextView
        , TextView txtEmail
        , TextView txtFirstname
        , TextView txtLastname
    ) {
        // The local field count sizes ViewDataBinding's tracking of observable fields; the contact
        // form subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnLogin = btnLogin;
        this.cancelActionButtonTextView = cancelActionButtonTextView;
        this.editTextEmail = editTextEmail;
        this.editTextFirstname = editTextFirstname;
        this.editTextLastname = editTextLastname;
        this.email = email;
        this.emailTextInputLayout = emailTextInputLayout;
        this.firstname = firstname;
        this.firstnameTextInputLayout = firstnameTextInputLayout;
        this.ivClose = ivClose;
        this.lastname = lastname;
        this.lastnameTextInputLayout = lastnameTextInputLayout;
        this.mainLinearLayout = mainLinearLayout;
        this.mainToolbar = mainToolbar;
        this.newBorderView = newBorderView;
        this.titleTextView = titleTextView;
        this.txtEmail = txtEmail;
        this.txtFirstname = txtFirstname;
        this.txtLastname = txtLastname;
    }
}
