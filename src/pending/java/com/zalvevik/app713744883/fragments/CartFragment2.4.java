package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.helpers.CartCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.checkout.hooks.HookRequestTask;
import ecommerce.plobalapps.shopify.checkout.limespot.LimespotSetupTask;
import ecommerce.plobalapps.shopify.checkout.nosto.NostoRecommendationsTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppConstants;
import privaza.android.baselib.utils.Utility;

public class CartFragment2 extends BaseFragment implements ActionListener {

    private LinearLayout container;
    private AppInfoHelper productLoader;
    private CartCallback mCartCallback;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> aboveItemIntegrations;
    private ArrayList<IntegrationsModel> integrationList;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> hooks;
    private ArrayList<String> appliedCodes;
    private HashMap<String, Boolean> checkedStates;
    private Button placeOrderButton;
    private boolean isWebview;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private JSONObject cartJson;
    private boolean addProductsOnLoad;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private View summaryView = null;
    private LayoutInflater inflater = null;
    class TagClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Integer i = (Integer) v.getTag();
            if(i == null || i < 0) {
                return;
            }
            CartFragment2.EditItemDialog dialog = new CartFragment2.EditItemDialog(i);
            dialog.show();
        }
    }

    float subtotal;
    float paymentAmount;
    float discountAmount;
    Utility utility;
    TextView textView;
    boolean isLoading;
    boolean isUpdating;

    public void buildIntegrationViews() {
        container.removeAllViews();
        String product_id_list = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(product_id_list)) {
                    product_id_list += ",";
                }
                product_id_list += cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(product_id_list)) {

            try {
                for (int i = 0; i < aboveItemIntegrations.size(); i++) {
                    IntegrationsModel integration = aboveItemIntegrations.get(i);
                    String type = integration.getType();
                    View detailsView = null;
                    int typeCode = -1;
                    switch (type) {
                        case "Upsell":
                            typeCode = 0;
                            break;
                        case "CrossSell":
                            typeCode = 1;
                            break;
                        case "BoughtTogether":
                            typeCode = 2;
                            break;
                        case "Related":
                            typeCode = 3;
                            break;
                        case "hooks":
                            typeCode = 4;
                            break;
                        case "webview":
                            typeCode = 5;
                            break;
                        case "nosto":
                            typeCode = 6;
                            break;
                    }
                    switch (typeCode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            detailsView = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView title = detailsView.findViewById(R.id.horizontal_scroll_products_textView);
                            title.setText(integration.getLabel());
                            //limespot - start
                            if (AppConstants.Limespot.enabled) {
                                boolean callAPI = true;
                                long currentSecond = System.currentTimeMillis();
                                long oldSecond = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0l);
                                if (!TextUtils.isEmpty(AppConstants.Limespot.token) && currentSecond < oldSecond) {
                                    callAPI = false;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", "LIMESPOT");
                                    bundle.putString(getString(R.string.type), integration.getType());
                                    bundle.putString("ID", product_id_list);
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    bundle.putSerializable(getResources().getString(R.string.integrations), integration);
                                    integration.setDetailsObject(detailsView);
                                    sendActivityRequest(59, bundle);
                                }
                                if (callAPI && !AppConstants.Limespot.isApiCallRunning) {
                                    AppConstants.Limespot.isApiCallRunning = true;
                                    LimespotSetupTask limespotSetup = new LimespotSetupTask(getContext());
                                    limespotSetup.execute()
                                            .a(AndroidSchedulers.mainThread())
                                            .b(Schedulers.c())
                                            .subscribe(
                                                    new Observer() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                        }

                                                        @Override
                                                        public void onNext(Object o) {
                                                            Bundle result = (Bundle) o;
                                                            onLimespotComplete(result);
                                                        }

                                                        public void onLimespotComplete(Bundle payload) {
                                                            AppConstants.Limespot.isApiCallRunning = false;
                                                            Intent intent = new Intent("limespot_apicall_broadcast");
                                                            LocalBroadcastManager.getInstance(getContext()).a(intent);
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            AppConstants.Limespot.isApiCallRunning = false;
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                        }
                                                    }
                                            );
                                }
                            }
                            //limespot - end
                            break;
                        case 4:
                            runIntegrationAction(integration);
                            break;
                        case 5:
                            detailsView = inflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar webview_1_progressBar = detailsView.findViewById(R.id.webview_1_progressBar);
                            WebView webview = detailsView.findViewById(R.id.webview_1_webview);
                            webview_1_progressBar.setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                            webview.setWebViewClient(new WebViewClient());
                            WebSettings webSettings = webview.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setDomStorageEnabled(true);
                            webview.addJavascriptInterface(new CartFragment2.CartWebBridge(getContext()), "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                            String url_loaded = integration.getValue();
                            webview.loadUrl(url_loaded);
                            integration.setDetailsObject(detailsView);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                integrationList.add(integration);
                            }
                            if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && appliedCodes.contains(integration.getIntegration_id())) {
                                this.placeOrderButton.setVisibility(View.GONE);
                                checkedStates.put(integration.getIntegration_id(), false);
                            }
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    dispatchEvent("onload");
                                if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && appliedCodes.contains(integration.getIntegration_id())) {
                                    checkedStates.put(integration.getIntegration_id(), true);
                                    updateCheckoutButton();
                                }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });
                            break;
                        case 6:
                            detailsView = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView text = detailsView.findViewById(R.id.horizontal_scroll_products_textView);
                            text.setText(integration.getLabel());
                            RelativeLayout header =  detailsView.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView button = detailsView.findViewById(R.id.horizontal_scroll_products_imageView);
                            integration.setDetailsObject(detailsView);
                            String productId = "";
                            if(this.cartItems.size() > 0){
                                productId = this.cartItems.get(0).getProduct().getProduct_id();
                            }
                            final View finalDetailsView = detailsView;
                            new NostoRecommendationsTask(
                                            activity.getApplicationContext(),
                                            new Bundle(),
                                            "",
                                            productId,
                                            integration.getExtra_details(),
                                        integration.getValue()
                            ).execute()
                            .b(Schedulers.b())
                            .a(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) o;
                                            handleProducts(products);
                                        }


                                        public void handleProducts(ArrayList<ProductModel> productModelArrayList) {
                                            if(!isAdded()){
                                                return;

                                            }
                                            View finalView = (View) integration.getDetailsObject();
                                            RelativeLayout progressBarLayout = finalView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                            progressBarLayout.setVisibility(View.GONE);
                                            if (productModelArrayList != null && productModelArrayList.size() > 0) {
                                                RelativeLayout scroll_productLayout = finalView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                scroll_productLayout.setVisibility(View.VISIBLE);
                                                RecyclerView listView =  finalView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                listView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                listView.setHasFixedSize(true);
                                                ProductListAdapter adapter = new ProductListAdapter(activity.getApplicationContext(), productModelArrayList, type, getString(R.string.tag_analytics_pdp), cartJson, false);
                                                listView.setAdapter(adapter);
                                                boolean markDirty = true;
                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                    markDirty = false;
                                                    productLoader.loadProductDetails(activity.getApplicationContext(), productModelArrayList, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            if (adapter != null) {
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object result) {
                                                        }
                                                    });
                                                }
                                                if (markDirty && appSettings.isMetafieldsEnabled()) {
                                                    productLoader.loadProductDetails(activity.getApplicationContext(), productModelArrayList, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            if (adapter != null) {
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object result) {
                                                        }
                                                    });
                                                }
                                                if (addProductsOnLoad) {
                                                    fetchProducts(productModelArrayList, adapter);
                                                }
                                            } else {
                                                progressBarLayout.setVisibility(View.GONE);
                                                container.removeView(finalView);

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if(!isAdded()){
                                                return;
                                            }
                                            View finalView = (View) finalDetailsView;
                                            RelativeLayout progressBarLayout = finalView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                            progressBarLayout.setVisibility(View.GONE);
                                            container.removeView(finalView);
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    }
                            );
                            break;
                    }
                    if (detailsView != null) {
                        detailsView.setTag(integration);
                        container.addView(detailsView);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private void runIntegrationAction(IntegrationsModel integration) {
        try {
            JSONObject checkoutDetails =
                    productLoader.getCheckoutDetails(activity.getApplicationContext(), (AddressModel) null);
            try {
                checkoutDetails.put("screen", "cart");
                checkoutDetails.put("event", integration.getEvent());
                checkoutDetails.put("is_webview", isWebview);
                checkoutDetails.put(
                        "cart",
                        productLoader.getCartDetails(
                                activity.getApplicationContext(), cartItems, integrations, orderAttributes));
            } catch (Exception e) {
            }

            if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && appliedCodes.contains(integration.getIntegration_id())) {
                this.placeOrderButton.setVisibility(View.GONE);
                checkedStates.put(integration.getIntegration_id(), false);
            }
            if (!TextUtils.isEmpty(integration.getEvent())
                    && integration.getEvent().equalsIgnoreCase("onload")
                    && integration.getId().equals("POST")) {
                new HookRequestTask(integration.getValue(), checkoutDetails)
                        .execute()
                        .a(AndroidSchedulers.mainThread())
                        .b(Schedulers.c())
                        .subscribe(
                                new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable c) {
                                    }

                                    @Override
                                    public void onNext(Object o_1) {
                                        JSONObject response = (JSONObject) o_1;
                                        handleActions(response);
                                    }


                                    public void handleActions(JSONObject response) {
                                        boolean shouldPurgeHook = true;
                                        if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && appliedCodes.contains(integration.getIntegration_id())) {
                                            checkedStates.put(integration.getIntegration_id(), true);
                                            updateCheckoutButton();
                                        }
                                        try {
                                            JSONArray actionsArray = response.getJSONArray("actions");
                                            if (actionsArray != null && actionsArray.length() > 0) {
                                                JSONObject action = actionsArray.getJSONObject(0);
                                                String call = action.getString("call");
                                                if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                    JSONObject params = action.getJSONObject("params");
                                                    String scriptUrl = params.getString("url");
                                                    if (params != null && !TextUtils.isEmpty(scriptUrl)) {
                                                        shouldPurgeHook = false;
                                                        hooks.put(call, params.toString());
                                                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                                                        if (observerModelArrayList != null && observerModelArrayList.size() > 0 ) {
                                                            integrationList.add(integration);
                                                        }
                                                    }
                                                }
                                            }
                                            if (shouldPurgeHook && hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                hooks.remove("setCheckoutBehaviourWithAddress");
                                                integrationList.remove(integration);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e_1) {
                                        if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
                                            if (appliedCodes.contains(integration.getIntegration_id()) && !integration.isRequired()) {
                                                placeOrderButton.setVisibility(View.VISIBLE);
                                            } else if (!networkHelper.isNetworkAvailable()) {
                                                showMessage(getString(R.string.check_internet));
                                            }
                                        }
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            hooks.remove("setCheckoutBehaviourWithAddress");
                                            integrationList.remove(integration);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }
                        );
            }
        } catch (Exception e) {
        }

    }

    private View createLocalDeliveryView(IntegrationsModel integration) {
        View detailsView = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
        final EditText ui_datepicker_btn =
                (EditText) detailsView.findViewById(R.id.ui_datepicker_btn);
        final EditText ui_timepicker_btn =
                (EditText) detailsView.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout ui_datepicker_textinput =
                (TextInputLayout) detailsView.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout ui_timepicker_textinput =
                (TextInputLayout) detailsView.findViewById(R.id.ui_timePicker_textinput);
        DotProgressBar ui_timepicker_btn_progress =
                (DotProgressBar) detailsView.findViewById(R.id.ui_timepicker_btn_progress);
        final String selectedDate = deliveryModel.getSelected_display_date();
        if (!TextUtils.isEmpty(selectedDate)) {
            ui_datepicker_btn.setText(selectedDate);
        }
        final DotProgressBar mprogressBar = ui_timepicker_btn_progress;
        final TextInputLayout timeInputLayout = ui_timepicker_textinput;
        ui_datepicker_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar c = Calendar.getInstance();
                        int mYear = c.get(Calendar.YEAR); // current year
                        int mMonth = c.get(Calendar.MONTH); // current month
                        int mDay = c.get(Calendar.DAY_OF_MONTH);
                        if (!TextUtils.isEmpty(selectedDate)) {
                            try {
                                String[] splitArray = selectedDate.split("/");
                                if (splitArray.length == 3) {
                                    mYear = Integer.parseInt(splitArray[0]);
                                    mMonth = Integer.parseInt(splitArray[1]) - 1;
                                    mDay = Integer.parseInt(splitArray[2]);
                                }
                            } catch (Exception e) {
                            }
                        }
                        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                GregorianCalendar gc = new GregorianCalendar(new Locale("en"));
                                gc.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                                final String shortMonth =
                                        new SimpleDateFormat("MMM", Locale.ENGLISH)
                                                .format(gc.getTime())
                                                .toString(); // "Nov"
                                final String displayValue = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                                if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())
                                        || !deliveryModel.getSelected_display_date().equals(displayValue)) {
                                    String newValue =
                                            (new SimpleDateFormat("EEE", Locale.ENGLISH).format(gc.getTime())
                                                    + " "
                                                    + shortMonth
                                                    + " "
                                                    + dayOfMonth
                                                    + " "
                                                    + year
                                                    + " ");
                                    ui_datepicker_btn.setText(displayValue);
                                    deliveryModel.setSelected_date(newValue);
                                    deliveryModel.setSelected_display_date(displayValue);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", getString(R.string.cart));
                                    bundle.putString(getString(R.string.type), "local_delivery");
                                    bundle.putSerializable("local_delivery", integration);
                                    sendActivityRequest(59, bundle);
                                    mprogressBar.setVisibility(View.VISIBLE);
                                    ui_timepicker_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    ui_timepicker_btn.setText(getString(R.string.select_time_text));
                                    ui_timepicker_btn.setEnabled(false);
                                    deliveryModel.setSelected_time("");
                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }
                                    integration.setValue("");
                                    ArrayList<String> timeListArrayList =
                                            deliveryModel.getTimeListArrayList();
                                    if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                        timeListArrayList.clear();
                                    }
                                }
                            }
                        }, mYear, mMonth, mDay);
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        datePickerDialog.show();
                    }
                });
        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            ui_timepicker_btn.setText(deliveryModel.getSelected_time());
        }
        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        if (timeListArrayList != null && timeListArrayList.size() > 0) {
            ui_timepicker_btn.setEnabled(true);
        } else {
            ui_timepicker_btn.setEnabled(false);
        }
        ui_timepicker_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int checkedItem = -1;
                        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                            for (int i = 0; i < timeListArrayList.size(); i++) {
                                if (deliveryModel.getSelected_time().equals(timeListArrayList.get(i))) {
                                    checkedItem = i;
                                    break;
                                }
                            }
                        }

                        AlertDialog alertDialog;
                        CharSequence[] strArray = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog =
                                    new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                                            .setSingleChoiceItems(
                                                    strArray,
                                                    checkedItem,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            String newTime = timeListArrayList.get(which);
                                                            String displayString = newTime.replace("to", "and");
                                                            if (TextUtils.isEmpty(deliveryModel.getSelected_time())
                                                                    || !displayString.equals(deliveryModel.getSelected_time())) {
                                                                ui_timepicker_btn.setText(displayString);
                                                                deliveryModel.setSelected_time(displayString);
                                                                integration.setValue(
                                                                        deliveryModel.getSelected_date() + " between " + displayString);
                                                                orderAttributes.put(
                                                                        integration.getId(),
                                                                        deliveryModel.getSelected_date() + " between " + displayString);
                                                                if (!TextUtils.isEmpty(timeInputLayout.getError())) {
                                                                    timeInputLayout.setErrorEnabled(false);
                                                                    timeInputLayout.setError(null);
                                                                    ui_timepicker_btn.setTextColor(
                                                                            androidx.core.content.ContextCompat.c(
                                                                                    activity, R.color.black));
                                                                }
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .create();
                        } else {
                            alertDialog =
                                    new AlertDialog.Builder(activity)
                                            .setSingleChoiceItems(
                                                    strArray,
                                                    checkedItem,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            String newTime = timeListArrayList.get(which);
                                                            String displayString = newTime.replace("to", "and");
                                                            if (TextUtils.isEmpty(deliveryModel.getSelected_time())
                                                                    || !displayString.equals(deliveryModel.getSelected_time())) {
                                                                ui_timepicker_btn.setText(displayString);
                                                                deliveryModel.setSelected_time(displayString);
                                                                integration.setValue(
                                                                        deliveryModel.getSelected_date() + " between " + displayString);
                                                                orderAttributes.put(
                                                                        integration.getId(),
                                                                        deliveryModel.getSelected_date() + " between " + displayString);
                                                                if (!TextUtils.isEmpty(timeInputLayout.getError())) {
                                                                    timeInputLayout.setErrorEnabled(false);
                                                                    timeInputLayout.setError(null);
                                                                    ui_timepicker_btn.setTextColor(
                                                                            androidx.core.content.ContextCompat.c(
                                                                                    activity, R.color.black));
                                                                }
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .create();
                        }
                        alertDialog.show();
                    }
                });
        return detailsView;
    }
}
