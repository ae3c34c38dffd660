package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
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

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AppInfoHelper;

import ecommerce.plobalapps.shopify.tasks.hooks.HookRequestTask;
import ecommerce.plobalapps.shopify.tasks.limespot.LimespotTask;
import ecommerce.plobalapps.shopify.tasks.nosto.NostoRecommendationsTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.session.AppSession;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment3 extends BaseFragment {

    float discountAmount;
    float paymentAmount;

    float touchStartX;
    View.OnClickListener itemClickListener;
    private ArrayList<ShoppingCartItem> cartItems = null;

    private LayoutInflater inflater = null;

    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<IntegrationsModel> integrationList;
    private ArrayList<String> integrationIds;
    private HashMap<String, String> checkoutBehaviourParams;
    private HashMap<String, Boolean> completionStates;
    private Button continueButton;

    private LinearLayout deliveryContainer;


    private AppInfoHelper cartDataHelper;
    private static Bundle savedStateBundle;

    private String pendingText;
    private boolean isActive;
    private int selectedIndex = -1;

    private boolean fetchProductsOnLoad;

    // Opens the item dialog for the cart position stored in the clicked view's tag
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag();
            if (tag != null && tag >= 0) {
                new CartItemDialog(CartFragment3.this, tag).show();
            }
        }
    }

    public void renderIntegrations() {

        deliveryContainer.removeAllViews();
        String productIds = "";

        if (cartItems != null && cartItems.size() > 0) {

            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productIds)) {
                    productIds = productIds + ",";
                }
                String productId = cartItems.get(i).getProduct().getProduct_id();
                productIds = productIds + productId;
            }
        }

        if (!TextUtils.isEmpty(productIds)) {
            try {

                for (int i = 0; i < footerIntegrations.size(); i++) {

                    IntegrationsModel integrationsModel = footerIntegrations.get(i);
                    String type = integrationsModel.getType();

                    View view = null;

                    switch (type) {

                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":

                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView labelTextView = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            labelTextView.setText(integrationsModel.getLabel());

                            if (AppSession.Limespot.isEnabled) {
                                long currentTime = System.currentTimeMillis();
                                long expiredTime = preferences.getLong("LIMESPOTEXPIRE_DATE", 0);
                                boolean isLimespotExpired = true;
                                if (!TextUtils.isEmpty(AppSession.Limespot.accessToken) && currentTime < expiredTime) {
                                    isLimespotExpired = false;
                                }
                                if (!isLimespotExpired) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("TAG", "LIMESPOT");
                                    mBundle.putString(getString(R.string.type), integrationsModel.getType());
                                    mBundle.putString("ID", productIds);
                                    mBundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    mBundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                    integrationsModel.setDetailsObject(view);
                                    requestActivityData(59, mBundle);
                                } else {
                                    if (!AppSession.Limespot.isFetching) {
                                        AppSession.Limespot.isFetching = true;
                                        LimespotTask h = new LimespotTask(getContext());
                                        h.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.c()).subscribe(new Observer() {
                                            @Override
                                            public void onSubscribe(Disposable disposable) {
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                Bundle extraBUndle = (Bundle) o;
                                                handleLimespotResult(extraBUndle);
                                            }

                                            public void handleLimespotResult(Bundle extraBUndle)
                                            {
                                                AppSession.Limespot.isFetching = false;
                                                Intent intent = new Intent("limespot_apicall_broadcast");
                                                LocalBroadcastManager.getInstance(getContext()).a(intent);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                AppSession.Limespot.isFetching = false;
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                }
                            }

                            break;
                        case "hooks":

                            sendIntegrationEvent(integrationsModel);
                            break;
                        case "webview":

                            view = inflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                            WebView webView1 = (WebView) view.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView1.setVisibility(View.VISIBLE);
                            webView1.setWebViewClient(new WebViewClient());
                            WebSettings webSettings1 = webView1.getSettings();
                            webSettings1.setJavaScriptEnabled(true);
                            webView1.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");

                            ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();

                            webView1.loadUrl(integrationsModel.getValue());

                            if (observerModels != null && observerModels.size() > 0) {
                                integrationList.add(integrationsModel);
                            }

                            integrationsModel.setDetailsObject(view);

                            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                                    continueButton.setVisibility(View.GONE);
                                    completionStates.put(integrationsModel.getIntegration_id(), false);
                                }
                            }


                            webView1.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {


                                    sendEventToIntegrations("onload");

                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                                            completionStates.put(integrationsModel.getIntegration_id(), true);
                                            updateProceedButton();
                                        }
                                    }

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView webView1, String url) {

                                    if (isSameOrigin(integrationsModel.getValue(), url)) {
                                        return false;
                                    }
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                    }
                                    return true;
                                }

                            });

                            break;
                        case "nosto":
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView labelTextView1 = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            labelTextView1.setText(integrationsModel.getLabel());

                            RelativeLayout progressRelativeLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView rightArrow = (ImageView) view.findViewById(R.id.horizontal_scroll_products_imageView);

                            integrationsModel.setDetailsObject(view);

                            String productId = "";
                            if (cartItems.size() > 0) {
                                ShoppingCartItem shoppingCartItem = cartItems.get(0);
                                productId = shoppingCartItem.getProduct().getProduct_id();

                            }
                            Bundle bundle = new Bundle();
                            final View nostoView = view;

                            new NostoRecommendationsTask(activity.getApplicationContext(), bundle, "", productId, integrationsModel.getExtra_details(), integrationsModel.getValue()).execute().subscribeOn(Schedulers.b()).observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            ArrayList<ProductModel> productModels = (ArrayList<ProductModel>) o;
                                            handleProducts(productModels);
                                        }

                                        public void handleProducts(ArrayList<ProductModel> productModels) {

                                            if (isAdded()) {
                                                View h_view = (View) integrationsModel.getDetailsObject();
                                                RelativeLayout progressRelativeLayout = (RelativeLayout) h_view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressRelativeLayout.setVisibility(View.GONE);

                                                if (productModels != null && productModels.size() > 0) {
                                                    RelativeLayout productListRelativeLayout = (RelativeLayout) h_view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    productListRelativeLayout.setVisibility(View.VISIBLE);
                                                    RecyclerView recyclerView = (RecyclerView) h_view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                    recyclerView.setHasFixedSize(true);

                                                    ProductListAdapter productListAdapter = new ProductListAdapter(activity.getApplicationContext(), productModels, type, getString(R.string.tag_analytics_pdp), null, false);

                                                    recyclerView.setAdapter(productListAdapter);

                                                    if (fetchProductsOnLoad) {
                                                        refreshProductList(productModels, productListAdapter);
                                                    }

                                                } else {
                                                    deliveryContainer.removeView(h_view);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            if (isAdded()) {
                                                RelativeLayout progressRelativeLayout = (RelativeLayout) nostoView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressRelativeLayout.setVisibility(View.GONE);
                                                deliveryContainer.removeView(nostoView);
                                            }

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;
                    }

                    if (view != null) {

                        view.setTag(integrationsModel);
                        deliveryContainer.addView(view);
                    }
                }

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseScheme != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && baseScheme.equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    private void sendIntegrationEvent(final IntegrationsModel integrationsModel) {

        try {
            JSONObject cartRequestParams = cartDataHelper.buildRequestJson(activity.getApplicationContext(), (AddressModel) null);

            try {

                cartRequestParams.put("screen", "cart");
                cartRequestParams.put("event", integrationsModel.getEvent());
                JSONObject cartDetails = cartDataHelper.buildCartJson(activity.getApplicationContext(), cartItems, integrations);
                cartRequestParams.put("cart", cartDetails);
            } catch (Exception e) {
            }


            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                    continueButton.setVisibility(View.GONE);
                    completionStates.put(integrationsModel.getIntegration_id(), false);
                }
            }



            if (!TextUtils.isEmpty(integrationsModel.getEvent()) && integrationsModel.getEvent().equalsIgnoreCase("onload") && integrationsModel.getId().equals("POST")) {
                HookRequestTask p = new HookRequestTask(integrationsModel.getValue(), cartRequestParams);
                p.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.c()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {

                        JSONObject actionsJsonObject = (JSONObject) o;
                        handleActionsResult(actionsJsonObject);
                    }

                    public void handleActionsResult(JSONObject actionsJsonObject) {

                        boolean isAction_found_checkoutBehaviour = false;

                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                                completionStates.put(integrationsModel.getIntegration_id(), true);
                                updateProceedButton();
                            }
                        }

                        try {

                            JSONArray actionsJsonArray = actionsJsonObject.getJSONArray("actions");
                            if (actionsJsonArray != null && actionsJsonArray.length() > 0) {
                                JSONObject firstAction = actionsJsonArray.getJSONObject(0);
                                String name = firstAction.getString("call");
                                if (name.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {

                                    JSONObject params = firstAction.getJSONObject("params");
                                    String address = params.getString("url");
                                    if (params != null && !TextUtils.isEmpty(address)) {

                                        isAction_found_checkoutBehaviour = true;
                                        checkoutBehaviourParams.put(name, params.toString());
                                        ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();

                                        if (observerModels != null && observerModels.size() > 0) {
                                            integrationList.add(integrationsModel);
                                        }

                                    }
                                }
                            }

                            if (!isAction_found_checkoutBehaviour) {
                                if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                    checkoutBehaviourParams.remove("setCheckoutBehaviourWithAddress");
                                    integrationList.remove(integrationsModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            if (integrationIds.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                continueButton.setVisibility(View.VISIBLE);
                            } else if (!connectionDetector.isConnected()) {
                                showErrorMessage(getString(R.string.check_internet));
                            }
                        }
                        if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                            checkoutBehaviourParams.remove("setCheckoutBehaviourWithAddress");
                            integrationList.remove(integrationsModel);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        } catch (Exception e) {

        }

    }





    private View createLocalDeliveryView(IntegrationsModel integrationsModel) {
        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        EditText ui_datepicker_btn = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        EditText ui_timepicker_btn = (EditText) view.findViewById(R.id.ui_timepicker_btn);

        TextInputLayout dateInputLayout = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout timeInputLayout = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);

        DotProgressBar ui_timepicker_btn_progress = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);


        final String displayDate = deliveryModel.getSelected_display_date();

        if (!TextUtils.isEmpty(displayDate)) {
            ui_datepicker_btn.setText(displayDate);
        }

        ui_datepicker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                if (!TextUtils.isEmpty(displayDate)) {

                    try {
                        String dates[] = displayDate.split("/");
                        if (dates.length == 3) {
                            year = Integer.parseInt(dates[0]);
                            month = Integer.parseInt(dates[1]) - 1;
                            day = Integer.parseInt(dates[2]);
                        }
                    } catch (Exception e) {

                    }
                }

                final DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        CharSequence mon = DateFormat.format("MMM", c.getTime());
                        String year_month_day = year + "/" + (month + 1) + "/" + dayOfMonth;
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date()) || (!deliveryModel.getSelected_display_date().equals(year_month_day))) {
                            CharSequence day_of_week = DateFormat.format("EEE", c.getTime());
                            String selected_date = day_of_week + " " + mon + " " + dayOfMonth + " " + year + " ";
                            ui_datepicker_btn.setText(year_month_day);
                            deliveryModel.setSelected_date(selected_date);
                            deliveryModel.setSelected_display_date(year_month_day);
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.cart));
                            bundle.putString(getString(R.string.type), "local_delivery");
                            bundle.putSerializable("local_delivery", integrationsModel);
                            requestActivityData(59, bundle);
                            ui_timepicker_btn_progress.setVisibility(View.VISIBLE);
                            ui_timepicker_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ui_timepicker_btn.setText(getString(R.string.select_time_text));
                            ui_timepicker_btn.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            integrationsModel.setValue("");
                            ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }

                        }
                    }
                }, year, month, day);

                dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dateDialog.show();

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

        ui_timepicker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedItem = -1;
                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int j = 0; j < timeListArrayList.size(); j++) {
                        String time = timeListArrayList.get(j);
                        if (deliveryModel.getSelected_time().equals(time)) {
                            selectedItem = j;
                            break;
                        }
                    }
                }

                CharSequence[] charSequences = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);

                AlertDialog.Builder alert = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

                } else {
                    alert = new AlertDialog.Builder(activity);
                }

                alert.setSingleChoiceItems(charSequences, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = timeListArrayList.get(which);
                        time = time.replace("to", "and");
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time()) || (!time.equals(deliveryModel.getSelected_time()))) {
                            ui_timepicker_btn.setText(time);
                            deliveryModel.setSelected_time(time);
                            integrationsModel.setValue(deliveryModel.getSelected_date() + " between " + time);

                            if (!TextUtils.isEmpty(timeInputLayout.getError())) {
                                timeInputLayout.setErrorEnabled(false);
                                timeInputLayout.setError(null);
                                ui_timepicker_btn.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }

                        }
                        dialog.dismiss();

                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });


        return view;
    }

    public void setExpandableText(final TextView textView, final int lines, final String link, final String fullText, final int linkColor) {
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                if (lines == 0) {
                    String text = "";
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    String text2 = textView.getText().subSequence(0, lineEndIndex - link.length() + 1) + " " + link;
                    text = text2;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lines, link, fullText, linkColor), TextView.BufferType.SPANNABLE);


                } else if (lines > 0 && textView.getLineCount() > lines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(lines - 1);
                    String text2 = textView.getText().subSequence(0, lineEndIndex - link.length() + 1) + " " + link;
                    textView.setText(text2);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lines, link, fullText, linkColor), TextView.BufferType.SPANNABLE);
                } else if (lines > 0 && textView.getLineCount() <= lines) {
                    textView.setText(fullText);
                } else {
                    textView.setText(fullText + " " + link);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lines, link, fullText, linkColor), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }



}
