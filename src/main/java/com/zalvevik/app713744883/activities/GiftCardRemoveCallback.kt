/*
 * Handles the result of removing a gift card, with an optional dialog to close. Success resets
 * state and pricing, closes the dialog if one was given and logs "giftcart_removed". A failure
 * first calls notifyFailure. A non-empty message is then shown in an error dialog and the given
 * dialog stays open; an empty message closes the given dialog instead.
 */
package com.zalvevik.app713744883.activities

import android.content.DialogInterface
import android.text.TextUtils
import privaza.android.baselib.callbacks.TaskCallback

class GiftCardRemoveCallback(
    private val activity: SinglePageCheckoutActivity,
    private val dialog: DialogInterface?
) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        SinglePageCheckoutActivity.resetState(activity)
        SinglePageCheckoutActivity.resetPricing(activity)
        dialog?.dismiss()
        SinglePageCheckoutActivity.trackEvent(activity, "giftcart_removed")
    }

    override fun onTaskFailed(response: Any) {
        // The !! means a missing fragment communication throws here, before any message is
        // handled.
        SinglePageCheckoutActivity.getFragmentCommunication(activity)!!.notifyFailure()
        if (!TextUtils.isEmpty(response.toString())) {
            val message = response.toString()
            if (!TextUtils.isEmpty(message)) {
                activity.showErrorDialog(message)
            }
        } else {
            dialog?.dismiss()
        }
    }


}
