package com.zalvevik.app713744883.fragments;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;

// Cart page fragment: sets up the cart views, loads the cart configuration and shows the
// cart items and order details.
public class CartFragment3 extends BaseFragment {
	//Cart views
	private LayoutInflater inflater = null;
	private View contentView = null;
	private View integrationsView = null;
	private View footerView = null;
	private View footerView2 = null;
	private LinearLayout orderDetailsContainer;
	private RecyclerView cartRecycler = null;
	private FragmentCommunication cartController;
	private CartManager cartHelper;
	private Messenger messenger;
	private Button continueButton;
	private boolean allowOutOfStock;
	private Utility utility;
	private String cartMessageColor;
	private String cartLabel;

	/*to load the cart products*/
	private ArrayList<ShoppingCartItem> cartItems = null;
	private ArrayList<OrderDetailsItemModel> orderDetailsItems;
	private AppInfoHelper cartDataHelper;
	private CartAdapter cartAdapter = null;
	private HashMap<String, Boolean> completionStates;
	private HashMap<String, String> checkoutBehaviourParams;
	private CartItemClickListener itemClickListener2 = null;
	private PlaceOrderClickListener placeOrderListener = null;
	private final int lineItemLimit = 10;
	private final int gridSpanCount = 2;
	private boolean editMode;
	private RelativeLayout couponProgressLayout;
	private HashMap<String, String> itemMessages;

	/*layout details*/
	private RelativeLayout favoriteLayout;
	private RelativeLayout integrationMainLayout;
	private int selectedIndex = -1;
	float touchStartX = 0;
	float paymentAmount = 0;
	float discountAmount = 0;
	private Bundle argsBundle;

	private boolean isInContainer;

	private LinearLayout deliveryContainer;
	private LinearLayout formContainer;
	private LinearLayout aboveTotalContainer;
	private LinearLayout belowTotalContainer;
	private ArrayList<IntegrationsModel> integrationList;
	private TextView integrationDetailsText;
	private DotProgressBar progressBar = null;
	private ProgressDialog progressDialog = null;
	private boolean allInStock;
	private String cartValidity = "";
	private String cartType;
	private String syncToken;
	private boolean fetchProductsOnLoad;
	private boolean isDataLoaded = false;

