/*
 * Binds a JSONArray of feature objects to drawer rows inflated from drawer_list_item, each with a
 * title and a count view found by the holder. The selected index is kept here and changed only
 * through setSelectedPosition, which redraws every row so the old and new selections both repaint.
 * The unread count is read from AppGlobals at bind time, so a new value shows only when rows are
 * rebound.
 */
package com.zalvevik.app713744883.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.utils.AppGlobals;

/**
 * The drawer rows of the drawer menu (MainMenuTypeSeven): one row per menu feature, showing its
 * feature_name. The selected row is drawn in the theme color; the pull notifications row (feature
 * "31") shows the unread count. A tap hands the row's position to the listener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final Context context;
    private final JSONArray menuItems;
    private final int themeColor;
    private final ItemClickListener listener;
    private int selectedPosition;

    public MenuAdapter(Context context, JSONArray menuItems, int themeColor, int selectedPosition,
                       ItemClickListener listener) {
        this.context = context;
        // A null array becomes empty, so getItemCount returns 0 instead of failing.
        this.menuItems = menuItems == null ? new JSONArray() : menuItems;
        this.themeColor = themeColor;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    /** Marks the row at position as the open feature and redraws the rows. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        JSONObject feature = menuItems.optJSONObject(position);
        // An entry that is not an object binds as an empty feature: blank title, black text and no
        // count.
        if (feature == null) {
            feature = new JSONObject();
        }
        holder.title.setText(Html.fromHtml(feature.optString("feature_name")));
        boolean selected = position == selectedPosition;
        holder.title.setTextColor(selected ? themeColor : Color.BLACK);
        holder.itemView.setSelected(selected);

        // The badge shows only for feature "31" with a positive count. Every other row hides it,
        // which also clears a badge left on a recycled view.
        if ("31".equals(feature.optString("feature_id")) && AppGlobals.unreadNotificationCount > 0) {
            holder.count.setText(String.valueOf(AppGlobals.unreadNotificationCount));
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so a row that has moved since binding
                // reports where it is now.
                listener.onClicked(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.length();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        MenuViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.drawer_title_textView);
            count = view.findViewById(R.id.drawer_cart_count);
        }
    }
}
