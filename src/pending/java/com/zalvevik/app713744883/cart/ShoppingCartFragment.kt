package com.zalvevik.app713744883.cart

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.common.CartDataBuilder
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.CartTopBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.checkout.FragmentCommunication
import com.zalvevik.app713744883.fragments.BaseFragment
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.UserErrors
import privaza.android.baselib.utils.AppConstants
import privaza.android.baselib.utils.LocalCartHelper

class ShoppingCartFragment() : BaseFragment(), View.OnClickListener, CartItemListener {
    private var cartAdapter: CartItemListAdapter? = null
    private var paymentAmount: Float = 0f
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private var cartActivity: FragmentCommunication? = null
    private var checkoutStarted = false
    private var layoutId: String? = null
    private var imageConfig: ImageConfigModel? = null
    private lateinit var integrations: ArrayList<IntegrationsModel>
    private lateinit var footerIntegrations: ArrayList<IntegrationsModel>
    private lateinit var activeIntegrations: ArrayList<IntegrationsModel>
    private lateinit var cartKey: String
    private lateinit var checkoutHooks: HashMap<String, String>
    private lateinit var integrationLoadingStates: HashMap<String, Boolean>
    private lateinit var integrationValues: HashMap<String, String>
    private lateinit var pendingIntegrations: ArrayList<IntegrationsModel>
    private var isRefreshing = false
    private var cartDataBuilder: CartDataBuilder? = null
    private var utility: Utility? = null
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var shoppingCartPageViewModel: CartViewModel
    private var cartTopBinding: CartTopBinding? = null
    private var messenger: Messenger? = null
    private var recyclerState: Bundle? = null
    private var lastClickTime: Long = 0
    private lateinit var integrationLauncher: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher2: ActivityResultLauncher<Intent>
    private var isLoading = false
    private var isPayApprovedAction = false
    private var isCartSyncRequired = false

    // Footer view bindings
    private var viewFooterBinding: CartFooterBinding? = null
    private var cartSyncing = false
    private var cartJson : JSONObject? = null
    private var hasSellingPlan = false
    private var hasGiftCard = false
    private var hasDiscountCoupon = false
    private var sdkUtility: SDKUtility? = null
    private var isCartReady = false

