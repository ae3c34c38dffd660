/*
 * Shows a bottom-sheet summary of a completed checkout: money rows, discount, tax, gift cards,
 * shipping, addresses, ordered items and product recommendations, plus buttons to go home, contact
 * the shop or open the placed order's details. bindOrderSummary fills most views by mixing values
 * from the Checkout in the arguments with values held by the shared SDKUtility singleton. Where
 * both are present, the singleton's values often win, and several rows are written more than once
 * so that the last write decides what is shown. The singletons and the CompositeDisposable are
 * obtained in onCreate, and the view binding only exists between onCreateView and onDestroyView,
 * so every binder must run inside that window. The view-order button fetches the order by id and
 * then opens the details screen from the request callback.
 */
package com.zalvevik.app713744883.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvevik.app713744883.MainMenuTypeSeven
import com.zalvevik.app713744883.MainMenuTypeThree
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.ContactUsActivity
import com.zalvevik.app713744883.activities.MyOrdersDetailsActivity
import com.zalvevik.app713744883.adapter.OrderItemAdapter
import com.zalvevik.app713744883.checkout2.OrderConfirmationBinding
import com.zalvevik.app713744883.checkout.prefixWithComma
import com.zalvevik.app713744883.checkout.CheckoutCompleteSection
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ecommerce.plobalapps.shopify.buy3.callbacks.Callbacks
import ecommerce.plobalapps.shopify.buy3.client.BuyClientProvider
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.requests.OrderDetailsRequest
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.math.BigDecimal
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.network.NetworkChecker
import privaza.android.baselib.utils.AppData
import privaza.android.baselib.utils.AppFunctions
import io.reactivex.disposables.CompositeDisposable

/**
 * The no-argument constructor is the one the framework calls when it recreates the fragment. The
 * checkout getter calls requireArguments, so a sheet built without the secondary constructor fails
 * as soon as onViewCreated reads the checkout.
 */
class OrderConfirmationSheet() : BottomSheetDialogFragment() {

    /** The completed checkout, kept in the arguments so that the framework can recreate the sheet. */
    private val checkout: Checkout get() = requireArguments().getSerializable("checkout") as Checkout

    /**
     * Stores the checkout under the same "checkout" key that the getter reads. The two keys must
     * stay identical, or the cast in the getter fails.
     */
    constructor(checkout: Checkout) : this() {
        arguments = Bundle().apply { putSerializable("checkout", checkout) }
    }
    private var eventLogger: PAEventLogger? = null
    private var appFunctions: AppFunctions? = null
    /**
     * Set in onPlaceOrderClick just before getOrderItemDetails runs. That method dereferences it
     * with !!, so that call order is required.
     */
    private var orderId: String? = null

    /**
     * Captured together with orderId. It is only read by the error callback, which sends it to
     * payment-failure analytics.
     */
    private var totalAmount: Float = 0f
    private var guestEmail: String? = null
    private var selectedBillingAddress: AddressModel? = null
    private var cardNumber: String? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var sdkUtility: SDKUtility? = null
    private var orderNumber: String? = null
    /**
     * Set to true only when the order-details request returns an order.
     */
    private var orderPlaced = false
    /**
     * Created in onCreate and handed to CheckoutCompleteSection. onDestroyView clears it so that
     * recommendation loading stops with the view.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Assigned in the order-loaded callback. Reading it before that callback runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderItem: Customer.Order
    private var binding: OrderConfirmationBinding? = null
    /**
     * Non-null accessor for the binding. It throws if it is used before onCreateView or after
     * onDestroyView sets binding to null, for example from a late async callback.
     */
    private val fragmentOrderConfirmationBinding: OrderConfirmationBinding get() = binding!!
    private var preferences : SharedPreferences? = null

