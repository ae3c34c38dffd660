/*
 * Builds a form of nine fields in a scrolling column, pre-filled from the address argument when
 * one is given. Save checks six required fields and copies all nine trimmed values into a new
 * AddressModel. It then hands the Storefront work to StorefrontData.run: resolve the id when
 * editing, save, then reload the list. On success the reloaded list is published, a broadcast goes
 * out, a toast confirms and the sheet closes; on failure only the error is shown.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;

/**
 * Address form sheet. Arguments: "TAG" = R.string.add (new address) or R.string.edit (change the
 * R.string.address_model address, the default one; its Storefront id may come under
 * "address_id"), and "source_screen". Saves through the Storefront, publishes the saved addresses
 * (StorefrontData.publishAddresses) and sends the "user_update_broadcast".
 */
public class AddressSheet extends BaseBottomSheetFragment {

    private EditText first, last, address1, address2, city, province, zip, country, phone;

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = ScreenUi.column(requireContext());
        // Missing arguments behave as an empty bundle: add mode, no pre-fill and no id.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Edit mode applies only when TAG equals the R.string.edit text exactly; any other TAG, or
        // none, means add.
        final boolean edit = getString(R.string.edit).equals(args.getString("TAG"));
        column.addView(ScreenUi.text(requireContext(), edit ? "Edit address" : "Add address", 20, true));
        first = field(column, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        last = field(column, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        address1 = field(column, "Address", 0);
        address2 = field(column, "Apartment, suite (optional)", 0);
        city = field(column, "City", 0);
        province = field(column, "State / province", 0);
        zip = field(column, "Postal code", 0);
        country = field(column, "Country", 0);
        // Phone is built outside field(), so it gets the phone input class alone, not combined
        // with TYPE_CLASS_TEXT.
        phone = ScreenUi.edit(requireContext(), "Phone", InputType.TYPE_CLASS_PHONE);
        column.addView(phone);
        // An edit without a model leaves the fields blank, and an add that has a model still
        // pre-fills them.
        AddressModel model = args.getParcelable(getString(R.string.address_model));
        if (model != null) {
            first.setText(model.getFirst_name());
            last.setText(model.getLast_name());
            address1.setText(model.getAddress1());
            address2.setText(model.getAddress2());
            city.setText(model.getCity());
            province.setText(model.getState());
            zip.setText(model.getPincode());
            country.setText(model.getCountry());
            phone.setText(model.getMobile());
        }
        // May be null; save then looks up the id itself when editing.
        final String addressId = args.getString("address_id");
        column.addView(ScreenUi.button(requireContext(), "Save", v -> save(edit, addressId)));
        return ScreenUi.scroll(requireContext(), column);
    }

    private EditText field(LinearLayout column, String hint, int variation) {
        // A variation of 0 leaves plain text; the name fields OR in the person-name variation.
        EditText edit = ScreenUi.edit(requireContext(), hint, InputType.TYPE_CLASS_TEXT | variation);
        column.addView(edit);
        return edit;
    }

    private void save(final boolean edit, final String knownId) {
        // Checks the fields in this order and stops at the first blank one, marking only that
        // field. Address2, province and phone may stay empty.
        for (EditText required : new EditText[]{first, last, address1, city, zip, country}) {
            if (TextUtils.isEmpty(required.getText().toString().trim())) {
                required.setError("Required");
                return;
            }
        }
        final AddressModel address = new AddressModel();
        address.setFirst_name(first.getText().toString().trim());
        address.setLast_name(last.getText().toString().trim());
        address.setAddress1(address1.getText().toString().trim());
        address.setAddress2(address2.getText().toString().trim());
        address.setCity(city.getText().toString().trim());
        address.setState(province.getText().toString().trim());
        address.setPincode(zip.getText().toString().trim());
        address.setCountry(country.getText().toString().trim());
        address.setMobile(phone.getText().toString().trim());
        StorefrontData.run(() -> {
            String id = knownId;
            // Runs inside the background work because it needs a Storefront call; in add mode the
            // id is ignored.
            if (edit && TextUtils.isEmpty(id)) {
                // The edited address is the default one, first in the saved list.
                java.util.ArrayList<StorefrontData.SavedAddress> saved = StorefrontData.loadAddresses();
                if (!saved.isEmpty()) id = saved.get(0).id;
            }
            // Add mode passes a null id. An edit with no id and no saved addresses also passes
            // null.
            StorefrontData.saveAddress(edit ? id : null, address);
            // Returns the fresh list so the callback can publish it without another call.
            return StorefrontData.loadAddresses();
        }, new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                // The sheet may have been detached while the work ran; in that case all follow-up
                // is skipped.
                if (getContext() == null) return;
                StorefrontData.publishAddresses(requireContext(), (java.util.List<StorefrontData.SavedAddress>) result);
                // Receivers of the update must register for this exact action string.
                requireContext().sendBroadcast(new android.content.Intent("user_update_broadcast"));
                showMessage("Address saved");
                // Closes only after the save succeeded; a failure keeps the form open with its
                // input.
                dismissSheet();
            }

            @Override
            public void onTaskFailed(Object error) {
                showMessage(String.valueOf(error));
            }
        });
    }
}
