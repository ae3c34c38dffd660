package com.zalvevik.app713744883.cart

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvevik.app713744883.MyApplication
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout.CheckoutCompleteSection
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.buy3.model.CartLineItem
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig
import ecommerce.plobalapps.shopify.cart.CartResult
import ecommerce.plobalapps.shopify.checkout.ApplyCouponTask
import ecommerce.plobalapps.shopify.checkout.CheckoutTask
import ecommerce.plobalapps.shopify.checkout.RemoveDiscountRequest
import ecommerce.plobalapps.shopify.checkout.api.Http
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.IDutility
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.limespot.LimespotTask
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.utils.Analytics
import privaza.android.baselib.utils.AppData
import privaza.android.baselib.utils.CartManager
import privaza.android.baselib.utils.CartUtils
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask
import privaza.android.baselib.utils.LocalCartHelper
import java.math.BigDecimal
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger
import ecommerce.plobalapps.shopify.R as SdkR

/**
 * The cart screen's state (ShoppingCartFragment). The cart lines live in CartManager (changed
 * through CartService) and are mirrored into the process's LocalCart: a line the screen adds
 * locally waits among LocalCart's not-synced lines until syncItems writes it to CartManager.
 * Every change is published as a [Resource]: the line list (cartListResult), the cart itself as
 * a buy3 [Cart] (cartResource), discounts, the checkout check, recommendations and time slots.
 */
class CartViewModel(private val cartService: CartService) : ViewModel() {