    /**
     * Obtains the shared helpers here, before any view exists. Every later method dereferences
     * them with !!, so they must stay set for the life of the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appFunctions = AppFunctions.getInstance(requireActivity().applicationContext)
        sdkUtility = SDKUtility.getInstance(
            requireActivity()
        )
        eventLogger = PAEventLogger.getInstance(requireActivity().applicationContext)
        disposables = CompositeDisposable()
        // Opens a private preferences file named after the app's package name.
        preferences = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent leaves attaching the root to the dialog's container.
        binding = OrderConfirmationBinding.inflate(inflater, container, false)
        return fragmentOrderConfirmationBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The sheet can only be expanded once the dialog is showing, because the
        // design_bottom_sheet view is found through the dialog. This call replaces any show
        // listener set on the dialog before.
        dialog?.setOnShowListener { dialog ->
            expandBottomSheet(dialog)
        }
        // Fills the summary first, then wires the history toggle and the buttons. All three use
        // the binding created in onCreateView.
        bindOrderSummary(checkout)
        bindHistoryToggle()
        bindClickListeners()
    }


    /**
     * Assumes the dialog is a BottomSheetDialog. The !! throws if its layout has no view with the
     * design_bottom_sheet id.
     */
    private fun expandBottomSheet(dialog: DialogInterface) {
        val bottomSheet =
            (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)


        // State to set for the dialog to expand fully
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * tvTotal is written by up to four stages in turn: the checkout total, the web-discount total,
     * the gift-card total and the shipping sums. The last stage that runs decides the shown value.
     * tvPaidAmount and tvAmount are likewise set early and overwritten further down.
     */
    private fun bindOrderSummary(checkout: Checkout) {
        fragmentOrderConfirmationBinding.orderSummaryLayout.visibility = View.VISIBLE

        val utility = Utility.getInstance(
            context
        )
        fragmentOrderConfirmationBinding.tvSubtotal.text = appFunctions!!.getMoneyFormat(checkout.subtotalPrice.toString())
        // The discount's name field holds the amount that is formatted for display. A local
        // discount with a non-empty name takes precedence over the web discount. If neither has
        // one, the whole discount row is hidden.
        if (sdkUtility!!.localDiscount != null && sdkUtility!!.localDiscount.name != null && sdkUtility!!.localDiscount.name.length > 0) {

            fragmentOrderConfirmationBinding.tvDiscount.text =
                "- " + appFunctions!!.getMoneyFormat("" + sdkUtility!!.localDiscount.name)
        } else {
            if (sdkUtility!!.discounfFromWeb != null && sdkUtility!!.discounfFromWeb
                    .name != null
            ) {
                if (sdkUtility!!.discounfFromWeb
                        .name.length > 0
                ) {
                    fragmentOrderConfirmationBinding.tvDiscount.text =
                        "- " + appFunctions!!.getMoneyFormat(
                            "" + sdkUtility!!.discounfFromWeb.name
                        )
                } else {
                    fragmentOrderConfirmationBinding.discountLayout.visibility = View.GONE
                }
            } else {
                fragmentOrderConfirmationBinding.discountLayout.visibility = View.GONE
            }
        }
        // This value for tvAmount is temporary: near the end of the method it is replaced by the
        // currency followed by the checkout total.
        fragmentOrderConfirmationBinding.tvAmount.text = appFunctions!!.getMoneyFormat(checkout.subtotalPrice.toString())
        fragmentOrderConfirmationBinding.tvSubtotalValue.text = appFunctions!!.getMoneyFormat(checkout.subtotalPrice.toString())
        // When prices already include tax, the tax row is hidden. Otherwise it shows
        // checkout.taxPrice, but only if it is above zero, so a tax of 0.00 also hides the row.
        if (!checkout.isTaxesIncluded) {
            if (checkout.taxPrice.toDouble() > 0) {
                fragmentOrderConfirmationBinding.tvTax.text =
                    appFunctions!!.getMoneyFormat("" + checkout.taxPrice)
            } else {
                fragmentOrderConfirmationBinding.taxLayout.visibility = View.GONE
            }

            // This second tax pass runs only when a web discount exists and a view with
            // R.id.taxValue is found. It then shows sdkUtility.totalTax in place of the
            // checkout tax. The catch covers totalTax failing to parse.
            try {
                if (sdkUtility!!.discounfFromWeb != null && (findCachedView(
                        R.id.taxValue
                    ) as TextView?) != null
                ) {
                    if (sdkUtility!!.totalTax.toFloat() > 0) {
                        fragmentOrderConfirmationBinding.taxLayout.visibility = View.VISIBLE

                        fragmentOrderConfirmationBinding.tvTax.text =
                            appFunctions!!.getMoneyFormat(
                                "" + sdkUtility!!.totalTax

                            )
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            fragmentOrderConfirmationBinding.taxLayout.visibility = View.GONE
        }
        fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(checkout.totalPrice.toString())
        // This conversion sits outside any try block, so sdkUtility.subtotalprice must parse as a
        // number here. The value becomes the base for the totals built by the shipping branches
        // further down.
        var usbTotal = sdkUtility!!.subtotalprice.toDouble()
        var webDiscount: CheckoutConfig? = null
        // With a web discount, tax is added only when neither the web config nor sdkUtility says
        // taxes are included. For example, a subtotal of "40.00" and totalTax of "3.20" give 43.2,
        // which replaces tvTotal.
        if (sdkUtility!!.discounfFromWeb != null) {
            try {
                webDiscount = sdkUtility!!.discounfFromWeb
                if (webDiscount != null) {
                    if (!webDiscount.taxIncluded) {
                        if (!sdkUtility!!.taxIncluded) {
                            usbTotal = sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                        } else {
                            usbTotal = sdkUtility!!.subtotalprice.toDouble()
                        }
                    } else {
                        usbTotal = sdkUtility!!.subtotalprice.toDouble()
                    }
                    fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(usbTotal.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Without a web discount, only the exact string "0" skips this step. The sum computed
            // here is not written to tvTotal directly; it is used only by the shipping branches
            // below.
            if (sdkUtility!!.subtotalprice != "0") {
                if (!sdkUtility!!.taxIncluded) {
                    usbTotal = sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                } else {
                    usbTotal = sdkUtility!!.subtotalprice.toDouble()
                }
            }
            webDiscount = null
        }
        val finalUsbTotal: Double = usbTotal
        // The payment rows come from the cardNumber field first, then from sdkUtility.cardEnd. If
        // neither is set, all four payment views are hidden. Both filled paths show
        // checkout.totalPrice as the paid amount, and the gift-card block may overwrite it.
        if (cardNumber != null && cardNumber!!.length > 0) {
            if (cardNumber == "1") {
                cardNumber = "111111111111111" + cardNumber
            }
            fragmentOrderConfirmationBinding.tvCardEnding.text = "ending with " + appFunctions!!.getCardEnding(cardNumber)
            fragmentOrderConfirmationBinding.tvPaidAmount.text = "-" + appFunctions!!.getMoneyFormat(checkout.totalPrice.toString())
        } else {
            if (sdkUtility!!.cardEnd != null && sdkUtility!!.cardEnd.length > 0) {
                cardNumber = "fdfdfdfdfdfd" + sdkUtility!!.cardEnd
                cardNumber = appFunctions!!.getCardEnding(cardNumber)
                fragmentOrderConfirmationBinding.tvCardEnding.text = "ending with " + appFunctions!!.getCardEnding(cardNumber)
                fragmentOrderConfirmationBinding.tvPaidAmount.text =
                    "-" + appFunctions!!.getMoneyFormat("" + checkout.totalPrice)
            } else {
                fragmentOrderConfirmationBinding.paymentMethodLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding.tvCardEnding.visibility = View.GONE
                fragmentOrderConfirmationBinding.paidAmountLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding.tvPaidAmount.visibility = View.GONE
            }
        }

        // Each gift card whose amount text is not "0.0" gets its own row and is subtracted
        // from checkout.totalPrice. For example, a total of 50.00 with cards using 20.0 and 0.0
        // shows one row and a total of 30.00. The view inflated for a skipped card is never
        // attached. Shipping branches below may still overwrite tvTotal with sums built from
        // finalUsbTotal.
        if (checkout.appliedGiftCards.size > 0) {
            var finalTotal = checkout.totalPrice
            for (i in checkout.appliedGiftCards.indices) {
                val view = layoutInflater.inflate(R.layout.layout_gift_card, null)
                if (checkout.appliedGiftCards[i].amount.toString() != "0.0") {
                    fragmentOrderConfirmationBinding.lnrGiftCards.addView(view)
                    finalTotal =
                        finalTotal.subtract(BigDecimal(checkout.appliedGiftCards[i].amount.toString()))
                    val giftCardAmount = view.findViewById<TextView>(R.id.giftCardAmount)
                    giftCardAmount.text = "-" + appFunctions!!.getMoneyFormat(
                        checkout.appliedGiftCards[i].amount.toString()
                    )
                }
            }
            fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(finalTotal.toString())
            // The paid amount becomes the gift-card-reduced total. If the payment rows were hidden
            // above, they stay hidden.
            fragmentOrderConfirmationBinding.tvPaidAmount.text = "-" + appFunctions!!.getMoneyFormat(finalTotal.toString())

        }

        // Shipping has three sources in order: the checkout's shipping line, then a non-empty
        // sdkUtility.shippingRate, and otherwise the whole shipping section is hidden.
        if (checkout.shippingLine != null) {
            fragmentOrderConfirmationBinding.shippingLayout.visibility = View.VISIBLE
            if (checkout.shippingLine!!.title.length > 0) {
                fragmentOrderConfirmationBinding.shippingMethodLabel.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvShippingMethod.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvShippingMethod.text = checkout.shippingLine!!.title
            } else {
                fragmentOrderConfirmationBinding.shippingMethodLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding.tvShippingMethod.visibility = View.GONE
            }

            // Only the first shipping discount allocation is subtracted. For example, a price of
            // 10.00 with an allocation of 10.00 leaves 0, which takes the free branch below.
            if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping.size > 0) {
                var shippingPrice = checkout.shippingLine!!.price
                val discountAllocationShipping = checkout.discountAllocationShipping[0].amount
                shippingPrice = shippingPrice.subtract(BigDecimal(discountAllocationShipping))
                if (shippingPrice.toDouble() > 0) {
                    fragmentOrderConfirmationBinding.tvShippingValue.text = appFunctions!!.getMoneyFormat("" + shippingPrice)
                    // The total is recomputed with shipping only when a web discount was found.
                    // Otherwise tvTotal keeps its earlier value.
                    if (webDiscount != null) {
                        fragmentOrderConfirmationBinding.tvTotal.text =
                            appFunctions!!.getMoneyFormat((finalUsbTotal + shippingPrice.toString().toDouble()).toString())
                    }
                } else {
                    // The row reads as free unless both the subtotal and sdkUtility.shippingRate
                    // are positive. In that case it shows that rate instead, and the total is
                    // rounded to cents, for example 43.204 + 5.0 = 48.204, which becomes 4820 and
                    // then 48.2.
                    var shippingRate: String = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val `val` =
                            Math.round((finalUsbTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0
                        fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(`val`.toString())
                        shippingRate =
                            appFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding.tvShippingValue.text = shippingRate
                }
            } else {
                // With no discount allocation, a positive line price is shown as is. A zero price
                // falls back to the same free-or-rate rule as above.
                if (checkout.shippingLine!!.price.toDouble() > 0) {
                    val shipPrice = checkout.shippingLine!!.price.toString()
                    fragmentOrderConfirmationBinding.tvShippingValue.text = appFunctions!!.getMoneyFormat("" + shipPrice)
                    if (webDiscount != null) {
                        fragmentOrderConfirmationBinding.tvTotal.text =
                            appFunctions!!.getMoneyFormat((finalUsbTotal + shipPrice.toDouble()).toString())
                    }
                } else {
                    var shippingRate: String = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val `val` =
                            Math.round((finalUsbTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0
                        fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(`val`.toString())
                        shippingRate =
                            appFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding.tvShippingValue.text = shippingRate

                }


            }
        } else if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate != "") {
            if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping.size > 0) {
                // Here the shipping rate string comes from sdkUtility. The BigDecimal constructor
                // throws NumberFormatException if it is not numeric.
                var shippingPrice = BigDecimal(sdkUtility!!.shippingRate)
                val discountAllocationShipping = checkout.discountAllocationShipping[0].amount
                shippingPrice = shippingPrice.subtract(BigDecimal(discountAllocationShipping))
                if (shippingPrice.toDouble() > 0) {
                    fragmentOrderConfirmationBinding.tvShippingValue.text = appFunctions!!.getMoneyFormat("" + shippingPrice)
                    if (webDiscount != null) {
                        fragmentOrderConfirmationBinding.tvTotal.text =
                            appFunctions!!.getMoneyFormat(
                                (finalUsbTotal + shippingPrice.toString().toDouble()).toString()

                            )
                    }
                } else {
                    var shippingRate: String = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val `val` =
                            Math.round((finalUsbTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0
                        fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(`val`.toString())
                        shippingRate =
                            appFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)

                    }
                    fragmentOrderConfirmationBinding.tvShippingValue.text = shippingRate
                }
            } else {
                // The outer condition already requires a positive rate, so the second half of the
                // next condition always holds. tvTotal is therefore always set here to
                // finalUsbTotal plus the rate, without rounding.
                if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                    fragmentOrderConfirmationBinding.tvShippingValue.text = appFunctions!!.getMoneyFormat(
                        sdkUtility!!.shippingRate.toString())
                    if (webDiscount != null || (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0)) {
                        fragmentOrderConfirmationBinding.tvTotal.text =
                            appFunctions!!.getMoneyFormat(
                                (finalUsbTotal + sdkUtility!!.shippingRate.toDouble()).toString()
                            )
                    }
                } else {
                    var shippingRate: String = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val `val` =
                            Math.round((finalUsbTotal + sdkUtility!!.shippingRate.toDouble()) * 100.0) / 100.0
                        fragmentOrderConfirmationBinding.tvTotal.text = appFunctions!!.getMoneyFormat(`val`.toString())
                        shippingRate =
                            appFunctions!!.getMoneyFormat(sdkUtility!!.shippingRate)

                    }
                    fragmentOrderConfirmationBinding.tvShippingValue.text = shippingRate
                }
            }
            // In this branch the shipping method label comes from sdkUtility, because there is no
            // checkout shipping line to take a title from.
            if (sdkUtility!!.shippingMethod.toString().length > 0) {

                fragmentOrderConfirmationBinding.shippingMethodLabel.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvShippingMethod.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvShippingMethod.text = sdkUtility!!.shippingMethod.toString()

            }
        } else {
            // No shipping line and no stored rate, so the shipping section and its method rows are
            // hidden.
            fragmentOrderConfirmationBinding.shippingLayout.visibility = View.GONE
            fragmentOrderConfirmationBinding.shippingMethodLabel.visibility = View.GONE
            fragmentOrderConfirmationBinding.tvShippingMethod.visibility = View.GONE
        }


        Log.e("BTNORDER-GEMAIL::", "" + guestEmail)
        // There are three cases for email and greeting. A guest email held by this fragment is
        // shown directly. A logged-in customer gets their email and a named greeting. Any other
        // user gets the one-time guest email from sdkUtility. The view-order button stays visible
        // only in the logged-in case.
        if(!TextUtils.isEmpty(guestEmail)){
            fragmentOrderConfirmationBinding.tvEmail.text = guestEmail
            fragmentOrderConfirmationBinding.btnViewOrder.visibility = View.GONE
            showDrawerMenuNotice()
        }else{
            Log.e("BTNORDER-LOGIN::", "" + utility.IsUserLoggedIn())
            Log.e("BTNORDER-CUSTOMER::", "" + SDKUtility.getCustomer())

            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                fragmentOrderConfirmationBinding.tvEmail.text = SDKUtility.getCustomer().email
                // The greeting is built from the title, a space, resolveFirstName's result, a
                // space, resolveLastName's result and "!". For example, first name "Ana" and last
                // name "Lee" give the title + " Ana  Lee!", because resolveFirstName returns the
                // checkout name with a trailing space.
                fragmentOrderConfirmationBinding.tvThankYou.text = getString(R.string.title_thank_you) + " " + resolveFirstName(
                    checkout,
                    true
                ) + " " + resolveLastName(checkout) + "!"
            } else {
                showDrawerMenuNotice()
                if (sdkUtility!!.guestEmail != null && sdkUtility!!.guestEmail != "") {
                    fragmentOrderConfirmationBinding.tvEmail.text = sdkUtility!!.guestEmail

                    // The stored guest email is cleared once it has been shown, so a later
                    // confirmation does not reuse it.
                    sdkUtility!!.guestEmail = ""
                }
                fragmentOrderConfirmationBinding.btnViewOrder.visibility = View.GONE
            }
        }

        // The shipping address held by sdkUtility is preferred. The checkout's own address is the
        // fallback, and in that case the first name and phone are passed empty, so they are left
        // out of the text.
        if (sdkUtility!!.shippingAddress != null) {
            fragmentOrderConfirmationBinding.tvShippingAddress.text =
                formatAddress(
                    sdkUtility!!.shippingAddress.firstName,
                    sdkUtility!!.shippingAddress.lastName,
                    sdkUtility!!.shippingAddress.address1,
                    "",
                    sdkUtility!!.shippingAddress.city,
                    sdkUtility!!.shippingAddress.province,
                    sdkUtility!!.shippingAddress.country,
                    sdkUtility!!.shippingAddress.zip,
                    sdkUtility!!.shippingAddress.phone
                )
        } else if (checkout.shippingAddress != null) {
            fragmentOrderConfirmationBinding.tvShippingAddress.text =
                formatAddress("",
                    checkout.shippingAddress!!.lastName,
                    checkout.shippingAddress!!.address1,
                    "",
                    checkout.shippingAddress!!.city,
                    checkout.shippingAddress!!.province,
                    checkout.shippingAddress!!.country,
                    checkout.shippingAddress!!.zip,
                    "")
        }

        fragmentOrderConfirmationBinding.tvOrderNumber.setText(
            getString(R.string.txt_order_number) + " " + checkout.order.orderNumber
        )
        // The billing address comes from the selectedBillingAddress field first, then from
        // sdkUtility. An empty address1 in the chosen source hides both billing views.
        if (selectedBillingAddress != null) {
            if (selectedBillingAddress!!.address1.length == 0) {
                fragmentOrderConfirmationBinding.billingAddressLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding.tvBillingAddress.visibility = View.GONE
            } else {
                fragmentOrderConfirmationBinding.billingAddressLabel.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvBillingAddress.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvBillingAddress.text =
                    formatAddress(selectedBillingAddress!!.first_name,
                        selectedBillingAddress!!.last_name,
                        selectedBillingAddress!!.address1,
                        "",
                        selectedBillingAddress!!.city,
                        selectedBillingAddress!!.state,
                        selectedBillingAddress!!.country,
                        selectedBillingAddress!!.pincode,
                        selectedBillingAddress!!.mobile)
            }
        } else {
            if (sdkUtility!!.billingAddress != null && sdkUtility!!.billingAddress.address1.length != 0) {
                fragmentOrderConfirmationBinding.billingAddressLabel.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvBillingAddress.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding.tvBillingAddress.text =
                    formatAddress(sdkUtility!!.billingAddress.firstName,
                        sdkUtility!!.billingAddress.lastName,
                        sdkUtility!!.billingAddress.address1,
                        "",
                        sdkUtility!!.billingAddress.city,
                        sdkUtility!!.billingAddress.province,
                        sdkUtility!!.billingAddress.country,
                        sdkUtility!!.billingAddress.zip,
                        sdkUtility!!.billingAddress.phone)
            } else {
                fragmentOrderConfirmationBinding.billingAddressLabel.visibility = View.GONE
                fragmentOrderConfirmationBinding.tvBillingAddress.visibility = View.GONE
            }
        }
        // This is an unchecked cast: lineItems must be an ArrayList at runtime, or a
        // ClassCastException is thrown.
        val orderItemList = checkout.lineItems as ArrayList<LineItem>
        val temp = checkout.currency

        showLineItems(orderItemList, temp)
        // Replaces the formatted amount set earlier with the currency string and the raw total
        // joined without a separator.
        fragmentOrderConfirmationBinding.tvAmount.text = checkout.currency + checkout.totalPrice.toString()

        // Recommendations are loaded last, after every summary row has been filled.
        bindRecommendations(checkout)
    }
        /**
         * Parts that are null, empty or the literal text "null" are skipped. The first name is
         * followed by a space and the last name is appended directly. Every later part goes
         * through prefixWithComma, so a missing part leaves no separator behind.
         */
        private fun formatAddress(
            firstname: String?, lastname:String?,address1:String?,address2:String?,
            city:String?, province:String?, country:String?, zip:String?, phone:String?):String
        {
            val addressStr:StringBuilder= StringBuilder();
            if ((firstname != null) && (firstname!!.length > 0)
                && (firstname != "null")) {
                // The first name keeps its trailing space even when no last name follows it.
                addressStr.append(firstname+" ");
            }
            if ((lastname != null) && (lastname!!.length > 0)
                && (lastname != "null")) {
                addressStr.append(lastname)
            }

            if ((address1 != null) && (address1!!.length > 0)
                && (address1 != "null")) {
                addressStr.append(address1.prefixWithComma())
            }
            if ((address2 != null) && (address2!!.length > 0)
                && (address2 != "null")) {
                addressStr.append(address2.prefixWithComma())
            }

            if ((city != null) && (city!!.length > 0)
                && (city != "null")) {
                addressStr.append(city.prefixWithComma())
            }
            if ((province != null) && (province!!.length > 0) && (province != "null")) {
                addressStr.append(province.prefixWithComma())
            }
            if ((country != null) && (country!!.length > 0) && (country != "null")) {
                addressStr.append(country.prefixWithComma())
            }
            if ((zip != null) && (zip!!.length > 0) && (zip != "null")) {
                addressStr.append(zip.prefixWithComma())
            }
            if ((phone != null) && (phone!!.length > 0) && (phone != "null")) {
                addressStr.append(phone.prefixWithComma())
            }
            return addressStr.toString()
        }

    /**
     * The click-blocker view gets an empty handler so that taps on it are consumed and do not
     * reach the views underneath.
     */
    private fun bindClickListeners() {
        fragmentOrderConfirmationBinding.btnContinueShopping.setOnClickListener { goHome(it) }
        fragmentOrderConfirmationBinding.tvContactUs.setOnClickListener { openContactUs(it) }
        fragmentOrderConfirmationBinding.clickBlockerView.setOnClickListener { ignoreClick(it) }
        fragmentOrderConfirmationBinding.btnViewOrder.setOnClickListener { onPlaceOrderClick(it) }


    }

    /**
     * Resets the subtotal and shipping rate on the shared singleton so that a later summary does
     * not pick up this order's values. The sheet is dismissed before the home screen starts.
     */
    private fun goHome(view: View?) {
        if (sdkUtility != null) {
            sdkUtility!!.subtotalprice = "0"
            sdkUtility!!.shippingRate = null
        }
        // Inherited from the bottom sheet base class
        dismiss()

        val intent = Intent(requireActivity(), MainMenuTypeThree::class.java)

        // A menu_type of "7", matched ignoring case, opens the type-seven home screen. Anything
        // else, including an empty value, uses the intent built above.
        startActivity(
            if (!TextUtils.isEmpty(AppData.appConfig.menu_type) && AppData.appConfig.menu_type.equals("7", true)) {
                Intent(requireActivity(), MainMenuTypeSeven::class.java)
            } else {
                intent
            }
        )
        requireActivity().overridePendingTransition(
            R.anim.shopify_right_in, R.anim.shopify_left_out
        )
    }

    private fun openContactUs(view: View?) {
        startActivity(Intent(activity, ContactUsActivity::class.java))
        requireActivity().overridePendingTransition(
            R.anim.shopify_right_in, R.anim.shopify_left_out
        )
    }

    /**
     * Intentionally empty: it exists only so the blocker view has a listener that consumes taps.
     */
    private fun ignoreClick(view: View?) {}

    /**
     * The order id and total are captured before the request because getOrderItemDetails reads
     * orderId with !!, and its error path reports totalAmount. When offline, only a toast is shown
     * and nothing is captured.
     */
    private fun onPlaceOrderClick(v: View) {
        val networkChecker = NetworkChecker.getInstance(requireActivity().applicationContext)
        if (networkChecker.isConnected()) {
            orderId =
                checkout.order.id.toString()
            totalAmount = checkout.totalPrice.toFloat()
            getOrderItemDetails()
        } else {
            showToast(getString(R.string.check_internet))
        }
    }

    private fun bindHistoryToggle() {
        fragmentOrderConfirmationBinding.imgToggleHistory.setOnClickListener { toggleOrderHistory(it)}
    }

    /**
     * Flips the history section between shown and hidden and updates its label and arrow icon to
     * match the new state.
     */
    private fun toggleOrderHistory(view: View?) {
        if(fragmentOrderConfirmationBinding.orderHistoryLayout.visibility == View.VISIBLE) {
            fragmentOrderConfirmationBinding.orderHistoryLayout.visibility = View.GONE
            fragmentOrderConfirmationBinding.tvToggleHistory.text = requireContext().getString(R.string.show_oder_history)
            fragmentOrderConfirmationBinding.imgToggleHistory.setImageResource(R.drawable.ic_path_arrow_dwn)
        } else {
            fragmentOrderConfirmationBinding.tvToggleHistory.text = requireContext().getString(R.string.hide_oder_history)
            fragmentOrderConfirmationBinding.imgToggleHistory.setImageResource(R.drawable.ic_patharr_up)
            fragmentOrderConfirmationBinding.orderHistoryLayout.visibility = View.VISIBLE
        }

    }
    /**
     * For a logged-in user with no first name on the checkout's shipping address, the customer's
     * first name is used. Otherwise a missing name falls back to the older checkout's shipping
     * address, or "" if that has none. A present name is returned with a trailing space.
     */
    private fun resolveFirstName(checkout: Checkout, isLoggedIn: Boolean): String {
        if (isLoggedIn && checkout.shippingAddress?.firstName.isNullOrEmpty()) {
            return SDKUtility.getCustomer().firstName
        } else {
            if (checkout.shippingAddress?.firstName.isNullOrEmpty()) {
                val shippingAddress = sdkUtility!!.checkoutOld.shippingAddress
                return shippingAddress?.firstName ?: ""
            }
            return checkout.shippingAddress?.firstName.toString() + " "
        }
    }

    /**
     * A missing last name on the checkout's shipping address falls back to the older checkout's
     * shipping address. If neither address exists, the result is "".
     */
    private fun resolveLastName(checkout: Checkout): String {
        if (checkout.shippingAddress?.lastName.isNullOrEmpty()) {
            val shippingAddress = sdkUtility!!.checkoutOld.shippingAddress
            if (shippingAddress != null) {
                return shippingAddress.lastName ?: ""
            }
        } else {
            val shippingAddress = checkout.shippingAddress
            if (shippingAddress != null) {
                return shippingAddress.lastName ?: ""
            }
        }
        return ""
    }

    /**
     * Lays the ordered items out in a horizontal list. The currency string is passed to the
     * adapter as temp.
     */
    fun showLineItems(orderItemList: ArrayList<LineItem>, temp: String) {
        fragmentOrderConfirmationBinding.rvOrderItems.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        fragmentOrderConfirmationBinding.rvOrderItems.adapter =
            OrderItemAdapter(orderItemList, requireContext(), temp)
    }



    /**
     * onResponse casts the result to Customer.Order and passes it to onOrderLoaded. That method
     * stores the order, then starts the details screen with the order as a Parcelable extra and
     * this screen named as its source. Its try block catches failures such as requireActivity
     * throwing when the fragment is already detached. On error, only payment-failure analytics are
     * sent, with no message to the user.
     */
    private fun getOrderItemDetails() {
        val orderDetailsRequest = OrderDetailsRequest(
            BuyClientProvider.getInstance(),
            SDKUtility.graphClient(), requireActivity(), getString(R.string.tag_analytics_checkout)
        )
        orderDetailsRequest.fetchOrder(orderId!!, object : Callbacks.ResponseListener() {
            fun onOrderLoaded(order: Customer.Order) {
                try {
                    orderPlaced = true
                    orderItem = order
                    orderNumber = order.name
                    val intent = Intent(
                        requireActivity(),
                        MyOrdersDetailsActivity::class.java
                    )
                    intent.putExtra(
                        "extra_details",
                        orderItem as Parcelable
                    )
                    intent.putExtra(
                        "source_screen",
                        requireContext().getString(R.string.order_confirmation_screen)
                    )
                    startActivity(intent)
                    requireActivity().overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                try {
                    eventLogger!!.sendPaymentFailAnalytics(
                        requireActivity().applicationContext, totalAmount.toString(),
                        paymentOption
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onResponse(`object`: Any) {
                onOrderLoaded(`object` as Customer.Order)
            }
        })
    }

    private fun bindRecommendations(checkout: Checkout) {
        val productId = checkout.lineItems[0].productId
        val cleanProductId = if (productId.contains("gid://shopify/Product/")) {
            productId.replace("gid://shopify/Product/", "")
        } else {
            productId
        }
        CheckoutCompleteSection(
            requireContext(),
            "checkout_complete_page",
            appFunctions,
            fragmentOrderConfirmationBinding.lnrRecommendation,
            layoutInflater,
            cleanProductId,
            disposables!!
        ).load()
    }

    /**
     * Builds a toast from the custom toast_layout view and shows it with the given message.
     */
    private fun showToast(message: String) {
        val toast = Toast(requireActivity())
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.toast_layout, null)
        val textView = view.findViewById<TextView>(R.id.tvMessage)
        textView.text = message
        toast.view = view
        toast.show()
    }

    /**
     * Fills the greeting and shows the shipping-info block from the older checkout's shipping
     * address. Name parts that are null, empty or the text "null" are skipped. With no older
     * checkout or no address, the greeting has no name and the shipping-info block is hidden.
     */
    private fun showDrawerMenuNotice() {
        var firstName = ""
        var lastName = ""
        if (sdkUtility!!.checkoutOld != null && sdkUtility!!.checkoutOld.shippingAddress != null) {
            fragmentOrderConfirmationBinding.lnrShippingInfo.visibility = View.VISIBLE
            if (sdkUtility!!.checkoutOld.shippingAddress
                    .firstName != null && sdkUtility!!.checkoutOld.shippingAddress
                    .firstName.length > 0 && sdkUtility!!.checkoutOld.shippingAddress
                    .firstName != "null"
            ) {
                firstName = sdkUtility!!.checkoutOld.shippingAddress
                    .firstName.trim() + " "
            }
            if (sdkUtility!!.checkoutOld.shippingAddress
                    .lastName != null && sdkUtility!!.checkoutOld.shippingAddress
                    .lastName.length > 0 && sdkUtility!!.checkoutOld.shippingAddress
                    .lastName != "null"
            ) {
                lastName = sdkUtility!!.checkoutOld.shippingAddress
                    .lastName
            }
            fragmentOrderConfirmationBinding.tvThankYou.text = (getString(R.string.title_thank_you) + " "
                    + firstName + lastName + "!")
        } else {
            fragmentOrderConfirmationBinding.tvThankYou.text = getString(R.string.title_thank_you) + "!"
            fragmentOrderConfirmationBinding.lnrShippingInfo.visibility = View.GONE
        }
    }

    /**
     * Stops pending recommendation work and drops the binding. It also empties the view cache so
     * that views from the destroyed hierarchy are not returned later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables?.clear()
        binding = null
        clearViewCache()
    }
    // Views already looked up by id in this fragment's view
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Returns null when the fragment has no view or the id is not found. Misses are not cached, so
     * a later lookup tries again.
     */
    fun findCachedView(@IdRes id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * Needed whenever the view hierarchy is recreated, because cached views belong to the previous
     * hierarchy.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

}
