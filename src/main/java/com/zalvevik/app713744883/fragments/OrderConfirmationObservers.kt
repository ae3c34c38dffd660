/*
 * Three Rx observers each take a ConfigModel emission. The two cart observers share identical
 * logic: they reset the global Cart and clear the local discount when CartManager reports no
 * items. ConfigObserver only casts the value. All three ignore errors and completion, so a failed
 * stream leaves the cart untouched.
 */
package com.zalvevik.app713744883.fragments

import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.common.SDKUtility
import privaza.android.baselib.utils.CartManager
import privaza.android.baselib.model.ConfigModel
import io.reactivex.observers.DisposableObserver

class CartResetObserver(private val fragment: OrderConfirmationFragment) : DisposableObserver<Any>() {
    override fun onNext(o: Any) {
        // Any emission that is not a ConfigModel makes this cast throw ClassCastException.
        val configModel = o as ConfigModel
        onConfigReceived(configModel)
    }

    fun onConfigReceived(configModel: ConfigModel) {
        val cartItems = CartManager.getInstance(fragment.activity).cartItems
        // Clear the cart and its local discount once no items remain
        if (cartItems == null || cartItems.size == 0) {
            Cart.reset()
            SDKUtility.getInstance(fragment.activity).setLocalDiscount(null)
        }
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}

class CartClearObserver(private val fragment: OrderConfirmationFragment) : DisposableObserver<Any>() {
    override fun onNext(o: Any) {
        val configModel = o as ConfigModel
        onConfigReceived(configModel)
    }

    fun onConfigReceived(configModel: ConfigModel) {
        val cartItems = CartManager.getInstance(fragment.activity).cartItems
        // Clear the cart and its local discount once no items remain
        if (cartItems == null || cartItems.size == 0) {
            Cart.reset()
            SDKUtility.getInstance(fragment.activity).setLocalDiscount(null)
        }
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}

class ConfigObserver : DisposableObserver<Any>() {
    override fun onNext(o: Any) {
        val configModel = o as ConfigModel
        onConfigReceived(configModel)
    }

    fun onConfigReceived(configModel: ConfigModel) {
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
