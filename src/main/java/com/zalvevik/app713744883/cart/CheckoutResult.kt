/*
 * Pairs a checkout payload with its CheckoutError; toString labels the pair as Checkout.
 */
package com.zalvevik.app713744883.cart

data class CheckoutResult<T>(val data: T, val checkoutError: CheckoutError){
    override fun toString(): String {
        return "Checkout(data=$data, checkoutError=$checkoutError)"
    }
}
