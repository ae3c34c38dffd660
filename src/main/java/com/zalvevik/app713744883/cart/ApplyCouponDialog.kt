/*
 * Shows a bottom sheet where the shopper types a coupon code and hands it to the cart that opened
 * it. A tap on apply checks the code and the network, then locks the input behind a progress bar
 * and calls the cart's openCheckoutUrl. The cart later answers with showApplyFailure, which
 * unlocks the input with an error, or with dismissSafely, whose onDismiss clears it. All view
 * access goes through the binding, which exists only from onCreateView to onDestroyView, so these
 * calls need the sheet's view to exist.
 */
package com.zalvevik.app713744883.cart

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout2.ApplyCouponBinding
import com.zalvevik.app713744883.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import privaza.android.baselib.common.SharedData
import privaza.android.baselib.network.NetworkStatusChecker

class ApplyCouponDialog() : BottomSheetDialogFragment() {

    /**
     * Set only by the one-argument constructor; a sheet the framework rebuilds with the
     * no-argument constructor starts with null here.
     */
    private var listener: CartItemListener? = null

    /** The cart that shows the sheet; once the framework recreates the sheet, the cart it was shown from. */
    private val shoppingCartItemListener: CartItemListener get() = listener ?: parentFragment as CartItemListener

    constructor(shoppingCartItemListener: CartItemListener) : this() {
        listener = shoppingCartItemListener
    }

    private var binding: ApplyCouponBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val viewBinding get() = binding!!

    /**
     * Assigned in onCreateView and read by the apply click to test connectivity.
     */
    private lateinit var checkNetworkStatus: NetworkStatusChecker

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ApplyCouponBinding.inflate(inflater, container, false)
        checkNetworkStatus = NetworkStatusChecker.getInstance(requireActivity().applicationContext)
        onViewCreated(viewBinding.root, savedInstanceState)
        return viewBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet's container exists only once the dialog is shown, so its behaviour is set in
        // the show listener rather than here.
        dialog.setOnShowListener { expandBottomSheet(it) }
        return dialog
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        // design_bottom_sheet is the Material container that the dialog places the content in;
        // BottomSheetBehavior.from needs that view, not the content root.
        val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        BottomSheetBehavior.from(bottomSheet).setState(3)
        // With skipCollapsed, hiding goes straight to hidden instead of stopping at the collapsed
        // height, and hideable lets the sheet be dragged away.
        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true)
        BottomSheetBehavior.from(bottomSheet).setHideable(true)
    }

    override fun onViewCreated(dialog: View, savedInstanceState: Bundle?) {

        viewBinding.let { viewBinding ->
            viewBinding.titleText.text = getString(R.string.offer_title_coupon)
            // A code kept in SharedData is put back with the cursor at its end; otherwise the
            // field is left as inflated.
            if (!TextUtils.isEmpty(SharedData.couponCode)) {
                viewBinding.couponEditText.setText(SharedData.couponCode)
                viewBinding.couponEditText.setSelection(viewBinding.couponEditText.length())
            }
            viewBinding.couponInputLayout.hint = getString(R.string.offer_hint_coupon)

            viewBinding.applyButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
            viewBinding.applyButton.isAllCaps = true

            viewBinding.applyButton.setOnClickListener { view ->
                onApplyCouponClick(this, view)
            }
        }
    }

    /**
     * Checks run in order: empty code, then network. Only when both pass is the input locked and
     * openCheckoutUrl called. The loading state then stays until showApplyFailure or a dismiss
     * resets it.
     */
    private fun onApplyCouponClick(dialog: ApplyCouponDialog, view: View) {
        try {
            AppLogger.logEvent("CarPg-showApplyCouponDialog-tv_proceed_button")
            dialog.shoppingCartItemListener.performHapticFeedbackOnView(view, true)
            // Trimmed, so a field of only spaces counts as empty, and "  SAVE10 " is sent as
            // "SAVE10".
            val couponCode = dialog.viewBinding.couponEditText.text.toString().trim()
            if (couponCode.isEmpty()) {
                dialog.viewBinding.couponInputLayout.isErrorEnabled = true
                val spannable = SpannableString(dialog.getString(R.string.offer_empty_coupon))
                // The ErrorSpan runs from 0 to the message's length, so the whole message takes
                // SharedData.errorColor.
                spannable.setSpan(ErrorSpan(SharedData.errorColor), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                dialog.viewBinding.couponInputLayout.error = spannable
                dialog.shoppingCartItemListener.performHapticFeedbackOnView(dialog.viewBinding.couponInputLayout, true)
            } else if (!dialog.checkNetworkStatus.isNetworkAvailable()) {
                dialog.viewBinding.couponInputLayout.isErrorEnabled = true
                val spannable = SpannableString(dialog.getString(R.string.internet_unavailble))
                spannable.setSpan(ErrorSpan(SharedData.errorColor), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                dialog.viewBinding.couponInputLayout.error = spannable
                dialog.shoppingCartItemListener.performHapticFeedbackOnView(dialog.viewBinding.couponInputLayout, true)
            } else {
                // Clearing the text before turning the error off removes a message left from an
                // earlier failed try.
                dialog.viewBinding.couponInputLayout.error = ""
                dialog.viewBinding.couponInputLayout.isErrorEnabled = false

                dialog.viewBinding.progressBar.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // progress bar shows.
                dialog.viewBinding.applyButton.visibility = View.INVISIBLE

                dialog.viewBinding.couponEditText.isEnabled = false

                // Passes false here, where both error paths pass true.
                dialog.shoppingCartItemListener.performHapticFeedbackOnView(dialog.viewBinding.couponInputLayout, false)
                dialog.shoppingCartItemListener.openCheckoutUrl(couponCode)
            }
        } catch (e: java.lang.Exception) {
            Log.e("Error", e.message!!)
        }
    }

    /**
     * Called by the cart when applying fails. The isAdded check stops getString and the binding
     * being used once the sheet is detached. Unlike a dismiss, it keeps the typed code so it can
     * be corrected.
     */
    fun showApplyFailure() {
        if (isAdded) {
            val spannable = SpannableString(getString(R.string.msg_apply_coupon_failure))
            shoppingCartItemListener.performHapticFeedbackOnView(viewBinding.couponInputLayout, true)
            spannable.setSpan(ErrorSpan(SharedData.errorColor), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            viewBinding.couponInputLayout.error = spannable
            viewBinding.couponInputLayout.isErrorEnabled = true

            viewBinding.couponEditText.isEnabled = true

            viewBinding.progressBar.visibility = View.GONE
            viewBinding.applyButton.visibility = View.VISIBLE
        }
    }

    /**
     * A sheet no longer attached to its host is not dismissed.
     */
    fun dismissSafely() {
        if (isAdded) dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super.onDismiss, so whatever closes the sheet ends with the input emptied and
        // unlocked and the loading state gone.
        resetCouponInput()
    }

    private fun resetCouponInput() {
        viewBinding.couponInputLayout.isErrorEnabled = false
        viewBinding.couponEditText.setText("")

        viewBinding.couponEditText.isEnabled = true

        viewBinding.progressBar.visibility = View.GONE
        viewBinding.applyButton.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no views after they are destroyed; viewBinding throws from
        // here on.
        binding = null
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }


}
