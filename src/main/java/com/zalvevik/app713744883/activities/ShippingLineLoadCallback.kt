/*
 * Handles a task result that can change the checkout's shipping needs. On success, if shipping is
 * required, it refetches rates and passes them, with the earlier rate, to
 * ShippingLineMatchCallback, which logs the event only when that rate is still offered. If no
 * shipping is required, it resets state and pricing and closes the bottom sheet. A failure with
 * text shows the styled message through showErrorMessage. An empty failure message just closes the
 * sheet.
 */
package com.zalvevik.app713744883.activities

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.view.ErrorSpan
import ecommerce.plobalapps.shopify.checkout.FetchShippingRatesTask
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.utils.StyleConstants

class ShippingLineLoadCallback(var activity: SinglePageCheckoutActivity,var bundled:Bundle) : TaskCallback {

    override fun onTaskCompleted(response: Any) {

        // The !! throws if the activity has no SDK utility.
        val checkoutUtility = SinglePageCheckoutActivity.getSdkUtility(activity)!!
        val checkoutNew = checkoutUtility.getCheckoutNew()
        // This is captured before the fetch so the new rate list can be compared against it.
        val shippingRate = checkoutNew.shippingLine
        if (checkoutNew.requiresShipping) {

            FetchShippingRatesTask(
                -1,
                null,
                activity.applicationContext,
                activity.getString(R.string.list),
                bundled,
                ShippingLineMatchCallback(shippingRate, activity)
            ).start()
        } else {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
    }

    override fun onTaskFailed(response: Any) {
        if (!TextUtils.isEmpty(response.toString())) {
            val message = response.toString()
            if (!TextUtils.isEmpty(message)) {
                val messageSpannable = SpannableString(message)
                messageSpannable.setSpan(ErrorSpan(StyleConstants.ERROR_STYLE), 0, messageSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // When a message is shown, the bottom sheet stays open. The lambda passed here
                // only calls doNothing.
                activity.showErrorMessage(
                    messageSpannable,
                    false
                ){
                    doNothing()
                }
            }
        } else {
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
    }

    /**
     * The empty body means that whenever showErrorMessage runs its lambda, nothing further
     * happens.
     */
    private fun doNothing() {

    }


}
