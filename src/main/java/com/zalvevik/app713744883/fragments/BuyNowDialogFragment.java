package com.zalvevik.app713744883.fragments;

/**
 * The checkout-choice sheet of the cart's place-order and buy-now paths. It takes the same
 * arguments as CheckoutOptionsFragment ("payment_amount", "hooks", integrations,
 * "order_attributes", the buy-now flag, "source_screen", the login setting) and offers the same
 * choices.
 */
public class BuyNowDialogFragment extends CheckoutOptionsFragment {
}