    private var checkoutUrl = ""
    private var selectedPosition = -1
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var stringItems = ArrayList<String>()
    private var cartToken = ""
    private var cartTitle = ""
    private var cartLoaded = true
    private var isFirstLoad = true
    private var canCheckout = true
    private var bridgeParams = HashMap<String, String>()
    private var orderAttributes = HashMap<String, String>()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    private var cartNote = ""
    private val couponController = ApplyCouponDialog(this)
    private var couponSuffix: String? = ""
    private var discountTitle = ""
    private var discountDescription = ""
    /**
     * Registered while the fragment is being constructed, which satisfies the Activity Result API
     * rule that launchers be registered before the fragment reaches STARTED.
     */
    private val checkoutResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleCheckoutResult(result)
    }

    /**
     * When the system recreates the fragment it calls the no-argument constructor, so layoutId is
     * null in that case.
     */
    constructor(layoutId: String) : this() {
        this.layoutId = layoutId
    }

    fun getSdkUtility(): SDKUtility?{
        return sdkUtility
    }
    /**
     * Initializes cart state, helpers and activity result launchers
     */
    private fun initialize() {
        localCart = LocalCart.getInstance()
        utility = Utility.getInstance(fragmentActivity.applicationContext)
        sdkUtility = SDKUtility.getInstance(fragmentActivity.applicationContext)
        cartDataBuilder = CartDataBuilder.getInstance()
        integrationValues = HashMap()
        checkoutHooks = HashMap()
        integrationLoadingStates = HashMap()
        orderItems = ArrayList()
        orderAttributes = HashMap()
        bridgeParams = HashMap()
        pendingIntegrations = ArrayList()

        cartKey = "primary"

        // Defaults to false when the preference has never been written.
        isCartReady = sharedPreferences
            .getBoolean(fragmentActivity.getString(R.string.tag_shopify_currency), false)
        // Lets a service post messages back to this fragment; they are dispatched by CartHandler.
        messenger = Messenger(CartHandler())

        integrationLauncher = registerCartResultLauncher()

        // The result of this launch is deliberately ignored.
        checkoutLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

        // Only a result carrying login code 10 resumes checkout; any other result, or one with no
        // data, is ignored.
        checkoutLauncher2 = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.data != null) {
                val data = result.data
                // The login screen reports a completed login with code 10
                if (data!!.getIntExtra("login", 0) == 10) {
                    if (connectionDetector.isConnected()) {
                        // A known checkoutUrl resumes the checkout directly; otherwise the full
                        // checkout flow runs again, which needs utility to be set earlier in this
                        // method.
                        if (!TextUtils.isEmpty(checkoutUrl)) {
                            startCheckout(true)
                        } else {
                            proceedWithCheckout(utility!!)
                        }
                    } else {
                        showMessage(fragmentActivity.getString(R.string.check_internet))
                    }
                }
            }
        }

        // Falls back to an empty suffix when no discount tag is stored.
        couponSuffix = sharedPreferences
            .getString(fragmentActivity.getString(R.string.tag_mobile_discount), "")
    }

    /**
     * Bind checkout button click listener
     */
    private fun bindCheckoutButton() {
        fragmentCartBinding.layoutCheckout.root.apply {
            this.setOnClickListener { view ->
                handleViewEvent(view)
            }
        }
    }
    /**
     * Item whose quantity is copied from the server cart on the next successful load while
     * isCartSyncRequired is set.
     */
    private var pendingCartItem: ShoppingCartItem? = null
    /**
     * Setup view model and observe live data
     */
    private fun setupViewModel(){
        val factory = CartViewModel.Factory(CartService(requireContext()))
        // The factory is used only on first creation; later calls in the same scope return the
        // existing view model.
        shoppingCartPageViewModel = ViewModelProvider(this, factory)[CartViewModel::class.java]
        observeCartState()
        observeUserErrors()
        observeCartItemList()
        observeDiscount()
        observeCartList()
        observeDiscountResult()
        observeCouponRemoval()
        observeCheckout()
        observeCartData()
        observeCartItems2()
        observeCartItemsErrors()
    }

    /**
     * Observe cart resource updates
     */
    private fun observeCartState() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        shoppingCartPageViewModel.cartResource().observe(viewLifecycleOwner) { resource: Resource<Any> ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // SUCCESS data must be a Cart and sdkUtility must be set; otherwise this line
                    // throws.
                    val discountValue = sdkUtility?.calculateDiscountAmount(resource.data as Cart)!!
                    onCartEmpty()

                    // Auto refresh is one-shot: it is cleared after the first success and also on
                    // error or any other status.
                    if(isAutoRefresh()){
                        showMessage(getCartId())
                        setAutoRefresh(false)
                    }

                    // While a pay-approved action is in progress, the loading flag and UI refresh
                    // are left alone.
                    if(!isPayApprovedAction) {
                        isLoading = false
                        refreshCart2()
                    }

                    if (isCartSyncRequired && pendingCartItem != null) {
                        // Cleared first so the pending item is applied for only one successful
                        // load.
                        isCartSyncRequired = false
                        val cart = resource.data as Cart
                        for(item in cart.lineItems){
                            // Copies the server quantity onto the pending item by line id; if no
                            // line matches, its quantity is unchanged.
                            if(item.id == pendingCartItem?.getCartLineItemId()){
                                pendingCartItem?.setQuantity(item.quantity)
                            }
                        }
                        // The pending item is persisted and the cart refreshed only when CartPrefs
                        // is enabled; otherwise the synced quantity stays in memory only.
                        if (AppConstants.CartPrefs.enabled) {
                            sharedPreferences
                                .edit()
                                .putString(
                                    AppConstants.CartPrefs.pendingItemKey,
                                    Gson().toJson(pendingCartItem)
                                )
                                .apply()
                            refreshCart()
                        }
                    } else if(AppConstants.CartPrefs.enabled) {
                        fetchCartWithListener()
                    }
                }

                ResourceStatus.LOADING -> {
                    showCartProgress()
                }

                ResourceStatus.ERROR -> {
                    // Clears the flag so a later success does not apply a stale pending item.
                    isCartSyncRequired = false
                    // An error whose message contains "Notify" is also handled as an emptied cart
                    // before the error view is shown.
                    if(resource.message.contains("Notify")){
                        onCartEmpty()
                    }
                    LocalCartHelper.refresh(localCart)
                    hideCartViews()
                    fragmentCartBinding.layoutError.visibility = View.VISIBLE
                    setAutoRefresh(false)
                    showCartError(resource)
                }

                else -> {
                    showMessage(resource.message)
                    setAutoRefresh(false)
                }
            }
        }
    }

    /**
     * Every branch needs a cart id from localCart and throws if it is missing.
     */
    private fun showCartError(resource: Resource<Any>){
        when {
            resource.data is com.shopify.buy3.k -> {
                var resourceMessage = fragmentActivity.getString(R.string.network_Failure)
                var resourceCode = (resource.data as com.shopify.buy3.k).message!!
                // For k errors the status defaults to 500; the b_2 subtype overrides it with its
                // own value from a().
                var resourcestatus = 500

                if(resource.data is com.shopify.buy3.k.b_2) {
                    resourceMessage = fragmentActivity.getString(R.string.network_Failure)
                    resourceCode = (resource.data as com.shopify.buy3.k).message!!
                    resourcestatus = (resource.data as com.shopify.buy3.k.b_2).a()
                }

                shoppingCartPageViewModel.reportError(
                    resourceMessage,
                    localCart?.getCartID()!!,
                    "",
                    "",
                    resourcestatus,resourceCode
                )
            }

            resource.data is UserErrors -> {
                val userError = resource.data as UserErrors
                // Requires at least one field on the user error; an empty field list throws here.
                // User errors are reported with status 200.
                shoppingCartPageViewModel.reportError(
                    fragmentActivity.getString(R.string.user_errors),
                    localCart?.getCartID()!!,
                    userError.getCode().toString(),
                    userError.getField().get(0),
                    200,
                    userError.getMessage()
                )
            }

            resource.data is Exception -> {
                val exception = resource.data as Exception
                shoppingCartPageViewModel.reportError(
                    fragmentActivity.getString(R.string.exceptions),
                    localCart?.getCartID()!!,
                    "0",
                    "",
                    0,
                    exception.message.toString()
                )
            }

            else -> {
                shoppingCartPageViewModel.reportError(
                    fragmentActivity.getString(R.string.unknown_error),
                    localCart?.getCartID()!!,
                    "",
                    "",
                    200,
                    resource.data.toString()
                )
            }
        }
    }

    /**
     * Observe user errors
     */
    private fun observeUserErrors() {
        shoppingCartPageViewModel.userErrorResource().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.ERROR -> {
                    LocalCartHelper.refresh(localCart)
                    // The local cart is reloaded and persisted, then its items are republished
                    // with unsynced groups ahead of synced ones.
                    val items = mutableListOf<ShoppingCartItem>()
                    LocalCartHelper.persist(localCart)
                    localCart?.notSyncedCartItems?.values?.forEach { group ->
                        items.addAll(group)
                    }
                    localCart?.syncedCartItems?.values?.forEach { group ->
                        items.addAll(group)
                    }
                    shoppingCartPageViewModel.setCartItems(items)
                }
                else -> {}
            }
        }
    }

    /**
     * Observe cart items list
     */
    private fun observeCartItemList() {
        shoppingCartPageViewModel.cartItemsResource().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                // Success needs no action here.
                ResourceStatus.SUCCESS -> {}
                ResourceStatus.LOADING -> {
                    showCartProgress()
                }
                ResourceStatus.ERROR -> {
                    fragmentCartBinding.layoutError.visibility = View.VISIBLE
                }
                else -> {
                    showMessage(resource.message)
                }
            }
        }
    }

    /**
     * Handles messages sent from the service
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Message codes other than 10 and 43 are ignored.
            when (msg.what) {
                10 -> {
                    onWishlistMessage(msg)
                }
                43 -> {
                    onServiceMessage(msg)
                }
            }
        }
    }

    /**
     * Companion state is shared by all instances and outlives a single fragment for as long as the
     * process runs.
     */
    companion object {
        private var cartId = ""
        private var autoRefresh = false
        private var cartActive =false

        fun setAutoRefresh(autoRefresh: Boolean) {
            this.autoRefresh = autoRefresh
        }

        fun isAutoRefresh(): Boolean {
            return autoRefresh
        }

        fun setCartId(cartId: String) {
            this.cartId = cartId
        }

        fun getCartId(): String {
            return cartId
        }

        fun setCartActive(isactive: Boolean){
            this.cartActive = isactive
        }
    }
}
