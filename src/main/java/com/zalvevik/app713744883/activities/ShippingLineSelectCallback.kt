/*
 * Checks a freshly fetched list of shipping rates for the chosen rate's handle. On a match it
 * clears the coupon state, resets state and pricing, and reloads the checkout. Without a match it
 * shows shipping_updated_error. Both outcomes, and both failure branches, close the bottom sheet
 * and hide the coupon. Unlike the update and match callbacks, a missing chosen rate is never
 * counted as a match on success.
 */
package com.zalvevik.app713744883.activities

import android.text.TextUtils
import com.zalvevik.app713744883.R
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import privaza.android.baselib.callbacks.TaskCallback

class ShippingLineSelectCallback(
    var shippingRate: Checkout.ShippingRate?,
    var activity: SinglePageCheckoutActivity
) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        // found starts as false, so an empty list always leads to the error.
        val shippingRates = response as List<Checkout.ShippingRate>
        var found = false
        for (shippingRateNew in shippingRates) {
            // shippingRate must be non-null whenever the list has entries, because it is
            // dereferenced with !!.
            if (shippingRateNew.handle == shippingRate!!.handle) {
                found = true
                // The coupon state is cleared only on a match, and before the sheet is closed.
                SinglePageCheckoutActivity.clearCouponState(activity)
                break
            }
        }
        SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        activity.setCouponVisible(false)
        if (found) {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            // The checkout is reloaded only after state and pricing have been reset.
            activity.loadCheckout()
        } else {
            activity.showError(activity.getString(R.string.shipping_updated_error))
        }
    }

    override fun onTaskFailed(response: Any) {
        // A chosen rate with a non-empty handle reports the error. With no such rate there is
        // nothing to lose, so state and pricing are reset instead.
        if (shippingRate != null && !TextUtils.isEmpty(shippingRate!!.handle)) {
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
            activity.setCouponVisible(false)
            activity.showError(activity.getString(R.string.shipping_updated_error))
        } else {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
            activity.setCouponVisible(false)
        }
    }


}
