/*
 * On task completion, lines the cart up with the SDK's local discount. An active discount whose
 * description differs from the cart config's (ignoring case) marks the cart unloaded, then opens
 * checkout with that description. An inactive discount resets the cart and shows loading. With no
 * local discount, the cart is reset and loading shown unless a config exists with an empty
 * description. Failure only refreshes the cart badge.
 */
package com.zalvevik.app713744883.cart

import ecommerce.plobalapps.shopify.buy3.model.Cart
import privaza.android.baselib.callbacks.TaskCallback

class LocalDiscountCallback(private val fragment: ShoppingCartFragment) : TaskCallback {
    override fun onTaskCompleted(response: Any?) {
        if (fragment.getSdkUtility()?.localDiscount != null)
        {
            if (fragment.getSdkUtility()!!.localDiscount.active)
            {
                // Nothing to do when the cart already carries the same applicable code
                if (Cart.config?.active == true && Cart.config.description.equals(fragment.getSdkUtility()!!.localDiscount.description, true))
                    return
                else{
                    ShoppingCartFragment.setCartLoaded(fragment,false)
                    fragment.openCheckoutUrl(fragment.getSdkUtility()!!.localDiscount.description)
                }
            }
            else if (!fragment.getSdkUtility()!!.localDiscount.active)
            {
                Cart.reset()
                fragment.setLoading(true)
            }
        }
        else
        {
            if (Cart.config != null && Cart.config.description.isEmpty()){
                return
            }else{
                Cart.reset()
                fragment.setLoading(true)
            }
        }
    }

    override fun onTaskFailed(response: Any?) {
        // Handle failure scenario
        ShoppingCartFragment.updateCartBadge(fragment)
    }
}
