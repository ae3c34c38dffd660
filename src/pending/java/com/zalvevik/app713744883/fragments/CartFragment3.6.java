package com.zalvevik.app713744883.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.view.ErrorSpan;

import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.data.coupon.ApplyCouponRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment3 extends BaseFragment {

    // Opens the item dialog for the cart position stored in the clicked view's tag
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer cart position. A missing or negative tag opens nothing.
            Integer willDelete = (Integer) v.getTag();
            if (willDelete != null && willDelete >= 0) {
                new CartItemDialog(CartFragment3.this, willDelete)
                        .show();
            }
        }
    }

    //method to show apply coupon/discount dialog
    private void showApplyCouponDialog() {

        com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showApplyCouponDialog");

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progress_layout = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progress = dialog.findViewById(R.id.progressBar);

        TextView tv = dialog.findViewById(R.id.offers_new_title_textView);
        String title = getString(R.string.offer_title_coupon);
        tv.setText(title);

        final EditText editText = (EditText) dialog.findViewById(R.id.editTxt_offer);

        // Prefills the coupon that is already applied and puts the cursor at its end.
        if (!TextUtils.isEmpty(AppSession.couponCode)){
            editText.setText(AppSession.couponCode);
            editText.setSelection(editText.getText().length());
        }

        final TextInputLayout tilOffer = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        final String hint = getString(R.string.offer_hint_coupon);

        tilOffer.setHint(hint);

        final TextView btnOffer = dialog.findViewById(R.id.btn_offer);

        String button = getString(R.string.shopping_cart_coupon_code_apply_coupon);
        btnOffer.setText(button);
        btnOffer.setAllCaps(true);

        btnOffer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {

                    com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");

                    // A code that is empty after trimming shows an error and sends no request.
                    String mCoupon = editText.getText().toString().trim();

                    if (mCoupon.isEmpty()) {
                        tilOffer.setErrorEnabled(true);
                        SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_coupon));
                        ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tilOffer.setError(ss1);
                    } else if (!networkUtils.isConnected()) {
                        tilOffer.setErrorEnabled(true);
                        SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                        ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tilOffer.setError(ss1);
                    } else {
                        // Clears any earlier error before a new attempt.
                        tilOffer.setError("");
                        tilOffer.setErrorEnabled(false);

                        // These three views stay locked while a request is in flight, which
                        // prevents a second submission. Every failure path restores them, and the
                        // success path dismisses the dialog instead.
                        progress.setVisibility(View.VISIBLE);
                        btnOffer.setVisibility(View.INVISIBLE);
                        editText.setEnabled(false);

                        final String discount_tag = prefs.getString(getString(R.string.tag_mobile_discount), "");

                        final String finalDiscount_tag = discount_tag;
                        String finalCoupon = mCoupon;

                        // The mobile discount tag from preferences is appended unless the typed
                        // code already contains it. For example, "SAVE10" with tag "_M" is sent as
                        // "SAVE10_M", and "SAVE10_M" is sent unchanged.
                        if (!TextUtils.isEmpty(discount_tag) && !mCoupon.contains(discount_tag)) {
                            finalCoupon = mCoupon + discount_tag;
                        }

                        // The anonymous observers can only capture effectively final locals, and
                        // finalCoupon is reassigned above, so its value is copied here.
                        final String couponWithDiscount = finalCoupon;

                        final ApplyCouponRequest applyShopifyCouponRx = new ApplyCouponRequest(CartFragment3.this.activity.getApplicationContext(), finalCoupon);

                        applyShopifyCouponRx.apply()
                                .b(io.a.i.a_2.b())
                                .a(AndroidSchedulers.mainThread())
                                .a(new Observer() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object itemInfoList) {
                                        CheckoutConfig checkoutConfig = (CheckoutConfig) itemInfoList;
                                        handleConfig(checkoutConfig);
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        // Retry once without the mobile discount tag
                                        if (couponWithDiscount.contains(finalDiscount_tag)) {

                                            String couponWithoutDiscount = couponWithDiscount.replace(finalDiscount_tag, "");

                                            final ApplyCouponRequest applyShopifyCouponRx = new ApplyCouponRequest(CartFragment3.this.activity.getApplicationContext(), couponWithoutDiscount);

                                            applyShopifyCouponRx.apply()
                                                    .b(io.a.i.a_2.b())
                                                    .a(AndroidSchedulers.mainThread())
                                                    .a(new Observer() {

                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Object itemInfoList) {
                                                            CheckoutConfig checkoutConfig = (CheckoutConfig) itemInfoList;
                                                            handleConfig(checkoutConfig);
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            SpannableString ss1 = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                                            ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            tilOffer.setError(ss1);
                                                            tilOffer.setErrorEnabled(true);
                                                            progress.setVisibility(View.GONE);
                                                            btnOffer.setVisibility(View.VISIBLE);
                                                            editText.setEnabled(true);
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }

                                                    });
                                        } else {
                                            SpannableString ss1 = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                            ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            tilOffer.setError(ss1);
                                            tilOffer.setErrorEnabled(true);
                                            progress.setVisibility(View.GONE);
                                            btnOffer.setVisibility(View.VISIBLE);
                                            editText.setEnabled(true);
                                        }

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    public void handleConfig(CheckoutConfig checkoutConfig) {

                                        // The session coupon is taken from the returned config's
                                        // description, not from the typed text. It is also what
                                        // prefills the field the next time this dialog opens.
                                        AppSession.couponCode = checkoutConfig.description;

                                        updateDiscountView();

                                        if (dialog != null)
                                            dialog.dismiss();

                                    }
                                });

                    }

                } catch (Exception e) {

                }

            }
        });

        dialog.show();

    }

    /**
     * Asks for confirmation before the coupon is removed. Choosing "no" changes nothing.
     */
    private void showRemoveCouponWarning(String msg) {
        try {
            com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showRemoveCouponWarningPopup");

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        // Clearing the session coupon and then refreshing the
                                        // discount view removes the discount from the cart
                                        // display.
                                        AppSession.couponCode = "";

                                        updateDiscountView();
                                        if (dialog != null)
                                        dialog.dismiss();
                                    }catch (Exception e){

                                    }

                                }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .show();
        }catch (Exception e){

        }
    }

    /**
     * Sends the event to every observer registered for it across all integrations. Only the
     * "webview" type is acted on, and an empty list does nothing.
     */
    private void sendEventToIntegrations(String event){
        WebView webview_1;
        if (integrationList.size() > 0){
            for (int i=0;i<integrationList.size();i++){
                IntegrationsModel model = integrationList.get(i);
                ArrayList<ObserverModel> observerModelArrayList = model.getObserverModelArrayList();
                for(int j=0;j<observerModelArrayList.size();j++){
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    // Only observers registered for this event are notified
                    if (event.equals(observerModel.on)){
                        // The webview is looked up inside the integration's inflated view. A
                        // details object that is not a View leaves webview_1 null.
                        if (model.getDetailsObject() instanceof View){
                            View inflatedByUserLayout = (View)model.getDetailsObject();
                            // Get the webview id for getting reference
                            webview_1  = inflatedByUserLayout.findViewById(R.id.webview_1_webview);
                        }else {
                            webview_1 = null;
                        }


                        String s = "";
                        switch (model.getType()){
                            case "webview":
                                try{
                                    // Hide the continue button until this integration has responded
                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && integrationIds.contains(model.getIntegration_id())){
                                        continueButton.setVisibility(View.GONE);
                                        completionStates.put(model.getIntegration_id(),false);
                                    }

                                    AppInfoHelper helper = AppInfoHelper.getInstance();
                                    JSONObject jsonObject_cart = new JSONObject();

                                    // App info is built without an address.
                                    JSONObject object_app_info = helper.getAppInfo(this.activity.getApplicationContext(), (AddressModel) null);
                                    object_app_info.put("screen", "cart");
                                    object_app_info.put("event", model.getEvent());

                                    JSONObject jsonObject = helper.getCartJson(activity.getApplicationContext(), getCartItems(), integrations);
                                    object_app_info.put("cart", jsonObject);

                                    jsonObject_cart.put("json_data", object_app_info);

                                    s = jsonObject_cart.toString();
                                    if (!TextUtils.isEmpty(s)){
                                        String action = observerModel.action;
                                        // The observer's action is a script template. "jsonData"
                                        // is checked first, so an action holding both placeholders
                                        // takes this branch. The placeholder is replaced by the
                                        // whole payload, {"json_data": {app info, "screen":
                                        // "cart", "event", "cart"}}.
                                        if (action.contains("jsonData")) {
                                            // Progress stays visible until the script's callback
                                            // hides it.
                                            progressBar.setVisibility(View.VISIBLE);
                                            couponProgressLayout.setVisibility(View.VISIBLE);
                                            s = action.replace("jsonData", s);
                                            // Every "javascript:" substring is removed, including
                                            // any inside the payload, because evaluateJavascript
                                            // takes script text rather than a URL.
                                            s = s.replace("javascript:", "");
                                            webview_1.evaluateJavascript(s, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    progressBar.setVisibility(View.GONE);
                                                    couponProgressLayout.setVisibility(View.GONE);
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && integrationIds.contains(model.getIntegration_id())){
                                                        completionStates.put(model.getIntegration_id(),true);
                                                        updateProceedButton();
                                                    }
                                                    // The script's result string is treated as a
                                                    // replacement cart and rebuilt through
                                                    // onCartDataReceived.
                                                    onCartDataReceived(s);
                                                }
                                            });
                                        }else if (action.contains("all_data")) {
                                            // This path reveals the continue button directly. It
                                            // never sets the integration's completion state to
                                            // true.
                                            s = action.replace("all_data", s);
                                            s = s.replace("javascript:", "");
                                            webview_1.evaluateJavascript(s, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && integrationIds.contains(model.getIntegration_id())){
                                                        continueButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }

                                    }
                                }catch (Exception e){}
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects {"json_data": {"cart": {"items": [...]}}}. The current cart is cleared as soon as an
     * items array is present, even when that array is empty. Items are re-added only if at least
     * one was built. A parse error anywhere ends the method silently.
     */
    public void onCartDataReceived(String s) {

        try {
            ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(s);

            if (jsonObject.has("json_data")){
                jsonObject = jsonObject.getJSONObject("json_data");
                if (jsonObject.has("cart")){
                    JSONObject cart = jsonObject.getJSONObject("cart");
                    if (cart.has("items")){
                        JSONArray items = cart.getJSONArray("items");
                        // Clearing happens before any item is parsed, so a payload whose items all
                        // fail still leaves the cart empty.
                        clearCart();
                        for (int i = 0;i<items.length();i++){
                            JSONObject jsonObject1 = items.getJSONObject(i);
                            ShoppingCartItem shoppingCartItem = parseCartItem(jsonObject1);
                            if (shoppingCartItem!=null)
                            cartItems.add(shoppingCartItem);
                        }
                    }
                }

                if (cartItems.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add_all));
                    bundle.putString("source_screen", getString(R.string.cart));
                    bundle.putParcelableArrayList(getString(R.string.cart_item), cartItems);
                    // Request code 9 with TAG add_all hands the rebuilt list to the activity in
                    // one call.
                    requestActivityData(9, bundle);
                }
            }
        } catch (Exception e) {

        }

    }

     /**
      * Two item formats are accepted. A non-empty "type" selects the short form: ids, type,
      * quantity and variant. Otherwise the full product form is read, and it requires
      * "variantList".
      */
     public ShoppingCartItem parseCartItem(JSONObject jsonObject){
        ProductModel shoppingProductItem = new ProductModel();
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        try {

            String product_type = jsonObject.has("type") ? jsonObject.getString("type"):"";

            Gson gson = new Gson();

            if (!TextUtils.isEmpty(product_type)){

                if (jsonObject.has("product_id")){
                    shoppingProductItem.setProduct_id(jsonObject.getString("product_id"));
                }

                if (jsonObject.has("type")){
                    shoppingProductItem.setProduct_type(jsonObject.getString("type"));
                }

                if(jsonObject.has("quantity"))
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                if (jsonObject.has("variant_id"))
                    shoppingCartItem.setVariant_id(jsonObject.getString("variant_id"));

                shoppingProductItem.setJsonObject(jsonObject.toString());
                shoppingProductItem.setJsonObject(gson.toJson(shoppingProductItem));
                shoppingCartItem.setIsOutOfStock(false);

            }else {
                ArrayList<ProductOptions> optionList_Product = new ArrayList<>();
                if (jsonObject.has("optionList")) {
                    JSONArray optionList = jsonObject.getJSONArray("optionList");
                    for (int j = 0; j < optionList.length(); j++) {
                        JSONObject optionListObject = optionList.getJSONObject(j);
                        ProductOptions productOptions = new ProductOptions();
                        if (optionListObject.has("position"))
                            productOptions.setPosition(optionListObject.getInt("position"));
                        if (optionListObject.has("name"))
                            productOptions.setName(optionListObject.getString("name"));
                        optionList_Product.add(productOptions);
                    }
                }

                // getJSONArray throws when "variantList" is missing, which ends parsing of the
                // full form at this point.
                JSONArray variantList = jsonObject.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<>();
                for (int i = 0; i < variantList.length(); i++) {
                    JSONObject variantListObject = variantList.getJSONObject(i);
                    Variant productVariantItem = new Variant();
                    if (variantListObject.has("title"))
                        productVariantItem.setTitle(variantListObject.getString("title"));
                    if (variantListObject.has("variants_Id"))
                        productVariantItem.setVariants_Id(variantListObject.getString("variants_Id"));
                    if (variantListObject.has("price"))
                        productVariantItem.setPrice(Float.parseFloat(variantListObject.getString("price")));
                    if (variantListObject.has("original_price"))
                        productVariantItem.setOriginal_price(Float.parseFloat(variantListObject.getString("original_price")));
                    // The JSON "discounted_price" is stored as the variant's total discount.
                    if (variantListObject.has("discounted_price"))
                        productVariantItem.setTotal_discount(Float.parseFloat(variantListObject.getString("discounted_price")));

                    // isNull is true both for a missing key and for JSON null, so either one skips
                    // the variant's options.
                    if (!variantListObject.isNull("optionList")) {
                        ArrayList<ProductOptions> optionList = new ArrayList<>();
                        JSONArray optionListArray = variantListObject.getJSONArray("optionList");
                        for (int j = 0; j < optionListArray.length(); j++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject optionListObjects = optionListArray.getJSONObject(j);
                            // Position defaults to 0, but "name" is required here and a missing
                            // one throws.
                            if (optionListObjects.has("position"))
                                productOptions.setPosition(optionListObjects.getInt("position"));
                            else
                                productOptions.setPosition(0);
                            productOptions.setName(optionListObjects.getString("name"));
                            optionList.add(productOptions);
                        }
                        productVariantItem.setOptionList(optionList);
                    }
                    if (!variantListObject.isNull("imageInfoArray")) {
                        JSONArray imageInfoArray = variantListObject.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                        for (int j = 0; j < imageInfoArray.length(); j++) {

                            JSONObject imageObject = imageInfoArray.getJSONObject(j);
                            ImageInfo imageInfo = new ImageInfo();

                            if (imageObject.has("src"))
                                imageInfo.setSrc(imageObject.getString("src"));

                            if (imageObject.has("image_id"))
                                imageInfo.setImageId(imageObject.getString("image_id"));
                            imageInfos.add(imageInfo);
                        }

                        productVariantItem.setImageInfoArrayList(imageInfos);
                    }

                    productVariantItem.setQuantityCheck(false);
                    variantArrayList.add(productVariantItem);
                }

                if (jsonObject.has("excludeProperties")){
                    shoppingProductItem.setExcludeProperties(jsonObject.getString("excludeProperties"));
                }

                // A LinkedHashMap keeps the custom properties in the order keys() yields them.
                LinkedHashMap<String, String> keyValuePairPropertyHashMap = new LinkedHashMap<>();
                if (jsonObject.has("properties")){
                    JSONObject jsonObject1 = jsonObject.getJSONObject("properties");
                    Iterator<String> keys = jsonObject1.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject1.getString(key);
                        keyValuePairPropertyHashMap.put(key, value);
                    }
                }

                ImageInfo shoppingProductImageInfo = new ImageInfo();
                ArrayList<ImageInfo> shoppingProductImageInfoList = new ArrayList<>();
                if (jsonObject.has("imageInfoList")){
                    JSONArray imageInfoList = jsonObject.getJSONArray("imageInfoList");
                    for (int k = 0; k < imageInfoList.length(); k++) {
                        JSONObject jsonObject1 = imageInfoList.getJSONObject(k);
                        ImageInfo imageInfo = new ImageInfo();
                        if (jsonObject1.has("created_at"))
                            imageInfo.setCreated_at(jsonObject1.getString("created_at"));

                        if (jsonObject1.has("updated_at"))
                            imageInfo.setUpdated_at(jsonObject1.getString("updated_at"));

                        if (jsonObject1.has("originalSrc"))
                            imageInfo.setOriginalSrc(jsonObject1.getString("originalSrc"));

                        if (jsonObject1.has("src"))
                            imageInfo.setSrc(jsonObject1.getString("src"));

                        if (jsonObject1.has("videoUrl"))
                            imageInfo.setVideoUrl(jsonObject1.getString("videoUrl"));

                        if (jsonObject1.has("id"))
                            imageInfo.setId(jsonObject1.getString("id"));

                        if (jsonObject1.has("imageId"))
                            imageInfo.setImageId(jsonObject1.getString("imageId"));

                        shoppingProductImageInfoList.add(imageInfo);

                    }
                }

                // When "imageInfo" is absent the product keeps an empty ImageInfo rather than
                // null.
                if (jsonObject.has("imageInfo"))
                {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("imageInfo");
                    if (jsonObject1.has("created_at"))
                        shoppingProductImageInfo.setCreated_at(jsonObject1.getString("created_at"));
                    if (jsonObject1.has("updated_at"))
                        shoppingProductImageInfo.setUpdated_at(jsonObject1.getString("updated_at"));
                    if (jsonObject1.has("originalSrc"))
                        shoppingProductImageInfo.setOriginalSrc(jsonObject1.getString("originalSrc"));
                    if (jsonObject1.has("src"))
                        shoppingProductImageInfo.setSrc(jsonObject1.getString("src"));
                    if (jsonObject1.has("videoUrl"))
                        shoppingProductImageInfo.setVideoUrl(jsonObject1.getString("videoUrl"));
                    if (jsonObject1.has("id"))
                        shoppingProductImageInfo.setId(jsonObject1.getString("id"));
                    if (jsonObject1.has("imageId"))
                        shoppingProductImageInfo.setImageId(jsonObject1.getString("imageId"));
                }
                if (jsonObject.has("title"))
                    shoppingProductItem.setTitle(jsonObject.getString("title"));
                if (jsonObject.has("id"))
                    shoppingProductItem.setProduct_id(jsonObject.getString("id"));
                if (jsonObject.has("vendor"))
                    shoppingProductItem.setVendor(jsonObject.getString("vendor"));
                if (jsonObject.has("description"))
                    shoppingProductItem.setDescription(jsonObject.getString("description"));
                if (jsonObject.has("created_at"))
                    shoppingProductItem.setCreated_at(jsonObject.getString("created_at"));
                if (jsonObject.has("updated_at"))
                    shoppingProductItem.setUpdated_at(jsonObject.getString("updated_at"));
                if (jsonObject.has("published_at"))
                    shoppingProductItem.setPublished_at(jsonObject.getString("published_at"));
                if (jsonObject.has("tags"))
                    shoppingProductItem.setTags(jsonObject.getString("tags"));
                if (jsonObject.has("productHandle"))
                    shoppingProductItem.setProductHandle(jsonObject.getString("productHandle"));
                if (jsonObject.has("tags"))
                    shoppingProductItem.setTags(jsonObject.getString("tags"));
                if (jsonObject.has("productURL"))
                    shoppingProductItem.setProductURL(jsonObject.getString("productURL"));



                shoppingProductItem.setVariantList(variantArrayList);
                shoppingProductItem.setImageInfo(shoppingProductImageInfo);
                shoppingProductItem.setImageInfoList(shoppingProductImageInfoList);
                shoppingProductItem.setOptionList(optionList_Product);
                // The Gson snapshot is taken after every setter above so that it reflects the
                // finished model. It must stay after them.
                shoppingProductItem.setJsonObject(gson.toJson(shoppingProductItem));
                shoppingCartItem.setProduct(shoppingProductItem);
                // The full form carries the chosen variant as "selected_variant_id", while the
                // short form uses "variant_id".
                if (jsonObject.has("selected_variant_id")){
                    shoppingCartItem.setVariant_id(jsonObject.getString("selected_variant_id"));
                }

                if (jsonObject.has("quantity")){
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                }
                shoppingCartItem.setIsOutOfStock(false);
                shoppingCartItem.setCustomAttributes(keyValuePairPropertyHashMap);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception partway through only prints its stack trace, and the partly filled item is
        // still returned rather than null.
        return shoppingCartItem;
    }

    /**
     * Continue is shown only when every tracked integration has completed. For example, {A: true,
     * B: false} keeps it hidden. A null or empty map hides only the progress views and leaves the
     * button as it is.
     */
    public void updateProceedButton(){
         if (completionStates != null && completionStates.size() > 0){
             boolean shouldEnableContinue = true;
             Iterator it = completionStates.entrySet().iterator();
             while (it.hasNext()) {
                 Map.Entry pair = (Map.Entry)it.next();
                 boolean isComplete = (boolean)pair.getValue();
                 if (!isComplete){
                     shouldEnableContinue = false;
                     break;
                 }
             }
             progressBar.setVisibility(View.GONE);
             couponProgressLayout.setVisibility(View.GONE);
             if (shouldEnableContinue){
                 continueButton.setVisibility(View.VISIBLE);
             }else {
                 continueButton.setVisibility(View.GONE);
             }

         }else {
             progressBar.setVisibility(View.GONE);
             couponProgressLayout.setVisibility(View.GONE);

         }
    }

    /**
     * Busy state hides continue, and leaving it shows continue without consulting
     * completionStates. The adapter is refreshed so that rows redraw for the new editMode.
     */
    public void setCartBusy(boolean value){
        this.editMode = value;

        if (cartAdapter !=null)

        cartAdapter.notifyDataSetChanged();

        if (!value)
            continueButton.setVisibility(View.VISIBLE);
        else
            continueButton.setVisibility(View.GONE);
    }

    /**
     * touchStartX, paymentAmount and discountAmount are package-visible, not private.
     */
    float touchStartX, paymentAmount;
    private Button continueButton;

    private boolean editMode;

    private CartItemClickListener cartItemClickListener = null;
    private CartAdapter cartAdapter = null;
    private View contentView = null;
    private View integrationsView = null;

    private LayoutInflater inflater =  null;
    /**
     * Being static, this bundle is shared by all instances of the fragment.
     */
    private static Bundle stateBundle = null;

    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrationList;

    private String syncToken;
    float discountAmount;

    private DotProgressBar progressBar;
    private RelativeLayout couponProgressLayout;

    /**
     * Maps an integration id to whether its script callback has returned.
     */
    private HashMap<String,Boolean> completionStates;

    /**
     * Ids of the integrations whose response must arrive before continue is shown.
     */
    private ArrayList<String> integrationIds;

    View.OnClickListener clickListener;
}
