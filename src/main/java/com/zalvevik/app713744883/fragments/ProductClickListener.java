package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.view.View;

import privaza.android.baselib.model.ProductModel;

/**
 * Opens the product page for a product card of a home layout; the card's tag is its ProductModel.
 * The layout's position on the home page goes with it as the source position.
 */
public class ProductClickListener implements View.OnClickListener {

    private static final String PRODUCT_SCREEN = "com.zalvevik.app713744883.activities.ProductDetailsActivity";

    private final int layoutPosition;

    public ProductClickListener(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof ProductModel)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(view.getContext(), PRODUCT_SCREEN);
        intent.putExtra("TAG", (ProductModel) tag);
        intent.putExtra("ID", 0);
        intent.putExtra("layout_position", layoutPosition);
        view.getContext().startActivity(intent);
    }
}
