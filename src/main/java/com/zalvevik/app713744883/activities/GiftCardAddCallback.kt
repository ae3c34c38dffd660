/*
 * Handles the result of adding a gift card. Success resets state and pricing and logs
 * "giftcart_added". A failure with text shows that text as a long toast, styled as an error. An
 * empty failure message shows nothing, and neither path closes a bottom sheet.
 */
package com.zalvevik.app713744883.activities

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.Toast
import com.zalvevik.app713744883.view.ErrorSpan
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.utils.StyleConstants

class GiftCardAddCallback(
    private val activity: SinglePageCheckoutActivity
) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        SinglePageCheckoutActivity.resetState(activity)
        SinglePageCheckoutActivity.resetPricing(activity)
        SinglePageCheckoutActivity.trackEvent(activity, "giftcart_added")
    }

    override fun onTaskFailed(response: Any) {
            if (!TextUtils.isEmpty(response.toString())) {
                val message = response.toString()
                if (!TextUtils.isEmpty(message)) {
                    val messageSpannable = SpannableString(message)
                    // The span covers the whole message, from 0 to its length, so the full toast
                    // text takes the error style.
                    messageSpannable.setSpan(
                        ErrorSpan(StyleConstants.ERROR_STYLE),
                        0,
                        messageSpannable.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    Toast.makeText(activity, messageSpannable, Toast.LENGTH_LONG).show()
                }
            }
    }


}
