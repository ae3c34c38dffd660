package com.zalvevik.app713744883.cart

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.model.Cart
import privaza.android.baselib.common.AppData
import privaza.android.baselib.model.LocalCart

/**
 * Cart screen. It drives the list, the totals, coupons and checkout from the LiveData results of
 * CartViewModel, and it also receives clicks and cart item callbacks.
 */
class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CartItemListener {

    /**
     * These fields live in the companion object, so every instance of this fragment in the process
     * shares them.
     */
    companion object {
        var isAutoRefresh: Boolean = false

        var cartId: String = ""

        var isCartActive: Boolean = false
    }

    private lateinit var shoppingCartPageViewModel: CartViewModel

    private lateinit var cartBinding: FragmentCartBinding
    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>

    private var isRefreshPending: Boolean = false
    private var isCartLoaded: Boolean = false

    private lateinit var viewFooterBinding : CartFooterBinding

    private val couponController = ApplyCouponDialog(this@ShoppingCartFragment)

    /**
     * The LOADING state syncs the cart. ERROR only refreshes the badge. Any other non-success
     * status shows resource.message.
     */
    private fun observeCartItems2() {
        shoppingCartPageViewModel.getCartItems().observe(viewLifecycleOwner) { resource ->

            when (resource.status) {

                ResourceStatus.LOADING -> {
                    syncCart()
                }

                ResourceStatus.SUCCESS -> {
                    // This is false when localCart or cartID is null. A null id then fails the
                    // next check as well, so nothing is loaded.
                    if (localCart?.cartID?.isEmpty() == true) {
                        if (resource.data!!.isNotEmpty()) {
                            shoppingCartPageViewModel.setCartItems(resource.data)
                        } else {
                            resetCheckout()
                        }
                    } else if (localCart?.cartID != null) {
                        // This branch runs only when cartID is non-null and non-empty.
                        shoppingCartPageViewModel.loadCartItems(resource.data!!, localCart?.cartID)
                    }
                }

                ResourceStatus.ERROR -> {
                    updateCartBadge()
                }
                else -> {
                    showErrorMessage(resource.message)
                }
            }
        }
    }

