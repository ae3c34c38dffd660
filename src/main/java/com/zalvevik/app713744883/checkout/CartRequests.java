package com.zalvevik.app713744883.checkout;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.utils.CartManager;

/**
 * The shopper's local cart and wishlist (CartManager):
 * 9 cart line, bundle {TAG add | tag_update | delete | clear_list, cart_item: ShoppingCartItem};
 * 10 wishlist, bundle {TAG add (toggles) | delete | clear_list, wish_list: ProductModel, id: variant id}.
 * The reply carries the request's keys back (TAG, product_position, ...) with REQUEST_STATUS;
 * 10 adds ID = the product's earlier wishlist position (-1 when it was added).
 * Other TAGs (list, sync, ...) are not handled here.
 */
class CartRequests {

    static boolean handle(AppInfoHelper hub, AppInfoHelper.Request request) {
        String tag = request.data.getString("TAG", "");
        if (request.what == 9) {
            return cart(request, tag);
        }
        if (request.what == 10) {
            return wishlist(request, tag);
        }
        return false;
    }

    private static boolean cart(AppInfoHelper.Request request, String tag) {
        CartManager cart = CartManager.getInstance(request.context);
        ArrayList<ShoppingCartItem> items = new ArrayList<>(cart.getCartItems());
        ShoppingCartItem item = request.data.getParcelable(request.getString(R.string.cart_item));
        boolean ok;
        if (tag.equalsIgnoreCase(request.getString(R.string.clear_list))) {
            items.clear();
            ok = true;
        } else if (tag.equalsIgnoreCase(request.getString(R.string.add))
                || tag.equalsIgnoreCase(request.getString(R.string.tag_update))) {
            if (item == null || item.getQuantity() < 1) {
                ok = false;
            } else {
                int index = cart.findItemIndex(item);
                if (index >= 0) {
                    items.set(index, item);
                } else {
                    items.add(item);
                }
                ok = true;
            }
        } else if (tag.equalsIgnoreCase(request.getString(R.string.delete))) {
            int index = cart.findItemIndex(item);
            if (index >= 0) {
                items.remove(index);
            }
            ok = index >= 0;
        } else {
            return false;
        }
        if (ok) {
            cart.setCartItems(items);
            LocalBroadcastManager.getInstance(request.context).sendBroadcast(new Intent("cart_update_broadcast"));
        }
        Bundle b = new Bundle(request.data);
        b.putBoolean("REQUEST_STATUS", ok);
        request.reply(b);
        return true;
    }

    private static boolean wishlist(AppInfoHelper.Request request, String tag) {
        CartManager store = CartManager.getInstance(request.context);
        ArrayList<WishListItem> items = new ArrayList<>(store.getWishListItems());
        ProductModel product = request.data.getParcelable(request.getString(R.string.wish_list));
        String variantId = request.data.getString("id", "");
        Bundle b = new Bundle(request.data);
        if (tag.equalsIgnoreCase(request.getString(R.string.clear_list))) {
            items.clear();
        } else if (product != null && (tag.equalsIgnoreCase(request.getString(R.string.add))
                || tag.equalsIgnoreCase(request.getString(R.string.delete)))) {
            int index = store.getWishlistIndex(product);
            if (index >= 0) {
                items.remove(index);
            } else if (tag.equalsIgnoreCase(request.getString(R.string.add))) {
                WishListItem item = new WishListItem();
                item.setProduct(product);
                item.setVariant_id(variantId);
                item.setAvailable_onStore(true);
                items.add(item);
            }
            b.putInt("ID", index);
        } else {
            return false;
        }
        store.setWishListItems(items);
        b.putBoolean("REQUEST_STATUS", true);
        request.reply(b);
        return true;
    }
}
