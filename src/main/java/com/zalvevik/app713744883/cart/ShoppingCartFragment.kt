/*
 * Runs the shopping cart screen. It inflates the cart layout and builds a CartViewModel whose
 * LiveData streams are observed to switch between progress, totals, empty and error views. User
 * actions from the list adapter, such as quantity changes, removals, coupons and wishlist moves,
 * arrive through CartItemListener callbacks and go back to the view model. Integrations read from
 * the cart config are drawn as notes, text fields, checkboxes, local-delivery pickers,
 * recommendation lists and WebViews, and their values collect in orderAttributes, checkoutHooks
 * and bridgeParams. The place-order button validates the cart and calls placeOrder; a SUCCESS on
 * cartCheckout calls routeCheckout, which picks web checkout, a one-page checkout, a login screen
 * or a guest login from shared preferences and the customer account setting. Screen results come
 * back through activity result launchers, and service replies come back on CartHandler through the
 * Messenger.
 */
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
import privaza.android.baselib.utils.AppData
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.zalvevik.app713744883.checkout.AnalyticsTracker
import com.zalvevik.app713744883.checkout.AppLogger
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.data.checkout.CheckoutManager
import org.json.JSONArray
import org.json.JSONException
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.PAGridLayoutManager
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.Logger
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Parcelable
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.zalvevik.app713744883.MainMenuTypeThree
import com.zalvevik.app713744883.checkout2.CartLocalDeliveryBinding
import com.zalvevik.app713744883.fragments.BuyNowDialogFragment
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.adapter.ProductListAdapter
import com.zalvevik.app713744883.checkout2.ItemWebViewBinding
import privaza.android.baselib.utils.CartManager
import privaza.android.baselib.model.ProductModel
import privaza.android.ui.databinding.UiCheckboxBinding
import privaza.android.ui.databinding.UiMaterialMidTextBinding
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.view.Gravity
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.zalvevik.app713744883.activities.LoginActivity
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity
import com.zalvevik.app713744883.checkout.AppInfoHelper
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.model.ObserverModel
import android.view.HapticFeedbackConstants
import com.zalvevik.app713744883.MyApplication
import com.zalvevik.app713744883.activities.GuestLoginActivity
import com.zalvevik.app713744883.activities.MainActivityContainer
import com.zalvevik.app713744883.checkout.CheckoutLauncher
import ecommerce.plobalapps.shopify.checkout.CheckoutTask
import ecommerce.plobalapps.shopify.checkout.DiscountRemover
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.CartHelper
import privaza.android.baselib.utils.FeatureFlags
import java.util.LinkedHashMap
import android.app.Dialog
import android.view.Window
import com.zalvevik.app713744883.databinding.CartIntegrationBinding
import com.zalvevik.app713744883.databinding.ItemRecommendationBinding
import ecommerce.plobalapps.shopify.cart.CartResult
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.utils.AppGlobals
import privaza.android.ui.databinding.CheckboxIntegrationBinding
import privaza.android.ui.databinding.NoteIntegrationBinding
import kotlin.math.roundToInt
import android.os.SystemClock
import androidx.activity.result.ActivityResult
import com.zalvevik.app713744883.activities.BaseActivity
import ecommerce.plobalapps.shopify.checkout.ActionRequests
import ecommerce.plobalapps.shopify.checkout.CreateCheckoutTask
import ecommerce.plobalapps.shopify.checkout.UpdateCheckoutAddressTask
import io.reactivex.Observer as RxObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import privaza.android.baselib.b.ClientSession
import privaza.android.baselib.utils.ErrorReportTask

/**
 * The fragment is its own click listener for the place-order button, and its own CartItemListener,
 * which the adapter and the JavaScript bridges call back into.
 */
class ShoppingCartFragment() : BaseFragment(), View.OnClickListener, CartItemListener {
    private var cartAdapter: CartItemListAdapter? = null

    /**
     * Set by onAmountUpdated. It is sent as the "payment_amount" extra with every checkout, login
     * and dialog launch, so those screens see the amount the cart footer last reported.
     */
    private var paymentAmount: Float = 0f  // Payment amount
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    /**
     * The host activity cast in onCreateView. updateCartBadge calls refreshCartCount on it after
     * each sync so the host's count matches the list.
     */
    private var cartActivity: FragmentCommunication? = null
    private var checkoutStarted = false  // Flag to check if checkout has started
    /**
     * Given by the secondary constructor. When the no-argument constructor is used,
     * setUpCartAdapter reads "layout_id" from the shop cart config, using the isInitialized check
     * to tell the two cases apart.
     */
    private lateinit var layoutId: String
    private var imageConfig: ImageConfigModel? = null
    /**
     * Filled from config.object2 in readCartResponse. showIntegrations renders it, and every
     * checkout, login and payment-result intent sends it along when it has at least one entry.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null  // List of integrations
    /**
     * Filled from config.object1. showFooterIntegrations renders it into the footer binding after
     * recommendations for the cart's product ids have been requested.
     */
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null  // Footer integrations
    /**
     * Filled from config.object4. showTopIntegrations renders its webview entries, and
     * onVariantSelected redraws it as text views into the top binding.
     */
    private var activeIntegrations: ArrayList<IntegrationsModel>? = null  // Top section integrations
    /**
     * initialize sets it to "primary", and the "typeOfCart" argument may replace it. The value
     * "secondary" changes where continue-shopping goes and makes onResume check the market first.
     */
    private var cartKey: String? = null  // Key identifying the type of cart
    /**
     * Maps an action name or hook event to its value. Only the "setCheckoutBehaviourWithAddress"
     * key matters to callers: when present, the whole map is sent as the "hooks" extra to the
     * checkout and login screens.
     */
    private lateinit var checkoutHooks: HashMap<String, String>
    /**
     * Holds one entry per integration_id listed in cartItemIds. updateCheckoutVisibility shows the
     * checkout layout only when every stored value is true.
     */
    private lateinit var integrationLoadingStates: HashMap<String, Boolean>
    /**
     * Maps a line item's variant_id to a JSON string with "message" and optional "color".
     * onJsonResponse fills it, and the adapter receives this same map instance.
     */
    private lateinit var integrationValues: HashMap<String, String>
    /**
     * Holds integrations with observers whose POST response installed a
     * setCheckoutBehaviourWithAddress hook. An integration is removed again whenever that hook is
     * dropped.
     */
    private lateinit var pendingIntegrations: ArrayList<IntegrationsModel>
    /**
     * When true, showTopIntegrations draws nothing.
     */
    private var isRefreshing: Boolean = false
    private var cartDataBuilder: CartDataBuilder? = null

    private var utility: Utility? = null  // Utility instance for cart operations

    private var localCart: LocalCart? = null  // Local cart instance
    private lateinit var fragmentCartBinding: FragmentCartBinding  // Binding for cart layout
    private lateinit var shoppingCartPageViewModel: CartViewModel  // ViewModel for managing cart data
    private var cartTopBinding: CartTopBinding? = null
    /**
     * The reply channel passed to BaseActivity.sendServiceRequest by openActivityWithBundle. Its
     * CartHandler receives the service's answers.
     */
    private var messenger: Messenger? = null
    private var recyclerState: Bundle? = null
    /**
     * Time of the last accepted place-order tap, in elapsedRealtime milliseconds, used by
     * onClick's one-second debounce.
     */
    private var lastClickTime: Long = 0
    private lateinit var integrationLauncher: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher2: ActivityResultLauncher<Intent>
    private var isLoading = false
    /**
     * While true, a successful cart load leaves isLoading and the list as they are and does not
     * call refreshCartView.
     */
    private var isPayApprovedAction = false
    /**
     * Set together with pendingCartItem by the remove and quantity callbacks. The next cart
     * SUCCESS consumes it by copying the server quantity onto the pending item; an ERROR clears
     * it.
     */
    private var isCartSyncRequired = false
    private lateinit var viewFooterBinding: CartFooterBinding  // Binding for cart footer layout
    /**
     * True from syncCart until updateCartBadge. clearCartViews also sets it, and onPause resets
     * it.
     */
    private var cartSyncing: Boolean = false  // Flag to check if cart is being synced
    /**
     * The "reviews" object from the cart UI config. ProductListAdapter receives it for each
     * recommendation list.
     */
    private var cartJson : JSONObject? = null
    /**
     * onAmountUpdated recomputes it from the items' selling_plan_id. When true, the gift card
     * section stays hidden and openWebCheckout always adds the elements_json block.
     */
    private var hasSellingPlan = false

    /**
     * Read from the config key named by has_gift_card. The gift card layout is shown only when no
     * item has a selling plan.
     */
    private var hasGiftCard = false  // Flag to check if gift card is available
    private var hasDiscountCoupon = false  // Flag to check if discount coupon is available
    private var sdkUtility: SDKUtility? = null
    /**
     * Read from the preference keyed by tag_shopify_currency. A secondary cart reloads on resume
     * only when it is true, and it is one of the conditions that let recommendation products be
     * updated against the cart.
     */
    private var isCartReady = false
    /**
     * Filled from the stored checkout's web URL in routeCheckout. After a login result, a
     * non-empty value restarts the web checkout with elements; an empty value re-runs
     * proceedWithCheckout instead.
     */
    private var checkoutUrl: String = ""
    private var selectedPosition = -1
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var stringItems = ArrayList<String>()
    private var cartToken = ""
    private var cartTitle = ""
    /**
     * Handed to the adapter when the adapter is built. Later calls to setCartLoaded change only
     * this field.
     */
    private var cartLoaded = true
    private var isFirstLoad = true
    /**
     * Taken from the "show" flag of the original-price config, defaulting to true, and handed to
     * the adapter.
     */
    private var canCheckout = true
    /**
     * Shared by reference with the WebView bridges. validateCart treats every non-empty value in
     * it as a message that blocks checkout.
     */
    private var bridgeParams = HashMap<String, String>()
    /**
     * Integration values keyed by IntegrationsModel.id, filled by the checkbox, time-slot and
     * bridge code. It is sent as "order_attributes" only when it is non-empty.
     */
    private var orderAttributes = HashMap<String, String>()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    /**
     * Starts as the config "title" when integrations exist. After that, every keystroke in a note
     * integration overwrites it.
     */
    private var cartNote = ""

