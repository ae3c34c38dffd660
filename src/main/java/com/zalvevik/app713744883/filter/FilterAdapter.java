/*
 * Shows each filter group as a vertical row built in code: a bold name, then one check box per
 * value labelled with its count. The adapter keeps the list it is given rather than a copy. A tick
 * therefore writes the checked flag into the same FilterValueModel the caller holds, then reports
 * the group and value to the listener. setItems swaps the list and redraws every row.
 */
package com.zalvevik.app713744883.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * The filter groups of the filter sheet (FilterBottomSheet): one row per group, its name above a
 * check box per value (with its product count). Ticking or unticking a value sets its checked
 * flag and tells the listener (isAdd false: the sheet adds or drops it from the group's selected
 * values).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.GroupHolder> {

    /** A value of a group was ticked or unticked. */
    public interface OnFilterChangeListener {
        void onFilterChanged(FilterModel group, FilterValueModel child, boolean isAdd, boolean isNotifyAdapter);
    }

    private final Context context;
    private final IntegrationsModel integrationsModel;
    private ArrayList<FilterModel> items;
    private final OnFilterChangeListener listener;

    public FilterAdapter(Context context, IntegrationsModel integrationsModel, ArrayList<FilterModel> items,
                         OnFilterChangeListener listener) {
        this.context = context;
        this.integrationsModel = integrationsModel;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    /** Shows these groups instead, e.g. after the sheet restored the applied selection. */
    public void setItems(ArrayList<FilterModel> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(12);
        // Vertical padding is half the side padding. For example, at density 2.0, 12dp gives 24px
        // on the sides and 12px at the top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        final FilterModel group = items.get(position);
        LinearLayout row = holder.row;
        // Holders are reused, so the previous group's title and boxes are dropped before this
        // group's views are added.
        row.removeAllViews();

        TextView title = new TextView(context);
        title.setText(group.getName());
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(title);

        // A group without values shows only its name.
        if (group.getValues() == null) {
            return;
        }
        for (final FilterValueModel value : group.getValues()) {
            CheckBox box = new CheckBox(context);
            String label = value.getLabel() == null ? "" : value.getLabel();
            // A label "L" with count 4 reads "L (4)". A count of 0 or less shows "L" alone, and a
            // null label gives "" or " (4)".
            box.setText(value.getCount() > 0 ? label + " (" + value.getCount() + ")" : label);
            // The state is set before any listener is attached, so restoring it does not fire the
            // callback.
            box.setChecked(value.checked);
            box.setOnCheckedChangeListener((button, checked) -> {
                value.checked = checked;
                if (listener != null) {
                    // Passes isAdd false and isNotifyAdapter true on every change, whether the box
                    // was ticked or unticked.
                    listener.onFilterChanged(group, value, false, true);
                }
            });
            row.addView(box);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int dp(int value) {
        // Converts dp to pixels for the current display and truncates the result toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;

        GroupHolder(LinearLayout row) {
            super(row);
            this.row = row;
        }
    }
}
