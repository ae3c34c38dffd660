/*
 * Lets the user pick a product variant. Spinners fill a map from option name to chosen value, and
 * each change looks up the matching variant index through StorefrontData.findVariantIndex,
 * refreshes the price, stock and quantity texts, and reports the index to the listener. The first
 * choices are taken from a start variant's option values, so the spinners open on that variant. A
 * row of minus and plus buttons keeps the quantity at 1 or more and, for stock-checked variants,
 * at most the stock count. Callers read getVariant, getQuantity and canAdd once the user is done.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * One spinner per product option, a quantity chooser, and the price of the chosen variant.
 * The product screen, the options sheet and the options dialog use it to pick a variant.
 */
public class VariantPickerView extends LinearLayout {

    /**
     * Called with the index after every update and once on registration; the index is -1 when no
     * variant matches.
     */
    public interface OnVariantChangeListener {
        void onVariantChanged(int variantIndex);
    }

    private final ProductModel product;
    /**
     * Option name to chosen value, filled first from the start variant and then overwritten by
     * spinner selections.
     */
    private final LinkedHashMap<String, String> chosen = new LinkedHashMap<>();
    private final TextView priceText;
    private final TextView stockText;
    private final TextView quantityText;
    private final boolean showOutOfStock;
    /**
     * Stays -1 whenever the chosen values match no variant.
     */
    private int variantIndex = -1;
    private int quantity = 1;
    private OnVariantChangeListener listener;

    public VariantPickerView(Context context, ProductModel product, int startVariantIndex, boolean showOutOfStock) {
        super(context);
        setOrientation(VERTICAL);
        this.product = product;
        this.showOutOfStock = showOutOfStock;
        priceText = ScreenUi.text(context, "", 18, true);
        addView(priceText);
        stockText = ScreenUi.text(context, "", 14, false);
        addView(stockText);

        ArrayList<Variant> variants = product.getVariantList() == null ? new ArrayList<>() : product.getVariantList();
        // An out-of-range start index falls back to the first variant, e.g. index 5 with three
        // variants starts at variant 0; with no variants there is no start and nothing is
        // pre-chosen.
        Variant start = startVariantIndex >= 0 && startVariantIndex < variants.size() ? variants.get(startVariantIndex)
                : (variants.isEmpty() ? null : variants.get(0));
        ArrayList<ProductOptions> options = product.getOptionList() == null ? new ArrayList<>() : product.getOptionList();
        if (start != null && start.getOptionList() != null) {
            // The start variant's option i is paired by position with product option i, and the
            // first value of the variant's option becomes the choice for that name; the shorter of
            // the two lists bounds the loop.
            for (int i = 0; i < start.getOptionList().size() && i < options.size(); i++) {
                ProductOptions option = start.getOptionList().get(i);
                if (option.getValues() != null && !option.getValues().isEmpty()) {
                    chosen.put(options.get(i).getName(), option.getValues().get(0));
                }
            }
        }

        for (final ProductOptions option : options) {
            // By operator precedence this skips options with null values, or with at most one
            // value and the name "Title"; a one-valued option with any other name still gets a
            // spinner.
            if (option.getValues() == null || option.getValues().size() <= 1
                    && "Title".equals(option.getName())) {
                continue; // the single "Default Title" option needs no choice
            }
            addView(ScreenUi.text(context, option.getName(), 14, true));
            Spinner spinner = new Spinner(context);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, option.getValues());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // With no pre-chosen value for this name, indexOf(null) gives -1 and the spinner keeps
            // its first item.
            int selected = option.getValues().indexOf(chosen.get(option.getName()));
            if (selected >= 0) spinner.setSelection(selected);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    chosen.put(option.getName(), option.getValues().get(position));
                    update();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addView(spinner);
        }

        LinearLayout quantityRow = new LinearLayout(context);
        quantityRow.setOrientation(HORIZONTAL);
        quantityRow.addView(ScreenUi.button(context, "−", v -> {
            // The check keeps the quantity from ever dropping below 1.
            if (quantity > 1) {
                quantity--;
                update();
            }
        }));
        quantityText = ScreenUi.text(context, "1", 16, true);
        int pad = ScreenUi.dp(context, 12);
        quantityText.setPadding(pad, pad, pad, pad);
        quantityRow.addView(quantityText);
        quantityRow.addView(ScreenUi.button(context, "+", v -> {
            Variant variant = getVariant();
            // Plus is always allowed when no variant matches or stock isn't tracked; otherwise it
            // stops at the stock count, e.g. stock 3 lets the quantity reach 3 but not 4.
            if (variant == null || !variant.isQuantityCheck() || quantity < variant.getQuantity()) {
                quantity++;
                update();
            }
        }));
        addView(quantityRow);
        // Sets variantIndex and all texts before any listener exists, so no callback fires here.
        update();
    }

    public void setOnVariantChangeListener(OnVariantChangeListener listener) {
        this.listener = listener;
        // The new listener gets the current index at once instead of waiting for the next change.
        if (listener != null) listener.onVariantChanged(variantIndex);
    }

    private void update() {
        // The index is recomputed from the whole chosen map on each call.
        variantIndex = StorefrontData.findVariantIndex(product, chosen);
        Variant variant = getVariant();
        if (variant == null) {
            priceText.setText("");
            stockText.setText("Out of stock");
        } else {
            String price = CommonUtils.formatMoney(String.valueOf(variant.getPrice()));
            // The original price is appended in parentheses only when it is higher, e.g. price 8
            // with original 10 shows the formatted 8 followed by the formatted 10 in parentheses.
            if (variant.getOriginal_price() > variant.getPrice()) {
                price += "   (" + CommonUtils.formatMoney(String.valueOf(variant.getOriginal_price())) + ")";
            }
            priceText.setText(price);
            // A variant whose stock isn't tracked is never labelled out of stock; a tracked one is
            // when its count is below 1.
            stockText.setText(variant.isQuantityCheck() && variant.getQuantity() < 1
                    ? "Out of stock" : "");
        }
        // The buttons change only the field, so the text is refreshed here.
        quantityText.setText(String.valueOf(quantity));
        if (listener != null) listener.onVariantChanged(variantIndex);
    }

    /** The chosen variant, or null when the choice matches none. */
    public Variant getVariant() {
        // Bounds are checked against the product's current variant list on every call.
        if (variantIndex < 0 || product.getVariantList() == null || variantIndex >= product.getVariantList().size()) {
            return null;
        }
        return product.getVariantList().get(variantIndex);
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    /** True when the chosen variant exists and can be bought. */
    public boolean canAdd() {
        Variant variant = getVariant();
        // Uses the same out-of-stock test as the stock label in update.
        return variant != null && !(variant.isQuantityCheck() && variant.getQuantity() < 1);
    }

    public boolean isShowOutOfStock() {
        // Stored and returned only; the picker itself never reads it.
        return showOutOfStock;
    }
}
