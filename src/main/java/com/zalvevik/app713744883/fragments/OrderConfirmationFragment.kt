/*
 * Shows the result page after checkout and fills it from the finished checkout. onCreateView reads
 * the arguments, then starts two independent requests. fetchOrderDetails confirms the payment,
 * either from a CheckoutTask result or, when an orderId was passed, by fetching that order.
 * fetchCheckoutInfo runs a second CheckoutTask whose success renders everything through
 * showCheckoutDetails and loads the recommendation section. Both paths write the shared fields
 * paymentSuccess, orderName and orderId; rendering mixes the passed Checkout with values held by
 * the SDKUtility singleton and the companion's giftCards and discountAllocations lists, which
 * onDestroy empties together with the SDK's checkout data.
 */
package com.zalvevik.app713744883.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvevik.app713744883.MainMenuTypeSeven
import com.zalvevik.app713744883.MainMenuTypeThree
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.ContactUsActivity
import com.zalvevik.app713744883.activities.MyOrdersDetailsActivity
import com.zalvevik.app713744883.adapter.OrderItemAdapter
import com.zalvevik.app713744883.checkout.prefixWithComma
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout.CheckoutCompleteSection
import com.zalvevik.app713744883.checkout.FragmentCommunication
import com.zalvevik.app713744883.databinding.FragmentOrderConfirmationBinding
import ecommerce.plobalapps.shopify.buy3.api.ApiService
import ecommerce.plobalapps.shopify.buy3.executor.AppExecutor
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.repository.OrderRepository
import ecommerce.plobalapps.shopify.checkout.CheckoutTask
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.config.ConfigRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.ArrayList
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.AppData
import privaza.android.baselib.utils.AppFunctions
import privaza.android.baselib.utils.LocalCartHelper
import privaza.android.baselib.utils.LocalCartStore
import kotlin.math.roundToLong

/**
 * The hosting activity must implement FragmentCommunication, because onCreateView casts it and
 * notifyPaymentFragment reports payment results through it; any other host throws
 * ClassCastException when the view is created.
 */
class OrderConfirmationFragment : BaseFragment()  {
    /**
     * Comes from the arguments; loadPaymentModel updates it in place from preferences and
     * force-unwraps it.
     */
    private var paymentModel: PaymentOptionsModel? = null
    private var billingAddress: AddressModel? = null
    private var sessionStore: AppInfoHelper? = null
    private var localCartHelper: LocalCartHelper? = null
    private var paymentVerified = false
    private var disposables: CompositeDisposable? = null
    private var isWebCheckout = false
    private var isFromNativeCheckout = false
    private var isShopifyCurrency = false
    lateinit var cardNo: String
    /**
     * Set only by the order fetch in openOrderDetails, right before it is passed to
     * MyOrdersDetailsActivity; reading it earlier throws because it is lateinit.
     */
    lateinit var orderItem: Customer.Order
    private var fragmentCommunication: FragmentCommunication? = null
    private lateinit var binding : FragmentOrderConfirmationBinding
    /**
     * Assigned in onCreateView before either request starts; nearly every rendering and address
     * method force-unwraps it, so they can only run after view creation.
     */
    var sdkUtility: SDKUtility? = null
        private set
    /**
     * Written by the callbacks of both CheckoutTasks and of the order fetches. It starts false,
     * and a response whose title matches neither tag leaves whatever value was last written;
     * notifyPaymentFragment turns the current value into the success or fail action.
     */
    private var paymentSuccess = false
    /**
     * Fallback for the order number label, used only when neither the Checkout's order name nor
     * the SDK's orderName is set.
     */
    private var orderName: String? = null
    private var orderId: String? = null
    /**
     * Only used as text in the failure analytics, via Float.toString, so 12.5f is sent as "12.5";
     * it stays 0 when the argument is absent.
     */
    private var paymentAmount = 0f
    /**
     * A non-empty value makes the contact row show it, hides the order-details button and fills
     * the greeting through bindAddresses.
     */
    private var guestEmail: String? = null
    private var isFromBuyNow = false
    /**
     * Prefix for AppLogger messages, so the two task outcomes log as this prefix followed by
     * title_thank_you or title_payment_failure.
     */
    private val logTag = "SuccessFailPg-"
    /**
     * Both getters look the instance up again through activity on every access instead of caching
     * it.
     */
    private val plobalFunctions: AppFunctions? get() = AppFunctions.getInstance(activity)
    private val appEventTracker: PAEventLogger get() = PAEventLogger.getInstance(activity)



