package com.zalvevik.app713744883.fragments;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.common.ProductLoader;
import com.zalvevik.app713744883.view.LinkClickMovement;
import privaza.android.baselib.b.AppUtility;
import privaza.android.baselib.b.ErrorConstants;
import privaza.android.baselib.b.ErrorReportTask;
import privaza.android.baselib.c.ActionListener;
import privaza.android.baselib.c.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartFragment2 extends BaseFragment implements ActionListener {
    private AppInfoHelper appInfoHelper;
    private ArrayList<IntegrationsModel> integrationList;
    private ArrayList<String> appliedCodes;
    private ProductLoader productLoader;
    private HashMap<String, String> orderAttributes;
    private RelativeLayout progressLayout;
    private LinearLayout formContainer,aboveTotalContainer;
    private ArrayList<IntegrationsModel> integrations;
    private LinearLayout container;
    private LinearLayout defaultContainer;
    private LinearLayout aboveItemIntegrationLayout;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private HashMap<String, Boolean> checkedStates;
    private Button placeOrderButton;
    SDKUtility sdkUtility;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private RecyclerView cartRecyclerView = null;
    private LayoutInflater inflater = null;
    float subtotal;
    float discount;
    float total;
    private DotProgressBar progressBar;
    AppUtility appUtility;
    TextView messageTextView;
    boolean isLoading;
    boolean isRefreshing;
    View.OnClickListener itemClickListener;

    private boolean integrationsRendered;

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            if (position != null) {
                if (position.intValue() >= 0) {
                    EditItemDialog dialog = new EditItemDialog(CartFragment2.this, position);
                    dialog.show();
                }
            }
        }
    }

    private void handleCouponResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle data = message.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                data.getBoolean("remove_coupon_code");
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        if (!status) {
                            showMessage(data.getString(getString(R.string.message)));
                        }
                    } else {
                        tag.equalsIgnoreCase(getString(R.string.tag_details));
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
            refreshTotals();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    private void handleCartDetailsResponse(Message message) {
        if (isAdded()) {
            try {
                Bundle data = message.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (status && data.containsKey(getString(R.string.cart_order_details))) {
                    data.getBoolean(getString(R.string.cart_order_details));
                    refreshCart();
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                        ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute(new String[0]);
            }
        }
    }

    public void renderFormFields() {
        formContainer.removeAllViews();
        try {
            for(int j = 0; j < integrations.size(); j++){
                IntegrationsModel integration = integrations.get(j);
                String type = integration.getType();
                View view = null;
                switch (type) {
                    case "text":
                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(param);
                        textView.setText( Html.fromHtml(integration.getLabel()));
                        int secondArg = (int)integration.getDetailsObject();
                        if(secondArg>0){
                            setTruncatedText(textView, secondArg, getString(R.string.view_more), integration.getLabel(), secondArg);
                        }
                        view = textView;
                        break;
                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        TextView textView1 = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout relativeLayout =(RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);
                        textView1.setText(Html.fromHtml(integration.getLabel()));
                        textView1.setMovementMethod(new LinkClickMovement(url -> openUrl(url)));
                        if(!TextUtils.isEmpty(integration.getValue())){
                            checkBox.setChecked(true);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());

                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                }else{
                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }
                                    integration.setValue("");
                                }
                            }
                        });

                        textView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isChecked = checkBox.isChecked();
                                checkBox.setChecked(!isChecked);
                            }
                        });
                        break;
                    case "local_delivery":
                        view = createLocalDeliveryView(integration);
                        break;
                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText editText = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);
                        editText.setHint(integration.getLabel());
                        editText.setText(integration.getValue());

                        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int befor, int count) {
                                if (!TextUtils.isEmpty(textInputLayout.getError())) {
                                    textInputLayout.setErrorEnabled(false);
                                    textInputLayout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        editText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (editText.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;
                }
                if (view != null) {
                    view.setTag(integration);
                    formContainer.addView(view);
                }

            }

        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    private boolean openUrl(String url) {
        String runUrl = url.trim();

        Intent chromeTab = new Intent(Intent.ACTION_VIEW, Uri.parse(runUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chromeTab.setPackage("com.android.chrome");
        try {
            startActivity(chromeTab);

        } catch (ActivityNotFoundException ex) {
            //Browser not found/installed, try with default action (no package set)
            chromeTab.setPackage(null);
            startActivity(Intent.createChooser(chromeTab, "Select Browser"));
        }
        return true;
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl.trim());
        Uri target = Uri.parse(url.trim());
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    public void renderWebviewIntegrations() {
        try {
            if(integrationsRendered) {
                return;
            }
            if(bottomIntegrations == null || bottomIntegrations.size() <=0) {
                return;
            }


            aboveItemIntegrationLayout.removeAllViews();
            aboveTotalContainer.removeAllViews();
            defaultContainer.removeAllViews();

            integrationsRendered = true;

            for(int j = 0; j < bottomIntegrations.size(); j++){
                IntegrationsModel integration = bottomIntegrations.get(j);
                String type = integration.getType();
                View view = null;

                switch (type) {
                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar1 = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        WebView mwebView = (WebView) view.findViewById(R.id.webview_1_webview);
                        progressBar1.setVisibility(View.GONE);
                        mwebView.setWebViewClient(new WebViewClient());
                        mwebView.getSettings().setJavaScriptEnabled(true);
                        mwebView.getSettings().setDomStorageEnabled(true);

                        mwebView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");

                        String integrationId = "";
                        String version = "";
                        String content = "";

                        if(!TextUtils.isEmpty(integration.getVersion())){
                            version = integration.getVersion();
                        }

                        // cached page content, keyed by integration id and version
                        if(!TextUtils.isEmpty(integration.getIntegration_id())){
                            integrationId = integration.getIntegration_id();
                            content = sharedPreferences.getString("cart_webviews"+integrationId+version, "");
                        }
                        if(TextUtils.isEmpty(content)){
                            mwebView.loadUrl(integration.getValue());
                        }else {
                            mwebView.loadDataWithBaseURL(integration.getValue(), content, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        JSONObject event_data = new JSONObject();
                        integration.setDetailsObject(view);
                        if(observerModelArrayList != null && observerModelArrayList.size()>0 && !integrationList.contains(integration)){
                            integrationList.add(integration);
                        }
                        if(appliedCodes != null && appliedCodes.size() >0 && !TextUtils.isEmpty(integration.getIntegration_id())){

                            if(appliedCodes.contains(integration.getIntegration_id())){
                                placeOrderButton.setVisibility(View.GONE);
                                checkedStates.put(integration.getIntegration_id(), false);
                            }
                        }

                        mwebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                boolean backToApp = false;
                                if (!isSameOrigin(integration.getValue(), url)) {
                                    openUrl(url);
                                    backToApp = true;
                                }
                                return backToApp;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                mwebView.setVisibility(View.VISIBLE);
                                dispatchEvent("onload");
                                if(appliedCodes != null && appliedCodes.size() >0 && !TextUtils.isEmpty(integration.getIntegration_id())){

                                    if(appliedCodes.contains(integration.getIntegration_id())){
                                        checkedStates.put(integration.getIntegration_id(), true);
                                        updateCheckoutButton();
                                    }
                                }
                            }
                        });

                        mwebView.setWebChromeClient(new WebChromeClient()
                        );

                        break;
                }

                if (view != null) {
                    if(integration.getPosition().equalsIgnoreCase("above_total_view")){

                        view.setTag(integration);
                        aboveTotalContainer.setVisibility(View.VISIBLE);
                        aboveTotalContainer.addView(view);

                    }else if(integration.getPosition().equalsIgnoreCase("above_line_items")){
                        view.setTag(integration);
                        aboveItemIntegrationLayout.setVisibility(View.VISIBLE);
                        aboveItemIntegrationLayout.addView(view);
                    }else{
                        view.setTag(integration);
                        defaultContainer.setVisibility(View.VISIBLE);
                        defaultContainer.addView(view);
                    }
                }

            }

        } catch (Exception e) {
            String message = e.getMessage();
        }
    }


    private void fetchProducts(ArrayList<ProductModel> products, ProductListAdapter list) {

        productLoader.loadProducts(activity.getApplicationContext(), products,
                "", null, true, true, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (list != null) {
                            list.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object error) {

                    }
                });
    }


}
