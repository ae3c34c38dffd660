/*
 * Callback that turns a loaded ShoppingCartItem into an add-to-cart request for the favourites
 * screen, sent through the owning WishListFragment as request 9. Results of any other type are
 * dropped, and so are failures. Unlike CartItemAddListener, it neither touches the loading dialog
 * nor changes the item's fields.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;

import com.zalvevik.app713744883.R;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartAfterLoadListener implements TaskCallback {

    final WishListFragment.AddToCartClickListener clickListener;

    AddToCartAfterLoadListener(WishListFragment.AddToCartClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onTaskCompleted(Object json) {
        if (json != null && json instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) json;
            Bundle params = new Bundle();
            params.putString("TAG", clickListener.fragment.getString(R.string.add));
            params.putString(clickListener.fragment.getString(R.string.tag_analytics_feature_name), clickListener.fragment.getString(R.string.tag_analytics_favorite));
            params.putParcelable(clickListener.fragment.getString(R.string.cart_item), cartItem);


            // The fragment's ResponseHandler routes request 9 replies through handleBundleMessage
            // to handleAddToCartResult.
            clickListener.fragment.sendRequest(9, params);

        }
    }


    @Override
    public void onTaskFailed(Object json) {
    }
}
