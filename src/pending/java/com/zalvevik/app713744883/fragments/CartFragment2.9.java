package com.zalvevik.app713744883.fragments;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.interfaces.FragmentCommunicator;
import com.zalvevik.app713744883.view.CustomSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.checkout.ApplyCouponTask;
import ecommerce.plobalapps.shopify.checkout.DiscountRemover;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.db.CartLineDetailsDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.ActionListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.FeatureFlags;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.PreferenceHelper;

/**
 * Cart screen fragment. It parses stored cart items, keeps the cart discount in line with the
 * locally chosen one, and starts checkout through the payment sheet or a web page.
 */
public class CartFragment2 extends BaseFragment implements ActionListener {
    private LinearLayout container;
    private Button placeOrderButton;
    private DotProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> hooks;

    PreferenceHelper cartHelper;

    private Context appContext;

    /**
     * One flag per key. The order button shows only when every flag is true.
     */
    private HashMap<String, Boolean> checkedStates;
    private boolean addProductsOnLoad, buyNowMode;
    private HashMap<String, String> orderAttributes;

    private Messenger messenger;
    private int cartUpdateCount = 0;
    private CartClickListener cartClickListener = null;
    private RecyclerView cartRecyclerView = null;

    SDKUtility sdkUtility;
    private FragmentCommunicator fragmentCommunication;

