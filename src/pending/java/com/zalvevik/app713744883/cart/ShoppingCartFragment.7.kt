package com.zalvevik.app713744883.cart

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.zalvevik.app713744883.MyApplication
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.GuestLoginActivity
import com.zalvevik.app713744883.activities.LoginActivity
import com.zalvevik.app713744883.activities.MainActivityContainer
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout.CheckoutLauncher
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.checkout.CheckoutTask
import ecommerce.plobalapps.shopify.checkout.DiscountRemover
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.utils.CartHelper
import privaza.android.baselib.utils.FeatureFlags
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class ShoppingCartFragment : BaseFragment(), View.OnClickListener,CartItemListener{

    private lateinit var shoppingCartPageViewModel: CartViewModel
    private lateinit var fragmentCartBinding: FragmentCartBinding
    lateinit var viewCache: MutableMap<Int, View?>

    private var localCart: LocalCart? = null
    private var isBusy: Boolean = false
    private var isRefreshing: Boolean = false
    private var cartDataBuilder: AppInfoHelper? = null
    private val cartItems = ArrayList<ShoppingCartItem>()

    private var checkoutHooks: HashMap<String, String>? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var bottomMessage: String = ""
    private var bottomColor: String = ""
    private lateinit var loginFavRequest: ActivityResultLauncher<Intent>
    private lateinit var loginRequest: ActivityResultLauncher<Intent>
    private lateinit var webViewRequest: ActivityResultLauncher<Intent>
    private val orderAttributes = HashMap<String, String>()
    private var sdkUtility: SDKUtility? = null
    private var utility: Utility? = null
    private val metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    private var cartSyncRequired = false
    private var pendingCartItem: ShoppingCartItem? = null
    private var hasGiftCard: Boolean = false
    private var hasSellingPlan = false
    private var paymentAmount: Float = 0.0f

    companion object {
        /**
         * This flag is held in the companion, so every instance of this fragment shares one value
         * for the life of the process. Add, remove and quantity changes all set it to true.
         */
        private var cartChanged: Boolean = false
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
            // "move to favorites" retries through onItemRemoved, which runs the wishlist flow and
            // checks connectivity again. "remove" retries through onItemAdded, which calls
            // removeItem on the view model. "update" replays the quantity change with its original
            // arguments.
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
            // The dialog is dismissed for every action string, including one that matches no
            // branch, in which case nothing is retried.
            di.dismiss()
        }
    }

    private fun openLogin(loginType: String) {
        // Logged-in users get no screen and no transition from this method.
        if (!MyApplication.getInstance().isUserLoggedIn(requireActivity())) {
            val intent = Intent(fragmentActivity, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra(
                fragmentActivity.getString(R.string.tag_analytics_macro_source_screen),
                fragmentActivity.getString(R.string.tag_source_screen_place_order)
            )
            // checkoutHooks must be set before this runs; the !! throws if it is null. The hooks
            // are forwarded only when they contain the address behaviour key.
            if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                intent.putExtra("hooks", checkoutHooks)
            }
            // Order attributes are attached only when at least one exists.
            if (orderAttributes.size != 0) {
                intent.putExtra("order_attributes", orderAttributes)
            }

            // Integrations are attached only when the list is non-null and non-empty.
            if (integrations != null) {
                if (integrations!!.size > 0) {
                    intent.putExtra(
                        fragmentActivity.getString(R.string.integrations),
                        integrations
                    )
                }
            }
            // Only a value equal to R.string.optional, ignoring case, allows guest login. Any
            // other value marks login as mandatory.
            if (loginType.equals(fragmentActivity.getString(R.string.optional), ignoreCase = true)) {
                intent.putExtra("is_guest_login", true)
            } else {
                intent.putExtra("is_guest_login", false)
            }
            loginRequest.launch(intent)
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
    }

    /**
     * No login check is made here. The screen is started with startActivity, so its result does
     * not come back through a launcher in this fragment.
     */
    private fun openGuestLogin() {
        val intent = Intent(fragmentActivity, GuestLoginActivity::class.java)
        intent.putExtra("isFromPlaceOrder", true)
        intent.putExtra("payment_amount", paymentAmount)
        intent.putExtra("is_guest_login", true)
        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
            intent.putExtra("hooks", checkoutHooks)
        }
        if (integrations != null) {
            if (integrations!!.size > 0) {
                intent.putExtra(
                    fragmentActivity.getString(R.string.integrations),
                    integrations
                )
            }
        }
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    private fun proceedToCheckout() {
        // This is the customer path: a customer must exist and have either an access token or an
        // existing checkout.
        if (SDKUtility.getCustomer() != null && (SDKUtility.getCustomer().accessToken != null || sdkUtility!!.checkoutNew != null)) {
            if (shoppingCartPageViewModel.isWebCheckoutEnabled()) {
                if (sdkUtility!!.checkoutNew != null) {
                    sdkUtility!!.clearCheckOut()
                }
                startCheckout(false)
            } else {
                val checkoutLauncher = CheckoutLauncher()
                checkoutLauncher.createCheckout(
                    sdkUtility!!,
                    fragmentActivity,
                    integrations,
                    orderAttributes,
                    SDKUtility.getCustomer().accessToken,
                    object : TaskCallback {
                        // Success only clears the loading state. Failure refreshes the badge and
                        // totals instead.
                        override fun onTaskCompleted(response: Any) {
                            setLoading(false)
                        }

                        override fun onTaskFailed(response: Any) {
                            updateCartBadge()
                            refreshTotals()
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
                // This is the guest path without web checkout. A CheckoutTask is run with -1, no
                // listener and an empty string.
                refreshCart()
            }
        }
    }

    private fun refreshCart() {
        val task = CheckoutTask(
            -1, null, fragmentActivity.applicationContext,
            integrations, orderAttributes, "",
            object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    fragmentCartBinding.progressBar.visibility = View.GONE
                    setLoading(false)
                }

                override fun onTaskFailed(response: Any) {
                    fragmentCartBinding.progressBar.visibility = View.GONE
                    showErrorMessage(response.toString())
                }
            })
        task.execute()
    }

    /**
     * Web checkout clears any existing checkout before the discount code is applied or the webview
     * opens.
     */
    private fun startCheckout(withElements: Boolean) {
        if (shoppingCartPageViewModel.isWebCheckoutEnabled()) {
            sdkUtility!!.clearCheckOut()
        }
        // A null discount and a discount with an empty code both skip the apply step and open web
        // checkout directly.
        val uncommonOfferCode: String = if (Cart.getDiscount() != null) {
            Cart.getDiscount().code
        } else ""
        if (uncommonOfferCode.isNotEmpty()) {
            applyDiscountCode(uncommonOfferCode, withElements)
        } else {
            openWebCheckout(withElements)
        }
    }

    /**
     * DiscountRemover is run with the apply tag and the code, not a removal.
     */
    private fun applyDiscountCode(coupon_code: String, withElements: Boolean) {
        val hooks = Bundle()
        hooks.putSerializable("TAG", fragmentActivity.getString(R.string.tag_apply) as Serializable)
        hooks.putString(fragmentActivity.getString(R.string.tag_code), coupon_code)
        val discountTask = DiscountRemover(-1, null, fragmentActivity.applicationContext, hooks,
            object : TaskCallback {
                // Both success and failure continue to setDiscountPending, so checkout goes ahead
                // even if the code is not accepted.
                override fun onTaskCompleted(response: Any) {
                    setDiscountPending(withElements)
                }
                override fun onTaskFailed(response: Any) {
                    setDiscountPending(withElements)
                }
            })
        discountTask.execute()

    }

    private fun openWebCheckout(withElements: Boolean) {
        try {
            val model = PaymentOptionsModel()
            model.setName("Other")
            model.setId("other")
            // The "Other" payment option is saved only for plain web checkout, and only when a
            // checkout already exists. isPaymentSaved is reset before the save.
            if (!withElements) {
                if (sdkUtility!!.checkoutNew != null) {
                    FeatureFlags.isPaymentSaved = false
                    appUtils.savePaymentOption(sdkUtility!!.checkoutNew.id, (model))
                }
            }

            val data = JSONObject()
            data.put("feature_name", fragmentActivity.getString(R.string.title_checkout))
            data.put("container_id", "1")
            val obj = JSONObject()
            obj.put("webview_url", sdkUtility?.cart?.webUrl)
            // The webview_url is put into elements_json only for the elements flow or when a
            // selling plan is in the cart. hasSellingPlan is only recomputed in onAmountUpdated,
            // so it reflects the last amount update.
            if (withElements || hasSellingPlan) {
                data.put("elements_json", obj)
            }
            val intent =
                Intent(requireActivity().applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", data.toString())
            intent.putExtra("payment_amount", paymentAmount)
            intent.putExtra("orderId", "0")
            intent.putExtra(
                fragmentActivity.getString(R.string.tag_payment_model),
                model
            as Parcelable  )
            intent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
            webViewRequest.launch(intent)
            fragmentActivity.overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showMessage(message: String) {
        displayMessage(message)
    }

    override fun showNoInternetPopup(
        message: String, actionButton:String,
        shoppingCartItem: ShoppingCartItem, quantity: Int, fromUserAction: String, notifyServer: Boolean,
    ) {
        try {
            performHapticFeedback(view, HapticFeedbackConstants.CONTEXT_CLICK)
            AppLogger.log("CarPg-showNoInternetPopup")
            val alertDialog =
                AlertDialog.Builder(fragmentActivity)
            alertDialog.setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert))
            // The dialog cannot be dismissed by back or outside touch, so the user must choose
            // retry or OK.
            alertDialog.setCancelable(false)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(fragmentActivity.getString(R.string.btn_retry)) { di, which ->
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
                fragmentActivity.getString(R.string.Ok)
            ) { dialog, which ->
               dismissDialog2(dialog, which)
            }
            alertDialog.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun performHapticFeedbackOnView(view: View?, strongFeedback: Boolean) {
        if (!strongFeedback) {
            performHapticFeedback(
                view,
                HapticFeedbackConstants.CONTEXT_CLICK
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            performHapticFeedback(view, HapticFeedbackConstants.REJECT)
        }
    }

    override fun onAmountUpdated(amount: Float,viewFooterBinding: CartFooterBinding) {
        // The flag is reset before the scan, so removing the last subscription item lets the gift
        // card section show again.
        hasSellingPlan = false
        paymentAmount = amount
        for (i in cartItems.indices) {
            run {
                val quantity = cartItems[i].quantity
                val sellingPlanID = cartItems[i].selling_plan_id
                // A null or empty selling_plan_id means the item is not a subscription.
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
        // A zero or negative amount falls back to the local sum. For example, 0.0 from the caller
        // is replaced by calculateTotal(cartItems).
        if (amount <= 0) {
            amount = calculateTotal(cartItems)
        }
        fragmentCartBinding.totalsLayout.visibility = View.VISIBLE
        fragmentCartBinding.itemsCountText.text =
            String.format(
                fragmentActivity.getString(R.string.msg_items_count),
                CartHelper.getItemCount(localCart)
            )
        fragmentCartBinding.totalAmountText.text = String.format(
            fragmentActivity.getString(
                R.string.msg_total_tems_count
            ), appUtils.formatPrice(
                amount.toString(),
                "cart.total"
            )
        )
        fragmentCartBinding.cartRootLayout.setBackgroundColor(
            ContextCompat.getColor(
                fragmentActivity,
                R.color.solid_style_background_color
            )
        )
        // Calling this always switches to the non-empty cart layout and hides the empty-cart view.
        fragmentCartBinding.checkoutLayout.visibility = View.VISIBLE
        fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
        fragmentCartBinding.bottomLayout.visibility = View.VISIBLE
        fragmentCartBinding.emptyCartLayout.visibility = View.GONE
    }

    private fun checkLocalDiscount() {
        val cart = sdkUtility?.cart
        if (cart != null) {
            // The local discount is used only when it is present and marked applicable.
            if (sdkUtility?.localDiscount != null && sdkUtility?.localDiscount!!.applicable) {
                // Apply the local discount only if it is not already the applied one
                if (Cart.appliedDiscount == null || !Cart.appliedDiscount.applicable || !Cart.appliedDiscount.code.equals(
                        sdkUtility!!.localDiscount.code, ignoreCase = true
                    )) {
                    applyCouponToCart(sdkUtility!!.localDiscount.code)
                }
            } else if (FeatureFlags.isCartRefreshEnabled) {
                setCartLoaded(true)
            }
        }
    }

    /**
     * Despite the name, this removes the item. It records the item and the sync flag before
     * delegating to removeItem.
     */
    override fun onItemAdded(shoppingCartItem: ShoppingCartItem) {
       cartChanged = true
        cartSyncRequired = true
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
       // cartSyncRequired or pendingCartItem.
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

    override fun onItemQuantityChanged(
        shoppingCartItem: ShoppingCartItem,
        adjustment: Int,
        fromUserAction: String,
        update: Boolean,
    ) {
        cartSyncRequired = true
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
        // When offline, the retry popup replays this same method with the "move to favorites"
        // action.
        if(networkUtility.isConnected()) {
           if (FeatureFlags.isLoginRequiredForWishlist) {
                // The wishlist add needs both the utility login state and an SDK customer.
                // Otherwise the login screen opens.
                if (utility!!.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    addToWishlist(cartItem)
                } else {
                    val loginIntent = Intent(requireContext(), LoginActivity::class.java)
                    loginIntent.putExtra("is_guest_login", false)
                    loginIntent.putExtra("isFromPlaceOrder", true)
                    loginIntent.putExtra(
                        fragmentActivity.getString(R.string.tag_analytics_macro_source_screen),
                        fragmentActivity.getString(R.string.tag_analytics_cart)
                    )
                    // The launch happens only while the fragment is attached, but the transition
                    // is applied either way.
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
           showNoInternetPopup(fragmentActivity.getString(R.string.internet_unavailble),"move to favorites",cartItem)
        }
    }
}
