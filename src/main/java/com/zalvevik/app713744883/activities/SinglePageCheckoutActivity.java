package com.zalvevik.app713744883.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.DiscountRemover;
import ecommerce.plobalapps.shopify.checkout.graphql.CheckoutMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Single-page checkout over SDKUtility's current checkout: line items, shipping address and
 * rate, price lines, a coupon field (apply / remove) and "Place order", which opens the store's
 * checkout page (OnePageCheckoutActivity). The single-page-checkout callbacks (discount, gift
 * card, shipping line, line-item titles) call back into it through the static helpers below.
 */
public class SinglePageCheckoutActivity extends BaseActivity {

    /** Told when a discount or gift-card change fails. */
    public interface FailureNotifier {
        void notifyFailure();
    }

    /** The views the callbacks reach through getBinding(). */
    public static class Binding {
        public EditText edtCoupon;
        public Button applyBtn;
        public Button removeBtn;
        public RecyclerView list;
    }

    private final Binding binding = new Binding();
    private SDKUtility sdkUtility;
    private BottomSheetDialog bottomSheet;
    private FailureNotifier fragmentCommunication;
    private String couponCode = "";
    private LinearLayout couponLayout;
    private LinearLayout pricing;
    private TextView addressText;
    private TextView shippingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Checkout");
        }
        sdkUtility = SDKUtility.getInstance(getApplicationContext());
        fragmentCommunication = () -> showError(getString(R.string.cart_valiaton_failed));

        LinearLayout column = ScreenUi.column(this);
        binding.list = new RecyclerView(this);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setNestedScrollingEnabled(false);
        column.addView(binding.list);
        addressText = ScreenUi.text(this, "", 15, false);
        column.addView(addressText);
        shippingText = ScreenUi.text(this, "", 15, false);
        column.addView(shippingText);

        couponLayout = new LinearLayout(this);
        couponLayout.setOrientation(LinearLayout.HORIZONTAL);
        binding.edtCoupon = ScreenUi.edit(this, "Discount code", 0);
        couponLayout.addView(binding.edtCoupon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        binding.applyBtn = ScreenUi.button(this, "Apply", v -> applyCoupon());
        couponLayout.addView(binding.applyBtn);
        binding.removeBtn = ScreenUi.button(this, "Remove", v -> removeCoupon());
        binding.removeBtn.setVisibility(View.GONE);
        couponLayout.addView(binding.removeBtn);
        column.addView(couponLayout);

        pricing = new LinearLayout(this);
        pricing.setOrientation(LinearLayout.VERTICAL);
        column.addView(pricing);
        column.addView(ScreenUi.button(this, "Place order", v -> {
            Intent intent = new Intent(this, OnePageCheckoutActivity.class);
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }));
        setContentView(ScreenUi.scroll(this, column));
        if (sdkUtility.getCheckoutNew() == null) { // the cart's single-page route hands no checkout: the cart's is made here
            new ecommerce.plobalapps.shopify.checkout.CheckoutRequestTask(16, null, getApplicationContext(), null, null, null, null, "", "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    runOnUiThread(() -> loadCheckout());
                }

                @Override
                public void onTaskFailed(Object error) {
                    runOnUiThread(() -> showError(String.valueOf(error)));
                }
            }).execute();
        }
        loadCheckout();
    }

    // ------------------------------------------------------------------ members the callbacks use

    public static void resetPricing(SinglePageCheckoutActivity activity) {
        activity.showPricing();
    }

    public static void resetState(SinglePageCheckoutActivity activity) {
        activity.showState();
    }

    public static BottomSheetDialog getBottomSheet(SinglePageCheckoutActivity activity) {
        return activity.bottomSheet;
    }

    public static void trackEvent(SinglePageCheckoutActivity activity, String event) {
        activity.sharedPreferences.edit().putString("last_checkout_event", event).apply();
    }

    public static FailureNotifier getFragmentCommunication(SinglePageCheckoutActivity activity) {
        return activity.fragmentCommunication;
    }

    public static SDKUtility getSdkUtility(SinglePageCheckoutActivity activity) {
        return activity.sdkUtility;
    }

    public static void clearCouponState(SinglePageCheckoutActivity activity) {
        activity.couponCode = "";
        activity.binding.edtCoupon.setText("");
        activity.binding.edtCoupon.setVisibility(View.VISIBLE);
        activity.binding.applyBtn.setVisibility(View.VISIBLE);
        activity.binding.removeBtn.setVisibility(View.GONE);
    }

    public static void setCouponCode(SinglePageCheckoutActivity activity, String code) {
        activity.couponCode = code == null ? "" : code;
    }

    public Binding getBinding() {
        return binding;
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.Ok, null).show();
    }

    /** An error dialog; onOk runs when it is confirmed. cancelable says whether Back closes it. */
    public void showErrorMessage(String message, boolean cancelable, Runnable onOk) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.Ok, (dialog, which) -> {
                    if (onOk != null) onOk.run();
                }).show();
    }

    public void setCouponVisible(boolean visible) {
        couponLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the current checkout again: items, address, rate, coupon and prices. */
    public void loadCheckout() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        List<LineItem> items = checkout == null || checkout.lineItems == null ? new ArrayList<>() : checkout.lineItems;
        binding.list.setAdapter(new ItemAdapter(getApplicationContext(), items));
        showState();
        showPricing();
    }

    // ------------------------------------------------------------------ screen

    private void showState() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) {
            addressText.setText("Your cart is empty.");
            return;
        }
        Checkout.ShippingAddress a = checkout.shippingAddress;
        addressText.setText(a == null ? "No shipping address yet" : "Ship to: " + join(a.getFirstName() + " " + a.getLastName(),
                a.getAddress1(), a.getAddress2(), a.getCity(), a.getProvince(), a.getZip(), a.getCountry()));
        shippingText.setText(checkout.shippingLine == null ? "" : "Shipping: " + checkout.shippingLine.title + " "
                + ScreenUi.price(checkout.currency, checkout.shippingLine.price.doubleValue()));
        boolean hasCoupon = !TextUtils.isEmpty(couponCode);
        binding.edtCoupon.setEnabled(!hasCoupon);
        binding.applyBtn.setVisibility(hasCoupon ? View.GONE : View.VISIBLE);
        binding.removeBtn.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || TextUtils.isEmpty(part.trim()) || "null".equals(part.trim())) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part.trim());
        }
        return sb.toString();
    }

    private void showPricing() {
        pricing.removeAllViews();
        Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) return;
        if (checkout.subtotalPrice != null) {
            pricing.addView(ScreenUi.text(this, "Subtotal: " + ScreenUi.price(checkout.currency, checkout.subtotalPrice.doubleValue()), 15, false));
        }
        if (checkout.taxPrice != null && checkout.taxPrice.signum() > 0) {
            pricing.addView(ScreenUi.text(this, "Taxes: " + ScreenUi.price(checkout.currency, checkout.taxPrice.doubleValue()), 15, false));
        }
        if (checkout.totalPrice != null) {
            pricing.addView(ScreenUi.text(this, "Total: " + ScreenUi.price(checkout.currency, checkout.totalPrice.doubleValue()), 18, true));
        }
    }

    private void applyCoupon() {
        final String code = binding.edtCoupon.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            binding.edtCoupon.setError(getString(R.string.discount_empty_coupon));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.tag_code), code);
        new DiscountRemover(-1, null, getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                runOnUiThread(() -> {
                    setCouponCode(SinglePageCheckoutActivity.this, code);
                    resetState(SinglePageCheckoutActivity.this);
                    resetPricing(SinglePageCheckoutActivity.this);
                    trackEvent(SinglePageCheckoutActivity.this, "discount_added");
                });
            }

            @Override
            public void onTaskFailed(Object error) {
                runOnUiThread(() -> showErrorDialog(error == null || TextUtils.isEmpty(error.toString())
                        ? getString(R.string.discount_no_longer_available) : error.toString()));
            }
        }).start();
    }

    private void removeCoupon() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) return;
        disposables.add(new CheckoutMutation(SDKUtility.getNoCacheGraphClient())
                .removeDiscount(checkout.id, new FullCheckoutQuery())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    sdkUtility.setCheckoutNew(updated);
                    clearCouponState(this);
                    resetState(this);
                    resetPricing(this);
                    trackEvent(this, "discount_removed");
                }, error -> showErrorDialog(String.valueOf(error.getMessage()))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The checkout's line items: title, variant, quantity and price. */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<LineItem> items;

        public ItemAdapter(Context context, List<LineItem> items) {
            this.context = context;
            this.items = items == null ? new ArrayList<>() : items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = ScreenUi.text(context, "", 15, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LineItem item = items.get(position);
            String variant = TextUtils.isEmpty(item.variantTitle) || "Default Title".equals(item.variantTitle) ? "" : " (" + item.variantTitle + ")";
            ((TextView) holder.itemView).setText(item.title + variant + "\n" + item.quantity + " × "
                    + (item.price == null ? "" : ScreenUi.price("", item.price.doubleValue())));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