    /**
     * A dialog fragment shown through childFragmentManager. The discount observers dismiss it
     * after a successful apply and tell it when an apply fails.
     */
    private val couponController = ApplyCouponDialog(this@ShoppingCartFragment)
    /**
     * Read from the preference keyed by tag_mobile_discount. openCheckoutUrl appends it to entered
     * codes, and observeDiscountResult uses it for its payment-method check.
     */
    private var couponSuffix: String? = ""
    private var discountTitle = ""
    private var discountDescription = ""
    /**
     * Registered in a property initializer, so it exists from construction. initialize assigns it
     * to webViewRequest, which gives every web checkout launch the same result handler,
     * onPaymentResult.
     */
    private val checkoutResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onPaymentResult(result)
    }

    /**
     * Lets the host pass the item layout id directly, so setUpCartAdapter does not need to read it
     * from config.
     */
    constructor(layoutId: String) : this() {
        this.layoutId = layoutId
    }

    /**
     * Returns null until initialize has run in onCreateView.
     */
    fun getSdkUtility(): SDKUtility?{
        return sdkUtility
    }
    /**
     * Initializes cart state, helpers and activity result launchers
     */
    private fun initialize() {
        // Every helper below is a process-wide instance, so state such as the stored checkout and
        // local discount is shared with other screens that use the same helpers.
        localCart = LocalCart.getInstance()
        utility = Utility.getInstance(activity.applicationContext)
        sdkUtility = SDKUtility.getInstance(activity.applicationContext)
        cartDataBuilder = CartDataBuilder.getInstance()
        integrationValues = HashMap()
        checkoutHooks = HashMap()
        integrationLoadingStates = HashMap()
        orderItems = ArrayList()
        orderAttributes = HashMap()
        bridgeParams = HashMap()
        pendingIntegrations = ArrayList()

        // The default comes before readArguments, which may replace it with the "typeOfCart"
        // argument.
        cartKey = "primary"

        isCartReady = sharedPreferences
            .getBoolean(activity.getString(R.string.tag_shopify_currency), false)
        // Handler() takes the looper of the current thread. Since this runs from onCreateView on
        // the main thread, service replies are handled on the main thread.
        messenger = Messenger(CartHandler())

        // Its results go to the same onPaymentResult handler as the web checkout.
        integrationLauncher = registerCartResultLauncher()
        // The web checkout's result (payment) comes back to onPaymentResult.
        webViewRequest = checkoutResultLauncher

        // Its results are ignored. It becomes loginFavRequest, the login launched before moving an
        // item to the wishlist, so after that login the user has to repeat the move.
        checkoutLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

        // Becomes loginRequest. It handles the login screens that routeCheckout and openLogin open
        // before checkout.
        checkoutLauncher2 = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.data != null) {
                val data = result.data
                // The login screen reports a completed login with code 10
                if (data!!.getIntExtra("login", 0) == 10) {
                    // A completed login resumes checkout only when the device is online; offline,
                    // a message is shown and nothing is retried.
                    if (networkChecker.isConnected()) {
                        if (!TextUtils.isEmpty(checkoutUrl)) {
                            startCheckout(true)
                        } else {
                            proceedWithCheckout(utility!!)
                        }
                    } else {
                        showMessage(activity.getString(R.string.check_internet))
                    }
                }
            }
        }

        // Aliases the launchers under the names openLogin, onItemRemoved and openWebCheckout use,
        // so these assignments must run before any of those methods.
        loginRequest = checkoutLauncher2
        loginFavRequest = checkoutLauncher

        // An empty preference leaves the suffix empty, and then openCheckoutUrl sends codes
        // unchanged.
        couponSuffix = sharedPreferences
            .getString(activity.getString(R.string.tag_mobile_discount), "")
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
     * The line item whose latest server quantity is copied back after a remove or quantity change.
     * Its line id is matched against Cart.lineItems ids.
     */
    private var pendingCartItem: ShoppingCartItem? = null
    /**
     * Setup view model and observe live data
     */
    private fun setupViewModel(){
        // CartService needs a Context, so the factory is built here. The provider is scoped to
        // this fragment, so the same view model survives configuration changes.
        val factory = CartViewModel.Factory(CartService(requireContext()))
        shoppingCartPageViewModel = ViewModelProvider(this, factory)[CartViewModel::class.java]
        // Every observer below is registered with viewLifecycleOwner, so observers stop when the
        // view is destroyed and are registered again by the next onCreateView.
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
        // The SUCCESS branch expects resource.data to be a Cart, because it is cast both for the
        // discount calculation and for the pending-item sync.
        shoppingCartPageViewModel.cartResource().observe(viewLifecycleOwner) { resource: Resource<Any> ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    val discountValue = sdkUtility?.calculateDiscountAmount(resource.data as Cart)!!
                    // onCartEmpty switches to the empty view only when CartManager holds no items,
                    // so it is called on every success.
                    onCartEmpty()

                    // An auto refresh shows the stored cart id once and then clears the shared
                    // flag, so only the first success after the flag is set shows it.
                    if(isAutoRefresh()){
                        showMessage(getCartId())
                        setAutoRefresh(false)
                    }

                    if(!isPayApprovedAction) {
                        isLoading = false
                        refreshCartView()
                    }

                    // Both the flag and the pending item are needed. The pending item's quantity
                    // is replaced by the server line whose id matches getCartLineItemId; when no
                    // line matches, for example after a removal, the quantity is left unchanged.
                    if (isCartSyncRequired && pendingCartItem != null) {
                        isCartSyncRequired = false
                        val cart = resource.data as Cart
                        for(item in cart.lineItems){
                            if(item.id == pendingCartItem?.getCartLineItemId()){
                                pendingCartItem?.setQuantity(item.quantity)
                            }
                        }
                        // With CartPrefs enabled, the updated pending item is saved as Gson JSON
                        // under pendingItemKey before the checkout task refreshes the cart.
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
                    // The pending sync is dropped on error, so a later unrelated success cannot
                    // copy quantities onto a stale item.
                    isCartSyncRequired = false
                    // Error messages containing "Notify" also run the empty-cart check before the
                    // error layout is shown.
                    if(resource.message.orEmpty().contains("Notify")){
                        onCartEmpty()
                    }
                    // The local cart is reloaded before the views are hidden, so a retry starts
                    // from the stored state and not from the failed response.
                    LocalCartHelper.refresh(localCart)
                    hideCartViews()
                    fragmentCartBinding.layoutError.visibility = View.VISIBLE
                    setAutoRefresh(false)
                    showCartError(resource)
                }

                else -> {
                    showMessage(resource.message.orEmpty())
                    setAutoRefresh(false)
                }
            }
        }
    }

    /**
     * Turns resource.data into reportError arguments by type: a GraphError gives status 500 and
     * its message, and an HttpError keeps its own statusCode; UserErrors give their code, first
     * field and status 200; an Exception gives code "0" and status 0; anything else gives its
     * toString with status 200. For example, an HttpError with statusCode 404 is reported with
     * status 404 and the network failure category. Every branch reads localCart's cart id with !!.
     */
    private fun showCartError(resource: Resource<Any>){
        when {
            resource.data is com.shopify.buy3.GraphError -> {
                var resourceMessage = activity.getString(R.string.network_Failure)
                var resourceCode = (resource.data as com.shopify.buy3.GraphError).message!!
                // For GraphError errors the status defaults to 500; the HttpError subtype overrides it with
                // its own statusCode.
                var resourcestatus = 500

                if(resource.data is com.shopify.buy3.GraphError.HttpError) {
                    resourceMessage = activity.getString(R.string.network_Failure)
                    resourceCode = (resource.data as com.shopify.buy3.GraphError).message!!
                    resourcestatus = (resource.data as com.shopify.buy3.GraphError.HttpError).statusCode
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
                shoppingCartPageViewModel.reportError(
                    activity.getString(R.string.user_errors),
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
                    activity.getString(R.string.exceptions),
                    localCart?.getCartID()!!,
                    "0",
                    "",
                    0,
                    exception.message.toString()
                )
            }

            else -> {
                shoppingCartPageViewModel.reportError(
                    activity.getString(R.string.unknown_error),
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
        // On ERROR the local cart is reloaded and persisted, then not-synced groups followed by
        // synced groups are flattened into one list and pushed back, so the list shows what is
        // stored locally rather than the rejected server state. Other statuses are ignored.
        shoppingCartPageViewModel.userErrorResource().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.ERROR -> {
                    LocalCartHelper.refresh(localCart)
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
        // SUCCESS does nothing here because list content arrives through cartListResult. LOADING
        // only turns on progress, and ERROR reveals the error layout without hiding anything else.
        shoppingCartPageViewModel.cartItemsResource().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {}
                ResourceStatus.LOADING -> {
                    showCartProgress()
                }
                ResourceStatus.ERROR -> {
                    fragmentCartBinding.layoutError.visibility = View.VISIBLE
                }
                else -> {
                    showMessage(resource.message.orEmpty())
                }
            }
        }
    }

    /**
     * Handles messages sent from the service
     */
    inner class CartHandler : Handler() {
        /**
         * Code 10 answers the wishlist request sent by addToWishlist, and code 43 answers the
         * checkout request sent by proceedWithCheckout. Messages with any other code are ignored.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> {
                    handleWishlistMessage(msg)
                }
                43 -> {
                    onServiceMessage(msg)
                }
            }
        }
    }

    /**
     * Companion members are shared by every instance and outlive any one fragment, so values such
     * as cartId and autoRefresh persist across screen recreation within the process.
     */
    companion object {
        private var cartId = ""
        private var autoRefresh = false
        /**
         * When true, notifyObservers dispatches the first webview observer it checks, whatever the
         * action or visited state, and then clears the flag.
         */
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

        /**
         * Static entry points that forward to the given instance, so code holding only a fragment
         * reference can call the private setters.
         */
        fun setCartLoaded(fragment: ShoppingCartFragment, loaded: Boolean) {
            fragment.setCartLoaded(loaded)
        }

        fun updateCartBadge(fragment: ShoppingCartFragment) {
            fragment.updateCartBadge()
        }
        var isLoginPending: Boolean = false
        var pendingDiscountCode: String = ""
        private var cartChanged: Boolean = false
        var isCartUpdated = false
        var cartNotice: String = ""
        var isCheckoutPending = false
        /**
         * Evaluates a hook by injecting JSON data into the WebView's JavaScript context.
         * The action string decides whether the response is handled or only marks the integration as visited.
         */
        private fun evaluateHook(
            integrationsModel: IntegrationsModel,
            fragment: ShoppingCartFragment,
            observerModel: ObserverModel,
            callback: TaskCallback?

        ) {
            // Get WebView from integration view
            val webView: WebView? = (integrationsModel.detailsObject as? View)
                ?.findViewById(R.id.webview_1_webview)
            // Build hook data structure
            val data = fragment.buildHookData(integrationsModel)
            // The payload always serializes to at least "{}", so this check only skips the hook
            // when the built JSON is empty as text.
            if (!TextUtils.isEmpty(data.toString())) {
                // Get action from observer model
                var action = observerModel.action
                // process according to the action tag
                if (action.contains("jsonData")) {
                    // A "jsonData" action is treated as a script template. For example,
                    // "javascript:onCart(jsonData)" becomes "onCart({\"json_data\":{…}})". The
                    // "javascript:" prefix is removed because evaluateJavascript takes a bare
                    // script, and the script's return value is passed to handleHookResponse.
                    fragment.showCartContent()
                    action = action.replace("jsonData", data.toString())
                        .replace("javascript:", "")
                    webView!!.evaluateJavascript(action) { response: String? ->
                        try {
                            // evaluateJavascript delivers its result on the main thread.
                            // Exceptions from handling the response are caught and printed, so a
                            // malformed reply does not end the callback with a crash.
                            fragment
                                .handleHookResponse(integrationsModel, callback, response!!, observerModel)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } else if (action.contains("all_data")) {
                    // The model is marked visited before the script runs. notifyObservers checks
                    // !isVisited, so this model is not dispatched again for a matching action
                    // until bindWebView resets the flag.
                    integrationsModel.isVisited = true
                    action = action.replace("all_data", data.toString()).replace("javascript:", "")
                    // The script's return value is ignored, and the callback only marks the
                    // integration as loaded.
                    webView!!.evaluateJavascript(action) { _: String? ->
                        fragment.setIntegrationLoading(true, integrationsModel)

                    }
                }
            }
        }
        private fun dismissDialog2(di: DialogInterface, which: Int) {

            di.dismiss()
        }

        // Retries the cart action that failed while the device was offline.
        private fun handleDialogAction(
            actionButton: String,
            fragment: ShoppingCartFragment,
            shoppingCartItem: ShoppingCartItem,
            quantity: Int,
            fromUserAction: String,
            notifyServer: Boolean,
            di: DialogInterface,
            which: Int,
        ) {
            // The offline popup's retry button calls the callback named for each label: "move to
            // favorites" calls onItemRemoved (the wishlist move), "remove" calls onItemAdded
            // (which removes the line from the cart), and "update" calls onItemQuantityChanged
            // with the saved arguments. Any other label only dismisses the dialog.
            when (actionButton) {
                "move to favorites" -> {
                    fragment.onItemRemoved(shoppingCartItem)
                }

                "remove" -> {
                    fragment.onItemAdded(shoppingCartItem)
                }

                "update" -> {
                    fragment.onItemQuantityChanged(shoppingCartItem, quantity, fromUserAction, notifyServer)
                }
            }
            di.dismiss()
        }
        private fun handleViewEvent(view: View) {
        }

        private fun onActivityResultIgnored(result: ActivityResult) {
            // Intentionally empty
        }
    }

    /**
     * Assigned in onCreateView to the same binding object as fragmentCartBinding. The integration
     * and hook code uses this name.
     */
    private lateinit var cartBinding: FragmentCartBinding

    private var isRefreshPending: Boolean = false
    /**
     * Lets observeDiscountResult run its payment-method check once per load when the applied
     * option is not selected. A discount removal resets it.
     */
    private var isCartLoaded: Boolean = false

    private fun observeCartItems2() {
        // LOADING starts the progress bar, and ERROR only ends it through updateCartBadge.
        shoppingCartPageViewModel.getCartItems().observe(viewLifecycleOwner) { resource ->

            when (resource.status) {

                ResourceStatus.LOADING -> {
                    syncCart()
                }

                ResourceStatus.SUCCESS -> {
                    // With an empty cart id there is no server cart yet. Any items are pushed to
                    // the list directly, and an empty result clears the stored checkout. With a
                    // cart id, the items are loaded against that cart. A null cart id takes
                    // neither branch.
                    if (localCart?.cartID?.isEmpty() == true) {
                        if (resource.data!!.isNotEmpty()) {
                            shoppingCartPageViewModel.setCartItems(resource.data)
                        } else {
                            resetCheckout()
                        }
                    } else if (localCart?.cartID != null) {
                        shoppingCartPageViewModel.loadCartItems(resource.data!!, localCart?.cartID)
                    }
                }

                ResourceStatus.ERROR -> {
                    updateCartBadge()
                }
                else -> {
                    showMessage(resource.message.orEmpty())
                }
            }
        }
    }

    private fun observeCartItemsErrors() {
        // ERROR passes the attached item-level errors, which must be non-null, back to the view
        // model. Every other status is ignored.
        shoppingCartPageViewModel.getCartItemsError().observe(viewLifecycleOwner) { resource ->
            when(resource.status) {
                ResourceStatus.ERROR -> {
                    shoppingCartPageViewModel.setCartErrors(resource.data!!)
                }
                else -> {}
            }
        }
    }

    private fun observeDiscount() {
        // A successful discount changes the totals, so the stored checkout is cleared and the
        // totals are recomputed. A cart refresh also runs when cartRefreshEnabled is set.
        shoppingCartPageViewModel.getDiscountCart().observe(viewLifecycleOwner) { resource ->

            when (resource.status) {

                ResourceStatus.LOADING -> {
                    syncCart()
                }

                ResourceStatus.SUCCESS -> {
                    sdkUtility?.calculateDiscountAmount((resource.data as Cart)) !!
                    updateCartBadge()
                    loadCartTotals()
                    resetCheckout()
                    if (AppData.Settings.cartRefreshEnabled) {
                        refreshCart()
                    }
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    resetCheckout()
                    showCartError(resource)
                }
                else -> {
                    updateCartBadge()
                }

            }
        }
    }

    private fun observeCartList() {
        // cartItems is the same list instance the adapter holds, so it is cleared and refilled in
        // place and never replaced. Clearing before the status check leaves the list empty after
        // EMPTY and ERROR.
        shoppingCartPageViewModel.cartListResult.observe(viewLifecycleOwner) { resource ->
            cartItems.clear()
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    updateCartBadge()
                    loadCartTotals()
                    resource.data?.let {
                        cartItems.addAll(it)
                        // The adapter sees the refilled list only after this notification, because
                        // it keeps its reference to the same list.
                        mCartItemListAdapter.notifyDataSetChanged()
                    }
                    showCartContent()
                }
                ResourceStatus.EMPTY -> {
                    updateCartBadge()
                    if (isAdded) {
                        showEmptyView(
                            activity.getString(R.string.shopping_cart_is_empty),
                            activity.getString(R.string.continue_shopping)
                        )
                    }
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    if (isAdded) {
                        showEmptyView(
                            activity.getString(R.string.shopping_cart_is_empty),
                            activity.getString(R.string.continue_shopping)
                        )
                    }
                }
                else -> {}
            }
        }
    }

    private fun observeDiscountResult() {
        // The badge update runs before the status check, so the progress bar ends for every
        // status.
        shoppingCartPageViewModel.discountApplyResult.observe(viewLifecycleOwner) { resource ->
            updateCartBadge()
            when (resource.status) {

                ResourceStatus.SUCCESS -> {
                    val checkoutConfig = Cart.getConfig()
                    val discount = sdkUtility?.calculateDiscountAmount((resource.data as Cart)) !!

                    // A removal clears the saved config, the global discount code, the local
                    // discount and the stored checkout. It then re-applies the config saved before
                    // clearing, with false, and resets isCartLoaded so the next unselected success
                    // runs its check again.
                    if (resource.message.orEmpty().contains("removed")) {
                        Cart.setConfig(null)
                        AppData.discountCode = ""

                        sdkUtility?.setLocalDiscount(null)
                        resetCheckout()

                        if (checkoutConfig != null) {
                            shoppingCartPageViewModel.applyDiscount(checkoutConfig, false)
                        }
                        isCartLoaded = false

                    } else {
                        val cart = resource.data!! as Cart
                        // Only the first option is examined, so the Cart must carry at least one
                        // option here.
                        val cartDiscount = cart.options[0]

                        // A selected option with a positive discount is treated as applied: the
                        // coupon dialog closes, the code is stored and the cart is refreshed. A
                        // selected option whose discount is zero only passes its label to the view
                        // model. Both cases then re-apply the current config with true.
                        if (cartDiscount.selected) {
                            if(discount > 0.0F) {
                                couponController.dismissSafely()
                                AppData.discountCode = cartDiscount.label
                                resetCheckout()
                                refreshCart()
                                sdkUtility?.setLocalDiscount(null)
                            }else{
                                AppData.discountCode = cartDiscount.label
                                shoppingCartPageViewModel.setDiscountCode(cartDiscount.label)
                            }
                            shoppingCartPageViewModel.applyDiscount(Cart.getConfig(), true)

                        } else if (!isCartLoaded) {
                            isCartLoaded = true

                            // With a coupon suffix, the stored shipping method is compared with
                            // the saved payment method name plus the suffix, ignoring case. For
                            // example, name "Card" and suffix "_app" open the notice dialog when
                            // the shipping method contains "CARD_APP". Otherwise only the badge
                            // and totals are refreshed.
                            if (!TextUtils.isEmpty(couponSuffix)) {
                                val disC = sdkUtility?.shippingMethod.orEmpty()
                                val payC = paymentMethod + couponSuffix
                                if (disC.contains(payC, ignoreCase = true)) {
                                    openNoticeDialog(paymentMethod)
                                } else {
                                    syncProfile()
                                }

                            } else {
                                syncProfile()
                            }
                        } else {
                            syncProfile()
                        }
                    }

                    // This refresh runs after either branch, so with cartRefreshEnabled a selected
                    // positive discount refreshes the cart twice.
                    if (AppData.Settings.cartRefreshEnabled) {
                        refreshCart()
                    }
                }

                ResourceStatus.ERROR -> {
                    couponController.showApplyFailure()
                    showCartError(resource)
                }
                else -> {
                    couponController.showApplyFailure()
                    showCartError(resource)
                }
            }
        }
    }

    /**
     * Reports the invalid coupon with status 200 against the cart id, then clears all coupons and
     * turns off auto apply through setLoading(true).
     */
    private fun applyCouponError(){
        couponController.showApplyFailure()
        val cat = activity.getString(R.string.invalid_coupon_code)
        val action = activity.getString(R.string.msg_apply_coupon_failure)
        shoppingCartPageViewModel.reportError(cat,localCart?.cartID!!,"","",200,action)
        setLoading(true)
    }

    private fun observeCouponRemoval() {
        // A successful removal closes the dialog, re-applies the current config and clears the
        // stored checkout before refreshing. An error also empties the stored discount code and
        // clears the coupon list.
        shoppingCartPageViewModel.couponRemovalResult.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }

                ResourceStatus.SUCCESS -> {
                    couponController.dismissSafely()
                    val cc = Cart.getConfig()
                    shoppingCartPageViewModel.applyDiscount(cc, true)
                    resetCheckout()
                    refreshCart()
                }

                ResourceStatus.ERROR -> {
                    couponController.showApplyFailure()
                    setLoading(true)
                    AppData.discountCode = ""
                }
                else -> {
                    updateCartBadge()
                }
            }
        }
    }

    private fun observeCheckout() {
        // LOADING starts the progress bar. SUCCESS refreshes the badge and totals, then hands over
        // to routeCheckout.
        shoppingCartPageViewModel.cartCheckout.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {

                ResourceStatus.LOADING -> {
                    syncCart()
                }

                ResourceStatus.SUCCESS -> {
                    updateCartBadge()
                    loadCartTotals()
                    routeCheckout() // the checked cart goes on to checkout
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    val data = resource.data
                    val err = data?.checkoutError
                    when(err) {
                        // These three validation errors show the view model's message in a
                        // blocking popup and report it with status 0. The message must be
                        // non-null.
                        CheckoutError.UN_SYNCED_ITEM_AVAILABLE,
                        CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE,
                        CheckoutError.ZERO_QUANTITY_PRESENT -> {
                            val errMsg = resource.message
                            showValidationFailedPopup(errMsg!!, view)
                            val cat = activity.getString(R.string.user_errors)
                            shoppingCartPageViewModel.reportError(cat,localCart?.cartID!!,"","",0,resource.message)
                        }
                        CheckoutError.CHECKOUT_ERROR -> {
                            // A CHECKOUT_ERROR is reported only when the attached data is an
                            // Exception with a message; otherwise the observer returns without
                            // reporting.
                            val e: Exception = resource.data?.data as? Exception ?: return@observe
                            e.message?.let { msg ->
                                val cat1 = activity.getString(R.string.exceptions)
                                shoppingCartPageViewModel.reportError(cat1,localCart?.cartID!!,"","",0,msg)
                            }
                        }
                        else -> {}
                    }
                }
                else -> {
                    updateCartBadge()
                }
            }
        }
    }
    private var bundle: Bundle? = null
    private var isMainActivityContainer: Boolean = false
    private var savedBundle: Bundle? = null
    private lateinit var checkoutHelper: CartTopBinding  // Binding for cart top layout

    /**
     * Cleared in onDestroyView and by the retry button of the empty view.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var pagePosition = -1  // Position of the current page in the view pager
    /**
     * Integrations whose integration_id is in this list gate checkout through
     * integrationLoadingStates. When their POST fails and they are not required, the unavailable
     * view is shown.
     */
    private var cartItemIds = ArrayList<String>()  // Restricted action ids from the cart configuration
    /**
     * Read from the price config's "show" flag. The local canProceed in onClick is a separate
     * variable.
     */
    private var canProceed: Boolean = true  // Whether the price is shown
    private var isBillingRequired: Boolean = true  // Whether the discount percentage is shown

    // <editor-fold desc="CART PAGE STATE OBSERVERS">

    // Observe the bundle data of the view model
    private fun observeCartData() {
        // Any non-null bundle from the view model re-runs checkout routing with the current
        // Utility.
        shoppingCartPageViewModel.bundleData.observe(viewLifecycleOwner) { bundle ->
            if (bundle != null) {
                val utility = utility!!
                proceedWithCheckout(utility)
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="CART REFRESH AND RECYCLERVIEW STATE">

    // Refresh the cart view with updated data
    private fun refreshCartView() {
        // The scroll position is saved first, so rebuilding the adapter later can restore it
        // through restoreRecyclerState.
        try {
            saveRecyclerState()

            localCart?.let { cart ->
                cart.getCartTotal()?.let { total ->
                    updateTotals(total.toFloat())
                }
            }

            // cartChanged is set by the add, remove and quantity callbacks. The "cart_update"
            // notification goes to the webview observers once per change and then the flag is
            // cleared.
            if (cartChanged) {
                notifyObservers("cart_update", null)
                cartChanged = false
            }

            when {
                // A "product_id" argument means the screen was opened after adding a product, so a
                // confirmation message is shown.
                super.getArguments() != null && requireArguments().containsKey("product_id") -> {
                    showMessage(activity.getString(R.string.added_to_your_bag))
                }

                super.getArguments() != null && requireArguments().containsKey("product_id") -> {
                    showMessage(activity.getString(R.string.no_quantity))
                }
            }

            // Footer integrations are drawn only when configured. When none are configured, the
            // footer layout's visibility is left as it was.
            if (!footerIntegrations.isNullOrEmpty()) {
                viewFooterBinding.footerIntegrationsLayout.visibility = View.VISIBLE
                showFooterIntegrations(viewFooterBinding)
            }

            // Top Section
            if (!activeIntegrations.isNullOrEmpty()) {
                fragmentCartBinding.topSectionLayout.visibility = View.VISIBLE
                // The footer binding is passed because top integrations whose position is neither
                // above_total_view nor above_line_items are placed in the footer container.
                showTopIntegrations(viewFooterBinding)
            } else {
                fragmentCartBinding.topSectionLayout.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // </editor-fold>

    private fun setupRecyclerView() {
        // A single-column grid behaves like a vertical list. The overlay is brought to the front
        // so it draws above the list.
        val recyclerLayoutManager = PAGridLayoutManager(activity, 1)
        fragmentCartBinding.cartRecyclerView.layoutManager = recyclerLayoutManager
        fragmentCartBinding.overlayLayout.bringToFront()
        fragmentCartBinding.actionButton.setOnClickListener(this)
    }

    private fun readArguments() {
        // Each key is optional. A missing "typeOfCart" keeps the "primary" default that initialize
        // set.
        super.getArguments()?.let { args ->
            if (args.containsKey("typeOfCart")) {
                cartKey = args.getString("typeOfCart")
            }
            Logger.log(
                "oCreate",
                "onFragmentVisible...." + cartKey + "..." + cartSyncing
            )

            // Extract page position if available
            if (args.containsKey("page_position")) {
                pagePosition = args.getInt("page_position")
            }

            // Extract container type flag
            if (args.containsKey("is_MainActivityContainer")) {
                isMainActivityContainer = args.getBoolean("is_MainActivityContainer", false)
            }
        }
    }

    /**
     * Each "show" flag is true when its config object is absent or the key is null, and false only
     * when the config says so. A JSON error stops the remaining reads and keeps the values already
     * set.
     */
    private fun loadCartConfig() {
        try {
            // Load image configuration if exists
            AppConfig.clientBasicInfo?.let{
                it.imageConfigModel?.let { imgModel -> imageConfig = imgModel }
            }


            AppConfig.productListingConfig?.let{

                // Read percentage display configuration
                it.percentageConfigJsonObject?.let { jsonConfig ->
                    isBillingRequired = if (!jsonConfig.isNull("show")) {
                        jsonConfig.getBoolean("show")
                    } else true
                }

                // Read original price display configuration
                it.originalPriceConfigJsonObject?.let { jsonConfig ->
                    canCheckout = if (!jsonConfig.isNull("show")) {
                        jsonConfig.getBoolean("show");
                    } else true
                }

                // Read price display configuration
                it.priceConfigJsonObject?.let { jsonConfig ->
                    canProceed = if (!jsonConfig.isNull("show")) {
                        jsonConfig.getBoolean("show")
                    } else true
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackCartScreen() {
        var cartActivityId=activity.getString(R.string.tag_analytics_cart)
        appUtils.trackScreen(cartActivityId,getActivity())
    }

    // <editor-fold desc="CART LOADING FROM SERVER">
    /**
     * Fetch cart from server and display it
     */
    private fun loadCart() {
        // Logged-in users with useShopifyCart fetch the server cart directly. Every other online
        // case submits the locally stored items. Offline, the empty view appears with a try-again
        // label, and that button only clears the view cache.
        if (networkChecker.isConnected()) {
            if (utility!!.IsUserLoggedIn()) {
                if (AppConfig.FeatureFlags.useShopifyCart) {
                    fetchCartWithCallback()
                }else submitCartItems()
            } else submitCartItems()
        }else {
            if (isAdded) {
                showEmptyView(
                    activity.getString(R.string.internet_unavailble),
                    activity.getString(R.string.try_again))
            }
        }
    }

    private fun submitCartItems() {
        // Work is done when there is at least one unsynced or synced group or a non-empty cart id.
        // Otherwise the empty view is shown. A null cart id skips everything, including the empty
        // view.
        if (localCart?.getNotSyncedCartItems()?.size!! > 0
            || localCart?.getSyncedCartItems()?.size!! > 0
            || localCart?.getCartID()?.length!! > 0) {
            localCart?.let {
                it.getCartID()?.let { cartId ->
                    val cartItems = ArrayList<ShoppingCartItem>()
                    localCart?.getNotSyncedCartItems()?.values?.let {
                        for (list in it) {
                            cartItems.addAll(list)
                        }
                    }
                    localCart?.getSyncedCartItems()?.values?.let {
                        for (list in it) {
                            cartItems.addAll(list)
                        }
                    }
                    // Without a cart id, useShopifyCart always syncs to the server. Otherwise
                    // shouldSyncItems decides between syncing and a local add. With a cart id the
                    // same decision is made, and the local add carries that id.
                    if (cartId.isEmpty()) {
                        if (AppConfig.FeatureFlags.useShopifyCart) {
                            shoppingCartPageViewModel.syncItems(cartItems)
                        }else{
                            if (shoppingCartPageViewModel.shouldSyncItems(cartItems))
                                shoppingCartPageViewModel.syncItems(cartItems)
                            else
                                shoppingCartPageViewModel.addLocalItems(cartItems)
                        }
                    } else {
                        if (shoppingCartPageViewModel.shouldSyncItems(cartItems))
                            shoppingCartPageViewModel.syncItems(cartItems)
                        else
                            shoppingCartPageViewModel.addLocalItemsWithCart(
                                cartItems,
                                localCart?.getCartID()
                            )
                    }
                }
            }
        } else if (isAdded) {
            showEmptyView(
                activity.getString(R.string.shopping_cart_is_empty),
                activity.getString(R.string.continue_shopping)
            )
        }
    }

    /**
     * Fetch cart from server using CheckoutManager with callback
     */
    private fun fetchCartWithCallback() {
        // The empty layout is hidden before the request, and both outcomes update the badge and
        // redraw, so the screen does not stay on the progress view when the refresh fails.
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
        showCartContent()
        CheckoutManager.refreshCart(activity.applicationContext, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                updateCartBadge() // Update the cart badge
                refreshCartView() // Refresh the cart view
            }

            override fun onTaskFailed(response: Any) {
                updateCartBadge() // Update the cart badge
                refreshCartView() // Refresh the cart view
            }
        })
    }
    // </editor-fold>

    // <editor-fold desc="CART REFRESH FROM SERVER">

    /**
     * Reset the cart using CheckoutManager
     */
    private fun fetchCartFromServer() {
        CheckoutManager.resetCart(activity.applicationContext, SilentTaskCallback())
    }

    private fun fetchCartWithListener() {
        // Starts a server refresh whose result is ignored. It runs after each successful cart load
        // when CartPrefs is enabled.
        CheckoutManager.refreshCart(activity.applicationContext, EmptyTaskCallback())
    }
    // </editor-fold>

    // <editor-fold desc="FRAGMENT LIFECYCLE">

    /**
     * Inflate the layout for this fragment
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppLogger.log("CarPg-onCreateView")

        // Cast the fragment activity to FragmentCommunication interface
        cartActivity = activity as FragmentCommunication

        // Inflate the layout XML file
        fragmentCartBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.shopping_cart_page_36,
            container,
            false
        )

        // cartBinding and fragmentCommunication are aliases of objects set just above. The
        // integration code uses cartBinding, and the empty view's button uses
        // fragmentCommunication.
        cartBinding = fragmentCartBinding
        fragmentCommunication = cartActivity!!

        // Initialize view binding for footer section
        viewFooterBinding = CartFooterBinding.inflate(
            LayoutInflater.from(requireContext()), container, false
        )

        // Initialize view binding for top section
        checkoutHelper = CartTopBinding.inflate(
            LayoutInflater.from(requireContext()), container, false
        )

        // <editor-fold desc="FRAGMENT INITIALIZATION CHAIN">

        readCartResponse()
        // readCartResponse runs first so integrations, coupon flags and the cart note exist before
        // the adapter is built. initialize must run before setupViewModel and setUpCartAdapter,
        // since both use utility and sdkUtility from it.
        initialize()
        setupRecyclerView()
        readArguments()
        loadCartConfig()
        setupViewModel()
        setUpCartAdapter()
        bindCheckoutButton()
        trackCartScreen()

        // </editor-fold>

        return fragmentCartBinding.root
    }
    // </editor-fold>

    private fun readCartResponse() {
        // GetConfigHandler returns up to four parts: object3 is the UI JSON, object2 the main
        // integrations, object1 the footer integrations and object4 the top integrations. Each
        // part is optional.
        Logger.log("CardRelatedData", "CardRelatedData ")
        val defaultConfig = GetConfigHandler(
            activity,
            activity.getString(R.string.cart),
            JSONObject()
        ).getConfig()

        // Without an attached fragment, nothing from the config is applied and every flag keeps
        // its default.
        if (isAdded) {
            // UI Data
            var jsonObject: JSONObject? = null
            if (defaultConfig?.object3 != null) {
                try {
                    jsonObject = defaultConfig.object3 as JSONObject
                    Logger.logDebug("CardRelatedData", "CardRelatedData $jsonObject")
                    try {
                        if (jsonObject.has(activity.getString(R.string.has_discount_coupon))) {
                            hasDiscountCoupon = jsonObject.getBoolean(
                                activity.getString(R.string.has_discount_coupon)
                            )
                        }
                        if (jsonObject.has(activity.getString(R.string.has_gift_card))) {
                            hasGiftCard = jsonObject.getBoolean(
                                activity.getString(R.string.has_gift_card)
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // The ids arrive as a string that holds a JSON array, so the string is parsed
                    // again. An empty array keeps the previous list.
                    if (jsonObject.has("restricted_action_ids")) {
                        val  cartItemIdsJson = jsonObject.getString("restricted_action_ids")

                        val  jsonArray  = JSONArray(cartItemIdsJson)
                        if (jsonArray.length() > 0) {
                            cartItemIds = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                cartItemIds.add(jsonArray.getString(i))
                            }
                        }
                    }

                    // The reviews object is kept for the recommendation adapters. A one-element
                    // list of it is turned into the metafield identifiers that products are
                    // requested with.
                    if (!jsonObject.isNull("reviews")) {
                        // Store reviews object for later use
                        cartJson = jsonObject.getJSONObject("reviews")
                        cartJson?.let { reviewsJson ->
                            val arrayList = ArrayList<JSONObject>()
                            arrayList.add(reviewsJson)
                            // Extract metafield identifiers from reviews data
                            metafieldIdentifiers = AnalyticsTracker.getMetafieldIdentifiers(arrayList)
                        }
                    }

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // Integrations
            defaultConfig?.let { config ->
                config.object2?.let { integrationsData ->
                    integrations = integrationsData as ArrayList<IntegrationsModel>
                    // The cart note is taken from the UI JSON's title only when at least one main
                    // integration exists, so it depends on object3 having been read above.
                    if(integrations!!.size>0){
                        if (jsonObject!!.has(activity.getString(R.string.title))) {
                            try {
                                cartNote = jsonObject.getString(
                                    activity.getString(
                                        R.string.title
                                    )
                                )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // 1st integration area
                config.object1?.let {
                    footerIntegrations = it as ArrayList<IntegrationsModel>
                }
            }

            // Top Section Integrations
            defaultConfig?.object4?.let { topSection ->
                activeIntegrations = topSection as ArrayList<IntegrationsModel>
                // Shows the top section only when the config's top list has entries.
                if (activeIntegrations?.size!! > 0) {
                    fragmentCartBinding.topSectionLayout.visibility = View.VISIBLE
                } else {
                    fragmentCartBinding.topSectionLayout.visibility = View.GONE
                }
            }?:run {
                // When the config has no top part, a list from an earlier read is emptied and the
                // section hidden, so old top integrations are not drawn again.
                activeIntegrations?.let {
                    it.clear()
                    fragmentCartBinding.topSectionLayout.visibility = View.GONE
                }
            }
        }
    }
    /**
     * Show the cart list and notify the view model
     */
    private fun showCartProgress() {
        // The list stays visible while the view model reports loading.
        fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
        shoppingCartPageViewModel.showLoading()
    }
    private var isDiscountPending: Boolean = false
    private var isLoginPending: Boolean = false
    private var pendingAction: String? = null
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var arguments2: Bundle? = null
    private lateinit var integrationViewBinding: CartTopBinding


    /**
     * onJsonResponse updates these for the "bottom" position. The adapter and the bridges get
     * whatever the values are when they are created.
     */
    private var bottomMessage: String = ""
    private var bottomColor: String = ""

    private fun setUpCartAdapter() {
        // If the config has no "layout_id", getString throws and the whole setup is skipped,
        // leaving no adapter on the list.
        try {
            if (!::layoutId.isInitialized) {
                val tempJsonObject = utility!!.getConfig(requireActivity().getString(R.string.config_shop_cart))
                layoutId = tempJsonObject.getString("layout_id")
            }
            // cartItems and integrationValues are passed by reference, so later in-place changes
            // followed by notifyDataSetChanged reach the adapter without rebuilding it.
            mCartItemListAdapter = CartItemListAdapter(
                cartItems,
                bottomMessage,
                bottomColor,
                this,
                integrationValues,
                canCheckout,
                cartLoaded,
                hasDiscountCoupon,
                requireContext(),
                sdkUtility!!,
                activeIntegrations,
                footerIntegrations,
                integrations,
                cartNote,
                viewFooterBinding,
                checkoutHelper,
                layoutId
            )
            fragmentCartBinding.cartRecyclerView.adapter = mCartItemListAdapter
            fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
            this.restoreRecyclerState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun restoreRecyclerState() {
        // arguments2 is null until saveRecyclerState has run once, so the first setup does not
        // restore a position.
        arguments2?.let {
            val state = it.getParcelable<Parcelable>("recycler_state")
            val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(state)
            }
        }
    }

    private fun saveRecyclerState() {
        // A new Bundle each time keeps only the latest scroll state. The !! requires the list to
        // have a layout manager, which setupRecyclerView sets.
        arguments2 = Bundle()
        val stateParcelable = fragmentCartBinding.cartRecyclerView.layoutManager?.onSaveInstanceState()!!
        arguments2?.putParcelable("recycler_state", stateParcelable)
    }

    override fun onCartUpdated() {
        trackCartScreen2()
    }

    private fun trackCartScreen2() {
        try {
            // The analytics payload names the cart feature and the screens action, with the
            // platform macro sent alongside. Failures are printed and not passed on.
            val analyticsObject = JSONObject()
            val featureName = activity.getString(R.string.tag_analytics_cart)
            analyticsObject.put(activity.getString(R.string.tag_analytics_feature_name), featureName)
            analyticsObject.put(
                activity.getString(R.string.tag_analytics_action),
                activity.getString(R.string.tag_analytics_screens)
            )
            val macros = HashMap<String, String>()
            macros[activity.getString(R.string.tag_analytics_macro_platform)] =
                activity.getString(R.string.tag_analytics_macro_value_platform)
            utility!!.sendAnalytics(macros, analyticsObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every time the fragment becomes visible, the cart is loaded again. The menu's cart flag is
     * cleared when no checkout has started.
     */
    fun onFragmentVisible(visibility: Boolean) {
        Logger.d("OnResume", "onFragmentVisible...$pendingAction.....$visibility")
        if (visibility) {
            loadCart()
            if (checkoutStarted.not())
                if (MainMenuTypeThree.cartFlag) {
                    MainMenuTypeThree.cartFlag = false
                }
        }
    }

    private fun createLocalDeliveryView(
        model: IntegrationsModel,
        integrationViewBinding: CartTopBinding
    ): View {
        // The date field opens a picker seeded from selected_display_date. The time field opens a
        // single-choice list built from the time list the model holds when this view is created.
        val cartLocalDeliveryBinding =
            CartLocalDeliveryBinding.inflate(LayoutInflater.from(requireContext()))
        val cartLocalDeliveryModel =
            model.detailsObject as CartLocalDeliveryModel
        cartLocalDeliveryBinding.setModel(cartLocalDeliveryModel)
        val displayDate = cartLocalDeliveryModel.selected_display_date

        cartLocalDeliveryBinding.deliveryDateText.setOnClickListener {
            showDatePicker(
                displayDate,
                cartLocalDeliveryBinding,
                cartLocalDeliveryModel,
                integrationViewBinding,
                model
            )
        }

        val timeArray = cartLocalDeliveryModel.timeListArrayList
        cartLocalDeliveryBinding.deliveryTimeText.setOnClickListener {
            showTimePicker(
                timeArray,
                cartLocalDeliveryModel,
                this,
                cartLocalDeliveryBinding,
                model
            )
        }

        return cartLocalDeliveryBinding.root
    }

    /**
     * Opens time picker dialog for local delivery
     */
    private fun showTimePicker(
        timeArray: ArrayList<String>?,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        fragment: ShoppingCartFragment,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        model: IntegrationsModel
    ) {
        // The preselected row is -1, meaning none, when no time is stored. indexOfFirst also gives
        // -1 when the stored time matches no entry.
        val selectedPosition = when {
            TextUtils.isEmpty(cartLocalDeliveryModel.selected_time) -> -1
            else -> timeArray!!.indexOfFirst { it == cartLocalDeliveryModel.selected_time }
        }

        fragment.showTimeChoices(
            timeArray,
            selectedPosition,
            cartLocalDeliveryBinding,
            cartLocalDeliveryModel,
            model
        )
    }

    private fun showTimeChoices(
        timeArray: ArrayList<String>?,
        selectedPosition: Int,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        model: IntegrationsModel
    ) {
        // A !! here means a model without a time list cannot open the chooser.
        val items = timeArray!!.toTypedArray<CharSequence>()

        val alertDialogBuilder = AlertDialog.Builder(
            activity,
            android.R.style.Theme_Material_Light_Dialog_Alert
        )

        alertDialogBuilder.setSingleChoiceItems(items, selectedPosition) { dialog, item ->
            onTimeSelected(timeArray, cartLocalDeliveryModel, cartLocalDeliveryBinding, model, this, dialog, item)
        }
        alertDialogBuilder.create().show()
    }

    private fun onTimeSelected(
        timeArray: ArrayList<String>?,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        model: IntegrationsModel,
        fragment: ShoppingCartFragment,
        dialog: DialogInterface,
        item: Int
    ) {
        val timeSelected = timeArray!![item]
        // Every "to" in the slot becomes "and". For example, "10:00 to 12:00" is stored as "10:00
        // and 12:00", and the attribute becomes "<selected_date> between 10:00 and 12:00".
        val time = timeSelected.replace("to", "and")

        // Choosing the time already stored only closes the dialog, so the attribute is not
        // rewritten.
        if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_time) || time != cartLocalDeliveryModel.selected_time) {
            cartLocalDeliveryBinding.deliveryTimeText.setText(time)
            cartLocalDeliveryModel.selected_time = time

            val deliveryTime = "${cartLocalDeliveryModel.selected_date} between $time"
            model.value = deliveryTime
            // The combined date and time is what checkout receives, under the integration's id in
            // orderAttributes.
            fragment.orderAttributes!![model.id] = deliveryTime

            // Clear error if exists
            if (!TextUtils.isEmpty(cartLocalDeliveryBinding.deliveryTimeInputLayout.error)) {
                cartLocalDeliveryBinding.deliveryTimeInputLayout.isErrorEnabled = false
                cartLocalDeliveryBinding.deliveryTimeInputLayout.error = null
                cartLocalDeliveryBinding.deliveryTimeText.setTextColor(
                    ContextCompat.getColor(fragment.activity, R.color.black)
                )
            }
        }
        dialog.dismiss()
    }

    private fun showDatePicker(
        displayDate: String?,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        integrationViewBinding: CartTopBinding,
        model: IntegrationsModel
    ) {
        // The picker opens on today unless a stored display date can be parsed.
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        // The stored display date has the form year/month/day
        if (!TextUtils.isEmpty(displayDate)) {
            try {
                val dateParts = displayDate!!.split("/")
                if (dateParts.size == 3) {
                    year = Integer.parseInt(dateParts[0])
                    // The stored month is 1-based and Calendar months are 0-based, so a stored
                    // month of 3 becomes index 2. A parse failure keeps today's values.
                    month = Integer.parseInt(dateParts[1]) - 1
                    day = Integer.parseInt(dateParts[2])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val datePickerDialog =
            DatePickerDialog(
                activity,
                { picker, pickerYear, pickerMonth, pickerDay ->
                    onDateSelected(
                        cartLocalDeliveryModel,
                        cartLocalDeliveryBinding,
                        this,
                        integrationViewBinding,
                        model,
                        picker,
                        pickerYear,
                        pickerMonth,
                        pickerDay
                    )
                },
                year,
                month,
                day
            )

        // minDate is set one second before now, so today stays selectable while earlier days are
        // blocked.
        datePickerDialog.datePicker.minDate = (System.currentTimeMillis() - 1000)
        datePickerDialog.show()
    }

    private fun onDateSelected(
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        fragment: ShoppingCartFragment,
        integrationViewBinding: CartTopBinding,
        model: IntegrationsModel,
        view: DatePicker,
        pickerYear: Int,
        pickerMonth: Int,
        pickerDay: Int
    ) {
        // Format the selected date
        val calendar = GregorianCalendar(Locale("en"))
        // Both strings are built in English whatever the device locale. The display form is
        // year/month/day with a 1-based month. The full form is weekday, short month, day and
        // year, ending with a space.
        calendar.set(view.year, view.month, view.dayOfMonth)

        val monthFormat =
            SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.time)

        val selectedDate = "$pickerYear/${pickerMonth + 1}/$pickerDay"

        // Picking the date already stored does nothing, so the chosen time survives.
        if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_display_date) ||
            cartLocalDeliveryModel.selected_display_date != selectedDate
        ) {

            val fullDate =
                SimpleDateFormat("EEE", Locale.ENGLISH).format(calendar.time) +
                        " $monthFormat $pickerDay $pickerYear "

            cartLocalDeliveryBinding.deliveryDateText.setText(selectedDate)
            cartLocalDeliveryModel.selected_date = fullDate
            cartLocalDeliveryModel.selected_display_date = selectedDate

            // The time-slot observer is registered before applyIntegration is called, so its
            // LOADING state is seen and the progress bar appears.
            fragment.observeCartState(integrationViewBinding, cartLocalDeliveryBinding)

            val integrationModel = model

            fragment.shoppingCartPageViewModel
                .applyIntegration(integrationModel)
            // The time field loses its drawable and is disabled, and the stored time, the
            // attribute and the model value are cleared, so a slot from the previous date cannot
            // be submitted.
            cartLocalDeliveryBinding.deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            cartLocalDeliveryBinding.deliveryTimeText.isEnabled = false

            // Reset time once date changes
            cartLocalDeliveryModel.selected_time = ""

            if (fragment.orderAttributes!!.containsKey(integrationModel.id)) {
                fragment.orderAttributes!!.remove(integrationModel.id)
            }

            integrationModel.value = ""

            // Clear old time slots
            cartLocalDeliveryModel.timeListArrayList?.let { timeList ->
                if (timeList.isNotEmpty())
                    timeList.clear()
            }
        }
    }

    private fun handleWishlistMessage(m: Message) {
        try {
            val bundle = m.data
            val isSuccess = bundle.getBoolean("REQUEST_STATUS")

            // On success, an "ID" of -1 gives the adding message and any other id gives the
            // removal message. A failed request shows nothing.
            if (isSuccess) {
                val entityId = bundle.getInt("ID")
                if (entityId != -1)
                    showMessage(resources.getString(R.string.remove_from_wishlist))
                else
                    showMessage(resources.getString(R.string.adding_to_wishlist))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeCartState(
        integrationViewBinding: CartTopBinding,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding
    ) {

        // Earlier observers are removed first. Without this, every new date pick would add another
        // observer and redraw the top section once per earlier pick.
        shoppingCartPageViewModel.getTimeSlots().removeObservers(viewLifecycleOwner)
        shoppingCartPageViewModel
            .getTimeSlots()
            .observe(viewLifecycleOwner) { res ->

                when (res.status) {

                    ResourceStatus.LOADING -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = true
                    }

                    ResourceStatus.SUCCESS -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = false
                        // A successful slot load redraws the top integrations from
                        // activeIntegrations.
                        onVariantSelected(integrationViewBinding)
                    }

                    ResourceStatus.ERROR -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = false

                        // Offline errors redraw the top integrations as on success and skip the
                        // message. Online errors show the message when it is non-empty, which
                        // requires it to be non-null.
                        if (!networkChecker.isConnected()) {
                            onVariantSelected(integrationViewBinding)
                            return@observe
                        }

                        val message = res.message!!
                        if (message.isNotEmpty()) {
                            showMessage(message)
                        }
                    }

                    else -> {}
                }
            }
    }

    private fun updateCheckoutVisibility() {
        val loadingStates = integrationLoadingStates
        if (loadingStates != null && loadingStates.size > 0) {
            // all() is true only when every tracked integration has reported true. For example,
            // {A: true, B: false} hides the checkout layout until B reports true.
            val isIntegrated = loadingStates.entries.all { it.value }
            updateFooter()
            fragmentCartBinding.checkoutLayout.isVisible = isIntegrated
        } else
            updateFooter()

    }

    /**
     * Opens the checkout dialog with the cart's order attributes, hooks and integrations.
     */
    private fun openNoticeDialog(isLogin: String) {

        // The parameter is sent under the is_user_loged_in key. observeDiscountResult passes the
        // saved payment method name as that value.
        val dialog = BuyNowDialogFragment()
        val args = Bundle()
        // Attributes, hooks and integrations are added only when present, the same rule the
        // checkout intents follow.
        if (orderAttributes!!.size != 0) {
            args.putSerializable(
                "order_attributes",
                orderAttributes as Serializable
            )
        }
        args.putString(
            "source_screen",
            activity.getString(R.string.tag_analytics_cart)
        )
        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable(
                "hooks",
                checkoutHooks as Serializable
            )
        }

        if (integrations != null && integrations!!.size > 0)
            args.putSerializable(activity.getString(R.string.integrations), integrations as Serializable)

        args.putBoolean(activity.getString(R.string.tag_is_from_buy_now), false)
        args.putFloat("payment_amount", paymentAmount)
        args.putString(activity.getString(R.string.is_user_loged_in), isLogin)

        dialog.arguments = args
        dialog.show(activity.supportFragmentManager, dialog.tag)
    }

    private fun updateFooter() {
        // Hides both the bottom layout and the bottom bar. updateTotals shows the bottom layout
        // again.
        fragmentCartBinding.bottomLayout.visibility = View.GONE
        fragmentCartBinding.bottomBar.root.visibility = View.GONE
    }
    private lateinit var fragmentCommunication: FragmentCommunication
    private var isInitialized: Boolean = true
    /**
     * When true, continue-shopping finishes the activity instead of switching the host to the home
     * tab.
     */
    private var isStandalone: Boolean = false
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var handler: CartHandler
    private var repository: CartViewModel? = null
    private var arguments: Bundle? = null
    lateinit var apiUtils: SDKUtility
    private var cartId: String = ""
    var autoRefresh: Boolean = false
    private var cartProperties = HashMap<String, String>()

    private fun showCartContent() {
        // The progress layout stays visible with a transparent background, since 0 is fully
        // transparent in ARGB.
        fragmentCartBinding.cartLayout.visibility = View.VISIBLE
        fragmentCartBinding.progressLayout.root.visibility = View.VISIBLE
        fragmentCartBinding.progressLayout.root.setBackgroundColor(0)
    }



    private fun bindCheckbox(checkboxBinding: UiCheckboxBinding, model: IntegrationsModel) {
        // The label is rendered as HTML and its links are made clickable. The legacy fromHtml call
        // covers API levels below N.
        checkboxBinding.label.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                model.label,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(model.label)
        checkboxBinding.label.movementMethod = LinkMovementMethod.getInstance()
        // A non-empty stored value shows the box as checked.
        if (!TextUtils.isEmpty(model.value)) checkboxBinding.checkbox.isChecked = true
        checkboxBinding.checkbox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                if (!TextUtils.isEmpty(model.default_values)) {
                    model.value = model.default_values
                    orderAttributes!![model.id] = model.default_values
                } else {
                    if (orderAttributes!!.containsKey(model.id)) orderAttributes!!.remove(
                        model.id
                    )
                    model.value = "DO_NOT_TRACK"
                }
            } else {
                if (orderAttributes!!.containsKey(model.id)) orderAttributes!!.remove(
                    model.id
                )
                model.value = ""
            }
        }
        // Tapping the label flips the box, which fires the same change listener as tapping the box
        // itself.
        checkboxBinding.label.setOnClickListener { checkboxBinding.checkbox.isChecked = !checkboxBinding.checkbox.isChecked }
    }

    private fun bindTextField(textBinding: UiMaterialMidTextBinding, model: IntegrationsModel) {
        textBinding.editText.hint = model.label
        textBinding.editText.setText(model.value)
        textBinding.editText.addTextChangedListener(ErrorClearingTextWatcher(textBinding, model))
        // While the field has focus, the parent is asked not to intercept touches, so dragging
        // scrolls the field's text and not the cart list. An ACTION_SCROLL event hands
        // interception back and is consumed.
        textBinding.editText.setOnTouchListener { v, event ->
            if (textBinding.editText.hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    private fun createIntegrationView(model: IntegrationsModel): View {
        val context = activity as Context
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt()
        )
        textView.layoutParams = layoutParams
        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            model.label, Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(model.label)
        // detailsObject is read as an Int here. A positive value turns on ReadMoreHelper's
        // collapsed text with a view-more link, passing the value twice with the label.
        if (model.detailsObject as Int > 0) ReadMoreHelper(requireContext()).setExpandText(
            textView, model.detailsObject as Int, activity.getString(R.string.view_more), model.label, model.detailsObject as Int
        )
        return textView
    }

    /**
     * Shows message like   [This is a sample text] with button like [continue shopping]
     */
    fun showEmptyView(message: String, actionButton: String) {
        // All content sections are hidden before the empty layout appears. updateTotals reverses
        // these visibilities.
        if (this.isAdded) {
            try {
                fragmentCartBinding.itemsLayout.visibility = View.GONE
                fragmentCartBinding.priceLayout.visibility = View.GONE
                fragmentCartBinding.checkoutLayout.visibility = View.GONE
                fragmentCartBinding.integrationsLayout.visibility = View.GONE
                fragmentCartBinding.footerLayout.visibility = View.GONE
                fragmentCartBinding.emptyCartLayout.visibility = View.VISIBLE // updateTotals hides it
                fragmentCartBinding.emptyLayout.visibility = View.VISIBLE

                fragmentCartBinding.emptyView.actionButton.text = actionButton
                fragmentCartBinding.emptyView.messageText.text = message
                // The continue-shopping label also empties the cart: the fragment's list and
                // CartManager's stored cart are cleared and the adapter is redrawn. Any other
                // label, such as try again, leaves the items in place.
                if (actionButton == activity.getString(R.string.continue_shopping)) {
                    cartItems.clear()
                    CartManager.clearCart(localCart)
                    mCartItemListAdapter.notifyDataSetChanged()
                    if ("bag".equals("cart", true))
                        fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_empty_cart_1)
                    else
                        fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_empty_cart)
                } else {
                    fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_arrow)
                }
                fragmentCartBinding.emptyView.actionButton.setOnClickListener { vView ->
                    performHapticFeedbackOnView(vView)
                    try {
                        if (actionButton == activity.getString(R.string.continue_shopping)) {
                            // Continue shopping workflow
                            AppLogger.log("CarPg-shopNowButton-setOnClickListener")
                            // A secondary cart asks the host to open home with its cart key, and
                            // the primary cart asks it to switch to the home tab. A standalone
                            // screen finishes the activity instead.
                            if (cartKey == "secondary") {
                                if (!isStandalone) {
                                    (fragmentCommunication).onFeatureSelected(
                                        activity.getString(R.string.config_shop_home),
                                        cartKey
                                    )
                                } else {
                                    activity.finish()
                                }
                            } else {
                                if (!isStandalone) {
                                    (fragmentCommunication).onFeatureSelected(
                                        activity.getString(R.string.config_shop_home),
                                        "change_tab_to_home"
                                    )
                                } else {
                                    activity.finish()
                                }
                            }
                        } else {
                            // Any label other than continue shopping only clears the view cache.
                            clearViewCache()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun observeCartItems(footerBinding: CartFooterBinding) {
        shoppingCartPageViewModel
            .getIntegrationProducts()
            .observe(
                viewLifecycleOwner,
                Observer { resource ->
                    when (resource.status) {
                        ResourceStatus.SUCCESS -> {
                            try {
                                // Each pair holds a product list and its integration. The
                                // integration's view is read from detailsObject, which
                                // showFooterIntegrations set.
                                for (pair in resource.data!!) {
                                    if (pair.first == null || pair.first?.size ?: 0 <= 0) {
                                        (pair.second.detailsObject as View?)?.let { enableAddToCenter ->
                                            footerBinding.integrationsContainer.removeView(enableAddToCenter)
                                        }
                                        continue
                                    }
                                    (pair.second.detailsObject as View?)?.let {
                                        val viewHorizontalRecyclerView =
                                            it.findViewById<RelativeLayout>(
                                                R.id.cart_horizontal_scroll_products_relativeLayout
                                            )
                                        viewHorizontalRecyclerView.visibility = View.VISIBLE
                                        val loading =
                                            it.findViewById<RelativeLayout>(
                                                R.id.cart_horizontal_scroll_products_progressbar_relativelayout
                                            )
                                        loading.visibility = View.GONE
                                        val recyclerView =
                                            it.findViewById<RecyclerView>(
                                                R.id.cart_horizontal_scroll_products_recyclerView
                                            )
                                        val appContext = this.activity.applicationContext
                                        val productList = ArrayList<ProductModel>()
                                        productList.clear()
                                        productList.addAll(pair.first!!)
                                        val itemListAdapter =
                                            ProductListAdapter(
                                                appContext,
                                                productList,
                                                pair.second.type,
                                                this.activity.getString(R.string.tag_analytics_cart),
                                                cartJson,
                                                false
                                            )
                                        recyclerView.adapter = itemListAdapter
                                        // Products are updated against the cart only when the cart
                                        // has items, when the multi-currency preference is on, or
                                        // when isCartReady is set.
                                        if (this.cartItems.isNotEmpty() || sharedPreferences.getBoolean(activity.getString(R.string.tag_multi_currency), false) || isCartReady) {
                                            shoppingCartPageViewModel.updateProducts(productList, cartItems)
                                        }
                                        // The updated-products observer redraws this pair's
                                        // adapter whenever the view model publishes.
                                        shoppingCartPageViewModel.getUpdatedProducts().observe(viewLifecycleOwner, Observer {
                                            itemListAdapter.notifyDataSetChanged()
                                        })
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        ResourceStatus.ERROR -> {
                            // On error, each integration's view is removed from the container.
                            // EMPTY clears all integration containers instead.
                            for (pair in resource.data!!) {
                                (pair.second.detailsObject as View?)?.let { integration ->
                                    footerBinding.integrationsContainer.removeView(integration)
                                }
                            }
                        }
                        ResourceStatus.EMPTY -> {
                            clearCartViews(footerBinding)
                        }
                        else -> {}
                    }
                }
            )
    }

    /**
     * Removes every custom, integration and recommendation view, and marks the cart as syncing
     * until updateCartBadge clears the flag.
     */
    private fun clearCartViews(footerBinding: CartFooterBinding) {
        footerBinding.customViewsContainer.removeAllViews()
        fragmentCartBinding.integrationsLayout.removeAllViews()
        fragmentCartBinding.recommendationsLayout.removeAllViews()
        cartSyncing = true
    }



    private fun getCachedWebViewHtml(model: IntegrationsModel): String? {
        // The cache key joins a prefix, the integration id and the version. For example, id "42"
        // with version "3" reads "cart_webviews423". A missing version adds nothing, and an empty
        // id returns "" without reading.
        val version = if (TextUtils.isEmpty(model.version)) "" else model.version
        return if (!TextUtils.isEmpty(model.integration_id)) sharedPreferences.getString(
            "cart_webviews" + model.integration_id + version,
            ""
        ) else ""
    }

    private fun bindWebView(webViewBinding: ItemWebViewBinding, model: IntegrationsModel) {
        // Clearing isVisited lets observers be dispatched again for the new page.
        model.isVisited = false
        webViewBinding.progressView.visibility = View.GONE
        webViewBinding.webView.settings.javaScriptEnabled = true
        webViewBinding.webView.webViewClient = WebViewClient()
        webViewBinding.webView.settings.domStorageEnabled = true
        // The bridge gets the same bridgeParams, cartItems and orderAttributes objects the
        // fragment uses, so values the page sets are seen by validateCart and checkout.
        webViewBinding.webView.addJavascriptInterface(
            WebViewBridge(
                requireContext(),
                bridgeParams,
                bottomMessage,
                bottomColor,
                activity,
                cartItems,
                this,
                orderAttributes
            ),
            "AndroidBridge"
        )
        val html = getCachedWebViewHtml(model)
        // Cached HTML is loaded with the integration URL as base, so relative links in it resolve
        // against that URL. Without a cache, the URL itself is fetched.
        if (TextUtils.isEmpty(html)) {
            webViewBinding.webView.loadUrl(model.value)
        } else {
            webViewBinding.webView.loadDataWithBaseURL(
                model.value,
                html!!,
                "text/html; charset=UTF-8",
                null,
                null
            )
        }
        // setupWebView replaces the plain client assigned above, so it must run after it for its
        // handlers to apply.
        setupWebView(webViewBinding, model)
        webViewBinding.webView.webChromeClient = WebChromeClient()
    }

    /**
     * Attaches a WebViewClient that reports load errors and runs the onload hook
     * once the page has finished loading.
     */
    private fun setupWebView(binding: ItemWebViewBinding, integration: IntegrationsModel) {
        binding.webView.webViewClient = object : WebViewClient() {
            // Load errors are passed to showWebError, which reports only connection and host
            // lookup failures while offline.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                val errorCode = error!!.errorCode
                val url = request!!.url!!.toString()
                val description = error.description as String
                showWebError(errorCode, url, description)
            }

            // HTTP errors are always reported with the URL, status code and reason phrase.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Forward HTTP error to view model
                shoppingCartPageViewModel.reportWebError(
                    activity.getString(R.string.webview_error),
                    request!!.url.toString(),
                    errorResponse!!.statusCode.toString(),
                    errorResponse.reasonPhrase
                )
            }

            // Calling super keeps the platform default, which cancels the load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // The page is revealed and the integration marked loaded only after the page finishes,
            // so a tracked integration blocks checkout until then.
            override fun onPageFinished(view: WebView, url: String) {
                binding.webView.visibility = View.VISIBLE
                onResourceResult("onload", null)
                setIntegrationLoading(true, integration)
            }

            // Pages on the integration's own host stay in the WebView; other hosts open outside
            // it. The String overload below covers older API levels.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request == null || !request.isForMainFrame) return false
                return openOutsideIntegration(request.url.toString(), integration.value)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return openOutsideIntegration(url, integration.value)
            }
        }
    }

    /**
     * Returning false keeps the link in the WebView. Links on the home URL's host, compared
     * ignoring case, stay, and every link stays when the home URL has no host. A link to any other
     * host goes to an external ACTION_VIEW activity, and true is returned even when that launch
     * fails.
     */
    private fun openOutsideIntegration(url: String, home: String?): Boolean {
        val host = Uri.parse(home ?: "").host
        if (host.isNullOrEmpty() || host.equals(Uri.parse(url).host, ignoreCase = true)) return false
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun showWebError(errorCode: Int, url: String, description: String) {
        // Report only connection and host lookup failures while offline
        if ((errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) &&
            !networkChecker.isConnected()
        ) {
            shoppingCartPageViewModel.reportWebError(
                activity.getString(R.string.webview_error),
                url,
                errorCode.toString(),
                description
            )
        }
    }


    /**
     * Adds integration view to specified container based on position.
     */
    private fun addIntegrationView(
        model: IntegrationsModel,
        view: View?,
        footer: CartFooterBinding
    ) {
        if (view == null) {
            return
        }

        // The position is compared ignoring case. Anything else, including a null position, goes
        // to the footer container.
        val position = model.position

        // Above the cart total
        if (position.equals("above_total_view", true)) {
            // Each view is tagged with its model so code walking the containers can find the
            // integration behind a view.
            view.tag = model
            cartBinding.topSectionContainer.visibility = View.VISIBLE
            cartBinding.topSectionContainer.addView(view)
        }
        // Above the line items
        else if (position.equals("above_line_items", true)) {
            view.tag = model
            cartBinding.lineItemsContainer.visibility = View.VISIBLE
            cartBinding.lineItemsContainer.addView(view)
        }
        // to add in footer view
        else {
            view.tag = model
            footer.footerIntegrationsContainer.visibility = View.VISIBLE
            footer.footerIntegrationsContainer.addView(view)
        }
    }


    /**
     * Runs [evaluateHook] on the UI thread.
     */
    private fun dispatchHook(
        model: IntegrationsModel,
        observerModel: ObserverModel,
        callback: TaskCallback?
    ) {
        // evaluateJavascript must be called on the UI thread, and notifyObservers can be reached
        // from bridge calls that run on other threads.
        activity.runOnUiThread {
            evaluateHook(model, this, observerModel, callback)
        }
    }

    /**
     * Handles hook evaluation response
     */

    private fun handleHookResponse(
        integrationsModel: IntegrationsModel, callback: TaskCallback?,
        response: String, observerModel: ObserverModel
    ) {
        // The hook has answered, so the cart views are hidden and the integration is marked loaded
        // before the response is read.
        hideCartViews()
        var resultHandled = false
        setIntegrationLoading(true, integrationsModel)
        // evaluateJavascript returns the text "null" for a null or undefined result, so that text
        // is handled like an empty response.
        if (!TextUtils.isEmpty(response) && response != "null") {
            try {
                val jsonObject = JSONObject(response)
                // A "wait_for_bridge" reply shows a transparent waiting overlay and hands the JSON
                // to the caller. Any other JSON goes to the view model.
                if (!jsonObject.isNull("type") && jsonObject.getString("type") == "wait_for_bridge") {
                    // Show loading overlay while waiting for bridge
                    cartBinding.loadingOverlay.visibility = View.VISIBLE
                    cartBinding.waitingLayout.root.visibility = View.VISIBLE
                    cartBinding.waitingLayout.root.setBackgroundColor(Color.TRANSPARENT)

                    // Hand the response to the caller
                    try {
                        callback?.onTaskCompleted(jsonObject)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    resultHandled = true
                } else {
                    // Pass the result to the view model
                    Logger.log("CarPg-", "${integrationsModel.value}" + observerModel.on)
                    shoppingCartPageViewModel.handleResponse(jsonObject)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // A caller gets exactly one completion: the JSON when the reply waits for the bridge,
        // otherwise null, including when the reply was empty or not valid JSON.
        if (!resultHandled && callback != null) {
            callback.onTaskCompleted(null)
        }
    }

    /**
     * Sets loading state for integration
     */
    private fun setIntegrationLoading(isLoading: Boolean, integrationsModel: IntegrationsModel) {
        // Only integrations listed in cartItemIds are tracked. A false value for one of them hides
        // checkout at the next visibility check.
        if (cartItemIds.size > 0 && !TextUtils.isEmpty(integrationsModel.integration_id) && cartItemIds.contains(
                integrationsModel.integration_id
            )
        ) {
            cartBinding.loadingIndicator.visibility = View.VISIBLE
            integrationLoadingStates?.put(integrationsModel.integration_id, isLoading)
        }

        // Show/hide main loading indicator
        if (isLoading) {
            cartBinding.loadingIndicator.visibility = View.VISIBLE
            updateCheckoutVisibility()
        } else {
            cartBinding.loadingIndicator.visibility = View.GONE
        }
    }

    /**
     * Builds hook data structure for integration
     */
    private fun buildHookData(integrationsModel: IntegrationsModel): JSONObject {
        // The result has the form {"json_data": {…, "screen": "cart", "event": …, "cart": …}}.
        // org.json drops keys put with a null value, so a missing builder or info object leaves
        // "{}".
        val json = JSONObject()
        val info = cartDataBuilder?.buildInfo(activity.applicationContext, null)
        info?.apply {
            put("screen", "cart")
            put("event", integrationsModel.event)
            put(
                "cart", cartDataBuilder?.buildCartInfo(
                    activity.applicationContext,
                    cartItems, integrations, orderAttributes
                )
            )
        }

        json.put("json_data", info)
        return json
    }


    /**
     * The dialog cannot be cancelled, so the user must tap OK. A detached fragment shows nothing.
     */
    private fun showValidationFailedPopup(message: String, anchorView: View?) {
        // Prevent showing dialog if fragment is detached
        if (isAdded) {
            AppLogger.log("CarPg-" + "showValidationFailedPopupOK")
            val alertDialog =
                AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_update_cart_alert))
            alertDialog.setCancelable(false)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(activity.getString(R.string.Ok)) { dialog, _ ->
                dialog.dismiss()
            }
            val currentPopup = alertDialog.create()
            // Only with an anchor view on API 30 and above
            if (anchorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                currentPopup.window?.setGravity(Gravity.CENTER)
            }
            currentPopup.show()
        }
    }


    private fun routeCheckout() {
        try {
            val isWebViewCheckout =
                sharedPreferences.getBoolean(
                    requireActivity().getString(R.string.tag_isWebCheckout),
                    false
                )
            // For web checkout, a required account with no customer sends the user to login
            // through loginRequest, and that result handler resumes checkout. Otherwise the stored
            // checkout's web URL is captured and checkout continues.
            if (isWebViewCheckout) {
                if (utility!!.customerAccountSettings != null) {
                    if ((utility!!.customerAccountSettings.equals(
                            activity.getString(R.string.required),
                            true
                        )
                                ) && SDKUtility.getCustomer() == null
                    ) {
                        val sourceActivity =
                            Intent(
                                activity,
                                com.zalvevik.app713744883.activities.LoginActivity::class.java
                            )
                        sourceActivity.putExtra("isFromPlaceOrder", true)
                        sourceActivity.putExtra("payment_amount", paymentAmount)
                        sourceActivity.putExtra(
                            activity.getString(R.string.tag_analytics_macro_source_screen),
                            activity.getString(R.string.tag_source_screen_place_order)
                        )
                        // Hooks, attributes and integrations travel with the login intent so the
                        // checkout started after login still has them.
                        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                            sourceActivity.putExtra("hooks", checkoutHooks as Serializable)
                        }
                        if (orderAttributes!!.size != 0) {
                            sourceActivity.putExtra(
                                "order_attributes",
                                orderAttributes as Serializable
                            )
                        }
                        if (integrations != null && integrations!!.size > 0) {
                            sourceActivity.putExtra(
                                activity.getString(R.string.integrations),
                                integrations as Serializable
                            )
                        }
                        sourceActivity.putExtra("is_guest_login", false)
                        checkoutLauncher2.launch(sourceActivity)
                        requireActivity().overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                        return
                    }
                }
                showCartContent()
                checkoutUrl = sdkUtility?.checkoutNew?.webUrl ?: ""
                proceedToCheckout()
            } else {
                // Without web checkout, a customer account setting leads to the full routing in
                // proceedWithCheckout. With no setting, the view model only refreshes the cart.
                if (!TextUtils.isEmpty(utility?.customerAccountSettings)) {
                    proceedWithCheckout(utility!!)
                } else {
                    shoppingCartPageViewModel.refreshCart()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Proceed with checkout based on settings
     */
    private fun proceedWithCheckout(utility: Utility) {
        // The cart views are hidden first, whichever route is taken.
        try {
            if (isAdded) {
                hideCartViews()
                // When the view model is busy, the stored checkout is dropped and a web checkout
                // starts without elements instead of the routing below.
                if (!shoppingCartPageViewModel.isCartBusy()) {
                    val isNativeCheckout = sharedPreferences.getBoolean(
                        activity.getString(R.string.tag_isNativeCheckout),
                        false
                    )
                    val customerAccountSettingsString = utility.customerAccountSettings
                    if (!isNativeCheckout) {
                        val isNativeLogin = sharedPreferences.getBoolean(
                            activity.getString(R.string.tag_isNativeLogin),
                            false
                        )
                        // With native login, "optional" and "required" (ignoring case) need a
                        // logged-in user before the service request with code 43 is sent, whose
                        // reply onServiceMessage turns into a web checkout. Any other non-empty
                        // setting opens guest login, and an empty setting does nothing.
                        if (isNativeLogin) {
                            if (!TextUtils.isEmpty(customerAccountSettingsString)) {
                                if (customerAccountSettingsString.equals(
                                        activity.getString(R.string.optional),
                                        true
                                    ) ||
                                    customerAccountSettingsString.equals(
                                        activity.getString(R.string.required),
                                        true
                                    )
                                ) {
                                    // For example, optional, logged out: openLogin marks the login
                                    // as a guest login. Required, logged out: openLogin marks it
                                    // as a full login.
                                    if (utility.IsUserLoggedIn()) {
                                        val sourceActivity = Bundle()
                                        if (integrations != null && integrations!!.size > 0) {
                                            sourceActivity.putSerializable(
                                                activity.getString(R.string.integrations),
                                                integrations as Serializable
                                            )
                                        }
                                        if (orderAttributes!!.size != 0) {
                                            sourceActivity.putSerializable(
                                                "order_attributes",
                                                orderAttributes as Serializable
                                            )
                                        }
                                        sourceActivity.putSerializable(
                                            "TAG",
                                            resources.getString(R.string.webview)
                                        )
                                        openActivityWithBundle(
                                            43,
                                            sourceActivity
                                        )
                                    } else {
                                        openLogin(customerAccountSettingsString)
                                    }
                                } else {
                                    openGuestLogin()
                                }
                            }
                        } else {
                            // Without native login, the service request goes out immediately with
                            // the integrations and attributes.
                            val sourceActivity = Bundle()
                            if (integrations != null && integrations!!.size > 0) {
                                sourceActivity.putSerializable(
                                    activity.getString(R.string.integrations),
                                    integrations as Serializable
                                )
                            }
                            if (orderAttributes!!.size != 0) {
                                sourceActivity.putSerializable(
                                    "order_attributes",
                                    orderAttributes as Serializable
                                )
                            }
                            sourceActivity.putSerializable("TAG", resources.getString(R.string.webview))
                            openActivityWithBundle(
                                43,
                                sourceActivity
                            )
                        }
                    } else {
                        // New checkout version check
                        if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) &&
                                        ErrorConstants.checkoutVersion.equals("version_1", true))  {
                            showCheckoutFragment(customerAccountSettingsString)
                        }
                        else {
                            if (!customerAccountSettingsString.equals(
                                    activity.getString(R.string.optional),
                                    true
                                ) &&
                                !customerAccountSettingsString.equals(
                                    activity.getString(R.string.required),
                                    true
                                )
                            ) {
                                openGuestLogin()
                            } else {
                                if (utility.IsUserLoggedIn()) {
                                    val sourceActivity = Intent(
                                        activity,
                                        OnePageCheckoutActivity::class.java
                                    )
                                    sourceActivity.putExtra("payment_amount", paymentAmount)
                                    if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                        sourceActivity.putExtra("hooks", checkoutHooks as Serializable)
                                    }

                                    if (integrations != null && integrations!!.size > 0) {
                                        sourceActivity.putExtra(
                                            activity.getString(R.string.integrations),
                                            integrations as Serializable
                                        )
                                    }
                                    if (orderAttributes != null && orderAttributes!!.size != 0) {
                                        sourceActivity.putExtra(
                                            "order_attributes",
                                            orderAttributes as Serializable
                                        )
                                    }
                                    startActivity(sourceActivity)
                                    activity.overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out
                                    )
                                } else {
                                    openLogin(customerAccountSettingsString)
                                }
                            }
                        }
                    }
                } else {
                    // Drop the pending checkout and start a new one
                    if (sdkUtility!!.checkoutNew != null) {
                        sdkUtility!!.clearCheckOut()
                    }
                    startCheckout(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    private var isBusy: Boolean = false
    private lateinit var loginFavRequest: ActivityResultLauncher<Intent>
    private lateinit var loginRequest: ActivityResultLauncher<Intent>
    private lateinit var webViewRequest: ActivityResultLauncher<Intent>

    /**
     * A custom login returning true takes over completely, and nothing is launched here. Otherwise
     * the login result comes back through loginRequest, the handler that resumes checkout.
     */
    private fun openLogin(loginType: String) {
        if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra(
                activity.getString(R.string.tag_analytics_macro_source_screen),
                activity.getString(R.string.tag_source_screen_place_order)
            )
            if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                intent.putExtra("hooks", checkoutHooks)
            }
            if (orderAttributes.size != 0) {
                intent.putExtra("order_attributes", orderAttributes)
            }

            if (integrations != null) {
                if (integrations!!.size > 0) {
                    intent.putExtra(
                        activity.getString(R.string.integrations),
                        integrations
                    )
                }
            }
            // Only the "optional" setting, ignoring case, marks the login as a guest login.
            if (loginType.equals(activity.getString(R.string.optional), ignoreCase = true)) {
                intent.putExtra("is_guest_login", true)
            } else {
                intent.putExtra("is_guest_login", false)
            }
            loginRequest.launch(intent)
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
    }

    private fun openGuestLogin() {
        // Started with startActivity, so no result comes back to this fragment.
        val intent = Intent(activity, GuestLoginActivity::class.java)
        intent.putExtra("isFromPlaceOrder", true)
        intent.putExtra("payment_amount", paymentAmount)
        intent.putExtra("is_guest_login", true)
        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
            intent.putExtra("hooks", checkoutHooks)
        }
        if (integrations != null) {
            if (integrations!!.size > 0) {
                intent.putExtra(
                    activity.getString(R.string.integrations),
                    integrations
                )
            }
        }
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    private fun proceedToCheckout() {
        // The first branch applies when a customer exists and has either an access token or a
        // stored checkout. With web checkout enabled, both branches drop the stored checkout and
        // start a fresh web checkout without elements.
        if (SDKUtility.getCustomer() != null && (SDKUtility.getCustomer().accessToken != null || sdkUtility!!.checkoutNew != null)) {
            if (shoppingCartPageViewModel.isWebCheckoutEnabled()) {
                if (sdkUtility!!.checkoutNew != null) {
                    sdkUtility!!.clearCheckOut()
                }
                startCheckout(false)
            } else {
                // The launcher's failure path refreshes the badge and totals. Its success clears
                // coupons without resetting auto apply.
                val checkoutLauncher = CheckoutLauncher()
                checkoutLauncher.launch(
                    sdkUtility!!,
                    activity,
                    integrations,
                    orderAttributes,
                    null,
                    object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            setLoading(false)
                        }

                        override fun onTaskFailed(response: Any) {
                            updateCartBadge()
                            loadCartTotals()
                        }
                    }
                )
            }
        } else {
            if (shoppingCartPageViewModel.isWebCheckoutEnabled()) {
                if (sdkUtility!!.checkoutNew != null) {
                    sdkUtility!!.clearCheckOut()
                }
                startCheckout(false)
            } else {
                refreshCart()
            }
        }
    }

    /**
     * -1 and null match the other task calls in this fragment. Success hides the progress bar and
     * clears applied coupons without resetting auto apply. Failure hides it and shows the failure
     * text.
     */
    private fun refreshCart() {
        val task = CheckoutTask(
            -1, null, activity.applicationContext,
            integrations, orderAttributes, "",
            object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    fragmentCartBinding.progressBar.visibility = View.GONE
                    setLoading(false)
                }

                override fun onTaskFailed(response: Any) {
                    fragmentCartBinding.progressBar.visibility = View.GONE
                    showMessage(response.toString())
                }
            })
        task.execute()
    }

    private fun startCheckout(withElements: Boolean) {
        if (shoppingCartPageViewModel.isWebCheckoutEnabled()) {
            sdkUtility!!.clearCheckOut()
        }
        // A saved cart config with a non-empty description is applied as a discount code before
        // checkout opens. Both outcomes of that task open the checkout, so a rejected code does
        // not block payment.
        val uncommonOfferCode: String = if (Cart.getConfig() != null) {
            Cart.getConfig().description
        } else ""
        if (uncommonOfferCode.isNotEmpty()) {
            applyDiscountCode(uncommonOfferCode, withElements)
        } else {
            openWebCheckout(withElements)
        }
    }

    private fun applyDiscountCode(coupon_code: String, withElements: Boolean) {
        val hooks = Bundle()
        hooks.putSerializable("TAG", activity.getString(R.string.tag_apply) as Serializable)
        hooks.putString(activity.getString(R.string.tag_code), coupon_code)
        val discountTask = DiscountRemover(-1, null, activity.applicationContext, hooks,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    openWebCheckout(withElements)
                }
                override fun onTaskFailed(response: Any) {
                    openWebCheckout(withElements)
                }
            })
        discountTask.start()

    }

    private fun openWebCheckout(withElements: Boolean) {
        try {
            val model = PaymentOptionsModel()
            model.setName("Other")
            model.setId("other")
            // Without elements, the default "Other" payment option is saved for the stored
            // checkout's id and the saved-payment flag is cleared.
            if (!withElements) {
                if (sdkUtility!!.checkoutNew != null) {
                    FeatureFlags.isPaymentSaved = false
                    appUtils.savePaymentOption(sdkUtility!!.checkoutNew.id, (model))
                }
            }

            val data = JSONObject()
            data.put("feature_name", activity.getString(R.string.title_checkout))
            data.put("container_id", "1")
            val obj = JSONObject()
            obj.put("webview_url", sdkUtility?.checkoutNew?.webUrl)
            // The elements block carries the checkout web URL. It is added when elements were
            // asked for or when any item has a selling plan.
            if (withElements || hasSellingPlan) {
                data.put("elements_json", obj)
            }
            val intent =
                Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", data.toString())
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra("orderId", "0")
            intent.putExtra(
                activity.getString(R.string.tag_payment_model),
                model
            as Parcelable  )
            intent.putExtra(activity.getString(R.string.tag_is_from_buy_now), false)
            // The result goes to onPaymentResult through the launcher assigned in initialize.
            webViewRequest.launch(intent)
            activity.overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showMessage(message: String) {
        super.showMessage(message)
    }

    override fun showNoInternetPopup(
        message: String, actionButton:String,
        shoppingCartItem: ShoppingCartItem, quantity: Int, fromUserAction: String, notifyServer: Boolean,
    ) {
        // The alert cannot be dismissed by tapping outside. Retry calls the callback that matches
        // the label, and OK only dismisses.
        try {
            performHaptic(view, HapticFeedbackConstants.CONTEXT_CLICK)
            AppLogger.log("CarPg-showNoInternetPopup")
            val alertDialog =
                AlertDialog.Builder(activity)
            alertDialog.setTitle(activity.getString(R.string.dialog_update_cart_alert))
            alertDialog.setCancelable(false)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(activity.getString(R.string.btn_retry)) { di, which ->
                handleDialogAction(
                    actionButton,
                    this,
                    shoppingCartItem,
                    quantity,
                    fromUserAction,
                    notifyServer,
                    di,
                    which
                )
            }
            alertDialog.setNegativeButton(
                activity.getString(R.string.Ok)
            ) { dialog, which ->
               dismissDialog2(dialog, which)
            }
            alertDialog.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Weak feedback uses CONTEXT_CLICK on every API level. Strong feedback uses REJECT and is
     * skipped below API 30.
     */
    override fun performHapticFeedbackOnView(view: View?, strongFeedback: Boolean) {
        if (!strongFeedback) {
            performHaptic(
                view,
                HapticFeedbackConstants.CONTEXT_CLICK
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            performHaptic(view, HapticFeedbackConstants.REJECT)
        }
    }

    override fun onAmountUpdated(amount: Float,viewFooterBinding: CartFooterBinding) {
        // The flag is reset, then set again if any item has a non-empty selling plan id. For
        // example, items with ids "" and "p1" give true.
        hasSellingPlan = false
        paymentAmount = amount
        for (i in cartItems.indices) {
            run {
                val quantity = cartItems[i].quantity
                val sellingPlanID = cartItems[i].selling_plan_id
                if (sellingPlanID != null && sellingPlanID.isNotEmpty()) {
                    hasSellingPlan = true
                }
            }
        }
        // Subscription items cannot be combined with the gift card section
        if (hasSellingPlan) {
            viewFooterBinding.giftCardLayout.visibility = View.GONE
            viewFooterBinding.giftCardDivider.visibility = View.GONE
        } else if (hasGiftCard) {
            viewFooterBinding.giftCardLayout.visibility = View.VISIBLE
            viewFooterBinding.giftCardDivider.visibility = View.VISIBLE
        }
        updateTotals(amount)
        viewFooterBinding.footerLayout.visibility = View.VISIBLE
    }

    private fun updateTotals(amount: Float) {
        var amount = amount
        // A zero or negative amount is replaced by the signed total from calculateTotal over the
        // list.
        if (amount <= 0) {
            amount = calculateTotal(cartItems)
        }
        fragmentCartBinding.totalsLayout.visibility = View.VISIBLE
        fragmentCartBinding.itemsCountText.text =
            String.format(
                activity.getString(R.string.msg_items_count),
                CartHelper.getItemCount(localCart)
            )
        fragmentCartBinding.totalAmountText.text = String.format(
            activity.getString(
                R.string.msg_total_tems_count
            ), appUtils.formatPrice(
                amount.toString(),
                "cart.total"
            )
        )
        fragmentCartBinding.cartRootLayout.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.solid_style_background_color
            )
        )
        // Every content section is shown and the empty layout hidden, reversing showEmptyView.
        fragmentCartBinding.checkoutLayout.visibility = View.VISIBLE
        fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
        fragmentCartBinding.bottomLayout.visibility = View.VISIBLE
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
    }

    private fun checkLocalDiscount() {
        // With a stored checkout, an active local discount is applied unless the active cart
        // config already has the same description, ignoring case. Without an active local
        // discount, the cart is marked loaded when cart refresh is enabled.
        val cart = sdkUtility?.checkoutNew
        if (cart != null) {
            if (sdkUtility?.localDiscount != null && sdkUtility?.localDiscount!!.active) {
                // Apply the local discount only if it is not already the applied one
                if (Cart.getConfig() == null || !Cart.getConfig().active || !Cart.getConfig().description.equals(
                        sdkUtility!!.localDiscount.description, ignoreCase = true
                    )) {
                    applyCouponToCart(sdkUtility!!.localDiscount.description)
                }
            } else if (FeatureFlags.isCartRefreshEnabled) {
                setCartLoaded(true)
            }
        }
    }

    override fun onItemAdded(shoppingCartItem: ShoppingCartItem) {
       // Calls removeItem on the view model, and addToWishlist uses it to take a line out of the
       // cart. Marking the item pending lets the next cart SUCCESS copy the server quantity onto
       // it.
       cartChanged = true
        isCartSyncRequired = true
        pendingCartItem = shoppingCartItem
        shoppingCartPageViewModel.removeItem(
            localCart?.cartID,
            shoppingCartItem,
            localCart
        )

    }

    override fun sendAnalyticsEvent(
        cartItemVariantId: String,
        customAttributes: LinkedHashMap<String, String>,
        quantity: Int,
        productType: String,
        update: Boolean,
    ) {
       // Unlike the remove and quantity paths, this marks the cart changed but does not set
       // isCartSyncRequired or pendingCartItem.
       cartChanged = true
        shoppingCartPageViewModel.addItem(
            cartItemVariantId,
            customAttributes,
            quantity,
            productType,
            localCart,
            update
        )

    }

    /**
     * The pending item and the sync flag are set before the call, so the next cart SUCCESS can
     * write the server quantity back.
     */
    override fun onItemQuantityChanged(
        shoppingCartItem: ShoppingCartItem,
        adjustment: Int,
        fromUserAction: String,
        update: Boolean,
    ) {
        isCartSyncRequired = true
        pendingCartItem = shoppingCartItem
        cartChanged = true
        shoppingCartPageViewModel.updateItemQuantity(
            localCart?.cartID,
            shoppingCartItem,
            adjustment,
            localCart,
            update
        )

    }

    override fun onItemRemoved(cartItem: ShoppingCartItem) {
        // Moves a line to the wishlist. When login is required and missing, login is launched
        // through loginFavRequest, whose result is ignored. Offline, a popup offers a retry with
        // the "move to favorites" label.
        if(networkChecker.isConnected()) {
           if (FeatureFlags.isLoginRequiredForWishlist) {
                if (utility!!.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    addToWishlist(cartItem)
                } else {
                    val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                    loginIntent.putExtra("is_guest_login", false)
                    loginIntent.putExtra("isFromPlaceOrder", true)
                    loginIntent.putExtra(
                        activity.getString(R.string.tag_analytics_macro_source_screen),
                        activity.getString(R.string.tag_analytics_cart)
                    )
                    if (isAdded)
                        loginFavRequest.launch(loginIntent)
                    requireActivity().overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                }
            } else {
                addToWishlist(cartItem)
            }
        }else{
           showNoInternetPopup(activity.getString(R.string.internet_unavailble),"move to favorites",cartItem)
        }
    }

    /**
     * showFooterIntegrations and showTopIntegrations point it at cartItems, after which both names
     * refer to the same list.
     */
    private var mShoppingCartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var integrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var footerIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    private var topIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = null
    /**
     * Webview integrations that declare observers, each added once. notifyObservers walks this
     * list.
     */
    private var appliedObserversIntegrationsModelArrayList: ArrayList<IntegrationsModel>? = ArrayList()
    private var couponCode = ""
    private var lastCouponCode: String? = ""

    /**
     * Opens the favorites feature in container "6" and passes the amount along.
     */
    override fun onAmountChanged(amount: Float) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHapticFeedbackOnView(view)
            }

            AppLogger.log("CarPg-add_more_favourite_listener-OnClickListener")


            val _data = JSONObject()
            _data.put("feature_name", activity.getString(R.string.label_favorite))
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
        // The isAdded check stops a second show while the dialog is already attached.
        if (!couponController.isAdded) {
            couponController.show(childFragmentManager, "CarPg-")
        }
    }

    override fun onCouponApplied(coupon: String) {
        try {
            AppLogger.log("CarPg-showRemoveCouponWarningPopup")
            // The dialog shows the coupon text. OK turns off the date-time flag and clears coupons
            // along with auto apply. Cancel only closes the dialog.
            AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_update_cart_alert)).setMessage(coupon).setPositiveButton(android.R.string.ok) { _, _ ->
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
        // The suffix is appended once. "SAVE10" with suffix "_M" becomes "SAVE10_M", and a code
        // that already contains "_M" is sent unchanged.
        if (!TextUtils.isEmpty(couponSuffix)) {
            if (!this.couponCode.contains(couponSuffix!!)) this.couponCode = this.couponCode + couponSuffix
        }
        applyCouponToCart(this.couponCode)
    }

    /**
     * Sends a one-element list, so the code replaces whatever coupons the view model applies.
     */
    private fun applyCouponToCart(ids: String) {
        val coupons: MutableList<String> = java.util.ArrayList()
        coupons.add(ids)
        shoppingCartPageViewModel.applyCoupons(localCart?.cartID, localCart, coupons)
    }

    override fun setLoading(reset: Boolean) {
        // An empty coupon list clears the coupons applied to the cart
        val coupons: MutableList<String> = java.util.ArrayList()
        // reset also turns off automatic coupon application, which keeps the cleared coupons from
        // being put back.
        if (reset) {
            AppGlobals.AUTO_APPLY_COUPON = false
        }
        shoppingCartPageViewModel.applyCoupons(localCart?.cartID, localCart, coupons)
    }

    override fun onShopifyResult(result: CartResult?, loading: Boolean) {
        shoppingCartPageViewModel.updateCart(result, localCart)
    }

    override fun trackCartItems() {
        // A variant whose price is zero or below is logged with its original price. Quantities add
        // up across the items.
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
            AnalyticsTracker.addItemPrice("" + price)
            quantity += item.quantity
        }
        if (!TextUtils.isEmpty("")) {
            AnalyticsTracker.logViewCart(activity, paymentAmount.roundToInt(), quantity, mShoppingCartItems.size)
        }
    }

    override fun showIntegrations(integrationViewBinding: CartIntegrationBinding) {
        // The container is cleared first, so each call rebuilds every view without duplicates. An
        // exception stops the loop and keeps the views already added.
        integrationViewBinding.integrationsLayout.removeAllViews()
        integrationsModelArrayList = integrations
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

                    "local_delivery" -> view = createLocalDeliveryView(model, checkoutHelper)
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
        // The layout is cleared first. When the cart has no items, no product ids are built and
        // the layout stays empty.
        footerViewBinding.footerIntegrationsLayout.removeAllViews()
        mShoppingCartItems = cartItems
        footerIntegrationsModelArrayList = footerIntegrations
        var productIds = ""
        // Ids are joined with commas. Items with product ids 11, 22 and 33 give "11,22,33".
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
                // Recommendations are requested once for the whole footer list before any view is
                // built.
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
                                // A stored token is used only when it is non-empty and the current
                                // time is before the saved expiry. Only then does the view go into
                                // detailsObject for the recommendation results.
                                val expireDate = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L)
                                // A new LimeSpot token is requested when the cached one is missing or expired
                                val tokenExpired: Boolean
                                if (!TextUtils.isEmpty(AppGlobals.LimeSpot.token) && currentTimeMillis < expireDate) {
                                    model.setDetailsObject(view)
                                    tokenExpired = false
                                } else {
                                    tokenExpired = true
                                }
                                // When the token is missing or expired and none has been asked
                                // for, one request is sent and the loop stops. The remaining
                                // footer integrations are not drawn in this pass.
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
                            // detailsObject keeps the root view so evaluateHook can find the
                            // WebView inside it.
                            model.setDetailsObject(view)
                            if (observerModelArrayList != null && observerModelArrayList.size > 0) {
                                if (!appliedObserversIntegrationsModelArrayList!!.contains(model)) {
                                    appliedObserversIntegrationsModelArrayList!!.add(model)
                                }
                            }
                            // Drawing starts with the integration marked not ready. onPageFinished
                            // reports it ready.
                            setIntegrationLoading(false, model)
                        }

                        else -> {}
                    }
                    if (view != null) {
                        view.tag = model
                        footerViewBinding.footerIntegrationsLayout.addView(view)
                    }
                }
                // The footer layout is shown only when at least one view was added.
                onFooterIntegrationsAdded(footerViewBinding)
            } catch (e: Exception) {
                e.message
            }
        }
    }

    fun showTopIntegrations(footerViewBinding: CartFooterBinding) {
        try {
            topIntegrationsModelArrayList = activeIntegrations
            mShoppingCartItems = cartItems
            // Only webview entries produce a view. Other types reach addIntegrationView with null
            // and are skipped.
            if (!isRefreshing) {
                if (topIntegrationsModelArrayList != null) {
                    if (topIntegrationsModelArrayList!!.size > 0) {
                        // The top and footer containers are cleared first, so redrawing after each
                        // refresh does not stack copies.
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
                                setIntegrationLoading(false, model)
                            }
                            addIntegrationView(model, view, footerViewBinding)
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
                        // Kotlin evaluates && before ||, so an observer is dispatched when its
                        // "on" matches the action (ignoring case) and the model is not visited, or
                        // whenever cartActive is set. For example, "cart_update" matches an
                        // observer declared on "CART_UPDATE".
                        if (action.equals(observerModel.on, ignoreCase = true) && !model.isVisited || cartActive) {
                            cartActive = false
                            if (model.type == "webview") {
                                dispatchHook(model, observerModel, callback)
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
            // "line_item" messages attach to the first line whose unique id matches. The lookup
            // runs on the UI thread because the list and adapter are touched there.
            if (type == "line_item") {
                val lineItemId = jsonObject.getString("line_item_id")
                if (!TextUtils.isEmpty(lineItemId)) {
                    activity.runOnUiThread {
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
                                    // The message is stored under the line's variant id as
                                    // {"message", "color"}, the shape the adapter reads back from
                                    // integrationValues.
                                    integrationValues?.put(item.variant_id, messageObject.toString())
                                    mCartItemListAdapter.notifyDataSetChanged()
                                    return@runOnUiThread
                                }
                            }
                        }
                    }
                }
            } else if (type == "cart") {
                // "cart" messages go to the top banner or are kept for the bottom. A missing
                // "position" throws and is caught, leaving the banner as it was.
                val position = jsonObject.getString("position")
                if (position == "top") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorString = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorString)) {
                                // parseColor throws on an unknown color string, and the catch
                                // below then skips the rest of the update.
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
                        // A message without a color keeps the previous bottom color.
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
        // A cancelable dialog holds a single WebView. Links to the opened URL's host stay in it,
        // and other hosts open outside.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.webview_integrations)
        dialog.setCancelable(true)
        val webView = dialog.findViewById<WebView>(R.id.webview_1_webview)
        dialog.findViewById<DotProgressBar>(R.id.webview_1_progressBar).visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request == null || !request.isForMainFrame) return false
                return openOutsideIntegration(request.url.toString(), url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, link: String): Boolean {
                return openOutsideIntegration(link, url)
            }
        }
        webView.loadUrl(url)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val context = requireContext()
        // The dialog is passed to CartWebViewBridge along with the shared attributes, cart items
        // and bridge params.
        webView.addJavascriptInterface(
            CartWebViewBridge(
                context, orderAttributes, bottomMessage, bottomColor, activity,
                mShoppingCartItems, this, bridgeParams, dialog
            ), "AndroidBridge"
        )
        dialog.show()
    }

    override fun openFeature(innerJsonObject: JSONObject) {
        val intent = Intent(activity, MainActivityContainer::class.java)
        intent.putExtra("feature_details", innerJsonObject.toString())
        startActivity(intent)
    }

    private fun addToWishlist(shoppingCartItem: ShoppingCartItem) {
        // The line is removed from the cart first. The product is added to the wishlist only when
        // CartManager reports it missing, which gives index -1.
        onItemAdded(shoppingCartItem)
        try {
            val variantId = if (!TextUtils.isEmpty(shoppingCartItem.variant_id)) shoppingCartItem.variant_id else ""
            val manager: CartManager = CartManager.getInstance(requireContext())
            shoppingCartItem.product.selectedVariantId = variantId
            val pos = manager.indexOf(shoppingCartItem.product, variantId)
            if (pos == -1) {
                //Item is not available in the wishlist, so add.
                val bundle = Bundle()
                bundle.putString("TAG", activity.getString(R.string.add))
                if (!TextUtils.isEmpty(variantId)) bundle.putString("VARIANT", variantId)
                bundle.putParcelable(activity.getString(R.string.wish_list), shoppingCartItem.product as Parcelable)
                // Code 10 sends the request to the host's service, and the reply returns to
                // handleWishlistMessage through CartHandler.
                openActivityWithBundle(10, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private var checkoutPending = false
    private var hasPaymentResult = false
    override fun onPause() {
        super.onPause()
        AppLogger.log("CarPg-onPause")
        // The scroll position is saved when leaving, and the next adapter setup restores it.
        saveRecyclerState()
        cartSyncing = false
    }

    override fun onResume() {
        super.onResume()
        // Nothing runs while the fragment is hidden.
        if (isVisible) {
            val bundle = Bundle()
            bundle.putString(
                activity.getString(R.string.tag_analytics_cart_id),
                if (localCart == null) null else localCart!!.getCartID()
            )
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
            // A secondary cart reloads only when isCartReady is set and the local cart's buyer
            // country equals the selected currency's country, ignoring case. For example, "US" and
            // "us" match, while a missing buyer country skips the reload.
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
    private fun validateCart(): Boolean {
        // Every non-empty bridge value is an error message. For example, {a: "Pick a date", b:
        // "Accept terms"} shows "Pick a date<br/>Accept terms" and returns false. A map whose
        // values are all empty passes.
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
            R.id.action_button -> { // the binding's place-order button (FragmentCartBinding.actionButton)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(view, 16)
                }
                val timeResetInterval: Long = 1000
                // A second tap within 1000 ms of the last accepted one is ignored, so one order
                // cannot be placed twice by a double tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < timeResetInterval) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()
                if (networkChecker.isConnected()) {
                    if (validateCart()) {
                        // Unavailable items block the order with a fixed popup.
                        if (!shoppingCartPageViewModel.hasUnavailableItems()) {
                            var canProceed = true
                            if (integrations != null) {
                                if (integrations!!.size > 0) {
                                    // When integrations exist, the adapter's isReady decides, and
                                    // the count widget is set to one more than the item count when
                                    // it is false.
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
                        activity.getString(R.string.internet_unavailble),
                        view
                    )
                }
            }
        }
    }
    /**
     * Registers another result handler that forwards to onPaymentResult.
     */
    private fun registerCartResultLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { data -> onPaymentResult(data) }
    }

    fun openActivityWithBundle(msgWhat: Int, bundle: Bundle?) {
        // The host must be a BaseActivity. The request goes to its service with this fragment's
        // Messenger, so the reply comes back to CartHandler.
        if (activity != null) {
            val parentActivity = activity as BaseActivity?
            parentActivity!!.sendServiceRequest(msgWhat, bundle, messenger)
        }
    }

    private fun onServiceMessage(msg: Message) {
        // A service reply can arrive after the fragment is detached. Without this check,
        // activity and requireActivity would fail.
        if (isAdded) {
            // The reply's REQUEST_STATUS decides between opening the web checkout and showing the
            // service's message.
            val data = msg.data
            val success = data.getBoolean("REQUEST_STATUS")
            hideCartViews()
            if (success) {
                try {
                    var `object`: JSONObject
                    val paymentOptionsModel = PaymentOptionsModel()
                    paymentOptionsModel.setName("Other")
                    paymentOptionsModel.setId("other")
                    `object` = JSONObject()
                    `object`.put("feature_name", activity.getString(R.string.title_checkout))
                    `object`.put("container_id", "1")
                    // Opens the web checkout container with the default "Other" payment option and
                    // order id "0". Its result goes to onPaymentResult.
                    val i =
                        Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
                    i.putExtra("feature_details", `object`.toString())
                    i.putExtra("payment_amount", paymentAmount)
                    i.putExtra("orderId", "0")
                    i.putExtra(activity.getString(R.string.tag_payment_model), paymentOptionsModel)
                    i.putExtra(activity.getString(R.string.tag_is_from_buy_now), false)
                    webViewRequest.launch(i)
                    activity.overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                } catch (e: Exception) {
                    // A failure to build the intent is reported through ErrorReportTask and not
                    // shown to the user.
                    ErrorReportTask(
                        activity as Context?,
                        e,
                        ErrorConstants.CLASS_TAG,
                        ErrorConstants.ERROR_TYPE,
                        javaClass.simpleName
                    ).execute()
                }
            } else {
                // A failed reply shows a popup only when it carries a message.
                if (data.containsKey(activity.getString(R.string.message))) {
                    val message = data.getString(activity.getString(R.string.message))
                    showValidationFailedPopup(message!!, view)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When these settings are enabled, their stored key is removed when the fragment is
        // destroyed.
        if (ClientSession.Settings.isEnabled) {
            sharedPreferences.edit().remove(ClientSession.Settings.KEY).apply()
        }
    }

    private fun runIntegration(integrationsModel: IntegrationsModel) {
        try {
            // The payload has the same shape buildHookData puts under "json_data", built with
            // buildCart.
            var jsonObjectPass = cartDataBuilder!!.buildInfo(activity.applicationContext, null)
            try {
                jsonObjectPass.put("screen", "cart")
                jsonObjectPass.put("event", integrationsModel.getEvent())
                jsonObjectPass.put(
                    "cart", cartDataBuilder!!.buildCart(
                        activity.applicationContext,
                        cartItems,
                        integrations,
                        orderAttributes
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setIntegrationLoading(false, integrationsModel)
            // Only "onload" events whose id equals "POST" send the payload to the integration's
            // value URL. subscribeOn applies to the source wherever it appears in the chain, so
            // the request runs on the io scheduler and results arrive on the main thread.
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent()
                        .equals("onload", ignoreCase = true) && integrationsModel.getId() == "POST"
                ) {
                    ActionRequests.Post(integrationsModel.getValue(), jsonObjectPass)
                        .execute()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : RxObserver<Any> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(`object`: Any) {
                                onJsonReceived(`object` as JSONObject)
                            }

                            override fun onError(e: Throwable) {
                                // On failure, a restricted integration that is not required shows
                                // the unavailable view. Otherwise an offline device shows the
                                // check-internet message. Any installed address hook is then
                                // removed.
                                if (cartItemIds.size > 0) {
                                    if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartItemIds.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                            fragmentCartBinding.unavailableView.setVisibility(View.VISIBLE)
                                        } else {
                                            if (!networkChecker.isConnected()) {
                                                showMessage(
                                                    activity.getString(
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

                            // Only the first action is read. A setCheckoutBehaviourWithAddress
                            // call with a non-empty "url" stores its params as the hook and queues
                            // the integration when it has observers. Any other answer removes an
                            // existing hook.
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

    /**
     * Lines add or subtract by their isAdd flag. For example, +50 subtotal, a non-add 5 discount
     * and +4 tax give 49. An empty list gives 0.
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
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views hold the old view hierarchy, so they are dropped with it.
        clearViewCache()
    }
    fun clearViewCache() {
        viewCache.clear()
    }

    private fun onPaymentResult(result: ActivityResult) {
        // Results without data are ignored.
        if (result.data != null) {
            hasPaymentResult = true
            val intent = result.data
            var orderId: String? = ""
            if (result.getData()!!.hasExtra("orderId")) {
                orderId = result.getData()!!.getStringExtra("orderId")
            }
            // An order id other than "0" means payment finished. The one-page checkout opens with
            // the returned payment option, or the default "Other" when none came back.
            if (!TextUtils.isEmpty(orderId) && orderId != "0") {
                val bundle = Bundle()
                if (result.getData()!!
                        .hasExtra(activity.getString(R.string.tag_payment_model))
                ) {
                    val model =
                        intent!!.getExtras()?.getParcelable<PaymentOptionsModel>(activity.getString(R.string.tag_payment_model))
                    bundle.putParcelable(activity.getString(R.string.tag_payment_model), model!!)
                } else {
                    val model = PaymentOptionsModel()
                    model.setName("Other")
                    model.setId("other")
                    bundle.putParcelable(activity.getString(R.string.tag_payment_model), model)
                }
                bundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), false)
                bundle.putString("orderId", orderId)
                val i = Intent(
                    activity.applicationContext,
                    OnePageCheckoutActivity::class.java
                )
                i.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        i.putExtra(activity.getString(R.string.integrations), integrations)
                    }
                }
                i.putExtra(activity.getString(R.string.type), "checkout_type_webview")
                i.putExtra("EXTRA", bundle)
                startActivity(i)
                requireActivity().overridePendingTransition(
                    R.anim.shopify_right_in,
                    R.anim.shopify_left_out
                )
            } else if (intent!!.hasExtra("url")) { //open in webview
                val i = Intent(
                    activity,
                    OnePageCheckoutActivity::class.java
                )
                i.putExtra("payment_amount", paymentAmount)
                if (integrations != null) {
                    if (integrations!!.size > 0) {
                        i.putExtra(activity.getString(R.string.integrations), integrations)
                    }
                }
                if (orderAttributes != null) {
                    if (orderAttributes!!.size != 0) {
                        i.putExtra("order_attributes", orderAttributes)
                    }
                }
                val bundle = Bundle()
                val model = PaymentOptionsModel()
                model.setName("Other")
                model.setId("other")
                bundle.putParcelable(activity.getString(R.string.tag_payment_model), model)
                bundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), false)
                i.putExtra(activity.getString(R.string.type), "checkout_type_webview")
                i.putExtra("EXTRA", bundle)
                startActivity(i)
            } else {
                // Otherwise, when the view model is idle, a return from the previous menu updates
                // the stored checkout's address and stops. Any other return creates a new
                // checkout, and LocalDiscountCallback handles the local discount.
                if (!shoppingCartPageViewModel.isBusy) {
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
                                    activity,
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
                            activity.applicationContext,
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
        checkoutUrl = sdkUtility!!.checkoutNew.webUrl
        proceedToCheckout()
    }

    private fun hideCartViews() {
        // Hides checkout, the list and the bottom layout. updateTotals shows them again.
        fragmentCartBinding.checkoutLayout.visibility = View.GONE
        fragmentCartBinding.cartRecyclerView.visibility = View.GONE
        fragmentCartBinding.bottomLayout.visibility = View.GONE
    }

    /** Shows the progress while the cart syncs; updateCartBadge ends it. */
    private fun syncCart() {
        cartSyncing = true
        fragmentCartBinding.progressBar.visibility = View.VISIBLE
    }

    private fun updateCartBadge() {
        // Ends the sync started by syncCart and sets the count from the fragment's list before the
        // host refreshes its own count.
        cartSyncing = false
        fragmentCartBinding.progressBar.visibility = View.GONE
        fragmentCartBinding.cartCount.setCount(cartItems.size)
        cartActivity?.refreshCartCount()
    }

    /** The stored checkout no longer matches the cart. */
    private fun resetCheckout() {
        sdkUtility?.clearCheckOut()
    }

    private fun loadCartTotals() {
        // Totals come from the signed sum of the current list.
        updateTotals(calculateTotal(cartItems))
    }

    private fun syncProfile() {
        updateCartBadge()
        loadCartTotals()
    }

    /** Name of the payment option saved for the checkout, "" when none. */
    private val paymentMethod: String
        get() = JSONObject(sharedPreferences.getString("checkout_payment_model", null) ?: "{}").optString("name")

    private fun setCartLoaded(loaded: Boolean) {
        // Only the field changes. The adapter received its value when it was built.
        cartLoaded = loaded
    }

    /** Called after every cart answer: shows the empty cart when the cart has no lines. */
    override fun onCartEmpty() {
        // CartManager's stored items decide, not this fragment's list, so a list that is only
        // being refreshed does not trigger the empty view.
        if (CartManager.getInstance(activity).cartItems.isNotEmpty()) return
        cartItems.clear()
        updateCartBadge()
        if (isAdded) {
            showEmptyView(
                activity.getString(R.string.shopping_cart_is_empty),
                activity.getString(R.string.continue_shopping)
            )
        }
    }

    override fun showErrorDialog(error: String) {
        AlertDialog.Builder(activity).setMessage(error).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Redraws the top integrations into the top binding. */
    override fun onVariantSelected(top: CartTopBinding) {
        top.topContainer.removeAllViews()
        activeIntegrations?.forEach { top.topContainer.addView(createIntegrationView(it)) }
    }

    override fun onResourceResult(variantID: String, callback: TaskCallback?) {
        // Finds the first line with the given variant id. Completes with that item, or fails with
        // the id. A null callback is never called.
        val item = cartItems.firstOrNull { it.variant_id == variantID }
        if (item != null) callback?.onTaskCompleted(item) else callback?.onTaskFailed(variantID)
    }

    private fun bindNoteView(noteBinding: NoteIntegrationBinding, model: IntegrationsModel) {
        noteBinding.inputLayout.hint = model.label
        noteBinding.editText.setText(model.value)
        // Every keystroke updates the model and cartNote. With several note integrations, the last
        // one edited sets cartNote.
        noteBinding.editText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                model.value = s.toString()
                cartNote = s.toString()
            }
            override fun afterTextChanged(s: android.text.Editable) {}
        })
    }

    private fun bindCheckboxView(checkboxBinding: CheckboxIntegrationBinding, model: IntegrationsModel) {
        // The integration layout is bound again as a UiCheckboxBinding, so it must contain the
        // views that binding expects.
        bindCheckbox(UiCheckboxBinding.bind(checkboxBinding.root), model)
    }

    private fun createTextView(model: IntegrationsModel): View {
        val textBinding = UiMaterialMidTextBinding.inflate(LayoutInflater.from(requireContext()))
        bindTextField(textBinding, model)
        return textBinding.root
    }

    /** A "hooks" integration names a checkout behaviour (event) with its value. */
    private fun handleHook(model: IntegrationsModel) {
        // A null value is stored as "".
        checkoutHooks[model.event] = model.value ?: ""
    }

    private fun onFooterIntegrationsAdded(footerBinding: CartFooterBinding) {
        // The footer layout is visible only when at least one child view was added.
        footerBinding.footerIntegrationsLayout.visibility =
            if (footerBinding.footerIntegrationsLayout.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun prepareTopIntegrations(footerBinding: CartFooterBinding) {
        fragmentCartBinding.topSectionContainer.removeAllViews()
        footerBinding.footerIntegrationsContainer.removeAllViews()
    }

    /** A JSON message for the cart ({"type", "message", …}), handled like the bridge's setMessage. */
    override fun onJsonReceived(response: JSONObject) {
        onJsonResponse(response.optString("type"), response, response.optString("message"))
    }

    /** Checkout version 1: the one-page checkout screen. */
    private fun showCheckoutFragment(customerAccountSettings: String) {
        val intent = Intent(activity, com.zalvevik.app713744883.activities.SinglePageCheckoutActivity::class.java) // the single-page checkout (the callbacks' name)
        intent.putExtra("customer_account_settings", customerAccountSettings)
        startActivity(intent)
    }
}