	private RelativeLayout couponLayout;
	private RelativeLayout giftCardLayout;
	private RelativeLayout appliedCouponView;
	private TextView couponCodeText;
	private TextView appliedCouponCodeText;
	private TextView couponStatusText;
	private ImageView couponSelectImage;
	private FlowLayout giftCardFlowLayout;
	private ArrayList<IntegrationsModel> integrations;
	private ArrayList<IntegrationsModel> footerIntegrations;
	private ArrayList<IntegrationsModel> bottomIntegrations;
	private ArrayList<String> integrationIds;
	private ImageConfigModel imageConfig;
	private static boolean sInitialized = true;//setting it true for this fragment
	private final String recyclerStateKey = "recycler_state";
	private static Bundle stateBundle;
	/**
	 * Created with the fragment, so it exists before onCreateView registers it.
	 */
	private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			renderIntegrations();
		}
	};

	public CartFragment3() {
		isDataLoaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.log("CarPg-onCreateView");
		// The host activity must implement FragmentCommunication, or this cast throws.
		cartController = (FragmentCommunication) getActivity();
		Bundle dataBundle = this.getArguments();
		// Carts default to "primary". getArguments() is dereferenced directly here, so this
		// fragment must be created with arguments.
		cartType = "primary";//setting default value to primary
		if (dataBundle.containsKey("typeOfCart"))
			cartType = dataBundle.getString("typeOfCart");
		if (dataBundle.containsKey("page_position")) {
			selectedIndex = dataBundle.getInt("page_position");
		}
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
			isInContainer = bundle.getBoolean("is_MainActivityContainer", false);
		}
		this.inflater = inflater;
		contentView = inflater.inflate(R.layout.shopping_cart_page_36, null);
		utility =  Utility.getInstance(context.getApplicationContext());
		cartDataHelper = AppInfoHelper.getInstance();
		cartRecycler = (RecyclerView) contentView.findViewById(R.id.layout_shopping_cart_items);
		continueButton = (Button) contentView.findViewById(R.id.btn_place_order);
		// Span count 1 gives a single column even though a grid layout manager is used.
		cartRecycler.setLayoutManager(new PAGridLayoutManager(context, 1));
		// Inflating against cartRecycler with attach set to false gives the footer the recycler's
		// layout params without adding it to the recycler.
		footerView2 = inflater.inflate(R.layout.shopping_cart_footer_42, cartRecycler, false);
		integrationsView = (View)inflater.inflate(R.layout.shopping_cart_integrations_36, cartRecycler, false);
		integrationList = new ArrayList<>();
		couponLayout = (RelativeLayout)footerView2.findViewById(R.id.layout_coupon_code);
		giftCardFlowLayout = (FlowLayout)footerView2.findViewById(R.id.payment_options_gift_card_flow_layout);
		appliedCouponView = (RelativeLayout)footerView2.findViewById(R.id.shopping_cart_applied_coupon_view);
		couponCodeText = (TextView)footerView2.findViewById(R.id.txtview_couponcode);
		appliedCouponCodeText = (TextView)footerView2.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
		couponStatusText = (TextView)footerView2.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
		couponSelectImage = (ImageView) footerView2.findViewById(R.id.img_coupon_select);
		couponSelectImage.setColorFilter(ContextCompat.getColor(context, R.color.light_gray_text_color));
		giftCardLayout = (RelativeLayout)footerView2.findViewById(R.id.layout_gift_card);
		// Read from the tag_shopify_currency preference; false when the preference is not set.
		fetchProductsOnLoad = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
		couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coupon dialog opens only while AppSession.accessToken is empty.
				if(TextUtils.isEmpty(AppSession.accessToken))
					showApplyCouponDialog();
			}
		});
		giftCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiftCouponDialog();
			}
		});
		couponSelectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
			}
		});
		favoriteLayout = (RelativeLayout) footerView2.findViewById(R.id.shopping_cart_faviorite_view);
		orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
		deliveryContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
		// itemClickListener is a field initializer, so it is already set when this runs.
		favoriteLayout.setOnClickListener(itemClickListener);
		formContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
		integrationMainLayout = (RelativeLayout)integrationsView.findViewById(R.id.shopping_cart_integration_main_relative);
		integrationDetailsText = (TextView)integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);
		aboveTotalContainer = (LinearLayout) contentView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
		footerView = (View) contentView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
		belowTotalContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
		progressDialog = new ProgressDialog(context);
		progressBar = (DotProgressBar) contentView.findViewById(R.id.cart_progressBar);
		progressBar.bringToFront();
		couponProgressLayout = (RelativeLayout) contentView.findViewById(R.id.product_details_transparent_view);
		//consumes taps so the views beneath the overlay stay untouched
		this.couponProgressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		completionStates = new HashMap<String, Boolean>();
		checkoutBehaviourParams = new HashMap<String, String>();
		itemMessages = new HashMap<String, String>();
		loadSyncToken();
		cartHelper = CartManager.getInstance(context);
		messenger = new Messenger(new CartMessageHandler());
		orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
		itemClickListener2 = new CartItemClickListener();
		placeOrderListener = new PlaceOrderClickListener();
		try {
			// Matches the host by simple class name, ignoring case. Any failure while registering
			// or tracking is reported, not thrown, so the view is still returned.
			if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
				((MainActivityContainer) getActivity()).setCurrentFragment(this);
				trackScreen();
			}
		}catch (Exception e) {
			new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE,
					ErrorConstants.ERROR_CODE, this.getClass().getSimpleName()).execute();
		}
		/*set image configuration details*/
		if(AppSession.sessionData.getImageConfigModel()!= null){
			this.imageConfig = AppSession.sessionData.getImageConfigModel();
		}
		// Every "limespot_apicall_broadcast" local broadcast re-renders the footer integrations.
		LocalBroadcastManager.getInstance(context).registerReceiver(cartUpdateReceiver,
				new IntentFilter("limespot_apicall_broadcast"));
		fetchCartConfig();
		analyticsTracker.logScreen(getString(R.string.tag_analytics_cart), getActivity());
		return contentView;
	}

	private void fetchCartConfig(){
		new GetConfigHandler(context, getString(R.string.cart), new JSONObject())
				.sendRequest().a(io.a.a.b.a_2.a())
				.b(io.a.i.a_2.b())
				.a(new io.a.f.a_2() {
					@Override
					public void onComplete() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Object obj) {
						handleConfig((ConfigModel) obj);
					}

					public void handleConfig(ConfigModel config) {
						// The config can arrive after the fragment is detached, so nothing is
						// touched unless it is still added. The cart list is refreshed before any
						// config section is read.
						if (isAdded()) {
							refreshCartItems();
							JSONObject couponObject = new JSONObject();
							if (config.object3 != null) {
								try {
									couponObject = (JSONObject) config.object3;
									// Both flags default to false. If reading the first throws,
									// the inner catch skips the second, and both sections stay as
									// laid out.
									boolean includeDisCntCpns = false, isGiftCards = false;
									try {
										if (couponObject.has(getString(R.string.has_discount_coupon))) { //from config
											includeDisCntCpns = couponObject.getBoolean(getString(R.string.has_discount_coupon));
										}
										if (couponObject.has(getString(R.string.has_gift_card))) { //from config
											isGiftCards = couponObject.getBoolean(getString(R.string.has_gift_card));
										}
									}catch (Exception e){

									}
									try {
										// When either offer is enabled, the discount summary and
										// gift card row are shown. The coupon row appears only for
										// discount coupons; otherwise it and its divider are
										// hidden.
										if (includeDisCntCpns || isGiftCards) {
											RelativeLayout discntLayout = (RelativeLayout) footerView2.findViewById(R.id.summary_discount_relativeLayout);
											TextView offersDivider = (TextView) footerView2.findViewById(R.id.offers_divider);
											discntLayout.setVisibility(View.VISIBLE);
											updateDiscountView();
											giftCardLayout.setVisibility(View.VISIBLE);
											if (includeDisCntCpns) {
												couponLayout.setVisibility(View.VISIBLE);
											} else {
												couponLayout.setVisibility(View.GONE);
												offersDivider.setVisibility(View.GONE);
											}
										}

										// The ids arrive as a string holding a JSON array.
										// integrationIds is replaced only when that array is
										// non-empty, so an empty array keeps the previous list.
										if (couponObject.has("restricted_action_ids")) {
											String ids = couponObject.getString("restricted_action_ids");
											JSONArray array = new JSONArray(ids);
											if (array.length() > 0) {
												integrationIds = new ArrayList<>();
												for (int i = 0; i < array.length(); i++) {
													integrationIds.add(array.getString(i));
												}
											}
										}
									}catch (Exception e){

									}

								} catch (Exception e) {
									// A failed cast or read leaves an empty object, so the title
									// lookup below finds nothing.
									couponObject = new JSONObject();
								}
							}

							if (config.object2 != null) {
								integrations = (ArrayList<IntegrationsModel>) config.object2;
								// The title from the coupon object is shown only when there are
								// cart integrations to go with it.
								if (integrations != null && integrations.size() > 0) {
									if (couponObject.has(getString(R.string.title))) {
										try {
											integrationDetailsText.setText(couponObject.getString(getString(R.string.title)));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										integrationDetailsText.setVisibility(View.VISIBLE);
									}
									formContainer.setVisibility(View.VISIBLE);
									buildFormFields();
								} else {
									formContainer.setVisibility(View.GONE);
									integrationMainLayout.setVisibility(View.GONE);
								}
							} else {
								integrationMainLayout.setVisibility(View.GONE);
							}

							// A null section leaves its container's visibility as laid out. Only
							// an empty list hides it.
							if (config.object1 != null) {
								footerIntegrations = (ArrayList<IntegrationsModel>) config.object1;
								if (footerIntegrations != null && footerIntegrations.size() > 0) {
									deliveryContainer.setVisibility(View.VISIBLE);
									renderIntegrations();
								} else {
									deliveryContainer.setVisibility(View.GONE);
								}
							}
							if (config.object4 != null) {
								bottomIntegrations = (ArrayList<IntegrationsModel>) config.object4;
								if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
									aboveTotalContainer.setVisibility(View.VISIBLE);
									buildWebviewIntegrations();
								} else {
									aboveTotalContainer.setVisibility(View.GONE);
								}
							}
						}
					}
				});
	}

	private void refreshCartItems(){
		//display cart items in list
		cartItems = getCartItems();
		if(cartItems != null && cartItems.size()>0)
		{
			cartAdapter = new CartAdapter();
			cartRecycler.setAdapter(cartAdapter);
			cartRecycler.setVisibility(View.VISIBLE);
			displayOrderDetails();
			// Runs after setAdapter, so the state saved in onPause applies to the newly built
			// list.
			restoreRecyclerState();
		}
		else
		{
			// With no items, the previous adapter is told the list is now empty so stale rows
			// disappear.
			showEmptyCart();
			try {
				cartItems.clear();
				if (cartAdapter != null) {
					cartAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only items whose product type is null are listed; an item with any product type set is left
	 * out of the cart page. A new list is returned, so clearing it later never touches the
	 * CartManager's own list.
	 */
	public ArrayList<ShoppingCartItem> getCartItems()
	{
		ArrayList<ShoppingCartItem> tempList = cartHelper.getAllCartItems();
		ArrayList<ShoppingCartItem> itemsList = new ArrayList<ShoppingCartItem>();
		for (int i=0;i<tempList.size();i++)
		{
			if(tempList.get(i).getProduct().getProduct_type()==null) {
				itemsList.add(tempList.get(i));
			}

		}
		return itemsList;
	}

	public void trackScreen() {
		sendAnalyticsEvent();
	}

	private void sendAnalyticsEvent() {
		try {
			JSONObject event = new JSONObject();
			String tagName = getString(R.string.tag_analytics_cart);
			event.put(getString(R.string.tag_analytics_feature_name), tagName);
			event.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
			HashMap<String, Object> macroParams = new HashMap<>();
			macroParams.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
			analyticsTracker.logEvent(macroParams, event);
		} catch (Exception e) {
			// Failures here are reported with the app id and never reach the caller.
			new ErrorReportTask(getActivity(), e, AppSession.sessionData.getApp_id(), "",
					this.getClass().getSimpleName()).execute();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		AppLogger.log("CarPg-onPause");
		// Saved here so that refreshCartItems can restore the list position when the page comes
		// back.
		saveRecyclerState();
	}
	@Override
	public void onResume() {
		super.onResume();
		AppLogger.log("CarPg-onResume");
		// Clears the pending menu selection when it points at the cart, so opening the cart
		// consumes it.
		if(MainMenuTypeThree.menuPositionSelected == true&&MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))){
			MainMenuTypeThree.selectedFeatureId = "";
		}
		// After refreshing, order details are requested from the host with reply id 34. The answer
		// comes back through messenger.
		refreshCart();
		Bundle requestData = new Bundle();
		requestData.putString("TAG",getResources().getString(R.string.cart_order_details));
		requestActivityData(34, requestData);
	}

	private void displayOrderDetails(){
		AppLogger.log("CarPg-displayOrderDetails");
		// An empty order details list shows the empty cart view instead of totals.
		if(orderDetailsItems != null){
			if(orderDetailsItems.size() == 0 ){
				showEmptyCart();
			}else{
				//display order details
				orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
				orderDetailsContainer.removeAllViews();
				paymentAmount = 0;
				// paymentAmount is reset to 0 just above, so repeated calls don't stack totals.
				// Items marked isAdd are added and the rest subtracted. For example, a subtotal of
				// 50 (add), a discount of 5 (not add) and shipping of 0 (add) give 45.
				for(int i = 0; i < orderDetailsItems.size(); i++){
					OrderDetailsItemModel itemModel = orderDetailsItems.get(i);
					View orderDetailsItemLayout = inflater.inflate(R.layout.order_details_item, null);
					TextView itemNameView = (TextView) orderDetailsItemLayout.findViewById(R.id.order_details_item_name_textview);
					TextView itemValueView = (TextView) orderDetailsItemLayout.findViewById(R.id.order_details_item_value_textview);
					String itemNameStr = itemModel.getName();
					float itemAmount = itemModel.getAmount();
					itemNameView.setText(itemNameStr);
					// A shipping line whose name matches case-insensitively and whose amount is
					// exactly 0 shows the "free" label in green instead of a formatted price.
					if(itemNameStr.equalsIgnoreCase(getString(R.string.shipping_charges)) && itemAmount == 0){
                        itemValueView.setText(getString(R.string.label_free));
                        itemValueView.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        itemValueView.setText(analyticsTracker.formatPrice(String.valueOf(itemModel.getAmount())));
                    }
					//get payment total;
					if(itemModel.isAdd())
						paymentAmount = paymentAmount + itemModel.getAmount();
					else
						paymentAmount = paymentAmount - itemModel.getAmount();
					orderDetailsContainer.addView(orderDetailsItemLayout);
				}
				//displaying edit total
				TextView editTotalValueTV = (TextView) footerView2.findViewById(R.id.txt_edit_total_value);
				editTotalValueTV.setText(analyticsTracker.formatPrice(String.valueOf(paymentAmount)));
				// Called after paymentAmount is summed, so the totals show the fresh amount.
				updateTotals();
			}
		}
	}

	private void updateTotals()
	{
		//display total;
		TextView itemCountTv = (TextView) contentView.findViewById(R.id.txtview_item_count);
		TextView totalAmountTV = (TextView) contentView.findViewById(R.id.txtview_total);
		//get item count in cart
		int qauntity = 0;

		// This counts units, not lines. Two lines with quantities 3 and 1 show 4. cartItems must
		// already be loaded here.
		for(int i=0;i<cartItems.size();i++)
		{
			ShoppingCartItem cartItem = cartItems.get(i);
			qauntity = qauntity + cartItem.getQuantity();
		}

		String quantityStr = String.valueOf(qauntity);
		String quantityContent = String.format(context.getString(R.string.msg_items_count), quantityStr);
		// msg_items_count takes the unit count as a string.
		itemCountTv.setText(quantityContent);

		String totalStr = analyticsTracker.formatPrice(String.valueOf(paymentAmount));
		String totalContent = String.format(context.getString(R.string.msg_total_tems_count), totalStr);
		totalAmountTV.setText(totalContent);
		// The place-order listener is attached here, once totals have been shown.
		continueButton.setOnClickListener(placeOrderListener);
		RelativeLayout emptyCartLayout = (RelativeLayout)contentView.findViewById(R.id.layout_item_rupees);
		emptyCartLayout.setVisibility(View.GONE);
		cartRecycler.setVisibility(View.VISIBLE);
		RelativeLayout priceDetailsLayout = (RelativeLayout)footerView2.findViewById(R.id.layout_price_details);
		priceDetailsLayout.setVisibility(View.VISIBLE);
		RelativeLayout placeOrderLayout = (RelativeLayout)contentView.findViewById(R.id.layout_place_order);
		placeOrderLayout.setVisibility(View.VISIBLE);
		RelativeLayout emptyView = (RelativeLayout)contentView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
		emptyView.setVisibility(View.GONE);
	}
	/**
	 * Nothing is sent while detached. The host must be a BaseActivity.
	 */
	public void requestActivityData(int replyId,Bundle extras){
		//send to base and get replies via messenger
		if(getActivity() != null)
			((BaseActivity) getActivity()).requestData(replyId, extras, messenger);
	}

	private void handleReply(Message msg){
		try {
			msg.getData().getBoolean("REQUEST_STATUS");
		} catch (Exception e) {
			new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE,
					ErrorConstants.ERROR_CODE, cartController.getClass().getSimpleName()).execute();
		}
	}

	
	//opens the favorites screen
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				AppLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
				JSONObject jsonData = new JSONObject();
				jsonData.put("feature_name",getString(R.string.label_favorite));
				jsonData.put("container_id","6");
				// Opens the favorites feature in a MainActivityContainer and carries the current
				// payment total along.
				Intent favIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
				favIntent.putExtra("payment_amount",paymentAmount);
				favIntent.putExtra("feature_details",jsonData.toString());
				startActivity(favIntent);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}catch (Exception e) {
				new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
						ErrorConstants.ERROR_CODE, this.getClass().getSimpleName()).execute();
			}
		}
	};

	//Listener that opens the detail dialog of a cart item
	class CartItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//Get item position and display the item dialog
			Integer pos = (Integer) v.getTag();
			if(pos != null && pos >= 0)
				new CartItemDialog(CartFragment3.this, pos).show();
		}
	}

	class PlaceOrderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AppLogger.log("CarPg-PlaceOrderClickListener-onClick");
			boolean validationStatus = true;
			// Integration fields are checked only when the cart config supplied integrations.
			// Stock is checked only after they pass.
			if(integrations != null && integrations.size() > 0){
				validationStatus = validateIntegrationFields();
				/*if the integration fields failed to validate then scroll to them*/
				if(!validationStatus){
					// The position passed is cartItems.size() + 1, e.g. 4 for three cart items.
					cartRecycler.c(cartItems.size() + 1);
				}
			}
			if(validationStatus){
				if(!hasOutOfStockItems()){
					logCartSummary();
					// The overlay goes transparent but still swallows taps through its empty
					// listener while the cart is validated.
					progressBar.setVisibility(View.VISIBLE);
					couponProgressLayout.setVisibility(View.VISIBLE);
					couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
					validateCart();
				}else {
					showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
				}
			}
		}
	}

}
