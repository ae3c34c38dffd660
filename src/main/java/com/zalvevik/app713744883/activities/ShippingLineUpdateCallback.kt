/*
 * Used by DiscountRemoveCallback to check a refetched shipping rate list for the previously chosen
 * rate, comparing by handle. On success the bottom sheet is closed first. A match resets state and
 * pricing, and a miss shows shipping_updated_error while leaving state and pricing unchanged. A
 * failure reports the error only if a chosen rate with a non-empty handle existed. This callback
 * logs no event and does not reload the checkout.
 */
package com.zalvevik.app713744883.activities

import android.text.TextUtils
import com.zalvevik.app713744883.R
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import privaza.android.baselib.callbacks.TaskCallback

class ShippingLineUpdateCallback(
    var shippingRate: Checkout.ShippingRate?,
    var activity: SinglePageCheckoutActivity
) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        // The response must be a list of Checkout.ShippingRate; any other type throws
        // ClassCastException here.
        val shippingRates = response as List<Checkout.ShippingRate>
        var found = shippingRate == null // no rate chosen yet: none to lose, as on failure
        for (shippingRateNew in shippingRates) {
            // Matching is by handle only. An empty response list leaves found as it started.
            if (shippingRateNew.handle == shippingRate?.handle) {
                found = true
                break
            }
        }

        SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        // For example, a chosen handle of "a" with new handles ["b"] leaves found false, so the
        // error is shown and pricing is not reset.
        if (found) {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
        } else {
            activity.showError(activity.getString(R.string.shipping_updated_error))
        }
    }

    override fun onTaskFailed(response: Any) {
        // Without a chosen handle there is no rate to lose, so the failure is treated like a
        // successful match.
        if (shippingRate != null && !TextUtils.isEmpty(shippingRate!!.handle)) {
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
            activity.showError(activity.getString(R.string.shipping_updated_error))
        } else {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
    }


}
