package com.zalvevik.app713744883.fragments;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * fragment to display shopping cart
 */
public class CartFragment3 extends BaseFragment
{

	float discountAmount, paymentAmount, touchStartX;
	private int selectedIndex = -1;

	private ArrayList<ShoppingCartItem> cartItems = null;
	private RecyclerView cartRecycler = null;

	private ArrayList<IntegrationsModel> bottomIntegrations;
	private ArrayList<IntegrationsModel> integrations;
	private ArrayList<IntegrationsModel> integrationList;

	private LinearLayout formContainer = null;
	private LinearLayout deliveryContainer = null;
	private LinearLayout aboveTotalContainer = null;
	private LinearLayout belowTotalContainer = null;

	private RelativeLayout couponProgressLayout;
	private View footerView2 = null;
	private DotProgressBar progressBar;
	private Button continueButton;
	private LayoutInflater inflater = null;
	private boolean fetchProductsOnLoad = false;

	private static Bundle recyclerStateBundle;

	private ArrayList<String> integrationIds;
	private HashMap<String, Boolean> completionStates ;
	private String syncToken;

	View.OnClickListener clickListener;

	private void handleIntegrationMessage(Message msg) {
		try{
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			if (data.containsKey(getString(R.string.type))) {
				String type = data.getString(getString(R.string.type));
				int caseSwitch = -1;
				switch (type) {
					case "Upsell":
						caseSwitch = 0;
						break;
					case "CrossSell":
						caseSwitch = 1;
						break;
					case "BoughtTogether":
						caseSwitch = 2;
						break;
					case "Related":
						caseSwitch = 3;
						break;
					case "local_delivery":
						caseSwitch = 4;
						break;
					default:
						break;
				}
				switch (caseSwitch) {
					case 0:
					case 1:
					case 2:
					case 3: {
						IntegrationsModel integration = (IntegrationsModel) data.getSerializable(getString(R.string.integrations));
						View integrationView = (View) integration.getDetailsObject();
						RelativeLayout progressBarLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
						progressBarLayout.setVisibility(View.GONE);

						if (status) {
							ArrayList products = data.getParcelableArrayList(getString(R.string.list));
							RelativeLayout parentLayout = integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
							parentLayout.setVisibility(View.VISIBLE);
							RecyclerView gridRecyclerView = integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView);
							LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
							gridRecyclerView.setLayoutManager(horizontalLayoutManager);
							gridRecyclerView.setHasFixedSize(true);
							ProductListAdapter productListAdapter = new ProductListAdapter(activity.getApplicationContext(), products, type, getString(R.string.tag_analytics_cart), null, false);
							gridRecyclerView.setAdapter(productListAdapter);
							if (fetchProductsOnLoad) {
								refreshProductList(products, productListAdapter);
							}
						} else {
							deliveryContainer.removeView(integrationView);
						}
						break;
					}
					case 4: {
						if (status) {
							buildFormFields();
						} else {
							boolean checkInternet = networkChecker.isNetworkAvailable();
							if (checkInternet) {
								buildFormFields();
							} else {
								showMessage(data.getString(getString(R.string.check_internet)));
							}
						}
						break;
					}
				}
			} else if (data.containsKey(getString(R.string.message))) {
				String errMsg = data.getString(getString(R.string.message));
				showMessage(errMsg);
			}
		}catch (Exception e){
		}
	}


	private void restoreRecyclerState() {
		if (recyclerStateBundle != null) {
			Parcelable recyclerState = recyclerStateBundle.getParcelable("recycler_state");
			cartRecycler.getLayoutManager().onRestoreInstanceState(recyclerState);
		}
	}

	private void saveRecyclerState() {
		recyclerStateBundle = new Bundle();
		Parcelable recyclerState = cartRecycler.getLayoutManager().onSaveInstanceState();
		recyclerStateBundle.putParcelable("recycler_state", recyclerState);

	}

	private void handleLoginResult(Message msg) {

		try {
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			if (data.containsKey("TAG")) {
				String TAG = data.getString("TAG");
				if (TAG.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
					boolean loginStatus = data.getBoolean(getString(R.string.is_user_loged_in));
					if (loginStatus) {
						boolean checkInternet = networkChecker.isNetworkAvailable();
						if (checkInternet) {
							progressBar.setVisibility(View.VISIBLE);
							couponProgressLayout.setVisibility(View.VISIBLE);
							couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
						} else {
							showMessage(getString(R.string.check_internet));
						}
					} else {

						boolean isAdded = MyApplication.getInstance().isLoginHandled(requireActivity());
						if (!isAdded) {
							Intent i = new Intent(activity, LoginActivity.class);
							i.putExtra("payment_amount", paymentAmount);
							i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
							startActivityForResult(i, 303);
							getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}

					}
				}
			}
		} catch (Exception ex) {
			new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_CATEGORY, this.getClass().getSimpleName()).execute();
		}

	}

	private void handleCouponResponse(Message msg) {
		try {
			if (isAdded()) {
				boolean status;
				Bundle data = msg.getData();
				status = data.getBoolean("REQUEST_STATUS");
				boolean removeCoupon = data.getBoolean("remove_coupon_code");

				if (data.containsKey("TAG")) {
					String TAG = data.getString("TAG");
					if (TAG.equalsIgnoreCase(getString(R.string.coupon))) {
						progressBar.setVisibility(View.GONE);
						couponProgressLayout.setVisibility(View.GONE);

						if (status) {
						} else {
							showMessage(data.getString(getString(R.string.message)));
						}
					} else if (TAG.equalsIgnoreCase(getString(R.string.tag_details))) {

					}
				}
			} else {
				progressBar.setVisibility(View.GONE);
				couponProgressLayout.setVisibility(View.GONE);
			}
			ensureStateBundle();
		} catch (Exception ex) {
			new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_CATEGORY, this.getClass().getSimpleName()).execute();
		}

	}

	private void handleCartResponse(Message msg) {
		if (isAdded()) {

			try {
				boolean status = true;
				Bundle data = msg.getData();
				status = data.getBoolean("REQUEST_STATUS");
				cartRecycler.setVisibility(View.VISIBLE);
				if (status) {
					if (data.containsKey(getString(R.string.cart_order_details))) {

						boolean updatingCart = data.getBoolean(getString(R.string.cart_order_details));

						Bundle cData = new Bundle();
						cData.putString("TAG", getResources().getString(R.string.list));
						requestActivityData(27, cData);
					}
				}
			} catch (Exception ex) {
				new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_CATEGORY, this.getClass().getSimpleName()).execute();
			}
		}
	}



	public void buildFormFields() {
		formContainer.removeAllViews();

		try {
			for (int i = 0; i < integrations.size(); i++) {
				IntegrationsModel input2 = integrations.get(i);
				String Type = input2.getType();

				int caseSwitch = -1;
				switch (Type) {
					case "text":
						caseSwitch = 1;
						break;
					case "checkbox":
						caseSwitch = 3;
						break;
					case "local_delivery":
						caseSwitch = 2;
						break;
					case "note":
						caseSwitch = 0;
						break;
					default:
						break;
				}
				View view = null;
				switch (caseSwitch) {
					case 0: {//note
						final View v = inflater.inflate(R.layout.ui_material_midtext, null);
						final EditText editText = v.findViewById(R.id.ui_Material_midText_EditText);
						editText.setHint(input2.getLabel());
						editText.setText(input2.getValue());
						final TextInputLayout inputLayout = v.findViewById(R.id.ui_Material_midText_TextInputLayout);
						editText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {

								if (!TextUtils.isEmpty(inputLayout.getError())) {
									inputLayout.setErrorEnabled(false);
									inputLayout.setError(null);
								}
								input2.setValue(s.toString());
							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});

						editText.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								if (editText.hasFocus()) {
									view.getParent().requestDisallowInterceptTouchEvent(true);
									int event_code = event.getAction() & MotionEvent.ACTION_MASK;
									if (event_code == MotionEvent.ACTION_SCROLL) {
										view.getParent().requestDisallowInterceptTouchEvent(false);
										return true;
									}
								}
								return false;
							}
						});
						view = v;
						break;
					}
					case 2: {//local_delivery
						view = createLocalDeliveryView(input2);
						break;
					}
					case 3: {//checkbox
						final View v = inflater.inflate(R.layout.ui_checkbox, null);
						final CheckBox checkBox = v.findViewById(R.id.ui_checkbox);
						TextView checkBoxText = v.findViewById(R.id.ui_checkbox_textView);
						RelativeLayout container = v.findViewById(R.id.ui_checkbox_relative);
						checkBoxText.setText(Html.fromHtml(input2.getLabel()));
						checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());
						if (!TextUtils.isEmpty(input2.getValue())) {
							checkBox.setChecked(true);
						}
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if(!TextUtils.isEmpty(input2.getDefault_values())){
										input2.setValue(input2.getDefault_values());
									} else {
										input2.setValue("DO_NOT_TRACK");
									}
								} else {
									input2.setValue("");
								}
							}
						});
						checkBoxText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkBox.setChecked(!checkBox.isChecked());
							}
						});
						view = v;
						break;
					}
					case 1: {//text
						TextView tv = new TextView(activity);
						LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						tvLp.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10),
								(int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
						tv.setLayoutParams(tvLp);
						tv.setText(Html.fromHtml(input2.getLabel()));
						int max = (int) input2.getDetailsObject();
						if (max > 0) {
							setExpandableText(tv, max, getString(R.string.view_more), input2.getLabel(), max);
						}
						view = tv;
					}


				}

				if (view != null) {
					view.setTag(input2);
					formContainer.addView(view);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}




	private static boolean isSameOrigin(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getPort() == base.getPort();
	}

	public void buildWebviewIntegrations() {
		belowTotalContainer.removeAllViews();
		aboveTotalContainer.removeAllViews();
		try {
			for (int i = 0; i < bottomIntegrations.size(); i++) {
				IntegrationsModel integration = bottomIntegrations.get(i);
				String Type = integration.getType();

				int caseSwitch = -1;
				switch (Type) {
					case "webview":
						caseSwitch = 0;
						break;
					default:
						break;
				}
				View view = null;
				switch (caseSwitch) {
					case 0: {
						final View v = inflater.inflate(R.layout.webview_integrations, null);
						final DotProgressBar progressBarWeb = v.findViewById(R.id.webview_1_progressBar);
						final WebView webView = v.findViewById(R.id.webview_1_webview);
						progressBarWeb.setVisibility(View.GONE);
						webView.setWebViewClient(new WebViewClient());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
						String version = !TextUtils.isEmpty(integration.getVersion()) ? integration.getVersion() : "";
						String data = "";
						if(!TextUtils.isEmpty(integration.getIntegration_id())) {
							data = preferences.getString("cart_webviews" + integration.getIntegration_id() + version, "");
						}
						if(TextUtils.isEmpty(data)) {
							webView.loadUrl(integration.getValue());
						} else {
							webView.loadDataWithBaseURL(integration.getValue(), data, "text/html; charset=UTF-8", null, null);
						}
						ArrayList<ObserverModel> observerModels = integration.getObserverModelArrayList();

						JSONObject subscches = new JSONObject();
						if (observerModels != null && observerModels.size() > 0 && !integrationList.contains(integration)) {
							integrationList.add(integration);
						}
						integration.setDetailsObject(v);
						if(integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
							if (integrationIds.contains(integration.getIntegration_id())) {
								continueButton.setVisibility(View.GONE);
								completionStates.put(integration.getIntegration_id(), false);
							}
						}
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								sendEventToIntegrations("onload");
								if(integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
									if (integrationIds.contains(integration.getIntegration_id())) {
										completionStates.put(integration.getIntegration_id(), true);
										updateProceedButton();
									}
								}
							}

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (isSameOrigin(url, integration.getValue())) {
									return false;
								}
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									view.getContext().startActivity(intent);
								} catch (Exception e) {
									e.getMessage();
								}
								return true;
							}
						});
						view = v;
						break;
					}
				}

				if (view != null) {
					if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
						view.setTag(integration);
						aboveTotalContainer.setVisibility(View.VISIBLE);
						aboveTotalContainer.addView(view);
					} else {
						view.setTag(integration);
						belowTotalContainer.setVisibility(View.VISIBLE);
						belowTotalContainer.addView(view);
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
