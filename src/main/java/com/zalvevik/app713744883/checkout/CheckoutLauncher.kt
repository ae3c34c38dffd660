/*
 * Decides whether the cart needs a new checkout, an update to the existing one, or nothing, and
 * then runs a CheckoutRequestTask. launch stores its arguments in fields that proceed, submit and
 * the change checks read, so it must run first; it also reads and may clear the shared
 * sdkUtility.checkoutNew. With no current checkout it submits an empty id and status. Otherwise
 * proceed compares line items, address, attributes and note against that checkout. It clears the
 * checkout and creates a new one when two kinds of change coincide, or resubmits its id with a
 * status string naming a single change.
 */
package com.zalvevik.app713744883.checkout

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.checkout.CheckoutRequestTask
import ecommerce.plobalapps.shopify.common.SDKUtility
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel

class CheckoutLauncher {
    /**
     * Set on every launch call and read by proceed, submit and the change checks.
     */
    private var sdkUtility : SDKUtility? = null
    private var context : Context? = null
    private var integrations : ArrayList<IntegrationsModel>? = null
    private var attributes : HashMap<String, String>? = null
    private var taskCallback : TaskCallback? = null
    private var address : AddressModel? = null

    fun launch(
        sdkUtility: SDKUtility,
        context: Context,
        integrations: ArrayList<IntegrationsModel>?,
        attributes: HashMap<String, String>?,
        address: AddressModel?,
        taskStatusCallback: TaskCallback,
    ) {
        this.sdkUtility = sdkUtility
        this.context = context
        this.integrations = integrations
        this.attributes = attributes
        this.address = address
        taskCallback = taskStatusCallback
        if (sdkUtility.checkoutNew == null) {
            //If no checkout, create a new checkout
            submit("", "")
        } else {
            //compare the existing checkout with the current line items, address, attributes and note
            proceed()
        }
    }

    private fun proceed() {
        val diffLineItems = hasLineItemsChanged()
        // With no selected address, the address counts as unchanged.
        val diffAddress =
            if (address != null) isAddressChanged(sdkUtility?.checkoutNew?.shippingAddress, address) else false
        val diffAttributes = areAttributesChanged(sdkUtility?.checkoutNew?.customAttributes, attributes)
        val diffNotes = isNoteChanged()
        // Branch order matters: the pairwise cases come first, so any two changes force a new
        // checkout. For example, line items plus note skip the first three branches and hit the
        // notes case, while line items alone reach the resubmit branch with "Y".
        when {
            //If line items and address changed, create a new checkout
            diffLineItems && diffAddress -> {
                sdkUtility?.checkoutNew = null
                submit("", "")
            }

            //If attributes and address changed, create new checkout
            diffAttributes && diffAddress -> {
                sdkUtility?.checkoutNew = null
                submit("", "")

            }

            //If line items and attributed changed, create new checkout
            diffLineItems && diffAttributes -> {
                sdkUtility?.checkoutNew = null
                submit("", "")
            }

            // If notes changed with any other parameter, create new checkout
            diffNotes && (diffLineItems || diffAttributes || diffAddress) -> {
                sdkUtility?.checkoutNew = null
                submit("", "")
            }

            //If line items or address changed, resubmit the existing checkout flagging whether line items changed
            diffLineItems || diffAddress -> {
                // An address-only change resubmits with "N"; let does nothing if checkoutNew is
                // null, and then the callback is not called here.
                sdkUtility?.checkoutNew?.let {
                    submit(
                        it.id,
                        if (diffLineItems) "Y" else "N"
                    )
                }
            }

            //If attributes changed with notes and no line items and address, update checkout
            diffAttributes && diffNotes -> {
                sdkUtility?.checkoutNew?.let { submit(it.id, "ON") }
            }

            //If attributes changed, update the checkout
            diffAttributes -> {
                sdkUtility?.checkoutNew?.let { submit(it.id, "orderCustom") }
            }

            //If Notes changed
            diffNotes -> {
                sdkUtility?.checkoutNew?.let { submit(it.id, "note") }
            }

            //If nothing changed, report completion
            else -> {
                // Only here does this class call the callback itself; the other paths hand it to
                // CheckoutRequestTask.
                taskCallback?.onTaskCompleted("completed")
            }
        }
    }

