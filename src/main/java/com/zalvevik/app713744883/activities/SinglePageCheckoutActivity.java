/*
 * Shows the checkout that SDKUtility currently holds and lets the user change its shipping rate,
 * discount code and gift cards. Changes go out through tasks and callbacks. The screen is redrawn
 * by loadCheckout, showState and showPricing, which read sdkUtility.getCheckoutNew() on every call
 * instead of keeping a copy. couponCode, bottomSheet and the Binding views are shared state:
 * showState reads them, and the static helpers let the callback classes set the code, reset the
 * coupon views, reach the open sheet and report failures. A card payment comes back through
 * onActivityResult, which either leaves for the cart or passes the order id on to
 * OnePageCheckoutActivity.
 */
package com.zalvevik.app713744883.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout2.ApplyCouponBinding;
import com.zalvevik.app713744883.checkout2.SinglePageCheckoutBinding;
import com.zalvevik.app713744883.fragments.ScreenUi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.CheckoutCalls;
import ecommerce.plobalapps.shopify.checkout.DiscountRemover;
import ecommerce.plobalapps.shopify.checkout.FetchShippingRatesTask;
import ecommerce.plobalapps.shopify.checkout.GiftCardRemover;
import ecommerce.plobalapps.shopify.checkout.RemoveDiscountRequest;
import ecommerce.plobalapps.shopify.checkout.RemoveGiftCardRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CheckoutUpdater;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Single-page checkout over SDKUtility's current checkout, shown through SinglePageCheckoutBinding
 * (layout single_page_checkout): line items, shipping address, the checkout's shipping rates (the
 * one chosen becomes its shipping line, ShippingLineSelectCallback answers), item count and totals, a
 * discount code (applied in a sheet, removed from the applied code), gift cards (applied in a
 * sheet, each removed from its chip) and "Place order", which opens the store's checkout page
 * (OnePageCheckoutActivity). Discounts and gift cards run through the single-page-checkout
 * callbacks, which call back into it through the static helpers below.
 */
public class SinglePageCheckoutActivity extends BaseActivity {

    /** Told when a discount or gift-card change fails. */
    public interface FailureNotifier {
        void notifyFailure();
    }

    /** The views the callbacks reach through getBinding(): the coupon sheet's field and button, the applied code's remove icon, the line items. */
    public static class Binding {
        public EditText edtCoupon;
        public Button applyBtn;
        public View removeBtn;
        public RecyclerView list;
    }

    /**
     * Request code for the card form; onActivityResult acts only on results that carry it.
     */
    private static final int CARD_PAYMENT = 46;
    /**
     * Built once and filled in onCreate. The callbacks reach these views through getBinding, so
     * they rely on onCreate having run.
     */
    private final Binding binding = new Binding();
    private SinglePageCheckoutBinding page;
    private SDKUtility sdkUtility;
    /**
     * The sheet last opened through showSheet, either the coupon sheet or a gift-card sheet. It is
     * null until one opens, and getBottomSheet hands it to callbacks.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Created once in onCreate and reused, so its field keeps the typed code between openings.
     */
    private BottomSheetDialog couponSheet;
    private FailureNotifier fragmentCommunication;
    /**
     * The applied discount code; empty means none. showState switches the coupon row, the
     * applied-code view and the sheet's controls on this value alone, not on the checkout.
     */
    private String couponCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = DataBindingUtil.setContentView(this, R.layout.single_page_checkout);
        if (getSupportActionBar() != null) getSupportActionBar().hide(); // the layout has its own toolbar
        setToolbarTitle("Checkout");
        backIcon.setOnClickListener(v -> finish());
        searchIconView.setVisibility(View.GONE);
        cartEditText.setVisibility(View.GONE);
        cartIconView.setVisibility(View.GONE);
        sdkUtility = SDKUtility.getInstance(getApplicationContext());
        // Every failure reported through this notifier ends as the same cart-validation message,
        // whatever the cause.
        fragmentCommunication = () -> showError(getString(R.string.cart_valiaton_failed));

