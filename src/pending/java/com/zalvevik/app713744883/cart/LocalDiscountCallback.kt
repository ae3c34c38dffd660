package com.zalvevik.app713744883.cart

import ecommerce.plobalapps.shopify.buy3.model.Cart
import privaza.android.baselib.callbacks.TaskCallback

/**
 * Handles the result of a local discount check by deciding whether to reopen checkout with that
 * code or clear the cart.
 */
class LocalDiscountCallback(private val fragment: ShoppingCartFragment) : TaskCallback {
    override fun onTaskCompleted(response: Any?) {
        if (fragment.sdkUtility?.localDiscount != null)
        {
            if (fragment.sdkUtility!!.localDiscount.applicable)
            {
                // Nothing to do when the cart already carries the same applicable code
                if (Cart.discount?.applicable == true && Cart.discount.code.equals(fragment.sdkUtility!!.localDiscount.code, true))
                    return
                else{
                    // Marks the cart as not loaded before checkout opens with the local code.
                    ShoppingCartFragment.setCartLoaded(fragment,false)
                    fragment.openCheckoutUrl(fragment.sdkUtility!!.localDiscount.code)
                }
            }
            else if (!fragment.sdkUtility!!.localDiscount.applicable)
            {
                Cart.reset()
                fragment.setLoading(true)
            }
        }
        else
        {
            // Without a local discount, a cart discount with an empty code is kept; any other
            // state, including no discount, resets the cart.
            if (Cart.discount != null && Cart.discount.code.isEmpty()){
                return
            }else{
                Cart.reset()
                fragment.setLoading(true)
            }
        }
    }

    /**
     * A failed check only refreshes the badge and leaves cart and discount unchanged.
     */
    override fun onTaskFailed(response: Any?) {
        // Handle failure scenario
        ShoppingCartFragment.updateCartBadge(fragment)
    }
}
