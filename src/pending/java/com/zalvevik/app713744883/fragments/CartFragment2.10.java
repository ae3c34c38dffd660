package com.zalvevik.app713744883.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.buy3.queries.product.ProductByVariantQuery;
import ecommerce.plobalapps.shopify.cart.CartStore;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helpers.CartController;
import privaza.android.baselib.helpers.CartManager;
import privaza.android.baselib.helpers.Logger;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

// Cart screen fragment; CartWebBridge is the JavaScript interface exposed to the cart's web content.
public class CartFragment2 extends BaseFragment implements ActionListener {
    private CartManager cartManager;
    private FragmentCommunication fragmentCommunication;
    private String extraMessage;
    private String bottomMessageColor;
    private HashMap<String, String> couponParams;
    private HashMap<String, String> orderAttributes;
    private RelativeLayout loadingLayout;
    private LinearLayout containerLayout;
    private HashMap<String, String> lineItemMessages;
    private int pendingIndex = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private View cartView = null;
    float startX;
    float startY;
    float currentX;
    private DotProgressBar progressBar;
    CartController cartController;
    TextView messageText;
    boolean shoppingPage;
    boolean proceedToCheckout;
    private boolean isWebview;

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (position >= 0) {
                    new EditItemDialog(CartFragment2.this, position).show();
                }
            }

        }
    }

    public class CartWebBridge extends JsBridgeBase {
        private Context mContext;
        private Dialog popupDialog;

        public CartWebBridge(Context context) {
            super(context);
            mContext = context;
        }


        public CartWebBridge(Context mContext, Dialog dialog) {
            super(mContext);
            popupDialog = dialog;
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void validateData(String msgJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
            try {
                JSONObject object = new JSONObject(msgJSON);
                if (object.has("valid")) {

                    boolean valid = object.getBoolean("valid");
                    String couponCode = object.getString("id");
                    if(valid){
                        if(couponParams.size() >0 && couponParams.containsKey(couponCode))
                            couponParams.remove(couponCode);
                    }else{
                        if (object.has("message")){
                            String msg = object.getString("message");
                            couponParams.put(couponCode,msg);
                        }
                    }

                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setMessage(String msgJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(msgJSON);
                    String type = object.getString("type");
                    String tempMsg = object.getString("message");
                    String msg = tempMsg == null ? "" : tempMsg;
                    if (type.equals("line_item")) {

                        String lineItemId = object.getString("line_item_id");
                        if (!TextUtils.isEmpty(lineItemId)) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (cartItems != null && cartItems.size() > 0) {
                                            for (int i = 0; i < cartItems.size(); i++) {
                                                if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {

                                                    JSONObject json_value = new JSONObject();
                                                    json_value.put("message", msg);
                                                    if (!object.isNull("color")) {
                                                        String color = object.getString("color");
                                                        if (!TextUtils.isEmpty(color)) {
                                                            json_value.put("color", color);
                                                        }
                                                    }

                                                    lineItemMessages.put(lineItemId, json_value.toString());
                                                    cartAdapter.notifyDataSetChanged();

                                                    break;

                                                }

                                            }

                                        }
                                    } catch (Exception e) { }
                                }
                            });

                        }
                    } else if(type.equals("cart")){
                        String position = object.getString("position");
                        switch (position) {
                            case "top":
                                RelativeLayout limmessageLayout = (RelativeLayout) cartView.findViewById(R.id.shopping_cart_extra_message);
                                TextView tvmessage = (TextView) cartView.findViewById(R.id.shopping_cart_extra_message_textview);

                                if (!TextUtils.isEmpty(msg)) {
                                    if (!object.isNull("color")) {
                                        String color = object.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            tvmessage.setTextColor(Color.parseColor(color));
                                        }
                                    }
                                    limmessageLayout.setVisibility(View.VISIBLE);
                                    tvmessage.setText(msg);
                                } else {
                                    limmessageLayout.setVisibility(View.GONE);
                                }
                                break;

                            case "bottom":
                                if (!TextUtils.isEmpty(msg)) {
                                    if (!object.isNull("color")) {
                                        String color = object.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            bottomMessageColor = color;
                                        }
                                    }
                                    extraMessage = msg;
                                } else {
                                    extraMessage = "";
                                }
                                break;
                        }
                }
            } catch (Exception e) { }
        }

        @JavascriptInterface
        public void setQuantity(String quantityJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(quantityJSON);
               if(object.has("quantity")){
                    String quantity = object.getString("quantity");
                    String lineItemId = object.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lineItemId)) {
                        int qty = Integer.parseInt(quantity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {
                                                updateCartItem(i, qty, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }
            } catch (Exception e) { }
        }

        @JavascriptInterface
        public void ctaClick(String msgJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject object = new JSONObject(msgJSON);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msgJSON)) {
                            try {
                                String type = "";
                                if (!object.isNull("cta_type")) {
                                    type = object.getString("cta_type");
                                    if (type.equals("place_order")) {
                                        ShoppingCartItem product = null;
                                        if (!object.isNull("type")) {
                                            String type_cta = object.getString("type");
                                            if (type_cta.equals("add_extra_product")) {
                                                String variantId = "";
                                                if (!object.isNull("variant_id")) {
                                                    variantId = object.getString("variant_id");
                                                }
                                                String productId = "";
                                                if (!object.isNull("product_id")) {
                                                    productId = object.getString("product_id");
                                                }

                                                if (!TextUtils.isEmpty(variantId)) {

                                                    product = new ShoppingCartItem();
                                                    product.setVariant_id(variantId);
                                                    ProductModel PModel = new ProductModel();
                                                    PModel.setProduct_id(productId);
                                                    int qty = 1;
                                                    if (!object.isNull("quantity")) {
                                                        qty = object.getInt("quantity");
                                                    }
                                                    product.setProduct(PModel);
                                                    product.setQuantity(qty);
                                                    trackCartAnalytics();
                                                    requestValidate(product);
                                                } else {
                                                    trackCartAnalytics();
                                                    requestValidate(null);
                                                }

                                            } else {
                                                trackCartAnalytics();
                                                requestValidate(null);
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) { }
        }

        @JavascriptInterface
        public void addOrderAttributeProperty(String jsonString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try{
                JSONObject objpage=new JSONObject(jsonString);
                Iterator<String> keys=objpage.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    try {
                        String value = objpage.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception e) {
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            }catch (Exception e){}
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String jsonString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if(orderAttributes.containsKey(jsonString)){
                orderAttributes.remove(jsonString);
                if(orderAttributes.size() ==0) orderAttributes = new HashMap<>();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            }
        }

        @JavascriptInterface
        public void openURLNew(String msgJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(msgJSON);
                String type = "";
                if (object.has("type")) {
                    type = object.getString("type");

                }
                String _url = "";
                if (object.has("url")) {
                    _url = object.getString("url");
                }
                if (TextUtils.isEmpty(_url))
                    return;

                switch (type) {
                    case "browser": {
                        Uri uri = Uri.parse(_url);
                        androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                        builder.a(appTheme.getThemeColor());
                        builder.a(true);
                        builder.a(BitmapFactory.decodeResource(
                                getResources(), R.drawable.back_arrow));
                        builder.a();

                        builder.b().a(activity, uri);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        break;
                    }
                    case "dialog":
                        final String urlToShow = _url;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWebDialog(urlToShow);
                            }
                        });
                        break;
                    case "in_app": {
                        AppInfoHelper infoHelper = new AppInfoHelper();
                        JSONObject jObject = new JSONObject();
                        try {
                            String title = "";
                            if (!object.isNull("title")) {
                                title = object.getString("title");
                            }
                            if(!TextUtils.isEmpty(title))
                                jObject.put("feature_name", title);
                            else  jObject.put("feature_name", "");
                            jObject.put("container_id", "" + 4);
                            jObject.put("app_details", infoHelper.getAppDetails(activity));
                            JSONObject elementJson = new JSONObject();
                            elementJson.put("webview_url", _url);
                            jObject.put("elements_json", elementJson);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", jObject.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirectTo(String jsonString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String target = "";
                JSONObject object = new JSONObject(jsonString);
                if (object.has("app_feature_id")) {
                    target = object.getString("app_feature_id");
                }

                if (target.hashCode() == -1116570410 && target.equals("previousmenu")) {
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    } else {
                        activity.finish();
                    }

                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addToCart(String dataJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Logger.log("CarPg-", "addtocart....." + dataJSON);
                JSONObject object = new JSONObject(dataJSON);
                if (!object.isNull("variant_id")) {
                    final String selectedVariantId = object.getString("variant_id");
                    final String productType;
                    int qty = 1;
                    if (!object.isNull("quantity")) {
                        qty = object.getInt("quantity");
                    }
                    final int quantity = qty;
                    String pType = "";
                    if (!object.isNull("product_type")) {
                        pType = object.getString("product_type");
                    }
                    productType = pType;
                    final LinkedHashMap<String, String> attributesMap = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject attributes = object.getJSONObject("attributes");
                        Iterator<String> keys = attributes.keys();
                        while (keys.hasNext()) {
                            String myKey = keys.next();
                            try {
                                attributesMap.put(myKey, attributes.getString(myKey));
                            } catch (Exception e) { }
                        }
                    }
                    new ProductByVariantQuery(SDKUtility.graphClient(), activity.getApplicationContext())
                            .withVariantId(selectedVariantId)
                            .fetch()
                            .b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a())
                            .c(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object product) {
                                    addItems((ArrayList<ProductModel>) product);
                                }

                                public void addItems(final ArrayList<ProductModel> products) {
                                    try {
                                        Gson gson = new Gson();
                                        for (int i = 0; i < products.size(); i++) {
                                            try {
                                                progressBar.setVisibility(View.VISIBLE);
                                                loadingLayout.setVisibility(View.VISIBLE);
                                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                                ProductModel selectedItem = products.get(i);
                                                if (!TextUtils.isEmpty(productType)) {
                                                    selectedItem.setProduct_type(productType);
                                                }
                                                selectedItem.setJsonObject(gson.toJson(selectedItem));

                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                cartItem.setProduct(selectedItem);
                                                cartItem.setQuantity(quantity);
                                                cartItem.setSelling_plan_id("");
                                                cartItem.setSelling_plan_name("");
                                                cartItem.setAvailQuantity(-1);
                                                cartItem.setVariantIndex(0);
                                                cartItem.setAvailableForSale(true);
                                                cartItem.setVariant_id(selectedItem.getVariantList().get(0).getVariants_Id());
                                                if(attributesMap.size()>0){
                                                    cartItem.setCustomAttributes(attributesMap);
                                                }
                                                Bundle bundle = new Bundle();

                                                // -1 means the item is not in the cart yet
                                                int status = cartManager.findItemIndex(cartItem);
                                                if (status == -1) {
                                                    bundle.putString("TAG", getString(R.string.add));
                                                } else {
                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                }
                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                                bundle.putBoolean("IS_FROM_SCRIPT", true);
                                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                isWebview = true;
                                                sendActivityRequest(9, bundle);

                                            } catch (Exception e) {

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void removeFromCart(String dataJSON) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Logger.log("CarPg-", "addtocartRemove....." + dataJSON);
                JSONObject object = new JSONObject(dataJSON);
                if (!object.isNull("variant_id")) {
                    String selectedVariantId = object.getString("variant_id");

                    final LinkedHashMap<String, String> attributesMap = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject attributes = object.getJSONObject("attributes");
                        Iterator<String> keys = attributes.keys();
                        while (keys.hasNext()) {
                            String myKey = keys.next();
                            try {
                                attributesMap.put(myKey, attributes.getString(myKey));
                            } catch (Exception e) { }
                        }
                    }

                    final ShoppingCartItem removedItem = CartStore.getInstance(mContext).findItem(selectedVariantId, attributesMap);
                    if (removedItem != null) {

                        com.clevertap.android.sdk.aq.a(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                Bundle bundle = new Bundle();

                                bundle.putBoolean("send_order_details", true);
                                bundle.putString("TAG", activity.getString(R.string.delete));
                                bundle.putParcelable(activity.getString(R.string.cart_item), removedItem);
                                bundle.putString("source_screen", activity.getString(R.string.cart));
                                sendActivityRequest(9, bundle);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
