/*
 * Works out which product and variant to show from several optional extras, shows a progress bar,
 * and reloads the product through StorefrontData.run with loadProduct. showProduct then rebuilds
 * the content area with an image strip, the title, the vendor, a VariantPickerView, an add-to-cart
 * button and the HTML description. showError replaces the progress bar with a message. A static
 * instance and the isActive flag are set in onCreate and cleared in onDestroy, and
 * getSelectedVariant reads the picker's current index.
 */
package com.zalvevik.app713744883.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.ScreenUi;
import com.zalvevik.app713744883.fragments.StorefrontData;
import com.zalvevik.app713744883.fragments.VariantPickerView;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Product details. Callers hand the product under "TAG" (a ProductModel, or a product URL) and
 * the variant to preselect under "ID" (a variant id, or 0 for the first one) or
 * "selected_variant"; the notification inbox hands "product_id" and "variant_id" instead.
 * The product is loaded again by its id (or handle) through the Storefront, then its title,
 * price, images, description and variants are shown with add to cart.
 */
public class ProductDetailsActivity extends BaseActivity {

    /** True while a product screen is open (the menus close it before opening a deep link). */
    public static boolean isActive;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * closing an older product screen does not clear a newer one.
     */
    private static ProductDetailsActivity instance;

    /**
     * Starts as the handed product and is replaced by the loaded one in showProduct; add to cart
     * uses it.
     */
    private ProductModel product;
    /**
     * Variant id to preselect; null means the first variant.
     */
    private String variantId;
    private String sourcePage;
    private VariantPickerView variantPicker;
    private LinearLayout content;
    private ProgressBar progressBar;
    private TextView errorText;

    /** The open product screen, or null. */
    public static ProductDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isActive = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        LinearLayout root = ScreenUi.column(this);
        progressBar = ScreenUi.progress(this);
        root.addView(progressBar);
        errorText = ScreenUi.text(this, "", 16, false);
        errorText.setVisibility(View.GONE);
        root.addView(errorText);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        setContentView(ScreenUi.scroll(this, root));

        String productId = null;
        String handle = null;
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Object tag = extras.get("TAG");
        // A ProductModel supplies both id and handle; a String tag is read as a product URL and
        // yields only a handle.
        if (tag instanceof ProductModel) {
            product = (ProductModel) tag;
            productId = product.getProduct_id();
            handle = product.getProductHandle();
        } else if (tag instanceof String) {
            handle = StorefrontData.handleFromUrl((String) tag);
        }
        if (extras.containsKey("product_id")) {
            // product_id overrides the id of a handed product; String.valueOf accepts both numeric
            // and text ids.
            productId = String.valueOf(extras.get("product_id"));
        }
        Object id = extras.get("ID");
        // An empty id or "0" leaves variantId null, which means the first variant.
        if (id instanceof String && !TextUtils.isEmpty((String) id) && !"0".equals(id)) {
            variantId = (String) id;
        }
        // Later keys win: selected_variant replaces ID, and variant_id replaces both.
        if (extras.get("selected_variant") instanceof String) {
            variantId = extras.getString("selected_variant");
        }
        if (extras.get("variant_id") instanceof String) {
            variantId = extras.getString("variant_id");
        }
        sourcePage = extras.getString("SOURCE PAGE", "");

