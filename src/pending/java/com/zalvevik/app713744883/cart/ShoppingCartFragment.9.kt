package com.zalvevik.app713744883.cart

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.zalvevik.app713744883.MainMenuTypeThree
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.BaseActivity
import com.zalvevik.app713744883.activities.MainActivityContainer
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.checkout.ActionRequests
import ecommerce.plobalapps.shopify.checkout.CreateCheckoutTask
import ecommerce.plobalapps.shopify.checkout.UpdateCheckoutAddressTask
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.b.ClientSession
import privaza.android.baselib.b.ErrorConstants
import privaza.android.baselib.b.ErrorReportTask
import privaza.android.baselib.b.Logger
import privaza.android.baselib.c.TaskCallback
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CartItemListener {
    private var paymentAmount = 0f
    private var imageConfig: ImageConfigModel? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var cartKey: String? = null
    private var checkoutHooks: HashMap<String, String>? = null
    private var pendingIntegrations: ArrayList<IntegrationsModel>? = null
    private var checkoutPending = false
    private var cartDataBuilder: AppInfoHelper? = null
    private var cartSyncing = false
    private var sdkUtility: SDKUtility? = null
    private var isCartReady = false
    private var hasPaymentResult = false
    private lateinit var webViewRequest: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>
    private var checkoutLauncher2: ActivityResultLauncher<Intent>? = null
    private lateinit var shoppingCartPageViewModel: CartViewModel
    private var messenger: Messenger? = null
    private var lastClickTime: Long = 0
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    /**
     * Clearing cartSyncing here keeps the flag from carrying over into the next resume.
     */
    override fun onPause() {
        super.onPause()
        AppLogger.log("CarPg-onPause")
        saveRecyclerState()
        cartSyncing = false
    }

    override fun onResume() {
        super.onResume()
        // Hidden fragments in the container skip analytics and refresh.
        if (isVisible) {
            val bundle = Bundle()
            bundle.putString(
                fragmentActivity.getString(R.string.tag_analytics_cart_id),
                if (localCart == null) null else localCart!!.getCartID()
            )
            // onResume can run before the view model is assigned. The check avoids an
            // UninitializedPropertyAccessException on the lateinit property.
            if (::shoppingCartPageViewModel.isInitialized) {
                shoppingCartPageViewModel.sendScreenAnalytics(bundle)
            }
            AppLogger.log("CarPg-onResume")
            if (MainMenuTypeThree.menuPositionSelected && MainMenuTypeThree.selectedFeatureId.equals(
                    requireActivity().resources.getString(R.string.config_shop_cart),
                    ignoreCase = true
                )
            ) {
                MainMenuTypeThree.selectedFeatureId = ""
            }
            Logger.debug("onResume", "onFragmentVisible...1.$cartKey...$cartSyncing")
            // The secondary cart refreshes only once it is ready and its buyer-identity country
            // matches the selected currency's country, ignoring case. A null buyer country never
            // matches. A missing selected currency compares against "", which matches only an
            // empty buyer country.
            if (cartKey.equals("secondary")) {
                if (!isCartReady) {
                    return
                }
                var selectMarket = false
                if (localCart != null) {
                    val buyerIdentityCountryCode = localCart!!.getBuyerIdentityCountryCode()
                    if (buyerIdentityCountryCode != null) {
                        selectMarket = buyerIdentityCountryCode.equals(
                            ClientSession.clientInfo?.getSelectedCurrency()?.getCountryCode() ?: "",
                            ignoreCase = true
                        )
                    }
                }
                if (!selectMarket) {
                    return
                }
            }
            onFragmentVisible(true)
        }
    }

    private var bridgeParams = HashMap<String, String>()
    /**
     * Joins every bridgeParams message with "<br/>" for the popup, e.g. "A" and "B" give
     * "A<br/>B". The order follows HashMap iteration, not insertion. If every message is empty,
     * nothing is shown and the cart passes.
     */
    private fun validateCart(): Boolean {
        if (bridgeParams.size > 0) {
            var keys = ""
            for (key in bridgeParams.keys) {
                if (!TextUtils.isEmpty(keys)) {
                    keys += "<br/>"
                }
                keys += bridgeParams[key]
            }
            if (!TextUtils.isEmpty(keys)) {
                showValidationFailedPopup(keys, view)
                return false
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_place_order -> {
                // The haptic call is limited to API 30 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHapticFeedbackOnView(view, 16)
                }
                val timeResetInterval: Long = 1000
                // Double-tap guard: a tap within 1000 ms of the last accepted tap is dropped.
                // lastClickTime is updated only when a tap passes, so taps at 0, 600 and 1100 ms
                // run at 0 and 1100 only. elapsedRealtime is monotonic, so a change to the wall
                // clock cannot open or close this window.
                if (SystemClock.elapsedRealtime() - lastClickTime < timeResetInterval) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                // Connectivity is checked before validation, so offline users see only the
                // connection message.
                if (connectivityHelper.isConnected()) {
                    if (validateCart()) {
                        // Unavailable items block checkout before any integration check runs.
                        if (!shoppingCartPageViewModel.hasUnavailableItems()) {
                            var canProceed = true
                            // When integrations are configured, checkout waits until the adapter
                            // reports they are ready.
                            if (integrations != null) {
                                if (integrations!!.size > 0) {
                                    canProceed = mCartItemListAdapter.isReady
                                    if (!canProceed) {
                                        fragmentCartBinding.cartCount.setCount(cartItems.size + 1)
                                    }
                                }
                            }
                            if (canProceed) {
                                shoppingCartPageViewModel.placeOrder()
                            }
                        } else {
                            showValidationFailedPopup(
                                "One or more products in your cart are not available at the moment. Please remove them to continue. ",
                                view
                            )
                        }
                    }
                } else {
                    showValidationFailedPopup(
                        fragmentActivity.getString(R.string.internet_unavailble),
                        view
                    )
                }
            }
        }
    }

    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    /**
     * registerForActivityResult must be called before the fragment reaches STARTED, so this runs
     * during creation and not on demand.
     */
    private fun registerCartResultLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { data -> onPaymentResult(data) }
    }

    /**
     * Does nothing when no activity is attached. The fragment's messenger goes with the request so
     * replies can be routed back here.
     */
    fun openActivityWithBundle(msgWhat: Int, bundle: Bundle?) {
        if (activity != null) {
            val parentActivity = activity as BaseActivity?
            parentActivity!!.sendToService(msgWhat, bundle, messenger)
        }
    }

    private fun onServiceMessage(msg: Message) {
        // A service reply can arrive after the fragment is detached. Without this check,
        // fragmentActivity and requireActivity would fail.
        if (isAdded) {
            val data = msg.data
            // A reply without REQUEST_STATUS reads as false and takes the failure path.
            val success = data.getBoolean("REQUEST_STATUS")
            hideCartViews()
            if (success) {
                try {
                    var `object`: JSONObject
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.setName("Other")
                    paymentOptionsModel.setId("other")
                    `object` = JSONObject()
                    `object`.put("feature_name", fragmentActivity.getString(R.string.title_checkout))
                    `object`.put("container_id", "1")
                    val i =
                        Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
                    i.putExtra("feature_details", `object`.toString())
                    i.putExtra("payment_amount", paymentAmount)
                    i.putExtra("orderId", "0")
                    i.putExtra(fragmentActivity.getString(R.string.tag_payment_model), paymentOptionsModel)
                    i.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                    webViewRequest.launch(i)
                    // The transition is applied right after launching so the new screen slides in
                    // instead of using the default animation.
                    fragmentActivity.overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                } catch (e: Exception) {
                    ErrorReportTask(
                        activity as Context?,
                        e,
                        ErrorConstants.CLASS_TAG,
                        ErrorConstants.ERROR_TYPE,
                        javaClass.simpleName
                    )
                }
            } else {
                // On failure a popup appears only when the reply carries a message. Otherwise the
                // views are just hidden.
                if (data.containsKey(fragmentActivity.getString(R.string.message))) {
                    val message = data.getString(fragmentActivity.getString(R.string.message))
                    showValidationFailedPopup(message!!, view)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stored settings key is removed only while the setting is enabled.
        if (ClientSession.Settings.isEnabled) {
            sharedPreferences.edit().remove(ClientSession.Settings.KEY).apply()
        }
    }

    private fun runIntegration(integrationsModel: IntegrationsModel) {
        try {
            // Errors while building the payload are swallowed here, so the request still goes out
            // with whatever fields were set before the failure.
            var jsonObjectPass = cartDataBuilder!!.buildInfo(fragmentActivity.applicationContext, null)
            try {
                jsonObjectPass.put("screen", "cart")
                jsonObjectPass.put("event", integrationsModel.getEvent())
                jsonObjectPass.put(
                    "cart", cartDataBuilder!!.buildCart(
                        fragmentActivity.applicationContext,
                        cartItems,
                        integrations,
                        orderAttributes
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setIntegrationLoading(false, integrationsModel)
            // Only an "onload" event with id "POST" sends a request. Other integrations only get
            // their loading state cleared.
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent()
                        .equals("onload", ignoreCase = true) && integrationsModel.getId() == "POST"
                ) {
                    ActionRequests.Post(integrationsModel.getValue(), jsonObjectPass)
                        .execute()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<Any?> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(`object`: Any?) {
                                // The response is cast to JSONObject, so any other payload type
                                // throws here.
                                onJsonReceived(`object` as JSONObject)
                            }

                            // When the failing integration's id is in the cart and it is not
                            // required, the unavailable view is shown. Otherwise a message appears
                            // only when the device is offline. Any stored address hook is dropped
                            // either way.
                            override fun onError(e: Throwable) {
                                if (cartItemIds.size > 0) {
                                    if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartItemIds.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                            fragmentCartBinding.unavailableView.setVisibility(View.VISIBLE)
                                        } else {
                                            if (!connectivityHelper.isConnected()) {
                                                showErrorMessage(
                                                    fragmentActivity.getString(
                                                        R.string.check_internet
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                                if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                    checkoutHooks!!.remove("setCheckoutBehaviourWithAddress")
                                    pendingIntegrations!!.remove(integrationsModel)
                                }
                            }

                            override fun onComplete() {
                            }

                            // Only the first entry of "actions" is read. A
                            // setCheckoutBehaviourWithAddress call with a non-empty url stores its
                            // params JSON in checkoutHooks under the call name exactly as
                            // received. The integration is queued in pendingIntegrations only if
                            // it has observers.
                            fun onJsonReceived(jsonObject: JSONObject) {
                                setIntegrationLoading(true, integrationsModel)
                                try {
                                    var itemStatus = false
                                    val actionsArray = jsonObject.getJSONArray("actions")
                                    if (actionsArray.length() > 0) {
                                        val actionItem = actionsArray.getJSONObject(0)
                                        val call = actionItem.getString("call")
                                        if (call.equals(
                                                "setCheckoutBehaviourWithAddress",
                                                ignoreCase = true
                                            )
                                        ) {
                                            val paramsJsonObject = actionItem.getJSONObject("params")
                                            val url = paramsJsonObject.getString("url")
                                            if (!TextUtils.isEmpty(url)) {
                                                checkoutHooks!![call] = paramsJsonObject.toString()
                                                if (integrationsModel.getObserverModelArrayList() != null && integrationsModel.getObserverModelArrayList().size > 0) {
                                                    pendingIntegrations!!.add(integrationsModel)
                                                }
                                                itemStatus = true
                                            }
                                        }
                                    }
                                    // Any other response withdraws an earlier address hook and its
                                    // pending integration, so a stale checkout URL is not used.
                                    if (!itemStatus) {
                                        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                            checkoutHooks!!.remove("setCheckoutBehaviourWithAddress")
                                            pendingIntegrations!!.remove(integrationsModel)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var orderAttributes: HashMap<String, String>? = HashMap()

    /**
     * Adds entries marked isAdd and subtracts the rest, e.g. +50, +5, -10 gives 45. An empty list
     * gives 0.
     */
    fun calculateTotal(cartItems: ArrayList<ShoppingCartItem>): Float {
        val cartService = CartService(requireContext())
        var total = 0f
        val orderDetailsItemList = cartService.handleOrderDetailRequest(cartItems)
        if (orderDetailsItemList.size > 0) {
            for (i in orderDetailsItemList.indices) {
                val deduction = orderDetailsItemList[i]
                if (deduction.isAdd()) {
                    total += deduction.getAmount()
                } else {
                    total -= deduction.getAmount()
                }
            }
        }
        return total
    }
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    /**
     * Cached views belong to the destroyed hierarchy, so they are dropped here to avoid holding
     * them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    fun clearViewCache() {
        viewCache.clear()
    }

    private var checkoutUrl: String = ""
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var cartItemIds = ArrayList<String>()
    private var bottomMessage: String = ""

    private var canProceed: Boolean = true
    private var canCheckout: Boolean = true

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. what 10 carries
     * cart replies and 43 carries login replies. Other codes are ignored.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleCartMessage(msg)
                43 -> handleLoginMessage(msg)
            }
        }
    }

    /**
     * A result with no data is ignored. Branch order: a real orderId goes to the order page, then
     * a "url" extra opens the web checkout. Otherwise the checkout is updated or recreated, but
     * only while the view model is idle.
     */
    private fun onPaymentResult(result: ActivityResult) {
        if (result.data != null) {
            hasPaymentResult = true
            val intent = result.data
            var orderId: String? = ""
            if (result.getData()!!.hasExtra("orderId")) {
                orderId = result.getData()!!.getStringExtra("orderId")
            }
            // onServiceMessage launches the container with orderId "0", so "0" counts as no order
            // placed, the same as an empty or missing id.
            if (!TextUtils.isEmpty(orderId) && orderId != "0") {
                val bundle = Bundle()
                if (result.getData()!!
                        .hasExtra(fragmentActivity.getString(R.string.tag_payment_model))
                ) {
                    val model =
                        intent!!.getExtras()?.getParcelable<PaymentOptionsModel>(fragmentActivity.getString(R.string.tag_payment_model))
                    bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), model!!)
                } else {
                    val model = PaymentOptionsModel()
                    model.setName("Other")
                    model.setId("other")
                    bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), model)
                }
                bundle.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                bundle.putString("orderId", orderId)
                val i = Intent(
                    fragmentActivity.applicationContext,
                    OnePageCheckoutActivity::class.java
                )
                i.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        i.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
                    }
                }
                i.putExtra(fragmentActivity.getString(R.string.type), "checkout_type_webview")
                i.putExtra("EXTRA", bundle)
                startActivity(i)
                requireActivity().overridePendingTransition(
                    R.anim.shopify_right_in,
                    R.anim.shopify_left_out
                )
            } else if (intent!!.hasExtra("url")) { //open in webview
                val i = Intent(
                    fragmentActivity,
                    OnePageCheckoutActivity::class.java
                )
                i.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        i.putExtra(fragmentActivity.getString(R.string.integrations), integrations)
                    }
                }
                // Order attributes are forwarded only when some exist. An empty map is left out.
                if (orderAttributes != null) {
                    if (orderAttributes!!.size != 0) {
                        i.putExtra("order_attributes", orderAttributes)
                    }
                }
                val bundle = Bundle()
                val model = PaymentOptionsModel()
                model.setName("Other")
                model.setId("other")
                bundle.putParcelable(fragmentActivity.getString(R.string.tag_payment_model), model)
                bundle.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
                i.putExtra(fragmentActivity.getString(R.string.type), "checkout_type_webview")
                i.putExtra("EXTRA", bundle)
                startActivity(i)
            } else {
                if (!shoppingCartPageViewModel.isBusy) {
                    // run is inline, so the return inside it leaves onPaymentResult itself. An
                    // existing checkout gets only its address updated, and CreateCheckoutTask is
                    // skipped.
                    run {
                        if (result.data!!.getBooleanExtra(
                                "isFromPreviousMenu",
                                false
                            )
                        ) {
                            if (sdkUtility!!.checkoutNew != null) {
                                UpdateCheckoutAddressTask(
                                    -1,
                                    null,
                                    fragmentActivity,
                                    SDKUtility.getCustomer().address,
                                    "",
                                    integrations,
                                    orderAttributes,
                                    sdkUtility!!.checkoutNew
                                        .id,
                                    "Y",
                                    object : TaskCallback {
                                        override fun onTaskComplete(data: Bundle) {}
                                    }).execute()
                                return
                            }
                        }
                        CreateCheckoutTask(
                            -1, null,
                            fragmentActivity.applicationContext,
                            null,
                            false,
                            "",
                            LocalDiscountCallback(this)
                        ).execute()
                    }
                }
            }
        }
    }

    private fun onCheckoutUrlResult(result: ActivityResult) {
        showCartContent()
        // The URL is reread from the cart after the launched screen returns, because that screen
        // may have changed the cart.
        checkoutUrl = sdkUtility!!.cart.checkOutUrl
        proceedToCheckout()
    }

    companion object {
        private fun handleViewEvent(view: View) {
        }

        fun setAutoRefresh(autoRefresh: Boolean) {
            setLoginPending(autoRefresh)
        }

        fun isAutoRefresh(): Boolean {
            return isLoginPending()
        }

        fun setCartActive(isActive: Boolean) {
            setDiscountPending(isActive)
        }

        fun setCartId(session: String) {
            setPendingDiscountCode(session)
        }

        fun getCartId(): String {
            return getPendingDiscountCode()
        }

        private fun onActivityResultIgnored(result: ActivityResult) {
            // Intentionally empty
        }
    }
}
