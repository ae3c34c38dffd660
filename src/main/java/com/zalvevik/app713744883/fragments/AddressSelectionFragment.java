/*
 * Lists the saved addresses as text rows, each followed by action buttons, inside a scrolling
 * column. load shows a spinner, fetches the list through StorefrontData.run, publishes it and
 * redraws the rows; on failure the list is replaced with the error text. Make default and Delete
 * go through run, which reloads the list after success and shows a toast on failure. Add and Edit
 * hand off to AddressSheet with the same source screen and close this sheet.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zalvevik.app713744883.R;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in customer's saved addresses (sheet; argument "source_screen"). Each can be made
 * the default, edited or deleted; "Add address" opens AddressSheet.
 */
public class AddressSelectionFragment extends BaseBottomSheetFragment {

    /**
     * Holds only the address rows and status views. load empties it each time, while the title and
     * the add button stay in the column.
     */
    private LinearLayout list;

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = ScreenUi.column(requireContext());
        column.addView(ScreenUi.text(requireContext(), "My addresses", 20, true));
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        column.addView(list);
        column.addView(ScreenUi.button(requireContext(), getString(R.string.lb_add_address), v -> openSheet(null)));
        // Loading starts during onCreateView, so list must already be assigned above this call.
        load();
        return ScreenUi.scroll(requireContext(), column);
    }

    private void load() {
        list.removeAllViews();
        list.addView(ScreenUi.progress(requireContext()));
        StorefrontData.run(StorefrontData::loadAddresses, new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                // The callback can arrive after the sheet is gone; without this check,
                // requireContext would throw.
                if (!isAdded()) return;
                list.removeAllViews();
                ArrayList<StorefrontData.SavedAddress> addresses = (ArrayList<StorefrontData.SavedAddress>) result;
                StorefrontData.publishAddresses(requireContext(), addresses); // the profile shows the (new) default
                // An empty result shows a message, and the loop below then adds nothing.
                if (addresses.isEmpty()) {
                    list.addView(ScreenUi.text(requireContext(), "No saved addresses yet.", 15, false));
                }
                for (StorefrontData.SavedAddress saved : addresses) addRow(saved);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) return;
                list.removeAllViews();
                list.addView(ScreenUi.text(requireContext(), String.valueOf(error), 15, false));
            }
        });
    }

    private void addRow(final StorefrontData.SavedAddress saved) {
        AddressModel a = saved.address;
        // The name is trimmed, so a missing last name leaves no trailing space. A default entry
        // reads "First  (default)" on the first line and the joined parts on the next.
        String text = (a.getFirst_name() + " " + a.getLast_name()).trim() + (saved.isDefault ? "  (default)" : "") + "\n"
                + join(a.getAddress1(), a.getAddress2(), a.getCity(), a.getState(), a.getPincode(), a.getCountry());
        TextView row = ScreenUi.text(requireContext(), text, 15, false);
        list.addView(row);
        LinearLayout actions = new LinearLayout(requireContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        // The current default gets no Make default button, only Edit and Delete.
        if (!saved.isDefault) {
            actions.addView(ScreenUi.button(requireContext(), "Make default", v -> run(() -> {
                StorefrontData.setDefaultAddress(saved.id);
                return null;
            })));
        }
        actions.addView(ScreenUi.button(requireContext(), getString(R.string.edit), v -> openSheet(saved)));
        actions.addView(ScreenUi.button(requireContext(), "Delete", v -> run(() -> {
            StorefrontData.deleteAddress(saved.id);
            return null;
        })));
        list.addView(actions);
    }

    private void run(java.util.concurrent.Callable<Object> work) {
        StorefrontData.run(work, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // Reloads only while the sheet is attached, so the fresh list shows the change the
                // work made.
                if (isAdded()) load();
            }

            @Override
            public void onTaskFailed(Object error) {
                // showMessage checks the context itself, so a failure reported after detaching
                // shows nothing.
                showMessage(String.valueOf(error));
            }
        });
    }

    /**
     * Skips null and empty parts and puts ", " only between the kept ones. For example, ("a",
     * null, "c", "") gives "a, c".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part);
        }
        return sb.toString();
    }

    private void openSheet(StorefrontData.SavedAddress saved) {
        AddressSheet sheet = new AddressSheet();
        Bundle bundle = new Bundle();
        // Forwards source_screen, or "" when this sheet had none, so the form sees the same
        // origin.
        bundle.putString("source_screen", getArguments() == null ? "" : getArguments().getString("source_screen", ""));
        // AddressSheet compares this TAG string with R.string.edit to choose edit mode.
        bundle.putString("TAG", getString(saved == null ? R.string.add : R.string.edit));
        if (saved != null) {
            bundle.putParcelable(getString(R.string.address_model), saved.address);
            bundle.putString("address_id", saved.id);
        }
        sheet.setArguments(bundle);
        sheet.show(getParentFragmentManager(), sheet.getTag());
        // This sheet closes as the form opens; load runs again the next time the sheet is created.
        dismissSheet();
    }
}
