/*
 * Builds a FrameLayout in which a message line lies over a CardListView, then starts loadData.
 * loadData fetches up to 50 products on a background thread through StorefrontData. It turns each
 * product into a card with its title, first-variant price and first image, and shows a loading,
 * empty or error message over the list. A card's tap goes to openProduct, which passes the
 * subclass's sourcePage() as "SOURCE PAGE".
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
import com.zalvevik.app713744883.activities.ProductDetailsActivity;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.model.ProductModel;

/**
 * Products (of the collection in the "ID" argument, else of the store) as a two-column grid with
 * price; a tap opens ProductDetailsActivity with "TAG" and "ID" = 0, as the home screens do.
 */
public abstract class ProductsFragmentBase extends BaseFragment {

    /**
     * Null until onCreateView runs; loadData checks it, so a call before the view exists does
     * nothing.
     */
    private CardListView listView;
    private TextView messageText;

    /** The analytics source page handed to the product screen. */
    protected abstract String sourcePage();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        listView = new CardListView(requireContext(), 2, 160);
        frame.addView(listView);
        messageText = ScreenUi.text(requireContext(), "", 16, false);
        int pad = ScreenUi.dp(requireContext(), 16);
        messageText.setPadding(pad, pad, pad, pad);
        frame.addView(messageText);
        loadData();
        return frame;
    }

    /** Loads the products again. */
    public void loadData() {
        if (listView == null) return;
        messageText.setText("Loading…");
        messageText.setVisibility(View.VISIBLE);
        // With no arguments or no "ID" entry, collectionId is null and loadProducts then reads the
        // store's products instead of a collection's.
        final String collectionId = getArguments() == null ? null : getArguments().getString("ID");
        StorefrontData.run(() -> StorefrontData.loadProducts(collectionId, 50), new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                // The answer arrives on the main thread, possibly after the fragment was removed;
                // isAdded() drops it in that case, before any view is touched.
                if (!isAdded()) return;
                ArrayList<ProductModel> products = (ArrayList<ProductModel>) result;
                ArrayList<CardListView.Card> cards = new ArrayList<>();
                for (final ProductModel product : products) {
                    // A product without variants shows an empty price; otherwise
                    // CommonUtils.formatMoney formats the first variant's price.
                    String price = product.getVariantList() == null || product.getVariantList().isEmpty() ? ""
                            : CommonUtils.formatMoney(String.valueOf(product.getVariantList().get(0).getPrice()));
                    cards.add(new CardListView.Card(product.getTitle(), price,
                            product.getImageInfo() == null ? null : product.getImageInfo().getSrc(),
                            () -> openProduct(product)));
                }
                listView.setCards(cards);
                // On success the message is hidden with GONE unless the list is empty, in which
                // case it says so instead.
                messageText.setText(products.isEmpty() ? "No products yet." : "");
                messageText.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) return;
                // The error object is the message string that StorefrontData.run passes to
                // onTaskFailed.
                messageText.setText(String.valueOf(error));
                messageText.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void openProduct(ProductModel product) {
        Intent intent = new Intent(requireContext(), ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        intent.putExtra("SOURCE PAGE", sourcePage());
        startActivity(intent);
        // The transition override follows startActivity so that it applies to the product screen's
        // entrance.
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }
}