        binding.list = page.summaryLineItemRecyclerview;
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.removeBtn = page.imgCouponSelect;
        // The applied-code icon serves as Binding's remove button, so showState and
        // clearCouponState toggle it together with the coupon state.
        binding.removeBtn.setOnClickListener(v -> removeCoupon());
        ApplyCouponBinding coupon = ApplyCouponBinding.inflate(getLayoutInflater());
        coupon.titleText.setText("Discount code");
        binding.edtCoupon = coupon.couponEditText;
        binding.edtCoupon.setHint("Discount code");
        binding.applyBtn = coupon.applyButton;
        binding.applyBtn.setText("Apply");
        binding.applyBtn.setOnClickListener(v -> applyCoupon());
        couponSheet = new BottomSheetDialog(this);
        couponSheet.setContentView(coupon.getRoot());
        // Opening through showSheet records the coupon sheet as bottomSheet, so callbacks can
        // reach it.
        page.layoutCouponCode.setOnClickListener(v -> showSheet(couponSheet));
        page.layoutGiftCard.setOnClickListener(v -> showGiftCardSheet());
        page.layoutPaymentView.setVisibility(View.VISIBLE);
        page.paymentTitleTextview.setText("Pay by card");
        page.layoutPaymentView.setOnClickListener(v -> payByCard());
        // Place order passes this activity's own extras on to the store's checkout page.
        page.checkoutConfirmButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, OnePageCheckoutActivity.class);
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        });
        page.shippingRatesListRecylerView.setLayoutManager(new LinearLayoutManager(this));
        if (sdkUtility.getCheckoutNew() == null) { // the cart's single-page route hands no checkout: the cart's is made here, with the signed-in customer's address (CheckoutUpdater)
            // The result object is not read here. Success redraws from whatever getCheckoutNew
            // then returns, and failure shows the error's text.
            new CheckoutUpdater(16, null, getApplicationContext(), null, null, null, null, "", "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    // View work is posted with runOnUiThread, so it runs on the main thread
                    // whichever thread the task reports on.
                    runOnUiThread(() -> loadCheckout());
                }

                @Override
                public void onTaskFailed(Object error) {
                    runOnUiThread(() -> showError(String.valueOf(error)));
                }
            }).start();
        }
        // Runs at once even while a checkout is being created above, showing the empty state until
        // the task's callback loads it again.
        loadCheckout();
    }

    // ------------------------------------------------------------------ members the callbacks use

    public static void resetPricing(SinglePageCheckoutActivity activity) {
        // Redraws totals and gift-card chips from the current checkout after a callback has
        // changed it.
        activity.showPricing();
    }

    public static void resetState(SinglePageCheckoutActivity activity) {
        // Redraws the coupon views from couponCode, and the address and rate from the checkout.
        activity.showState();
    }

    public static BottomSheetDialog getBottomSheet(SinglePageCheckoutActivity activity) {
        // Null if no sheet has been opened yet; otherwise the last one shown, which may already be
        // dismissed.
        return activity.bottomSheet;
    }

    public static void trackEvent(SinglePageCheckoutActivity activity, String event) {
        // Only the latest event is kept: each call overwrites the same preference key, and apply()
        // writes it asynchronously.
        activity.sharedPreferences.edit().putString("last_checkout_event", event).apply();
    }

    public static FailureNotifier getFragmentCommunication(SinglePageCheckoutActivity activity) {
        return activity.fragmentCommunication;
    }

    public static SDKUtility getSdkUtility(SinglePageCheckoutActivity activity) {
        return activity.sdkUtility;
    }

    public static void clearCouponState(SinglePageCheckoutActivity activity) {
        // Resets the sheet to its no-code state: empty field, field and apply button shown, remove
        // icon hidden. It does not call showState, so the applied-code row keeps its visibility
        // until the next redraw.
        activity.couponCode = "";
        activity.binding.edtCoupon.setText("");
        activity.binding.edtCoupon.setVisibility(View.VISIBLE);
        activity.binding.applyBtn.setVisibility(View.VISIBLE);
        activity.binding.removeBtn.setVisibility(View.GONE);
    }

    public static void setCouponCode(SinglePageCheckoutActivity activity, String code) {
        // Null becomes empty, so showState treats it as no code.
        activity.couponCode = code == null ? "" : code;
    }

    public Binding getBinding() {
        return binding;
    }

    public void showError(String message) {
        // Routed through the base activity's showMessage; showErrorDialog is the dialog form.
        showMessage(message);
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.Ok, null).show();
    }

    /** An error dialog; onOk runs when it is confirmed. cancelable says whether Back closes it. */
    public void showErrorMessage(CharSequence message, boolean cancelable, Runnable onOk) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.Ok, (dialog, which) -> {
                    // onOk may be null; the button then only closes the dialog.
                    if (onOk != null) onOk.run();
                }).show();
    }

    public void setCouponVisible(boolean visible) {
        // Affects only the summary's discount row; the coupon entry views follow couponCode in
        // showState.
        page.summaryDiscountRelativeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the current checkout again: items, address, rate, coupon and prices. */
    public void loadCheckout() {
        // Each call rebuilds the items adapter and starts a new product-detail load and a new
        // shipping-rate fetch, so repeated calls repeat that network work.
        Checkout checkout = sdkUtility.getCheckoutNew();
        // A null checkout or null item list gives an empty list, so the adapter and the loop below
        // need no null checks.
        List<LineItem> items = checkout == null || checkout.lineItems == null ? new ArrayList<>() : checkout.lineItems;
        binding.list.setAdapter(new ItemAdapter(getApplicationContext(), items));
        ArrayList<ProductModel> products = new ArrayList<>(); // the products' own titles replace the items' (LineItemTitleCallback)
        for (LineItem item : items) {
            ProductModel model = new ProductModel();
            model.setProduct_id(item.productId == null ? null : item.productId.replace("gid://shopify/Product/", ""));
            products.add(model);
        }
        AppInfoHelper.getInstance().loadProductDetails(getApplicationContext(), products, null, false, true, null, new LineItemTitleCallback(items, this));
        showState();
        showPricing();
        loadShippingRates();
    }

    // ------------------------------------------------------------------ screen

    /** With a shipping address on the checkout, its available rates are listed; choosing one sets it. */
    private void loadShippingRates() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        // No rate list when there is no checkout, no address to quote against, or nothing to ship.
        if (checkout == null || checkout.shippingAddress == null || !checkout.requiresShipping) {
            page.layoutShippingRate.setVisibility(View.GONE);
            return;
        }
        page.addressShippingSelectedRateProgressBar.setVisibility(View.VISIBLE);
        new FetchShippingRatesTask(-1, null, getApplicationContext(), getString(R.string.list), new Bundle(), new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                page.addressShippingSelectedRateProgressBar.setVisibility(View.GONE);
                // The result is cast without a check, so it must be a list of rates. An empty list
                // hides the rate section.
                List<Checkout.ShippingRate> rates = (List<Checkout.ShippingRate>) result;
                // Each fetch builds a new adapter holding this activity, so a tapped row calls
                // chooseRate.
                page.shippingRatesListRecylerView.setAdapter(new RateAdapter(SinglePageCheckoutActivity.this, rates));
                page.layoutShippingRate.setVisibility(rates.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTaskFailed(Object error) {
                page.addressShippingSelectedRateProgressBar.setVisibility(View.GONE);
                showError(String.valueOf(error));
            }
        }).start();
    }

    /** The rate becomes the checkout's shipping line (off the main thread); the rates are then read again for ShippingLineSelectCallback. */
    private void chooseRate(final Checkout.ShippingRate rate) {
        // Read once, so the request below sends this checkout's id even if the held checkout
        // changes meanwhile.
        final Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) return;
        page.addressShippingSelectedRateProgressBar.setVisibility(View.VISIBLE);
        // The update runs on an io thread and its result is handled on the main thread, so the
        // views below can be touched directly.
        Single.fromCallable(() -> CheckoutCalls.updateShippingLine(SDKUtility.getNoCacheGraphClient(), checkout.id, rate.handle, new FullCheckoutQuery()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    page.addressShippingSelectedRateProgressBar.setVisibility(View.GONE);
                    // Stored before the rates are fetched again, so ShippingLineSelectCallback and
                    // RateAdapter's chosen marker both see the new shipping line.
                    sdkUtility.setCheckoutNew(updated);
                    new FetchShippingRatesTask(-1, null, getApplicationContext(), getString(R.string.list), new Bundle(),
                            new ShippingLineSelectCallback(rate, this)).start();
                }, error -> {
                    page.addressShippingSelectedRateProgressBar.setVisibility(View.GONE);
                    // Failure goes through the same callback with the Throwable's message as text;
                    // String.valueOf turns a null message into "null".
                    new ShippingLineSelectCallback(rate, this).onTaskFailed(String.valueOf(error.getMessage()));
                });
    }

    private void showState() {
        boolean hasCoupon = !TextUtils.isEmpty(couponCode);
        page.layoutCouponCode.setVisibility(hasCoupon ? View.GONE : View.VISIBLE);
        page.shoppingCartAppliedCouponView.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        page.shoppingCartAppliedCouponCodeTv.setText(couponCode);
        // With a code applied, the sheet's field stays visible but disabled, and the remove icon
        // takes the apply button's place.
        binding.edtCoupon.setEnabled(!hasCoupon);
        binding.applyBtn.setVisibility(hasCoupon ? View.GONE : View.VISIBLE);
        binding.removeBtn.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) {
            // Without a checkout only the address line is set; the coupon views above still follow
            // couponCode.
            page.addressShippingSelectedAddressTextview.setText("Your cart is empty.");
            return;
        }
        Checkout.ShippingAddress a = checkout.shippingAddress;
        page.addressShippingSelectedAddressTextviewName.setVisibility(a == null ? View.GONE : View.VISIBLE);
        // The names are joined into one string before join, so join only trims it. For example, an
        // empty first name and last name Smith shows as "Smith".
        page.addressShippingSelectedAddressTextviewName.setText(a == null ? "" : join(a.getFirstName() + " " + a.getLastName()));
        page.addressShippingSelectedAddressTextview.setText(a == null ? "No shipping address yet" : join(a.getAddress1(),
                a.getAddress2(), a.getCity(), a.getProvince(), a.getZip(), a.getCountry()));
        // The rate row is hidden when nothing needs shipping, but its texts are still set below.
        page.addressShippingSelectedRateRelativeLayout.setVisibility(checkout.requiresShipping ? View.VISIBLE : View.GONE);
        page.addressShippingSelectedRateTextview.setText(checkout.shippingLine == null ? "No shipping rate yet" : checkout.shippingLine.title);
        page.addressShippingSelectedRateValueTextview.setText(checkout.shippingLine == null ? "" : price(checkout, checkout.shippingLine.price));
    }

    /**
     * Skips null, blank and literal "null" parts, trims the rest and separates them with ", ". For
     * example, ("1 Main St", null, " Oslo ", "") gives "1 Main St, Oslo", and no usable parts give
     * "".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || TextUtils.isEmpty(part.trim()) || "null".equals(part.trim())) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part.trim());
        }
        return sb.toString();
    }

    private static String price(Checkout checkout, BigDecimal amount) {
        // A null amount shows as zero in the checkout's currency. Amounts pass through double for
        // display.
        return ScreenUi.price(checkout.currency, amount == null ? 0 : amount.doubleValue());
    }

    /** Item count and total, the order summary's lines, the amount to pay and the applied gift cards. */
    private void showPricing() {
        LinearLayout lines = page.summaryOrderDetailsItemsLinearLayout;
        // Both containers are cleared first, so repeated redraws do not stack duplicate lines or
        // chips; a null checkout leaves them empty.
        lines.removeAllViews();
        page.paymentOptionsGiftCardFlowLayout.removeAllViews();
        Checkout checkout = sdkUtility.getCheckoutNew();
        if (checkout == null) return;
        int count = 0;
        // Counts units, not lines: quantities 2 and 1 give "3 items". Only exactly one unit reads
        // "1 item", and zero reads "0 items".
        if (checkout.lineItems != null) for (LineItem item : checkout.lineItems) count += item.quantity;
        page.singleCheckoutStatusbarItemCountTextview.setText(count == 1 ? "1 item" : count + " items");
        page.singleCheckoutStatusbarTotalTextview.setText("Total: " + price(checkout, checkout.totalPrice));
        lines.addView(ScreenUi.text(this, "Subtotal: " + price(checkout, checkout.subtotalPrice), 15, false));
        if (checkout.shippingLine != null) {
            lines.addView(ScreenUi.text(this, "Shipping: " + price(checkout, checkout.shippingLine.price), 15, false));
        }
        // Taxes appear only when positive, while a shipping line appears whenever the checkout has
        // one, even at zero.
        if (checkout.taxPrice != null && checkout.taxPrice.signum() > 0) {
            lines.addView(ScreenUi.text(this, "Taxes: " + price(checkout, checkout.taxPrice), 15, false));
        }
        List<Checkout.AppliedGiftCard> cards = checkout.appliedGiftCards == null ? new ArrayList<>() : checkout.appliedGiftCards;
        for (Checkout.AppliedGiftCard card : cards) {
            View chip = getLayoutInflater().inflate(R.layout.payment_options_gift_card_item_flow_layout, page.paymentOptionsGiftCardFlowLayout, false);
            ((TextView) chip.findViewById(R.id.payment_options_gift_name)).setText("Gift card ****" + card.lastCharacters + ": -" + price(checkout, card.presentmentAmount));
            ((ImageView) chip.findViewById(R.id.payment_options_gift_remove_iv)).setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            // Each chip captures its own card, so its close button removes that gift card.
            chip.findViewById(R.id.payment_options_gift_remove).setOnClickListener(v -> removeGiftCard(card));
            page.paymentOptionsGiftCardFlowLayout.addView(chip);
        }
        page.paymentOptionsGiftCardFlowLayout.setVisibility(cards.isEmpty() ? View.GONE : View.VISIBLE);
        // The amount to pay prefers paymentDue, held as text and parsed into a BigDecimal, and
        // falls back to the total only when paymentDue is null.
        page.summaryOrderDetailsTotalValueTextView.setText(checkout.paymentDue == null ? price(checkout, checkout.totalPrice)
                : price(checkout, new BigDecimal(checkout.paymentDue)));
    }

    private void showSheet(BottomSheetDialog sheet) {
        // Records the sheet before showing it, so getBottomSheet hands callbacks the sheet now on
        // screen.
        bottomSheet = sheet;
        sheet.show();
    }

    /** The card form (CardDetailsActivity) pays this checkout; it shows the shipping address handed as JSON. */
    private void payByCard() {
        // The card form opens even with no checkout or no address, just without the address extra.
        Checkout checkout = sdkUtility.getCheckoutNew();
        Intent intent = new Intent(this, CardDetailsActivity.class);
        if (checkout != null && checkout.shippingAddress != null) {
            // The address goes as Gson JSON under the R.string.address key, so the card form has
            // to read it under that same key.
            intent.putExtra(getString(R.string.address), new com.google.gson.Gson().toJson(checkout.shippingAddress));
        }
        startActivityForResult(intent, CARD_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card form's failure popup asks for the cart to be updated: back to the cart.
        if (requestCode == CARD_PAYMENT && data != null && data.getBooleanExtra(getString(R.string.tag_checkout_failure), false)) {
            finish();
        }
        // The card paid: the order's confirmation (OnePageCheckoutActivity shows an order id handed under this type), and this checkout is done.
        if (requestCode == CARD_PAYMENT && data != null && data.hasExtra("orderId")) {
            // The confirmation gets a "Card" payment model and the order id in one bundle under
            // "EXTRA", with type checkout_type_webview.
            PaymentOptionsModel card = new PaymentOptionsModel();
            card.setName("Card");
            card.setId("card");
            Bundle extra = new Bundle();
            extra.putParcelable(getString(R.string.tag_payment_model), card);
            extra.putString("orderId", data.getStringExtra("orderId"));
            startActivity(new Intent(this, OnePageCheckoutActivity.class).putExtra(getString(R.string.type), "checkout_type_webview").putExtra("EXTRA", extra));
            finish();
        }
    }

    /** The code from the coupon sheet is applied; ShippingLineLoadCallback re-checks the shipping rate and refreshes. */
    private void applyCoupon() {
        // Trimmed, so a code of only spaces counts as empty and shows the field error instead of
        // sending a request.
        final String code = binding.edtCoupon.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            binding.edtCoupon.setError(getString(R.string.discount_empty_coupon));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.tag_code), code);
        // Made up front so that both outcomes of the discount task go through the same load
        // callback.
        final ShippingLineLoadCallback loaded = new ShippingLineLoadCallback(this, bundle);
        new DiscountRemover(-1, null, getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // The task's result, as text, becomes the applied code before the load callback
                // runs.
                setCouponCode(SinglePageCheckoutActivity.this, String.valueOf(result));
                loaded.onTaskCompleted(result);
            }

            @Override
            public void onTaskFailed(Object error) {
                loaded.onTaskFailed(error);
            }
        }).start();
    }

    private void removeCoupon() {
        // The remove request gets an empty bundle, which is also handed to DiscountRemoveCallback;
        // no code is passed.
        Bundle bundle = new Bundle();
        new RemoveDiscountRequest(-1, null, getApplicationContext(), bundle, new DiscountRemoveCallback(this, bundle)).fetch();
    }

    /** A sheet with the gift-card code field, its progress dots and the apply button; GiftCardApplyCallback answers. */
    private void showGiftCardSheet() {
        // A new sheet and new views are built on every tap, so an earlier code or error is not
        // kept between openings, unlike in the coupon sheet.
        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, getString(R.string.msg_offer_title_gift), 18, true));
        final TextInputLayout input = new TextInputLayout(this);
        final EditText code = new EditText(input.getContext());
        input.addView(code);
        input.setHint(getString(R.string.add_gift_card_code));
        column.addView(input);
        final DotProgressBar progress = new DotProgressBar(this);
        progress.setVisibility(View.GONE);
        column.addView(progress);
        final Button apply = ScreenUi.button(this, "Apply", null);
        apply.setOnClickListener(v -> {
            String text = code.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                input.setError(getString(R.string.offer_empty_gift));
                return;
            }
            // While the request runs, apply is hidden, the dots are shown and the field is locked,
            // so the same code cannot be sent twice. GiftCardApplyCallback receives these views.
            apply.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            code.setEnabled(false);
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_code), text);
            new GiftCardRemover(-1, null, getApplicationContext(), bundle, new GiftCardApplyCallback(this, input, progress, apply, code)).start();
        });
        column.addView(apply);
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(column);
        showSheet(sheet);
    }

    private void removeGiftCard(Checkout.AppliedGiftCard card) {
        Bundle bundle = new Bundle();
        // The card is identified by its applied-card id under key_code, not by a code the user
        // typed.
        bundle.putString(getString(R.string.key_code), card.id);
        // The callback gets no extra views here; its second argument is null.
        new RemoveGiftCardRequest(-1, null, getApplicationContext(), bundle, new GiftCardRemoveCallback(this, null)).fetch();
    }

    /** The checkout's shipping rates: title and price; a tap chooses the rate. */
    static class RateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final SinglePageCheckoutActivity activity;
        private final List<Checkout.ShippingRate> rates;

        RateAdapter(SinglePageCheckoutActivity activity, List<Checkout.ShippingRate> rates) {
            this.activity = activity;
            this.rates = rates;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = ScreenUi.text(activity, "", 15, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Checkout.ShippingRate rate = rates.get(position);
            Checkout checkout = activity.sdkUtility.getCheckoutNew();
            // A rate counts as chosen when its handle equals the shipping line's handle. The held
            // checkout is read at bind time, not when the adapter is built.
            boolean chosen = checkout != null && checkout.shippingLine != null && rate.handle.equals(checkout.shippingLine.handle);
            ((TextView) holder.itemView).setText((chosen ? "● " : "○ ") + rate.title + ": " + (checkout == null ? "" : price(checkout, rate.price)));
            // A tap on any row, including the chosen one, sends that rate to the checkout again.
            holder.itemView.setOnClickListener(v -> activity.chooseRate(rate));
        }

        @Override
        public int getItemCount() {
            return rates.size();
        }
    }

    /** The checkout's line items: title, variant, quantity and price. */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final List<LineItem> items;

        public ItemAdapter(Context context, List<LineItem> items) {
            this.context = context;
            // A null list becomes empty, so getItemCount returns 0 instead of throwing.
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
            // Empty variant titles and "Default Title" are left out, so a variant "Blue" shows as
            // "Shirt (Blue)". The price below is formatted with an empty currency, unlike the rest
            // of the screen, which uses the checkout's.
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