        if (product != null) {
            getSupportActionBar().setTitle(product.getTitle());
        }
        // With neither an id nor a handle nothing can be loaded, so the handed product is shown
        // only when it already has variants.
        if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(handle)) {
            if (product != null && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                showProduct(product);
            } else {
                showError("Something went wrong");
            }
            return;
        }
        final String loadId = productId;
        final String loadHandle = handle;
        StorefrontData.run(() -> StorefrontData.loadProduct(loadId, loadHandle), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // The result is cast to ProductModel, and showProduct makes it the current
                // product.
                showProduct((ProductModel) result);
            }

            @Override
            public void onTaskFailed(Object error) {
                // The product the caller handed over is still shown when it carries variants.
                if (product != null && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                    showProduct(product);
                } else {
                    showError(String.valueOf(error));
                }
            }
        });
    }

    private void showError(String message) {
        // A callback that arrives after the screen has started closing changes nothing.
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showProduct(final ProductModel loaded) {
        if (isFinishing()) return;
        product = loaded;
        progressBar.setVisibility(View.GONE);
        // Cleared first so a repeated call rebuilds the content instead of appending to it.
        content.removeAllViews();
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(loaded.getTitle());

        if (loaded.getImageInfoList() != null && !loaded.getImageInfoList().isEmpty()) {
            HorizontalScrollView imagesScroll = new HorizontalScrollView(this);
            LinearLayout images = new LinearLayout(this);
            images.setOrientation(LinearLayout.HORIZONTAL);
            // Each image is the screen width less 32 dp, so the strip shows one image at a time
            // and scrolls sideways to the rest.
            int width = getResources().getDisplayMetrics().widthPixels - ScreenUi.dp(this, 32);
            for (ImageInfo info : loaded.getImageInfoList()) {
                ImageView image = ScreenUi.image(this, info.getSrc(), 300);
                image.setLayoutParams(new LinearLayout.LayoutParams(width, ScreenUi.dp(this, 300)));
                images.addView(image);
            }
            imagesScroll.addView(images);
            content.addView(imagesScroll);
        }

        TextView title = ScreenUi.text(this, loaded.getTitle(), 22, true);
        content.addView(title);
        if (!TextUtils.isEmpty(loaded.getVendor())) {
            content.addView(ScreenUi.text(this, loaded.getVendor(), 14, false));
        }

        // A negative index from variantIndexOf falls back to 0, the first variant.
        int startIndex = Math.max(0, StorefrontData.variantIndexOf(loaded, variantId));
        final VariantPickerView picker = new VariantPickerView(this, loaded, startIndex, true);
        variantPicker = picker;
        content.addView(picker);

        final Button addButton = ScreenUi.button(this, getString(R.string.addToCart), null);
        addButton.setOnClickListener(v -> {
            // A variant the picker reports as unavailable gets a toast instead of being added.
            if (!picker.canAdd()) {
                Toast.makeText(this, "Out of stock", Toast.LENGTH_SHORT).show();
                return;
            }
            // Adds the picker's variant and quantity and returns the message shown in the toast.
            String message = StorefrontData.addToCart(getApplicationContext(), product, picker.getVariantIndex(), picker.getQuantity());
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Opened from a listing's add-to-cart, the screen closes once the line is added.
            if (getIntent().getBooleanExtra("isFromPLPAddToCart", false) && message.equals(getString(R.string.added_to_your_bag))) {
                finish();
            }
        });
        content.addView(addButton);
        // Each variant change checks stock again and switches the button between an enabled
        // add-to-cart and a disabled out-of-stock state.
        picker.setOnVariantChangeListener(index -> {
            boolean canAdd = picker.canAdd();
            addButton.setEnabled(canAdd);
            addButton.setText(canAdd ? getString(R.string.addToCart) : "Out of stock");
        });

        if (!TextUtils.isEmpty(loaded.getDescription())) {
            // The description is HTML and is rendered through Html.fromHtml.
            content.addView(ScreenUi.text(this, Html.fromHtml(loaded.getDescription()), 15, false));
        }
    }

    /** The variant currently shown, or null before the product is loaded. */
    public Variant getSelectedVariant() {
        if (product == null || product.getVariantList() == null || product.getVariantList().isEmpty()) return null;
        // Before showProduct builds the picker, the requested variantId is looked up instead; a
        // negative index becomes 0.
        int index = variantPicker != null ? variantPicker.getVariantIndex() : StorefrontData.variantIndexOf(product, variantId);
        return product.getVariantList().get(Math.max(0, index));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every close, including Up and the close after add to cart, gets the reverse slide
        // animation.
        super.finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            isActive = false;
        }
        super.onDestroy();
    }
}
