package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.helper.ErrorConstants;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Cart screen. The details row and the favorite row are not held by the adapter; the details
 * holder stores its views in fragment fields.
 */
public class CartFragment3 extends BaseFragment {

    private int selectedIndex = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;

    private CartItemClickListener itemClickListener2 = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private RecyclerView cartRecycler = null;
    private View footerView2 = null;
    float touchStartX;
    float paymentAmount;
    float discountAmount;
    View.OnClickListener clickListener;
    private Messenger messenger;
    private DotProgressBar progressBar;
    private CartManager cartHelper;
    private LinearLayout orderDetailsContainer;
    private boolean editMode;
    /**
     * Static, so one bundle is shared by every instance of this fragment and outlives each one.
     */
    private static Bundle stateBundle;
    private RelativeLayout favoriteLayout;
    private boolean allInStock;
    private String cartLabel;
    private String cartMessageColor;
    private ArrayList<IntegrationsModel> integrations;
    private String syncToken;
    private HashMap<String, String> itemMessages;
    private boolean allowOutOfStock;
    private RelativeLayout couponProgressLayout;

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The tag holds a cart index. A missing or negative tag opens no dialog.
            Integer index = (Integer) view.getTag();
            if (index != null && (index >= 0)) {
                CartItemDialog dialog = new CartItemDialog(CartFragment3.this, index);
                dialog.show();
            }
        }
    }

    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppLogger.log("CarPg-PlaceOrderClickListener-onClick");
            // Checks run in order: integration fields first, then stock. The cart is validated
            // only if both pass.
            boolean requiredDataCollected = true;
            if (integrations != null && (integrations.size() > 0)) {
                requiredDataCollected = validateIntegrationFields();
                if (!requiredDataCollected) {
                    // With 3 cart items this passes 4, one past the last cart item's position.
                    cartRecycler.c(cartItems.size() + 1);
                }
            }
                if(requiredDataCollected) {
                // Relies on the isOutOfStock flags that binding set on each item, so it reflects
                // only rows bound so far.
                if(!hasOutOfStockItems()){
                    logCartSummary();
                    // The overlay is made transparent so the cart stays visible behind the
                    // progress bar until validation replies.
                    progressBar.setVisibility(View.VISIBLE);
                    couponProgressLayout.setVisibility(View.VISIBLE);
                    couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
                    validateCart();
                }else{
                    showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                }
            }

        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int headerCount = 2;

        private com.f.b.t imageLoader = null;


        public class DetailsViewHolder extends RecyclerView.ViewHolder {

            public DetailsViewHolder(View itemView) {
                super(itemView);
                // Each new details holder overwrites these fragment fields, so the fragment always
                // refers to the most recently created one.
                favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);

                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {

            TextView extraMessageText;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageText = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        /** Footer Holder */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /** Holder for each cart item */
        public class CartItemViewHolder extends RecyclerView.ViewHolder {

            ImageView productImage;
            TextView productName;
            DotProgressBar productImageProgress;
            TextView shippingChargesText;
            TextView quantityText;
            TextView priceText;
            TextView availabilityText;
            TextView variantOptionOne;
            TextView variantOptionTwo;
            TextView variantOptionThree;
            RelativeLayout soldOutLayout;
            TextView soldOutRemoveText;
            TextView favoriteText;
            Button removeButton;
            RelativeLayout layoutUserImage;

            public CartItemViewHolder(View view, int viewType, int cartItemLayout) {

                super(view);

                layoutUserImage = (RelativeLayout) view.findViewById(R.id.layout_user_image);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                productName = (TextView) view.findViewById(R.id.txtview_product_name);
                productImageProgress = (DotProgressBar) view.findViewById(R.id.imgView_product_image_pb);
                shippingChargesText = (TextView) view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                soldOutLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                favoriteText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                removeButton = (Button) view.findViewById(R.id.shopping_cart_item_remove_button);
                soldOutRemoveText = (TextView) view.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);

                variantOptionOne = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOptionTwo = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOptionThree = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_3);

                quantityText = (TextView) view.findViewById(R.id.txt_item_qty_value);
                priceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                availabilityText = (TextView) view.findViewById(R.id.item_availability_textview);

                AnalyticsTracker.Companion.setupImageView(hostActivity, productImage, productImageProgress);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int type = holder.getItemViewType();

            switch (type) {
                case 1: {
                    try {
                        final CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
                        final ShoppingCartItem item = cartItems.get(position);
                        final String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();

                        // In edit mode the remove button is shown and the product image is hidden
                        // further down.
                        if (editMode) {
                            viewHolder.removeButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.removeButton.setVisibility(View.GONE);
                        }

                        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDeleteItem(position, viewHolder.availabilityText);
                            }
                        });
                        ImageInfo productimage = null;
                        ImageInfo variantproductimage = null;
                        Variant productVariant = null;
                        String image_id = "";

                        // Image choice: the product image whose id matches the matched variant's
                        // first image; else the first product image when the variant has no image
                        // id; else a file-name match below; else a placeholder.
                        if (product.getImageInfoList() != null && (product.getImageInfoList().size() > 0)) {
                            if (product.getVariantList() != null && (product.getVariantList().size() > 0)) {
                                ArrayList<Variant> variantList = product.getVariantList();
                                // The loop does not break, so if several variants match the id,
                                // the last one's image wins.
                                for (int loopcount = 0; loopcount < variantList.size(); loopcount++) {

                                    if (!TextUtils.isEmpty(variantList.get(loopcount).getVariants_Id()) && !TextUtils.isEmpty(variantId)  && variantId.equalsIgnoreCase(variantList.get(loopcount).getVariants_Id())) {
                                        if (variantList.get(loopcount).getImageInfoArrayList() != null && (variantList.get(loopcount).getImageInfoArrayList().size() > 0)) {
                                            ArrayList<ImageInfo> imageinfoInfo = variantList.get(loopcount).getImageInfoArrayList();
                                            if (imageinfoInfo.size() > 0) {
                                                image_id = imageinfoInfo.get(0).getImageId();
                                                variantproductimage = imageinfoInfo.get(0);
                                            }

                                        }

                                    }
                                }
                            }
                            if (!editMode) {
                                if (!TextUtils.isEmpty(image_id)) {
                                    ArrayList<ImageInfo> imageInfo = product.getImageInfoList();
                                    for (int index = 0; index < imageInfo.size(); index++) {

                                        String productId = imageInfo.get(index).getImageId();
                                        if (!TextUtils.isEmpty(productId) && productId.equalsIgnoreCase(image_id)) {
                                            productimage = (ImageInfo) product.getImageInfoList().get(index);
                                            break;
                                        }

                                    }
                                } else {
                                    // Runs only when no variant image id was found.
                                    productimage = (ImageInfo) product.getImageInfoList().get(0);
                                }

                                // Fall back to the product image whose file name matches the variant image
                                if(productimage == null && variantproductimage != null) {

                                        try {
                                            String variantImageUrl = variantproductimage.getSrc();
                                            ArrayList<ImageInfo> imageInfo = product.getImageInfoList();

                                            Uri variantImageUri = Uri.parse(variantImageUrl);

                                            // Compares only the last path segment, so "shirt.jpg"
                                            // under any folder matches a product image also named
                                            // "shirt.jpg".
                                            String path = variantImageUri.getLastPathSegment();
                                            if (!TextUtils.isEmpty(path)) {
                                                for (int i = 0; i < imageInfo.size(); i++) {
                                                    String type1 = imageInfo.get(i).getType();
                                                    // Only product images with a null type take part in
                                                    // the file-name match.
                                                    if(type1 == null){
                                                    Uri imageUri = Uri.parse(imageInfo.get(i).getSrc());
                                                    String originalImageName = "";
                                                    originalImageName = imageUri.getLastPathSegment();
                                                    if (path.equalsIgnoreCase(originalImageName)) {
                                                        productimage = imageInfo.get(i);
                                                        break;
                                                    } }
                                                }


                                                }


                                        }catch (Exception e) {
                                        }
                                    }
                                viewHolder.productImage.setVisibility(View.VISIBLE);

                                // A missing image or an empty src both show the gray no-image
                                // placeholder.
                                if (productimage == null || TextUtils.isEmpty(productimage.getSrc())) {
                                    viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    viewHolder.productImageProgress.setVisibility(View.GONE);
                                    viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                } else {
                                    try {
                                        final String imageAddress = productimage.getSrc();
                                        final int imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        final int imageHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        // If the first load fails, the second attempt keeps the
                                        // same ResizeTransformation. The placeholder appears only
                                        // after both fail.
                                        imageLoader.a(imageAddress).a(imageWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).a(new ResizeTransformation(hostActivity, imageWidth, imageHeight)).c().a(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.productImageProgress) {

                                            @Override
                                            public void onSuccess() {
                                                // This is the fragment-wide progress bar, so the
                                                // first image result in any row hides it.
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                                // Retry without resizing and cropping
                                                CartAdapter.this.imageLoader.a(imageAddress).a(new ResizeTransformation(hostActivity, imageWidth, imageHeight)).a(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.productImageProgress) {

                                                    @Override
                                                    public void onError() {

                                                        viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);


                                                    }

                                                    @Override
                                                    public void onSuccess() {

                                                    }


                                                });
                                            }

                                        });
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        new ErrorReportTask(getActivity(), e, ErrorConstants.SOURCE, ErrorConstants.CATEGORY, this.getClass().getSimpleName()).execute();
                                    }
                                }
                            } else {
                                viewHolder.productImageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        } else {
                            if (!editMode) {
                                viewHolder.productImage.setVisibility(View.VISIBLE);
                                viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                viewHolder.productImageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                viewHolder.productImageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        }



                        // The variant lookup is separate from the image loop above. Again the last
                        // matching variant wins.
                        if (product.getVariantList() != null && (product.getVariantList().size() > 0)) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int loopcount = 0; loopcount < variantList.size(); loopcount++) {

                                if (!TextUtils.isEmpty(variantList.get(loopcount).getVariants_Id()) && !TextUtils.isEmpty(variantId) && variantId.equalsIgnoreCase(variantList.get(loopcount).getVariants_Id())) {
                                    productVariant = variantList.get(loopcount);
                                }

                            }
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            // The title is parsed as HTML, so entities and markup in it are
                            // rendered rather than shown literally.
                            viewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            viewHolder.productName.setText("");
                        }

                        appUtils.setProductLabels(product, viewHolder.productName, productVariant, viewHolder.variantOptionOne);

                        // markOutOfStock stays true unless a matching variant has quantity check
                        // off and out-of-stock is not allowed. That case also clears allInStock.
                        boolean markOutOfStock = true;

                        if(productVariant != null){
                            if((!productVariant.isQuantityCheck()) && (!allowOutOfStock)){
                                markOutOfStock = false;
                                allInStock = false;
                            }
                        }

                        // Items not for sale, or with no matching variant, show "not available"
                        // instead of a stock state.
                        if (!item.isAvailableForSale() || (productVariant == null)) {
                            viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            viewHolder.availabilityText.setVisibility(View.VISIBLE);
                            viewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        else {
                            if(markOutOfStock) {
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.VISIBLE);
                                viewHolder.availabilityText.setText(R.string.outOfStock);
                                // Binding only ever sets this flag to true. Nothing here resets
                                // it, and the place-order check reads it.
                                item.setIsOutOfStock(true);
                                viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));

                            }else{
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.GONE);
                                viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        }

                        // The sold-out panel is shown exactly when an availability message is
                        // visible.
                        if (viewHolder.availabilityText.getVisibility() == View.GONE) {
                            viewHolder.soldOutLayout.setVisibility(View.GONE);
                        } else {
                            viewHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            viewHolder.soldOutRemoveText.setVisibility(View.GONE);
                            viewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDeleteItem(position, viewHolder.availabilityText);
                                }
                            });

                            viewHolder.favoriteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cart item is removed first. The product is then added to
                                    // the wish list only if it is not already in it (index -1),
                                    // using request code 10.
                                    deleteCartItem(position, viewHolder.availabilityText);
                                    int index = cartHelper.getWishListIndex(item.getProduct());
                                    if (index == -1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", getString(R.string.add));
                                        bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                        requestActivityData(10, bundle);
                                    }
                                }
                            });
                        }

                        if (productVariant != null) {

                            ArrayList<ProductOptions> optionList = productVariant.getOptionList();
                            String variantLabelNames = "";
                            if (optionList != null) {
                                // Options whose name contains the default-title string are
                                // skipped. For example, options "Red" and "Large" give "Red /
                                // Large".
                                for (int loopcount = 0; loopcount < optionList.size(); loopcount++) {
                                    String optionsStr = optionList.get(loopcount).getName();
                                    if (!optionsStr.contains(getResources().getString(R.string.default_title_value))) {
                                        variantLabelNames = variantLabelNames + optionsStr;
                                        if (loopcount < optionList.size() - 1) {
                                            variantLabelNames = variantLabelNames + " / ";
                                        }
                                    }
                                }
                            }

                            //Adding customattributes of Cartmodel here along with variant labels both will be displayed in single views
                            String customAttributesNames = "";
                            if (item.getCustomAttributes() != null && (item.getCustomAttributes().size() > 0)) {
                                HashMap hashMap = item.getCustomAttributes();
                                ArrayList<String> hiddenCustomAttributeList = new ArrayList<>();
                                // The value of hide_from_display is a JSON array of attribute keys
                                // to hide. For example, ["gift_note"] hides the gift_note entry.
                                // Invalid JSON throws to the outer catch, which ends this row's
                                // binding.
                                if(hashMap.containsKey("hide_from_display")){
                                    String hiddenCustomualAttributesJSON = (String) hashMap.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(hiddenCustomualAttributesJSON);
                                    for(int i=0;i<jsonArray.length();i++){
                                        hiddenCustomAttributeList.add(jsonArray.getString(i));
                                    }
                                }

                                Iterator it = hashMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    String key = (String)pair.getKey();

                                    // pa_linked_products and hide_from_display themselves are
                                    // never shown.
                                    if(!key.equals("pa_linked_products") && !key.equals("hide_from_display") && !hiddenCustomAttributeList.contains(key)) {
                                        customAttributesNames = customAttributesNames + "<font color='#000000'><strong>" + pair.getKey() + " : " + "</strong></font>" + "<br/>" + pair.getValue();
                                    }

                                }
                            }


                            // Variant labels and custom attributes share one view, separated by an
                            // HTML line break.
                            if (TextUtils.isEmpty(variantLabelNames) && TextUtils.isEmpty(customAttributesNames)) {
                                viewHolder.variantOptionOne.setVisibility(View.GONE);
                            } else {
                                viewHolder.variantOptionOne.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(customAttributesNames)) {
                                    variantLabelNames = variantLabelNames + "<br/>"  + customAttributesNames;
                                }
                                    viewHolder.variantOptionOne.setText(Html.fromHtml(variantLabelNames));
                            }


                            // Messages are keyed by line item unique id. Each value is JSON with
                            // "message" and an optional "color".
                            if (!TextUtils.isEmpty(item.getLine_item_unique_id()) && itemMessages.containsKey(item.getLine_item_unique_id())) {
                                try {

                                    String messageJSON = itemMessages.get(item.getLine_item_unique_id());

                                        JSONObject jsonObject = new JSONObject(messageJSON);
                                    if(!jsonObject.isNull("message")){
                                        String message = jsonObject.getString("message");
                                        // Without a "color" key the text color is not reset, so a
                                        // recycled row keeps its earlier color. An unparsable
                                        // color throws, and the catch below leaves the view as it
                                        // was.
                                        if(!jsonObject.isNull("color")){
                                            String color = jsonObject.getString("color");
                                            int textColor = Color.parseColor(color);
                                            viewHolder.variantOptionTwo.setTextColor(textColor);
                                        }
                                        viewHolder.variantOptionTwo.setVisibility(View.VISIBLE);
                                        viewHolder.variantOptionTwo.setText(Html.fromHtml(message));

                                    }else{
                                        viewHolder.variantOptionTwo.setVisibility(View.GONE);
                                    }



                                } catch (Exception e) {
                                }
                            } else {
                                viewHolder.variantOptionTwo.setVisibility(View.GONE);
                            }

                            // Only reached with a non-null variant, guarded above.
                            float originalPrice = productVariant.getOriginal_price();
                            float discountedPrice = productVariant.getPrice();


                            if ((originalPrice > 0) && (discountedPrice > 0) && (originalPrice > discountedPrice)) {
                                viewHolder.priceText.setText(appUtils.formatPrice(String.valueOf(discountedPrice)));
                            } else {
                                viewHolder.priceText.setText(appUtils.formatPrice(String.valueOf(productVariant.getPrice())));
                            }
                        }

                        viewHolder.layoutUserImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                // Only the product id and title are passed. The details screen
                                // gets the variant through the "ID" extra.
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel passTheProduct = new ProductModel();
                                passTheProduct.setProduct_id(product.getProduct_id());
                                passTheProduct.setTitle(product.getTitle());
                                intent.putExtra("TAG", (ProductModel) passTheProduct);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {

                        // Any exception in this row stops the rest of its binding, including the
                        // product click listener.
                        new ErrorReportTask(getActivity(), e, ErrorConstants.SOURCE, ErrorConstants.CATEGORY, this.getClass().getSimpleName()).execute();
                    }
                    break;
                }
                case 2: {

                    displayOrderDetails();
                    break;
                }
                case 4: {

                    // Case 4 is the extra-message row. An empty label clears the text but leaves
                    // the last color.
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) holder;

                    if (!TextUtils.isEmpty(cartLabel)) {
                        if(!TextUtils.isEmpty(cartMessageColor)){
                            try {
                                // Color.parseColor throws on an unknown color string. That is
                                // ignored and the current color kept.
                                int textColor = Color.parseColor(cartMessageColor);
                                extraMessageViewHolder.extraMessageText.setTextColor(textColor);
                            }catch (Exception e){

                            }

                        }
                        extraMessageViewHolder.extraMessageText.setText(cartLabel);
                    } else {
                        extraMessageViewHolder.extraMessageText.setText("");
                    }
                    break;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so an item's id changes when rows before it are removed.
            return position;
        }
    }

    private class CartMessageHandler extends Handler  {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 31: {
                    handleLoginCheckResponse(msg);
                    break;
                }
                case 8: {
                    handleReply(msg);
                    break;
                }
                case 10: {
                    handleCheckoutResponse(msg);
                    break;
                }
                case 16: {
                    handleValidateResponse(msg);
                    break;
                }
                // State is saved before handling, so the saved scroll state predates the cart
                // update.
                case 9: {
                    saveRecyclerState();
                    handleCartItemsResponse(msg);
                    break;
                }
                case 27: {
                    saveRecyclerState();
                    handleCartResponse2(msg);
                    break;
                }
                case 43: {
                        handleCartResponse(msg);
                  break;
                }
                case 34: {
                    handleIntegrationMessage(msg);
                    break;
                }
                // Restored only after a coupon response. Other saves here are not restored in this
                // handler.
                case 35: {
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                }
                case 59: {
                    handleLoginResult(msg);
                    break;
                }
            }
        }
    }
}
