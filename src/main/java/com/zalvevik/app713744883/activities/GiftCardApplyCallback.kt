/*
 * Handles the result of applying a gift card entered in the coupon form, whose input layout,
 * progress dots, button and text field it holds. Success resets state and pricing, logs
 * "giftcart_added" and closes the bottom sheet if there is one. On failure the message becomes the
 * input layout's error text; if the message is empty, the sheet is closed instead. Either way the
 * form is put back to its idle look.
 */
package com.zalvevik.app713744883.activities

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalvevik.app713744883.view.ErrorSpan
import com.google.android.material.textfield.TextInputLayout
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.utils.StyleConstants

class GiftCardApplyCallback(
    private val activity: SinglePageCheckoutActivity,
    private val layoutEdtCoupon: TextInputLayout,
    private val pbVoucher: DotProgressBar,
    private val btnVoucher: TextView,
    private val edtCoupon: EditText
) : TaskCallback {
    /**
     * The success path leaves the progress dots, button and text field exactly as they were.
     */
    override fun onTaskCompleted(response: Any) {
        SinglePageCheckoutActivity.resetState(activity)
        SinglePageCheckoutActivity.resetPricing(activity)
        SinglePageCheckoutActivity.trackEvent(activity, "giftcart_added")
        if (SinglePageCheckoutActivity.getBottomSheet(activity) != null) {
            SinglePageCheckoutActivity.getBottomSheet(activity)!!.dismiss()
        }
    }

    override fun onTaskFailed(response: Any) {
            if (!TextUtils.isEmpty(response.toString())) {
                val message = response.toString()
                if (!TextUtils.isEmpty(message)) {
                    val messageSpannable = SpannableString(message)
                    // Styling the whole message with ErrorSpan makes the field's error text show
                    // in the error style.
                    messageSpannable.setSpan(
                        ErrorSpan(StyleConstants.ERROR_STYLE),
                        0,
                        messageSpannable.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    layoutEdtCoupon.error = messageSpannable
                    layoutEdtCoupon.isErrorEnabled = true
                }
            } else {
                if (SinglePageCheckoutActivity.getBottomSheet(activity) != null) {
                    SinglePageCheckoutActivity.getBottomSheet(activity)!!.dismiss()
                }
            }
            // These three steps run on every failure, both after an error is shown and after the
            // sheet is closed, so the user can retry.
            pbVoucher.visibility = View.GONE
            btnVoucher.visibility = View.VISIBLE
            edtCoupon.isEnabled = true
    }


}
