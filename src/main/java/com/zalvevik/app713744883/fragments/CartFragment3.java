/*
 * Shopping cart screen: it lists the cart lines, totals the order-detail rows, handles coupon and
 * gift-card entry, embeds configurable integrations (form fields, web views, recommendation rows
 * and hooks) and drives the place-order flow. Requests go out through sendRequest to the host
 * BaseActivity, and replies come back as Messages that CartMessageHandler routes by code to one
 * handle method each. Most handlers end by sending the next request, so loading the cart is a
 * chain: refreshCart sends 9, handleCartResponse2 sends 27, and handleCartItemsResponse draws the
 * order details and lines. The config fetched in onCreateView decides which coupon, form, footer
 * and web-view sections appear, and fills the integration lists that the renderers and the
 * place-order check read later. Integrations named in integrationIds keep the continue button
 * hidden until completionStates marks each of them done, and pages talk back through CartJsBridge.
 */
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
import android.net.Uri;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.google.android.material.textfield.TextInputLayout;
import privaza.android.baselib.model.ObserverModel;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.DatePicker;
import ecommerce.plobalapps.shopify.checkout.hooks.HookRequestTask;
import ecommerce.plobalapps.shopify.tasks.limespot.LimespotTask;
import ecommerce.plobalapps.shopify.checkout.nosto.NostoRecommendationsTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Calendar;
import java.util.GregorianCalendar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.DebugLog;
import android.text.SpannableString;
import android.webkit.ValueCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.zalvevik.app713744883.common.CartDataBuilder;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.data.coupon.ApplyCouponRequest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductOptions;
import android.app.Dialog;
import android.text.Spannable;
import android.view.Window;
import android.webkit.JavascriptInterface;
import ecommerce.plobalapps.shopify.checkout.GiftCardApplier;
import privaza.android.baselib.callbacks.TaskCallback;
import android.graphics.Paint;
import android.os.Handler;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;

// Cart page fragment: sets up the cart views, loads the cart configuration and shows the
// cart items and order details.
public class CartFragment3 extends BaseFragment {
	//Cart views
	private LayoutInflater inflater = null;
	/**
	 * Root of the inflated cart layout. The totals, the place-order bar, the empty state and the
	 * progress overlay are all looked up from it, so every method that touches them depends on
	 * onCreateView having run first.
	 */
	private View contentView = null;
	/**
	 * Form-field section, inflated once against the recycler for its layout params but not
	 * attached. The adapter hands this same instance to its single type-3 row, so the fields built
	 * into it survive rebinds.
	 */
	private View integrationsView = null;
	/**
	 * Border view found in the main layout under the top-integration container.
	 */
	private View footerView = null;
	/**
	 * Order-summary footer, inflated once and reused as the adapter's type-2 row. The coupon,
	 * gift-card, price-details and footer-integration views are all found inside it in
	 * onCreateView, so they exist before the recycler ever binds that row.
	 */
	private View footerView2 = null;
	/**
	 * Container for the order-detail rows. displayOrderDetails refills it, and DetailsViewHolder
	 * reassigns it to the same view inside footerView2.
	 */
	private LinearLayout orderDetailsContainer;
	/**
	 * Main list. Its rows are the cart lines followed by the summary, form and optional message
	 * rows supplied by CartAdapter.
	 */
	private RecyclerView cartRecycler = null;
	/**
	 * Host activity cast to FragmentCommunication in onCreateView. The empty-cart button and the
	 * delete reply call back into it.
	 */
	private FragmentCommunication cartController;
	/**
	 * Cart manager singleton. It is the source of the displayed lines, and handleCartResponse2
	 * removes deleted indexes from it.
	 */
	private CartManager cartHelper;
	/**
	 * Reply channel passed with every sendRequest. Its handler is created in onCreateView, so
	 * replies are handled on the main thread.
	 */
	private Messenger messenger;
	private Button continueButton;
	/**
	 * Set by onActivityResult when a checkout or login result returns a list of invalid lines.
	 * While it is set, every bound row is drawn as out of stock.
	 */
	private boolean allowOutOfStock;
	private Utility utility;
	/**
	 * Colour for the bottom message row. CartJsBridge.setMessage sets it for position bottom, and
	 * a value Color.parseColor rejects is skipped when the row is bound.
	 */
	private String cartMessageColor;
	/**
	 * Text for the trailing message row. When it is non-empty the adapter adds a fourth row type
	 * after the form row.
	 */
	private String cartLabel;

	/*to load the cart products*/
	private ArrayList<ShoppingCartItem> cartItems = null;
	/**
	 * Order-detail rows from the last reply to request 27. Each row is added to or subtracted from
	 * the total according to its isAdd flag.
	 */
	private ArrayList<OrderDetailsItemModel> orderDetailsItems;
	/**
	 * Helper used by refreshProductList to load full product details for recommendation rows.
	 */
	private AppInfoHelper cartDataHelper;
	/**
	 * Current list adapter. refreshCartItems and handleCartList replace it with a new instance,
	 * and other paths only call setItems or notifyDataSetChanged on it.
	 */
	private CartAdapter cartAdapter = null;
	/**
	 * Maps each integration id from integrationIds to whether that integration has finished. An id
	 * is put as false when its view or hook starts and set to true when it reports;
	 * updateProceedButton shows the continue button only if every entry is true.
	 */
	private HashMap<String, Boolean> completionStates;
	/**
	 * Holds the params of a setCheckoutBehaviourWithAddress hook action, as JSON text under that
	 * action name. When present, it is sent as the hooks extra to the checkout, login and guest
	 * screens.
	 */
	private HashMap<String, String> checkoutBehaviourParams;
	private CartItemClickListener itemClickListener2 = null;
	/**
	 * Attached to the continue button only by updateTotals, so the button does nothing until order
	 * details or a validation list have been drawn.
	 */
	private PlaceOrderClickListener placeOrderListener = null;
	private final int lineItemLimit = 10;
	private final int gridSpanCount = 2;
	/**
	 * Set by setCartBusy and cleared by refreshCart. While it is true, line rows show their remove
	 * button and hide the product image.
	 */
	private boolean editMode;
	/**
	 * Full-screen overlay shown together with the progress bar. A transparent background keeps the
	 * list visible underneath; the white one used by refreshCart hides it.
	 */
	private RelativeLayout couponProgressLayout;
	/**
	 * Per-line messages sent through CartJsBridge.setMessage, keyed by line item unique id. Each
	 * value is JSON text with message and an optional color, read when the line's row is bound.
	 */
	private HashMap<String, String> itemMessages;

	/*layout details*/
	private RelativeLayout favoriteLayout;
	/**
	 * Whole form-section wrapper inside integrationsView. fetchCartConfig hides it when the config
	 * has no form integrations.
	 */
	private RelativeLayout integrationMainLayout;
	/**
	 * Page position taken from the page_position argument; stays -1 when that argument is absent.
	 */
	private int selectedIndex = -1;
	float touchStartX = 0;
	/**
	 * Order total recomputed by displayOrderDetails from the order-detail rows. It is passed as
	 * payment_amount to the favourites, login and checkout screens and rounded for analytics.
	 */
	float paymentAmount = 0;
	float discountAmount = 0;
	/**
	 * Holds the stock flag and the displayed lines for saveStateToBundle. onActivityCreated
	 * replaces it with the saved instance state, which is null on a first creation.
	 */
	private Bundle argsBundle;

	/**
	 * True when the arguments say the fragment sits in MainActivityContainer. The empty-cart
	 * button then finishes the activity instead of switching to the home tab.
	 */
	private boolean isInContainer;

	/**
	 * Footer integration container inside footerView2. renderIntegrations fills it, and rows whose
	 * recommendations fail are removed from it.
	 */
	private LinearLayout deliveryContainer;
	/**
	 * Holds the form fields built by buildFormFields. validateIntegrationFields walks its children
	 * in order.
	 */
	private LinearLayout formContainer;
	/**
	 * Web-view integrations positioned above the total go here; also toggled by fetchCartConfig
	 * and refreshCart.
	 */
	private LinearLayout aboveTotalContainer;
	/**
	 * Web-view integrations with any other position go here, inside footerView2.
	 */
	private LinearLayout belowTotalContainer;
	/**
	 * Integrations that have observer models, notified by sendEventToIntegrations. Entries are
	 * added without duplicates when their web views are built or when a hook returns a
	 * checkout-behaviour action, and removed when that action goes away.
	 */
	private ArrayList<IntegrationsModel> integrationList;
	private TextView integrationDetailsText;
	private DotProgressBar progressBar = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set to true by handleCartList and by the CartAdapter(boolean) constructor. Binding a row
	 * whose variant passes the stock test sets it to false.
	 */
	private boolean allInStock;
	/**
	 * Last cartValid answer from a validate reply; only the text true continues to checkout.
	 */
	private String cartValidity = "";
	/**
	 * Which kind of host shows the cart. It defaults to primary and is overridden by the
	 * typeOfCart argument; the empty-cart button uses it to choose between switching tabs and
	 * finishing the activity.
	 */
	private String cartType;
	/**
	 * Token read by loadSyncToken. When non-empty it is sent as the sync extra with list and
	 * validate requests.
	 */
	private String syncToken;
	/**
	 * Boolean preference read in onCreateView. When true, recommendation rows reload full product
	 * details after their adapter is set.
	 */
	private boolean fetchProductsOnLoad;
	/**
	 * True while a list request from refreshCart is unanswered. Reply 9 clears it, whether or not
	 * the fragment is still attached.
	 */
	private boolean isDataLoaded = false;

