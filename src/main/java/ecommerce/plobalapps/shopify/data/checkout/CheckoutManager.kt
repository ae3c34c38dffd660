package ecommerce.plobalapps.shopify.data.checkout

import android.content.Context
import android.os.Handler
import android.os.Looper
import ecommerce.plobalapps.shopify.checkout.cart.CartSyncRequest
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.cart.CartSyncHelper
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.utils.CartManager

/**
 * The signed-in customer's cart on the maker's server as the cart screens ask for it:
 * syncCart sends the device's cart up; refreshCart asks for the saved cart ("cart/sync") and
 * merges a newer one into the device's cart, or sends the device's up when the server holds
 * nothing newer; resetCart forgets the device's cart and checkout first, so the saved cart is
 * what remains. The work is CartSyncHelper's. Callbacks run on the main thread and always get a
 * value: the synced version, or "" when there was nothing to do; a failure gets the message.
 */
object CheckoutManager {

    fun syncCart(context: Context, callback: TaskCallback) {
        CartSyncHelper.syncLocalCart(context.applicationContext ?: context, callback)
    }

    fun refreshCart(context: Context, callback: TaskCallback) {
        val app = context.applicationContext ?: context
        CartSyncRequest(app, "cart").execute()
            .subscribeOn(Schedulers.io())
            .subscribe({ text ->
                if (text.isNullOrEmpty()) {
                    post { callback.onTaskCompleted("") }
                } else {
                    val answer = JSONObject(text)
                    if (answer.optString("TYPE") == "remote") {
                        CartSyncHelper.syncRemoteCart(app, answer, callback, false)
                    } else {
                        CartSyncHelper.syncLocalCart(app, callback)
                    }
                }
            }, { error -> post { callback.onTaskFailed(error.message ?: error.toString()) } })
    }

    fun resetCart(context: Context, callback: TaskCallback) {
        val app = context.applicationContext ?: context
        CartManager.getInstance(app).setCartItems(ArrayList())
        SDKUtility.getInstance(app).clearCheckOut()
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().remove("checkout_id").apply()
        refreshCart(app, callback)
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
