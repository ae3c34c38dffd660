/*
 * Both callbacks first close the fragment's loading dialog if it is showing, so a failed load
 * still frees the screen. On success, the item's stock fields and selling plan are set and it goes
 * out as request 9. The fragment passes that reply to handleAddToCartResult.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;

import com.zalvevik.app713744883.R;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Turns a loaded ShoppingCartItem into an add-to-cart request for the favourites screen. It holds
 * the click listener only to reach the fragment's strings, request sender and loading dialog.
 */
class CartItemAddListener implements TaskCallback {

    final WishListFragment.AddToCartClickListener clickListener;

    CartItemAddListener(WishListFragment.AddToCartClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onTaskCompleted(Object json) {
        if (clickListener.fragment.loadingDialog != null && clickListener.fragment.loadingDialog.isShowing()) {
            clickListener.fragment.loadingDialog.dismiss();
        }
        if (json != null && json instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) json;

            // These are the same values WishListFragment sets when it builds a cart item itself,
            // so both add paths give the cart matching stock fields.
            cartItem.setAvailQuantity(-1);
            cartItem.setAvailableForSale(true);

            // Only a null plan id is replaced with an empty string; an existing selling plan is
            // kept as it came.
            if (cartItem.getSelling_plan_id() == null) {
                cartItem.setSelling_plan_id("");
            }

            Bundle params = new Bundle();
            params.putString("TAG", clickListener.fragment.getString(R.string.add));
            params.putString(clickListener.fragment.getString(R.string.tag_analytics_feature_name), clickListener.fragment.getString(R.string.tag_analytics_favorite));
            params.putParcelable(clickListener.fragment.getString(R.string.cart_item), cartItem);

            clickListener.fragment.sendRequest(9, params);
        }
    }


    @Override
    public void onTaskFailed(Object json) {
        if (clickListener.fragment.loadingDialog != null && clickListener.fragment.loadingDialog.isShowing()) {
            clickListener.fragment.loadingDialog.dismiss();
        }
    }
}
