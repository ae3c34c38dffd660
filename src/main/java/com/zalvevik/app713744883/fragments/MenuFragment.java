/*
 * refreshMenu clears the rows and adds two immediately: orders (only for a signed-in customer) and
 * contact us. It then sends a Storefront GraphQL query for four shop policies and appends a row
 * for each when the reply arrives. menuGeneration counts rebuilds so that a reply from an older
 * refresh is dropped. Policy rows open their URL with ACTION_VIEW, and start turns any launch
 * failure into a toast.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ContactUsActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * The "More" tab of the tab menu: my orders, contact us and the store's policies (read from the
 * Storefront shop and opened in the browser). refreshMenu rebuilds it (after login or logout).
 */
public class MenuFragment extends BaseFragment {

    /**
     * Created in onCreateView; before then refreshMenu returns without doing anything.
     */
    private LinearLayout column;
    /**
     * Counts rebuilds; each query callback compares it with the value captured when it was sent.
     */
    private int menuGeneration;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        column = ScreenUi.column(requireContext());
        refreshMenu();
        return ScreenUi.scroll(requireContext(), column);
    }

    /** Builds the rows again. */
    public void refreshMenu() {
        if (column == null || getContext() == null) return;
        column.removeAllViews();
        // Example: two quick refreshes take generations 1 and 2. If the reply for 1 arrives after
        // the second rebuild, 1 differs from 2 and it is ignored; without this check the policy
        // rows would be added twice.
        final int generation = ++menuGeneration;
        if (SDKUtility.getCustomer() != null) {
            addRow(getString(R.string.lb_manage_orders), () -> start(new Intent(requireContext(), TrackOrderActivity.class)));
        }
        addRow(getString(R.string.lb_contact_us), () -> start(new Intent(requireContext(), ContactUsActivity.class)));
        StorefrontData.run(() -> SDKUtility.graphClient().queryGraph(
                "{ shop { privacyPolicy { title url } refundPolicy { title url } termsOfService { title url } shippingPolicy { title url } } }",
                null), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (!isAdded() || generation != menuGeneration) return;
                // The result is cast to JSONObject; a reply with no "shop" leaves only the
                // immediate rows.
                JSONObject shop = ((JSONObject) result).optJSONObject("shop");
                if (shop == null) return;
                // Policy rows follow contact us in this fixed order; policies that are absent or
                // have no "url" are skipped.
                for (String key : new String[]{"privacyPolicy", "refundPolicy", "termsOfService", "shippingPolicy"}) {
                    final JSONObject policy = shop.optJSONObject(key);
                    if (policy != null && policy.has("url")) {
                        // A policy without a "title" gets an empty label, because optString
                        // returns "" for a missing key.
                        addRow(policy.optString("title"), () -> start(new Intent(Intent.ACTION_VIEW, Uri.parse(policy.optString("url")))));
                    }
                }
            }
        });
    }

    private void addRow(String label, Runnable action) {
        View row = ScreenUi.text(requireContext(), label, 17, false);
        int pad = ScreenUi.dp(requireContext(), 12);
        row.setPadding(0, pad, 0, pad);
        row.setOnClickListener(v -> action.run());
        column.addView(row);
    }

    /**
     * Errors such as having no app for a URL are shown as a toast; showMessage ignores a null or
     * empty message.
     */
    private void start(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }
}
