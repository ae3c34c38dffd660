/*
 * Builds a sort-and-filter screen in code: one radio button per SORT_ORDERS row and one check box
 * per value of each handed filter, with Clear and Apply buttons below. onCreate fills the parallel
 * lists filters and boxes in the same order. deliver walks them by the same indexes and writes
 * each box's state back into the very FilterModel objects it returns. The sort choice is held as a
 * radio id offset from 1000, which deliver maps back to a SORT_ORDERS key.
 */
package com.zalvevik.app713744883.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;

import java.util.ArrayList;

import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/**
 * Sort and filter for a product list or a search (request 101). Callers hand the filters under
 * R.string.list (FilterModel list with their values), the current "sort_order", and context
 * (category, keywords, integrations, "SOURCE PAGE"). Apply returns the filters with the checked
 * values (selected values and count set) under R.string.list and the chosen "sort_order";
 * Clear returns them with nothing checked and no sort order.
 */
public class FilterActivity3 extends BaseActivity {

    /** Sort orders the listing and search screens understand, with their labels. */
    private static final String[][] SORT_ORDERS = {
            {"best-selling", "Best selling"},
            {"price-asc", "Price: low to high"},
            {"price-desc", "Price: high to low"},
            {"title-ascending", "Name: A to Z"},
            {"created-desc", "Newest first"},
    };

    /**
     * Filters from the intent, or an empty list when none came; deliver edits these objects in
     * place and sends them back.
     */
    private ArrayList<FilterModel> filters;
    /**
     * One inner list per filter, in the order of filters, each holding one box per value in
     * getValues order; deliver relies on boxes.get(f).get(v) matching
     * filters.get(f).getValues().get(v), so the values must not change between onCreate and
     * deliver.
     */
    private final ArrayList<ArrayList<CheckBox>> boxes = new ArrayList<>();
    private RadioGroup sortGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.layouts_a_filters));
        }
        filters = getIntent().getParcelableArrayListExtra(getString(R.string.list));
        if (filters == null) filters = new ArrayList<>();
        String sortOrder = getIntent().getStringExtra("sort_order");

        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, "Sort by", 18, true));
        sortGroup = new RadioGroup(this);
        for (int i = 0; i < SORT_ORDERS.length; i++) {
            RadioButton radio = new RadioButton(this);
            // Ids start at 1000 so each maps back to its row: "price-desc" is row 2, gets id 1002,
            // and deliver reads SORT_ORDERS[1002 - 1000].
            radio.setId(1000 + i);
            radio.setText(SORT_ORDERS[i][1]);
            sortGroup.addView(radio);
            // An unknown or absent sort_order leaves every radio unchecked.
            if (SORT_ORDERS[i][0].equals(sortOrder)) radio.setChecked(true);
        }
        column.addView(sortGroup);

        if (filters.isEmpty()) {
            column.addView(ScreenUi.text(this, getString(R.string.layouts_a_no_filters), 15, false));
        }
        for (FilterModel filter : filters) {
            column.addView(ScreenUi.text(this, filter.getName(), 18, true));
            ArrayList<CheckBox> filterBoxes = new ArrayList<>();
            ArrayList<FilterValueModel> selected = filter.getSelectedValues();
            for (FilterValueModel value : filter.getValues()) {
                CheckBox box = new CheckBox(this);
                // A count of 0 or less shows the bare label; a label with count 5 reads "Label
                // (5)".
                box.setText(value.getCount() > 0 ? value.getLabel() + " (" + value.getCount() + ")" : value.getLabel());
                // A value starts checked if its own flag is set or it is in the filter's selected
                // list, matched through List.contains.
                box.setChecked(value.checked || (selected != null && selected.contains(value)));
                filterBoxes.add(box);
                column.addView(box);
            }
            boxes.add(filterBoxes);
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons get width 0 and weight 1, so they split the row evenly.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(ScreenUi.button(this, "Clear", v -> deliver(true)), half);
        buttons.addView(ScreenUi.button(this, "Apply", v -> deliver(false)),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        column.addView(buttons);
        setContentView(ScreenUi.scroll(this, column));
    }

    /**
     * Clear (true) forces every value unchecked and drops the sort order; Apply (false) copies
     * each box's state. Either way the selected list and its count are rebuilt from scratch, so a
     * filter with nothing checked ends with an empty list and count 0.
     */
    private void deliver(boolean clear) {
        for (int f = 0; f < filters.size(); f++) {
            FilterModel filter = filters.get(f);
            ArrayList<FilterValueModel> selected = new ArrayList<>();
            for (int v = 0; v < filter.getValues().size(); v++) {
                FilterValueModel value = filter.getValues().get(v);
                value.checked = !clear && boxes.get(f).get(v).isChecked();
                if (value.checked) selected.add(value);
            }
            filter.setSelectedValues(selected);
            filter.setValues_selected_count(selected.size());
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(getString(R.string.list), filters);
        int checked = sortGroup.getCheckedRadioButtonId();
        // The range check leaves sort_order out when no radio is checked, since
        // getCheckedRadioButtonId then returns -1.
        if (!clear && checked >= 1000 && checked < 1000 + SORT_ORDERS.length) {
            data.putExtra("sort_order", SORT_ORDERS[checked - 1000][0]);
        }
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without setting a result, so the caller gets RESULT_CANCELED and the filters
        // it handed are not returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