    /**
     * Order matters here. The binding must exist before anything touches views. The arguments and
     * singletons must be loaded before the two requests start, because their callbacks read
     * cardNo, sdkUtility and paymentModel. disposables must exist before fetchCheckoutInfo hands
     * it to the recommendation section.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching to the container; the returned root is attached by the
        // fragment framework.
        binding = DataBindingUtil.inflate(
            inflater,
            com.zalvevik.app713744883.R.layout.fragment_order_confirmation,
            container,
            false
        )

        fragmentCommunication = activity as FragmentCommunication

        // Without arguments this whole block is skipped, so every flag keeps its default and
        // isShopifyCurrency is not read from preferences either.
        arguments?.let {

            // Some keys come from string resources and some are literals such as "orderId" and
            // "payment_amount"; the caller must bundle them under exactly these names, or the
            // values are not read.
            if (it.containsKey(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = it.getBoolean(getString(R.string.tag_is_from_buy_now))
            }
            if (it.containsKey(getString(R.string.guest_email))) {
                guestEmail = it.getString(getString(R.string.guest_email))
            }
            if (it.containsKey("orderId")) {
                orderId = it.getString("orderId")
            }
            if (it.containsKey("payment_amount")) {
                // The default of 0f matches the field's initial value, so a missing or zero amount
                // reports "0.0" in failure analytics.
                paymentAmount = it.getFloat("payment_amount", 0f)
            }
            if(it.containsKey(getString(R.string.billing_address))){
                billingAddress = it.getParcelable(getString(R.string.billing_address))
            }
            if (it.containsKey("isWebCheckout")) {
                isWebCheckout = it.getBoolean("isWebCheckout", false)
            }
            if (it.containsKey("fromNativeCheckout")) {
                isFromNativeCheckout = it.getBoolean("fromNativeCheckout")
            }
            // cardNo is assigned only inside this block, so the fragment needs arguments before
            // showCheckoutDetails reads it. The stored value has already passed through
            // getCardEnding.
            if (it.containsKey(getString(R.string.card_end))) {
                cardNo = it.getString(getString(R.string.card_end), "")
                cardNo = plobalFunctions!!.getCardEnding(cardNo)
            } else {
                cardNo = ""
            }

            if(it.containsKey(getString(R.string.billing_address))){
                billingAddress = it.getParcelable(getString(R.string.billing_address))
            }

            // Without this argument paymentModel stays null, and every success path throws inside
            // its try block at loadPaymentModel, which skips that path's remaining steps.
            if(it.containsKey(getString(R.string.tag_payment_model))){
                paymentModel = it.getParcelable(getString(R.string.tag_payment_model))
            }

            // Read from shared preferences only when arguments exist.
            isShopifyCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency),false)


        }

        // Owns the subscriptions of the recommendation section created in fetchCheckoutInfo;
        // onDestroy disposes it.
        disposables = CompositeDisposable()
        sessionStore = AppInfoHelper.getInstance()
        localCartHelper = LocalCartHelper.getInstance()
        sdkUtility = SDKUtility.getInstance(activity)


        // Both requests are started back to back and report through callbacks; each can set
        // paymentSuccess and orderName, and only fetchCheckoutInfo renders the page.
        fetchOrderDetails()
        fetchCheckoutInfo()
        setupOrderHistoryToggle()
        setupClickListeners()


        return binding.root
    }



    /**
     * Confirms the payment outcome. TextUtils.isEmpty is true for both null and "", so without an
     * orderId the result of a CheckoutTask is parsed; with one, the order is fetched by id and
     * treated as paid once it arrives.
     */
    private fun fetchOrderDetails() {
        if (TextUtils.isEmpty(orderId)) {
            CheckoutTask(
                -1,
                null,
                activity.applicationContext,
                JSONObject(),
                true,
                "",
                object : TaskCallback {
                    // Outcome rules for a JSONObject: no title means success; a title containing
                    // the thank-you text means success; one containing the payment-failure tag
                    // means failure; any other title leaves paymentSuccess as it was. Example: a
                    // thank-you title sets success, and the order id key then becomes orderName.
                    override fun onTaskCompleted(response: Any) {
                        if (response is JSONObject) {
                            try {
                                if (response.has(getString(R.string.title))) {
                                    val messageTag = response.getString(getString(R.string.title))
                                    if (messageTag.contains(getString(R.string.title_thank_you))) {
                                        AppLogger.log("${logTag}title_thank_you")
                                        paymentSuccess = true
                                    } else if (messageTag.contains(getString(R.string.tag_payment_failure))) {
                                        AppLogger.log("${logTag}title_payment_failure")
                                        paymentSuccess = false
                                    }
                                } else {
                                    paymentSuccess = true
                                }

                                // On success the order id from the response becomes orderName,
                                // which the order number label uses when the checkout and SDK
                                // carry none.
                                if (paymentSuccess) {
                                    if (response.has(getString(R.string.order_id))) {
                                        orderName = response.getString(getString(R.string.order_id))
                                    }
                                    // loadPaymentModel must run before clearCheckoutPaymentPref,
                                    // because clearing writes "" to the preference it reads, and
                                    // the model would then keep only the values passed in the
                                    // arguments.
                                    val pModel = loadPaymentModel()
                                    Log.d(
                                        "##_task_completed",
                                        "" + pModel.getName() + "," + pModel.getId()
                                    )
                                    // The same response, model and line items are sent twice, once
                                    // under the payment-success action and once under the order-id
                                    // action; buildLineItemBundles is rebuilt for each call.
                                    appEventTracker.sendPaymentSuccessAnalytics(
                                        activity.applicationContext,
                                        response,
                                        pModel,
                                        getString(R.string.action_payment_success),
                                        buildLineItemBundles()
                                    )
                                    appEventTracker.sendPaymentSuccessAnalytics(
                                        activity.applicationContext,
                                        response,
                                        pModel,
                                        getString(R.string.payment_success_order_id),
                                        buildLineItemBundles()
                                    )
                                    clearCheckoutPaymentPref()
                                    // The config fetch runs on the io scheduler and delivers on
                                    // the main thread to CartClearObserver, which is given this
                                    // fragment.
                                    ConfigRepository(
                                        activity.applicationContext,
                                        isFromBuyNow
                                    )
                                        .fetchConfig().observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io()).subscribe(CartClearObserver(this@OrderConfirmationFragment))
                                }
                            } catch (ignored: Exception) {
                            }
                        }

                        // This check sits outside the JSONObject check, so a non-JSON response
                        // also ends here and reports failure unless an earlier callback already
                        // set paymentSuccess to true.
                        if (!paymentSuccess) {
                            appEventTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                java.lang.Float.toString(paymentAmount),
                                paymentModel
                            )
                        }
                    }

                    // Failure is acted on only when the response is a JSONObject; other failure
                    // payloads are ignored. The host is notified first, using whatever
                    // paymentSuccess currently holds.
                    override fun onTaskFailed(response: Any) {
                        if (response is JSONObject) {
                            notifyPaymentFragment()
                            paymentVerified = true
                            appEventTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                java.lang.Float.toString(paymentAmount),
                                paymentModel
                            )
                        }
                    }
                }).execute()
        } else {
            // The repository gets the shared executor and graph client plus the checkout analytics
            // tag; fetchOrder reports through the callback below.
            val storefront =
                OrderRepository(
                    AppExecutor.getInstance(),
                    SDKUtility.graphClient(),
                    activity,
                    getString(R.string.tag_analytics_checkout)
                )
            // orderId is non-empty here because the isEmpty check above failed, so the
            // force-unwrap cannot throw.
            storefront.fetchOrder(
                orderId!!,
                object : ApiService.Callback<Customer.Order> {
                    // Builds a JSONObject with the same keys the CheckoutTask result uses: order
                    // id set to the order name, cart amount, message and thank-you title. The
                    // success analytics therefore receive the same shape on both paths. A null
                    // order throws at order!! after paymentSuccess is already true, and the catch
                    // below drops the rest.
                    override fun onResponse(order: Customer.Order?) {
                        try {
                            paymentSuccess = true

                            val obj = JSONObject()
                            orderName = order!!.name
                            obj.put(getString(R.string.order_id), order.name)
                            obj.put(
                                getString(R.string.tag_analytics_macro_cart_amount),
                                order.getTotalPrice().toFloat()
                            )
                            obj.put(
                                getString(R.string.message),
                                getString(R.string.payment_success)
                            )
                            obj.put(
                                getString(R.string.title),
                                getString(R.string.title_thank_you)
                            )
                            val pModel = loadPaymentModel()
                            Log.d("##_fetch_order", "" + pModel.getName() + "," + pModel.getId())
                            appEventTracker.sendPaymentSuccessAnalytics(
                                activity.applicationContext,
                                obj,
                                pModel,
                                getString(R.string.action_payment_success),
                                buildLineItemBundles()
                            )
                            appEventTracker.sendPaymentSuccessAnalytics(
                                activity.applicationContext,
                                obj,
                                pModel,
                                getString(R.string.payment_success_order_id),
                                buildLineItemBundles()
                            )
                            clearCheckoutPaymentPref()
                            // The same refresh as on the task path, but results go to
                            // CartResetObserver instead of CartClearObserver.
                            ConfigRepository(
                                activity.applicationContext,
                                isFromBuyNow
                            )
                                .fetchConfig().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                .subscribe(CartResetObserver(this@OrderConfirmationFragment))
                        } catch (ignored: Exception) {
                        }
                    }


                    // Treats a failed order lookup as a failed payment: the host is notified, and
                    // failure analytics are sent with the stored amount and model.
                    override fun onError(error: Throwable?) {
                        try {
                            notifyPaymentFragment()
                            paymentVerified = true
                            appEventTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                java.lang.Float.toString(paymentAmount),
                                paymentModel
                            )
                        } catch (ignored: Exception) {
                        }
                    }

                })


        }
    }



    /**
     * Anything other than VISIBLE, including INVISIBLE, counts as hidden, so a tap then shows the
     * history with the up arrow and the hide text; a tap while it is visible collapses it to GONE.
     */
    private fun setupOrderHistoryToggle() {
        binding.imgExpandArrow.setOnClickListener {
            if (binding.lnrOrderHistory.visibility == View.VISIBLE) {
                binding.lnrOrderHistory.visibility = View.GONE
                binding.txtHideShow.text = requireContext().getString(R.string.show_oder_history)
                binding.imgExpandArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                binding.txtHideShow.text = requireContext().getString(R.string.hide_oder_history)
                binding.imgExpandArrow.setImageResource(R.drawable.ic_patharr_up)
                binding.lnrOrderHistory.visibility = View.VISIBLE
            }
        }

    }


    /**
     * Runs a second CheckoutTask whose result decides whether the page is rendered. A non-empty
     * response is treated as the checkout result and marks AppData.isCheckoutComplete; an empty
     * one, or one without a title, counts as success.
     */
    private fun fetchCheckoutInfo() {
        CheckoutTask(-1, null, context, null, false, "",
            object : TaskCallback {
                override fun onTaskCompleted(`object`: Any) {
                    try {
                        if (`object`.toString().isNotEmpty()) {
                            AppData.isCheckoutComplete = true

                            performHaptic(view, 16)
                            // A non-empty result that is not a JSONObject throws
                            // ClassCastException here, after isCheckoutComplete is already set;
                            // the outer catch prints it, so nothing is rendered.
                            val result = `object` as JSONObject
                            if (result.has(getString(R.string.title))) {
                                val messageTag = result.getString(getString(R.string.title))
                                if (messageTag.contains(getString(R.string.title_thank_you))) {
                                    paymentSuccess = true
                                } else if (messageTag.contains(getString(R.string.tag_payment_failure))) {
                                    paymentSuccess = false
                                }
                                if (result.has(getString(R.string.order_id))) {
                                    orderName = result.getString(getString(R.string.order_id))
                                }
                                // Requires sdkUtility.checkoutNew and its order to be non-null
                                // whenever the result has a title; a missing one throws, and the
                                // catch skips rendering.
                                orderId =
                                    sdkUtility!!.checkoutNew.order.id.toString()
                                // Sends the success analytics and refreshes the config from the
                                // title-bearing result before the rendering below.
                                handlePaymentSuccess(result)
                            } else {
                                paymentSuccess = true
                            }
                        } else {
                            paymentSuccess = true
                        }
                        if (paymentSuccess) {
                            var checkout: Checkout
                            // Prefers the newer checkout snapshot held by the SDK and falls back
                            // to the older one.
                            checkout = if (sdkUtility!!.checkoutNew != null) {
                                sdkUtility!!.checkoutNew
                            } else {
                                sdkUtility!!.checkoutOld
                            }
                            binding.lnrMain.visibility = View.VISIBLE
                            showCheckoutDetails(checkout)
                            // The first line item's product id, with its global-id prefix removed,
                            // seeds the recommendations. An empty lineItems list throws here after
                            // the details are already shown, so only the recommendation section is
                            // skipped.
                            var productId = checkout.lineItems[0].productId
                            if (productId.contains("gid://shopify/Product/")) {
                                productId = productId.replace("gid://shopify/Product/", "")
                            }
                            // The section is keyed "checkout_complete_page", renders into
                            // lnrRecommendation and registers its subscriptions in disposables,
                            // which onDestroy disposes.
                            CheckoutCompleteSection(requireContext(),"checkout_complete_page", plobalFunctions!! , binding.lnrRecommendation, layoutInflater,productId,disposables!!).load()

                        } else {
                            appEventTracker.sendPaymentFailAnalytics(
                                activity.applicationContext,
                                java.lang.Float.toString(paymentAmount),
                                paymentModel
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Same failure handling as the order-details path, plus haptic 17, where the
                // completed path uses 16.
                override fun onTaskFailed(`object`: Any) {
                    if (`object` is JSONObject) {
                        notifyPaymentFragment()
                        paymentVerified = true
                        performHaptic(view, 17)
                        appEventTracker.sendPaymentFailAnalytics(
                            activity.applicationContext,
                            java.lang.Float.toString(paymentAmount),
                            paymentModel
                        )
                    }
                }
            }).execute()
    }



    /**
     * Opens the order's detail screen. An orderId that is null or the text "null" is replaced, in
     * order of preference, by the id of checkoutNew's order when that id is non-null and renders
     * non-empty, and otherwise by sdkUtility.orderId.
     */
    private fun openOrderDetails() {

        if (orderId == null || orderId.equals("null")) {
            orderId = if (sdkUtility!!.checkoutNew != null) {
                if (sdkUtility!!.checkoutNew.order != null) {
                    if (sdkUtility!!.checkoutNew.order.id != null) {
                        val isValidOrderId = sdkUtility!!.checkoutNew.order.id.toString()
                        if (isValidOrderId.isNotEmpty()) {

                            sdkUtility!!.checkoutNew.order.id.toString()
                        } else {

                            sdkUtility!!.orderId
                        }
                    } else {

                        sdkUtility!!.orderId
                    }
                } else {

                    sdkUtility!!.orderId
                }
            } else {

                sdkUtility!!.orderId
            }
        }



        val storefront =
            OrderRepository(
                AppExecutor.getInstance(),
                SDKUtility.graphClient(),
                activity,
                getString(R.string.tag_analytics_checkout)
            )
        // The order is fetched again on each tap rather than reused from orderItem.
        storefront.fetchOrder(
            orderId!!,
            object : ApiService.Callback<Customer.Order> {
                // The fetched order is stored in orderItem and orderName. It is then passed as a
                // Parcelable extra, together with the source-screen label, to
                // MyOrdersDetailsActivity, which opens with the slide-in animation.
                override fun onResponse(order: Customer.Order) {
                    try {
                        paymentSuccess = true
                        orderItem = order
                        orderName = order.name

                        if (orderItem != null) {
                            val intent =
                                Intent(activity, MyOrdersDetailsActivity::class.java)
                            intent.putExtra("extra_details", orderItem as Parcelable)
                            intent.putExtra(
                                "source_screen",
                                requireContext().getString(R.string.order_confirmation_screen)
                            )
                            startActivity(intent)
                            activity.overridePendingTransition(
                                R.anim.shopify_right_in,
                                R.anim.shopify_left_out
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A failed lookup reuses the payment-failure handling: the host is notified and
                // failure analytics are sent.
                override fun onError(error: Throwable?) {
                    try {
                        notifyPaymentFragment()
                        paymentVerified = true
                        appEventTracker.sendPaymentFailAnalytics(
                            activity.applicationContext,
                            java.lang.Float.toString(paymentAmount),
                            paymentModel
                        )
                    } catch (ignored: Exception) {
                    }
                }

            })


    }

    /**
     * The same success sequence as the task path of fetchOrderDetails: two analytics events,
     * clearing the stored payment model after it was read, then a config refresh whose results go
     * to ConfigObserver.
     */
    private fun handlePaymentSuccess(result: JSONObject) {
        val pModel = loadPaymentModel()
        appEventTracker.sendPaymentSuccessAnalytics(
            activity.applicationContext,
            result,
            pModel,
            getString(R.string.action_payment_success),
            buildLineItemBundles()
        )
        appEventTracker.sendPaymentSuccessAnalytics(
            activity.applicationContext,
            result,
            pModel,
            getString(R.string.payment_success_order_id),
            buildLineItemBundles()
        )
        clearCheckoutPaymentPref()
        ConfigRepository(
            activity.applicationContext,
            isFromBuyNow
        )
            .fetchConfig().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(ConfigObserver())
    }

    /**
     * Resolution order: when includeSpace is true and the shipping first name is null or empty,
     * the logged-in customer's first name is returned. Otherwise an empty name falls back to
     * checkoutOld's shipping first name or "", and a present name is returned with a trailing
     * space, so "Ana" becomes "Ana ". The caller trims the result.
     */
    private fun customerFirstName(
        cObj: Checkout,
        includeSpace: Boolean
    ): String {
        if (includeSpace && cObj.shippingAddress?.firstName.isNullOrEmpty()) {
            return SDKUtility.getCustomer().firstName
        }
        return if (cObj.shippingAddress?.firstName.isNullOrEmpty()) {
            sdkUtility!!.checkoutOld.shippingAddress?.firstName ?: ""
        } else {
            "${cObj.shippingAddress?.firstName} "
        }
    }

    /**
     * Uses the checkout's shipping last name, or checkoutOld's when it is null or empty; when both
     * are missing the result is "".
     */
    private fun customerLastName(cObj: Checkout): String {
        return if (cObj.shippingAddress?.lastName.isNullOrEmpty()) sdkUtility!!.checkoutOld.shippingAddress?.lastName ?: "" else cObj.shippingAddress?.lastName ?: ""
    }

    /**
     * The host receives the "checkout_complete_page" source with the success or fail action,
     * chosen by the current paymentSuccess.
     */
    private fun notifyPaymentFragment() {
        val action =
            if (paymentSuccess) getString(R.string.action_payment_success) else getString(R.string.action_payment_fail)

        fragmentCommunication!!.onEventReceived("checkout_complete_page",action)
    }

    /**
     * Overlays the name and id stored as JSON under "checkout_payment_model" onto paymentModel and
     * returns it. An empty preference leaves the model untouched, and malformed JSON is ignored.
     * Example: {"name":"Card","id":"7"} sets name "Card" and id "7". The force-unwrap throws when
     * no payment model argument was passed.
     */
    private fun loadPaymentModel() :PaymentOptionsModel {
        val json = sharedPreferences.getString("checkout_payment_model","")
        if (!TextUtils.isEmpty(json)) {
            try {
                val obj = JSONObject(json)
                if (obj.has("name")) {
                    paymentModel!!.setName(obj.getString("name"))
                }
                if (obj.has("id")) {
                    paymentModel!!.setId((obj.getString("id")))
                }
            } catch (ignored: Exception) {
            }

        }
        return paymentModel!!
    }

    /**
     * Writes "" instead of removing the key; loadPaymentModel reads that as empty and skips
     * parsing. apply commits asynchronously.
     */
    private fun clearCheckoutPaymentPref() {
        sharedPreferences.edit().putString("checkout_payment_model","").apply()
    }

    /**
     * Fills every section of the summary from cObj and the SDKUtility state: items, subtotal,
     * discount, total, tax, payment card, gift cards, shipping, order number, contact and
     * addresses. Later blocks can overwrite the total written by earlier ones, so the order of the
     * blocks decides which total is shown.
     */
    fun showCheckoutDetails(cObj : Checkout) {

        binding.lnrMain.visibility = View.VISIBLE

        binding.recyOrderItem.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        // The cast requires lineItems to be an ArrayList at runtime; the adapter gets the checkout
        // currency for its prices.
        val adapter = OrderItemAdapter(cObj.lineItems as ArrayList<LineItem>,requireContext(),cObj.currency)
        binding.recyOrderItem.adapter = adapter

        binding.txtHeaderSubtotal.text = cObj.currency+cObj.totalPrice
        val utility = Utility.getInstance(context)
        // The subtotal row shows the amount before line-item discounts, because every discount
        // allocation is added back to the checkout subtotal. Example: a subtotal of 90 with
        // allocations of 5 and 5 on two items shows 100.
        var totalPrice = cObj.subtotalPrice
        var allDiscounts = BigDecimal.valueOf(0)
        for (lineItem in cObj.lineItems) {
            val discounts = lineItem.discountLineItems
            var lineItemDiscount = BigDecimal.valueOf(0)
            for (discountAllocation in discounts) {
                // A null allocation or a null amount counts as zero.
                val dis = discountAllocation?.amount?.toBigDecimal() ?: BigDecimal.ZERO
                lineItemDiscount = lineItemDiscount.add(dis)
            }
            allDiscounts = allDiscounts.add(lineItemDiscount)
        }

        if (allDiscounts > BigDecimal.ZERO) {
            totalPrice = totalPrice.add(allDiscounts)
        }

        binding.txtSubTotal.text = plobalFunctions!!.getMoneyFormat(totalPrice?.toString())

        // The discount row takes its value from the first source with a non-empty name: the SDK's
        // local discount, then the discount from web, then the sum of the companion's
        // discountAllocations; with none, the row is hidden. The name is parsed as an amount: "10"
        // shows as minus the formatted 10, "0" hides the row, and text that does not parse still
        // goes to getMoneyFormat with a minus sign.
        if (sdkUtility!!.localDiscount != null && sdkUtility!!.localDiscount.name != null && sdkUtility!!.localDiscount.name.length > 0) {
            try {
                if (sdkUtility!!.localDiscount.name.toDouble() > 0) {
                    if (binding.txtDiscount != null)
                        binding.txtDiscount .text = "-" + plobalFunctions!!.getMoneyFormat(("" + sdkUtility!!.localDiscount.name))
                } else {
                    binding.relDisc.visibility = View.GONE
                }
            } catch (e: Exception) {
                binding.txtDiscount.text = "-" +
                plobalFunctions!!.getMoneyFormat(("" + sdkUtility!!.localDiscount.name))
            }

        } else if (sdkUtility!!.discounfFromWeb != null && sdkUtility!!.discounfFromWeb.name != null && sdkUtility!!.discounfFromWeb.name.length > 0) {
            try {
                if (sdkUtility!!.discounfFromWeb.name.toDouble() > 0) {
                    binding.txtDiscount.text = "-" + plobalFunctions!!.getMoneyFormat(("" + sdkUtility!!.discounfFromWeb.name))
                } else {
                    binding.relDisc.visibility = View.GONE
                }
            } catch (e: Exception) {
                binding.txtDiscount.text = "-" + plobalFunctions!!.getMoneyFormat(("" + sdkUtility!!.discounfFromWeb.name))
            }

        } else if (discountAllocations.isNotEmpty()) {
            // Each allocation amount is summed via Float, then Double. Example: 2.5 and 1.25 give
            // 3.75, shown as minus the formatted "3.75"; a sum of 0 hides the row.
            val s = discountAllocations.size
            var val_discount = 0.0
            for (i in 0 until s) {
                val temp: Float = discountAllocations[i].amount.toFloat()
                val_discount += temp.toDouble()
            }
            if (val_discount > 0) {
                if (binding.txtDiscount != null)
                    binding.txtDiscount.text =
                        "-" + plobalFunctions!!.getMoneyFormat(val_discount.toString())
            } else {
                binding.relDisc.visibility =
                    View.GONE
            }
        } else {
            binding.relDisc.visibility = View.GONE
        }


        // This checkout total is only a first value; the web-discount, gift-card and shipping
        // blocks below may replace it.
        binding.txtTotal.text = plobalFunctions!!.getMoneyFormat(cObj.totalPrice.toString())

        sharedPreferences.getBoolean(getString(R.string.tag_isNativeCheckout), false)
        // paydiff is the base that shipping is added to. sdkUtility.subtotalprice must hold a
        // numeric string here, since this parse sits outside any try.
        var paydiff = sdkUtility!!.subtotalprice.toDouble()
        var updateTotal = ""
        var discountConfig: CheckoutConfig? = null
        // With a web discount config, paydiff includes the SDK tax only when neither the config
        // nor the SDK marks tax as included, and the total label is replaced by it. Example:
        // subtotal "50" and tax "4.5" with neither marked included give 54.5. updateTotal then
        // also feeds the card row's amount.
        if (sdkUtility!!.discounfFromWeb != null) {
            try {
                discountConfig = sdkUtility!!.discounfFromWeb
                if (discountConfig != null) {
                    if (!discountConfig.taxIncluded) {
                        if (!sdkUtility!!.taxIncluded) {
                            paydiff =
                                sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                        } else {
                            paydiff = sdkUtility!!.subtotalprice.toDouble()
                        }
                    } else {
                        paydiff = sdkUtility!!.subtotalprice.toDouble()
                    }
                    updateTotal = plobalFunctions!!.getMoneyFormat(paydiff.toString())
                    binding.txtTotal .text =
                        updateTotal
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // Without a web discount the total label is left alone, and paydiff only matters when
            // a shipping branch adds to it. The comparison is with the exact text "0", the value
            // continue-shopping writes, so "0.00" still goes through the computation.
            if (sdkUtility!!.subtotalprice != "0") {
                if (!sdkUtility!!.taxIncluded) {
                    paydiff =
                        sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                } else {
                    paydiff = sdkUtility!!.subtotalprice.toDouble()
                }
            }
        }
        // Both header subtotals show the checkout subtotal as returned, unlike txtSubTotal, which
        // has the discounts added back.
        binding.txtHeaderSubtotal.text =  plobalFunctions!!.getMoneyFormat(cObj.subtotalPrice.toString())
        binding.txtHeaderSubtotal1.text =  plobalFunctions!!.getMoneyFormat(cObj.subtotalPrice.toString())
        // Any positive tax, including a fraction such as 0.75, shows the tax row.
        if (!cObj.isTaxesIncluded) {
            if(cObj.taxPrice.toDouble()>0){
                binding.taxLay.visibility =View.VISIBLE
                binding.txtTax .text =
                    plobalFunctions!!.getMoneyFormat("" + cObj.taxPrice)
            } else {
                binding.taxLay.visibility=View.GONE
            }
            // When the checkout's taxes are not included and a web discount config exists, a
            // positive SDK totalTax replaces the tax shown from the checkout and forces the row
            // visible; a zero SDK tax leaves the checkout's value in place.
            try {
                if (sdkUtility!!.discounfFromWeb != null && discountConfig != null) {
                    val totalTax = sdkUtility!!.totalTax.toFloat().toDouble()
                    if (totalTax > 0) {
                        binding.taxLay.visibility =
                            View.VISIBLE
                        binding.txtTax .text =
                            plobalFunctions!!.getMoneyFormat("".plus((sdkUtility!!.totalTax)))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // When the checkout's taxes are included, the row is shown only if the SDK also marks
            // tax as included and its totalTax is positive.
            if (sdkUtility!!.taxIncluded) {
                if (sdkUtility!!.totalTax.toFloat() > 0) {
                    binding.taxLay.visibility =View.VISIBLE
                    binding.txtTax .text = (plobalFunctions!!.getMoneyFormat("" + sdkUtility!!.totalTax))
                } else
                    binding.taxLay.visibility=View.GONE
            } else {
                binding.taxLay.visibility=(View.GONE)
            }
        }
        // cardNo comes from the arguments, already run through getCardEnding in onCreateView, and
        // passes through it again for the label. The single-character value "1" is first
        // lengthened with a fixed run of digits.
        if(cardNo.isNotEmpty()){
            if(cardNo=="1"){
                cardNo="111111111111111"+cardNo
            }

            binding.txtCard.text = getString(R.string.txt_ending_with)+" "+plobalFunctions!!.getCardEnding(cardNo)
            // The order amount uses the web-discount total when one was computed; otherwise it is
            // minus the formatted checkout total.
            if(updateTotal.isNotEmpty()){
                binding.txtOrder.text = updateTotal
            } else  {
                binding.txtOrder.text = "-"+plobalFunctions!!.getMoneyFormat(cObj.totalPrice.toString())
            }
        } else {
            // Falls back to the SDK's cardEnd. It is prefixed with a fixed filler before
            // getCardEnding, and "1" is replaced with "1111".
            if (sdkUtility!!.cardEnd != null && sdkUtility!!.cardEnd.length > 0) {
                val cardEnd = sdkUtility!!.cardEnd
                cardNo = "fdfdfdfdfdfd" + (if (cardEnd == "1") "1111" else cardEnd)
                cardNo = plobalFunctions!!.getCardEnding(cardNo)
                binding.txtCard .text =
                    getString(R.string.txt_ending_with) + " " + cardNo
                if (updateTotal.isNotEmpty())
                    binding.txtOrder .text =
                        updateTotal
                else
                    binding.txtOrder .text = ("-" + plobalFunctions!!.getMoneyFormat("" + cObj.totalPrice))

            } else {
                // With no card ending from either source, the whole payment-method group is
                // hidden.
                binding.imgCard.visibility= (View.GONE)
                binding.txtCard.visibility= (View.GONE)
                binding.txtPayMethod.visibility= (View.GONE)
                binding.txtOrder.visibility= (View.GONE)
            }
        }

        // Gift cards subtract from the checkout total. The loop walks cObj.appliedGiftCards but
        // reads the companion giftCards by the same index, so giftCards must hold at least as many
        // entries. Example: a total of 100 with amounts used of 30 and 20 adds rows of minus the
        // formatted 30 and 20, and shows 50 as total and order amount. With giftCards empty, both
        // labels are reset to the undiscounted checkout total.
        if(cObj.appliedGiftCards.size>0){
            var amtToPay = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in cObj.appliedGiftCards.indices) {
                    // Inflating with a null parent drops the layout root's own layout parameters;
                    // addView then applies the frame's defaults.
                    val giftCardView: View = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    binding.frameGift.addView(giftCardView)
                    amtToPay = amtToPay.subtract(
                        BigDecimal(
                            giftCards.get(i).getAmount_used()
                        )
                    )
                    val amount: TextView = giftCardView.findViewById(R.id.txtGiftAmount)
                    amount.text =
                        "-"+plobalFunctions!!.getMoneyFormat(giftCards.get(i).getAmount_used().toString())
                }
            }
            binding.txtTotal.text = plobalFunctions!!.getMoneyFormat(amtToPay.toString())
            binding.txtOrder.text = "-"+ plobalFunctions!!.getMoneyFormat(amtToPay.toString())
        }

        // Without a shipping line on the checkout, shipping comes from the SDK's shippingRate
        // text; a null or "" rate hides the shipping row and the method labels.
        if(cObj.shippingLine==null){
            if(sdkUtility!!.shippingRate==null||sdkUtility!!.shippingRate.equals("")){
                binding.relShipping.setVisibility(View.GONE)
                binding.txtLblShippingMethod.setVisibility(View.GONE)
                binding.txtShippingMethod.setVisibility(View.GONE)

            } else {
                // Only the first shipping discount allocation is subtracted. Example: rate "8" and
                // an allocation of 3 give 5, shown as the shipping charge; with a web discount
                // config, the total becomes paydiff plus 5.
                if(cObj.discountAllocationShipping!=null&&cObj.discountAllocationShipping.size>0){
                    binding.relShipping.setVisibility(View.VISIBLE)
                    val shippingCharge = BigDecimal(sdkUtility!!.shippingRate).subtract(
                        BigDecimal(
                            cObj.discountAllocationShipping.get(0).amount
                        )
                    )
                    // Any positive discounted charge, including a fraction such as 0.50, is
                    // shown below.
                    if(shippingCharge.signum() > 0){
                        binding.txtShipping.setText(plobalFunctions!!.getMoneyFormat(""+shippingCharge))
                        if(discountConfig != null) {
                            val chargesToAdd = shippingCharge.toString().toDouble()
                            val newTotal = plobalFunctions!!.getMoneyFormat( (paydiff+chargesToAdd).toString())
                            binding.txtTotal.setText(newTotal)
                        }
                    } else {
                        // A charge of zero or less shows the free text, unless both the SDK
                        // subtotal and the rate are positive; in that case the label shows the
                        // rate and the total becomes paydiff plus the rate, rounded to cents.
                        var shippingCharge = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0) {

                            if ( sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                                // Multiplying by 100, rounding to a Long and dividing back keeps
                                // two decimals. Example: paydiff 54.5 plus rate 4.999 gives
                                // 5949.9, which rounds to 5950, so "59.5" is formatted.
                                val roundedTotal = (((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0).toString()
                                binding.txtTotal .setText(plobalFunctions!!.getMoneyFormat(roundedTotal))
                                shippingCharge = (plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate ))
                            }
                        }
                        binding.txtShipping.setText(shippingCharge)
                    }

                } else {
                    // Without shipping discounts, a positive rate with a positive subtotal is
                    // shown as is, and the total becomes paydiff plus the rate; otherwise the free
                    // text is shown.
                    if (sdkUtility!!.subtotalprice.toFloat()>0 && sdkUtility!!.shippingRate!=null && sdkUtility!!.shippingRate.toDouble()>0) {
                        binding.txtShipping.setText(plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate.toString()))

                        if(discountConfig != null || (sdkUtility!!.shippingRate!=null&&sdkUtility!!.shippingRate.toDouble()>0)) {
                            val newTotal = plobalFunctions!!.getMoneyFormat( (paydiff+sdkUtility!!.shippingRate.toDouble()).toString())
                            binding.txtTotal.setText(newTotal)
                        }
                    } else {
                        var shippingCharge = getString(R.string.txt_free)
                        if (sdkUtility!!.subtotalprice.toFloat() > 0) {

                            if ( sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                                val roundedTotal = (((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0).toString()
                                binding.txtTotal .setText(plobalFunctions!!.getMoneyFormat(roundedTotal))
                                shippingCharge = (plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate ))
                            }
                        }
                        binding.txtShipping.setText(shippingCharge)
                    }
                }
                // The method name row is shown only when sdkUtility.shippingMethod renders as
                // non-empty text; otherwise it keeps its layout visibility.
                if(sdkUtility!!.shippingMethod.toString().length>0) {
                    binding.txtLblShippingMethod.setVisibility(View.VISIBLE)
                    binding.txtShippingMethod.setVisibility(View.VISIBLE)
                    binding.txtShippingMethod.setText(sdkUtility!!.shippingMethod.toString())
                }
            }

        }


        else {
            // With a shipping line on the checkout, the shipping row is shown, and the line's
            // title fills the method label when non-empty.
            binding.relShipping.visibility=(View.VISIBLE)
            val shippingLine = cObj.shippingLine!!
            if(shippingLine.title.length>0) {
                binding.txtLblShippingMethod .visibility = View.VISIBLE
                binding.txtShippingMethod .visibility = View.VISIBLE
                binding.txtShippingMethod .text = shippingLine.title
            } else {
                binding.txtLblShippingMethod.visibility = View.GONE
                binding.txtShippingMethod .visibility= View.GONE
            }
            // Same rule as the SDK-rate branch, but based on the shipping line price. Only the
            // first allocation is subtracted, and a positive result is shown; it is added to
            // paydiff for the total only under a web discount config. A result of zero or less
            // shows the free text unless the SDK subtotal and rate are both positive, and that
            // fallback uses the SDK rate, not the line price.
            if(cObj.discountAllocationShipping!=null&&cObj.discountAllocationShipping.size>0){
                val shippingCharge = shippingLine.price.subtract(
                    BigDecimal(
                        cObj.discountAllocationShipping.get(0).amount
                    )
                )
                if(shippingCharge.signum() > 0){
                    binding.txtShipping .text =
                        plobalFunctions!!.getMoneyFormat("" + shippingCharge)
                    if(discountConfig != null) {
                        val newTotal = plobalFunctions!!.getMoneyFormat( (paydiff+shippingCharge.toString().toDouble()).toString())
                        binding.txtTotal .text = newTotal
                    }
                } else {
                    var shippingCharge = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat()>0) {

                        if ( sdkUtility!!.shippingRate!=null && sdkUtility!!.shippingRate.toDouble()>0) {
                            val roundedTotal = (((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0).toString()
                            binding.txtTotal .setText(plobalFunctions!!.getMoneyFormat(roundedTotal))
                            shippingCharge = (plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate))
                        }


                    }
                    binding.txtShipping .setText(shippingCharge)

                }

            } else {
                // An undiscounted positive line price is shown as is, and the total changes only
                // under a web discount config. A zero price falls back to the free text or the SDK
                // rate, as above.
                if(shippingLine.price.signum() > 0){
                    val shippingCharge = shippingLine.price.toString()
                    binding.txtShipping .setText(plobalFunctions!!.getMoneyFormat("" + shippingCharge))
                    if(discountConfig != null) {
                        val newTotal = plobalFunctions!!.getMoneyFormat((paydiff+shippingCharge.toDouble()).toString())
                        binding.txtTotal.setText(newTotal)
                    }
                } else {
                    var shippingCharge = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat()>0) {

                        if ( sdkUtility!!.shippingRate!=null &&  sdkUtility!!.shippingRate.toDouble()>0) {
                            val roundedTotal = (((paydiff + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0).toString()
                            binding.txtTotal .setText(plobalFunctions!!.getMoneyFormat(roundedTotal))
                            shippingCharge = (plobalFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate))
                        }
                    }
                    binding.txtShipping .setText(shippingCharge)
                }
            }

        }



        // Order number priority: the checkout's order name, then the SDK's orderName, then the
        // orderName field set by the callbacks; if none is set, the label keeps its layout text.
        if(cObj.order!=null&&cObj.order.name!=null){
            binding.txtOrderNumber.text = getString(R.string.txt_order_number)+" "+cObj.order.name
        } else {
            if(sdkUtility!!.orderName!=null){
                binding.txtOrderNumber.text = getString(R.string.txt_order_number)+" "+sdkUtility!!.orderName
            } else {
                if(!TextUtils.isEmpty(orderName))
                    binding.txtOrderNumber.text = getString(R.string.txt_order_number)+" "+orderName
            }
        }


        // Contact priority: a guest email from the arguments; then the logged-in customer's email,
        // with a greeting built from customerFirstName and customerLastName; then the SDK's guest
        // email. The SDK value is reset to "" after display, so it is shown once.
        if(!TextUtils.isEmpty(guestEmail)){
            binding.txtContactInfo.text = guestEmail
            binding.btnOrder.visibility = View.GONE
            bindAddresses()
        } else if(utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            binding.txtContactInfo .setText(SDKUtility.getCustomer().email)
            binding.txtThankYou.setText(getString(R.string.title_thank_you) +" "+ customerFirstName(cObj,true).trim() + " " + customerLastName(cObj).trim() + "!")
        }   else {
            bindAddresses()
            if(sdkUtility!!.guestEmail!=null){
                if(!sdkUtility!!.guestEmail.equals("")){
                    binding.txtContactInfo.text = sdkUtility!!.guestEmail
                    sdkUtility!!.guestEmail = ""
                    binding.btnOrder.visibility = View.GONE
                }
            }
        }

        // Runs after the contact block and rewrites the shipping address text that bindAddresses
        // may have set, using its own source order.
        bindShippingAddress(cObj)


        // Billing address priority: the argument, then the SDK's billing address; with neither,
        // the label and text are hidden. Null parts become "" and are then skipped by
        // formatAddress.
        if(billingAddress!=null){
            binding.txtBillingAddress.setText(formatAddress(billingAddress?.getFirst_name() ?: "",billingAddress?.getLast_name()?: "",billingAddress?.getAddress1()?: "",billingAddress?.getAddress2()?: "",billingAddress?.getCity()?: "",billingAddress?.getState()?: "",billingAddress?.getCountry()?: "",billingAddress?.getPincode()?: "",billingAddress?.getMobile()?: ""))
        } else if(sdkUtility?.billingAddress!=null){
            binding.txtBillingAddress.setText(formatAddress(sdkUtility!!.billingAddress.firstName,sdkUtility!!.billingAddress.lastName,sdkUtility!!.billingAddress.address1,sdkUtility!!.billingAddress.address2?: "", sdkUtility!!.billingAddress.city, sdkUtility!!.billingAddress.province, sdkUtility!!.billingAddress.country, sdkUtility!!.billingAddress.zip,sdkUtility!!.billingAddress.phone?: ""))
        } else {
            binding.txtLblBillingAddress.setVisibility(View.GONE)
            binding.txtBillingAddress.setVisibility(View.GONE)

        }
    }

    /**
     * Sets the greeting from checkoutOld's shipping name, skipping parts that are null, empty or
     * the text "null", and shows the customer details block; without that shipping address, the
     * greeting has no name and the block is hidden. The address text comes from the SDK's
     * shippingAddress, and otherwise from checkoutNew's.
     */
    private fun bindAddresses() {
        if (sdkUtility!!.checkoutOld.shippingAddress != null) {
            binding.llCustomerDetails.setVisibility(View.VISIBLE)
            val shippingName = StringBuilder()
            if (sdkUtility!!.checkoutOld.shippingAddress.firstName != null && sdkUtility!!.checkoutOld.shippingAddress.firstName.length > 0) {
                if (sdkUtility!!.checkoutOld.shippingAddress.firstName != "null") {
                    shippingName.append(
                        sdkUtility!!.checkoutOld.shippingAddress.firstName.trim()
                            .toString()
                    )
                }
            }
            if (sdkUtility!!.checkoutOld.shippingAddress.lastName != null && sdkUtility!!.checkoutOld.shippingAddress.lastName.length > 0) {
                if (sdkUtility!!.checkoutOld.shippingAddress.lastName != "null") {
                    shippingName.append(sdkUtility!!.checkoutOld.shippingAddress.lastName)
                }
            }
            binding.txtThankYou.setText(getString(R.string.title_thank_you) + " " + shippingName + "!")
        } else {
            binding.txtThankYou.setText(getString(R.string.title_thank_you) + "!")
            binding.llCustomerDetails.setVisibility(View.GONE)
        }
        // A present SDK shipping address shows the details block again, even when checkoutOld had
        // none.
        if (sdkUtility!!.shippingAddress != null) {
            binding.llCustomerDetails.setVisibility(View.VISIBLE)
            binding.txtShippingAddress.setText(
                formatAddress(
                    sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName,
                    sdkUtility!!.shippingAddress.address1,
                    sdkUtility!!.shippingAddress.address2 ?: "",
                    sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province ?: "",
                    sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip,
                    sdkUtility!!.shippingAddress.phone ?: ""
                )
            )
        } else if (sdkUtility!!.checkoutNew?.shippingAddress != null) {
            binding.txtShippingAddress.setText(
                formatAddress(
                    sdkUtility!!.checkoutNew?.shippingAddress?.firstName ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.lastName,
                    sdkUtility!!.checkoutNew.shippingAddress?.address1 ?: "",
                    sdkUtility!!.checkoutNew?.shippingAddress?.address2 ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.city,
                    sdkUtility!!.checkoutNew?.shippingAddress?.province ?: "",
                    sdkUtility!!.checkoutNew.shippingAddress.country,
                    sdkUtility!!.checkoutNew.shippingAddress.zip,
                    sdkUtility!!.checkoutNew?.shippingAddress?.phone ?: ""
                )
            )
        }
    }

    /**
     * Source order for the shipping address text: the SDK's shippingAddress, then the passed
     * checkout's, then checkoutOld's; with none, the label and text are hidden.
     */
    private fun bindShippingAddress(cObj: Checkout) {

        if (sdkUtility!!.shippingAddress != null) {
            binding.txtShippingAddress.setText(
                formatAddress(
                    sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName,
                    sdkUtility!!.shippingAddress.address1,
                    sdkUtility!!.shippingAddress.address2 ?: "",
                    sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province ?: "",
                    sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip,
                    sdkUtility!!.shippingAddress.phone ?: ""
                )
            )
        } else if (cObj.shippingAddress != null) {
            binding.txtShippingAddress.setText(
                formatAddress(
                    cObj.shippingAddress.firstName,
                    cObj.shippingAddress.lastName,
                    cObj.shippingAddress.address1,
                    cObj.shippingAddress.address2 ?: "",
                    cObj.shippingAddress.city,
                    cObj.shippingAddress.province ?: "",
                    cObj.shippingAddress.country,
                    cObj.shippingAddress.zip,
                    cObj.shippingAddress.phone ?: ""
                )
            )
        } else {
            if (sdkUtility!!.checkoutOld != null && sdkUtility!!.checkoutOld.shippingAddress != null) {
                binding.txtShippingAddress.setText(
                    formatAddress(
                        sdkUtility!!.checkoutOld.shippingAddress.firstName,
                        sdkUtility!!.checkoutOld.shippingAddress.lastName,
                        sdkUtility!!.checkoutOld.shippingAddress.address1,
                        sdkUtility!!.checkoutOld.shippingAddress?.address2 ?: "",
                        sdkUtility!!.checkoutOld.shippingAddress.city,
                        sdkUtility!!.checkoutOld.shippingAddress.province ?: "",
                        sdkUtility!!.checkoutOld.shippingAddress.country,
                        sdkUtility!!.checkoutOld.shippingAddress.zip,
                        sdkUtility!!.checkoutOld.shippingAddress.phone ?: ""
                    )
                )
            } else {
                binding.txtLblShippingAddress.setVisibility(View.GONE)
                binding.txtShippingAddress.setVisibility(View.GONE)
            }
        }

    }

    /**
     * Skips parts that are null, empty or the literal text "null". The first name gets a trailing
     * space. Every part after the last name goes through prefixWithComma.
     */
    private fun formatAddress(
        firstName: String?,
        lastName: String?,
        address1: String?,
        address2: String?,
        city: String?,
        state: String?,
        country: String?,
        zip: String?,
        mobileNumber: String?
    ): String {
        // Parts are appended in a fixed order, so the text always reads name, street lines, city,
        // state, country, zip and phone, whichever of them are present.
        val address = StringBuilder()
        if (firstName != null && firstName.isNotEmpty() && firstName != "null") {
            address.append("$firstName ")
        }
        if (lastName != null && lastName.isNotEmpty() && lastName != "null") {
            address.append(lastName)
        }
        if (address1 != null && address1.isNotEmpty() && address1 != "null") {
            address.append(address1.prefixWithComma())
        }
        if (address2 != null && address2.isNotEmpty() && address2 != "null") {
            address.append(address2.prefixWithComma())
        }
        if (city != null && city.isNotEmpty() && city != "null") {
            address.append(city.prefixWithComma())
        }
        if (state != null && state.isNotEmpty() && state != "null") {
            address.append(state.prefixWithComma())
        }
        if (country != null && country.isNotEmpty() && country != "null") {
            address.append(country.prefixWithComma())
        }
        if (zip != null && zip.isNotEmpty() && zip != "null") {
            address.append(zip.prefixWithComma())
        }
        if (mobileNumber != null && mobileNumber.isNotEmpty() && mobileNumber != "null") {
            address.append(mobileNumber.prefixWithComma())
        }
        return address.toString()
    }

    /**
     * Wires the buttons and links. Continue shopping and order details both give haptic 6; order
     * details needs a network connection and otherwise shows the no-internet message.
     */
    private fun setupClickListeners() {
        binding.btnContinueShopping.setOnClickListener{
            performHaptic(it, 6)

            // Resets the SDK subtotal to the text "0", which the subtotal checks in
            // showCheckoutDetails treat as no subtotal, and clears the shipping rate.
            sdkUtility?.let { utility ->
                utility.setSubtotalprice("0")
                utility.setShippingRate(null)
            }

            // Replaces the stored cart with the LocalCart instance before the task's activities
            // are closed.
            LocalCartStore.setLocalCart(LocalCart.getInstance())
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity; the menu activity is then started through the finishing activity.
            activity.finishAffinity()
            val mainMenu = Intent(activity, MainMenuTypeThree::class.java)
            val nextIntent: Intent?
            nextIntent = if (!TextUtils.isEmpty(AppData.appConfig.getMenu_type()) && AppData.appConfig.getMenu_type().equals("7",true)) {
                Intent(activity, MainMenuTypeSeven::class.java)
            } else {
                mainMenu
            }

            startActivity(nextIntent)
            activity.overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }
        binding.txtContactUs.setOnClickListener {
            val intent = Intent(getActivity(), ContactUsActivity::class.java)
            startActivity(intent)
            requireActivity().overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }
        binding.txtNeedHelp.setOnClickListener {
        }
        binding.btnOrder.setOnClickListener {
            if (networkChecker.isConnected()) {
                performHaptic(it, 6)

               openOrderDetails()
            } else {
                showMessage(getString(R.string.check_internet))
            }
        }

    }

    /**
     * Builds one analytics Bundle per line item of checkoutNew, keyed by list index in insertion
     * order. Ids lose their global-id prefixes, the price is sent as a Float and the quantity as
     * text with ".0" appended, so 3 becomes "3.0". Returns null when checkoutNew is null or has no
     * items, or when anything in the loop throws, which discards the partial map.
     */
    private fun buildLineItemBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            // Looks up the SDKUtility instance through the application context instead of using
            // the field.
            val utility = SDKUtility.getInstance(activity.applicationContext)
            val bundleMap = LinkedHashMap<Int, Bundle>()
            if (utility.checkoutNew != null && utility.checkoutNew.lineItems.size > 0) {
                val lineItemList = utility.checkoutNew.lineItems
                for (i in 0 until lineItemList.size) {
                    val lineItem = lineItemList[i]
                    val lineItemBundle = Bundle()
                    var productId = lineItem.productId
                    if (productId.contains("gid://shopify/Product/")) {
                        productId = productId.replace("gid://shopify/Product/", "")
                    }
                    lineItemBundle.putString(getString(R.string.tag_analytics_macro_product_id), productId)
                    lineItemBundle.putString(
                        getString(R.string.tag_analytics_macro_product_title),
                        lineItem.title
                    )
                    lineItemBundle.putFloat(
                        getString(R.string.tag_analytics_macro_product_price),
                        lineItem.price.toFloat()
                    )
                    var variantId = lineItem.variantId
                    if (variantId.contains("gid://shopify/ProductVariant/")) {
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                    }
                    lineItemBundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantId)
                    lineItemBundle.putString(
                        getString(R.string.tag_analytics_macro_variant_name),
                        lineItem.variantTitle
                    )
                    lineItemBundle.putString(
                        getString(R.string.tag_analytics_macro_quantity),
                        lineItem.quantity.toString() + ".0"
                    )
                    bundleMap[i] = lineItemBundle
                }
                return bundleMap
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Disposes the recommendation subscriptions, then clears the SDK's checkout and web checkout
     * data and the companion lists, so later instances of this fragment find those lists empty.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
        clearSessionData()
    }

    private fun clearSessionData() {
        sdkUtility?.clearCheckOut()
        sdkUtility?.clearWebCheckoutdata()
        try {
            // Clearing works on the list objects themselves, so a list handed to setGiftCards is
            // emptied for its caller too.
            giftCards.clear()
            discountAllocations.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Held at class level, so the lists outlive any one fragment and are shared by all instances
     * until onDestroy clears them.
     */
    companion object {

        private var giftCards: ArrayList<GiftCard> = ArrayList()
        private var discountAllocations = ArrayList<Checkout.DiscountAllocation>()

        /**
         * Returns the live list, not a copy; callers fill or read it directly.
         */
        fun getGiftCards(): ArrayList<GiftCard> {
            return giftCards
        }

        /**
         * Stores the caller's list itself, without copying; showCheckoutDetails reads its entries
         * by the index of the checkout's applied gift cards.
         */
        fun setGiftCards(giftCards: ArrayList<GiftCard>) {
            Companion.giftCards = giftCards
        }

        /**
         * The only way to fill discountAllocations is to add to the returned list;
         * showCheckoutDetails sums its amounts when neither SDK discount has a name.
         */
        fun getDiscountAllocations(): ArrayList<Checkout.DiscountAllocation> {
            return discountAllocations
        }

    }

}
