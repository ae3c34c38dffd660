/*
 * Decides, from a freshly fetched list of shipping rates, whether the earlier chosen rate is still
 * offered, comparing rates by handle. On success the bottom sheet is closed first. A match, or
 * having had no earlier rate, resets state and pricing and logs "discount_added". Otherwise it
 * shows msg_discount_applied and shipping_updated_error joined together. On failure, only a chosen
 * rate with a non-empty handle leads to the error; every other case resets.
 */
package com.zalvevik.app713744883.activities

import android.text.TextUtils
import com.zalvevik.app713744883.R
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import privaza.android.baselib.callbacks.TaskCallback

class ShippingLineMatchCallback(
    var shippingRate: Checkout.ShippingRate?,
    var activity: SinglePageCheckoutActivity
) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        // The response must be a list of shipping rates. An empty list matches nothing, so the
        // error path runs when a rate was chosen.
        val shippingRates = response as List<Checkout.ShippingRate>
        var found = shippingRate == null // no rate chosen yet: none to lose, as on failure
        for (shippingRateNew in shippingRates) {
            // For example, with a chosen handle of "std" and new handles ["exp", "std"], the loop
            // finds a match on the second entry. A chosen rate whose handle is null would match
            // any new rate that also has a null handle.
            if (shippingRateNew.handle == shippingRate?.handle) {
                found = true
                break
            }
        }
        SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        if (found) {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.trackEvent(activity, "discount_added")
        } else {
            // The two strings are joined with a space and then trimmed, so if either string is
            // empty, no stray space is left at the edges.
            activity.showError((activity.getString(R.string.msg_discount_applied) + " " + activity.getString(
                R.string.shipping_updated_error
            )).trim())
        }
    }

    override fun onTaskFailed(response: Any) {
        // Without a chosen handle there is no rate to lose, so the failure is treated like a match
        // and no error is shown. No event is logged on either failure branch.
        if (shippingRate != null && !TextUtils.isEmpty(shippingRate!!.handle)) {
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
            activity.showError((activity.getString(R.string.msg_discount_applied) + " " + activity.getString(
                R.string.shipping_updated_error
            )).trim())
        } else {
            SinglePageCheckoutActivity.resetState(activity)
            SinglePageCheckoutActivity.resetPricing(activity)
            SinglePageCheckoutActivity.getBottomSheet(activity)?.dismiss()
        }
    }


}