    float subtotal, paymentAmount, discountAmount;
    private HashMap<String, String> couponParams;
    boolean isRefreshing;
    BroadcastReceiver cartReceiver;

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer. A missing or negative tag opens nothing.
            Integer tag = (Integer) v.getTag();
            if (tag == null || tag < 0) return;
            new CartFragment2.EditItemDialog(CartFragment2.this, tag).show();
        }
    }

    /**
     * Opens the edit dialog for the item whose index is stored in the clicked view's tag.
     */
    View.OnClickListener tagClickListener;

    /**
     * Accepts two record shapes. With no "type" key it reads a full product with variants,
     * options, images and properties. With a "type" key it reads a compact record of ids, quantity
     * and one price. It never returns null. Any parse error is caught, and the item comes back
     * filled only up to the failing field.
     */
    public ShoppingCartItem parseCartItem(JSONObject shoppingCartItem) {

        ShoppingCartItem shopCartItem = new ShoppingCartItem();
        ProductModel p = new ProductModel();
        try {
            // An absent "type" key selects the full-product shape.
            String type = "";
            if (shoppingCartItem.has("type"))
                type = shoppingCartItem.getString("type");

            Gson gson = new Gson();
            if (TextUtils.isEmpty(type))
            {
                ArrayList<ProductOptions> optionsArrayList = new ArrayList<>();
                if (shoppingCartItem.has("optionList")) {
                    JSONArray optionsJSONArray = shoppingCartItem.getJSONArray("optionList");
                    for (int k = 0; k < optionsJSONArray.length(); k++) {
                        JSONObject optionObject = optionsJSONArray.getJSONObject(k);
                        ProductOptions options = new ProductOptions();
                        if (optionObject.has("position")) {
                            options.setPosition(optionObject.getInt("position"));
                        }
                        if (optionObject.has("name")) {
                            options.setName(optionObject.getString("name"));
                        }
                        optionsArrayList.add(options);
                    }
                }
                // "variantList" is required here. If it is missing, getJSONArray throws, and the
                // item is returned without a product attached.
                JSONArray variantJsonArray = shoppingCartItem.getJSONArray("variantList");
                ArrayList<Variant> variantList = new ArrayList<>();
                for (int j = 0; j < variantJsonArray.length(); j++) {
                    JSONObject variantObject = variantJsonArray.getJSONObject(j);
                    Variant v = new Variant();
                    if (variantObject.has("title")) {
                        v.setTitle(variantObject.getString("title"));
                    }
                    if (variantObject.has("variants_Id")) {
                        v.setVariants_Id(variantObject.getString("variants_Id"));
                    }
                    // Prices arrive as JSON strings and are parsed to float, so "19.99" gives
                    // 19.99f. A non-numeric string throws and ends parsing of this item.
                    if (variantObject.has("price")) {
                        v.setPrice(Float.parseFloat(variantObject.getString("price")));
                    }
                    if (variantObject.has("original_price")) {
                        v.setOriginal_price(Float.parseFloat(variantObject.getString("original_price")));
                    }
                    if (variantObject.has("discounted_price")) {
                        v.setTotal_discount(Float.parseFloat(variantObject.getString("discounted_price")));
                    }
                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case skips the list.
                    if (!variantObject.isNull("optionList")) {
                        ArrayList<ProductOptions> optionList = new ArrayList<>();
                        JSONArray optionArrayJsonArray = variantObject.getJSONArray("optionList");
                        for (int i = 0; i < optionArrayJsonArray.length(); i++) {
                            ProductOptions optionModel = new ProductOptions();
                            JSONObject singleOptionJsonObject = optionArrayJsonArray.getJSONObject(i);
                            if (singleOptionJsonObject.has("position")) {
                                optionModel.setPosition(singleOptionJsonObject.getInt("position"));
                            } else {
                                optionModel.setPosition(0);
                            }
                            optionModel.setName(singleOptionJsonObject.getString("name"));
                            optionList.add(optionModel);
                        }
                        v.setOptionList(optionList);
                    }

                    if (!variantObject.isNull("imageInfoArray")) {
                        JSONArray imageInfoArray = variantObject.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                        for (int i = 0; i < imageInfoArray.length(); i++) {
                            JSONObject singleImageInfoObject = imageInfoArray.getJSONObject(i);
                            ImageInfo imageInfo = new ImageInfo();
                            if (singleImageInfoObject.has("src")) {
                                imageInfo.setSrc(singleImageInfoObject.getString("src"));
                            }
                            if (singleImageInfoObject.has("image_id")) {
                                imageInfo.setImageId(singleImageInfoObject.getString("image_id"));
                            }
                            imageInfoList.add(imageInfo);
                        }
                        v.setImageInfoArrayList(imageInfoList);
                    }
                    // Every parsed variant starts with its quantity check cleared.
                    v.setQuantityCheck(false);
                    variantList.add(v);
                }
                if (shoppingCartItem.has("excludeProperties")) {
                    p.setExcludeProperties(shoppingCartItem.getString("excludeProperties"));
                }

                // LinkedHashMap keeps the properties in the order the JSON keys iterate, so the
                // custom attributes keep that order.
                LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                if (shoppingCartItem.has("properties")) {
                    JSONObject object = shoppingCartItem.getJSONObject("properties");
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = object.getString(key);
                        properties.put(key, value);
                    }

                }

                ImageInfo imageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                // Only one image list is read. "imageInfoList" wins over "imageInfoArray". The two
                // use different id keys: "imageId" here and "image_id" in the array form.
                if (shoppingCartItem.has("imageInfoList")) {
                    JSONArray imageInfoList_ = shoppingCartItem.getJSONArray("imageInfoList");
                    for (int l = 0; l < imageInfoList_.length(); l++) {
                        JSONObject imageObject = imageInfoList_.getJSONObject(l);
                        ImageInfo imgInfo = new ImageInfo();
                        if (imageObject.has("created_at")) {
                            imgInfo.setCreated_at(imageObject.getString("created_at"));
                        }
                        if (imageObject.has("updated_at")) {
                            imgInfo.setUpdated_at(imageObject.getString("updated_at"));
                        }
                        if (imageObject.has("originalSrc")) {
                            imgInfo.setOriginalSrc(imageObject.getString("originalSrc"));
                        }
                        if (imageObject.has("src")) {
                            imgInfo.setSrc(imageObject.getString("src"));
                        }
                        if (imageObject.has("videoUrl")) {
                            imgInfo.setVideoUrl(imageObject.getString("videoUrl"));
                        }
                        if (imageObject.has("id")) {
                            imgInfo.setId(imageObject.getString("id"));
                        }
                        if (imageObject.has("imageId")) {
                            imgInfo.setImageId(imageObject.getString("imageId"));
                        }
                        imageInfoList.add(imgInfo);
                    }
                } else if (shoppingCartItem.has("imageInfoArray")) {
                    JSONArray imageInfoArray = shoppingCartItem.getJSONArray("imageInfoArray");
                    for (int k = 0; k < imageInfoArray.length(); k++) {
                        JSONObject imageObject = imageInfoArray.getJSONObject(k);
                        ImageInfo imgInfo = new ImageInfo();
                        if (imageObject.has("src")) {
                            imgInfo.setSrc(imageObject.getString("src"));
                        }
                        if (imageObject.has("image_id")) {
                            imgInfo.setImageId(imageObject.getString("image_id"));
                        }
                        imageInfoList.add(imgInfo);
                    }
                }
                if (shoppingCartItem.has("imageInfo")) {
                    JSONObject imageObject = shoppingCartItem.getJSONObject("imageInfo");
                    if (imageObject.has("created_at")) {
                        imageInfo.setCreated_at(imageObject.getString("created_at"));
                    }
                    if (imageObject.has("updated_at")) {
                        imageInfo.setUpdated_at(imageObject.getString("updated_at"));
                    }
                    if (imageObject.has("originalSrc")) {
                        imageInfo.setOriginalSrc(imageObject.getString("originalSrc"));
                    }
                    if (imageObject.has("src")) {
                        imageInfo.setSrc(imageObject.getString("src"));
                    }
                    if (imageObject.has("videoUrl")) {
                        imageInfo.setVideoUrl(imageObject.getString("videoUrl"));
                    }
                    if (imageObject.has("id")) {
                        imageInfo.setId(imageObject.getString("id"));
                    }
                    if (imageObject.has("imageId")) {
                        imageInfo.setImageId(imageObject.getString("imageId"));
                    }
                }

                if (shoppingCartItem.has("title")) {
                    p.setTitle(shoppingCartItem.getString("title"));
                }

                if (shoppingCartItem.has("id")) {
                    p.setProduct_id(shoppingCartItem.getString("id"));
                }

                if (shoppingCartItem.has("vendor")) {
                    p.setVendor(shoppingCartItem.getString("vendor"));
                }

                if (shoppingCartItem.has("description")) {
                    p.setDescription(shoppingCartItem.getString("description"));
                }
                if (shoppingCartItem.has("created_at")) {
                    p.setCreated_at(shoppingCartItem.getString("created_at"));
                }
                if (shoppingCartItem.has("updated_at")) {
                    p.setUpdated_at(shoppingCartItem.getString("updated_at"));
                }
                if (shoppingCartItem.has("published_at")) {
                    p.setPublished_at(shoppingCartItem.getString("published_at"));
                }
                if (shoppingCartItem.has("tags")) {
                    p.setTags(shoppingCartItem.getString("tags"));
                }
                if (shoppingCartItem.has("productHandle")) {
                    p.setProductHandle(shoppingCartItem.getString("productHandle"));
                }

                if (shoppingCartItem.has("tags")) {
                    p.setTags(shoppingCartItem.getString("tags"));
                }

                if (shoppingCartItem.has("productURL")) {
                    p.setProductURL(shoppingCartItem.getString("productURL"));
                }
                p.setVariantList(variantList);
                p.setImageInfo(imageInfo);
                p.setImageInfoList(imageInfoList);
                p.setOptionList(optionsArrayList);
                // Serialised after every product setter has run, so the stored JSON includes the
                // variants, images and options. Later changes to the cart item are not part of it.
                p.setJsonObject(gson.toJson(p));
                shopCartItem.setProduct(p);
                if (shoppingCartItem.has("selected_variant_id")) {
                    shopCartItem.setVariant_id(shoppingCartItem.getString("selected_variant_id"));
                }
                if (shoppingCartItem.has("quantity")) {
                    shopCartItem.setQuantity(shoppingCartItem.getInt("quantity"));
                }
                // -1 marks that no available quantity was supplied.
                if (shoppingCartItem.has("available_quantity")) {
                    shopCartItem.setAvailQuantity(shoppingCartItem.getInt("available_quantity"));
                } else {
                    shopCartItem.setAvailQuantity(-1);
                }
                if (shoppingCartItem.has("selling_plan_id")) {
                    shopCartItem.setSelling_plan_id(shoppingCartItem.getString("selling_plan_id"));
                } else {
                    shopCartItem.setSelling_plan_id("");
                }

                if (shoppingCartItem.has("selling_plan_name")) {
                    shopCartItem.setSelling_plan_name(shoppingCartItem.getString("selling_plan_name"));
                } else {
                    shopCartItem.setSelling_plan_name("");
                }


                if (shoppingCartItem.has("is_available_for_sale")) {
                    shopCartItem.setAvailableForSale(shoppingCartItem.getBoolean("is_available_for_sale"));
                }

                if (shoppingCartItem.has("subscription_string")) {
                    shopCartItem.setSubscriptionString(shoppingCartItem.getString("subscription_string"));
                } else {
                    shopCartItem.setSubscriptionString("");
                }
                // A missing flag is stored as the string "0", not as a boolean.
                if (shoppingCartItem.has("subscription_only")) {
                    shopCartItem.setSubscriptionOnly(shoppingCartItem.getString("subscription_only"));
                } else {
                    shopCartItem.setSubscriptionOnly("0");
                }

                shopCartItem.setIsOutOfStock(false);


                shopCartItem.setCustomAttributes(properties);
            } else
            {
                if (shoppingCartItem.has("product_id")) {
                    p.setProduct_id(shoppingCartItem.getString("product_id"));
                }

                if (shoppingCartItem.has("type")) {
                    p.setProduct_type(shoppingCartItem.getString("type"));
                }

                if (shoppingCartItem.has("quantity")) {
                    shopCartItem.setQuantity(shoppingCartItem.getInt("quantity"));
                }

                // The compact shape gets a single-variant list only when variant_id is present.
                // Otherwise the product has no variant list at all.
                if (shoppingCartItem.has("variant_id")) {
                    String variant_id = shoppingCartItem.getString("variant_id");
                    shopCartItem.setVariant_id(variant_id);
                    ArrayList<Variant> variantList = new ArrayList<>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(variant_id);
                    if (shoppingCartItem.has("price")) {
                        variant.setPrice(Float.parseFloat(shoppingCartItem.getString("price")));
                    }
                    variantList.add(variant);
                    p.setVariantList(variantList);
                }
                // The compact shape keeps the raw record as the product JSON, not a Gson snapshot.
                p.setJsonObject(shoppingCartItem.toString());
                shopCartItem.setProduct(p);
                shopCartItem.setIsOutOfStock(false);
            }

            if (shoppingCartItem.has("cart_line_item_id")) {
                shopCartItem.setCartLineItemId(shoppingCartItem.getString("cart_line_item_id"));
            }


            // This runs for both shapes and overrides any value set in the first branch. A missing
            // flag counts as available for sale.
            if (shoppingCartItem.has("is_available_for_sale")) {
                shopCartItem.setAvailableForSale(shoppingCartItem.getBoolean("is_available_for_sale"));
            } else {
                shopCartItem.setAvailableForSale(true);
            }


            // The value is a JSON array encoded as a string, so it is read with getString and then
            // parsed.
            if (shoppingCartItem.has("cart_line_detail_model")) {
                CartLineDetailsDBHelper cartLineDetailsDBHelper = new CartLineDetailsDBHelper(activity.getApplicationContext());
                shopCartItem.setCartLineDetailsModel(
                        cartLineDetailsDBHelper.fromJsonArray(new JSONArray(shoppingCartItem.getString("cart_line_detail_model")))
                );
            }

            if (shoppingCartItem.has("has_discount_allocation")) {
                shopCartItem.setHas_discount_allocation(shoppingCartItem.getInt("has_discount_allocation"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopCartItem;
    }

    /**
     * Shows a page in a dialog. Links on the same host as webUrl load inside the dialog. Every
     * other link is handed to an external app.
     */
    private void showWebDialog(String webUrl) {
        final Dialog webDialog = new Dialog(activity);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(R.layout.webview_integrations);
        webDialog.setCancelable(true);
        WebView webView = (WebView) webDialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = (DotProgressBar) webDialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Only the host is compared, so any path or scheme on that host stays inside the dialog.
        // If webUrl has no host, every link goes out.
        final String bridgeHost = Uri.parse(webUrl).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (bridgeHost != null && bridgeHost.equalsIgnoreCase(host)) {
                    return false;
                }
                // Returning true stops the WebView from loading the link. If no app can open it,
                // the link is simply dropped.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.loadUrl(webUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Page scripts reach CartWebBridge under the name "AndroidBridge". The page must use
        // exactly this name.
        webView.addJavascriptInterface(new CartWebBridge(activity, webDialog), "AndroidBridge");

        webDialog.show();
    }

    /**
     * With a non-empty map, the order button is shown only if no flag is false. With a null or
     * empty map, only the loaders are hidden and the button keeps its current visibility.
     */
    public void updateCheckoutButton() {
        if (checkedStates != null && checkedStates.size() > 0) {
            boolean checked = true;
            Set<Map.Entry<String, Boolean>> entries = checkedStates.entrySet();
            for (Map.Entry<String, Boolean> entry : entries) {
                if (!entry.getValue()) {
                    checked = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (checked)
                placeOrderButton.setVisibility(View.VISIBLE);
            else
                placeOrderButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Joins all coupon messages with HTML line breaks, so {"a":"X","b":"Y"} gives "X<br/>Y".
     * Returns false after showing the dialog whenever that text is non-empty. couponParams must be
     * non-null.
     */
    private boolean checkErrorMessages() {
        if (couponParams.size() > 0) {
            Iterator<String> iterator = couponParams.keySet().iterator();
            String key;
            String message = "";
            new ArrayList<>();
            while (iterator.hasNext()) {
                key = iterator.next();
                if (!TextUtils.isEmpty(message)) {
                    message += "<br/>";
                }
                message += couponParams.get(key);
            }

            if (!TextUtils.isEmpty(message)) {
                showValidationErrorDialog(message);
                return false;
            }
        }
        return true;
    }

    /**
     * orderAttributes and hooks must be non-null here. Each optional argument is added only when
     * it has content, so the sheet can tell an absent value from an empty one.
     */
    public void showPaymentSheet(String isLoggedIn) {
        BuyNowDialogFragment buyNowDialogFragment = new BuyNowDialogFragment();
        Bundle args = new Bundle();
        if (orderAttributes.size() != 0)
            args.putSerializable("order_attributes", orderAttributes);
        args.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable("hooks", hooks);
        }
        if (integrations != null && integrations.size() > 0)
            args.putSerializable(getString(R.string.integrations), integrations);

        // false marks the sheet as opened from the cart rather than from buy-now.
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        args.putFloat("payment_amount", paymentAmount);
        args.putString(getString(R.string.is_user_loged_in), isLoggedIn);
        buyNowDialogFragment.setArguments(args);
        buyNowDialogFragment.a(activity.getSupportFragmentManager(), buyNowDialogFragment.getTag());
    }

    /**
     * When a discount removal is pending, the flag is cleared at once so a second call does not
     * queue another removal, and the task waits 3000 ms. Otherwise it runs on the next pass of the
     * message loop.
     */
    private void applyCouponDelayed(Boolean needToRemoveDiscount) {
        int delay = 0;
        if (needToRemoveDiscount) {
            FeatureFlags.removeDiscountPending = false;
            delay = 3000;
        }
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The fragment may have been detached during the delay. Without this check, the
                // context and views below would be used after detach.
                if (isAdded()) {
                    final String cartId = cartHelper.getPreference(activity.getApplicationContext(), activity
                                    .getApplicationContext().getPackageName(),
                            activity.getApplicationContext().getResources().getString(R.string.cart_id), "");

                    // With no stored cart id nothing is sent, and the loaders keep whatever state
                    // they had.
                    if (cartId != null && !cartId.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                        bundle.putString(appContext.getString(R.string.tag_code), "");
                        bundle.putBoolean(appContext.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                        ApplyCouponTask applyCouponCode = new ApplyCouponTask(-1,
                                null, activity.getApplicationContext(),
                                bundle, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                Logger.debug("AppliedCouponCode.R", Cart.getConfig() + "..." + sdkUtility.getLocalDiscount());
                                openListPage();
                                updateCouponUi();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                FeatureFlags.removeDiscountPending = false;
                            }

                            @Override
                            public void onTaskFailed(Object error) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                        applyCouponCode.execute();
                    }
                }
            }
        }, delay);
    }

    /**
     * A null dialog means an automatic re-apply with no input UI. In that case every view argument
     * is null, and the request waits 3000 ms. A code typed into the dialog is sent at once.
     */
    private void applyCouponFromInput(final String code,
                                      final BottomSheetDialog dialog,
                                      final TextInputLayout textInputLayout,
                                      final DotProgressBar progressBar,
                                      final TextView skipTextView,
                                      final EditText couponDialog) {
        int delay = 0;
        if (dialog == null) {
            delay = 3000;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                    bundle.putString(appContext.getString(R.string.tag_code), code);
                    ApplyCouponTask applyCouponCode = new ApplyCouponTask(-1,
                            null, activity.getApplicationContext(),
                            bundle, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            // The task's result is taken as the applied code string. The dialog
                            // closes only when that string is non-empty.
                            FeatureFlags.appliedDiscountCode = (String) response;
                            Logger.debug("Resume.DiscountApplied2", FeatureFlags.appliedDiscountCode);
                            if (dialog != null && !FeatureFlags.appliedDiscountCode.isEmpty()) {
                                dialog.dismiss();
                            }
                            updateCouponUi();
                            openListPage();
                            // The local choice is cleared once the cart holds the code, so
                            // reconcileDiscount does not apply it again.
                            sdkUtility.setLocalDiscount(null);
                            // The progressBar parameter shadows the field, so the screen-level
                            // loaders are reached through CartFragment2.this.
                            CartFragment2.this.progressBar.setVisibility(View.GONE);
                            CartFragment2.this.loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object error) {
                            final SpannableString errorMessage = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            errorMessage.setSpan(new CustomSpan(
                                    FeatureFlags.textStyle), 0, errorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Each view is null-checked because the automatic path passes null for
                            // all of them.
                            if (textInputLayout != null) {
                                textInputLayout.setError(errorMessage);
                                textInputLayout.setErrorEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    setErrorGravity(textInputLayout, 17);
                                }
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            if (skipTextView != null) {
                                skipTextView.setVisibility(View.VISIBLE);
                            }

                            if (couponDialog != null) {
                                couponDialog.setEnabled(true);
                            }
                            CartFragment2.this.progressBar.setVisibility(View.GONE);
                            CartFragment2.this.loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    applyCouponCode.execute();
                }
            }
        }, delay);
    }

    /**
     * Brings the cart's discount in line with the locally chosen one. Nothing happens until the
     * cart exists.
     */
    private void reconcileDiscount() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().applied) {
                    // The codes are compared without regard to case. If the cart already holds the
                    // same applied code, nothing is re-sent.
                    if (Cart.getConfig() != null && Cart.getConfig().applied &&
                            Cart.getConfig().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {
                        if (addProductsOnLoad) {
                            // On a load that adds products, the coupon UI is refreshed only when
                            // the selected currency differs from the earlier one.
                            String prev = sharedPreferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "");
                            String current = FeatureFlags.storeSettings.getSelectedCurrency().getCurrency_code();
                            if (!prev.equalsIgnoreCase(current)) {
                                updateCouponUi();
                            }
                        }
                    } else {
                        // The cart lacks the local code, so it is re-applied without a dialog,
                        // which adds the 3000 ms delay.
                        applyCouponFromInput(sdkUtility.getLocalDiscount().code, null, null,
                                null, null, null);
                    }
                } else if (FeatureFlags.removeDiscountPending) {

                    applyCouponDelayed(true);
                }
            } else {
                if (FeatureFlags.removeDiscountPending) {
                    applyCouponDelayed(true);
                } else {
                    updateCouponUi();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops local cart broadcasts from reaching the destroyed fragment.
        LocalBroadcastManager
                .getInstance(activity).unregisterReceiver(cartReceiver);

    }

    // Re-applies the current discount code, if any, before the checkout continues
    private void openWebCheckout(boolean needToRemoveDiscount) {
        // In buy-now mode the existing checkout is cleared before the discount step.
        if (buyNowMode) {
            sdkUtility.clearCheckOut();
        }
        String discountCode;
        // With no cart config, the code is treated as empty and checkout continues directly.
        if (Cart.getConfig() != null) {
            discountCode = Cart.getConfig().code;
        } else {
            discountCode = "";
        }
        if (!discountCode.isEmpty()) {
            applyCodeBeforeCheckout(discountCode, needToRemoveDiscount, true);
        } else {
            continueCheckout(needToRemoveDiscount);
        }
    }

    /**
     * Runs DiscountRemover with the code under the apply tag. When continueAfterwards is set,
     * checkout continues after both success and failure, so this step never blocks checkout.
     */
    private void applyCodeBeforeCheckout(String code, boolean needToRemoveDiscount, boolean continueAfterwards) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getString(R.string.tag_apply));
        bundle.putString(getString(R.string.tag_code), code);
        new DiscountRemover(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (continueAfterwards) {
                    continueCheckout(needToRemoveDiscount);
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                if (continueAfterwards) {
                    continueCheckout(needToRemoveDiscount);
                }
            }
        }).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // appContext is set only while the fragment is attached. The delayed runnables read it
        // only after checking isAdded.
        appContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a callback that runs later without the isAdded check would find it
        // null.
        appContext = null;
    }

    @Override
    public void onAction(String s, Object o) {
    }
}