    /**
     * Builds and starts the task from the stored fields plus the id and status chosen by the
     * caller; exceptions thrown while creating or starting it are only printed.
     */
    private fun submit(checkoutId : String, status : String) {
        try {
            CheckoutRequestTask(
                -1,
                null,
                context,
                address,
                "",
                integrations,
                attributes,
                checkoutId,
                status,
                taskCallback
            ).execute()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reports a change when the counts differ or when a cart item lacks a matching checkout item
     * by variant, quantity and set of custom-attribute values; any exception, including !! on null
     * checkout items, also counts as changed. Cart [A×2] against checkout [A×1] gives true; [A×1,
     * B×1] against [B×1, A×1] gives false, because order is ignored.
     */
    private fun hasLineItemsChanged() : Boolean {
        //compare the line items
        val checkoutLineItemList = sdkUtility?.checkoutNew?.lineItems
        val cartLineItemList = SDKUtility.CartLineItemList
        try {
            if (checkoutLineItemList!!.size != cartLineItemList.size) return true
            for (cartItem in cartLineItemList) {
                // the last checkout item of the same variant decides whether this cart item counts as matched
                var matchFound = false
                if (checkoutLineItemList != null) {
                    for (checkoutItem in checkoutLineItemList) {
                        if (cartItem.variantId.equals(checkoutItem.variantId)) {
                            matchFound = cartItem.quantity == checkoutItem.quantity
                                    && HashSet(cartItem.customAttributes.values) == HashSet(checkoutItem.customAttributes.values)
                        }
                    }
                }
                if (!matchFound) {
                    return true
                }
            }
        } catch (e : Exception) {
            return true
        }
        return false
    }

    private fun isAddressChanged(
        checkoutAddress : Checkout.ShippingAddress?,
        selectedAddress : AddressModel?,
    ) : Boolean {
        // Case-sensitive, field by field: two nulls count as equal, while a null on one side only
        // counts as changed.
        return !checkoutAddress?.address1.equals(selectedAddress?.address1, ignoreCase = false)
                || !checkoutAddress?.address2.equals(selectedAddress?.address2, ignoreCase = false)
                || !checkoutAddress?.phone.equals(selectedAddress?.mobile, ignoreCase = false)
                || !checkoutAddress?.zip.equals(selectedAddress?.pincode, ignoreCase = false)
                || !checkoutAddress?.country.equals(selectedAddress?.country, ignoreCase = false)
                || !checkoutAddress?.province.equals(selectedAddress?.state, ignoreCase = false)
                || !checkoutAddress?.city.equals(selectedAddress?.city, ignoreCase = false)
    }

    /**
     * Compares only values, as sets, so keys and duplicates are ignored: {a=1, b=1} against {c=1}
     * is unchanged. A null current map always means no change.
     */
    private fun areAttributesChanged(savedAtt : HashMap<String, String>?, currentAtts : HashMap<String, String>?) : Boolean {
        return if ((savedAtt?.isEmpty() == true) && (currentAtts == null)) {
            false
        } else {
            currentAtts != null && HashSet(savedAtt?.values) != HashSet(currentAtts.values)
        }
    }

    /**
     * Uses the last non-empty value among integrations of type "note", or null if there is none;
     * so no note integration against a saved note "gift" counts as changed.
     */
    private fun isNoteChanged() : Boolean {
        var current : String? = null
        var integrations = integrations.orEmpty()
        for (model in integrations) {
            if (TextUtils.equals(model.type, "note")) {
                if (model.value.isNotEmpty())
                    current = model.value
            }
        }
        val saved = sdkUtility?.checkoutNew?.note
        return current != saved
    }
}
