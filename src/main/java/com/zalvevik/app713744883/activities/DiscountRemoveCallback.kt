/*
 * Handles the result of removing a coupon from the checkout. On success it clears the stored
 * coupon code and shows the coupon field with both the apply and remove buttons hidden. If the
 * checkout requires shipping, it refetches shipping rates and passes them, with the previously
 * chosen rate, to ShippingLineUpdateCallback. Otherwise it resets state and pricing and closes the
 * bottom sheet. A failure notifies the fragment communication and then either shows the message or
 * just closes the sheet.
 */
package com.zalvevik.app713744883.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.zalvevik.app713744883.R
import ecommerce.plobalapps.shopify.checkout.FetchShippingRatesTask
import privaza.android.baselib.callbacks.TaskCallback

class DiscountRemoveCallback(
    var activity: SinglePageCheckoutActivity,
    var bundled: Bundle
) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        SinglePageCheckoutActivity.setCouponCode(activity, "")
        activity.getBinding()!!.edtCoupon.visibility = View.VISIBLE
        activity.getBinding()!!.applyBtn.visibility = View.GONE
        activity.getBinding()!!.removeBtn.visibility = View.GONE
        val checkoutUtility = SinglePageCheckoutActivity.getSdkUtility(activity)!!
        val checkoutNew = checkoutUtility.getCheckoutNew()
        // The rate is read before the refetch so that the callback can check whether that same
        // rate is still offered afterwards.
        val shippingRate = checkoutNew.shippingLine
        if (checkoutNew.requiresShipping) {

            FetchShippingRatesTask(
                -1,
                null,
                activity.applicationContext,
                activity.getString(R.string.list),
                bundled,
                ShippingLineUpdateCallback(shippingRate, activity)
            ).start()
        } else {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
        // This event is logged on both branches, once the shipping fetch has been started or the
        // reset has been done.
        SinglePageCheckoutActivity.trackEvent(activity, "discount_removed")
    }

    override fun onTaskFailed(response: Any) {
        // This runs first on every failure, and the !! throws if the activity has no fragment
        // communication.
        SinglePageCheckoutActivity.getFragmentCommunication(activity)!!.notifyFailure()
        // An empty message means there is nothing to show, so the sheet is simply closed. A
        // non-empty message leaves the sheet open behind the error dialog.
        if (!TextUtils.isEmpty(response.toString())) {
            val message = response.toString()
            if (!TextUtils.isEmpty(message)) {
                activity.showErrorDialog(message)
            }
        } else {
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
    }


}
