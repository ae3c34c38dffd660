/*
 * Binds a list of ProductModel to cards inflated from product_grid_card_item, each sized either to
 * the parent's width or to a fixed share of the screen. Each bind prices the card from the first
 * variant, prefers the selected-language title and loads the image, showing a progress view until
 * loading ends either way. The type, source screen and cart given at construction are never
 * changed. They are used only when a card is tapped, for the analytics event and the product
 * screen's extras.
 */
package com.zalvevik.app713744883.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.squareup.picasso.Callback;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.Analytics;

/**
 * The product cards of a cart integration (recommendations, recently viewed …): image, title,
 * price and compare-at price. A tap opens the product page and records the click with the
 * integration type, the source screen and the cart.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductHolder> {

    private static final String PRODUCT_SCREEN = "com.zalvevik.app713744883.activities.ProductDetailsActivity";

    private final Context context;
    private final ArrayList<ProductModel> products;
    private final String type;
    private final String sourceScreen;
    private final JSONObject cartJson;
    /** true: cards fill the list's width (a vertical list); false: fixed-width cards in a row. */
    private final boolean fullWidth;

    public ProductListAdapter(Context context, ArrayList<ProductModel> products, String type, String sourceScreen,
                              JSONObject cartJson, boolean fullWidth) {
        this.context = context;
        // A null list becomes empty, so getItemCount returns 0.
        this.products = products == null ? new ArrayList<>() : products;
        this.type = type;
        this.sourceScreen = sourceScreen;
        this.cartJson = cartJson;
        this.fullWidth = fullWidth;
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, parent, false);
        if (!fullWidth) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Cards in a row take 40% of the screen width, not of the parent. On a 1080-pixel-wide
            // display each card is 432 pixels, so two and a half show at once.
            params.width = (int) (parent.getResources().getDisplayMetrics().widthPixels * 0.4f);
            view.setLayoutParams(params);
        }
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        ProductModel product = products.get(position);
        String title = product.getTitle();
        // A non-empty selected-language title wins over the base title. If both are empty, the
        // card shows blank text.
        if (!TextUtils.isEmpty(product.product_selected_lang_title)) {
            title = product.product_selected_lang_title;
        }
        if (holder.title != null) {
            holder.title.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        }

        // Only the first variant is priced. A product with no variants shows neither a price nor a
        // compare-at price.
        Variant variant = product.getVariantList() == null || product.getVariantList().isEmpty()
                ? null : product.getVariantList().get(0);
        Utility utility = Utility.getInstance(context);
        if (holder.price != null) {
            holder.price.setText(variant == null ? "" : utility.formatPrice(String.valueOf(variant.getPrice()), "product.price"));
        }
        if (holder.comparePrice != null) {
            // The compare-at price shows only when it is above the price. For example, 30 over 25
            // shows both values, while equal values hide it.
            if (variant != null && variant.getOriginal_price() > variant.getPrice()) {
                holder.comparePrice.setVisibility(View.VISIBLE);
                holder.comparePrice.setText(utility.formatPrice(String.valueOf(variant.getOriginal_price()), "product.compare_at_price"));
                // The strike flag is OR-ed into the existing flags, so the other paint flags are
                // kept.
                holder.comparePrice.setPaintFlags(holder.comparePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.comparePrice.setVisibility(View.GONE);
            }
        }
        if (holder.outOfStock != null) {
            holder.outOfStock.setVisibility(product.isOutOfStock() ? View.VISIBLE : View.GONE);
        }

        // The progress view is prepared before loading. It is hidden by both the success and the
        // error callback, and also when there is no URL or no image view.
        AnalyticsTracker.setupImageProgress(context, holder.image, holder.progress);
        String url = product.getImageInfo() == null ? null : product.getImageInfo().getSrc();
        if (TextUtils.isEmpty(url) || holder.image == null) {
            hide(holder.progress);
        } else {
            ImageLoader.with(context).load(url).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    hide(holder.progress);
                }

                @Override
                public void onError() {
                    hide(holder.progress);
                }
            });
        }

        // The listener is reset on every bind, so a recycled card opens the product it now shows.
        holder.itemView.setOnClickListener(v -> openProduct(product));
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void openProduct(ProductModel product) {
        Bundle params = new Bundle();
        params.putString("product_id", product.getProduct_id());
        params.putString("type", type);
        params.putString("source_screen", sourceScreen);
        // The cart is logged as its JSON string and left out when none was given.
        if (cartJson != null) {
            params.putString("cart", cartJson.toString());
        }
        Analytics.getInstance(context).logEvent("integration_product_click", params);

        Intent intent = new Intent();
        intent.setClassName(context, PRODUCT_SCREEN);
        intent.putExtra("TAG", product);
        intent.putExtra("ID", 0);
        intent.putExtra("source_screen", sourceScreen);
        // NEW_TASK lets the start succeed from a context that is not an activity, since the
        // adapter accepts any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final DotProgressBar progress;
        final TextView title;
        final TextView price;
        final TextView comparePrice;
        final TextView outOfStock;

        ProductHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageview_product);
            progress = view.findViewById(R.id.product_grid_item_image_progressBar);
            title = view.findViewById(R.id.txt_product_title);
            price = view.findViewById(R.id.txt_price_discounted);
            comparePrice = view.findViewById(R.id.txt_price_mrp);
            outOfStock = view.findViewById(R.id.out_of_stock);
        }
    }
}
