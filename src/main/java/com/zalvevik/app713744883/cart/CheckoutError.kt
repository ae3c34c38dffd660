/*
 * Reasons a checkout cannot proceed, with None meaning no error.
 */
package com.zalvevik.app713744883.cart

enum class CheckoutError {
    UN_SYNCED_ITEM_AVAILABLE,
    OUT_OF_STOCK_ITEM_AVAILABLE,
    ZERO_QUANTITY_PRESENT,
    CHECKOUT_ERROR,
    None
}
