package com.zalvevik.app713744883.cart

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.MainActivityContainer
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.databinding.CartIntegrationBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.databinding.ItemRecommendationBinding
import com.zalvevik.app713744883.checkout2.ItemWebViewBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.cart.CartResult
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.data.AppGlobals
import privaza.android.baselib.data.CartManager
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ObserverModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.ui.databinding.CheckboxIntegrationBinding
import privaza.android.ui.databinding.NoteIntegrationBinding
import kotlin.math.roundToInt

class ShoppingCartFragment : BaseFragment(), CartItemListener, View.OnClickListener {

    private var mShoppingCartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private var localCart: LocalCart? = null
    private var utility: Utility? = null
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var integrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var footerIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var topIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var appliedObserversIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var integrationValues: HashMap<String, String>? = null
    private var paymentAmount = 0f
    private var couponCode = ""
    private var lastCouponCode: String? = ""
    private var cartSyncing = false
    private var checkoutLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutLauncher2: ActivityResultLauncher<Intent>? = null
    private var orderAttributes: java.util.HashMap<String, String> = hashMapOf()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    private var couponSuffix: String? = ""
    private var bridgeParams = HashMap<String, String>()
    private var bottomMessage = ""
    private var bottomColor = ""
    private var isRefreshing = false

    private val couponController = ApplyCouponDialog(this)

    private lateinit var shoppingCartPageViewModel: CartViewModel

    companion object {
        var isAutoRefresh: Boolean = false

        var cartId: String = ""

        var cartActive: Boolean = false
    }

