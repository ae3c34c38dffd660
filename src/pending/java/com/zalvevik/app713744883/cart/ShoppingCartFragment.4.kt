package com.zalvevik.app713744883.cart

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.zalvevik.app713744883.MainMenuTypeThree
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.CartLocalDeliveryBinding
import com.zalvevik.app713744883.checkout2.CartTopBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.zalvevik.app713744883.fragments.BuyNowDialogFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.common.SDKUtility
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import privaza.android.baselib.utils.Logger

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CartItemListener {

    private var sdkUtility: SDKUtility? = null
    private var pendingIntegrations: ArrayList<IntegrationsModel>? = null
    private var isDiscountPending: Boolean = false
    private var isLoginPending: Boolean = false
    private var integrationLoadingStates: HashMap<String, Boolean>? = null
    private var checkoutStarted = false
    private var paymentAmount: Float = 0F
    private var pendingAction: String? = null
    private var checkoutLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutLauncher2: ActivityResultLauncher<Intent>? = null
    private lateinit var shoppingCartPageViewModel: CartViewModel
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var arguments2: Bundle? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var viewFooterBinding: CartFooterBinding
    private lateinit var integrationViewBinding: CartTopBinding
    var viewCache: MutableMap<Int, View> = HashMap()

    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var bottomMessage = ""
    private var bottomColor = ""
    private var canCheckout = true
    private var cartLoaded = true
    private var hasDiscountCoupon = false
    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers: java.util.ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    private var checkoutHooks: HashMap<String, String>? = null
    private var integrationValues: HashMap<String, String>? = null
    private var cartNote: String = ""
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var activeIntegrations: ArrayList<IntegrationsModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private lateinit var layoutId: String

    companion object {
        /**
         * These companion values are shared by every instance of this fragment.
         */
        var autoRefresh: Boolean = false

        var cartId: String = ""

        var cartActive: Boolean = false
    }

    /**
     * Only message codes 10 and 43 are handled; any other code is dropped without effect.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleCartMessage(msg)
                43 -> onServiceMessage(msg)
            }
        }
    }

    private fun setUpCartAdapter() {
        try {
            // layout_id is read from config once and reused on every adapter rebuild. If the key
            // is missing, getString throws, the catch below swallows it, and no adapter is
            // attached.
            if (!::layoutId.isInitialized) {
                val tempJsonObject = utility.getConfig(requireActivity().getString(R.string.config_shop_cart))
                layoutId = tempJsonObject.getString("layout_id")
            }
            // The flags and strings are passed by value, so later changes to bottomMessage,
            // canCheckout and the like only show after this method runs again.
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
                integrationViewBinding,
                layoutId
            )
            fragmentCartBinding.cartRecyclerView.adapter = mCartItemListAdapter
            fragmentCartBinding.cartRecyclerView.visibility = View.VISIBLE
            // This runs after the adapter is attached so the saved scroll position applies to the
            // new items.
            this.restoreRecyclerState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun restoreRecyclerState() {
        // arguments2 stays null until saveRecyclerState has run; until then nothing is restored.
        arguments2?.let {
            val state = it.getParcelable<Parcelable>("recycler_state")
            val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(state)
            }
        }
    }

    private fun saveRecyclerState() {
        // Each save replaces the previous bundle. It needs a layout manager that returns a state,
        // otherwise the !! throws.
        arguments2 = Bundle()
        val stateParcelable = fragmentCartBinding.cartRecyclerView.layoutManager?.onSaveInstanceState()!!
        arguments2?.putParcelable("recycler_state", stateParcelable)
    }

    fun onCartUpdated() {
        trackCartScreen2()
    }

    private fun trackCartScreen2() {
        try {
            val analyticsObject = JSONObject()
            val featureName = fragmentActivity.getString(R.string.tag_analytics_cart)
            analyticsObject.put(fragmentActivity.getString(R.string.tag_analytics_feature_name), featureName)
            analyticsObject.put(
                fragmentActivity.getString(R.string.tag_analytics_action),
                fragmentActivity.getString(R.string.tag_analytics_screens)
            )
            val macros = HashMap<String, String>()
            macros[fragmentActivity.getString(R.string.tag_analytics_macro_platform)] =
                fragmentActivity.getString(R.string.tag_analytics_macro_value_platform)
            utility.sendAnalytics(macros, analyticsObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onFragmentVisible(visibility: Boolean) {
        Logger.d("OnResume", "onFragmentVisible...$pendingAction.....$visibility")
        // The cart reloads on every visible=true. cartFlag is cleared only while no checkout has
        // started.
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
        val cartLocalDeliveryBinding =
            CartLocalDeliveryBinding.inflate(LayoutInflater.from(requireContext()))
        // This throws ClassCastException unless detailsObject is a CartLocalDeliveryModel.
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

        // onDateSelected clears this same list in place rather than replacing it, so the captured
        // reference sees that change.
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
        // -1 leaves no choice checked. indexOfFirst also gives -1 when the stored time matches no
        // entry.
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
        // timeArray must be non-null here, or the !! throws.
        val items = timeArray!!.toTypedArray<CharSequence>()

        val alertDialogBuilder = AlertDialog.Builder(
            fragmentActivity,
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
        // Every "to" becomes "and" so the text reads well after "between". For example "9 to 11"
        // becomes "9 and 11" and is stored as "<selected_date> between 9 and 11".
        val time = timeSelected.replace("to", "and")

        // Picking the time already stored only dismisses the dialog and writes nothing.
        if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_time) || time != cartLocalDeliveryModel.selected_time) {
            cartLocalDeliveryBinding.deliveryTimeText.text = time
            cartLocalDeliveryModel.selected_time = time

            val deliveryTime = "${cartLocalDeliveryModel.selected_date} between $time"
            model.value = deliveryTime
            // The attribute is keyed by the integration id and reaches checkout through
            // openNoticeDialog. orderAttributes must be non-null.
            fragment.orderAttributes!![model.id] = deliveryTime

            // Clear error if exists
            if (!TextUtils.isEmpty(cartLocalDeliveryBinding.deliveryTimeInputLayout.error)) {
                cartLocalDeliveryBinding.deliveryTimeInputLayout.isErrorEnabled = false
                cartLocalDeliveryBinding.deliveryTimeInputLayout.error = null
                cartLocalDeliveryBinding.deliveryTimeText.setTextColor(
                    ContextCompat.getColor(fragment.fragmentActivity, R.color.black)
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
        // Without a stored date the picker opens on today.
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
                    // The stored month is 1-based while Calendar's is 0-based, so "Y/3/15" gives
                    // month index 2. If a later part fails to parse, the parts already read stay
                    // applied.
                    month = Integer.parseInt(dateParts[1]) - 1
                    day = Integer.parseInt(dateParts[2])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val datePickerDialog =
            DatePickerDialog(
                fragmentActivity,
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

        // This blocks past days. Setting the minimum one second before now keeps today selectable.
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
        calendar.set(view.year, view.month, view.dayOfMonth)

        val monthFormat =
            SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.time)

        // The month is 1-based with no zero padding, such as "Y/3/7", the form showDatePicker
        // parses back.
        val selectedDate = "$pickerYear/${pickerMonth + 1}/$pickerDay"

        if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_display_date) ||
            cartLocalDeliveryModel.selected_display_date != selectedDate
        ) {

            // This gives weekday, month, day and year in English, plus a trailing space, and is
            // later used as the date part of the delivery value.
            val fullDate =
                SimpleDateFormat("EEE", Locale.ENGLISH).format(calendar.time) +
                        " $monthFormat $pickerDay $pickerYear "

            cartLocalDeliveryBinding.deliveryDateText.text = selectedDate
            cartLocalDeliveryModel.selected_date = fullDate
            cartLocalDeliveryModel.selected_display_date = selectedDate

            // The observer is registered before applyIntegration so the LOADING and SUCCESS states
            // of that request are seen.
            fragment.observeCartState(integrationViewBinding, cartLocalDeliveryBinding)

            val integrationModel = model

            fragment.shoppingCartPageViewModel
                .applyIntegration(integrationModel)
            cartLocalDeliveryBinding.deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // After a new date the time field loses its icon and is disabled, so no time can be
            // picked from this method.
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
                    // Clearing in place empties the list that the time click listener captured.
                    timeList.clear()
            }
        }
    }

    private fun handleWishlistMessage(m: Message) {
        try {
            val bundle = m.data
            val isSuccess = bundle.getBoolean("REQUEST_STATUS")

            if (isSuccess) {
                val entityId = bundle.getInt("ID")
                // An ID other than -1 shows the removed message; -1 shows the adding message.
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

        shoppingCartPageViewModel
            .getTimeSlots()
            .observe(viewLifecycleOwner) { res ->

                when (res.status) {

                    ResourceStatus.LOADING -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = true
                    }

                    ResourceStatus.SUCCESS -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = false
                        applyIntegrationFromTop(integrationViewBinding)
                    }

                    ResourceStatus.ERROR -> {
                        cartLocalDeliveryBinding.progressBar.isVisible = false

                        // When offline, an error is handled like a success and no error message is
                        // shown.
                        if (connectivityHelper.isOffline()) {
                            applyIntegrationFromTop(integrationViewBinding)
                            return@observe
                        }

                        // An ERROR resource must carry a non-null message, or the !! throws.
                        val message = res.message!!
                        if (message.isNotEmpty()) {
                            showCartError(message)
                        }
                    }

                    else -> {}
                }
            }
    }

    private fun updateCheckoutVisibility() {
        val loadingStates = integrationLoadingStates
        // Checkout shows only when every integration reports true. With a null or empty map its
        // visibility is left unchanged.
        if (loadingStates != null && loadingStates.size > 0) {
            val isIntegrated = loadingStates.entries.all { it.value }
            // The footer is hidden on both branches.
            updateFooter()
            fragmentCartBinding.checkoutLayout.isVisible = isIntegrated
        } else
            updateFooter()

    }

    /**
     * Opens the checkout dialog with the cart's order attributes, hooks and integrations.
     */
    private fun openNoticeDialog(isLogin: String) {

        val dialog = BuyNowDialogFragment()
        val args = Bundle()
        // An empty attribute map is left out of the arguments entirely.
        if (orderAttributes!!.size != 0) {
            args.putSerializable(
                "order_attributes",
                orderAttributes as Serializable
            )
        }
        args.putString(
            "source_screen",
            fragmentActivity.getString(R.string.tag_analytics_cart)
        )
        // Hooks are passed only when they contain setCheckoutBehaviourWithAddress. checkoutHooks
        // must be non-null here.
        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable(
                "hooks",
                checkoutHooks as Serializable
            )
        }

        // A null or empty integration list is left out of the arguments.
        if (integrations != null && integrations!!.size > 0)
            args.putSerializable(fragmentActivity.getString(R.string.integrations), integrations as Serializable)

        // This marks the dialog as opened from the cart rather than from buy-now.
        args.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false)
        args.putFloat("payment_amount", paymentAmount)
        args.putString(fragmentActivity.getString(R.string.is_user_loged_in), isLogin)

        dialog.arguments = args
        dialog.show(fragmentActivity.supportFragmentManager, dialog.tag)
    }

    private fun updateFooter() {
        // Both the bottom layout and the bottom bar are hidden, whatever the cart state.
        fragmentCartBinding.bottomLayout.visibility = View.GONE
        fragmentCartBinding.bottomBar.root.visibility = View.GONE
    }

}