    class Factory(private val cartService: CartService) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CartViewModel(cartService) as T
    }

    private val context: Context get() = MyApplication.getInstance()
    private val disposables = CompositeDisposable()

    private val cart = MutableLiveData<Resource<Any>>()
    private val userErrors = MutableLiveData<Resource<Any>>()
    private val cartItemsState = MutableLiveData<Resource<Any>>()
    private val cartItems = MutableLiveData<Resource<List<ShoppingCartItem>>>()
    private val cartItemsError = MutableLiveData<Resource<Any>>()
    private val discountCart = MutableLiveData<Resource<Any>>()
    private val timeSlots = MutableLiveData<Resource<Any?>>()
    private val integrationProducts = MutableLiveData<Resource<List<Pair<List<ProductModel>?, IntegrationsModel>>>>()
    private val updatedProducts = MutableLiveData<ArrayList<ProductModel>>()

    private val _cartListResult = MutableLiveData<Resource<List<ShoppingCartItem>?>>()
    val cartListResult: LiveData<Resource<List<ShoppingCartItem>?>> get() = _cartListResult
    private val _discountApplyResult = MutableLiveData<Resource<Any>>()
    val discountApplyResult: LiveData<Resource<Any>> get() = _discountApplyResult
    private val _couponRemovalResult = MutableLiveData<Resource<Any>>()
    val couponRemovalResult: LiveData<Resource<Any>> get() = _couponRemovalResult
    private val _cartCheckout = MutableLiveData<Resource<CheckoutResult<Any?>>>()
    val cartCheckout: LiveData<Resource<CheckoutResult<Any?>>> get() = _cartCheckout
    private val _bundleData = MutableLiveData<Bundle?>()
    val bundleData: LiveData<Bundle?> get() = _bundleData

    private val running = AtomicInteger()

    /** True while a cart change or check runs. */
    var isBusy: Boolean = false
        get() = running.get() > 0
        private set

    private var discountCode: String? = null

    fun cartResource(): LiveData<Resource<Any>> = cart
    fun userErrorResource(): LiveData<Resource<Any>> = userErrors
    fun cartItemsResource(): LiveData<Resource<Any>> = cartItemsState
    fun getCartItems(): LiveData<Resource<List<ShoppingCartItem>>> = cartItems
    fun getCartItemsError(): LiveData<Resource<Any>> = cartItemsError
    fun getDiscountCart(): LiveData<Resource<Any>> = discountCart
    fun getTimeSlots(): LiveData<Resource<Any?>> = timeSlots
    fun getIntegrationProducts(): LiveData<Resource<List<Pair<List<ProductModel>?, IntegrationsModel>>>> = integrationProducts
    fun getUpdatedProducts(): LiveData<ArrayList<ProductModel>> = updatedProducts

    fun isCartBusy(): Boolean = isBusy

    // ------------------------------------------------------------------ the lines

    /** The lines of the cart: CartManager's lines with a positive quantity. */
    private fun currentLines(): ArrayList<ShoppingCartItem> {
        val lines = ArrayList<ShoppingCartItem>()
        for (item in CartManager.getInstance(context).cartItems) {
            if (item.quantity > 0) lines.add(item)
        }
        return lines
    }

    /** LocalCart mirrors CartManager: every line synced, nothing pending. */
    private fun mirrorLocalCart() {
        val localCart = LocalCart.getInstance()
        localCart.notSyncedCartItems.clear()
        localCart.syncedCartItems.clear()
        val lines = currentLines()
        for (item in lines) {
            localCart.syncedCartItems[CartUtils.keyOf(item, null)] = arrayListOf(item)
        }
        localCart.cartTotal = total(lines).toDouble()
        LocalCartHelper.refresh(localCart)
    }

    /** Publishes the lines and the cart after a change. */
    private fun publish() {
        mirrorLocalCart()
        val lines = currentLines()
        CartManager.getInstance(context).setCartUpdated(true)
        if (lines.isEmpty()) {
            _cartListResult.postValue(Resource.empty(lines))
        } else {
            _cartListResult.postValue(Resource.success(lines))
        }
        cart.postValue(Resource.success(buildCart(lines)))
    }

    /** The lines as a buy3 Cart: id, lines, totals, and the discount code as its one option. */
    private fun buildCart(lines: List<ShoppingCartItem>, discount: BigDecimal = BigDecimal.ZERO): Cart {
        val cartLines = ArrayList<CartLineItem>()
        for (item in lines) {
            cartLines.add(CartLineItem(item.cartLineItemId ?: CartUtils.keyOf(item, null), item.variant_id, item.quantity))
        }
        val options = ArrayList<Cart.CartOption>()
        if (!TextUtils.isEmpty(discountCode)) options.add(Cart.CartOption(true, discountCode))
        val total = BigDecimal.valueOf(total(lines).toDouble())
        return Cart(LocalCart.getInstance().cartID, "", options, cartLines, null, total, BigDecimal.ZERO,
            HashMap(), total, discount, null)
    }

    private fun total(lines: List<ShoppingCartItem>): Float {
        var sum = 0f
        for (row in cartService.handleOrderDetailRequest(ArrayList(lines))) {
            if (row.isAdd) sum += row.amount
        }
        return sum
    }

    private fun <T> run(work: () -> T, done: (T) -> Unit, failed: (Throwable) -> Unit) {
        running.incrementAndGet()
        disposables.add(Observable.fromCallable { work() }
            .subscribeOn(Schedulers.io())
            .subscribe({ running.decrementAndGet(); done(it) }, { running.decrementAndGet(); failed(it) }))
    }

    /** Shows the screen's loading state (once: the screen's observer calls back here). */
    fun showLoading() {
        if (cartItemsState.value?.status != ResourceStatus.LOADING) cartItemsState.value = Resource.loading(Any())
    }

    /** Publishes these lines as the cart's list (empty: the empty cart). */
    fun setCartItems(items: List<ShoppingCartItem>) {
        if (items.isEmpty()) {
            _cartListResult.value = Resource.empty(items)
        } else {
            _cartListResult.value = Resource.success(items)
        }
    }

    /** Takes the errors the cart reported on its lines. */
    fun setCartErrors(errors: Any) {
        userErrors.value = Resource.error(errors, errors.toString())
    }

    /** Reloads the lines: getCartItems gets them. */
    fun refreshCart() {
        mirrorLocalCart()
        cartItems.value = Resource.success(currentLines())
    }

    /** Publishes the lines of a cart that has an id. */
    fun loadCartItems(items: List<ShoppingCartItem>, cartId: String?) {
        setCartItems(items)
        cart.value = Resource.success(buildCart(items))
    }

    /** Whether LocalCart holds lines not yet written to the cart. */
    fun shouldSyncItems(items: ArrayList<ShoppingCartItem>): Boolean =
        LocalCart.getInstance().notSyncedCartItems.isNotEmpty()

    /** Writes the lines (LocalCart's, pending over synced: the first line of a variant counts) to the cart. */
    fun syncItems(items: ArrayList<ShoppingCartItem>) {
        cart.value = Resource.loading(Any())
        run({
            val lines = ArrayList<ShoppingCartItem>()
            val keys = HashSet<String>()
            for (item in items) if (keys.add(CartUtils.keyOf(item, null)) && item.quantity > 0) lines.add(item)
            CartManager.getInstance(context).setCartItems(lines)
        }, { publish() }, { cart.postValue(Resource.error(it, it.message)) })
    }

    fun addLocalItems(items: ArrayList<ShoppingCartItem>) = syncItems(items)

    fun addLocalItemsWithCart(items: ArrayList<ShoppingCartItem>, cartId: String?) {
        if (!TextUtils.isEmpty(cartId)) LocalCart.getInstance().cartID = cartId
        syncItems(items)
    }

    /** Sets the line's quantity (0 removes it). */
    fun updateItemQuantity(cartId: String?, item: ShoppingCartItem, quantity: Int, localCart: LocalCart?, update: Boolean) {
        change(item, if (quantity <= 0) SdkR.string.delete else SdkR.string.tag_update, quantity)
    }

    /** Removes the line. */
    fun removeItem(cartId: String?, item: ShoppingCartItem, localCart: LocalCart?) {
        change(item, SdkR.string.delete, 0)
    }

    private fun change(item: ShoppingCartItem, operation: Int, quantity: Int) {
        cart.value = Resource.loading(Any())
        run({ cartService.performDBOperation(item, operation, quantity) }, { message ->
            cartService.sendAnalytics(item, Bundle(), operation)
            val accepted = operation == SdkR.string.delete || message == context.getString(SdkR.string.added_to_your_bag)
                    || message == context.getString(SdkR.string.product_update_to_cart)
            if (accepted) {
                publish()
            } else {
                cartItemsError.postValue(Resource.error(message, message))
                cartItemsState.postValue(Resource.empty(message as Any).copy(message = message))
            }
        }, { cart.postValue(Resource.error(it, it.message)) })
    }

    /**
     * Adds quantity of the variant with these attributes (update: sets it instead). A variant not
     * in the cart is loaded from the store first.
     */
    fun addItem(variantId: String, attributes: LinkedHashMap<String, String>, quantity: Int, productType: String,
                localCart: LocalCart?, update: Boolean) {
        cart.value = Resource.loading(Any())
        run({
            val plain = IDutility.plainId(variantId)
            var item = CartManager.getInstance(context).cartItems.firstOrNull {
                IDutility.plainId(it.variant_id) == plain && (attributes.isEmpty() || attributes == it.customAttributes)
            }
            if (item == null) {
                val product = productOfVariant(variantId) ?: throw IllegalStateException("No product for variant $variantId")
                if (!TextUtils.isEmpty(productType)) product.product_type = productType
                item = ShoppingCartItem()
                item.product = product
                item.variant_id = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", plain)
                item.variantIndex = product.variantList.indexOfFirst { IDutility.plainId(it.variants_Id) == plain }.coerceAtLeast(0)
                item.isAvailableForSale = true
                if (attributes.isNotEmpty()) item.customAttributes = attributes
            }
            val operation = if (update) SdkR.string.tag_update else SdkR.string.add
            Pair(item, Pair(operation, cartService.performDBOperation(item, operation, quantity)))
        }, { result ->
            cartService.sendAnalytics(result.first, Bundle(), result.second.first)
            val message = result.second.second
            if (message == context.getString(SdkR.string.added_to_your_bag)
                    || message == context.getString(SdkR.string.product_update_to_cart)) {
                publish()
            } else {
                cartItemsError.postValue(Resource.error(message, message))
                cartItemsState.postValue(Resource.empty(message as Any).copy(message = message))
            }
        }, { cart.postValue(Resource.error(it, it.message)) })
    }

    /** The product (with the variant) that holds the variant, from the Storefront. */
    private fun productOfVariant(variantId: String): ProductModel? {
        val variables = JSONObject()
        variables.put("ids", JSONArray().put(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", IDutility.plainId(variantId))))
        variables.put("identifiers", JSONArray())
        val query = "query(\$ids: [ID!]!, \$identifiers: [HasMetafieldsIdentifier!]!) { nodes(ids: \$ids) { " +
                "... on ProductVariant { product { " + ProductMapper.PRODUCT_FIELDS + " } } } }"
        val node = SDKUtility.graphClient().queryGraph(query, variables).optJSONArray("nodes")?.optJSONObject(0)
        return ProductMapper.toProduct(node?.optJSONObject("product"))
    }

    /**
     * A cart call's answer that reached the screen another way (its onShopifyResult): the store's
     * cart id is kept and the lines republished; user errors go to userErrorResource, a call
     * without a cart to cartResource as an error.
     */
    fun updateCart(result: CartResult?, localCart: LocalCart?) {
        when {
            result == null || result.cart == null ->
                cart.value = Resource.error(result?.errors ?: "no cart", result?.errors?.joinToString() ?: "")
            !result.isSuccessful -> {
                userErrors.value = Resource.error(result.errors, result.errors.joinToString())
                publish()
            }
            else -> {
                if (!TextUtils.isEmpty(result.cart.id)) LocalCart.getInstance().cartID = result.cart.id
                publish()
            }
        }
    }

    /** Whether a line is out of stock or no longer for sale. */
    fun hasUnavailableItems(): Boolean =
        currentLines().any { it.isOutOfStock || !it.isAvailableForSale }

    // ------------------------------------------------------------------ discounts

    /**
     * Applies the first coupon code to the Storefront checkout (ApplyCouponTask; a checkout of the
     * cart is made first when there is none). An empty list removes the code the current checkout
     * carries (RemoveDiscountRequest; discountApplyResult gets "removed"), else re-applies the local
     * discount's code to it, if there are both, quietly. The applied code, with the amount it takes
     * off, goes to discountApplyResult as the cart's selected option; the store's error as its error.
     */
    fun applyCoupons(cartId: String?, localCart: LocalCart?, coupons: MutableList<String>) {
        val code = coupons.firstOrNull { !TextUtils.isEmpty(it) } ?: ""
        val bundle = Bundle()
        bundle.putString(context.getString(R.string.tag_code), code)
        val answer = object : TaskCallback {
            override fun onTaskCompleted(response: Any?) {
                val applied = response as? String ?: ""
                if (applied.isEmpty() || code.isEmpty()) return
                discountCode = applied
                AppData.discountCode = applied
                val off = BigDecimal(Cart.getConfig()?.name ?: "0")
                _discountApplyResult.value = Resource.success(buildCart(currentLines(), off), "applied")
                setCartItems(currentLines())
            }

            override fun onTaskFailed(response: Any?) {
                _discountApplyResult.value = Resource.error(response ?: "", response?.toString())
            }
        }
        val apply = { ApplyCouponTask(-1, null, context, bundle, answer).execute() }
        when {
            code.isEmpty() && SDKUtility.getInstance(context).cart?.options?.any { it.selected } == true ->
                RemoveDiscountRequest(-1, null, context, bundle, object : TaskCallback {
                    override fun onTaskCompleted(response: Any?) {
                        discountCode = null
                        AppData.discountCode = ""
                        _discountApplyResult.value = Resource.success(buildCart(currentLines()), "removed")
                        setCartItems(currentLines())
                    }
                    override fun onTaskFailed(response: Any?) = answer.onTaskFailed(response)
                }).fetch()
            SDKUtility.getInstance(context).checkoutNew != null -> apply()
            code.isNotEmpty() -> CheckoutTask(-1, null, context, null, null, "", object : TaskCallback {
                override fun onTaskCompleted(response: Any?) = apply()
                override fun onTaskFailed(response: Any?) = answer.onTaskFailed(response)
            }).execute()
        }
    }

    /** Makes the config the local discount (apply) or clears it, and republishes the cart. */
    fun applyDiscount(config: CheckoutConfig?, apply: Boolean) {
        SDKUtility.getInstance(context).localDiscount = if (apply) config else null
        discountCart.value = Resource.success(buildCart(currentLines()))
        // the screen's observer resets the checkout, which forgets the local discount: keep it for the next one
        SDKUtility.getInstance(context).localDiscount = if (apply) config else null
    }

    fun setDiscountCode(code: String?) {
        discountCode = code
    }

    // ------------------------------------------------------------------ checkout

    /** Checks the lines before checkout: none unsynced, none at zero, none out of stock. */
    fun placeOrder() {
        val lines = CartManager.getInstance(context).cartItems
        val result: Resource<CheckoutResult<Any?>> = when {
            LocalCart.getInstance().notSyncedCartItems.isNotEmpty() ->
                Resource.error(CheckoutResult(null, CheckoutError.UN_SYNCED_ITEM_AVAILABLE), context.getString(R.string.dialog_update_cart_alert))
            lines.any { it.quantity <= 0 } ->
                Resource.error(CheckoutResult(null, CheckoutError.ZERO_QUANTITY_PRESENT), context.getString(R.string.dialog_update_cart_alert))
            lines.any { it.isOutOfStock || !it.isAvailableForSale } ->
                Resource.error(CheckoutResult(null, CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE), context.getString(R.string.dialog_update_cart_alert))
            else -> Resource.success(CheckoutResult(buildCart(currentLines()) as Any?, CheckoutError.None))
        }
        _cartCheckout.value = result
    }

    /** Whether checkout runs in the web view (the app is not set to native checkout). */
    fun isWebCheckoutEnabled(): Boolean {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        return !prefs.getBoolean(context.getString(R.string.tag_isNativeCheckout), false)
    }

    // ------------------------------------------------------------------ integrations

    /** Loads the products each recommendation integration names for the cart's product ids. */
    fun loadRecommendations(integrations: ArrayList<IntegrationsModel>?, productIds: String) {
        val models = integrations?.filter { CheckoutCompleteSection.isRecommendation(it.type) && !TextUtils.isEmpty(it.url) }
            ?: emptyList()
        if (models.isEmpty()) return
        integrationProducts.value = Resource.loading(models.map { Pair<List<ProductModel>?, IntegrationsModel>(null, it) })
        run({
            models.map { model ->
                val products: List<ProductModel>? = try {
                    CheckoutCompleteSection.fetchRecommendations(context, model, productIds).blockingFirst()
                } catch (e: Exception) {
                    null
                }
                Pair(products, model)
            }
        }, { integrationProducts.postValue(Resource.success(it)) },
            { integrationProducts.postValue(Resource.error(models.map { Pair<List<ProductModel>?, IntegrationsModel>(null, it) }, it.message)) })
    }

    /** Republishes recommended products (after the cart lines changed what they show). */
    fun updateProducts(products: ArrayList<ProductModel>, items: ArrayList<ShoppingCartItem>) {
        updatedProducts.value = products
    }

    /** Gets a LimeSpot token; bundleData gets its answer. */
    fun fetchLimeSpotToken() {
        disposables.add(LimespotTask(context).execute()
            .subscribe({ _bundleData.postValue(it) }, { it.printStackTrace() }))
    }

    /** The local delivery time slots of the integration's chosen date, from its URL. */
    fun applyIntegration(model: IntegrationsModel) {
        timeSlots.value = Resource.loading(null)
        if (TextUtils.isEmpty(model.url)) {
            timeSlots.value = Resource.success(null)
            return
        }
        run({
            val body = JSONObject()
            body.put("integration_id", model.integration_id ?: model.id)
            body.put("value", model.value ?: "")
            Http.postJson(model.url, body, Http.appHeaders())
        }, { timeSlots.postValue(Resource.success(it)) }, { timeSlots.postValue(Resource.error(null, it.message ?: "")) })
    }

    /** A web view integration's answer: "reload_cart" reloads the lines, "message" is shown. */
    fun handleResponse(json: JSONObject) {
        if (json.optBoolean("reload_cart")) refreshCart()
        val message = json.optString("message")
        if (!TextUtils.isEmpty(message)) cartItemsState.value = Resource(ResourceStatus.EMPTY, json, message)
    }

    // ------------------------------------------------------------------ reports

    /** Sends a cart error to the maker's error reports. */
    fun reportError(category: String, cartId: String, code: String, field: String, status: Int, message: String?) {
        val text = "$category: ${message ?: ""} (cart $cartId, status $status, code $code, field $field)"
        ErrorReportTask(context, Exception(text), ErrorConstants.errorTag, ErrorConstants.errorCode, "CartViewModel").execute()
    }

    /** Sends a web view load error to the maker's error reports. */
    fun reportWebError(category: String, url: String, code: String, description: String?) {
        val text = "$category: ${description ?: ""} ($url, code $code)"
        ErrorReportTask(context, Exception(text), ErrorConstants.errorTag, ErrorConstants.errorCode, "CartViewModel").execute()
    }

    /** Logs the cart's screen view with the screen's bundle. */
    fun sendScreenAnalytics(bundle: Bundle) {
        bundle.putInt("item_count", CartUtils.getItemCount(LocalCart.getInstance()))
        Analytics.getInstance(context).logEvent("view_cart", bundle)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
