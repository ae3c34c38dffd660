package ecommerce.plobalapps.shopify.checkout.cart

import android.content.Context
import ecommerce.plobalapps.shopify.tasks.cart.CartSyncHelper
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback

/**
 * The cart sync steps as the sign-up screen names them (the base library's CartManager is the
 * device's cart itself): updateCart sends the device's cart up, mergeCart merges a saved cart in.
 * The work is CartSyncHelper's.
 */
object CartManager {

    fun updateCart(context: Context, callback: TaskCallback?) {
        CartSyncHelper.syncLocalCart(context, callback)
    }

    fun mergeCart(context: Context, remote: JSONObject?, callback: TaskCallback?, sendMerged: Boolean) {
        CartSyncHelper.syncRemoteCart(context, remote, callback, sendMerged)
    }
}
