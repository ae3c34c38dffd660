/*
 * Builds the sheet's buttons from the signed-in customer and the login setting. Each button passes
 * the fragment's own arguments on to the next screen, adds "isFromPlaceOrder", starts that screen
 * for a result from the host activity and then dismisses the sheet. Because the sheet is gone by
 * then, the result reaches the activity under request code 203 (guest), 300 (checkout) or 201
 * (login).
 */
package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;

import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Checkout choices sheet opened from the cart. Arguments: "payment_amount", "hooks",
 * integrations, "order_attributes", the buy-now flag, "source_screen" and, under
 * R.string.is_user_loged_in, the store's login setting ("required", "optional" or another value).
 * A signed-in customer goes straight to the checkout; otherwise the sheet offers sign-in
 * (LoginActivity for 201, unless login is not offered) and, unless login is required, guest checkout.
 */
public class CheckoutOptionsFragment extends BaseBottomSheetFragment {

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = ScreenUi.column(requireContext());
        // Missing arguments become an empty bundle, so the reads below fall back to their
        // defaults.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Matching is case-insensitive against the resource strings. With a setting of "" or any
        // other unknown value, neither flag is set and only the guest button is offered.
        // "required" shows only the login button, while "optional" shows both.
        String loginSetting = args.getString(getString(R.string.is_user_loged_in), "");
        boolean required = getString(R.string.required).equalsIgnoreCase(loginSetting);
        boolean optional = getString(R.string.optional).equalsIgnoreCase(loginSetting);
        column.addView(ScreenUi.text(requireContext(), "Checkout", 20, true));
        // A signed-in customer gets a single button, and the login setting is not consulted.
        if (SDKUtility.getCustomer() != null) {
            column.addView(ScreenUi.button(requireContext(), "Continue to checkout", v -> open(OnePageCheckoutActivity.class)));
        } else {
            if (required || optional) {
                column.addView(ScreenUi.button(requireContext(), "Log in and checkout", v -> openLogin()));
            }
            if (!required) {
                column.addView(ScreenUi.button(requireContext(), getString(R.string.layouts_a_guest), v -> open(GuestLoginActivity.class)));
            }
        }
        return column;
    }

    /**
     * Every argument, including the payment amount, hooks and order attributes, is copied to the
     * next screen with the place-order marker.
     */
    private Intent withArguments(Intent intent) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        intent.putExtras(args);
        intent.putExtra("isFromPlaceOrder", true);
        return intent;
    }

    private void open(Class<?> screen) {
        Intent intent = withArguments(new Intent(requireContext(), screen));
        if (screen == GuestLoginActivity.class) intent.putExtra("is_guest_login", true);
        // The activity starts the screen because the sheet is dismissed just below. Its
        // onActivityResult tells guest checkout (203) apart from direct checkout (300).
        requireActivity().startActivityForResult(intent, screen == GuestLoginActivity.class ? 203 : 300);
        // overridePendingTransition has to follow startActivityForResult immediately to apply to
        // that transition.
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        dismissSheet();
    }

    private void openLogin() {
        Intent intent = withArguments(new Intent());
        // The target is named by class string, so a name that matches no declared activity fails
        // at startActivityForResult with ActivityNotFoundException.
        intent.setClassName(requireContext(), "com.zalvevik.app713744883.activities.LoginActivity");
        requireActivity().startActivityForResult(intent, 201);
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        dismissSheet();
    }
}