    private fun observeCartItemsErrors() {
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
                        refreshCartItems()
                    }
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    resetCheckout()
                    handleCartResult(resource)
                }
                else -> {
                    updateCartBadge()
                }

            }
        }
    }

    private fun observeCartList() {
        shoppingCartPageViewModel.cartListResult.observe(viewLifecycleOwner) { resource ->
            cartItems.clear()
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    updateCartBadge()
                    loadCartTotals()
                    resource.data?.let {
                        cartItems.addAll(it)
                        mCartItemListAdapter.notifyDataSetChanged()
                    }
                    loadCheckoutItems()
                }
                ResourceStatus.EMPTY -> {
                    updateCartBadge()
                    // The empty view is shown only while the fragment is attached.
                    if (isAdded) {
                        showEmptyView(
                            fragmentActivity.getString(R.string.shopping_cart_is_empty),
                            fragmentActivity.getString(R.string.continue_shopping)
                        )
                    }
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    if (isAdded) {
                        showEmptyView(
                            fragmentActivity.getString(R.string.shopping_cart_is_empty),
                            fragmentActivity.getString(R.string.continue_shopping)
                        )
                    }
                }
                else -> {}
            }
        }
    }

    private fun observeDiscountResult() {
        shoppingCartPageViewModel.discountApplyResult.observe(viewLifecycleOwner) { resource ->
            updateCartBadge()
            when (resource.status) {

                ResourceStatus.SUCCESS -> {
                    // This is read before the discount is cleared below, so the previous
                    // configuration can still be re-applied.
                    val checkoutConfig = Cart.getDiscount()
                    val discount = sdkUtility?.calculateDiscountAmount((resource.data as Cart)) !!

                    // A result whose message contains "removed" is handled as a removal. The
                    // discount is cleared in Cart, AppData and the local copy before anything else
                    // runs.
                    if (resource.message.contains("removed")) {
                        Cart.setDiscount(null)
                        AppData.discountCode = ""

                        sdkUtility?.setLocalDiscount(null)
                        resetCheckout()

                        if (checkoutConfig != null) {
                            shoppingCartPageViewModel.applyDiscount(checkoutConfig, false)
                        }
                        // Resetting the flag lets the next unselected success run the one-time
                        // payment-method check again.
                        isCartLoaded = false

                    } else {
                        val cart = resource.data!! as Cart
                        // Only the first option decides which path runs.
                        val cartDiscount = cart.options[0]

                        if (cartDiscount.selected) {
                            // With a positive discount, the coupon dialog closes and the cart
                            // reloads. Otherwise the code is only stored in AppData and the view
                            // model.
                            if(discount > 0.0F) {
                                couponController.dismissSafely()
                                AppData.discountCode = cartDiscount.code
                                resetCheckout()
                                reloadCart()
                                sdkUtility?.setLocalDiscount(null)
                            }else{
                                AppData.discountCode = cartDiscount.code
                                shoppingCartPageViewModel.setDiscountCode(cartDiscount.code)
                            }
                            shoppingCartPageViewModel.applyDiscount(Cart.getDiscount(), true)

                        } else if (!isCartLoaded) {
                            isCartLoaded = true

                            if (!TextUtils.isEmpty(mobileDiscount)) {
                                val disC = shippingMethod
                                val payC = paymentMethod + mobileDiscount
                                // For example, paymentMethod "card" with mobileDiscount "X" gives
                                // "cardX". The notice shows when shippingMethod contains "cardx"
                                // in any letter case.
                                if (disC.contains(payC, ignoreCase = true)) {
                                    showNotice(paymentMethod)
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

                    // Runs after either branch, whenever cart refresh is enabled in settings.
                    if (AppData.Settings.cartRefreshEnabled) {
                        refreshCartItems()
                    }
                }

                // ERROR and every other non-success status are treated the same way.
                ResourceStatus.ERROR -> {
                    couponController.showApplyFailure()
                    handleCartResult(resource)
                }
                else -> {
                    couponController.showApplyFailure()
                    handleCartResult(resource)
                }
            }
        }
    }

    private fun applyCouponError(){
        couponController.showApplyFailure()
        val cat = fragmentActivity.getString(R.string.invalid_coupon_code)
        val action = fragmentActivity.getString(R.string.msg_apply_coupon_failure)
        shoppingCartPageViewModel.reportError(cat,localCart?.cartID!!,"","",200,action)
        setLoading(true)
    }

    private fun observeCouponRemoval() {
        shoppingCartPageViewModel.couponRemovalResult.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }

                // On removal the current discount is re-applied before checkout is reset and the
                // cart reloaded.
                ResourceStatus.SUCCESS -> {
                    couponController.dismissSafely()
                    val cc = Cart.getDiscount()
                    shoppingCartPageViewModel.applyDiscount(cc, true)
                    resetCheckout()
                    reloadCart()
                }

                ResourceStatus.ERROR -> {
                    couponController.showApplyFailure()
                    setLoading(true)
                    // A failed removal also clears the stored discount code.
                    AppData.discountCode = ""
                }
                else -> {
                    updateCartBadge()
                }
            }
        }
    }

    private fun observeCheckout() {
        shoppingCartPageViewModel.cartCheckout.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {

                ResourceStatus.LOADING -> {
                    syncCart()
                }

                ResourceStatus.SUCCESS -> {
                    updateCartBadge()
                    refreshShipping()
                }
                ResourceStatus.ERROR -> {
                    updateCartBadge()
                    val data = resource.data
                    val err = data?.checkoutError
                    // Stock, sync and zero-quantity errors go to onActionClick and are reported
                    // under user errors. A null error type does nothing.
                    when(err) {
                        CheckoutErrorType.UN_SYNCED_ITEM_AVAILABLE,
                        CheckoutErrorType.OUT_OF_STOCK_ITEM_AVAILABLE,
                        CheckoutErrorType.ZERO_QUANTITY_PRESENT -> {
                            val errMsg = resource.message
                            onActionClick(errMsg!!, view)
                            val cat = fragmentActivity.getString(R.string.user_errors)
                            shoppingCartPageViewModel.reportError(cat,localCart?.cartID!!,"","",0,resource.message)
                        }
                        CheckoutErrorType.CHECKOUT_ERROR -> {
                            // If the payload is not an Exception, return@observe ends only this
                            // callback and the observer stays registered. An exception with no
                            // message is not reported.
                            val e: Exception = resource.data?.data as? Exception ?: return@observe
                            e.message?.let { msg ->
                                val cat1 = fragmentActivity.getString(R.string.exceptions)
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

    private var localCart: LocalCart? = null
    private var bundle: Bundle? = null
    private var lastClickTime = 0L

    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so that thread
     * must have one.
     */
    inner class CartHandler: Handler() {
        override fun handleMessage(msg: Message) {
            // Only what values 10 and 43 are handled. Any other message is ignored.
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
}
