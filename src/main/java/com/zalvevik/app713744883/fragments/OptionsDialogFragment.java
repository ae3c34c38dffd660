/*
 * onCreateView reads the product from "TAG". If the product has no variants, it shows only a
 * notice. Otherwise it shows the title, a VariantPickerView starting at variant 0, and an add
 * button. The picker's change listener sets the button's enabled state from canAdd. Tapping the
 * button passes the product, the chosen variant index and the quantity to
 * StorefrontData.addToCart, toasts the returned text and dismisses the sheet.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zalvevik.app713744883.R;

import privaza.android.baselib.model.ProductModel;

/**
 * Options sheet for adding a product with options from a list (home, wishlist). Arguments:
 * "TAG" = the product with its variants, "SOURCE PAGE", and the show-out-of-stock flag. The
 * chosen variant and quantity are added to the cart.
 */
public class OptionsDialogFragment extends BaseBottomSheetFragment {

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = ScreenUi.column(requireContext());
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final ProductModel product = args.getParcelable("TAG");
        // A missing product or an empty or null variant list shows only the notice, without the
        // scroll wrapper.
        if (product == null || product.getVariantList() == null || product.getVariantList().isEmpty()) {
            column.addView(ScreenUi.text(requireContext(), "This product cannot be added.", 15, false));
            return column;
        }
        column.addView(ScreenUi.text(requireContext(), product.getTitle(), 18, true));
        // The out-of-stock flag defaults to true when the argument is absent.
        boolean showOutOfStock = args.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
        final VariantPickerView picker = new VariantPickerView(requireContext(), product, 0, showOutOfStock);
        column.addView(picker);
        final Button add = ScreenUi.button(requireContext(), getString(R.string.addToCart), v -> {
            // Reads the picker's current choice at tap time; the returned string is toasted, and
            // showMessage skips it if null or empty.
            showMessage(StorefrontData.addToCart(requireContext().getApplicationContext(), product, picker.getVariantIndex(), picker.getQuantity()));
            dismissSheet();
        });
        column.addView(add);
        // Each variant change sets the button's enabled state from the picker's current choice.
        picker.setOnVariantChangeListener(index -> add.setEnabled(picker.canAdd()));
        return ScreenUi.scroll(requireContext(), column);
    }
}
