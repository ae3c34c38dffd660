package com.zalvevik.app713744883.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.helpers.AttributeFormatter;
import privaza.android.baselib.helpers.Cart;
import privaza.android.baselib.helpers.CartManager;
import privaza.android.baselib.helpers.ErrorConstants;
import privaza.android.baselib.helpers.ErrorReportTask;
import privaza.android.baselib.helpers.PriceUtils;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Cart screen fragment. Its adapter binds three row types: cart items (type 1), the order details
 * row (type 2) and a bottom message row (type 4). Row listeners drive quantity edits, removal and
 * moving items to the wishlist.
 */
public class CartFragment2 extends BaseFragment implements ActionListener {

    private FragmentCommunication fragmentCommunication;
    BroadcastReceiver cartReceiver;

    /**
     * Favorite view click listener
     */
    View.OnClickListener favoriteClickListener;

    private boolean isPercentageVisible;

    private CartManager cartManager;

    private HashMap<String, String> lineItemMessages;

    long timestamp;


    /**
     * Adapter for the recycler view
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int extraItemCount = 2;

        private com.f.b.t imageLoader;


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            switch (viewHolder.getItemViewType()) {
                case 1: {
                    try {
                        // cart item row
                        final ItemViewHolder holder = (ItemViewHolder) viewHolder;

                        // get the item at current position
                        final ShoppingCartItem item = cartItems.get(position);
                        boolean show = false;

                        // A stored subscription setting decides whether selling-plan items can be
                        // bought here. The value is a JSON object with a "show" flag. If it is
                        // missing, empty, unparseable or has no "show" key, show stays false and
                        // every item with a selling plan is later marked not available.
                        String subscriptionProduct = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(subscriptionProduct)) {
                            try {
                                JSONObject fbProduct = new JSONObject(subscriptionProduct);
                                if (fbProduct.has("show"))
                                    show = fbProduct.getBoolean("show");
                                else
                                    show = false;
                            } catch (Exception e) {
                                show = false;
                            }
                        } else
                            show = false;
                        // When subscriptions are hidden, a selling-plan item gets no subscription
                        // line. Otherwise the line is built only if the item carries a
                        // subscription JSON string.
                        if (!show && !TextUtils.isEmpty(item.getSelling_plan_id())) {

                            holder.subscriptionTextView.setVisibility(View.GONE);
                            holder.subscriptionTextView.setText("");

                        } else {

                            if (!TextUtils.isEmpty(item.getSubscriptionString())) {

                                holder.subscriptionTextView.setVisibility(View.VISIBLE);
                                holder.subscriptionTextView.setTextColor(Color.BLACK);

                                String subscription = item.getSubscriptionString();
                                // The subscription string must hold "planName", "price",
                                // "currencyStr" and "discountStr". A missing key throws, and the
                                // outer catch reports it, leaving the row partly bound.
                                JSONObject mainObject = new JSONObject(subscription);
                                String planName = mainObject.getString("planName");
                                String price = mainObject.getString("price");
                                String currencyStr = mainObject.getString("currencyStr");
                                String discountStr = mainObject.getString("discountStr");

                                String remaining_term = item.getSelling_plan_name();

                                // Removes the dollar sign and the "USD" code so formatPrice can
                                // apply the store's own formatting. Percentage discounts skip
                                // formatting and keep their "%" sign. For example, "$5" becomes
                                // "5" and is then formatted, while "10%" is left as it is.
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");

                                // The subscription type defaults to "native" when unset. Only
                                // "native" counts as Shopify; "recharge" or any other value does
                                // not.
                                String str_subscription = prefs.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                boolean isShopify = false;
                                if (str_subscription.equalsIgnoreCase("recharge")) {
                                    // recharge subscriptions are not native
                                } else if (str_subscription.equalsIgnoreCase("native")) {
                                    isShopify = true;
                                }


                                // The selling plan name is shown only for native subscriptions,
                                // and only when it differs from the plan name (compared
                                // case-insensitively). Otherwise it becomes empty.
                                if (planName.equalsIgnoreCase(remaining_term))
                                    remaining_term = "";
                                if (!isShopify) remaining_term = "";

                                if (!discountStr.contains("%")) {
                                    discountStr = formatter.formatPrice(String.valueOf(discountStr), "product.price");
                                }
                                // A price of "0" in the subscription data falls back to the price
                                // of the variant at the item's variant index. That index must be
                                // valid for the variant list.
                                if(price.equalsIgnoreCase("0")){
                                    price = String.valueOf(item.getProduct().getVariantList().get(item.getVariantIndex()).getPrice());
                                }

                                price = formatter.formatPrice(price, "product.price");

                                // Example: planName "Monthly", empty term, discount "10%", price
                                // "$20.00" gives "Monthly  (10% Off) : $20.00". A "0%" discount
                                // drops the "(… Off)" part.
                                if (discountStr.equalsIgnoreCase("0%") || discountStr.equalsIgnoreCase("$0")) {
                                    subscription = planName + " "+remaining_term + " :  " + price;
                                } else {
                                    subscription = planName + " "+remaining_term + " (" + discountStr + " Off) : " + price;
                                }


                                // Rendered as HTML, so markup in the plan name or price is
                                // interpreted.
                                holder.subscriptionTextView.setText(Html.fromHtml(subscription));


                            } else {
                                holder.subscriptionTextView.setText("");
                                holder.subscriptionTextView.setVisibility(View.GONE);
                            }
                        }



                        // get the variant
                        String variant_id = item.getVariant_id();

                        // get prodect model
                        final ProductModel product = item.getProduct();


                        // Image choice, in order: the product image whose id matches the first
                        // image of the cart variant. If the variant has no image, the product's
                        // first image. If the id matches nothing, the product image whose file
                        // name matches. If all of these fail, the placeholder.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo temp_info = null;
                            String image_id = "";
                            if (product.getVariantList() != null
                                    && product.getVariantList().size() > 0) {

                                ArrayList<Variant> variantList = product.getVariantList();
                                // There is no break, so when several variants match the id, the
                                // last match wins.
                                for (int i = 0; i < variantList.size(); i++) {

                                    String variants_Id = variantList.get(i)
                                            .getVariants_Id();
                                    if (!TextUtils.isEmpty(variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id
                                            .equalsIgnoreCase(variants_Id)) {

                                        if (variantList.get(i).getImageInfoArrayList() != null
                                                && variantList.get(i).getImageInfoArrayList().size() > 0) {
                                            ArrayList<ImageInfo> variantImages = variantList.get(i).getImageInfoArrayList();

                                            if (variantImages.size() > 0) {
                                                image_id = variantImages.get(0).getImageId();
                                                temp_info = variantImages.get(0);
                                            }
                                        }
                                    }

                                }
                            }
                            ImageInfo imageInfoFromId = null;
                            if (!TextUtils.isEmpty(image_id)) {
                                ArrayList<ImageInfo> imageList = product.getImageInfoList();
                                for (int i = 0; i < imageList.size(); i++) {

                                    String id = imageList.get(i).getImageId();
                                    if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(image_id)) {
                                        imageInfoFromId = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                // Reached when no variant image id was found, including when the
                                // variant matched but has no images.
                                imageInfoFromId = product.getImageInfoList().get(0);
                            }
                            // if no image id was found from the above method,
                            // check if the name ends with same files
                            if (imageInfoFromId == null && temp_info != null) {

                                try {
                                    final String srcUrl = temp_info.getSrc();
                                    ArrayList<ImageInfo> mainList = product.getImageInfoList();
                                    Uri uriUrl = Uri.parse(srcUrl);
                                    final String tempSrc = uriUrl.getLastPathSegment();
                                    if (!TextUtils.isEmpty(tempSrc)) {

                                        for (int i = 0; i < mainList.size(); i++) {
                                            if (mainList.get(i).getType() == null) {
                                                Uri tempUriId = Uri.parse(mainList.get(i).getSrc());
                                                String temp = tempUriId.getLastPathSegment();
                                                if (tempSrc.equalsIgnoreCase(temp)) {
                                                    imageInfoFromId = mainList.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }

                            if (imageInfoFromId != null && !TextUtils.isEmpty(imageInfoFromId
                                    .getSrc())) {
                                    try {
                                        String url = imageInfoFromId.getSrc();
                                        //load an image
                                        //set height and width
                                        int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        int height = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        imageLoader.a(url).a(
                                                width,
                                                (int) getResources().getDimension(R.dimen.product_listitem_height)).a(new ResizeTransformation(hostActivity, width, height)).c().a(holder.productImage, new PicassoImageLoadedCallback(holder.productImageProgress) {
                                                @Override
                                                public void onSuccess() {
                                                    // The fragment may be detached by the time the load
                                                    // finishes, and getResources would then throw.
                                                    // Callbacks only touch the UI while isAdded() is
                                                    // true.
                                                    if (isAdded()) {
                                                        if (progressBar != null)
                                                            progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                    if (isAdded()) {
                                                        if (progressBar != null)
                                                            progressBar.setVisibility(View.GONE);

                                                        imageLoader.a(url).a(new ResizeTransformation(hostActivity, width, height)).a(
                                                                holder.productImage, new PicassoImageLoadedCallback(holder.productImageProgress) {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        if (isAdded()) {
                                                                            holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                            holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                        }
                                                                    }
                                                                }
                                                        );

                                                    }
                                                }
                                            });

                                    } catch (Exception e) {
                                        // Image load setup errors are only reported. Here "this"
                                        // is the adapter, so the report carries the adapter's
                                        // class name.
                                        e.printStackTrace();

                                        FragmentActivity activity = getActivity();
                                        String project_token = ErrorConstants.PROJECT_TOKEN;
                                        String urlpath = ErrorConstants.URL_PATH;
                                        String filename = this.getClass().getSimpleName();
                                        new ErrorReportTask(activity, e, project_token, urlpath, filename)
                                                .execute();
                                    }
                                } else {
                                holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                holder.productImageProgress.setVisibility(View.GONE);
                                holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {

                            holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            holder.productImageProgress.setVisibility(View.GONE);

                        }

                        // The matched variant is the last one whose id equals the item's variant
                        // id, ignoring case. It stays null when nothing matches. In that case the
                        // item counts as not available, and the variant, price and shipping block
                        // is skipped.
                        Variant cartVariant = null;
                        if (product.getVariantList() != null
                                && product.getVariantList().size() > 0) {

                            ArrayList<Variant> variantList = product.getVariantList();

                            for (int i = 0; i < variantList.size(); i++) {
                                String variants_Id = variantList.get(i)
                                        .getVariants_Id();
                                if (!TextUtils.isEmpty(variants_Id) && !TextUtils.isEmpty(variant_id)) {
                                    if (variant_id.equalsIgnoreCase(variants_Id)) {
                                        cartVariant = variantList.get(i);
                                    }
                                }
                            }
                        }

                        // set the product title
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            holder.productNameTextView.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            holder.productNameTextView.setText("");
                        }

                        formatter.applyProductLabels(product, holder.productNameTextView, cartVariant, holder.variantOption1TextView);


                        boolean trackInventory = true;

                        // An available quantity of -1 means stock is not tracked. It also clears
                        // fromPlaceOrder for the whole fragment.
                        if (item.getAvailQuantity() == -1) {
                            fromPlaceOrder = false;
                            trackInventory = false;
                        } else {
                            trackInventory = true;
                        }

                        // Both conditions must hold. Tracked stock of 0 shows out of stock and
                        // flags the item. A positive stock shows "only N available" in orange.
                        if (item.isAvailableForSale() && cartVariant != null) {
                            if (trackInventory) {
                                if (item.getAvailQuantity() == 0) {
                                    holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    holder.qtyValueTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.availabilityTextView.setVisibility(View.VISIBLE);
                                    holder.availabilityTextView.setText(R.string.outOfStock);
                                    item.setIsOutOfStock(true);
                                    holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    holder.qtyValueTextView.setText(String.format(hostActivity.getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    holder.qtyValueTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.availabilityTextView.setVisibility(View.VISIBLE);
                                    holder.availabilityTextView.setText(String.format(hostActivity.getString(R.string.msg_only_product_available), item.getAvailQuantity()));
                                    holder.availabilityTextView.setTextColor(getResources().getColor(R.color.orange_color));
                                }
                            } else {

                                holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                holder.availabilityTextView.setVisibility(View.GONE);
                                holder.qtyValueTextView.setPaintFlags(holder.qtyValueTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else { // product not available
                            holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            holder.qtyValueTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }


                        // check if edit cart
                        if (item.getAvailQuantity() == 0 || !item.isAvailableForSale()) { // soldout
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        // performHaptic is called only on API 23 and above.
                                        if (Build.VERSION.SDK_INT >= 23)
                                            performHaptic(view, 6);
                                        // Moving an item to the wishlist removes it from the cart
                                        // first. It then selects the product's first variant id,
                                        // or an empty string if there is none or lookup fails.
                                        // Request 10 is sent only when the product is not already
                                        // in the wishlist (index -1).
                                        removeCartItem(position, holder.availabilityTextView);

                                        String default_variant = "";

                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                default_variant = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = default_variant;


                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                // The VARIANT extra is added only when a default
                                                // variant id was found.
                                                if (!TextUtils.isEmpty(default_variant)) {
                                                    bundle.putString("VARIANT", default_variant);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendActivityRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        } else {  // product available
                            holder.addToCartLayout.setVisibility(View.VISIBLE);
                            holder.soldOutLayout.setVisibility(View.GONE);

                            // The cursor is placed after the digits so typing appends to the
                            // current quantity.
                            holder.quantityEditText.setText(PriceUtils.getPrice(String.valueOf(item.getQuantity())));
                            holder.quantityEditText.setSelection(holder.quantityEditText.getText().length());
                            holder.quantityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the keyboard Done action is handled and consumed. Any
                                    // other action returns false, so default handling still runs.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkChecker.isConnected()) {
                                            if (!TextUtils.isEmpty(holder.quantityEditText.getText().toString())) {
                                                // The text is parsed as an int. A value below 1
                                                // removes the line; a different value updates it
                                                // with the "FROM_USER_ACTION" source. An unchanged
                                                // value makes no cart call, but the keyboard is
                                                // still hidden.
                                                int quantity = Integer.parseInt(holder.quantityEditText.getText().toString());
                                                AppLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);

                                                if (quantity < 1) {
                                                    // remove the product from cart
                                                    removeCartItem(position, holder.availabilityTextView);

                                                } else if (quantity != cartItems.get(position).getQuantity()) {
                                                    // update cart items
                                                    updateCartItem(position, quantity, "FROM_USER_ACTION");
                                                }
                                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            // add listener for plus and minus operators
                            holder.plusButton.setOnClickListener(view -> CartAdapter.this.onPlusClicked(holder, position, view));

                            // add minus listener for updating cart
                            holder.minusButton.setOnClickListener(view -> CartAdapter.this.onMinusClicked(holder, position, view));

                        }

                        // subscription items that cannot be bought here
                        if (!TextUtils.isEmpty(item.getSelling_plan_id()) && !show) {

                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));

                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                        String default_variant = "";

                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                default_variant = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = default_variant;

                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(default_variant)) {
                                                    bundle.putString("VARIANT", default_variant);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendActivityRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        } else if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {

                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore_subscription_only);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));

                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            // Unlike the other wishlist handlers, this one sets no default variant
                            // and sends no VARIANT extra.
                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);

                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendActivityRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        }

                        // set the variant information
                        if (cartVariant != null) {

                            ArrayList<ProductOptions> optionList = cartVariant
                                    .getOptionList();
                            String variantSelected = "";
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    String attributeName = optionList.get(i).getName();
                                    // Options whose name contains the default title value are left
                                    // out. The rest are joined with " / ", for example "Red" and
                                    // "M" give "Red / M".
                                    if (!attributeName.contains(getResources().getString(R.string.default_title_value))) {
                                        variantSelected += attributeName;
                                        if (i < optionList.size() - 1) {
                                            variantSelected += " / ";
                                        }
                                    }
                                }
                            }

                            // custom attributes
                            String customAttributesToDisplay = "";
                            if (item.getCustomAttributes() != null && item.getCustomAttributes().size() > 0) {

                                HashMap<String, String> customAttributes = item.getCustomAttributes();

                                ArrayList<String> hiddenAttributes = new ArrayList<>();

                                // hide_from_display must hold a JSON array of attribute names. Any
                                // other value throws, and the outer catch reports it.
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hide_from_display = customAttributes.get("hide_from_display");
                                    JSONArray hiddenAttributesArray = new JSONArray(hide_from_display);
                                    for (int i = 0; i < hiddenAttributesArray.length(); i++) {
                                        hiddenAttributes.add(hiddenAttributesArray.getString(i));
                                    }
                                }

                                // HashMap iteration order is unspecified, so custom attributes may
                                // appear in any order. The linked-products key, the hide list
                                // itself and every listed name are skipped.
                                for (Map.Entry<String, String> mapEntry : customAttributes.entrySet()) {
                                    String attributeName = mapEntry.getKey();
                                    // ignore if key is pa_linked_products || hide_from_display || hide attributes
                                    if (attributeName.equals("pa_linked_products") || attributeName.equals("hide_from_display") || hiddenAttributes.contains(attributeName))
                                        continue;
                                    String attributeValue = mapEntry.getValue();

                                    customAttributesToDisplay += AttributeFormatter.INSTANCE.format(attributeName, attributeValue);
                                }
                            }


                            if (!TextUtils.isEmpty(variantSelected)
                                    || !TextUtils.isEmpty(customAttributesToDisplay)) {
                                holder.variantOption1TextView.setVisibility(View.VISIBLE);
                                // Variant options and custom attributes go on separate lines via
                                // "<br/>", and the text is rendered as HTML.
                                holder.variantOption1TextView.setText(Html.fromHtml(variantSelected + "<br/>" + customAttributesToDisplay));
                            } else {

                                holder.variantOption1TextView.setVisibility(View.GONE);
                            }
                            // custom item message
                            if (!TextUtils.isEmpty(item.getLine_item_unique_id()) && lineItemMessages.containsKey(item.getLine_item_unique_id())) {
                                try {
                                    String itemMessage = lineItemMessages.get(item.getLine_item_unique_id());
                                    JSONObject itemMessageJson = new JSONObject(itemMessage);

                                    if (!itemMessageJson.isNull("message")) {
                                        String message = itemMessageJson.getString("message");

                                        if (!itemMessageJson.isNull("color")) {
                                            String color = itemMessageJson.getString("color");
                                            // Color.parseColor takes forms such as "#RRGGBB" or
                                            // "#AARRGGBB" and throws on anything else.
                                            holder.variantOption2TextView.setTextColor(Color.parseColor(color));
                                        }

                                        holder.variantOption2TextView.setVisibility(View.VISIBLE);
                                        holder.variantOption2TextView.setText(Html.fromHtml(message));

                                    } else {
                                        holder.variantOption2TextView.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            } else {
                                holder.variantOption2TextView.setVisibility(View.GONE);
                            }


                            // set the MRP price, we show this only for variants
                            // that have compareAtPrice
                            float compareAtPrice = cartVariant.getOriginal_price();


                            // set the actual price
                            // apply formatting as per message preferences
                            float price = cartVariant.getPrice();

                            // Each cart-line discount becomes "title (-amount)", with lines joined
                            // by newlines. For example: "SAVE10 (-$2.00)" and "VIP (-$1.00)" on
                            // two lines.
                            if (item.getCartLineDetailsModel() != null && item.getCartLineDetailsModel().size() > 0) {

                                String discounts = "";
                                for (int i = 0; i < item.getCartLineDetailsModel().size(); i++) {

                                    CartLineDetailsModel cartLineDetailsModel = item.getCartLineDetailsModel().get(i);
                                    holder.discountLabelTextView.setVisibility(View.VISIBLE);
                                    // The one-argument URLDecoder.decode uses the platform default
                                    // charset and turns "+" into a space.
                                    discounts = discounts + URLDecoder.decode(cartLineDetailsModel.getDiscountTile()) + " (-" + formatter.formatPrice(String.valueOf(cartLineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";

                                    if (i < item.getCartLineDetailsModel().size() - 1) {
                                        discounts = discounts + "\n";
                                    }

                                }

                                holder.discountLabelTextView.setText(discounts);
                                holder.discountLabelTextView.setTextColor(getResources().getColor(R.color.dark_green));

                            }

                            // the compare-at price is shown only when enabled and set
                            if (isOriginalPriceVisible && compareAtPrice > 0) {
                                holder.mrpTextView.setVisibility(View.VISIBLE);
                                String compareAtPricefornatted = formatter.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price");

                                holder.mrpTextView.setText(compareAtPricefornatted);
                            } else {
                                holder.mrpTextView.setVisibility(View.GONE);
                            }


                            String priceStr = formatter.formatPrice(String.valueOf(price), "product.price");
                            holder.discountedPriceTextView.setText(priceStr);

                            // a discount only applies when there is a compare-at price
                            float discount = 0;
                            // The variant's total discount counts only when a compare-at price is
                            // set. A zero discount hides both the MRP and the percentage.
                            if (compareAtPrice != 0) {
                                discount = cartVariant.getTotal_discount();
                            }

                            if (discount > 0) {
                                if (isPercentageVisible) {
                                    String discountPercent = formatter.formatDiscount(String.valueOf(discount));
                                    holder.discountPercentTextView.setVisibility(View.VISIBLE);
                                    holder.discountPercentTextView.setText(String.format(getString(R.string.msg_percentage_off), discountPercent));
                                } else {
                                    holder.discountPercentTextView.setVisibility(View.GONE);
                                }
                            } else {
                                holder.mrpTextView.setVisibility(View.GONE);
                                holder.discountPercentTextView.setVisibility(View.GONE);
                            }

                            // The strike-through is applied on every bind, whether or not the MRP
                            // is visible.
                            holder.mrpTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            if (cartVariant.isShippingRequires()) {
                                holder.shippingLayout.setVisibility(View.VISIBLE);
                                // A positive shipping charge is shown formatted. Zero or less
                                // shows the generic "shipping applicable" text.
                                if (cartVariant.getShippingCharges() > 0) {
                                    double shipValue = cartVariant.getShippingCharges();
                                    String shippingValueStr = formatter.formatPrice(String.valueOf(shipValue), "display_price_type_shipping_rate");
                                    holder.shippingValueTextView.setText(shippingValueStr);
                                } else {
                                    holder.shippingValueTextView.setText(getResources()
                                            .getString(R.string.shipping_applicable));
                                }
                            } else {
                                holder.shippingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            holder.shippingLayout.setVisibility(View.GONE);
                        }

                        // open the product details on click
                        holder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                // Only the product id and title go to the details screen. The
                                // cart's variant id is passed separately under "ID".
                                ProductModel tmpProduct = new ProductModel();
                                tmpProduct.setProduct_id(product.getProduct_id());
                                tmpProduct.setTitle(product.getTitle());
                                intent.putExtra("TAG", tmpProduct);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                // overridePendingTransition must follow startActivity to affect
                                // this transition.
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {
                        FragmentActivity activity = getActivity();
                        String project_token = ErrorConstants.PROJECT_TOKEN;
                        String urlpath = ErrorConstants.URL_PATH;
                        String filename = this.getClass().getSimpleName();
                        new ErrorReportTask(activity, e, project_token, urlpath, filename)
                                .execute();
                    }
                    break;
                }
                case 2: {
                    // load order details
                    displayOrderDetails();
                    break;
                }
                case 4: {
                    final MessageViewHolder holder = (MessageViewHolder) viewHolder;

                    if (!TextUtils.isEmpty(extraMessage)) {
                        // An unparseable colour is ignored, and the text keeps its previous
                        // colour.
                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                int colorValue = Color.parseColor(bottomMessageColor);
                                holder.messageView.setTextColor(colorValue);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        holder.messageView.setText(extraMessage);
                    } else {
                        // The text is cleared when there is no message, so a reused holder does
                        // not show stale text.
                        holder.messageView.setText("");
                    }
                    break;
                }
            }

        }

        public class MessageViewHolder extends RecyclerView.ViewHolder {

            TextView messageView;

            public MessageViewHolder(View view) {
                super(view);
                messageView = view.findViewById(R.id.shopping_cart_extra_message_textview);
            }

        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View view) {

                super(view);

            }

        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View view) {

                super(view);

                /**
                 * Favorite view options click listeners
                 */
                favoriteLayout = (RelativeLayout) view
                        .findViewById(R.id.shopping_cart_faviorite_view);
                // Each header holder assigns the fragment's favoriteLayout and itemsContainer
                // fields. They always point at the most recently created header.
                favoriteLayout.setOnClickListener(favoriteClickListener);

                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }

        }
    }


    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The view's tag must be an Integer row position. A null or negative tag opens no
            // dialog.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }

    }

    private int pendingIndex = -1;

    private ArrayList<ShoppingCartItem> cartItems = null;

    SDKUtility sdkUtility;



    float subtotal;
    float paymentAmount;
    float discountAmount;


    private LinearLayout container;

    Cart cartInstance;
    private boolean fromPlaceOrder;

    private String extraMessage;
    private String bottomMessageColor;
    TextView messageText;

    boolean isLoading;
    boolean isRefreshing;

    private boolean isOriginalPriceVisible;


}
