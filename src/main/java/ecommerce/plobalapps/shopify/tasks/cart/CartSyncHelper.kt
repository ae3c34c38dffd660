/*
 * Both public entry points run their work as a Single on the io scheduler and hand the outcome to
 * done. upload reads the version from the package-named shared preferences, sends it plus one and
 * stores what the server answers. merge builds the new line list apart from the cart, fetches
 * every referenced product in one batch, and writes the result back with a single setCartItems
 * call.
 */
package ecommerce.plobalapps.shopify.tasks.cart

import android.content.Context
import android.os.Handler
import android.os.Looper
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper
import ecommerce.plobalapps.shopify.checkout.api.Http
import ecommerce.plobalapps.shopify.checkout.cart.CartSyncRequest
import ecommerce.plobalapps.shopify.common.IDutility
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.utils.CartManager
import privaza.android.baselib.utils.CartUtils

/**
 * Keeps the signed-in customer's cart on the maker's server in step with the device's cart.
 * syncLocalCart sends the device's lines up (POST "cart/update"); syncRemoteCart merges the lines of
 * a saved cart (the "items" of a CartSyncRequest answer) into the device's cart, a line already
 * there keeping the larger quantity, and then sends the merged cart up when asked to. The version
 * the server answers with is kept under "cart_syncversion". Callbacks run on the main thread.
 */
object CartSyncHelper {

    fun syncLocalCart(context: Context, callback: TaskCallback?) {
        // Any exception thrown inside upload, including a failed request, reaches the error branch
        // and so onTaskFailed.
        Single.fromCallable { upload(context) }
            .subscribeOn(Schedulers.io())
            .subscribe({ version -> done(callback, version, null) }, { error -> done(callback, null, error) })
    }

    fun syncRemoteCart(context: Context, remote: JSONObject?, callback: TaskCallback?, sendMerged: Boolean) {
        Single.fromCallable {
            // A null remote, or one without "items", merges an empty array, which writes the
            // current lines back unchanged.
            merge(context, remote?.optJSONArray("items") ?: JSONArray())
            // With sendMerged false nothing is posted, and the remote "version" (0 when absent) is
            // passed on without being stored.
            if (sendMerged) upload(context) else remote?.optInt("version", 0) ?: 0
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ version -> done(callback, version, null) }, { error -> done(callback, null, error) })
    }

    private fun upload(context: Context): Int {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // A stored 4 sends 5; with nothing stored yet the first upload sends 1.
        val version = prefs.getInt(CartSyncRequest.KEY_VERSION, 0) + 1
        val body = CartSyncRequest.body(context, version)
        val answer = Http.postJson(Http.serverUrl(context, "cart/update"), body, Http.appHeaders())
        // If the answer has no "version", the number that was sent (5) is stored; an answer of 7
        // stores 7.
        val saved = answer.optInt("version", version)
        prefs.edit().putInt(CartSyncRequest.KEY_VERSION, saved).apply()
        return saved
    }

    private fun merge(context: Context, items: JSONArray) {
        val manager = CartManager.getInstance(context)
        val lines = ArrayList(manager.cartItems)
        val productIds = ArrayList<String>()
        for (i in 0 until items.length()) {
            val id = IDutility.plainId(items.optJSONObject(i)?.optString("product_id") ?: "")
            // Each id is collected once, so a product on two remote lines is fetched once; ids
            // that come out empty are dropped.
            if (id.isNotEmpty() && !productIds.contains(id)) productIds.add(id)
        }
        val products = HashMap<String, ProductModel>()
        if (productIds.isNotEmpty()) {
            val gids = productIds.map { IDutility.getEndPointwithID("gid://shopify/Product/", it) }
            // Results are keyed by plainId, the same form used for the lookup below.
            for (product in ProductMapper.fetchByIds(SDKUtility.getNoCacheGraphClient(), gids, null)) {
                products[IDutility.plainId(product.product_id)] = product
            }
        }
        for (i in 0 until items.length()) {
            val json = items.optJSONObject(i) ?: continue
            // Lines whose product did not come back, or whose variant toItem cannot find, are
            // skipped without error.
            val product = products[IDutility.plainId(json.optString("product_id"))] ?: continue
            val item = toItem(json, product) ?: continue
            val key = CartUtils.keyOf(item, null)
            // Two remote lines with the same key also merge: the first is added, and the second
            // can only raise its quantity.
            val index = lines.indexOfFirst { CartUtils.keyOf(it, null) == key }
            if (index >= 0) {
                // Device 2 and remote 5 gives 5; remote 1 leaves 2. Quantities are never summed.
                if (item.quantity > lines[index].quantity) lines[index].quantity = item.quantity
            } else {
                lines.add(item)
            }
        }
        manager.setCartItems(lines)
    }

    private fun toItem(json: JSONObject, product: ProductModel): ShoppingCartItem? {
        val variantId = IDutility.plainId(json.optString("variant_id"))
        val variants = product.variantList ?: return null
        val index = variants.indexOfFirst { IDutility.plainId(it.variants_Id) == variantId }
        if (index < 0) return null
        val item = ShoppingCartItem()
        item.product = product
        item.variant_id = variantId
        item.variantIndex = index
        // A missing, zero or negative quantity becomes 1.
        item.quantity = json.optInt("quantity", 1).coerceAtLeast(1)
        // An explicit JSON null leaves selling_plan_id as the new item has it.
        if (!json.isNull("selling_plan_id")) item.selling_plan_id = json.optString("selling_plan_id", null)
        val attributes = HashMap<String, String>()
        val given = json.optJSONObject("custom_attributes")
        given?.keys()?.forEach { attributes[it] = given.optString(it) }
        item.customAttributes = attributes
        return item
    }

    private fun done(callback: TaskCallback?, version: Int?, error: Throwable?) {
        if (callback == null) return
        Handler(Looper.getMainLooper()).post {
            // A null error message is reported as an empty string.
            if (error == null) callback.onTaskCompleted(version) else callback.onTaskFailed(error.message ?: "")
        }
    }
}