    override fun onAmountChanged(amount: Float) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHapticFeedbackOnView(view)
            }

            AppLogger.log("CarPg-add_more_favourite_listener-OnClickListener")


            val _data = JSONObject()
            _data.put("feature_name", fragmentActivity.getString(R.string.label_favorite))
            _data.put("container_id", "6")
            _data.put("favourite", true)

            val _intent = Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            _intent.putExtra("payment_amount", amount)
            _intent.putExtra("feature_details", _data.toString())
            startActivity(_intent)

            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }

    }

    override fun showApplyCouponDialog() {
        if (!couponController.isAdded) {
            couponController.show(childFragmentManager, "CarPg-")
        }
    }

    override fun onCouponApplied(coupon: String) {
        try {
            AppLogger.log("CarPg-showRemoveCouponWarningPopup")
            AlertDialog.Builder(fragmentActivity).setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert)).setMessage(coupon).setPositiveButton(android.R.string.ok) { _, _ ->
                AppGlobals.SHOW_DATE_TIME = false
                setLoading(true)
            }.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }

    }

    override fun openCheckoutUrl(couponCode: String) {
        lastCouponCode = couponCode
        this.couponCode = couponCode
        if (!TextUtils.isEmpty(couponSuffix)) {
            if (!this.couponCode.contains(couponSuffix!!)) this.couponCode = this.couponCode + couponSuffix
        }
        applyCouponToCart(this.couponCode)
    }

    private fun applyCouponToCart(ids: String) {
        val coupons: MutableList<String> = java.util.ArrayList()
        coupons.add(ids)
        shoppingCartPageViewModel.applyCoupons(localCart?.cartID, localCart, coupons)
    }

    override fun setLoading(reset: Boolean) {
        // An empty coupon list clears the coupons applied to the cart
        val coupons: MutableList<String> = java.util.ArrayList()
        if (reset) {
            AppGlobals.AUTO_APPLY_COUPON = false
        }
        shoppingCartPageViewModel.applyCoupons(localCart?.cartID, localCart, coupons)
    }

    override fun onShopifyResult(result: CartResult?, loading: Boolean) {
        shoppingCartPageViewModel.updateCart(result, localCart)
    }

    override fun trackCartItems() {
        val size = mShoppingCartItems.size
        var quantity = 0
        for (i in 0 until size) {
            val item = mShoppingCartItems[i]
            item.product.product_id
            val variantByVariantId = utility!!.getVariantByVariantId(item.variant_id, item.product.variantList)
            var price = variantByVariantId.price
            if (price <= 0.0) {
                price = variantByVariantId.original_price
            }
            analyticsLogger.addItemPrice("" + price)
            quantity += item.quantity
        }
        if (!TextUtils.isEmpty("")) {
            analyticsLogger.logViewCart(fragmentActivity, paymentAmount.roundToInt(), quantity, mShoppingCartItems.size)
        }
    }

    override fun showIntegrations(integrationViewBinding: CartIntegrationBinding) {
        integrationViewBinding.integrationsLayout.removeAllViews()
        try {
            for (i in 0 until integrationsModelArrayList!!.size) {
                val model = integrationsModelArrayList!![i]
                var view: View? = null
                when (model.type) {
                    "note" -> {
                        val noteBinding = NoteIntegrationBinding.inflate(LayoutInflater.from(requireContext()))
                        view = noteBinding.root
                        bindNoteView(noteBinding, model)
                    }

                    "text" -> view = createTextView(model)
                    "checkbox" -> {
                        val checkboxBinding = CheckboxIntegrationBinding.inflate(LayoutInflater.from(requireContext()))
                        view = checkboxBinding.root
                        bindCheckboxView(checkboxBinding, model)
                    }

                    "local_delivery" -> view = createLocalDeliveryView(model, integrationViewBinding)
                    else -> {}
                }
                if (view != null) {
                    view.tag = model
                    integrationViewBinding.integrationsLayout.addView(view)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    fun showFooterIntegrations(footerViewBinding: CartFooterBinding) {
        footerViewBinding.footerIntegrationsLayout.removeAllViews()
        var productIds = ""
        if (mShoppingCartItems.size > 0) {
            for (i in 0 until mShoppingCartItems.size) {
                if (!TextUtils.isEmpty(productIds)) {
                    productIds = "$productIds,"
                }
                productIds = productIds + mShoppingCartItems[i].product.product_id
            }
        }
        if (!TextUtils.isEmpty(productIds)) {
            try {
                shoppingCartPageViewModel.loadRecommendations(footerIntegrationsModelArrayList, productIds)
                for (i in 0 until footerIntegrationsModelArrayList!!.size) {
                    val model = footerIntegrationsModelArrayList!![i]
                    val type = model.type
                    var view: View? = null
                    when (type) {
                        "Upsell", "Related", "CrossSell", "nosto", "BoughtTogether" -> {
                            val recommendationBinding = ItemRecommendationBinding.inflate(LayoutInflater.from(requireContext()))
                            view = recommendationBinding.root
                            recommendationBinding.setModel(model)
                            recommendationBinding.progressView.visibility = View.VISIBLE
                            recommendationBinding.recyclerView.setHasFixedSize(true)
                            if ("nosto" == type) {
                                model.setDetailsObject(view)
                            } else if (AppGlobals.LimeSpot.enabled) {
                                val currentTimeMillis = System.currentTimeMillis()
                                val expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L)
                                // A new LimeSpot token is requested when the cached one is missing or expired
                                val tokenExpired: Boolean
                                if (!TextUtils.isEmpty(AppGlobals.LimeSpot.token) && currentTimeMillis < expireDate) {
                                    model.setDetailsObject(view)
                                    tokenExpired = false
                                } else {
                                    tokenExpired = true
                                }
                                if (tokenExpired && !AppGlobals.LimeSpot.tokenRequested) {
                                    AppGlobals.LimeSpot.tokenRequested = true
                                    shoppingCartPageViewModel.fetchLimeSpotToken()
                                    break
                                }
                            }
                        }

                        "hooks" -> handleHook(model)
                        "webview" -> {
                            val webViewBinding = ItemWebViewBinding.inflate(LayoutInflater.from(requireContext()))
                            view = webViewBinding.root
                            bindWebView(webViewBinding, model)
                            val observerModelArrayList: ArrayList<ObserverModel>? = model.observerModelArrayList
                            model.setDetailsObject(view)
                            if (observerModelArrayList != null && observerModelArrayList.size > 0) {
                                if (!appliedObserversIntegrationsModelArrayList!!.contains(model)) {
                                    appliedObserversIntegrationsModelArrayList!!.add(model)
                                }
                            }
                            loadIntegration(false, model)
                        }

                        else -> {}
                    }
                    if (view != null) {
                        view.tag = model
                        footerViewBinding.footerIntegrationsLayout.addView(view)
                    }
                }
                onFooterIntegrationsAdded(footerViewBinding)
            } catch (e: Exception) {
                e.message
            }
        }
    }

    fun showTopIntegrations(footerViewBinding: CartFooterBinding) {
        try {
            if (!isRefreshing) {
                if (topIntegrationsModelArrayList != null) {
                    if (topIntegrationsModelArrayList!!.size > 0) {
                        prepareTopIntegrations(footerViewBinding)
                        for (i in 0 until topIntegrationsModelArrayList!!.size) {
                            val model = topIntegrationsModelArrayList!![i]
                            var view: View? = null
                            if (model.type == "webview") {
                                val webViewBinding = ItemWebViewBinding.inflate(LayoutInflater.from(requireContext()))
                                view = webViewBinding.root
                                bindWebView(webViewBinding, model)
                                val observerModelArrayList: ArrayList<ObserverModel>? = model.observerModelArrayList
                                model.setDetailsObject(view)
                                if (observerModelArrayList != null && observerModelArrayList.size > 0) {
                                    if (!appliedObserversIntegrationsModelArrayList!!.contains(model)) {
                                        appliedObserversIntegrationsModelArrayList!!.add(model)
                                    }
                                }
                                loadIntegration(false, model)
                            }
                            addTopIntegrationView(model, view, footerViewBinding)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun notifyObservers(action: String, callback: TaskCallback?) {
        try {
            if (appliedObserversIntegrationsModelArrayList!!.size > 0) {
                for (i in 0 until appliedObserversIntegrationsModelArrayList!!.size) {
                    val model = appliedObserversIntegrationsModelArrayList!![i]
                    val observerModelArrayList = model.observerModelArrayList
                    for (j in 0 until observerModelArrayList.size) {
                        val observerModel = observerModelArrayList[j]
                        if (action.equals(observerModel.on, ignoreCase = true) && !model.isVisited || cartActive) {
                            cartActive = false
                            if (model.type == "webview") {
                                executeObserver(model, observerModel, callback)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onJsonResponse(type: String, jsonObject: JSONObject, message: String) {
        try {
            if (type == "line_item") {
                val lineItemId = jsonObject.getString("line_item_id")
                if (!TextUtils.isEmpty(lineItemId)) {
                    fragmentActivity.runOnUiThread {
                        if (mShoppingCartItems.size > 0) {
                            for (i in 0 until mShoppingCartItems.size) {
                                val item = mShoppingCartItems[i]
                                if (item.line_item_unique_id == lineItemId) {
                                    val messageObject = JSONObject()
                                    messageObject.put("message", message)
                                    if (!jsonObject.isNull("color")) {
                                        val color = jsonObject.getString("color")
                                        if (!TextUtils.isEmpty(color)) {
                                            messageObject.put("color", color)
                                        }
                                    }
                                    integrationValues?.put(item.variant_id, messageObject.toString())
                                    mCartItemListAdapter.notifyDataSetChanged()
                                    return@runOnUiThread
                                }
                            }
                        }
                    }
                }
            } else if (type == "cart") {
                val position = jsonObject.getString("position")
                if (position == "top") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorString = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorString)) {
                                val parseColor = Color.parseColor(colorString)
                                fragmentCartBinding.cartMessageText.setTextColor(parseColor)
                            }
                        }
                        fragmentCartBinding.cartMessageLayout.visibility = View.VISIBLE
                        fragmentCartBinding.cartMessageText.text = message
                    } else {
                        fragmentCartBinding.cartMessageLayout.visibility = View.GONE
                    }
                } else if (position == "bottom") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorString = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorString)) {
                                bottomColor = colorString
                            }
                        }
                        bottomMessage = message
                    } else {
                        bottomMessage = ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showWebViewDialog(url: String) {
        val dialog = Dialog(fragmentActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.webview_integrations)
        dialog.setCancelable(true)
        val webView = dialog.findViewById<WebView>(R.id.webview_1_webview)
        dialog.findViewById<DotProgressBar>(R.id.webview_1_progressBar).visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val context = requireContext()
        webView.addJavascriptInterface(
            CartWebViewBridge(
                context, orderAttributes, bottomMessage, bottomColor, fragmentActivity,
                mShoppingCartItems, this, bridgeParams, dialog
            ), "AndroidBridge"
        )
        dialog.show()
    }

    override fun openFeature(innerJsonObject: JSONObject) {
        val intent = Intent(fragmentActivity, MainActivityContainer::class.java)
        intent.putExtra("feature_details", innerJsonObject.toString())
        startActivity(intent)
    }

    private fun addToWishlist(shoppingCartItem: ShoppingCartItem) {
        onItemAdded(shoppingCartItem)
        try {
            val variantId = if (!TextUtils.isEmpty(shoppingCartItem.variant_id)) shoppingCartItem.variant_id else ""
            val manager: CartManager = CartManager.getInstance(requireContext())
            shoppingCartItem.product.selectedVariantId = variantId
            val pos = manager.indexOf(shoppingCartItem.product, variantId)
            if (pos == -1) {
                //Item is not available in the wishlist, so add.
                val bundle = Bundle()
                bundle.putString("TAG", fragmentActivity.getString(R.string.add))
                if (!TextUtils.isEmpty(variantId)) bundle.putString("VARIANT", variantId)
                bundle.putParcelable(fragmentActivity.getString(R.string.wish_list), shoppingCartItem.product as Parcelable)
                openActivityWithBundle(10, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
