/*
 * onCreateView stacks a message text over a CardListView and starts loadData. loadData shows
 * "Loading…", runs StorefrontData.loadCollections through StorefrontData.run, and in the callback
 * turns each CategoryModel into a card whose tap calls openCategory. The single message text
 * serves as the loading, empty and error notice. Subclasses choose only the column count, and
 * listView and messageText are the shared state that loadData needs from onCreateView.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvevik.app713744883.R;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.CategoryModel;

/**
 * The store's collections (Storefront) as cards; a tap opens the product listing
 * (ProductActivity) with "ID", the title and the category model, as the menus do.
 * The category and collection screens differ only in their columns.
 */
public abstract class CollectionsFragmentBase extends BaseFragment {

    /**
     * Null until onCreateView runs; loadData does nothing before then, so updateConfig or refresh
     * may be called early.
     */
    private CardListView listView;
    private TextView messageText;

    /** Number of columns: 1 for a list, 2 for a grid. */
    protected abstract int columns();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        // Image height is 140 dp for a one-column list and 120 dp for a grid.
        listView = new CardListView(requireContext(), columns(), columns() == 1 ? 140 : 120);
        frame.addView(listView);
        messageText = ScreenUi.text(requireContext(), "", 16, false);
        int pad = ScreenUi.dp(requireContext(), 16);
        messageText.setPadding(pad, pad, pad, pad);
        // Added after the list, so it is drawn on top of the list inside the FrameLayout.
        frame.addView(messageText);
        loadData();
        return frame;
    }

    /** Loads the collections again. */
    public void loadData() {
        if (listView == null) return;
        messageText.setText("Loading…");
        messageText.setVisibility(View.VISIBLE);
        StorefrontData.run(StorefrontData::loadCollections, new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                // The callback can arrive after the fragment has been detached; without this
                // check, getString and requireContext in later calls would throw.
                if (!isAdded()) return;
                // The task's result must be an ArrayList of CategoryModel; any other type throws
                // ClassCastException here.
                ArrayList<CategoryModel> categories = (ArrayList<CategoryModel>) result;
                ArrayList<CardListView.Card> cards = new ArrayList<>();
                for (final CategoryModel category : categories) {
                    // Collections have no subtitle, and a category without image info gets a null
                    // image URL.
                    cards.add(new CardListView.Card(category.getCategory_name(), null,
                            category.getImageInfo() == null ? null : category.getImageInfo().getSrc(),
                            () -> openCategory(category)));
                }
                listView.setCards(cards);
                // An empty result keeps the notice visible with its text, while a non-empty one
                // hides it so the cards show.
                messageText.setText(categories.isEmpty() ? "No collections yet." : "");
                messageText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) return;
                // String.valueOf turns a null error into the text "null" rather than throwing.
                messageText.setText(String.valueOf(error));
                messageText.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Same as loadData (the menus call both names). */
    public void refresh() {
        loadData();
    }

    /**
     * Passes the extras the product listing reads: "ID", the title under R.string.title and the
     * model itself under R.string.categorymodel.
     */
    protected void openCategory(CategoryModel category) {
        Intent intent = new Intent();
        intent.setClassName(requireContext(), "com.zalvevik.app713744883.activities.ProductActivity");
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(getString(R.string.title), category.getCategory_name());
        intent.putExtra(getString(R.string.categorymodel), category);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }
}
