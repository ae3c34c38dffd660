/*
 * Builds the dialog's view in onCreate, with a VariantPickerView for the product above an add
 * button, both in a padded column inside a scroll view. Pressing add copies the picker's quantity,
 * variant index, variant id and stock into a new ShoppingCartItem. It then dismisses the dialog
 * and only after that hands the item to the callback. sourcePage, position and displayPosition are
 * only stored and read back through their getters.
 */
package com.zalvevik.app713744883.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvevik.app713744883.R;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Options dialog of the first home screen: pick a variant and quantity of product; the cart line
 * (ShoppingCartItem) goes to callback.onTaskCompleted, and the caller sends it to the cart.
 * position and displayPosition are the product's index and its 1-based place in the list.
 */
public class ProductOptionsDialog extends Dialog {

    private final String sourcePage;
    private final boolean showOutOfStock;
    private final ProductModel product;
    private final Integer position;
    private final Integer displayPosition;
    private final TaskCallback callback;

    public ProductOptionsDialog(Context context, String sourcePage, boolean showOutOfStock, ProductModel product,
                                Integer position, Integer displayPosition, TaskCallback callback) {
        super(context);
        this.sourcePage = sourcePage;
        this.showOutOfStock = showOutOfStock;
        this.product = product;
        this.position = position;
        this.displayPosition = displayPosition;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(product.getTitle());
        LinearLayout column = ScreenUi.column(getContext());
        // The picker starts at variant index 0, and showOutOfStock is passed straight through to
        // it.
        final VariantPickerView picker = new VariantPickerView(getContext(), product, 0, showOutOfStock);
        column.addView(picker);
        // The item is built from the picker at tap time, so it holds the last variant and quantity
        // chosen. With a null callback the dialog just closes.
        final Button add = ScreenUi.button(getContext(), getContext().getString(R.string.addToCart), v -> {
            ShoppingCartItem item = new ShoppingCartItem();
            item.setProduct(product);
            item.setQuantity(picker.getQuantity());
            item.setVariantIndex(picker.getVariantIndex());
            item.setVariant_id(picker.getVariant().getVariants_Id());
            item.setAvailQuantity(picker.getVariant().getQuantity());
            item.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
            // No selling plan is chosen here, so the plan id is left empty.
            item.setSelling_plan_id("");
            item.setAvailableForSale(true);
            dismiss();
            if (callback != null) callback.onTaskCompleted(item);
        });
        column.addView(add);
        // Each variant change checks picker.canAdd() again and enables or disables the add button
        // to match.
        picker.setOnVariantChangeListener(index -> add.setEnabled(picker.canAdd()));
        setContentView(ScreenUi.scroll(getContext(), column));
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getDisplayPosition() {
        return displayPosition;
    }
}
