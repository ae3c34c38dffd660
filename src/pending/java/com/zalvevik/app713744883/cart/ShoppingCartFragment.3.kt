package com.zalvevik.app713744883.cart

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.DataBindingUtil
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.CartTopBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.checkout.AnalyticsTracker
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout.FragmentCommunication
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.checkout.CheckoutManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.PAGridLayoutManager
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.Logger

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CartItemListener {
    // <editor-fold desc="FIELD DECLARATIONS">

    // Cart adapter for displaying cart items in RecyclerView
    private lateinit var cartAdapter: CartItemListAdapter

    private var paymentAmount: Float = 0f  // Payment amount
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null  // List of order items
    private lateinit var cartActivity: FragmentCommunication  // Fragment communication interface
    private var checkoutStarted = false  // Flag to check if checkout has started

    private lateinit var imageConfig: ImageConfigModel  // ImageConfigType model for image display
    private var integrations: ArrayList<IntegrationsModel>? = null  // List of integrations
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null  // Footer integrations
    private var activeIntegrations: ArrayList<IntegrationsModel>? = null  // Top section integrations
    private var cartKey: String? = null  // Key identifying the type of cart
    private var checkoutHooks: HashMap<String, String>? = null
    private var isMainActivityContainer: Boolean = false

    private var utility: Utility? = null  // Utility instance for cart operations
    private var cartSyncing: Boolean = false  // Flag to check if cart is being synced
    private var cartJson: JSONObject? = null  // Reviews configuration of the cart page

    private var hasGiftCard = false  // Flag to check if gift card is available
    private var hasDiscountCoupon = false  // Flag to check if discount coupon is available

    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>  // Activity result launcher
    private lateinit var checkoutLauncher2: ActivityResultLauncher<Intent>  // Activity result launcher
    private lateinit var shoppingCartPageViewModel: CartViewModel  // ViewModel for managing cart data
    private var savedBundle: Bundle? = null

    private var localCart: LocalCart? = null  // Local cart instance
    private lateinit var fragmentCartBinding: FragmentCartBinding  // Binding for cart layout
    private lateinit var viewFooterBinding: CartFooterBinding  // Binding for cart footer layout
    private lateinit var checkoutHelper: CartTopBinding  // Binding for cart top layout
    lateinit var viewCache: Map<Int, View>  // Cache for views

    private var pagePosition = -1  // Position of the current page in the view pager
    private var cartItems = ArrayList<ShoppingCartItem>()  // List of items in the shopping cart
    private var cartItemIds = ArrayList<String>()  // Restricted action ids from the cart configuration
    private var canProceed: Boolean = true  // Whether the price is shown
    private var canCheckout: Boolean = true  // Whether the original price is shown
    private var isBillingRequired: Boolean = true  // Whether the discount percentage is shown
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> =
        ArrayList()  // List of metafield identifiers
    private var cartNote: String = ""  // Title read from the cart configuration
    // </editor-fold>

    companion object {
        /**
         * Companion fields are shared by every instance of this fragment and outlive any single
         * view, so they persist across fragment recreation.
         */
        var isLoginPending: Boolean = false
        var pendingDiscountCode: String = ""

        // When set, the next cart refresh sends a cart update
        var cartChanged: Boolean = false
    }

    // Handles cart and login messages
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Only codes 10 and 43 are handled; any other message code is ignored.
            when (msg.what) {
                10 -> {
                    handleCartMessage(msg)
                }

                43 -> {
                    handleLoginMessage(msg)
                }
            }
        }
    }

    // <editor-fold desc="CART PAGE STATE OBSERVERS">

    // Observe the bundle data of the view model
    private fun observeCartData() {
        // Observing with viewLifecycleOwner ends the observation when the view is destroyed. A
        // null bundle is ignored; utility must already be non-null when a bundle arrives.
        shoppingCartPageViewModel.bundleData.observe(viewLifecycleOwner) { bundle ->
            if (bundle != null) {
                val utility = utility!!
                applyUtility(utility)
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="CART REFRESH AND RECYCLERVIEW STATE">

    // Refresh the cart view with updated data
    private fun refreshCartView() {
        try {
            // Recycler state is saved before totals, toasts or sections change the list.
            saveRecyclerState()

            localCart?.let { cart ->
                cart.getCartTotal()?.let { total ->
                    updateTotals(total.toFloat())
                }
            }

            // cartChanged is cleared right after sending, so each change triggers one cart_update.
            if (cartChanged) {
                sendCartUpdate("cart_update", null)
                cartChanged = false
            }

            when {
                // The toast repeats on every refresh for as long as the product_id argument stays
                // in the arguments.
                arguments != null && requireArguments().containsKey("product_id") -> {
                    showCartToast(fragmentActivity.getString(R.string.added_to_your_bag))
                }

                arguments != null && requireArguments().containsKey("product_id") -> {
                    showCartToast(fragmentActivity.getString(R.string.no_quantity))
                }
            }

            // The footer is only ever made visible here, never hidden, so an earlier VISIBLE state
            // is kept.
            if (!footerIntegrations.isNullOrEmpty()) {
                viewFooterBinding.footerIntegrationsLayout.visibility = View.VISIBLE
                renderFooter(viewFooterBinding)
            }

            // Top Section
            if (!activeIntegrations.isNullOrEmpty()) {
                fragmentCartBinding.topSectionLayout.visibility = View.VISIBLE
                renderTopSection(viewFooterBinding)
            } else {
                fragmentCartBinding.topSectionLayout.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Any failure is printed and swallowed, so the view keeps whatever steps already ran.
            e.printStackTrace()
        }
    }
    // </editor-fold>

    private fun setupRecyclerView() {
        val recyclerLayoutManager = PAGridLayoutManager(fragmentActivity, 1)
        fragmentCartBinding.cartRecyclerView.layoutManager = recyclerLayoutManager
        // Brought to front so the overlay draws above the recycler list.
        fragmentCartBinding.overlayLayout.bringToFront()
        fragmentCartBinding.actionButton.setOnClickListener(this)
    }

    private fun readArguments() {
        arguments?.let { args ->
            if (args.containsKey("typeOfCart")) {
                cartKey = args.getString("typeOfCart")
            }
            Logger.log(
                "oCreate",
                "onFragmentVisible...." + cartKey + "..." + cartSyncing
            )

            // Extract page position if available
            if (args.containsKey("page_position")) {
                // pagePosition stays -1 when no page_position argument is given.
                pagePosition = args.getInt("page_position")
            }

            // Extract container type flag
            if (args.containsKey("is_MainActivityContainer")) {
                isMainActivityContainer = args.getBoolean("is_MainActivityContainer", false)
            }
        }
    }

    private fun loadCartConfig() {
        try {
            // Load image configuration if exists
            AppConfig.clientBasicInfo?.let{
                it.imageConfigModel?.let { imgModel -> imageConfig = imgModel }
            }


            // Each flag takes its config's "show" value; a missing or JSON-null "show" gives true,
            // and an absent config object leaves the field unchanged.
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
        var cartActivityId=fragmentActivity.getString(R.string.tag_analytics_cart)
        analyticsHelper.trackScreen(cartActivityId,getActivity())
    }

    // <editor-fold desc="CART LOADING FROM SERVER">
    /**
     * Fetch cart from server and display it
     */
    private fun loadCart() {
        if (networkHelper.isOnline()) {
            // Only a logged-in user with the Shopify cart flag refreshes from the server; all
            // other online cases submit the local items.
            if (utility!!.IsUserLoggedIn()) {
                if (AppConfig.FeatureFlags.useShopifyCart) {
                    fetchCartWithCallback()
                }else submitCartItems()
            } else submitCartItems()
        }else {
            // The empty view is shown only while the fragment is attached.
            if (isAdded) {
                showEmptyView(
                    fragmentActivity.getString(R.string.internet_unavailble),
                    fragmentActivity.getString(R.string.try_again))
            }
        }
    }

    private fun submitCartItems() {
        // The cart counts as non-empty if it has unsynced items, synced items, or a non-empty cart
        // ID; otherwise the empty-cart view is shown.
        if (localCart?.getNotSyncedCartItems()?.size!! > 0
            || localCart?.getSyncedCartItems()?.size!! > 0
            || localCart?.getCartID()?.length!! > 0) {
            localCart?.let {
                it.getCartID()?.let { cartId ->
                    val cartItems = ArrayList<ShoppingCartItem>()
                    // Unsynced items are collected before synced ones, into one flat list across
                    // all groups.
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
                    // With an empty cart ID, the Shopify cart flag always syncs; otherwise the
                    // view model's shouldSyncItems chooses between syncing and keeping the items
                    // local.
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
                        // With a cart ID, items that need no sync are added locally under that
                        // same ID.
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
                fragmentActivity.getString(R.string.shopping_cart_is_empty),
                fragmentActivity.getString(R.string.continue_shopping)
            )
        }
    }

    /**
     * Fetch cart from server using CheckoutManager with callback
     */
    private fun fetchCartWithCallback() {
        // The empty layout is hidden and content shown before the request, so the list is visible
        // while the refresh runs.
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
        showCartContent()
        CheckoutManager.refreshCart(fragmentActivity.applicationContext, object : TaskCallback {
            // Success and failure are handled the same way: the badge and the view are refreshed
            // whatever the outcome.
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
        // The reset result is ignored by the silent callback.
        CheckoutManager.resetCart(fragmentActivity.applicationContext, SilentTaskCallback())
    }

    private fun fetchCartWithListener() {
        // The refresh result is ignored; nothing on this screen is updated from it.
        CheckoutManager.refreshCart(fragmentActivity.applicationContext, EmptyTaskCallback())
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
        // The host activity must implement FragmentCommunication; the cast below throws
        // ClassCastException otherwise.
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
        // readCartResponse has already run, so coupon and gift-card flags, restricted ids,
        // integrations and review metafields are set before the adapter and view model are built.
        initialize()
        setupRecyclerView()
        // Arguments are read after the recycler setup but before the view model, so cartKey and
        // pagePosition are available to it.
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
        Logger.log("CardRelatedData", "CardRelatedData ")
        val defaultConfig = GetConfigHandler(
            fragmentActivity,
            fragmentActivity.getString(R.string.cart),
            JSONObject()
        ).getConfig()

        // Config is applied only while attached; otherwise every field keeps its default.
        if (isAdded) {
            // UI Data
            var jsonObject: JSONObject? = null
            if (defaultConfig?.object3 != null) {
                try {
                    jsonObject = defaultConfig.object3 as JSONObject
                    Logger.logDebug("CardRelatedData", "CardRelatedData $jsonObject")
                    try {
                        // Keys come from string resources and must map to booleans. A non-boolean
                        // value throws into the inner catch, so restricted ids and reviews are
                        // still read.
                        if (jsonObject.has(fragmentActivity.getString(R.string.has_discount_coupon))) {
                            hasDiscountCoupon = jsonObject.getBoolean(
                                fragmentActivity.getString(R.string.has_discount_coupon)
                            )
                        }
                        if (jsonObject.has(fragmentActivity.getString(R.string.has_gift_card))) {
                            hasGiftCard = jsonObject.getBoolean(
                                fragmentActivity.getString(R.string.has_gift_card)
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // The value is a string holding a JSON array, e.g. "[\"a\",\"b\"]" gives two
                    // ids. An empty array leaves the previous list unchanged.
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

                    // The single reviews object is wrapped in a one-element list to build the
                    // metafield identifiers.
                    if (!jsonObject.isNull("reviews")) {
                        // Store reviews object for later use
                        cartJson = jsonObject.getJSONObject("reviews")
                        cartJson?.let { reviewsJson ->
                            val arrayList = ArrayList<JSONObject>()
                            arrayList.add(reviewsJson)
                            // Extract metafield identifiers from reviews data
                            metafieldIdentifiers = AnalyticsTracker.buildMetafieldIdentifiers(arrayList)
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
                    // The title is read into cartNote only when at least one integration is
                    // configured.
                    if(integrations!!.size>0){
                        if (jsonObject!!.has(fragmentActivity.getString(R.string.title))) {
                            try {
                                cartNote = jsonObject.getString(
                                    fragmentActivity.getString(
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
                    // object1 supplies the footer integrations; when absent, the previous footer
                    // list stays.
                    footerIntegrations = it as ArrayList<IntegrationsModel>
                }
            }

            // Top Section Integrations
            defaultConfig?.object4?.let { topSection ->
                activeIntegrations = topSection as ArrayList<IntegrationsModel>
                // The top section is visible only when the list has items.
                if (activeIntegrations?.size!! > 0) {
                    fragmentCartBinding.topSectionLayout.visibility = View.VISIBLE
                } else {
                    fragmentCartBinding.topSectionLayout.visibility = View.GONE
                }
            }?:run {
                // When object4 is absent, an existing list is cleared and the section hidden; a
                // list that was never set stays null and the visibility is left as is.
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
        // The list is made visible before the view model enters its loading state.
        fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
        shoppingCartPageViewModel.showLoading()
    }

}