	/**
	 * Coupon entry row inside footerView2, shown only when the config enables discount coupons.
	 */
	private RelativeLayout couponLayout;
	/**
	 * Gift-card entry row, shown when the config enables coupons or gift cards.
	 */
	private RelativeLayout giftCardLayout;
	private RelativeLayout appliedCouponView;
	private TextView couponCodeText;
	private TextView appliedCouponCodeText;
	private TextView couponStatusText;
	private ImageView couponSelectImage;
	/**
	 * Chips of applied gift cards plus an add chip, rebuilt by refreshGiftCards.
	 */
	private FlowLayout giftCardFlowLayout;
	/**
	 * Form integrations from the config. They are built into formContainer, checked before
	 * ordering and sent along to checkout screens.
	 */
	private ArrayList<IntegrationsModel> integrations;
	/**
	 * Footer integrations from the config, rendered by renderIntegrations whenever the cart has
	 * lines.
	 */
	private ArrayList<IntegrationsModel> footerIntegrations;
	/**
	 * Web-view integrations from the config, rendered by buildWebviewIntegrations above or below
	 * the total.
	 */
	private ArrayList<IntegrationsModel> bottomIntegrations;
	/**
	 * Ids taken from the config's restricted_action_ids. Integrations in this list keep the
	 * continue button hidden until they report completion; the field stays null when the config
	 * has none.
	 */
	private ArrayList<String> integrationIds;
	/**
	 * Image shape from the session. The values square and vertical change the size computed for
	 * cart line rows in onCreateViewHolder.
	 */
	private ImageConfigModel imageConfig;
	private static boolean sInitialized = true;//setting it true for this fragment
	private final String recyclerStateKey = "recycler_state";
	private static Bundle stateBundle;
	/**
	 * Rebuilds the footer integrations when the local broadcast registered in onCreateView
	 * arrives. renderIntegrations sends that broadcast after its token fetch succeeds, so rows
	 * skipped while the token was missing get built again.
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
		cartController = (FragmentCommunication) getActivity();
		// Arguments must be set before the fragment is shown. typeOfCart overrides the primary
		// default and page_position fills selectedIndex.
		Bundle dataBundle = this.getArguments();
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
		// Inflated without a parent; this is the view the method returns.
		contentView = inflater.inflate(R.layout.shopping_cart_page_36, null);
		utility =  Utility.getInstance(activity.getApplicationContext());
		cartDataHelper = AppInfoHelper.getInstance();
		cartRecycler = (RecyclerView) contentView.findViewById(R.id.layout_shopping_cart_items);
		continueButton = (Button) contentView.findViewById(R.id.btn_place_order);
		// A one-column grid, so every row takes the full width.
		cartRecycler.setLayoutManager(new PAGridLayoutManager(activity, 1));
		// Inflated against the recycler only for its layout params. The adapter attaches this view
		// later as the summary row.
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
		// Tints the remove-coupon icon grey so it matches the secondary text.
		couponSelectImage.setColorFilter(ContextCompat.getColor(activity, R.color.light_gray_text_color));
		giftCardLayout = (RelativeLayout)footerView2.findViewById(R.id.layout_gift_card);
		// Read once here. A change to the preference takes effect only on the next onCreateView.
		fetchProductsOnLoad = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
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
				// Tapping the applied-coupon icon asks for confirmation before
				// AppSession.couponCode is cleared.
				showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
			}
		});
		favoriteLayout = (RelativeLayout) footerView2.findViewById(R.id.shopping_cart_faviorite_view);
		orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
		deliveryContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
		// DetailsViewHolder later hides this favourites entry when the summary row is created.
		favoriteLayout.setOnClickListener(itemClickListener);
		formContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
		integrationMainLayout = (RelativeLayout)integrationsView.findViewById(R.id.shopping_cart_integration_main_relative);
		integrationDetailsText = (TextView)integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);
		aboveTotalContainer = (LinearLayout) contentView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
		footerView = (View) contentView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
		belowTotalContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
		progressDialog = new ProgressDialog(activity);
		progressBar = (DotProgressBar) contentView.findViewById(R.id.cart_progressBar);
		// Keeps the dot progress bar drawn above the overlay and the list.
		progressBar.bringToFront();
		couponProgressLayout = (RelativeLayout) contentView.findViewById(R.id.product_details_transparent_view);
		//consumes taps so the views beneath the overlay stay untouched
		this.couponProgressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		// Maps are created here, before the config and integration callbacks can write to them.
		completionStates = new HashMap<String, Boolean>();
		checkoutBehaviourParams = new HashMap<String, String>();
		itemMessages = new HashMap<String, String>();
		// Must run before refreshCart, which copies syncToken into the list request.
		loadSyncToken();
		cartHelper = CartManager.getInstance(activity);
		messenger = new Messenger(new CartMessageHandler());
		orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
		itemClickListener2 = new CartItemClickListener();
		placeOrderListener = new PlaceOrderClickListener();
		try {
			// Only a MainActivityContainer host is told about this fragment and triggers screen
			// tracking here. Any failure is reported instead of being thrown.
			if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
				((MainActivityContainer) getActivity()).setCurrentFragment(this);
				trackScreen();
			}
		}catch (Exception e) {
			new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE,
					ErrorConstants.ERROR_CODE, this.getClass().getSimpleName()).execute();
		}
		/*set image configuration details*/
		if(AppSession.sessionData.getImageConfigModel()!= null){
			this.imageConfig = AppSession.sessionData.getImageConfigModel();
		}
		// Registered here and unregistered in onDestroyView, so the receiver is only active while
		// the view exists.
		LocalBroadcastManager.getInstance(activity).registerReceiver(cartUpdateReceiver,
				new IntentFilter("limespot_apicall_broadcast"));
		// The config arrives asynchronously. Its callback refreshes the lines and shows the
		// configured sections, independently of the list request sent from onResume.
		fetchCartConfig();
		appUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
		return contentView;
	}

	private void fetchCartConfig(){
		// Requests the cart config on the io scheduler and applies it on the main thread. object3
		// carries coupon flags, a title and restricted ids; object2 carries the form integrations;
		// object1 the footer integrations; and object4 the web-view integrations. Errors and
		// completion are ignored, so a failed fetch leaves those sections as the layout defines
		// them.
		new GetConfigHandler(activity, getString(R.string.cart), new JSONObject())
				.sendRequest().observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new io.reactivex.observers.DisposableObserver() {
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
						// A config that arrives after the fragment is detached is dropped.
						if (isAdded()) {
							refreshCartItems();
							// Starts as an empty object so the title lookup further down still
							// works when object3 is null or cannot be read.
							JSONObject couponObject = new JSONObject();
							if (config.object3 != null) {
								try {
									couponObject = (JSONObject) config.object3;
									boolean includeDisCntCpns = false, isGiftCards = false;
									try {
										// A missing or non-boolean flag leaves both values false,
										// which keeps the discount, coupon and gift-card rows as
										// the layout has them.
										if (couponObject.has(getString(R.string.has_discount_coupon))) { //from config
											includeDisCntCpns = couponObject.getBoolean(getString(R.string.has_discount_coupon));
										}
										if (couponObject.has(getString(R.string.has_gift_card))) { //from config
											isGiftCards = couponObject.getBoolean(getString(R.string.has_gift_card));
										}
									}catch (Exception e){

									}
									try {
										// Either flag shows the discount section and the gift-card
										// row. Only the coupon flag shows the coupon row; without
										// it the divider is hidden too.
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

										// restricted_action_ids is a JSON array stored as a
										// string; for example the text ["7","9"] yields
										// integrationIds [7, 9]. An empty array leaves
										// integrationIds null, so no integration holds back the
										// continue button.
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
									// A cast failure falls back to an empty object, so the later
									// title check simply finds nothing.
									couponObject = new JSONObject();
								}
							}

							if (config.object2 != null) {
								integrations = (ArrayList<IntegrationsModel>) config.object2;
								// A non-empty form list shows the form, with the config title
								// above it when there is one, and builds the fields. An empty list
								// hides the whole form section.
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

							// object1 feeds the footer container. An empty list hides it, and a
							// null object1 leaves it untouched.
							if (config.object1 != null) {
								footerIntegrations = (ArrayList<IntegrationsModel>) config.object1;
								if (footerIntegrations != null && footerIntegrations.size() > 0) {
									deliveryContainer.setVisibility(View.VISIBLE);
									renderIntegrations();
								} else {
									deliveryContainer.setVisibility(View.GONE);
								}
							}
							// object4 feeds the web-view integrations. Both placement containers
							// are cleared and refilled by buildWebviewIntegrations.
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

	/**
	 * Reloads the displayed lines from the cart manager and installs a new adapter, then redraws
	 * the order details and reapplies the saved scroll position. With no lines it shows the empty
	 * state and redraws any existing adapter.
	 */
	private void refreshCartItems(){
		//display cart items in list
		cartItems = getCartItems();
		if(cartItems != null && cartItems.size()>0)
		{
			// A fresh adapter every time drops stale holders. restoreRecyclerState runs after it
			// so the scroll position survives the swap.
			cartAdapter = new CartAdapter();
			cartRecycler.setAdapter(cartAdapter);
			cartRecycler.setVisibility(View.VISIBLE);
			displayOrderDetails();
			restoreRecyclerState();
		}
		else
		{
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
	 * Copies the cart manager's lines, keeping only those whose product has no product type. Lines
	 * that parseCartItem builds from an item with a type field carry a product type, so they stay
	 * in the cart but are never listed. Always returns a new list.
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

	/**
	 * Public entry for screen tracking, called when the host is MainActivityContainer.
	 */
	public void trackScreen() {
		sendAnalyticsEvent();
	}

	/**
	 * Logs a screen event with the cart feature name and the platform macro. Failures are reported
	 * with the app id instead of being thrown.
	 */
	private void sendAnalyticsEvent() {
		try {
			JSONObject event = new JSONObject();
			String tagName = getString(R.string.tag_analytics_cart);
			event.put(getString(R.string.tag_analytics_feature_name), tagName);
			event.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
			HashMap<String, Object> macroParams = new HashMap<>();
			macroParams.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
			appUtils.logAnalyticsEvent(macroParams, event);
		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, AppSession.sessionData.getApp_id(), "",
					this.getClass().getSimpleName()).execute();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		AppLogger.log("CarPg-onPause");
		saveRecyclerState();
	}
	@Override
	public void onResume() {
		super.onResume();
		AppLogger.log("CarPg-onResume");
		// The selection is cleared only when the menu picked the cart feature, so a pending
		// selection for another feature is left alone.
		if(MainMenuTypeThree.menuPositionSelected == true&&MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))){
			MainMenuTypeThree.selectedFeatureId = "";
		}
		refreshCart();
		Bundle requestData = new Bundle();
		requestData.putString("TAG",getResources().getString(R.string.cart_order_details));
		sendRequest(34, requestData);
	}

	/**
	 * Rebuilds the order-detail rows and recomputes paymentAmount, adding rows flagged isAdd and
	 * subtracting the others. For example, subtotal 50 (add), discount 5 (subtract) and shipping 0
	 * (add) give 45, and the zero shipping row shows the free label in green. Empty details show
	 * the empty cart, and null details change nothing.
	 */
	private void displayOrderDetails(){
		AppLogger.log("CarPg-displayOrderDetails");
		if(orderDetailsItems != null){
			if(orderDetailsItems.size() == 0 ){
				showEmptyCart();
			}else{
				//display order details
				orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
				orderDetailsContainer.removeAllViews();
				// Reset before summing so that repeated calls, such as each bind of the summary
				// row, do not accumulate.
				paymentAmount = 0;
				for(int i = 0; i < orderDetailsItems.size(); i++){
					OrderDetailsItemModel itemModel = orderDetailsItems.get(i);
					View orderDetailsItemLayout = inflater.inflate(R.layout.order_details_item, null);
					TextView itemNameView = (TextView) orderDetailsItemLayout.findViewById(R.id.order_details_item_name_textview);
					TextView itemValueView = (TextView) orderDetailsItemLayout.findViewById(R.id.order_details_item_value_textview);
					String itemNameStr = itemModel.getName();
					float itemAmount = itemModel.getAmount();
					itemNameView.setText(itemNameStr);
					// Only a row whose name matches the shipping-charges label and whose amount is
					// exactly 0 shows the free text; every other row shows a formatted price.
					if(itemNameStr.equalsIgnoreCase(getString(R.string.shipping_charges)) && itemAmount == 0){
                        itemValueView.setText(getString(R.string.label_free));
                        itemValueView.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        itemValueView.setText(appUtils.formatPrice(String.valueOf(itemModel.getAmount())));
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
				// The edit total inside the summary shows the same paymentAmount that updateTotals
				// puts in the bottom bar.
				editTotalValueTV.setText(appUtils.formatPrice(String.valueOf(paymentAmount)));
				updateTotals();
			}
		}
	}

	/**
	 * Shows the summed quantity of the displayed lines and the current paymentAmount, wires the
	 * continue button and switches the layout from the empty state to the list, price details and
	 * place-order bar. For example, lines with quantities 2 and 3 show 5 items. It does not
	 * recompute paymentAmount, and cartItems must be non-null.
	 */
	private void updateTotals()
	{
		//display total;
		TextView itemCountTv = (TextView) contentView.findViewById(R.id.txtview_item_count);
		TextView totalAmountTV = (TextView) contentView.findViewById(R.id.txtview_total);
		//get item count in cart
		int qauntity = 0;

		for(int i=0;i<cartItems.size();i++)
		{
			ShoppingCartItem cartItem = cartItems.get(i);
			qauntity = qauntity + cartItem.getQuantity();
		}

		String quantityStr = String.valueOf(qauntity);
		String quantityContent = String.format(activity.getString(R.string.msg_items_count), quantityStr);
		itemCountTv.setText(quantityContent);

		String totalStr = appUtils.formatPrice(String.valueOf(paymentAmount));
		String totalContent = String.format(activity.getString(R.string.msg_total_tems_count), totalStr);
		totalAmountTV.setText(totalContent);
		// The continue button receives its listener only here, so it does nothing until order
		// details or a validation list have been drawn.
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
	 * Hands the request to the host BaseActivity together with messenger. CartMessageHandler
	 * routes replies by the same codes used in these calls. Once the fragment is detached, nothing
	 * is sent.
	 */
	public void sendRequest(int replyId,Bundle extras){
		//send to base and get replies via messenger
		if(getActivity() != null)
			((BaseActivity) getActivity()).sendServiceRequest(replyId, extras, messenger);
	}

	/**
	 * Handles reply 10, answering the wish-list add sent from a sold-out row. It only reads the
	 * status and reports any exception.
	 */
	private void handleReply(Message msg){
		try {
			msg.getData().getBoolean("REQUEST_STATUS");
		} catch (Exception e) {
			new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE,
					ErrorConstants.ERROR_CODE, cartController.getClass().getSimpleName()).execute();
		}
	}

	
	//opens the favorites screen
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens MainActivityContainer with feature details for container 6 and the current
			// paymentAmount; any failure is reported.
			try {
				AppLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
				JSONObject jsonData = new JSONObject();
				jsonData.put("feature_name",getString(R.string.label_favorite));
				jsonData.put("container_id","6");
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

    // Opens the item dialog for the cart position stored in the clicked view's tag
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be the row's index into cartItems. A missing or negative tag opens
            // nothing.
            Integer willDelete = (Integer) v.getTag();
            if (willDelete != null && willDelete >= 0) {
                new CartItemDialog(CartFragment3.this, willDelete)
                        .show();
            }
        }
    }

    /**
     * Place-order gate: required form fields are checked first, then stock, then the summary is
     * logged and a server-side validate request is sent. handleValidateResponse continues the flow
     * from its reply.
     */
    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppLogger.log("CarPg-PlaceOrderClickListener-onClick");
            boolean requiredDataCollected = true;
            // Without form integrations there is nothing to validate, and the order proceeds
            // straight to the stock check.
            if (integrations != null && (integrations.size() > 0)) {
                requiredDataCollected = validateIntegrationFields();
                if (!requiredDataCollected) {
                    // getItemViewType maps position cartItems.size() + 1 to the form row, so
                    // scrolling there brings the highlighted errors into view. For example, with 3
                    // lines this is position 4.
                    cartRecycler.scrollToPosition(cartItems.size() + 1);
                }
            }
                if(requiredDataCollected) {
                // Any line that hasOutOfStockItems flags stops the order with a popup instead of a
                // request.
                if(!hasOutOfStockItems()){
                    logCartSummary();
                    // The overlay stays transparent so the cart remains visible while taps are
                    // blocked during validation.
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

	/**
	 * Static, so a scroll position saved by one fragment instance is reapplied by the next
	 * instance that rebuilds the list.
	 */
	private static Bundle recyclerStateBundle;

	View.OnClickListener clickListener;

	/**
	 * Handles reply 59 for recommendation rows and for local delivery. The type string chooses a
	 * case: the four product-list types fill the row's horizontal list, or remove the row when the
	 * request failed; local_delivery rebuilds the form, or shows the offline message when the
	 * request failed without a connection. A reply with no type but a message just shows that
	 * message, and any exception is ignored.
	 */
	private void handleIntegrationMessage(Message msg) {
		try{
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			if (data.containsKey(getString(R.string.type))) {
				String type = data.getString(getString(R.string.type));
				// The type strings are first mapped to local case numbers, which mean nothing
				// outside this method.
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
						// The request carried the integration with its inflated row stored as
						// detailsObject, so the reply can find the right row among several.
						IntegrationsModel integration = (IntegrationsModel) data.getSerializable(getString(R.string.integrations));
						View integrationView = (View) integration.getDetailsObject();
						RelativeLayout progressBarLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
						// The row's spinner is hidden whether the request succeeded or failed.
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
							// When the preference is set, full product details are loaded in the
							// background and the row is redrawn once they arrive.
							if (fetchProductsOnLoad) {
								refreshProductList(products, productListAdapter);
							}
						} else {
							// A failed load removes only this row from the footer container.
							deliveryContainer.removeView(integrationView);
						}
						break;
					}
					case 4: {
						if (status) {
							// A successful date change brings back the time list, and rebuilding
							// the form lets the time picker use it.
							buildFormFields();
						} else {
							boolean checkInternet = networkChecker.isConnected();
							if (checkInternet) {
								buildFormFields();
							} else {
								showMessage(getString(R.string.check_internet));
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


	/**
	 * Reapplies the layout manager state saved under recycler_state. Before the first save the
	 * bundle is null and the position is left as it is.
	 */
	private void restoreRecyclerState() {
		if (recyclerStateBundle != null) {
			Parcelable recyclerState = recyclerStateBundle.getParcelable("recycler_state");
			cartRecycler.getLayoutManager().onRestoreInstanceState(recyclerState);
		}
	}

	/**
	 * Replaces the static bundle with the current layout manager state. It is called on pause and
	 * before list and cart replies, whose handlers may install a new adapter.
	 */
	private void saveRecyclerState() {
		recyclerStateBundle = new Bundle();
		Parcelable recyclerState = cartRecycler.getLayoutManager().onSaveInstanceState();
		recyclerStateBundle.putParcelable("recycler_state", recyclerState);

	}

	/**
	 * Handles reply 8 tagged is_user_loged_in. A logged-in user with a connection only gets the
	 * progress overlay. Otherwise the app's custom login is tried first, falling back to
	 * LoginActivity with request code 303 and the payment amount.
	 */
	private void handleLoginResult(Message msg) {

		try {
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			if (data.containsKey("TAG")) {
				String TAG = data.getString("TAG");
				if (TAG.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
					boolean loginStatus = data.getBoolean(getString(R.string.is_user_loged_in));
					if (loginStatus) {
						boolean checkInternet = networkChecker.isConnected();
						if (checkInternet) {
							progressBar.setVisibility(View.VISIBLE);
							couponProgressLayout.setVisibility(View.VISIBLE);
							couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
						} else {
							showMessage(getString(R.string.check_internet));
						}
					} else {

						// When openCustomLogin returns false, the built-in LoginActivity is
						// started instead.
						boolean isAdded = MyApplication.getInstance().openCustomLogin(requireActivity());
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

	/**
	 * Handles reply 35. For the coupon tag it hides the progress overlay and shows the returned
	 * message on failure; when the fragment is detached it only hides the overlay. It then makes
	 * sure argsBundle exists, and the handler restores the scroll position afterwards.
	 */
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

	/**
	 * Handles reply 34 from onResume. A successful reply with the cart_order_details key asks for
	 * order details with request 27, which handleCartItemsResponse answers.
	 */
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
						sendRequest(27, cData);
					}
				}
			} catch (Exception ex) {
				new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_CATEGORY, this.getClass().getSimpleName()).execute();
			}
		}
	}



	/**
	 * Rebuilds the form from integrations. The note type becomes an editable field, checkbox a
	 * checkbox with an HTML label, local_delivery date and time pickers, and text a static HTML
	 * label that may collapse; other types add nothing. Each view is tagged with its
	 * IntegrationsModel, which validateIntegrationFields reads back, and user input is written
	 * straight into that model's value. An exception stops the loop and keeps the fields built so
	 * far.
	 */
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
						// Prefills the field with the stored value, so rebuilding the form keeps
						// what was typed.
						editText.setText(input2.getValue());
						final TextInputLayout inputLayout = v.findViewById(R.id.ui_Material_midText_TextInputLayout);
						editText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {

								// The required-field error is cleared as soon as the user types,
								// and the new text becomes the integration's value.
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
								// While the note field has focus, the parent is asked not to
								// intercept touches, so drags scroll the field's own text instead
								// of the list; a scroll action hands control back.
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
						// A stored value pre-checks the box, so a rebuilt form keeps the earlier
						// choice.
						if (!TextUtils.isEmpty(input2.getValue())) {
							checkBox.setChecked(true);
						}
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Checking the box stores the integration's default value, or
								// DO_NOT_TRACK when it has none. Unchecking stores an empty value,
								// which makes a required checkbox fail validation.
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
						// The label toggles the box as well, while LinkMovementMethod keeps links
						// in the HTML label clickable.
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
						// For text fields, detailsObject holds a line count. A positive count
						// collapses the label to that many lines with a view-more link through
						// setExpandableText.
						int max = (int) input2.getDetailsObject();
						if (max > 0) {
							setExpandableText(tv, max, getString(R.string.view_more), input2.getLabel(), max);
						}
						view = tv;
					}


				}

				if (view != null) {
					// validateIntegrationFields reads this tag back, so every form view must carry
					// its model.
					view.setTag(input2);
					formContainer.addView(view);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

    /**
     * Two URLs share an origin when their schemes and hosts match ignoring case and their ports
     * are equal; an empty URL, or a base without a scheme or host, gives false. For example, http
     * and https on the same host differ, and a URL without an explicit port only matches another
     * one without a port, since getPort returns -1 for both.
     */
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

	/**
	 * Rebuilds the web-view integrations from bottomIntegrations into the above-total or the
	 * below-total container, according to each item's position. A cached HTML copy in shared
	 * preferences, keyed by cart_webviews plus the integration id plus its version, is loaded with
	 * the integration URL as its base; without one, the URL itself is loaded. Integrations in
	 * integrationIds hide the continue button until their page finishes.
	 */
	public void buildWebviewIntegrations() {
		// Both containers are cleared first, so repeated calls from refreshCart do not stack
		// views.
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
						// JavaScript and the AndroidBridge interface let the page call
						// CartJsBridge. This plain client is replaced further down by one that
						// tracks completion.
						webView.setWebViewClient(new WebViewClient());
						webView.getSettings().setJavaScriptEnabled(true);
						webView.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
						// A missing version leaves the preference key as cart_webviews plus the
						// integration id.
						String version = !TextUtils.isEmpty(integration.getVersion()) ? integration.getVersion() : "";
						String data = "";
						if(!TextUtils.isEmpty(integration.getIntegration_id())) {
							data = sharedPreferences.getString("cart_webviews" + integration.getIntegration_id() + version, "");
						}
						if(TextUtils.isEmpty(data)) {
							webView.loadUrl(integration.getValue());
						} else {
							webView.loadDataWithBaseURL(integration.getValue(), data, "text/html; charset=UTF-8", null, null);
						}
						ArrayList<ObserverModel> observerModels = integration.getObserverModelArrayList();

						// Only integrations with observers are kept for sendEventToIntegrations,
						// and each is kept once.
						if (observerModels != null && observerModels.size() > 0 && !integrationList.contains(integration)) {
							integrationList.add(integration);
						}
						// The inflated view is stored on the model so sendEventToIntegrations can
						// find its WebView later.
						integration.setDetailsObject(v);
						if(integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
							if (integrationIds.contains(integration.getIntegration_id())) {
								// A restricted integration hides the continue button and is
								// recorded as incomplete before its page has loaded.
								continueButton.setVisibility(View.GONE);
								completionStates.put(integration.getIntegration_id(), false);
							}
						}
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								// A finished page sends onload to every observing integration, not
								// only this one, then marks this integration complete.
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
								// Same-origin navigation stays inside the WebView. Any other URL
								// opens in an external ACTION_VIEW activity in a new task, and the
								// WebView does not navigate.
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
					// Only the position above_total_view, compared ignoring case, goes above the
					// total; any other position goes below it.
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
    private static Bundle savedStateBundle;

    private String pendingText;
    private boolean isActive;

    /**
     * Rebuilds the footer integrations in deliveryContainer from footerIntegrations, but only when
     * the cart has lines, because the product-list types need the joined product ids. Product-list
     * types request recommendations with request 59, or start one token fetch when the token is
     * missing or expired; hooks post the cart to a URL; webview loads a page; and the remaining
     * type loads recommendations for the first line's product. Views are tagged with their model
     * and added in list order.
     */
    public void renderIntegrations() {

        // The container is cleared first, so each call replaces the rows instead of adding to
        // them.
        deliveryContainer.removeAllViews();
        String productIds = "";

        if (cartItems != null && cartItems.size() > 0) {

            for (int i = 0; i < cartItems.size(); i++) {
                // Builds a comma-separated id list: lines with product ids 11, 22 and 33 give
                // 11,22,33.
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

                            // Product-list rows are only requested when the session's
                            // recommendation setting is on; otherwise the row is added with just
                            // its label.
                            if (AppSession.Limespot.isEnabled) {
                                long currentTime = System.currentTimeMillis();
                                // The token counts as valid only when it is non-empty and the
                                // stored expiry time, in milliseconds, is still ahead of now. A
                                // missing expiry reads as 0, so it counts as expired.
                                long expiredTime = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0);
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
                                    // The row is stored on the model before sending, so
                                    // handleIntegrationMessage can find it in the reply.
                                    integrationsModel.setDetailsObject(view);
                                    sendRequest(59, mBundle);
                                } else {
                                    // The session-wide isFetching flag keeps several rows, or
                                    // several renders, from starting parallel token fetches. It is
                                    // cleared on both success and error.
                                    if (!AppSession.Limespot.isFetching) {
                                        AppSession.Limespot.isFetching = true;
                                        LimespotTask h = new LimespotTask(getContext());
                                        h.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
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
                                                // The local broadcast reaches cartUpdateReceiver,
                                                // which calls renderIntegrations again now that a
                                                // token is available.
                                                Intent intent = new Intent("limespot_apicall_broadcast");
                                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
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

                            // Hooks add no view. sendIntegrationEvent posts the cart and may hold
                            // back the continue button.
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

                            // Unlike buildWebviewIntegrations, this path always loads the URL
                            // directly and never uses cached HTML.
                            webView1.loadUrl(integrationsModel.getValue());

                            if (observerModels != null && observerModels.size() > 0 && !integrationList.contains(integrationsModel)) {
                                integrationList.add(integrationsModel);
                            }

                            integrationsModel.setDetailsObject(view);

                            // As with the other web views, a restricted integration hides the
                            // continue button until its page finishes.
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

                                    // The configured URL is the base and the clicked URL the
                                    // target. External URLs are started from the activity.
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

                            // The row is stored on the model before the task starts, so the result
                            // handler can find it again.
                            integrationsModel.setDetailsObject(view);

                            String productId = "";
                            // Recommendations here are keyed on the first displayed line's product
                            // only; the outer check guarantees there is at least one line.
                            if (cartItems.size() > 0) {
                                ShoppingCartItem shoppingCartItem = cartItems.get(0);
                                productId = shoppingCartItem.getProduct().getProduct_id();

                            }
                            Bundle bundle = new Bundle();
                            final View nostoView = view;

                            // Runs on the io scheduler and delivers on the main thread. An empty
                            // result or an error removes the row, and the isAdded checks drop
                            // results that arrive after detach.
                            new NostoRecommendationsTask(activity.getApplicationContext(), bundle, "", productId, integrationsModel.getExtra_details(), integrationsModel.getValue()).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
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

                    // Types that produce no view, such as hooks or unknown types, add nothing to
                    // the container.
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

    /**
     * Handles a hooks integration. It builds the body from the app info plus screen, event and
     * cart JSON, marks the integration incomplete when it is in integrationIds, and for an onload
     * event with id POST sends the body to the integration URL. The first returned action decides
     * checkout behaviour: setCheckoutBehaviourWithAddress with a non-empty url stores its params
     * and registers the model for events, and any other parsed outcome removes a previously stored
     * entry.
     */
    private void sendIntegrationEvent(final IntegrationsModel integrationsModel) {

        try {
            JSONObject cartRequestParams = CartDataBuilder.getInstance().buildInfo(activity.getApplicationContext(), (AddressModel) null);

            // A failure while adding the cart part is ignored, so the hook may still be sent with
            // only the app info.
            try {

                cartRequestParams.put("screen", "cart");
                cartRequestParams.put("event", integrationsModel.getEvent());
                JSONObject cartDetails = CartDataBuilder.getInstance().buildCart(activity.getApplicationContext(), cartItems, integrations, null);
                cartRequestParams.put("cart", cartDetails);
            } catch (Exception e) {
            }


            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                    continueButton.setVisibility(View.GONE);
                    completionStates.put(integrationsModel.getIntegration_id(), false);
                }
            }



            // The event match ignores case; getId must equal POST exactly.
            if (!TextUtils.isEmpty(integrationsModel.getEvent()) && integrationsModel.getEvent().equalsIgnoreCase("onload") && integrationsModel.getId().equals("POST")) {
                HookRequestTask p = new HookRequestTask(integrationsModel.getValue(), cartRequestParams);
                p.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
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

                        // Any response marks the integration complete before its actions are read,
                        // so even a reply without actions frees the continue button.
                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            if (integrationIds.contains(integrationsModel.getIntegration_id())) {
                                completionStates.put(integrationsModel.getIntegration_id(), true);
                                updateProceedButton();
                            }
                        }

                        try {

                            JSONArray actionsJsonArray = actionsJsonObject.getJSONArray("actions");
                            if (actionsJsonArray != null && actionsJsonArray.length() > 0) {
                                // Only the first action in the array is examined.
                                JSONObject firstAction = actionsJsonArray.getJSONObject(0);
                                String name = firstAction.getString("call");
                                if (name.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {

                                    JSONObject params = firstAction.getJSONObject("params");
                                    // A params object without url throws here and is caught below,
                                    // which leaves any behaviour stored earlier in place.
                                    String address = params.getString("url");
                                    if (params != null && !TextUtils.isEmpty(address)) {

                                        isAction_found_checkoutBehaviour = true;
                                        checkoutBehaviourParams.put(name, params.toString());
                                        ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();

                                        if (observerModels != null && observerModels.size() > 0 && !integrationList.contains(integrationsModel)) {
                                            integrationList.add(integrationsModel);
                                        }

                                    }
                                }
                            }

                            if (!isAction_found_checkoutBehaviour) {
                                // Without a matching action, an earlier stored behaviour and its
                                // event registration are dropped, so checkout no longer receives
                                // stale hooks.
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

                        // On failure, an optional restricted integration gives the continue button
                        // back. Otherwise the offline message is shown when there is no
                        // connection.
                        if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            if (integrationIds.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                continueButton.setVisibility(View.VISIBLE);
                            } else if (!networkChecker.isConnected()) {
                                showMessage(getString(R.string.check_internet));
                            }
                        }
                        // A failed hook also drops any stored checkout behaviour and unregisters
                        // the model from events.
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





    /**
     * Builds the date and time pickers for a local_delivery integration whose detailsObject is a
     * CartLocalDeliveryModel. Picking a new date stores it in two forms, resets the time, clears
     * the integration value and sends request 59 so the reply rebuilds the form with the available
     * times. Picking a time writes the final value as the date, then between, then the time. The
     * time field stays disabled until the model has a time list.
     */
    private View createLocalDeliveryView(IntegrationsModel integrationsModel) {
        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        EditText ui_datepicker_btn = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        EditText ui_timepicker_btn = (EditText) view.findViewById(R.id.ui_timepicker_btn);

        TextInputLayout dateInputLayout = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout timeInputLayout = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);

        DotProgressBar ui_timepicker_btn_progress = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);


        // Captured when the view is built, so the picker opens on the date selected at that
        // moment; rebuilding the form refreshes it.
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

                // The stored display date is year/month/day with a 1-based month, so one is
                // subtracted for Calendar's 0-based months. A malformed value keeps today's date.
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
                        // The display form keeps the 1-based month. selected_date gets the weekday
                        // and month abbreviations, the day, the year and a trailing space.
                        Calendar c = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        CharSequence mon = DateFormat.format("MMM", c.getTime());
                        String year_month_day = year + "/" + (month + 1) + "/" + dayOfMonth;
                        // Picking the same date again does nothing, so the chosen time is kept.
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
                            // Request 59 with type local_delivery is answered in
                            // handleIntegrationMessage, which rebuilds the form fields.
                            sendRequest(59, bundle);
                            ui_timepicker_btn_progress.setVisibility(View.VISIBLE);
                            ui_timepicker_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ui_timepicker_btn.setText(getString(R.string.select_time_text));
                            // The time field is disabled and shows a spinner until the reply
                            // brings the times for the new date.
                            ui_timepicker_btn.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            // The integration value is cleared, so a required delivery field fails
                            // validation until a time is chosen again.
                            integrationsModel.setValue("");
                            ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }

                        }
                    }
                }, year, month, day);

                // The minimum date is one second before now, which allows today while blocking
                // earlier days.
                dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dateDialog.show();

            }
        });

        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            ui_timepicker_btn.setText(deliveryModel.getSelected_time());
        }

        // The list is captured here. The date listener clears this same list object, and the form
        // rebuild creates a new view against the model's current list.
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

                // The previous time is preselected when it is found in the list; -1 leaves nothing
                // checked.
                alert.setSingleChoiceItems(charSequences, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = timeListArrayList.get(which);
                        // For example, a slot 10:00 to 12:00 is stored as 10:00 and 12:00, giving
                        // the value selected_date followed by between 10:00 and 12:00. replace
                        // changes every occurrence of to in the slot text.
                        time = time.replace("to", "and");
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time()) || (!time.equals(deliveryModel.getSelected_time()))) {
                            ui_timepicker_btn.setText(time);
                            deliveryModel.setSelected_time(time);
                            integrationsModel.setValue(deliveryModel.getSelected_date() + " between " + time);

                            // Choosing a time clears the required error left by
                            // validateIntegrationFields and turns the text black again.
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
                // Removed first so the listener runs once per call; the setText calls below would
                // otherwise set it off again.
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
                    // Cuts so the link fits on the last kept line. For example, a line end at
                    // index 120 and a 9-character link keep the first 112 characters, then add a
                    // space and the link.
                    String text2 = textView.getText().subSequence(0, lineEndIndex - link.length() + 1) + " " + link;
                    textView.setText(text2);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    // makeExpandableText parses the text as HTML again and makes the link
                    // clickable.
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lines, link, fullText, linkColor), TextView.BufferType.SPANNABLE);
                } else if (lines > 0 && textView.getLineCount() <= lines) {
                    textView.setText(fullText);
                } else {
                    // The expanded state: full text followed by the link, which makeExpandableText
                    // turns into the collapse action.
                    textView.setText(fullText + " " + link);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            makeExpandableText(Html.fromHtml(textView.getText().toString()), textView, lines, link, fullText, linkColor), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }
    private static Bundle sharedArgs;

    /**
     * Puts the stock flag under isFromPlaceOrder and the displayed lines under Synclist, creating
     * argsBundle when it is null.
     */
    private void saveStateToBundle() {
        if (argsBundle == null) {
            argsBundle = new Bundle();
        }
        argsBundle.putBoolean("isFromPlaceOrder", allInStock);
        argsBundle.putSerializable("Synclist", cartItems);
    }

    /**
     * Only guarantees that argsBundle exists; any failure is reported.
     */
    private void ensureStateBundle() {
        try {
            if (argsBundle == null) {
                argsBundle = new Bundle();
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            saveStateToBundle();
            ensureStateBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // argsBundle becomes the saved instance state, which is null on a first creation.
        argsBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // While allowOutOfStock is true, refreshCart does nothing, so it is cleared on stop to let
        // the cart reload when the screen returns.
        allowOutOfStock = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so token broadcasts no longer reach this
        // view.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartUpdateReceiver);
    }

    /**
     * Returns true at the first line that is not available for sale, or whose variant, looked up
     * by the line's variant id, has isQuantityCheck set. An exception ends the scan and is
     * reported, and the value found so far is returned.
     */
    private boolean hasOutOfStockItems() {
        boolean isOutOfStock = false;

        try {
            AppLogger.log("CarPg-checkForOutOfStockItems");
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                Variant v = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct()
                        .getVariantList());
                boolean productAvailableForSale = item.isAvailableForSale();
                if (!productAvailableForSale) {
                    isOutOfStock = true;
                    break;
                } else {
                    boolean sellWithoutInventory = v.isQuantityCheck();
                    if (allowOutOfStock && v.isQuantityCheck()) {
                        sellWithoutInventory = true;
                    }
                    if (sellWithoutInventory) {
                        isOutOfStock = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
        return isOutOfStock;
    }

    /**
     * Puts a clickable span over the first occurrence of suffix; without it, the text is returned
     * unchanged. Tapping re-runs setExpandableText: from a collapsed state it expands with lines
     * -1 and the view-less link, and from the expanded state (index -1) it collapses back to
     * paddingBottomInSp lines, which carries the collapsed line count.
     */
    private SpannableStringBuilder makeExpandableText(final Spanned fullText, final TextView textView, final int index, final String suffix, final String title, final int paddingBottomInSp) {
        String first = fullText.toString();
        SpannableStringBuilder spToSet = new SpannableStringBuilder(fullText);
        if (first.contains(suffix)) {
            spToSet.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reassigns the same layout params to request a new layout before the text
                    // changes size.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    if (index != -1) {
                        setExpandableText(textView, -1, getString(R.string.view_less), title, paddingBottomInSp);
                    } else {
                        setExpandableText(textView, paddingBottomInSp, getString(R.string.view_more), title, paddingBottomInSp);
                    }
                }

            }, first.indexOf(suffix), first.indexOf(suffix) + suffix.length(), 0);
        }
        return spToSet;

    }

    /**
     * Handles successful list replies tagged list by setting allInStock, saving state and
     * installing a fresh stock-aware adapter; other replies change nothing.
     */
    private void handleCartList(Bundle b) {
        AppLogger.log("CarPg-handleProductOutOfStock");
        try {
            if (b.getBoolean("REQUEST_STATUS")
                    && b.containsKey("TAG")
                    && b.getString("TAG").equalsIgnoreCase(
                            getString(R.string.list))) {
                allInStock = true;
                saveStateToBundle();
                cartAdapter = new CartAdapter(allInStock);
                cartRecycler.setAdapter(cartAdapter);
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles reply 31 from validateCart. When the server answers cartValid true, the overlay
     * stays up and request 16 asks for the checkout view type, which handleLoginCheckResponse
     * continues. Any other answer, or a failed request, shows the returned message when there is
     * one. Replies with another tag are ignored.
     */
    private void handleValidateResponse(Message msg) {
        try {
            progressBar.setVisibility(View.GONE);
            couponProgressLayout.setVisibility(View.GONE);
            Bundle resultBundle = msg.getData();
            boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
            if (resultBundle.getString("TAG").equalsIgnoreCase(
                    getString(R.string.validate))) {
                if (reqstatus) {
                    cartValidity = resultBundle
                            .getString(getString(R.string.cartValid));
                    if (cartValidity.equalsIgnoreCase("true")) {
                        couponProgressLayout.setVisibility(View.VISIBLE);
                        // A colour of 0 is fully transparent, so the list stays visible under the
                        // overlay while taps are blocked.
                        couponProgressLayout.setBackgroundColor(0);
                        Bundle ab = new Bundle();
                        ab.putString("ID", getString(R.string.get_view_type));
                        sendRequest(16, ab);
                    } else {
                        if (resultBundle.containsKey(getString(R.string.message))) {
                            showValidationFailedPopup(resultBundle
                                    .getString(getString(R.string.message)));
                        }
                    }
                } else {
                    if (resultBundle.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(resultBundle
                                .getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Handles reply 9, which answers update, delete, list and add_all requests; the TAG picks the
     * branch. Update and delete refresh the lines, announce cart_update to integrations and
     * request order details with 27. List clears isDataLoaded, installs the stock-aware adapter
     * and requests order details. add_all refreshes after an integration has replaced the cart.
     */
    private void handleCartResponse2(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                if (resultBundle.containsKey("TAG")) {
                    String methodtag = resultBundle.getString("TAG");
                    if (methodtag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);
                        if (reqstatus) {
                            // cartItems still holds the lines from before the update at this
                            // point; refreshCartItems reloads them from the cart manager.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCartItems();
                            }
                            if (resultBundle.containsKey(getString(R.string.tag_update))) {
                                String t = getResources().getString(
                                        R.string.product_update_to_cart);

                                // Changes sent through CartJsBridge.setQuantity carry FROM_CODE
                                // and do not send cart_update back to the integrations; user
                                // changes and replies without FROM do.
                                String from = "FROM_USER_ACTION";
                                if (resultBundle.containsKey("FROM")) {
                                    from = resultBundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE")) {
                                    sendEventToIntegrations("cart_update");
                                }
                                showMessage(t);
                            }
                            Bundle requestBundle = new Bundle();
                            requestBundle.putString(
                                    "TAG",
                                    getResources().getString(
                                            R.string.list));
                            // Request 27 fetches the order details again, since totals change with
                            // the quantity.
                            sendRequest(
                                    27,
                                    requestBundle);
                        } else {
                            if (resultBundle
                                    .containsKey(getString(R.string.tag_update))) {
                                showMessage(resultBundle
                                        .getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (reqstatus) {
                            if (resultBundle.containsKey("ID")) {
                                // The ID extra is the index the cart manager removes.
                                int pos_to_delete = resultBundle.getInt("ID");
                                cartHelper.removeItem(pos_to_delete);
                            }
                            if ((cartItems != null)
                                    && (cartItems.size() == 0)) {
                                // An empty list still hands the adapter the same list, so its row
                                // count drops to zero before the empty state shows.
                                cartAdapter.setItems(cartItems, allInStock);
                                showEmptyCart();
                            } else {
                                refreshCartItems();
                            }
                            Bundle requestBundle = new Bundle();
                            requestBundle.putString(
                                    "TAG",
                                    getResources().getString(
                                            R.string.list));
                            sendRequest(
                                    27,
                                    requestBundle);
                            if (resultBundle
                                    .containsKey(getString(R.string.delete))) {
                                showMessage(resultBundle
                                        .getString(getString(R.string.delete)));

                            }
                            sendEventToIntegrations("cart_update");
                            // The local broadcast cart_update_broadcast lets other screens
                            // refresh, and refreshCartCount updates the host's cart count.
                            Intent cartIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);

                            cartController.refreshCartCount();
                        } else {
                            if (resultBundle
                                    .containsKey(getString(R.string.delete)))
                                showMessage(resultBundle
                                        .getString(getString(R.string.delete)));
                        }
                        // Footer integrations are rebuilt after every delete reply, successful or
                        // not, so the recommendations follow the current product ids.
                        if (footerIntegrations != null
                                && footerIntegrations.size() > 0) {
                            deliveryContainer.setVisibility(View.VISIBLE);
                            renderIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);

                        Bundle getCartDetailsBundle = new Bundle();
                        getCartDetailsBundle.putString(
                                "TAG",
                                getResources().getString(
                                        R.string.list));
                        sendRequest(27, getCartDetailsBundle);
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing this flag is what lets the next refreshCart call send a fresh
                        // request; refreshCart ignores calls while it is true.
                        isDataLoaded = false;
                        // For one configured platform value the stock-aware adapter is not
                        // installed; order details are requested either way.
                        if (!AppSession.config
                                .getPlatform().equalsIgnoreCase("zepo")) {
                            handleCartList(resultBundle);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, bundle);
                        // With lines shown and restricted integrations configured, the overlay
                        // stays up; updateProceedButton or an integration's callback hides it once
                        // they report.
                        if (cartItems != null && cartItems.size() > 0 && integrationIds != null && integrationIds.size() > 0)
                            return;

                        progressBar.setVisibility(View.GONE);
                        couponProgressLayout
                                .setVisibility(View.GONE);
                    } else if (methodtag.equalsIgnoreCase(getString(R.string.add_all))) {
                        // add_all replies carry their own key; without it the overlay is left as
                        // it is.
                        if (resultBundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            couponProgressLayout
                                    .setVisibility(View.GONE);
                            if (reqstatus) {
                                if (resultBundle
                                        .containsKey(getString(R.string.cart_item))) {
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setItems(cartItems, allInStock);
                                        showEmptyCart();
                                    } else {
                                        refreshCartItems();
                                    }
                                }
                                Bundle requestBundle = new Bundle();
                                requestBundle.putString(
                                        "TAG",
                                        getResources().getString(
                                                R.string.list));
                                sendRequest(
                                        27,
                                        requestBundle);
                            }
                        }
                    }
                } else {
                    // A reply without a TAG only hides the progress overlay.
                    progressBar.setVisibility(View.GONE);
                    couponProgressLayout
                            .setVisibility(View.GONE);
                }
            } else {
                // A response that arrives while the fragment is detached still clears
                // isDataLoaded, so a later refreshCart is not silently ignored.
                isDataLoaded = false;
                progressBar.setVisibility(View.GONE);
                couponProgressLayout.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Handles reply 27. It stores the order-detail rows, shows them or the empty cart, then
     * rebuilds the line list from the cart manager. Failed replies and replies with another tag
     * are ignored.
     */
    private void handleCartItemsResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                String methodtag = resultBundle.getString("TAG");
                if (reqstatus
                        && methodtag.equalsIgnoreCase(getString(R.string.list))) {
                    // orderDetailsItems must be set before refreshCartItems runs, because that
                    // call redraws the details from this field.
                    orderDetailsItems = resultBundle
                            .getParcelableArrayList(getResources().getString(
                                    R.string.list));
                    try {
                        if (orderDetailsItems != null
                                && orderDetailsItems.size() > 0) {

                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        // Runs after the details are drawn, so both the lines and the totals
                        // reflect this reply.
                        refreshCartItems();
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorConstants.CATEGORY,
                                ErrorConstants.SEVERITY, getClass().getSimpleName()).execute();
                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Sends the list request (9, with send_order_details and the sync token when present) and
     * rebuilds the footer and web-view integrations, hiding the list behind an opaque overlay
     * until the reply arrives. It also leaves edit mode and clears the menu's pending selection.
     * Calls made while allowOutOfStock is set, or while a previous list request is unanswered, do
     * nothing.
     */
    public void refreshCart() {
        if (!allowOutOfStock)
        {
            editMode = false;
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if (!isDataLoaded) {
                DebugLog.log("CarPg-", "Cart Request Sent");
                isDataLoaded = true;
                cartRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                couponProgressLayout.setVisibility(View.VISIBLE);
                couponProgressLayout
                        .setBackgroundColor(-1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putString("TAG",
                        getString(R.string.list));
                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }
                sendRequest(9, bundle);
                // Integrations are rebuilt from the lists of the last config; before the config
                // arrives they are null and skipped.
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    deliveryContainer.setVisibility(View.VISIBLE);
                    renderIntegrations();
                }
                if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                    aboveTotalContainer.setVisibility(View.VISIBLE);
                    buildWebviewIntegrations();

                } else {
                    aboveTotalContainer.setVisibility(View.GONE);
                }
            } else {
                DebugLog.log("CarPg-", "Cart Request Ignored");
            }
        }
    }

    /**
     * Handles reply 43 from the web-view checkout path. On success it opens MainActivityContainer
     * as checkout container 1 with a payment option named Other and request code 301, whose result
     * onActivityResult handles as REQUEST_GC_VALIDATE. On failure it shows the returned message.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean reqstatus = resultBundle.getBoolean("REQUEST_STATUS");
                couponProgressLayout.setVisibility(View.GONE);
                if (reqstatus) {
                    try {
                        PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                        paymentModel.setName("Other");
                        paymentModel.setId("other");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("feature_name", getString(R.string.title_checkout));

                        jsonObject.put("container_id", "1");
                        Intent in = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        in.putExtra("feature_details", jsonObject.toString());
                        in.putExtra("payment_amount", paymentAmount);
                        in.putExtra("orderId", "0");
                        in.putExtra(getString(R.string.tag_payment_model), paymentModel);
                        in.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(in, 301);
                        activity
                                .overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass().getSimpleName()).execute();
                    }
                } else {
                    if (resultBundle.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(resultBundle.getString(getString(R.string.message)));
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Handles reply 16 and chooses the checkout route. A true view-type flag leads to native
     * checkout: with TAG required or optional, a logged-in user goes to OnePageCheckoutActivity
     * (300) and anyone else to login (201), marked as guest-capable only for optional; any other
     * TAG opens GuestLoginActivity (203). A false flag asks for web-view checkout with request 43.
     */
    private void handleLoginCheckResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle resultBundle = msg.getData();
                boolean status = resultBundle.getBoolean("REQUEST_STATUS");
                couponProgressLayout.setVisibility(View.GONE);
                if (status) {
                    // Only replies whose ID is get_view_type are handled here.
                    if (resultBundle.getString("ID")
                            .equalsIgnoreCase(
                                    (getString(R.string.get_view_type)))) {
                        if (resultBundle
                                .getBoolean(getString(R.string.get_view_type))) {
                            if (resultBundle.containsKey("TAG")) {
                                String methodTag = resultBundle.getString("TAG");
                                if (methodTag
                                        .equalsIgnoreCase(getString(R.string.required))
                                        || methodTag
                                        .equalsIgnoreCase(getString(R.string.optional))) {
                                    if (resultBundle
                                            .getBoolean(getString(R.string.is_user_loged_in))) {
                                        // User already logged in
                                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        // The stored hook behaviour travels as the hooks extra, so
                                        // checkout can apply the address step that the hook asked
                                        // for.
                                        if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", checkoutBehaviourParams);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);

                                        }
                                        startActivityForResult(intent, 300);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                            // Login Activity
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                            if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", checkoutBehaviourParams);
                                            }
                                            if (methodTag.equalsIgnoreCase(getString(R.string.optional))) {
                                                intent.putExtra("is_guest_login", true);
                                            } else {
                                                intent.putExtra("is_guest_login", false);
                                            }
                                            startActivityForResult(intent, 201);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }

                                } else {
                                    Intent intent = new Intent(activity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra("is_guest_login", true);
                                    if (checkoutBehaviourParams.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutBehaviourParams);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);

                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            // Web-View
                            try {
                                Bundle bundle = new Bundle();
                                if (integrations != null && integrations.size() > 0) {
                                    bundle.putSerializable(getString(R.string.integrations), integrations);
                                }
                                bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                sendRequest(43, bundle);
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } else {
                    // A failed reply offers a retry dialog when online, and otherwise shows the
                    // offline message.
                    if (networkChecker.isConnected()) {
                        showLoadFailedDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SEVERITY, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Adds up the line quantities and sends the rounded order total with that sum and the line
     * count. For example, paymentAmount 45.6 with quantities 2 and 3 sends 46, 5 and 2.
     */
    private void logCartSummary() {
        String cartSummary = "";
        String productPrice = "";
        int quantity = 0;
        int productTotalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            String productId = item.getProduct().getProduct_id();
            Variant v = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct()
                    .getVariantList());
            // A non-positive price falls back to the original price.
            float price = v.getPrice();
            if (price <= 0) {
                price = v.getOriginal_price();
            }
            productPrice = appUtils.formatPrice("" + price);
            quantity = item.getQuantity();
            productTotalQuantity += quantity;
            if (i == 0) {
                cartSummary = "pId_" + productId + "_p_" + productPrice + "_q_" + quantity;
            } else {
                cartSummary += "_pId_" + productId + "_p_" + productPrice + "_q_" + quantity;

            }
        }
        TextUtils.isEmpty(cartSummary);
        // Math.round on the float total rounds half up to a whole amount.
        sendCheckoutAnalytics(Math.round(paymentAmount), productTotalQuantity, cartItems.size());
    }
    /**
     * Request codes matched in onActivityResult: 300 for checkout results, 301 for the container
     * checkout started by handleCheckoutResponse, and 201 for login.
     */
    private static final int REQUEST_CHECKOUT_CODE = 300;
    private static final int REQUEST_GC_VALIDATE = 301;
    private static final int REQUEST_LOGIN = 201;
    private static Bundle savedBundle;
    private View headerView = null;
    float totalAmount;
    private String cartValidStatus;

    /**
     * Sends the place-order event to the analytics tracker and, when com.facebook.FacebookSdk.isInitialized() is true, a
     * checkout event to Facebook. Counts go out as strings; any failure is reported, not thrown.
     */
    private void sendCheckoutAnalytics(long total, int itemCount, int lineCount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_place_order));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(total));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(itemCount));
            macros.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(lineCount));
            appUtils.logAnalyticsEvent(macros, jsonObject);

            // The value event carries the rounded total as its value.
            if (com.facebook.FacebookSdk.isInitialized()) {
                Bundle fbBundle = new Bundle();
                fbBundle.putString("Quantity", String.valueOf(itemCount));
                fbBundle.putString("fb_num_items", String.valueOf(lineCount));
                appUtils.logValueEvent("fb_mobile_initiated_checkout", total, fbBundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, activity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable dialog. Try again repeats request 16 behind a transparent overlay, and close
     * only dismisses it.
     */
    private void showLoadFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder codeAlert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        codeAlert.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                try {
                    final Bundle params = new Bundle();
                    params.putString("ID", getString(R.string.get_view_type));
                    sendRequest(16, params);
                    couponProgressLayout.setVisibility(View.VISIBLE);
                    couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                arg0.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog codeList = codeAlert.create();
        codeList.setCancelable(false);
        codeList.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            AppLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                case REQUEST_CHECKOUT_CODE:
                    if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                        cartValidStatus = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValidStatus.equalsIgnoreCase("false")) {
                            ArrayList validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                            //show the list
                            if (validateList != null && validateList.size() > 0) {
                                // Set before the adapter is updated, so every rebound row is drawn
                                // as out of stock and refreshCart does not reload over the list.
                                allowOutOfStock = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setItems(validateList, allInStock);
                                    // updateTotals recounts quantities from the new list but keeps
                                    // the previous paymentAmount.
                                    updateTotals();
                                } else {
                                    cartAdapter = new CartAdapter(allInStock);
                                    cartRecycler.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_LOGIN:
                    if (data != null) {
                        final int loginResult = data.getIntExtra("login", 0);
                        // Any other login value falls through to the same cartValid check used for
                        // checkout results.
                        if (loginResult == 10) {
                            if (networkChecker.isConnected()) {
                                couponProgressLayout.setVisibility(View.VISIBLE);
                                couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
                                final Bundle params = new Bundle();
                                params.putString("ID", getString(R.string.get_view_type));
                                sendRequest(16, params);
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }

                        } else {
                            if (data.hasExtra(getString(R.string.cartValid))) {
                                cartValidStatus = data.getStringExtra(getString(R.string.cartValid));
                                if (cartValidStatus.equalsIgnoreCase("false")) {
                                    ArrayList validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                    //show the list
                                    if (validateList != null && validateList.size() > 0) {
                                        allowOutOfStock = true;
                                        if (cartAdapter != null) {
                                            cartAdapter.setItems(validateList, allInStock);
                                            updateTotals();
                                        } else {
                                            cartAdapter = new CartAdapter(allInStock);
                                            cartRecycler.setAdapter(cartAdapter);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_GC_VALIDATE:
                    if (data != null && data.hasExtra("url")) {
                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                        intent.putExtra("payment_amount", paymentAmount);
                        if (integrations != null && integrations.size() > 0) {
                            intent.putExtra(getString(R.string.integrations), integrations);
                        }
                        Bundle bundle = new Bundle();
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                        // The type extra puts OnePageCheckoutActivity in web-view mode, and the
                        // payment model travels inside the EXTRA bundle.
                        intent.putExtra(getString(R.string.type), "checkout_type_webview");
                        intent.putExtra("EXTRA", bundle);
                        startActivityForResult(intent, 300);
                        break;
                    }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a non-cancelable alert with the message and an OK button; errors are reported.
     */
    private void showValidationFailedPopup(String message) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the list, price details and place-order bar, shows the empty-cart screen and turns its
     * retry button into continue shopping. The button's action depends on cartType: drawer and
     * default carts switch to home when not in a container and finish the activity when they are
     * in one, while secondary always finishes with a back transition.
     */
    void showEmptyCart() {
        ((RelativeLayout) contentView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        // The list is looked up again when this runs before onCreateView has stored it.
        if (cartRecycler == null) {
            cartRecycler = (RecyclerView) contentView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecycler.setVisibility(View.GONE);
        ((RelativeLayout) footerView2.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) contentView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) contentView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
        final ImageView goBack = (ImageView) contentView.findViewById(R.id.error_screen_purpose_image);
        final Button retryButton = (Button) contentView.findViewById(R.id.error_screen_retry_btn);
        retryButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        retryButton.setText(getString(R.string.continue_shopping));
        final TextView goBackHome = (TextView) contentView.findViewById(R.id.error_screen_description);
        goBack.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
        goBack.setImageResource(R.drawable.new_error_empty_cart);
        goBackHome.setText(getString(R.string.shopping_cart_is_empty));
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    AppLogger.log("CarPg-shopNowButton-setOnClickListener");
                    switch (cartType) {
                        case "drawer":
                            if (!isInContainer) {
                                cartController.onFeatureSelected(activity.getString(R.string.config_shop_home), cartType);
                            } else {
                                activity.finish();
                            }
                            break;
                        case "secondary":
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                            break;

                        default:
                            if (!isInContainer) {
                                cartController.onFeatureSelected(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                activity.finish();
                            }
                            break;

                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }

    /**
     * Sends a delete request (9) for the line at itemIndex. The out-of-stock extra is added when
     * the row's availability label is visible, and the reply is handled in handleCartResponse2's
     * delete branch.
     */
    public void deleteCartItem(int itemIndex, TextView quantityTextView) {
        try {
            final ShoppingCartItem selectedItem = cartItems.get(itemIndex);
            progressBar.setVisibility(View.VISIBLE);
            couponProgressLayout.setVisibility(View.VISIBLE);
            couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
            final Bundle params1 = new Bundle();
            params1.putBoolean("send_order_details", true);
            params1.putString("TAG", getString(R.string.delete));
            if (quantityTextView.getVisibility() == View.VISIBLE) {
                params1.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            params1.putParcelable(getString(R.string.cart_item), selectedItem);
            params1.putString("source_screen", getString(R.string.cart));
            sendRequest(9, params1);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Asks before deleting; cancel leaves the cart unchanged.
     */
    private void confirmDeleteItem(final int cartListIndex, final TextView quantityTextView) {
        androidx.appcompat.app.AlertDialog.Builder codeAlert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        codeAlert.setMessage(R.string.should_remove_item_cart).setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                deleteCartItem(cartListIndex, quantityTextView);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                // Nothing to do on cancel.
            }
        });
        androidx.appcompat.app.AlertDialog codeList = codeAlert.create();
        codeList.show();
    }

    /**
     * Walks the form views and reads each view's tagged IntegrationsModel. A required field with
     * an empty value fails: checkbox shows its error message, while note and local_delivery mark
     * their inputs in red with a blank error; other types are skipped. Returns true only when
     * nothing failed.
     */
    private boolean validateIntegrationFields() {
        boolean allValid = true;
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View integrationView = formContainer.getChildAt(i);
            IntegrationsModel integration = (IntegrationsModel) integrationView.getTag();

            if (integration.isRequired() && TextUtils.isEmpty(integration.getValue())) {
                switch (integration.getType()) {
                    case "checkbox":
                        if (!TextUtils.isEmpty(integration.getError_message())) {
                            showMessage(integration.getError_message());
                        }
                        break;

                    case "note":
                        TextInputLayout note = (TextInputLayout) integrationView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        note.setErrorEnabled(true);
                        // The error text is two spaces, so the layout switches to its error state
                        // without a readable message.
                        note.setError("  ");
                        break;

                    case "local_delivery":
                        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
                        // Date and time are checked separately, so only the missing part is
                        // marked.
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_display_date())) {
                            EditText dateBtn = (EditText) integrationView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout datePicker = (TextInputLayout) integrationView.findViewById(R.id.ui_datepicker_textinput);
                            datePicker.setErrorEnabled(true);
                            datePicker.setError("  ");
                            dateBtn.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
                            EditText timeBtn = (EditText) integrationView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePicker = (TextInputLayout) integrationView.findViewById(R.id.ui_timePicker_textinput);
                            timePicker.setErrorEnabled(true);
                            timePicker.setError("  ");
                            timeBtn.setTextColor(Color.RED);
                        }
                        break;

                    default:
                        // Other field types do not block the order.
                        continue;
                }
                allValid = false;
            }

        }
        return allValid;
    }

    /**
     * Sends the validate request (31) with order details and the sync token.
     * handleValidateResponse receives the reply.
     */
    private void validateCart() {
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.validate));
        params.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken)) {
            params.putString("sync", syncToken);
        }
        sendRequest(31, params);
    }

    /**
     * ID carries the new quantity, not an index. The line itself travels as cart_item, and FROM
     * tells the reply whether to notify integrations.
     */
    public void updateCartItem(final int itemIndex, final int quantity, String from) {
        final ShoppingCartItem selectedItem = cartItems.get(itemIndex);
        progressBar.setVisibility(View.VISIBLE);
        couponProgressLayout.setVisibility(View.VISIBLE);
        couponProgressLayout.setBackgroundColor(Color.TRANSPARENT);
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.tag_update));
        params.putInt("ID", quantity);
        params.putString("FROM", from);
        params.putBoolean("send_order_details", true);
        params.putParcelable(getString(R.string.cart_item), selectedItem);
        params.putString("source_screen", getString(R.string.cart));
        sendRequest(9, params);
    }

    /**
     * Clears the whole cart (request 9, tagged clear_list) as a regular, non-buy-now cart.
     */
    private void clearCart() {
        final Bundle params = new Bundle();
        params.putString("TAG", getString(R.string.clear_list));
        params.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendRequest(9, params);
    }

    /**
     * An empty stored token leaves syncToken unset, so no sync extra is sent.
     */
    private void loadSyncToken() {
        final String token = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(token)) {
            syncToken = token;
        }
    }

    /**
     * Shows the applied coupon with the mobile-discount tag removed from the displayed text, or
     * the enter-coupon prompt when no coupon is applied. For example, a stored code SAVE10_m with
     * tag _m shows SAVE10.
     */
    private void updateDiscountView() {
        if (!TextUtils.isEmpty(AppSession.couponCode)) {
            couponCodeText.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            couponSelectImage.setVisibility(View.VISIBLE);

            String code = AppSession.couponCode;
            String mobileCode = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");

            if (!TextUtils.isEmpty(mobileCode)) {
                if (code.contains(mobileCode)) {
                    code = code.replace(mobileCode, "");
                }
            }
            Spanned discountText = Html.fromHtml("<font color=\"#0099cc\">" + code + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
            appliedCouponCodeText.setText(discountText);
        } else {
            couponCodeText.setVisibility(View.VISIBLE);
            appliedCouponView.setVisibility(View.GONE);
            couponSelectImage.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the gift-card chips from AppSession.giftCardCodes. Each code shows as four
     * asterisks plus its last four characters, so ABCD1234WXYZ shows ****WXYZ, and an add chip
     * follows. With no codes the row is hidden.
     */
    private void refreshGiftCards() {
        giftCardFlowLayout.removeAllViews();
        if (AppSession.giftCardCodes != null && AppSession.giftCardCodes.size() > 0) {
            giftCardFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppSession.giftCardCodes.size(); i++) {
                final View gift_card_item = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView gift_name = (TextView) gift_card_item.findViewById(R.id.payment_options_gift_name);
                ImageView gift_remove_iv = (ImageView) gift_card_item.findViewById(R.id.payment_options_gift_remove_iv);
                gift_remove_iv.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                String code = AppSession.giftCardCodes.get(i);
                String last4Digits = code.substring(code.length() - 4);
                gift_name.setText("****" + last4Digits);
                // The index and code are captured per chip, so each remove button targets its own
                // entry.
                final int cardIndex = i;
                RelativeLayout gift_remove_Btn = (RelativeLayout) gift_card_item.findViewById(R.id.payment_options_gift_remove);
                gift_remove_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removing a card needs a connection; offline taps only show the message.
                        if (networkChecker.isConnected()) {
                            confirmRemoveGiftCard(cardIndex, code);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                gift_card_item.setLayoutParams(params);
                giftCardFlowLayout.addView(gift_card_item);
            }
            // button to add another gift card
            final View gift_add_single = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            gift_add_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftCouponDialog();
                }
            });
            int width = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, width);
            params.rightMargin = 1;
            gift_add_single.setLayoutParams(params);
            giftCardFlowLayout.addView(gift_add_single);
        } else {
            giftCardFlowLayout.setVisibility(View.GONE);
        }
    }

    //method to show apply coupon/discount dialog
    private void showApplyCouponDialog() {

        // Bottom-sheet coupon entry. Empty input and offline use are rejected inline, and
        // otherwise the code is applied off the main thread while the button is hidden and the
        // field locked.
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

        // An applied coupon is prefilled, with the cursor at its end.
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

                    String mCoupon = editText.getText().toString().trim();

                    if (mCoupon.isEmpty()) {
                        tilOffer.setErrorEnabled(true);
                        SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_coupon));
                        ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tilOffer.setError(ss1);
                    } else if (!networkChecker.isConnected()) {
                        tilOffer.setErrorEnabled(true);
                        SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                        ss1.setSpan(new ErrorSpan(AppSession.spanStyle), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tilOffer.setError(ss1);
                    } else {
                        tilOffer.setError("");
                        tilOffer.setErrorEnabled(false);

                        progress.setVisibility(View.VISIBLE);
                        btnOffer.setVisibility(View.INVISIBLE);
                        editText.setEnabled(false);

                        // The mobile-discount tag from preferences is appended when the typed code
                        // lacks it, so SAVE10 with tag _m is sent as SAVE10_m.
                        final String discount_tag = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");

                        final String finalDiscount_tag = discount_tag;
                        String finalCoupon = mCoupon;

                        if (!TextUtils.isEmpty(discount_tag) && !mCoupon.contains(discount_tag)) {
                            finalCoupon = mCoupon + discount_tag;
                        }

                        final String couponWithDiscount = finalCoupon;

                        // Runs on the io scheduler and delivers on the main thread. On success the
                        // returned description becomes AppSession.couponCode and the dialog
                        // closes.
                        final ApplyCouponRequest applyShopifyCouponRx = new ApplyCouponRequest(CartFragment3.this.activity.getApplicationContext(), finalCoupon);

                        applyShopifyCouponRx.apply()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {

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
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer() {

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
                                                            // The second failure restores the input and button
                                                            // so the user can try another code.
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

                                        // The session coupon is whatever the server returned, not
                                        // the typed text.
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
     * Yes clears AppSession.couponCode locally and redraws the discount row; no request is sent
     * from here.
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
     * Sends an event to every registered integration whose observer listens for it. For webview
     * integrations, it builds a payload of app info, screen, event and cart JSON under json_data,
     * substitutes it into the observer's action script and runs that script in the integration's
     * WebView. Other integration types are passed over.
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
                        // An integration without an inflated view gets a null WebView.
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

                                    JSONObject object_app_info = CartDataBuilder.getInstance().buildInfo(this.activity.getApplicationContext(), (AddressModel) null);
                                    object_app_info.put("screen", "cart");
                                    object_app_info.put("event", model.getEvent());

                                    // The cart JSON is built from getCartItems, the cart manager's
                                    // current display list, rather than from cartItems.
                                    JSONObject jsonObject = CartDataBuilder.getInstance().buildCart(activity.getApplicationContext(), getCartItems(), integrations, null);
                                    object_app_info.put("cart", jsonObject);

                                    jsonObject_cart.put("json_data", object_app_info);

                                    s = jsonObject_cart.toString();
                                    if (!TextUtils.isEmpty(s)){
                                        String action = observerModel.action;
                                        // An action containing jsonData makes a round trip: the
                                        // placeholder is replaced by the payload, for example
                                        // update(jsonData) becomes update({...}), the overlay
                                        // stays up, and the script's result goes to
                                        // onCartDataReceived. An action containing all_data only
                                        // brings the continue button back afterwards.
                                        if (action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            couponProgressLayout.setVisibility(View.VISIBLE);
                                            s = action.replace("jsonData", s);
                                            // evaluateJavascript takes bare script, so the
                                            // javascript: prefix is removed.
                                            s = s.replace("javascript:", "");
                                            webview_1.evaluateJavascript(s, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    progressBar.setVisibility(View.GONE);
                                                    couponProgressLayout.setVisibility(View.GONE);
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(model.getIntegration_id()) && integrationIds.contains(model.getIntegration_id())){
                                                        // Receiving the result marks the restricted
                                                        // integration complete before the returned cart is
                                                        // applied.
                                                        completionStates.put(model.getIntegration_id(),true);
                                                        updateProceedButton();
                                                    }
                                                    onCartDataReceived(s);
                                                }
                                            });
                                        }else if (action.contains("all_data")) {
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
     * Treats a result holding json_data.cart.items as the cart the integration wants. It sends a
     * clear request, parses each item, and when any were parsed sends them back with add_all
     * (request 9), whose reply refreshes the list. An items array that yields nothing still leaves
     * the clear request sent. Unparseable JSON is ignored.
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
                        // The clear request goes out before add_all, so the replacement items are
                        // added to an emptied cart.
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
                    sendRequest(9, bundle);
                }
            }
        } catch (Exception e) {

        }

    }

     /**
      * Builds a cart line from one item object. An item with a non-empty type yields a minimal
      * line with product id, type, quantity and variant id, which getCartItems later leaves out of
      * the list. Otherwise the full product is rebuilt from options, variantList, properties and
      * image info; variantList is required there. After a parse error, the line filled so far is
      * returned.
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
                // The product's JSON form ends up as its own Gson serialization.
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
                    if (variantListObject.has("discounted_price"))
                        productVariantItem.setTotal_discount(Float.parseFloat(variantListObject.getString("discounted_price")));

                    if (!variantListObject.isNull("optionList")) {
                        ArrayList<ProductOptions> optionList = new ArrayList<>();
                        JSONArray optionListArray = variantListObject.getJSONArray("optionList");
                        for (int j = 0; j < optionListArray.length(); j++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject optionListObjects = optionListArray.getJSONObject(j);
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

                    // Parsed variants are never quantity-checked, so hasOutOfStockItems and the
                    // row binding treat them as in stock.
                    productVariantItem.setQuantityCheck(false);
                    variantArrayList.add(productVariantItem);
                }

                if (jsonObject.has("excludeProperties")){
                    shoppingProductItem.setExcludeProperties(jsonObject.getString("excludeProperties"));
                }

                // LinkedHashMap keeps the properties in the order their keys are read from the
                // JSON.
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
                // An id field sets the product id in this shape.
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
                // The JSON form is taken only after every field is set, so it includes variants,
                // images and options.
                shoppingProductItem.setJsonObject(gson.toJson(shoppingProductItem));
                shoppingCartItem.setProduct(shoppingProductItem);
                // In this shape the line's variant comes from selected_variant_id, not variant_id.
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
        return shoppingCartItem;
    }

    /**
     * Shows the continue button only when every tracked integration in completionStates is true,
     * and always hides the progress overlay. For example, {a: true, b: false} keeps the button
     * hidden until b reports. With nothing tracked it only hides the overlay.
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
     * Switches edit mode, redraws the rows so their remove buttons and images follow it, and hides
     * the continue button while editing.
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

    private CartItemClickListener cartItemClickListener = null;
    private View extraView = null;

    float startX;
    float startY;
    float distance;


    /**
     * Lists the displayed lines followed by the order summary (footerView2), the form section
     * (integrationsView) and, when cartLabel is set, a trailing message row. Row types are
     * assigned by distance from the end: 1 for lines, 2 for the summary, 3 for the form and 4 for
     * the message.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Number of rows after the lines. getItemCount resets it from cartLabel, and
         * getItemViewType relies on that value.
         */
        private int headerCount = 2;

        private com.squareup.picasso.Picasso imageLoader;


        /**
         * Leaves allInStock as it is, unlike the boolean constructor.
         */
        CartAdapter() {
            imageLoader = privaza.android.baselib.ImageLoaderProvider.get(CartFragment3.this.getContext());
        }

        /**
         * Sets the stock flag and creates the image loader.
         */
        public CartAdapter(boolean inStock) {
            allInStock = inStock;
            imageLoader = privaza.android.baselib.ImageLoaderProvider.get(CartFragment3.this.getContext());
        }

        /**
         * Replaces the fragment's cartItems with the given list, so totals, stock checks and
         * clicks all use it afterwards.
         */
        public void setItems(ArrayList<ShoppingCartItem> dataSet, boolean inStock) {
            cartItems = dataSet;
            allInStock = inStock;
            notifyDataSetChanged();
        }


        @Override
        public int getItemViewType(int position) {

            int newAdapterSize = 0;

            if (cartItems != null) {
                newAdapterSize = cartItems.size() + headerCount;
            }

            if (TextUtils.isEmpty(cartLabel)) {
                if (position == newAdapterSize - 1) {
                    return 3;
                } else if (position == newAdapterSize - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == newAdapterSize - 1) {
                    return 4;
                } else if (position == newAdapterSize - 2) {
                    return 3;
                } else if (position == newAdapterSize - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            // An empty cart shows no rows at all, including the summary and form.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartLabel)) {
                    headerCount = 2;
                } else {
                    headerCount = 3;
                }
                return (cartItems.size() + headerCount);
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 1:
                    // square uses the list-item width for both sides, and vertical makes the
                    // height 1.5 times that width, so 100 becomes 150. Without an image config
                    // both stay MATCH_PARENT. The sizes are passed to the holder's constructor.
                    ImageConfigModel imageconfig = imageConfig;

                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int height = ViewGroup.LayoutParams.MATCH_PARENT;

                    if (imageconfig != null) {

                        String imgConfig = imageConfig.getImage_view_type();
                        switch (imgConfig) {
                            case "square":
                                int eleWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                width = eleWidth;
                                height = eleWidth;
                                break;
                            case "vertical":
                                int eleWidth1 = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                width = eleWidth1;
                                height = (int) (eleWidth1 * 1.5);
                                break;

                        }

                    }

                    holder = new CartItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shopping_cart_item_42, null), width, height);
                    break;

                case 2:
                    // The same footerView2 instance backs the summary row each time. A view can
                    // have only one parent, and getItemViewType yields exactly one type-2
                    // position.
                    holder = new CartFragment3.CartAdapter.DetailsViewHolder(footerView2);
                    break;

                case 3:
                    // The form row likewise reuses integrationsView, so its fields keep their
                    // state across scrolling.
                    holder = new CartFragment3.CartAdapter.FooterViewHolder(integrationsView);
                    break;

                case 4:
                    holder = new CartFragment3.CartAdapter.ExtraMessageViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shopping_cart_footer_message, null));
                    break;
            }


            return holder;
        }


        /**
         * Hides the favourites entry and points orderDetailsContainer at the summary's container,
         * the same view found in onCreateView.
         */
        public class DetailsViewHolder extends RecyclerView.ViewHolder {

            public DetailsViewHolder(View view) {

                super(view);

                favoriteLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);
                orderDetailsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }

        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View view) {
                super(view);
            }

        }

        /**
         * Trailing row showing cartLabel in cartMessageColor.
         */
        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {


            TextView extraMessageText;


            public ExtraMessageViewHolder(View view) {
                super(view);

                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);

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

            /**
             * Finds the row views and ties the image progress indicator to the product image.
             */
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

                AnalyticsTracker.INSTANCE.setupImageProgress(activity, productImage, productImageProgress);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int type = holder.getItemViewType();

            switch (type) {
                case 1: {
                    try {
                        final CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
                        // Line rows occupy positions 0 to size-1, so position indexes cartItems
                        // directly; the click handlers capture it.
                        final ShoppingCartItem item = cartItems.get(position);
                        final String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();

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

                        // Image choice: the first image of the variant matching variantId supplies
                        // an image id, which picks the product image with that id. Without a
                        // variant image id the first product image is used.
                        if (product.getImageInfoList() != null && (product.getImageInfoList().size() > 0)) {
                            if (product.getVariantList() != null && (product.getVariantList().size() > 0)) {
                                ArrayList<Variant> variantList = product.getVariantList();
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
                            // In edit mode the image and its progress indicator are hidden.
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
                                    productimage = (ImageInfo) product.getImageInfoList().get(0);
                                }

                                // Fall back to the product image whose file name matches the variant image
                                if(productimage == null && variantproductimage != null) {

                                        try {
                                            String variantImageUrl = variantproductimage.getSrc();
                                            ArrayList<ImageInfo> imageInfo = product.getImageInfoList();

                                            Uri variantImageUri = Uri.parse(variantImageUrl);

                                            // Only the last path segment is compared, ignoring
                                            // case, and only against product images without a
                                            // type.
                                            String path = variantImageUri.getLastPathSegment();
                                            if (!TextUtils.isEmpty(path)) {
                                                for (int i = 0; i < imageInfo.size(); i++) {
                                                    String type1 = imageInfo.get(i).getType();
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

                                // A missing image or empty src shows the no-image placeholder on
                                // grey instead of loading.
                                if (productimage == null || TextUtils.isEmpty(productimage.getSrc())) {
                                    viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    viewHolder.productImageProgress.setVisibility(View.GONE);
                                    viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                } else {
                                    try {
                                        final String imageAddress = productimage.getSrc();
                                        final int imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        final int imageHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        // Loads the image resized and centre-cropped to the
                                        // list-item size. On error it retries once with only the
                                        // transform, and a second error shows the placeholder.
                                        imageLoader.load(imageAddress).resize(imageWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).transform(new ResizeTransformation(activity, imageWidth, imageHeight)).centerCrop().into(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.productImageProgress) {

                                            @Override
                                            public void onSuccess() {
                                                // progressBar here is the fragment's page progress
                                                // bar, which any finished load hides.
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
                                                CartAdapter.this.imageLoader.load(imageAddress).transform(new ResizeTransformation(activity, imageWidth, imageHeight)).into(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.productImageProgress) {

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



                        // The last variant whose id matches wins; with no match productVariant
                        // stays null, which marks the row unavailable.
                        if (product.getVariantList() != null && (product.getVariantList().size() > 0)) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int loopcount = 0; loopcount < variantList.size(); loopcount++) {

                                if (!TextUtils.isEmpty(variantList.get(loopcount).getVariants_Id()) && !TextUtils.isEmpty(variantId) && variantId.equalsIgnoreCase(variantList.get(loopcount).getVariants_Id())) {
                                    productVariant = variantList.get(loopcount);
                                }

                            }
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            viewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            viewHolder.productName.setText("");
                        }

                        appUtils.setProductLabels(product, viewHolder.productName, productVariant, viewHolder.variantOptionOne);

                        // A row counts as in stock only when its variant exists, is not
                        // quantity-checked and allowOutOfStock is off; such a row also sets
                        // allInStock to false.
                        boolean markOutOfStock = true;

                        if(productVariant != null){
                            if((!productVariant.isQuantityCheck()) && (!allowOutOfStock)){
                                markOutOfStock = false;
                                allInStock = false;
                            }
                        }

                        // A line that is not available for sale, or has no matching variant, shows
                        // the not-available label. Otherwise stock decides between the
                        // out-of-stock label, which also flags the item, and a plain quantity
                        // without strike-through.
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
                                item.setIsOutOfStock(true);
                                viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));

                            }else{
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.GONE);
                                viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        }

                        // A visible availability label shows the sold-out panel. Its remove text
                        // stays hidden, and the favourite text deletes the line and adds the
                        // product to the wish list (request 10) when it is not there yet.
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
                                    deleteCartItem(position, viewHolder.availabilityText);
                                    // The delete goes out before the wish-list check; an index of
                                    // -1 triggers the add.
                                    int index = cartHelper.getWishListIndex(item.getProduct());
                                    if (index == -1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", getString(R.string.add));
                                        bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                        sendRequest(10, bundle);
                                    }
                                }
                            });
                        }

                        if (productVariant != null) {

                            // Option names containing the default title value are skipped, and a
                            // separator follows each option except the last. For example, Red and
                            // Large give Red / Large.
                            ArrayList<ProductOptions> optionList = productVariant.getOptionList();
                            String variantLabelNames = "";
                            if (optionList != null) {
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
                            // Custom attributes are shown as bold key lines with the value below.
                            // pa_linked_products, hide_from_display itself and any key listed in
                            // the hide_from_display JSON array are left out.
                            if (item.getCustomAttributes() != null && (item.getCustomAttributes().size() > 0)) {
                                HashMap hashMap = item.getCustomAttributes();
                                ArrayList<String> hiddenCustomAttributeList = new ArrayList<>();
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

                                    if(!key.equals("pa_linked_products") && !key.equals("hide_from_display") && !hiddenCustomAttributeList.contains(key)) {
                                        customAttributesNames = customAttributesNames + "<font color='#000000'><strong>" + pair.getKey() + " : " + "</strong></font>" + "<br/>" + pair.getValue();
                                    }

                                }
                            }


                            if (TextUtils.isEmpty(variantLabelNames) && TextUtils.isEmpty(customAttributesNames)) {
                                viewHolder.variantOptionOne.setVisibility(View.GONE);
                            } else {
                                viewHolder.variantOptionOne.setVisibility(View.VISIBLE);
                                if(!TextUtils.isEmpty(customAttributesNames)) {
                                    variantLabelNames = variantLabelNames + "<br/>"  + customAttributesNames;
                                }
                                    viewHolder.variantOptionOne.setText(Html.fromHtml(variantLabelNames));
                            }


                            // A message set through CartJsBridge for this line's unique id shows
                            // on the second option line, in its colour when one is given. A
                            // malformed message or colour leaves the view as it was.
                            if (!TextUtils.isEmpty(item.getLine_item_unique_id()) && itemMessages.containsKey(item.getLine_item_unique_id())) {
                                try {

                                    String messageJSON = itemMessages.get(item.getLine_item_unique_id());

                                        JSONObject jsonObject = new JSONObject(messageJSON);
                                    if(!jsonObject.isNull("message")){
                                        String message = jsonObject.getString("message");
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

                            // The row shows the variant's current price, formatted by appUtils.
                            float originalPrice = productVariant.getOriginal_price();
                            float discountedPrice = productVariant.getPrice();


                            if ((originalPrice > 0) && (discountedPrice > 0) && (originalPrice > discountedPrice)) {
                                viewHolder.priceText.setText(appUtils.formatPrice(String.valueOf(discountedPrice)));
                            } else {
                                viewHolder.priceText.setText(appUtils.formatPrice(String.valueOf(productVariant.getPrice())));
                            }
                        }

                        // Tapping the image area opens product details with only the product id
                        // and title, plus the line's variant id as ID.
                        viewHolder.layoutUserImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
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

                        new ErrorReportTask(getActivity(), e, ErrorConstants.SOURCE, ErrorConstants.CATEGORY, this.getClass().getSimpleName()).execute();
                    }
                    break;
                }
                case 2: {

                    // The summary row is redrawn from orderDetailsItems each time it binds, which
                    // also recomputes paymentAmount.
                    displayOrderDetails();
                    break;
                }
                case 4: {

                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) holder;

                    // An unparseable colour keeps the previous text colour, and the label is still
                    // set.
                    if (!TextUtils.isEmpty(cartLabel)) {
                        if(!TextUtils.isEmpty(cartMessageColor)){
                            try {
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
            return position;
        }

    }

    /**
     * Dialog for changing the quantity of the line at itemIndex. It shows the title and the
     * selected variant's options, and sends an update through the owning fragment when the number
     * changes.
     */
    public class CartItemDialog extends Dialog {

        int itemIndex = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        CartFragment3 cartFragment;

        public CartItemDialog(CartFragment3 ownerFragment, int index) {
            super(CartFragment3.this.getActivity());
            cartFragment = ownerFragment;
            itemIndex = index;
        }

        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            // populate runs after setContentView, because it looks up views in this layout.
            populate();
        }

        private void populate() {

            try {
                ShoppingCartItem item = cartItems.get(itemIndex);
                ProductModel product = item.getProduct();

                TextView title = (TextView) findViewById(R.id.txt_product_title);

                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                // compute the selected variant
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                    // default variant
                    selectedVariant = product.getVariantList().get(0);

                    // check for selected variant
                    ArrayList<Variant> variantList = product.getVariantList();

                    // The last variant matching the line's variant id wins; when none match, the
                    // first variant stays selected.
                    for (int v_count = 0; v_count < variantList.size(); v_count++) {
                        if (!TextUtils.isEmpty(variantList.get(v_count).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())) {
                            String variantId = variantList.get(v_count).getVariants_Id();
                            if (item.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variantList.get(v_count);
                            }
                        }
                    }

                }

                // A product without an option list hides the info section; the option names come
                // from the selected variant.
                if (product.getOptionList() == null || selectedVariant == null) {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                } else {

                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    String optionString = "";
                    ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();

                    for (int count = 0; count < optionList.size(); count++) {
                        if (optionList.get(count).getName() != null && !TextUtils.isEmpty(optionList.get(count).getName())) {
                            String option = optionList.get(count).getName();
                            if (!option.contains(getResources().getString(R.string.default_title_value))) {
                                // Each name passes through Html.fromHtml and is appended as plain
                                // text.
                                optionString = optionString + Html.fromHtml(option);
                                if (count < optionList.size() - 1) {
                                    optionString = optionString + " / ";
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(optionString)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionString);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(itemIndex).getQuantity()));
                quantityInput.setSelection(quantityInput.getText().length());

                Button addToCart = (Button) findViewById(R.id.btn_add_edited_item);
                addToCart.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //update the quantity
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            // Quantities below 1 are refused with a message, and an unchanged
                            // quantity just closes the dialog.
                            if (quantity < 1) {
                                String message = getString(R.string.cart_edit_quantity);
                                showMessage(message);
                            } else {
                                if (quantity != cartItems.get(itemIndex).getQuantity()) {
                                    // FROM_USER_ACTION makes the update reply announce cart_update
                                    // to the integrations.
                                    cartFragment.updateCartItem(itemIndex, quantity, "FROM_USER_ACTION");
                                    dismiss();
                                } else {
                                    dismiss();
                                }

                            }
                        } else {
                            String message = getString(R.string.cart_edit_quantity_empty);
                            showMessage(message);
                        }
                    }
                });

                Button cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(CartFragment3.this.getActivity(), e, ErrorConstants.errorType, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
            }

        }

    }

    /**
     * Bottom-sheet gift-card entry. It rejects empty input, offline use and codes already in
     * AppSession.appliedGiftCards, and otherwise applies the code off the main thread. A non-empty
     * returned code is added to the applied list and the chips are redrawn, and the dialog closes
     * after any successful reply. An error shows the invalid message and re-enables input.
     */
    private void showGiftCouponDialog() {


        com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showGiftCouponDialog");

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);

        RelativeLayout dialog_progressbar_view = dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        TextView titleTextView = dialog.findViewById(R.id.offers_new_title_textView);
        titleTextView.setText(getString(R.string.msg_offer_title_gift));

        EditText editTxt_offer = dialog.findViewById(R.id.editTxt_offer);

        TextInputLayout offerTextInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);

        offerTextInputLayout.setHint(getString(R.string.add_gift_card_code));


        TextView btn_offer = (TextView) dialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.offer_button_gift));
        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                final String couponCode = editTxt_offer.getText().toString().trim();
                if (couponCode.isEmpty()) {

                    offerTextInputLayout.setErrorEnabled(true);

                    SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_gift));
                    ErrorSpan errorSpan = new ErrorSpan(AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);

                } else if (!networkChecker.isConnected()) {


                    offerTextInputLayout.setErrorEnabled(true);
                    SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                    ErrorSpan errorSpan = new ErrorSpan(AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);


                } else if (AppSession.appliedGiftCards.contains(couponCode)) {

                    offerTextInputLayout.setErrorEnabled(true);

                    SpannableString spannableString = new SpannableString(getString(R.string.gift_card_already_applied));
                    ErrorSpan errorSpan = new ErrorSpan(AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);



                } else {
                    offerTextInputLayout.setErrorEnabled(false);
                    offerTextInputLayout.setError("");
                    progressBar.setVisibility(View.VISIBLE);
                    // The button is hidden and the field locked until the request answers, so the
                    // same code cannot be sent twice.
                    btn_offer.setVisibility(View.INVISIBLE);
                    editTxt_offer.setEnabled(false);

                    GiftCardApplier offerApplier = new GiftCardApplier(activity.getApplicationContext());
                    offerApplier.applyGiftCard(couponCode).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(String s) {
                                    handleResult(s);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    if (offerTextInputLayout != null) {

                                        SpannableString spannableString = new SpannableString(getString(R.string.offer_invalid_gift));
                                        ErrorSpan errorSpan = new ErrorSpan(AppSession.errorColor);
                                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        offerTextInputLayout.setError(spannableString);
                                        offerTextInputLayout.setErrorEnabled(true);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    btn_offer.setVisibility(View.VISIBLE);
                                    editTxt_offer.setEnabled(true);

                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResult(String appliedCode) {
                                    if (!TextUtils.isEmpty(appliedCode)) {

                                        AppSession.appliedGiftCards.add(appliedCode);
                                        refreshGiftCards();

                                    }

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                }
                            });


                }
            }
        });


        dialog.show();
    }

    /**
     * Yes removes the entry at index from AppSession.appliedGiftCards and redraws the chips; no
     * request is sent from here.
     */
    private void confirmRemoveGiftCard(final int index, final String gift) {
        try {

            com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showRemoveGiftCardWarningPopup");

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                AppSession.appliedGiftCards.remove(index);


                                refreshGiftCards();


                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();

        } catch (Exception e) {
        }
    }

    /**
     * Asks the helper to load full details for the listed products and redraws the row's adapter
     * when done. A failure leaves the row as it was.
     */
    private void refreshProductList(final ArrayList<ProductModel> productList, final ProductListAdapter prodcutListAdapter) {
        cartDataHelper.loadProductDetails(activity.getApplicationContext(), productList, null, true, true, null, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object data) {

                if (prodcutListAdapter != null) {
                    prodcutListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {

            }
        });
    }

    /**
     * Methods called from page JavaScript under the name AndroidBridge. Android calls them on a
     * background thread, so changes to views and the line list are posted with runOnUiThread.
     */
    public class CartJsBridge extends com.zalvevik.app713744883.checkout.JsBridgeBase {

        private Context context;


        /**
         * Creates the bridge for the given context.
         */
        public CartJsBridge(Context context) {


            super(context);
            this.context = context;

        }

        /**
         * json - eg: {
         * "type": "cart",
         * "position": "top",
         * "message" : "text string",
         * "color": "#FFF000"
         * }
         */

        @JavascriptInterface
        public void setMessage(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            // line_item messages are stored per line id and the list is redrawn. For cart
            // messages, top shows or hides the banner above the list, and bottom sets cartLabel
            // and its colour for the adapter's message row. type and message are required, and any
            // error is ignored.
            try {

                JSONObject data = new JSONObject(json);

                String jsonData = data.getString("type");
                String message = data.getString("message");
                if (message == null) {
                    message = "";
                }

                if (jsonData.equals("line_item")) {

                    final String lineItemId = data.getString("line_item_id");

                    if (!TextUtils.isEmpty(lineItemId)) {

                        final String finalMessage = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            // Only a line currently displayed can receive a
                                            // message; an unknown id is dropped.
                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {

                                                JSONObject item = new JSONObject();
                                                item.put("message", finalMessage);
                                                if (!data.isNull("color")) {
                                                    String color = data.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        item.put("color", color);
                                                    }
                                                }

                                                itemMessages.put(lineItemId, item.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                } else {

                    if (jsonData.equals("cart")) {

                        String position = data.getString("position");

                        switch (position) {

                            case "top":
                                final String topMessage = message;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            RelativeLayout extraMessageRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.shopping_cart_extra_message);
                                            TextView extraMessageTextView = (TextView) contentView.findViewById(R.id.shopping_cart_extra_message_textview);

                                            // An empty top message hides the banner, so a page can
                                            // clear what it set earlier.
                                            if (TextUtils.isEmpty(topMessage)) {

                                                extraMessageRelativeLayout.setVisibility(View.GONE);

                                            } else {

                                                if (!data.isNull("color")) {

                                                    String color = data.getString("color");

                                                    if (!TextUtils.isEmpty(color)) {
                                                        extraMessageTextView.setTextColor(Color.parseColor(color));
                                                    }

                                                }

                                                extraMessageRelativeLayout.setVisibility(View.VISIBLE);
                                                extraMessageTextView.setText(topMessage);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                break;

                            case "bottom":

                                if (!TextUtils.isEmpty(message)) {

                                    if (!data.isNull("color")) {
                                        String color = data.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            // These are plain field writes, not posted to the UI
                                            // thread. The adapter picks them up the next time it
                                            // counts and binds rows.
                                            cartMessageColor = color;
                                        }
                                    }

                                    cartLabel = message;
                                } else {
                                    cartLabel = "";
                                }

                                break;

                            default:
                                break;
                        }

                    }

                }

            } catch (Exception e) {
            }
        }


        /**
         * json - eg: {
         * "quantity": 5,
         * "line_item_id": 707195021377
         * }
         */


        @JavascriptInterface
        public void setQuantity(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {


            // Finds the displayed line with the given unique id and updates its quantity with
            // FROM_CODE, so the reply does not send cart_update back to the integrations. The
            // quantity may be a JSON number or string; a value that is not an integer is ignored.
            try {

                JSONObject data = new JSONObject(json);

                if (data.has("quantity")) {

                    String quantity = data.getString("quantity");
                    final String lineItemId = data.getString("line_item_id");

                    if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lineItemId)) {

                        final int quantityValue = Integer.parseInt(quantity);


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {

                                                updateCartItem(i, quantityValue, "FROM_CODE");
                                                break;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                }

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void validateData(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            // Shows the text as a message only when it parses as a JSON object; anything else is
            // ignored.
            try {
                // only passes valid JSON on
                new JSONObject(json);

                showMessage(json);

            } catch (Exception e) {
            }

        }

    }

    /**
     * Routes service replies by msg.what to their handlers; unlisted codes are ignored.
     */
    private class CartMessageHandler extends Handler  {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 16: {
                    handleLoginCheckResponse(msg);
                    break;
                }
                case 10: {
                    handleReply(msg);
                    break;
                }
                case 43: {
                    handleCheckoutResponse(msg);
                    break;
                }
                case 31: {
                    handleValidateResponse(msg);
                    break;
                }
                case 27: {
                    // The scroll position is saved before list (27) and cart (9) replies, since
                    // those handlers may install a new adapter.
                    saveRecyclerState();
                    handleCartItemsResponse(msg);
                    break;
                }
                case 9: {
                    saveRecyclerState();
                    handleCartResponse2(msg);
                    break;
                }
                case 34: {
                        handleCartResponse(msg);
                  break;
                }
                case 59: {
                    handleIntegrationMessage(msg);
                    break;
                }
                case 35: {
                    handleCouponResponse(msg);
                    // Coupon replies reapply the saved scroll position after they are handled.
                    restoreRecyclerState();
                    break;
                }
                case 8: {
                    handleLoginResult(msg);
                    break;
                }
            }
        }
    }

}
