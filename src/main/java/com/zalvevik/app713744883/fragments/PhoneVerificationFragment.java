package com.zalvevik.app713744883.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sign-in with a phone number (container "phone_number_verification", started by the login
 * screen for request 1008). No SMS service is wired in, so the number is taken as entered: the
 * host returns "login" = 11 with "mobile_number", and the login screen then asks for the
 * profile details of the new customer.
 */
public class PhoneVerificationFragment extends BaseFragment {

    private EditText phoneEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = ScreenUi.column(requireContext());
        column.addView(ScreenUi.text(requireContext(), "Sign in with your phone number", 20, true));
        phoneEdit = ScreenUi.edit(requireContext(), "Phone number (with country code)", InputType.TYPE_CLASS_PHONE);
        column.addView(phoneEdit);
        column.addView(ScreenUi.button(requireContext(), "Continue", v -> submit()));
        return ScreenUi.scroll(requireContext(), column);
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(phone) || !PhoneNumberUtils.isGlobalPhoneNumber(phone) || phone.length() < 7) {
            phoneEdit.setError("Please enter a valid phone number");
            return;
        }
        Activity host = getActivity();
        if (host == null) return;
        Intent data = new Intent();
        data.putExtra("login", 11);
        data.putExtra("mobile_number", phone);
        host.setResult(Activity.RESULT_OK, data);
        host.finish();
    }
}
