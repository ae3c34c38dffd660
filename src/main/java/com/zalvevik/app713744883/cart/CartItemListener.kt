/*
 * Callbacks that the cart screen implements for its list adapter and coupon sheet. The adapter
 * reports removals, quantity changes, totals, coupon actions and the store's cart, and fills the
 * integration row through showIntegrations. ApplyCouponDialog uses it for haptics and to apply a
 * code.
 */
package com.zalvevik.app713744883.cart

import android.view.View
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.CartTopBinding
import com.zalvevik.app713744883.databinding.CartIntegrationBinding
import ecommerce.plobalapps.shopify.cart.CartResult
import java.util.LinkedHashMap
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ShoppingCartItem

interface CartItemListener {

    fun onCartUpdated()

    fun onAmountUpdated(amountInt: Float,footerBinding: CartFooterBinding)

    fun onAmountChanged(amountInt: Float)

    /**
     * ApplyCouponDialog passes true on a tap and on each error, and false when a valid code is
     * sent.
     */
    fun performHapticFeedbackOnView(view: View?, setPerformHapticFeedback: Boolean = false)

    fun onShopifyResult(response: CartResult?, isUpdate: Boolean)

    fun onVariantSelected(top: CartTopBinding)

    fun showMessage(msg: String)

    fun showNoInternetPopup(action: String, cartItemName: String, item: ShoppingCartItem,
                            itemPosition: Int = -1, message: String = "FROM_USER_ACTION", syncAll: Boolean = true)

    fun sendAnalyticsEvent(eventName: String, extraParams: LinkedHashMap<String, String>,
                           amountInt: Int, skuId: String, purchaseItem: Boolean)

    fun onJsonResponse(type: String, response: JSONObject, cartKey: String)

    fun onResourceResult(variantID: String, callback: TaskCallback?)

    fun onJsonReceived(response: JSONObject)

    fun onItemAdded(item: ShoppingCartItem)

    /**
     * From the adapter, newQuantity is 1 to 10, with message "FROM_USER_ACTION" and syncAll true.
     */
    fun onItemQuantityChanged(item: ShoppingCartItem, newQuantity: Int, message: String, syncAll: Boolean)

    fun setLoading(isLoading: Boolean)

    fun onCartEmpty()

    fun onItemRemoved(item: ShoppingCartItem)

    /**
     * The adapter passes the confirmation message shown when the applied code's icon is tapped,
     * not a code.
     */
    fun onCouponApplied(code: String)

    /**
     * Applies the coupon code. ApplyCouponDialog calls this after disabling the input and hiding
     * the button. The implementer must call showApplyFailure or dismissSafely to restore them.
     */
    fun openCheckoutUrl(toCheckoutUrl: String)

    fun showErrorDialog(error: String)

    fun showApplyCouponDialog()

    fun trackCartItems()

    fun showIntegrations(integrationViewBinding: CartIntegrationBinding)

    fun notifyObservers(action: String, callback: TaskCallback?)

    fun showWebViewDialog(url: String)

    fun openFeature(innerJsonObject: JSONObject)
}
