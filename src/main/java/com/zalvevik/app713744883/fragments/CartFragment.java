/*
 * Drives the shopping cart screen: it lists CartManager items in a RecyclerView whose last two
 * rows are a shared footer (order details, totals, favourites link) and an integrations row. Every
 * server call goes through the host BaseActivity with a Messenger, and MessageHandler dispatches
 * the replies by message code. onResume asks for the cart list and the cart order details; those
 * replies rebuild the adapter, recompute paymentAmount from the order detail rows and request
 * order details. Cart config, loaded asynchronously, supplies inline integration forms (notes,
 * text, checkboxes, local delivery slots) and footer recommendations or hooks. Placing an order
 * runs local stock and required-field checks, then validation, then a checkout preference request
 * that opens checkout, login, guest login or web checkout, whose results return through
 * onActivityResult.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.common.CartDataBuilder;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.view.LinkClickMovement;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.checkout.HookRequest;
import ecommerce.plobalapps.shopify.requests.nosto.NostoRequest;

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

import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.PicassoProvider;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import io.reactivex.observers.DisposableObserver;

/**
 * onAction is left empty, so actions reported through ActionListener change nothing here. State
 * lives in instance fields shared by the reply handlers below. Messenger replies run on the thread
 * that created MessageHandler, which is the main thread in onCreateView, so these fields are not
 * locked.
 */
public class CartFragment extends BaseFragment implements ActionListener {
    /**
     * Integrations displayed inside the cart integrations view
     */
    private ArrayList<IntegrationsModel> integrationsList;
    /**
     * Footer Integrations which are added at the bottom of the screen
     */
    private ArrayList<IntegrationsModel> footerIntegrations;
    /**
     * Heading above the integration forms. It is made visible only when the cart config carries a
     * title entry and at least one inline integration.
     */
    private TextView integrationsTitle;
    /**
     * Output of the Integrations are displayed inside this LinearLayout
     */
    private LinearLayout integrationsContainer;
    /**
     * Holds one view per footer integration. renderFooterIntegrations clears and refills it, and
     * reply handlers remove a view whose request fails or returns nothing.
     */
    private LinearLayout footerIntegrationsContainer;
    /**
     * Get sync value from shared preferences
     */
    private String syncToken;
    /**
     * Defaults to primary and is replaced by the typeOfCart argument. showEmptyCart uses it to
     * choose between finishing the activity and switching the host to the home feature.
     */
    private String cartType;
    /**
     * Maps an action call name to its params JSON string. Only setCheckoutBehaviourWithAddress is
     * ever written, by the onload hook reply, and the map is forwarded to checkout only when that
     * key is present.
     */
    private HashMap<String, String> hooks;
    /**
     * Kept from onCreateView so that later renders can inflate rows. Methods that inflate with it
     * must not run before onCreateView.
     */
    private LayoutInflater inflater = null;
    /**
     * Image layout settings from the app config. When this is null, item rows keep the layout's
     * own image size.
     */
    private ImageConfigModel imageConfig;
    /**
     * While fetching the cart details from server, assign true. This is to track if the product details are fetched from
     * server as this can lead to multiple calls to server.
     */
    private boolean cartRequestPending;
    /**
     * True when the is_MainActivityContainer argument is set. The empty-cart button then finishes
     * the activity instead of switching features.
     */
    private boolean launchedFromContainer;
    /**
     * Set true by the out-of-stock pass after a successful cart list reply. It is set false while
     * binding a row whose variant quantity check flag is false and skipQuantityCheck is not set.
     * saveCartState also stores it.
     */
    private boolean fromPlaceOrder;
    private final static String cartPageTag = "CarPg-";
    /**
     * Starts as the saved instance bundle from onActivityCreated, which is null on a first launch.
     * saveCartState and checkStateBundle create it on demand.
     */
    private Bundle stateBundle;
    /**
     * Read from shared preferences. When true, recommendation products have their prices reloaded
     * for the selected currency.
     */
    private boolean showCurrency;
    /**
     * The host activity cast to FragmentCommunication. It is used to refresh the cart count after
     * a delete and to switch features from the empty cart.
     */
    private FragmentCommunication container;

    /**
     * Cart Manager to handle the updates made to cart items list
     */
    private CartManager cartManager = null;
    /**
     * Reply address passed with every sendRequest call, so the service answers land in
     * MessageHandler.
     */
    private Messenger messenger;
    /**
     * this contains the cart items. Read from cartManager
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * click listener for edit quantity dialog box
     */
    private EditItemClickListener quantityClickListener = null;
    /**
     * One listener shared by the place order button. It is attached again each time the totals are
     * shown.
     */
    private PlaceOrderClickListener placeOrderListener = null;
    /**
     * Rebuilt by displayCartItems, by the out-of-stock pass and by activity results, so other code
     * must not keep a reference to an old instance.
     */
    private CartAdapter cartAdapter = null;
    /**
     * Recycler view listing the cart items
     */
    private RecyclerView cartRecyclerView = null;
    /**
     * Inflated without a parent in onCreateView and returned as the fragment's view. The totals
     * bar, the place order bar and the empty state are looked up in it on each refresh.
     */
    private View rootView = null;
    /**
     * the favourite view is added at the end of the recycler view as footer
     */
    private View footerView = null;
    /**
     * Integration View is added at the end of the recycler view as footer
     */
    private View integrationsView = null;
    /**
     * Opens the favourites feature inside MainActivityContainer with a feature JSON, container id
     * string 6 and the current paymentAmount. Failures go to ErrorReportTask and are not thrown.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AppLogger.log(cartPageTag + "add_more_faviourite_listener-OnClickListener");
                JSONObject feature = new JSONObject();
                feature.put("feature_name", getString(R.string.label_favorite));
                feature.put("container_id", "6");
                feature.put("favourite", true);
                // Uses getActivity(), so this must run while the fragment is attached. When
                // detached the call throws and the catch below reports it.
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("feature_details", feature.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                        ErrorConstants.appKey, getClass().getSimpleName()).execute();
            }
        }
    };
    /**
     * Order details consists of amount and charges details
     */
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    /**
     * Linerlayout which is part of cart footer, which is used to display the order details list
     */
    private LinearLayout orderDetailsContainer;

    /**
     * Utility instance used to find a cart item's variant by id during the stock check and
     * checkout tracking.
     */
    private Utility utility;
    /**
     * Read from the page_position argument; it stays -1 when the argument is absent.
     */
    private int pagePosition = -1;
    /**
     * Set when checkout returns a cartValid value of false with a validation list. While it is
     * true, sendCartRequest does nothing, and every bound row with a matched variant that is
     * available for sale is drawn as out of stock. onStop clears it.
     */
    private boolean skipQuantityCheck;
    /**
     * Full-screen overlay shown during requests. It is white while the cart list reloads, so the
     * old list is hidden, and transparent during updates and checkout steps.
     */
    private RelativeLayout loadingOverlay;
    private RelativeLayout favoriteView;
    float subtotal = 0.0f;
    /**
     * Net amount recomputed from the order detail rows by displayOrderDetails. It is passed to
     * every checkout, login and favourites screen this fragment opens.
     */
    float paymentAmount = 0.0f;
    float shippingTotal = 0.0f;
    private DotProgressBar progressBar = null;
    /**
     * Last cartValid text from a validate reply or an activity result. The text true continues
     * toward checkout; false together with a list marks items.
     */
    private String cartValidResponse = "";
    private static boolean sIsFirstLaunch = true;
    /**
     * persisting recycler view state after fragment onPause and onResume navigation
     */
    private static Bundle savedRecyclerState;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Set by the retry button of the validation error dialog. A failed validate reply then reloads
     * the cart instead of showing the dialog again. onResume resets it.
     */
    private boolean retryingValidation = false;

    /**
     * Reads the arguments, inflates the page and the two shared adapter rows, wires the overlay
     * and the listeners, and starts the config request. The cart items themselves appear only
     * after that request or after an onResume reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.log(cartPageTag + "onCreateView");
        // The host must implement FragmentCommunication; otherwise this cast throws
        // ClassCastException before any view exists.
        this.container = (FragmentCommunication) getActivity();
        Bundle bundle = getArguments();

        //get cart type
        cartType = "primary";
        // getArguments() is used here without a null check, so the fragment must be created with
        // an arguments bundle.
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }
        //get detail object of parent tab, which is used to get tab position
        if (bundle.containsKey("page_position")) {
            pagePosition = bundle.getInt("page_position");
        }
        // The container flag comes from the same arguments. When the key is missing,
        // launchedFromContainer keeps its false default.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("is_MainActivityContainer")) {
                launchedFromContainer = args.getBoolean("is_MainActivityContainer", false);
            }
        }
        utility = Utility.getInstance(activity.getApplicationContext());
        this.inflater = inflater;
        // Inflated with a null parent, so layout parameters on the page layout's root are not
        // applied by a container.
        rootView = inflater.inflate(R.layout.shopping_cart_page, null);
        hooks = new HashMap<>();
        //get sync token from shared preferences
        loadSyncToken();
        // The config arrives through an Rx chain observed on the main thread. Its callback
        // therefore runs after onCreateView returns and can rely on the views assigned below.
        loadCartConfig();
        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        // A grid with a span count of 1 lays the items out as a single column.
        cartRecyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        //initialization of footerview
        footerView = inflater.inflate(R.layout.shopping_cart_footer, cartRecyclerView, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations, cartRecyclerView, false);
        //favourite and order details view as part of footer
        favoriteView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

        //integrations view
        footerIntegrationsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        // FooterViewHolder attaches this same listener again when the adapter creates the footer
        // row.
        favoriteView.setOnClickListener(favoriteClickListener);
        //Container in footer for displaying integrations
        integrationsContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationsTitle = (TextView) integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // Moves the dots to the top of their parent's child order, so they draw over siblings that
        // would otherwise come later.
        progressBar.bringToFront();
        loadingOverlay = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);

        //onClick of this makes the transparent overlay consume the click
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Shared cart store; displayCartItems reads the current items from it on each refresh.
        cartManager = CartManager.getInstance(activity);
        // MessageHandler is created here on the main thread, so replies delivered through this
        // Messenger are handled on that thread.
        messenger = new Messenger(new MessageHandler());
        // Starts empty. Until an order details reply fills it, displayOrderDetails treats the cart
        // as empty.
        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        quantityClickListener = new EditItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        //check for currency for product listing depending upon the currency
        showCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        // Only when the host's simple class name is MainActivityContainer, ignoring case, does the
        // fragment ask the host to run its exit handling and send the screen view event. Other
        // hosts skip both steps.
        try {
            // Send cart screen view event
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).runFragmentExit(this);
                trackScreenView();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }

        // Kept only when present, so imageConfig stays null for configs without image settings.
        if (AppConfigHolder.appConfig.getImageConfigModel() != null) {
            this.imageConfig = AppConfigHolder.appConfig.getImageConfigModel();
        }
        appUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());

        return rootView;
    }

    /**
     * Requests the cart feature config with an empty JSON body. The result carries the inline
     * integrations, their title and the footer integrations. Errors and completion are not acted
     * on.
     */
    private void loadCartConfig() {
        //get cart config
        GetConfigHandler getConfigHandler =
                new GetConfigHandler(activity, getString(R.string.cart), new JSONObject());
        // The request runs on the io scheduler and results are delivered on the main thread, where
        // the views are touched.
        getConfigHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The emitted value must be a ConfigModel; any other type throws
                        // ClassCastException inside the observer.
                        onConfigLoaded((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Does nothing once the fragment is detached. Otherwise it first refreshes the
                    // cart rows so cartItems is current, then shows the inline integrations and
                    // the footer integrations. The footer integrations need cartItems to build
                    // their product id list.
                    public void onConfigLoaded(ConfigModel configModel) {
                        if (isAdded()) {
                            displayCartItems();
                            JSONObject titleObject = new JSONObject();
                            // object3 holds the title JSON. The empty default means the title
                            // stays hidden.
                            if (configModel.object3 != null) {
                                titleObject = (JSONObject) configModel.object3;
                            }
                            if (configModel.object2 != null) {
                                // object2 is the inline integration list. An empty list hides the
                                // container; a null object2 leaves the container's visibility as
                                // it was.
                                integrationsList = (ArrayList<IntegrationsModel>) configModel.object2;
                                if (integrationsList != null && integrationsList.size() > 0) {
                                    if (titleObject.has(getString(R.string.title))) {
                                        try {
                                            integrationsTitle.setText(titleObject.getString(getString(R.string.title)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        integrationsTitle.setVisibility(View.VISIBLE);
                                    }
                                    integrationsContainer.setVisibility(View.VISIBLE);
                                    renderIntegrations();
                                } else {
                                    integrationsContainer.setVisibility(View.GONE);
                                }
                            }

                            // object1 is the footer integration list. With items it is rendered;
                            // otherwise the footer container is hidden.
                            if (configModel.object1 != null) {
                                //fetching cart footer integrations list
                                ArrayList<IntegrationsModel> temp = (ArrayList<IntegrationsModel>) configModel.object1;
                                footerIntegrations = temp;
                                //adding cart footer integrations to the view
                                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                                    footerIntegrationsContainer.setVisibility(View.VISIBLE);
                                    renderFooterIntegrations();
                                } else {
                                    footerIntegrationsContainer.setVisibility(View.GONE);
                                }
                            }

                        }
                    }


                });
    }

    /**
     * Reads the items from CartManager and swaps in a new adapter. With no items, or a null list,
     * the empty cart screen is shown instead.
     */
    private void displayCartItems() {
        cartItems = cartManager.getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            // Draws the order detail rows known so far, then restores the scroll position saved
            // before the last refresh.
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCart();
        }
    }

    @Override
    public void onAction(String tag, Object oldValue) {

    }

    /**
     * Public entry point, called from onCreateView when the host is MainActivityContainer; it
     * sends the cart screen view analytics event.
     */
    public void trackScreenView() {
        sendAnalyticsEvent();
    }

    /**
     * Builds a feature JSON with the cart screen name and the screens action, adds a platform
     * macro, and hands both to appUtils for logging. Failures are reported with the configured app
     * id.
     */
    private void sendAnalyticsEvent() {
        try {
            JSONObject featureObj = new JSONObject();
            String screen = getString(R.string.tag_analytics_cart);
            featureObj.put(getString(R.string.tag_analytics_feature_name), screen);
            featureObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(macrosMap, featureObj);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfigHolder.appConfig.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Saves the list's scroll state before the fragment goes to the background, so the next
     * refresh can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log(cartPageTag + "onPause");
        //save the state of recycler view before onPause
        saveRecyclerState();
    }

    /**
     * Each resume clears the retry flag and asks for both the cart list and the cart order
     * details. sendCartRequest ignores the call while a list request is pending or while
     * skipQuantityCheck is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log(cartPageTag + "onResume");

        // Clears the selected menu feature id when the menu selection points at the cart feature.
        if (MainMenuTypeThree.menuPositionSelected &&
                MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().
                        getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.selectedFeatureId = "";
        }
        retryingValidation = false;
        //get cart items from server
        sendCartRequest();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // The reply, with code 34, is handled by handleCartResponse.
        sendRequest(34, bundle);

    }


    /**
     * This method adds all order details items to linear layout and adds it as part of cart footer
     */
    private void displayOrderDetails() {
        // Rebuilds the order detail rows in the footer and recomputes paymentAmount from them.
        // With no rows it shows the empty cart and leaves paymentAmount untouched; a null list
        // changes nothing.
        AppLogger.log(cartPageTag + "displayOrderDetails");
        if (orderDetailsItems != null) {
            if (orderDetailsItems.size() == 0) {
                showEmptyCart();
            } else {
                // Re-read from footerView so the field points at the container inside the shared
                // footer row.
                orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsContainer.removeAllViews();
                // Reset before summing, so repeated binds of the footer row do not add the same
                // rows twice.
                paymentAmount = 0;
                for (int i = 0; i < orderDetailsItems.size(); i++) {
                    OrderDetailsItemModel item = orderDetailsItems.get(i);
                    View view = inflater.inflate(R.layout.order_details_item, null);
                    TextView itemTitle = (TextView) view.findViewById(R.id.order_details_item_name_textview);
                    TextView itemValue = (TextView) view.findViewById(R.id.order_details_item_value_textview);
                    String title = item.getName();
                    float value = item.getAmount();
                    itemTitle.setText(title);
                    // A row whose title matches the shipping label, ignoring case, with an amount
                    // of 0 shows the free label in green instead of a price.
                    if (title.equalsIgnoreCase(getString(R.string.shipping_charges)) && value == 0) {
                        itemValue.setText(getString(R.string.label_free));
                        itemValue.setTextColor(getResources().getColor(R.color.green));
                    } else {
                     itemValue.setText(appUtils.formatPrice(String.valueOf(item.getAmount())));
                    }
                    // if item ( say shipping charges ) need to be added, add its price. Else subtract.
                    if (item.isAdd()) {
                        // Example: rows of 100 (add), 10 (not add) and 5 (add) give 100 − 10 + 5 =
                        // 95.
                        paymentAmount += item.getAmount();
                    } else {
                        paymentAmount -= item.getAmount();
                    }
                    orderDetailsContainer.addView(view);
                }


                TextView txt_edit_total_value = (TextView) footerView.findViewById(R.id.txt_edit_total_value);
                // The footer total shows the same net amount as the bottom bar.
                txt_edit_total_value.setText(appUtils.formatPrice(String.valueOf(paymentAmount)));

                // Requires cartItems to be non-null, because the next method sums their
                // quantities.
                updateItemCountAndTotals();
            }
        }
    }

    /**
     * Shows the item count, the total and the place order views.
     */
    private void updateItemCountAndTotals() {
        // UI related changes
        TextView txtview_item_count = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView txtview_total = (TextView) rootView.findViewById(R.id.txtview_total);
        // Counts units, not rows: two items with quantities 2 and 3 show a count of 5.
        int count = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            count += item.getQuantity();
        }
        // The count and the formatted paymentAmount fill the localized format strings of the
        // bottom bar.
        txtview_item_count.setText(String.format(activity.getString(R.string.msg_items_count), String.valueOf(count)));
        txtview_total.setText(String.format(activity.getString(R.string.msg_total_tems_count),
                appUtils.formatPrice(String.valueOf(paymentAmount))));
        // Display place order button and hook up the listener
        Button btn_place_order = (Button) rootView.findViewById(R.id.btn_place_order);
        // Because the listener is attached here, the place order button responds only after the
        // totals have been shown at least once.
        btn_place_order.setOnClickListener(placeOrderListener);
        RelativeLayout layout_item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        layout_item_rupees.setVisibility(View.VISIBLE);
        cartRecyclerView.setVisibility(View.VISIBLE);

        RelativeLayout layout_price_details = (RelativeLayout) footerView.findViewById(R.id.layout_price_details);
        layout_price_details.setVisibility(View.VISIBLE);

        RelativeLayout layout_place_order = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
        layout_place_order.setVisibility(View.VISIBLE);

        // Hides the empty state that showEmptyCart may have shown on an earlier refresh.
        RelativeLayout shopping_cart_page_empty_RelativeLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        shopping_cart_page_empty_RelativeLayout.setVisibility(View.GONE);

    }


    /**
     * Helper method to send a request through the host activity
     *
     * @param type
     */
    public void sendRequest(int type, Bundle bundle) {
        // Does nothing when detached. The host must be a BaseActivity, which sends the request of
        // the given type with the bundle and passes messenger along so the reply reaches
        // MessageHandler.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(type, bundle, messenger);
        }
    }


    /**
     * Handles responses for footer product integrations and for local delivery time slots.
     */
    private void handleIntegrationResponse(Message msg) {
        // Handles code 59 replies. Recommendation types update the view that
        // renderFooterIntegrations stored as the integration's details object. Local delivery
        // replies rebuild the inline integrations so the time slot list is redrawn.
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey(getString(R.string.type))) {
                String type = bundle.getString(getString(R.string.type));
                int category = -1;
                // Maps the reply type text to a category number. An unknown type stays -1 and
                // matches no case below.
                switch (type) {
                    case "Upsell":
                        category = 0;
                        break;
                    case "CrossSell":
                        category = 1;
                        break;
                    case "BoughtTogether":
                        category = 2;
                        break;
                    case "Related":
                        category = 3;
                        break;
                    case "local_delivery":
                        category = 4;
                        break;
                }

                switch (category) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        //case for showing up_sell, cross_sell, frequently bought together and related products
                        IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                        // The details object is the view stored before the request was sent. The
                        // reply bundle must carry that integration under the integrations key.
                        View detailsObject = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBar = (RelativeLayout) detailsObject.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        // The loader inside the block is hidden on both success and failure.
                        progressBar.setVisibility(View.GONE);
                        if (status) {
                            // On success, the returned products fill a horizontal list inside the
                            // same view.
                            ArrayList<ProductModel> data = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout relativeLayout = (RelativeLayout) detailsObject.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            relativeLayout.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) detailsObject.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            ProductListAdapter productListAdapter = new ProductListAdapter(activity.getApplicationContext(), data
                                    , type, getString(R.string.tag_analytics_cart), null, false);
                            recyclerView.setAdapter(productListAdapter);
                        } else {
                            // A failed request removes the whole recommendation block from the
                            // footer.
                            footerIntegrationsContainer.removeView(detailsObject);
                        }
                        break;
                    case 4:
                        //case for showing local deliveries on cart
                        if (status) {
                            // Rebuilding the inline integrations recreates the local delivery
                            // view, which reads the updated slot list and selection from its
                            // details model.
                            renderIntegrations();
                        } else {
                            // On failure the views are still rebuilt when a network is available;
                            // without one, only a connectivity message is shown.
                            if (networkChecker.isConnected()) {
                                renderIntegrations();
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        }
                        break;
                }

            } else if (bundle.containsKey(getString(R.string.message))) {
                // A reply without a type but with a message just shows that message.
                showMessage(bundle.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Restore recycler view state if not null
     */
    private void restoreRecyclerState() {
        // Applies the scroll state saved by saveRecyclerState to the current layout manager. With
        // no saved state, nothing happens.
        if (savedRecyclerState != null) {
            Parcelable recyclerState = savedRecyclerState.getParcelable(recyclerStateKey);
            try {
                if (cartRecyclerView != null && cartRecyclerView.getLayoutManager() != null) {
                    cartRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
                }
            } catch (NullPointerException ignored) {}
        }

    }

    /**
     * Save recycler view state
     */
    private void saveRecyclerState() {
        // Replaces the static bundle on every call, so only the latest state is kept, and that
        // state is shared by all instances of this fragment.
        savedRecyclerState = new Bundle();
        try {

            if (cartRecyclerView != null && cartRecyclerView.getLayoutManager() != null) {
                Parcelable recyclerState =
                        cartRecyclerView.getLayoutManager().onSaveInstanceState();
                savedRecyclerState.putParcelable(recyclerStateKey, recyclerState);
            }
        } catch (NullPointerException ignored) {}
    }

    /**
     * Handles code 8 replies tagged with the logged-in check. A logged-in user with a network sees
     * the transparent loading overlay; without a network a message is shown. A user who is not
     * logged in goes to a custom login when the application provides one, or else to LoginActivity
     * with request code 303.
     */
    private void handleLoginResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (networkChecker.isConnected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else {
                        // openCustomLogin returns true when it handles the login itself;
                        // LoginActivity is started only when it returns false.
                        if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(intent, 303);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 35 replies. For the coupon tag it hides the loader and shows the server message
     * on failure; the details tag is accepted with no action. When detached it still hides the
     * loader. It then makes sure stateBundle exists.
     */
    private void handleCouponResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                boolean delete_coupon = bundle.getBoolean("remove_coupon_code");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (!requestStatus) {
                            showMessage(bundle.getString(getString(R.string.message)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }
            checkStateBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Populate cart items and display
     *
     * @param msg
     */
    private void handleCartResponse(Message msg) {
        // Handles code 34 replies while attached. The list is made visible, and on success the
        // cart rows are rebuilt. When the reply carries the cart order details key, the order
        // details list is requested with code 27.
        if (isAdded()) {
            try {
                Bundle bundle1 = msg.getData();
                boolean requestStatus = bundle1.getBoolean("REQUEST_STATUS");
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (requestStatus) {
                    displayCartItems();
                    if (bundle1.containsKey(getString(R.string.cart_order_details))) {
                        boolean isOrderDetail = bundle1.getBoolean(getString(R.string.cart_order_details));
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        // The reply, with code 27, is handled by handleOrderDetailsResponse.
                        sendRequest(27, bundle);
                    }

                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                        ErrorConstants.appKey, getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Render intergrations added in this page.
     * Depending on integration type, the views are constructed and added to integrationsContainer.
     */
    public void renderIntegrations() {
        // Clears and rebuilds every inline integration view from integrationsList. Each view is
        // tagged with its IntegrationsModel so validateRequiredIntegrations can read it, and user
        // input writes straight back into that model.
        integrationsContainer.removeAllViews();
        try {
            for (int c = 0; c < integrationsList.size(); c++) {
                // Each integration has its own try, so a failing entry is reported and the others
                // still render.
                try {
                final IntegrationsModel integrationsModel = integrationsList.get(c);
                String integrationType = integrationsModel.getType();
                View view = null;
                int category = -1;
                // The type string picks a category. Unknown types leave view null and add nothing.
                switch (integrationType) {
                    case "text":
                        category = 1;
                        break;
                    case "checkbox":
                        category = 3;
                        break;
                    case "local_delivery":
                        category = 2;
                        break;
                    case "note":
                        category = 0;
                        break;
                }
                switch (category) {
                    // Note: a text field whose hint is the label and whose text is the saved
                    // value.
                    case 0:
                        //Note
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText text = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);
                        text.setHint(integrationsModel.getLabel());
                        text.setText(integrationsModel.getValue());
                        final TextInputLayout layout =
                                (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        // Each change copies the text into the model and clears any required-field
                        // error left by validation.
                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(layout.getError())) {
                                    layout.setErrorEnabled(false);
                                    layout.setError(null);
                                }
                                integrationsModel.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        // While the field has focus, the parent is told not to intercept touches,
                        // so the field can scroll its own text inside the scrolling cart list. A
                        // scroll action hands interception back and consumes the event.
                        text.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                // Returning false lets the EditText handle the touch normally.
                                return false;
                            }
                        });
                        break;
                    case 1:
                        //Text
                        TextView textview = new TextView(activity);
                        // Text: a plain TextView with the same top_margin_10 margin on all four
                        // sides.
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                        int topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        layoutParams.setMargins(topMargin, topMargin, topMargin, topMargin);
                        textview.setLayoutParams(layoutParams);
                        textview.setText(Html.fromHtml(integrationsModel.getLabel()));
                        // For text integrations the details object holds an int line limit. A
                        // value above 0 collapses longer text behind a view more link; 0 or less
                        // shows the full label.
                        int lineCount = (int) integrationsModel.getDetailsObject();
                        if (lineCount > 0) {
                            setupViewMoreToggle(textview, lineCount, getString(R.string.view_more),
                                    integrationsModel.getLabel(), lineCount);
                        }
                        view = textview;
                        break;
                    // Local delivery: date and time pickers built by buildLocalDeliveryView.
                    case 2:
                        //local_delivery
                        view = buildLocalDeliveryView(integrationsModel);
                        break;
                    // Checkbox: an HTML label whose links go to openLink. The box starts checked
                    // when the model already has a value.
                    case 3:
                        //Checkbox
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        TextView textView = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        Spanned spanned;
                        // From API 24 the flags overload of Html.fromHtml is used, where 0 selects
                        // the legacy mode; older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(integrationsModel.getLabel(), 0);
                        } else {
                            spanned = Html.fromHtml(integrationsModel.getLabel());
                        }
                        if (!TextUtils.isEmpty(integrationsModel.getValue())) {
                            checkBox.setChecked(true);
                        }
                        textView.setText(spanned);
                        textView.setClickable(true);

                        //open links
                        LinkClickMovement.LinkClickListener linkClickListener = link -> openLink(link);
                        // The click listener given to LinkClickMovement passes each tapped link to
                        // openLink.
                        textView.setMovementMethod(
                                new LinkClickMovement(linkClickListener));

                        // Checking stores the integration's default value, or the text
                        // DO_NOT_TRACK when it has none. Unchecking stores an empty value, which
                        // makes a required checkbox fail validation.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    if (!TextUtils.isEmpty(integrationsModel.getDefault_values())) {
                                        integrationsModel.setValue(integrationsModel.getDefault_values());
                                    } else {
                                        integrationsModel.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    integrationsModel.setValue("");
                                }
                            }
                        });
                        break;
                }
                // Only built views are tagged and added, so the container's child order follows
                // integrationsList with unknown types left out.
                if (view != null) {
                    view.setTag(integrationsModel);
                    integrationsContainer.addView(view);
                }
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                            ErrorConstants.appKey, getClass().getSimpleName()).execute();
                }

            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }

    /**
     * Open links from integrations
     *
     * @param link url to be opened
     * @return success status for click action
     */
    private boolean openLink(String link) {
        // Builds a VIEW intent for the trimmed link and first pins it to one fixed package. If no
        // activity handles that, the package is cleared and a chooser is shown. Returns true once
        // either intent is started.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setPackage(null);
            startActivity(Intent.createChooser(i, "Select Browser"));
        }
        return true;
    }

    /**
     * Render Integrations in Footer.
     * Product recommendation types return a list of products, to be displayed horizontally.
     * Hooks may return a checkout behaviour.
     */
    public void renderFooterIntegrations() {
        // Clears the footer integrations and rebuilds them for the current cart; with no cart
        // items nothing is added. Recommendation types get a placeholder view and a code 59
        // request. Hooks send a hook request whose reply updates the hooks map, and they add no
        // view. The last category fetches recommendations directly and fills its view on reply.
        footerIntegrationsContainer.removeAllViews();
        //Extract ids from cartItems list
        String ids = "";
        // Joins the cart's product ids with commas: products A, B and C give A,B,C. A product that
        // appears twice is listed twice.
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids + ",";
                }
                ShoppingCartItem cartItem = cartItems.get(i);
                ProductModel productModel = cartItem.getProduct();
                String string = productModel.getProduct_id();
                ids = ids + string;
            }
        }
        try {
            // An empty id list skips every integration, which leaves the footer empty.
            if (!TextUtils.isEmpty(ids)) {
                for (int c = 0; c < footerIntegrations.size(); c++) {
                    try {
                    // Each integration has its own try, so a broken entry is reported and the loop
                    // continues.
                    final IntegrationsModel integrationsModel = footerIntegrations.get(c);
                    String integrationType = integrationsModel.getType();
                    View view = null;
                    int category = -1;
                    // Unknown types stay -1 and add no view.
                    switch (integrationType) {
                        case "Upsell":
                            category = 0;
                            break;
                        case "CrossSell":
                            category = 1;
                            break;
                        case "BoughtTogether":
                            category = 2;
                            break;
                        case "Related":
                            category = 3;
                            break;
                        case "hooks":
                            category = 4;
                            break;
                        case "nosto":
                            category = 5;
                            break;
                    }

                    switch (category) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Upsell, cross-sell, bought-together and related share one horizontal
                            // product layout, titled with the integration's label.
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView title_textView = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            title_textView.setText(integrationsModel.getLabel());
                            Bundle dataBundle = new Bundle();
                            // The request carries the integration type, the joined product ids,
                            // the source screen and the integration itself.
                            dataBundle.putString("TAG", "LIMESPOT");
                            dataBundle.putString(getString(R.string.type), integrationsModel.getType());
                            dataBundle.putString("ID", ids);
                            dataBundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_cart));
                            dataBundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                            // The view is stored on the model before the request goes out, so
                            // handleIntegrationResponse can find it from the model in the reply.
                            integrationsModel.setDetailsObject(view); // setting the view to the integration for handling response of request
                            sendRequest(59, dataBundle);
                            break;
                        // Hooks: builds a JSON payload from CartDataBuilder's info plus the screen
                        // name, the integration's event and the cart with its inline integrations.
                        // A failure while adding those fields is swallowed, and the payload is
                        // sent with whatever it holds.
                        case 4:
                            try {
                                AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
                                JSONObject additionalData = CartDataBuilder.getInstance().buildInfo(activity.getApplicationContext(), (AddressModel) null);
                                try {
                                    additionalData.put("screen",
                                            "cart"); // add event and screen name to
                                    // have more granular control
                                    additionalData.put("event", integrationsModel.getEvent());
                                    JSONObject cartJson = CartDataBuilder.getInstance().buildCart(activity.getApplicationContext(), cartItems, integrationsList, null);
                                    additionalData.put("cart", cartJson);

                                } catch (Exception e) {

                                }

                                // Only an integration whose event is onload, ignoring case, and
                                // whose id equals POST exactly sends the hook, using the
                                // integration's value as its target.
                                if (!TextUtils.isEmpty(integrationsModel.getEvent())
                                        && integrationsModel.getEvent().equalsIgnoreCase("onload") &&
                                        integrationsModel.getId().equals("POST")) {
                                    HookRequest hookRequest = new HookRequest(integrationsModel.getValue(), additionalData);
                                    hookRequest.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                            .subscribe(new Observer() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(Object o) {
                                                    // Only the first action is read. A
                                                    // setCheckoutBehaviourWithAddress call with a
                                                    // non-empty url stores its params. A different first
                                                    // call, an empty url or an empty actions array
                                                    // removes any stored entry, so the map follows the
                                                    // latest reply.
                                                    JSONObject response = (JSONObject) o;
                                                    try {
                                                        JSONArray actionJSONArray = response.getJSONArray("actions");
                                                        boolean isHookPresent = false;
                                                        if (actionJSONArray != null && actionJSONArray.length() > 0) {
                                                            JSONObject jsonObject = actionJSONArray.getJSONObject(0);
                                                            String call = jsonObject.getString("call");
                                                            if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                                JSONObject jsonObject1 = jsonObject.getJSONObject("params");
                                                                String url = jsonObject1.getString("url");
                                                                if (jsonObject1 != null && !TextUtils.isEmpty(url)) {
                                                                    isHookPresent = true;
                                                                    hooks.put(call, jsonObject1.toString());
                                                                }
                                                            }
                                                        }
                                                        if (!isHookPresent && hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                            hooks.remove("setCheckoutBehaviourWithAddress");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A failed hook request also drops any stored
                                                    // checkout behaviour.
                                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                        hooks.remove("setCheckoutBehaviourWithAddress");
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }
                            } catch (Exception e) {
                            }

                            break;
                        // The last category asks for recommendations using the first cart item's
                        // product id, the integration's extra details and its value. Its view is
                        // added right away with its loader showing and is filled when the reply
                        // arrives.
                        case 5:
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView nostoTitle = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            nostoTitle.setText(integrationsModel.getLabel());
                            RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView headerImage = (ImageView) view.findViewById(R.id.horizontal_scroll_products_imageView);
                            integrationsModel.setDetailsObject(view);
                            // An empty cart would give an empty product id here.
                            String productId = cartItems.size() > 0 ? cartItems.get(0).getProduct().getProduct_id() : "";
                            // Kept in a final local so the error callback can remove the exact
                            // view that was added.
                            final View nostoView = view;
                            NostoRequest nostoRequest = new NostoRequest(activity.getApplicationContext(), new Bundle(), "",
                                    productId, integrationsModel.getExtra_details(), integrationsModel.getValue());
                            // Subscribed on io and observed on the main thread, so the callbacks
                            // can touch views.
                            nostoRequest.getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) o;
                                            // Replies that arrive after the fragment is detached
                                            // are dropped.
                                            if (isAdded()) {
                                                View detailsObject = (View) integrationsModel.getDetailsObject();
                                                RelativeLayout progressLayout = (RelativeLayout) detailsObject.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                if (products != null && products.size() > 0) {
                                                    RelativeLayout relativeLayout = (RelativeLayout) detailsObject.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    relativeLayout.setVisibility(View.VISIBLE);
                                                    RecyclerView recyclerView = (RecyclerView) detailsObject.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(),
                                                            LinearLayoutManager.HORIZONTAL, false));
                                                    recyclerView.setHasFixedSize(true);
                                                    ProductListAdapter productListAdapter = new ProductListAdapter(activity.getApplicationContext(),
                                                            products, integrationType, getString(R.string.tag_analytics_pdp), null, false);
                                                    recyclerView.setAdapter(productListAdapter);
                                                    // With currency display on, product prices are
                                                    // reloaded and the adapter is refreshed when that
                                                    // finishes.
                                                    if (showCurrency) {
                                                        applyCurrencyPrices(products, productListAdapter);
                                                    }
                                                } else {
                                                    // A null or empty product list removes the block.
                                                    footerIntegrationsContainer.removeView(detailsObject);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                RelativeLayout progressLayout = (RelativeLayout) nostoView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                footerIntegrationsContainer.removeView(nostoView);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                    }
                    // Hook integrations leave view null, so they add nothing to the footer.
                    if (view != null) {
                        // This sets the same view as the details object that was set inside the
                        // switch.
                        integrationsModel.setDetailsObject(view);
                        view.setTag(integrationsModel);
                        footerIntegrationsContainer.addView(view);
                    }
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                ErrorConstants.appKey, getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }

    /**
     * Builds the date and time picker view for a local delivery integration. State lives in the
     * CartLocalDeliveryModel held as the integration's details object: the display date, the full
     * selected date, the selected time and the fetched time slots. Picking a new date requests
     * slots with code 59 and resets the time; picking a time writes the final value into the
     * integration.
     */
    private View buildLocalDeliveryView(final IntegrationsModel integrationsModel) {
        View view = inflater.inflate(R.layout.cart_local_delivery, null);
        // The details object must be a CartLocalDeliveryModel. Otherwise this cast throws, and
        // renderIntegrations reports the error.
        final CartLocalDeliveryModel details = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        final EditText datePickerButton = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText timePickerButton = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout datePickerTextInputLayout =
                (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout timePickerTextInputLayout =
                (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar timeProgressBar =
                (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);
        //check if the date has earlier been set, and show it
        String date = details.getSelected_display_date();
        // A date chosen earlier is shown again when the view is rebuilt.
        if (!TextUtils.isEmpty(date)) {
            datePickerButton.setText(date);
        }

        // Captured once when the view is built. The picker opens on this date, and only a rebuilt
        // view picks up a newer one.
        final String selectedDate = date;
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to today unless the captured date parses.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(selectedDate)) {
                    try {
                        // The display date has the form year/month/day with a 1-based month, so a
                        // month part of 3 becomes picker month index 2. Text without exactly three
                        // parts keeps today, and a number format error is swallowed.
                        String shortlan[] = selectedDate.split("/");
                        if (shortlan.length == 3) {
                            year = Integer.parseInt(shortlan[0]);
                            month = Integer.parseInt(shortlan[1]) - 1;
                            dayOfMonth = Integer.parseInt(shortlan[2]);
                        }
                    } catch (Exception e) {
                    }

                }
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                // Builds a calendar from the picker's own fields so the weekday
                                // and month names can be formatted.
                                GregorianCalendar gregorianCalendar1 =
                                        new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
                                                datePicker.getDayOfMonth());
                                String month = DateFormat.format("MMM", gregorianCalendar1.getTime()).toString();
                                // The display date uses a 1-based month, which matches what the
                                // parser above expects.
                                String displayDate = y + "/" + (m + 1) + "/" + d;
                                // Only a date that differs from the stored display date triggers a
                                // slot request and a time reset; picking the same date again
                                // changes nothing.
                                if (TextUtils.isEmpty(details.getSelected_display_date()) ||
                                        !details.getSelected_display_date().equals(displayDate)) {
                                    // The full date is the weekday abbreviation, the month
                                    // abbreviation, the day and the year, with a trailing space.
                                    // It becomes the first part of the integration value once a
                                    // time is chosen.
                                    String selectedDate =
                                            DateFormat.format("EEE", gregorianCalendar1.getTime()).toString()
                                                    + " " + month + " " + d + " " + y + " ";
                                    datePickerButton.setText(displayDate);
                                    details.setSelected_date(selectedDate);
                                    details.setSelected_display_date(displayDate);
                                    //send request to api to get time slots for the selected date
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", getString(R.string.cart));
                                    bundle.putString(getString(R.string.type), "local_delivery");
                                    bundle.putSerializable("local_delivery", integrationsModel);
                                    // The reply, code 59 with type local_delivery, makes
                                    // handleIntegrationResponse rebuild the integration views.
                                    sendRequest(59, bundle);
                                    //show progress bar
                                    timeProgressBar.setVisibility(View.VISIBLE);
                                    //reset time
                                    timePickerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    // The time picker shows its prompt and is disabled until new
                                    // slots arrive, and the old slot list is cleared in place.
                                    timePickerButton.setText(getString(R.string.select_time_text));
                                    timePickerButton.setEnabled(false);
                                    // Clearing the time and the value makes a required local
                                    // delivery integration fail validation until a new time is
                                    // picked.
                                    details.setSelected_time("");
                                    integrationsModel.setValue("");
                                    ArrayList<String> timeListArrayList = details.getTimeListArrayList();
                                    if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                        timeListArrayList.clear();
                                    }
                                }

                            }
                        }, year, month, dayOfMonth);
                Long dateMillis = System.currentTimeMillis();
                // The minimum date is one second before now, which keeps today selectable while
                // blocking earlier days.
                datePickerDialog.getDatePicker().setMinDate(dateMillis - 1000);
                datePickerDialog.show();
            }
        });

        // A time chosen earlier is shown again when the view is rebuilt.
        String time = details.getSelected_time();
        if (!TextUtils.isEmpty(time)) {
            timePickerButton.setText(time);
        }
        // The time button is enabled only when the model already holds slots; a null or empty list
        // leaves it disabled.
        final ArrayList<String> timeArrayList = details.getTimeListArrayList();
        if (timeArrayList != null && timeArrayList.size() > 0) {
            timePickerButton.setEnabled(true);
        } else {
            timePickerButton.setEnabled(false);
        }

        timePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items;
                // The dialog lists the slot texts captured when the view was built.
                items = timeArrayList.toArray(new CharSequence[timeArrayList.size()]);

                // Finds the index of the stored time in the list so it can be preselected; -1
                // preselects nothing.
                int position = -1;
                if (!TextUtils.isEmpty(details.getSelected_time())) {
                    for (int i = 0; i < timeArrayList.size(); i++) {
                        if (details.getSelected_time().equals(timeArrayList.get(i))) {
                            position = i;
                            break;
                        }
                    }
                }

                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the platform's light Material alert theme.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }

                final int finalPosition = position;
                builder.setSingleChoiceItems(items, finalPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // The word to in the slot text is replaced with and. A slot of 10 to 11 is
                        // stored as 10 and 11, and the value becomes the full date followed by
                        // between 10 and 11.
                        String time = timeArrayList.get(position).replace("to", "and");
                        if (TextUtils.isEmpty(details.getSelected_time())
                                || !time.equals(details.getSelected_time())) {
                            timePickerButton.setText(time);
                            details.setSelected_time(time);
                            integrationsModel.setValue(details.getSelected_date() + " between " + time);
                            // Clears an error left by validateRequiredIntegrations and restores
                            // the black text colour.
                            if (!TextUtils.isEmpty(timePickerTextInputLayout.getError())) {
                                timePickerTextInputLayout.setErrorEnabled(false);
                                timePickerTextInputLayout.setError(null);
                                timePickerButton.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        // The dialog closes after any pick, whether or not it changed the time.
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        return view;
    }

    /**
     * Collapses or expands a TextView behind a clickable label once it has been laid out. A
     * lineCount above 0 on longer text truncates after that many lines and appends viewCountString
     * as a link; above 0 on text that fits, it shows the full HTML. 0 truncates after the first
     * line, and -1 shows the full text plus the label as a link. maxLineCount is the limit to
     * collapse back to.
     */
    public void setupViewMoreToggle(TextView textView, int lineCount, String viewCountString,
                                    String text, int maxLineCount) {
        // The original text is stored in the tag on the first call only.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        // Runs on the next layout pass, because line counts and line ends are known only after
        // layout. The listener removes itself first, so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lineEndIndex;

                // Example: with a 9-character label and a first line ending at index 120, the text
                // keeps characters 0 to 111 (120 − 9 + 1 = 112 characters), then a space and the
                // label.
                if (lineCount == 0) {
                    lineEndIndex = textView.getLayout().getLineEnd(0);
                    textView.setText(textView.getText().subSequence(0, lineEndIndex -
                            viewCountString.length() + 1) + " " + viewCountString);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildClickableText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, lineCount, viewCountString, text, maxLineCount),
                            TextView.BufferType.SPANNABLE);
                } else if (lineCount > 0 && textView.getLineCount() > lineCount) {
                    // Same cut at the end of line lineCount − 1, so a limit of 3 uses the end of
                    // the third line.
                    lineEndIndex = textView.getLayout().getLineEnd(lineCount - 1);
                    textView.setText(textView.getText().subSequence(0,
                            lineEndIndex - viewCountString.length() + 1)
                            + " " + viewCountString);
                    // LinkMovementMethod makes the ClickableSpan added next respond to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildClickableText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, lineCount, viewCountString, text, maxLineCount),
                            TextView.BufferType.SPANNABLE);
                } else if (lineCount > 0 && textView.getLineCount() <= lineCount) {
                    // Text that already fits is shown in full, with no label.
                    textView.setText(Html.fromHtml(text));
                } else {
                    // Expanded state: the full text, a space and the label (the view less text
                    // when called from the click handler), made clickable.
                    textView.setText(text + " " + viewCountString);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildClickableText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, lineCount, viewCountString, text, maxLineCount),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Wraps the spanned text and, when the label text occurs in it, makes the first occurrence
     * clickable. A click in any state other than -1 expands the text with the view less label; a
     * click in state -1 collapses it to max lines with the view more label. Without the label, the
     * text is returned unchanged.
     */
    private SpannableStringBuilder buildClickableText(Spanned spanned, final TextView textView,
                                                      final int state,
                                                      final String clickText, final String text,
                                                      final int max) {
        String html_text = spanned.toString();
        SpannableStringBuilder clickable = new SpannableStringBuilder(spanned);
        ClickableSpan clickableSpan;
        if (html_text.contains(clickText)) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Re-applying the layout params and invalidating requests a new layout pass,
                    // during which the listener registered by the next toggle runs.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    if (state != -1) {
                        setupViewMoreToggle(textView, -1, getString(R.string.view_less), text, max);
                    } else {
                        setupViewMoreToggle(textView, max, getString(R.string.view_more), text, max);
                    }
                }
            };
            // The span covers the first occurrence of the label, with positions taken from the
            // spanned text's plain string.
            clickable.setSpan(clickableSpan, html_text.indexOf(clickText),
                    html_text.indexOf(clickText) + clickText.length(),
                    0);
            return clickable;
        } else {
            return clickable;
        }

    }

    /**
     * Handles a successful cart list reply tagged list. It marks the cart as checked for
     * placement, stores the state and binds a new adapter, so every row recomputes its
     * availability.
     */
    private void handleOutOfStockResponse(Bundle bundle) {
        AppLogger.log(cartPageTag + "handleProductOutOfStock");
        try {
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        fromPlaceOrder = true;
                        saveCartState();
                        cartAdapter = new CartAdapter(fromPlaceOrder);
                        cartRecyclerView.setAdapter(cartAdapter);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    private void handleValidateResponse(Message msg) {
        try {
            // The loader and overlay are hidden before the reply is read, whatever its outcome.
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidResponse = bundle.getString(getString(R.string.cartValid));
                    // Only the text true, ignoring case, continues. The overlay stays up,
                    // transparent, while the checkout preference request with code 16 runs.
                    if (cartValidResponse.equalsIgnoreCase("true")) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                        loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        sendRequest(16, bundle);
                    } else {
                        if (bundle.containsKey(getString(R.string.message))) {
                            // A cart reported as not valid shows the retry dialog when the reply
                            // carries a message.
                            showValidationErrorDialog(bundle.getString(getString(R.string.message)));
                        }
                    }
                } else {
                    // A failed request shows the dialog on a first attempt; after the dialog's
                    // retry, it reloads the cart instead.
                    if (!retryingValidation) {
                        if (bundle.containsKey(getString(R.string.message))) {
                            showValidationErrorDialog(bundle.getString(getString(R.string.message)));
                        }
                    } else {
                        sendCartRequest();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Save state for fragment after screen rotations
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the placement flag and the cart items into stateBundle and makes sure the bundle
        // exists. Failures are reported, not thrown.
        super.onSaveInstanceState(outState);
        try {
            saveCartState();
            checkStateBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Creates stateBundle if needed, then writes the fromPlaceOrder flag and the cart item list,
     * the list as a Serializable.
     */
    private void saveCartState() {
        if (stateBundle == null) {
            stateBundle = new Bundle();
        }
        stateBundle.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        stateBundle.putSerializable("Synclist", cartItems);
    }

    private void checkStateBundle() {
        try {
            if (stateBundle == null) {
                stateBundle = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Takes the saved instance bundle as the starting stateBundle; on a first launch that bundle
     * is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the next onResume reload the cart, since sendCartRequest does
        // nothing while it is set.
        skipQuantityCheck = false;
    }

    /**
     * Checks whether any cart item is not available for sale or is flagged by its variant quantity check.
     *
     * @return boolean
     */
    private boolean hasOutOfStockItems() {
        // Scans the cart items in order and returns true at the first item that is not available
        // for sale or whose variant reports a set quantity check flag. Returns false when none
        // match, and also when the scan throws; the error is reported.
        try {
            AppLogger.log(cartPageTag + "checkForOutOfStockItems");
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = (ShoppingCartItem) cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                boolean itemAvailable = item.isAvailableForSale();
                if (!itemAvailable) {
                    return true;
                }
                boolean canAddToCart = variant.isQuantityCheck();
                if (skipQuantityCheck && variant.isQuantityCheck()) {
                    canAddToCart = true;
                }
                if (canAddToCart) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
        return false;
    }


    /**
     * After updating item quantity or removing an item from cart, this method is used to display the current cart items
     *
     * @param msg -- This message contains information of whether cart update was successful or not
     */
    private void handleCartUpdate(Message msg) {
        // Handles code 9 replies while attached, split by tag. update hides the loader, redraws
        // the rows or the empty cart on success and shows a success or error message. delete on
        // success removes the item from CartManager, redraws, broadcasts the change and refreshes
        // the count, then rebuilds footer integrations. list clears the pending flag and applies
        // the out-of-stock pass. delete and list then ask for order details with code 27.
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (requestStatus) {
                            // An empty cart list shows the empty screen; otherwise the rows are
                            // rebuilt from CartManager.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            // A success message is shown when the reply carries the update key; on
                            // failure, that key holds the error text.
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                showMessage(getResources().getString(R.string.product_update_to_cart));
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                showMessage(bundle.getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (requestStatus) {
                            if (bundle.containsKey("ID")) {
                                // The reply's ID is passed to CartManager.removeItem; this is
                                // skipped when CartManager already has no items.
                                if (cartManager.getCartItems().size() > 0) {
                                    cartManager.removeItem(bundle.getInt("ID"));
                                }
                            }
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            // App level broadcast that the cart has changed
                            Intent intent = new Intent("cart_update_broadcast");
                            // Broadcasts cart_update_broadcast locally so that listeners elsewhere
                            // learn the cart changed; the host then refreshes its cart count.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            container.refreshCartCount();
                        } else {
                            if (bundle.containsKey(getString(R.string.delete))) {
                                showMessage(bundle.getString(getString(R.string.delete)));
                            }
                        }
                        // Footer recommendations are rebuilt because they depend on the product
                        // ids left in the cart.
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationsContainer.setVisibility(View.VISIBLE);
                            renderFooterIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, bundle);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // A list reply ends the pending cart request, which allows the next
                        // sendCartRequest through.
                        cartRequestPending = false;
                        // The out-of-stock pass is skipped when the configured platform name
                        // equals the one string compared here, ignoring case.
                        if (!AppConfigHolder.appConfig.getPlatform().equalsIgnoreCase("zepo")) {
                            handleOutOfStockResponse(bundle);
                        }
                        bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, bundle);
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                }
            } else {
                // When detached, the pending flag and the loader are still cleared, so a later
                // resume can request the cart.
                cartRequestPending = false;
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * After updating item quantity or removing an item from cart, this method is used to display the current order details
     *
     * @param msg
     */
    private void handleOrderDetailsResponse(Message msg) {
        // Handles code 27 replies. On success with the list tag, it stores the order detail rows
        // and shows them or the empty cart, then rebuilds the cart rows in either case.
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();

                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                if (requestStatus) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        orderDetailsItems = bundle.getParcelableArrayList(getResources().getString(R.string.list));
                        try {
                            if (orderDetailsItems != null && orderDetailsItems.size() > 0) {
                                displayOrderDetails();
                            } else {
                                showEmptyCart();
                            }
                            // Rebuilding the rows after storing the details means the new
                            // adapter's footer bind uses the fresh list.
                            displayCartItems();
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
                        }
                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends request for cart items from server, unless one is already pending.
     */
    public void sendCartRequest() {
        // Requests the cart list with code 9 unless skipQuantityCheck is set or a list request is
        // already pending. It hides the list behind a white overlay until the reply, includes the
        // sync token when one is stored, and rebuilds the footer integrations for the current
        // cart.
        if (!skipQuantityCheck) {
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if (!cartRequestPending) {
                Logger.debug(cartPageTag, "Cart Request Sent");
                //setting cartRequestPending to true, so that next call only happens after the previous one is done
                cartRequestPending = true;
                cartRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingOverlay.setVisibility(View.VISIBLE);
                // The overlay is white here, unlike the transparent overlay used for updates, so
                // the stale list is not seen while the cart reloads.
                loadingOverlay.setBackgroundColor(Color.WHITE);
                Bundle bundle = new Bundle();
                // Asks the service to send order details along with the list.
                bundle.putBoolean("send_order_details", true);
                bundle.putString("TAG", getString(R.string.list));
                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }
                sendRequest(9, bundle);
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    footerIntegrationsContainer.setVisibility(View.VISIBLE);
                    renderFooterIntegrations();
                }
            } else {
                Logger.debug(cartPageTag, "Cart Request Ignored");
            }
        }
    }

    /**
     * Opens the checkout screen or shows a message depending on result of checkout request
     *
     * @param msg
     */
    private void handleCheckoutResponse(Message msg) {
        // Handles code 43 replies. On success it opens the checkout feature in
        // MainActivityContainer with an Other payment option, the payment amount and an order id
        // of 0, expecting a result for code 301. On failure with a message, it shows the retry
        // dialog.
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                loadingOverlay.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        PaymentOptionsModel m = new PaymentOptionsModel();
                        m.setName("Other");
                        m.setId("other");
                        JSONObject feature = new JSONObject();
                        feature.put("feature_name", getString(R.string.title_checkout));
                        feature.put("container_id", "1");

                        Intent i = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        i.putExtra("feature_details", feature.toString());
                        i.putExtra("payment_amount", paymentAmount);
                        i.putExtra("orderId", "0");
                        i.putExtra(getString(R.string.tag_payment_model), m);
                        i.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(i, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                ErrorConstants.appKey, getClass().getSimpleName()).execute();
                    }

                } else {
                    if (bundle.containsKey(getString(R.string.message))) {
                        showValidationErrorDialog(bundle.getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the checkout preference response and opens the matching checkout, login or guest login screen.
     *
     * @param msg
     */
    private void handleCheckoutClick(final Message msg) {
        // Handles code 16 replies that carry the checkout preference. When the reply's ID matches
        // the view type request and the preference flag is true, the TAG sets the login
        // requirement. A version_1 checkout opens the options sheet. Required or optional opens
        // one-page checkout for a logged-in user, or login otherwise. Any other value opens guest
        // login. A false flag asks for web checkout with code 43. A failed reply offers a retry
        // when a network is available.
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
                loadingOverlay.setVisibility(View.GONE);
                if (requestStatus) {
                    if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (bundle.getBoolean(getString(R.string.get_view_type))) {
                            //Flow for checking checkout pref
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");

                                // The checkout version check comes first, so version_1 skips every
                                // branch below and passes the TAG on as the login type.
                                if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) &&
                                        ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                    openCheckoutOptions(tag);
                                    return;
                                }

                                if (tag.equalsIgnoreCase(getString(R.string.required)) || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        // Checkout hooks and inline integrations are passed along
                                        // only when present.
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (integrationsList != null && integrationsList.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrationsList);
                                        }
                                        startActivityForResult(intent, 300);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    } else {
                                        // LoginActivity is started with request code 201 only when
                                        // no custom login takes over. optional sets is_guest_login
                                        // to true and required sets it to false.
                                        if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                                    getString(R.string.tag_source_screen_place_order));
                                            if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                intent.putExtra("is_guest_login", true);
                                            } else {
                                                intent.putExtra("is_guest_login", false);
                                            }
                                            startActivityForResult(intent, 201);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                    R.anim.shopify_left_out);
                                        }
                                    }
                                } else {
                                    // Any other TAG value goes straight to guest login, with
                                    // request code 203.
                                    Intent intent = new Intent(activity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra("is_guest_login", true);
                                    if (integrationsList != null && integrationsList.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrationsList);
                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            try {
                                Bundle bundle1 = new Bundle();
                                if (integrationsList != null && integrationsList.size() > 0) {
                                    bundle1.putSerializable(getString(R.string.integrations), integrationsList);
                                }
                                // The TAG is the webview string, stored with putSerializable,
                                // which a Bundle accepts for a String.
                                bundle1.putSerializable("TAG", getResources().getString(R.string.webview));
                                sendRequest(43, bundle1);
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                        ErrorConstants.appKey, getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } else {
                    if (networkChecker.isConnected()) {
                        showRetryDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sums quantities over the cart items and reports the rounded paymentAmount, the total
     * quantity and the number of rows as the checkout started event. A variant price of 0 or less
     * falls back to the variant's original price.
     */
    private void trackCheckoutEvent() {
        StringBuilder builder = new StringBuilder();
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            String product_id = cartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
            float price = variant.getPrice();
            if (price <= 0) {
                price = variant.getOriginal_price();
            }
            String sPrice = appUtils.formatPrice("" + price);
            int quantity = cartItem.getQuantity();
            totalQuantity += quantity;
            if (i == 0) {
                builder.append("pId_").append(product_id).append("_p_").append(sPrice).append("_q_").append(quantity);
            } else {
                builder.append("_pId_").append(product_id).append("_p_").append(sPrice).append("_q_").append(quantity);
            }
        }
        // Math.round turns 95.5 into 96 and 95.4 into 95.
        long totalAmount = Math.round(paymentAmount);
        trackPurchaseEvent(totalAmount, totalQuantity, cartItems.size());
    }

    /**
     * Passes its arguments straight to appUtils.trackCheckoutStarted; failures are reported, not
     * thrown.
     */
    private void trackPurchaseEvent(long cf, int pq, int cist) {
        try {
            appUtils.trackCheckoutStarted(activity, cf, pq, cist);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId,
                    ErrorConstants.appKey, activity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable dialog shown when the checkout preference request fails. Retry sends that
     * request again with code 16 behind the transparent overlay; close just dismisses.
     */
    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, bundle);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Routes results by request code. 201, from LoginActivity, either re-requests the checkout
     * preference when the login extra is 10, or marks invalid items. 301, from the checkout
     * feature, opens one-page web checkout when a url extra comes back. 300, from one-page
     * checkout, marks invalid items. Other codes, including 203 and 303, are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppLogger.log(cartPageTag + "onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) {
                if (data != null) {
                    int result = data.getIntExtra("login", 0);
                    // Only a login extra equal to 10 continues to checkout, and the request is
                    // repeated only when a network is available.
                    if (result == 10) {
                        if (networkChecker.isConnected()) {
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, bundle);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else {
                        // A cartValid text of false with a non-empty validation list sets
                        // skipQuantityCheck, then either refreshes the existing adapter and totals
                        // or creates a new adapter.
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValidResponse = data.getStringExtra(getString(R.string.cartValid));
                            if (cartValidResponse.equalsIgnoreCase("false")) {
                                ArrayList<ShoppingCartItem> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (items != null && items.size() > 0) {
                                    skipQuantityCheck = true;
                                    if (cartAdapter != null) {
                                        cartAdapter.updateItems(items, fromPlaceOrder);
                                        updateItemCountAndTotals();
                                    } else {
                                        cartAdapter = new CartAdapter(fromPlaceOrder);
                                        cartRecyclerView.setAdapter(cartAdapter);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 301) {
                // A url extra opens OnePageCheckoutActivity in web checkout mode, with an Other
                // payment model in the EXTRA bundle; its result comes back under code 300.
                if (data != null && data.hasExtra("url")) {
                    Intent webViewIntent = new Intent(activity, OnePageCheckoutActivity.class);
                    webViewIntent.putExtra("payment_amount", paymentAmount);
                    if (integrationsList != null && integrationsList.size() > 0) {
                        webViewIntent.putExtra(getString(R.string.integrations), integrationsList);
                    }
                    Bundle dataBundle = new Bundle();
                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName("Other");
                    paymentOptionsModel.setId("other");
                    dataBundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                    dataBundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                    webViewIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                    webViewIntent.putExtra("EXTRA", dataBundle);
                    startActivityForResult(webViewIntent, 300);
                }
            } else if (requestCode == 300) {
                // Handles an invalid cart the same way as the 201 path.
                if (data != null) {
                    if (data.hasExtra(getString(R.string.cartValid))) {
                        cartValidResponse = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValidResponse.equalsIgnoreCase("false")) {
                            ArrayList<ShoppingCartItem> items = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                            if (items != null && items.size() > 0) {
                                skipQuantityCheck = true;
                                if (cartAdapter != null) {
                                    cartAdapter.updateItems(items, fromPlaceOrder);
                                    updateItemCountAndTotals();
                                } else {
                                    cartAdapter = new CartAdapter(fromPlaceOrder);
                                    cartRecyclerView.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Show dialog in case of validation failure.
     *
     * @param message
     */
    private void showValidationFailedPopup(String message) {
        // Non-cancelable notice with a single OK button, used when the local stock check blocks
        // placing the order.
        try {
            AppLogger.log(cartPageTag + "showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Show a dialog depending on request response
     *
     * @param message
     */
    private void showValidationErrorDialog(String message) {
        // Non-cancelable dialog for validation and checkout failures. Retry re-checks required
        // integrations, scrolling to the integrations row if one is missing, and otherwise sends
        // validation again with retryingValidation set; offline it shows a connectivity message.
        // The second button reloads the cart, except when the message is the no-internet text,
        // where it only dismisses.
        try {
            AppLogger.log(cartPageTag + "showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (networkChecker.isConnected()) {
                        //In case of integrations failure, notify user
                        boolean isValid = true;
                        if (integrationsList != null && integrationsList.size() > 0) {
                            isValid = validateRequiredIntegrations();
                            if(!isValid){
                               // cartItems.size() + 1 is the last adapter position, the
                               // integrations row. With 3 items, the rows are 0 to 2, the footer
                               // is 3 and the integrations row is 4.
                               cartRecyclerView.scrollToPosition(cartItems.size()+1);
                            }
                        }
                        if (isValid) {
                            retryingValidation = true;
                            sendValidateRequest();
                        }
                    } else {

                        showMessage(getString(R.string.internet_unavailble));
                    }
                    dialog.dismiss();
                }
            });
            if (!message.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                alertDialog.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendCartRequest();
                        dialog.dismiss();
                    }
                });
            } else {
                alertDialog.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
            }
            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Display empty cart view
     */
    void showEmptyCart() {

        // Hides the totals bar, the list, the footer price details and the place order bar, and
        // shows the empty state with a continue shopping button.
        RelativeLayout layout_item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        layout_item_rupees.setVisibility(View.GONE);
        if (cartRecyclerView != null) {
            cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
            cartRecyclerView.setVisibility(View.GONE);
        }

        RelativeLayout layout_price_details = (RelativeLayout) footerView.findViewById(R.id.layout_price_details);
        layout_price_details.setVisibility(View.GONE);

        RelativeLayout layout_place_order = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
        layout_place_order.setVisibility(View.GONE);

        RelativeLayout shopping_cart_page_empty_RelativeLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        shopping_cart_page_empty_RelativeLayout.setVisibility(View.VISIBLE);

        final ImageView err_screen_purpose_image = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        Button err_screen_retry_button = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        // The button width is set from the home_page_item_height dimension.
        err_screen_retry_button.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        err_screen_retry_button.setText(getString(R.string.continue_shopping));
        TextView err_screen_description = (TextView) rootView.findViewById(R.id.error_screen_description);
        final int color_err_screen_image = ContextCompat.getColor(activity, R.color.error_screen_image_color);
        err_screen_purpose_image.setColorFilter(color_err_screen_image);
        err_screen_purpose_image.setImageResource(R.drawable.new_error_empty_cart);
        err_screen_description.setText(getString(R.string.shopping_cart_is_empty));

        err_screen_retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLogger.log(cartPageTag + "shopNowButton-setOnClickListener");
                    // secondary finishes the activity. drawer and any other type switch the host
                    // to the home feature, with drawer passing its type and the others asking for
                    // a home tab change. When the fragment was launched in the container, those
                    // two cases finish the activity instead.
                    switch (cartType){
                        case "secondary":
                            activity.finish();
                            break;
                        case "drawer":
                            if (!launchedFromContainer) {
                                container.onFeatureSelected(activity.getString(R.string.config_shop_home), cartType);
                            } else {
                                activity.finish();
                            }
                            break;
                        default:
                            if (!launchedFromContainer) {
                                container.onFeatureSelected(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                activity.finish();
                            }
                            break;
                    }

                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.appId,
                            ErrorConstants.appKey, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }

    /**
     * Sends a delete request for the item at position with code 9, behind a transparent overlay.
     * Before sending, it clears the item's selling plan and marks the item available. If the row
     * shows an availability label, the request is flagged as out of stock.
     */
    public void removeCartItem(int position, TextView availabilityText) {
        try {
            final ShoppingCartItem cartItem = cartItems.get(position);
            cartItem.setSelling_plan_id("");
            cartItem.setAvailableForSale(true);
            progressBar.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));
            if (availabilityText.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), cartItem);
            bundle.putString("source_screen", getString(R.string.cart));
            // The reply is handled by the delete branch of handleCartUpdate.
            sendRequest(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                    ErrorConstants.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends an update request with code 9 whose ID carries the new quantity, not an index. The
     * reply goes to the update branch of handleCartUpdate.
     */
    public void updateItemQuantity(int index, int qty) {
        // Edit quantity
        final ShoppingCartItem cartItem = (ShoppingCartItem) cartItems.get(index);
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_update));
        bundle.putInt("ID", qty);
        bundle.putBoolean("send_order_details", true);
        bundle.putParcelable(getString(R.string.cart_item), cartItem);
        sendRequest(9, bundle);
    }

    /**
     * Read the sync token from shared preferences
     */
    private void loadSyncToken() {
        // syncToken stays null when the stored value is empty, so requests then leave out the sync
        // key.
        String sync = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(sync)) {
            syncToken = sync;
        }
    }

    /**
     * Shows the checkout options sheet
     *
     * @param loginType login preference returned with the checkout preference response
     */
    public void openCheckoutOptions(String loginType) {
        // The options sheet receives the source screen, the hooks and integrations when present,
        // tag_is_from_buy_now set to false, the payment amount and the login type string from the
        // preference reply.
        CheckoutOptionsFragment checkoutOptionsFragment = new CheckoutOptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", hooks);
        }
        if (integrationsList != null && integrationsList.size() > 0) {
            bundle.putSerializable(getString(R.string.integrations), integrationsList);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), loginType);
        checkoutOptionsFragment.setArguments(bundle);
        checkoutOptionsFragment.showDialog(activity.getSupportFragmentManager(), checkoutOptionsFragment.getTag());
    }

    /**
     * Loads product prices in the selected currency and refreshes the adapter when done
     */
    private void applyCurrencyPrices(ArrayList<ProductModel> products, ProductListAdapter productListAdapter) {
        // Asks AppInfoHelper to load details for the given products, then refreshes the list
        // adapter when that completes. Nothing is done on failure.
        AppInfoHelper.getInstance().loadProductDetails(activity.getApplicationContext(), products, null, true, true, null,
                new privaza.android.baselib.callbacks.TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object o) {
                        ProductListAdapter adapter = productListAdapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object o) {

                    }
                });
    }

    //-----------------------------Inner classes or interfaces----------------------------------------

    /**
     * Dialog shown when an edit Quantity is performed
     */
    public class EditItemDialog extends Dialog {
        /**
         * Index into cartItems of the row being edited. It must still be valid when the dialog is
         * built and when the user confirms.
         */
        int itemIndex = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        /**
         * The fragment that receives the new quantity through updateItemQuantity.
         */
        CartFragment owner;

        public EditItemDialog(CartFragment parentTab, int itemIndex) {
            // Uses the host activity as the dialog context, so the dialog must be created while
            // the fragment is attached.
            super(getActivity());
            owner = parentTab;
            this.itemIndex = itemIndex;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflate this layout
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The title bar is removed before the content is set, because Dialog requires window
            // features to be requested before setContentView.
            setContentView(R.layout.shopping_cart_edit_item);
            // Populate this dialog
            populateDialog();
        }

        /**
         * Fills in the title, the option summary and the quantity field for the item, and wires
         * the confirm and cancel buttons. An exception is reported and leaves the dialog partly
         * filled.
         */
        private void populateDialog() {
            try {
                ShoppingCartItem shoppingCartItem = cartItems.get(itemIndex);
                ProductModel product = shoppingCartItem.getProduct();
                // Product title view
                TextView productTitle = (TextView) findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    productTitle.setText(Html.fromHtml(product.getTitle()));
                } else {
                    productTitle.setText("");
                }
                // get the variant of the product
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Starts from the first variant and moves to the variant whose id matches the
                    // item's variant id, ignoring case; with several matches, the last one wins.
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int i = 0; i < variantList.size(); i++) {
                        if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(shoppingCartItem.getVariant_id())) {
                            if (shoppingCartItem.getVariant_id().equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                selectedVariant = variantList.get(i);
                            }
                        }
                    }
                }

                // check whether the product contains product options and variants
                if (product.getOptionList() != null && selectedVariant != null) {
                    // Layout has 3 text view for variant options
                    TextView variantOption1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView variantOption2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView variantOption3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
                    // Bind the text
                    ArrayList<ProductOptions> varinatOptionsList = selectedVariant.getOptionList();
                    int len = varinatOptionsList.size();
                    String variantOptionText = "";
                    // Joins option names with slashes and skips names that contain the default
                    // title text: options Red and M give Red / M.
                    for (int k = 0; k < len; k++) {
                        ProductOptions option = varinatOptionsList.get(k);
                        if (option.getName() != null && !TextUtils.isEmpty(option.getName())) {
                            String optionText = varinatOptionsList.get(k).getName();
                            if (!optionText.contains(getResources().getString(R.string.default_title_value))) {
                                variantOptionText = variantOptionText + Html.fromHtml(optionText);
                                if (k < len - 1) {
                                    variantOptionText = variantOptionText + " / ";
                                }
                            }
                        }
                    }
                    // populate the views
                    if (!TextUtils.isEmpty(variantOptionText)) {
                        variantOption1.setVisibility(View.VISIBLE);
                        variantOption1.setText(variantOptionText);
                    } else {
                        variantOption1.setVisibility(View.GONE);
                    }
                } else {
                    // Without options or a variant, the whole product info block is hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }
                // Find the quantity input
                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                // populate the quantity input
                int quantity = cartItems.get(itemIndex).getQuantity();
                quantityInput.setText(String.valueOf(quantity));
                // Places the cursor after the existing digits.
                quantityInput.setSelection(quantityInput.getText().length());
                Button btnAddEditItem = (Button) findViewById(R.id.btn_add_edited_item);
                btnAddEditItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows a message and keeps the dialog open, and a value below
                        // 1 does the same with another message. A changed quantity is sent before
                        // the dialog closes; an unchanged one just closes it.
                        if(!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            AppLogger.log(cartPageTag + "btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            }else if(quantity != cartItems.get(itemIndex).getQuantity()) {
                               owner.updateItemQuantity(itemIndex, quantity);
                                EditItemDialog.this.dismiss();
                            }else {
                                EditItemDialog.this.dismiss();
                            }
                        }else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });
                Button btnCancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditItemDialog.this.dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                        ErrorConstants.appKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * When edit quantity is selected
     */
    class EditItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the row position that onBindViewHolder stored as the view's tag; a missing or
            // negative tag opens nothing.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                EditItemDialog dialog = new EditItemDialog(CartFragment.this, position);
                dialog.show();
            }
        }

    }

    /**
     * When place order is selected
     */
    class PlaceOrderClickListener implements View.OnClickListener {

        /**
         * Online, it blocks placement when the local stock check finds a problem, then checks the
         * required integrations, tracks the checkout start and sends validation behind a
         * transparent overlay. Offline, it shows the validation dialog with the no-internet
         * message, which pairs retry with a plain OK button.
         */
        @Override
        public void onClick(View v) {
            AppLogger.log(cartPageTag + "PlaceOrderClickListener-onClick");
            if (networkChecker.isConnected()) {
                if (!hasOutOfStockItems()) {
                    boolean isValid = true;
                    if (integrationsList != null && integrationsList.size() > 0) {
                        isValid = validateRequiredIntegrations();
                        if(!isValid){
                            // Jumps to the last adapter row, where the integration forms and their
                            // error markers are shown.
                            cartRecyclerView.scrollToPosition(cartItems.size()+1);
                        }
                    }
                    if (isValid) {
                        trackCheckoutEvent();
                        progressBar.setVisibility(View.VISIBLE);
                        loadingOverlay.setVisibility(View.VISIBLE);
                        loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        sendValidateRequest();
                    }
                } else {
                    showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                }
            } else {
                showValidationErrorDialog(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Validate a group of integrations depending upon type
     *
     * @return
     */
    private boolean validateRequiredIntegrations() {
        // Walks the integration views and marks each required one whose value is empty. Notes get
        // an error state, checkboxes show their error message if they have one, and local delivery
        // marks the missing date and time. Returns false when any of these three types is missing
        // a value; other required types are not checked.
        boolean validated = true;
        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {
            View child = integrationsContainer.getChildAt(i);
            // Each child was tagged with its model by renderIntegrations; an untagged child would
            // throw here.
            IntegrationsModel integrationsModel = (IntegrationsModel) child.getTag();
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {
                switch (integrationsModel.getType()) {
                    case "note":
                        TextInputLayout layout =
                                (TextInputLayout) child.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        layout.setErrorEnabled(true);
                        // Two spaces serve as the error text, so the layout enters its error state
                        // with almost no visible message.
                        layout.setError("  ");
                        break;
                    case "checkbox":
                        //show message that checkbox is required
                        if (!TextUtils.isEmpty(integrationsModel.getError_message())) {
                            showMessage(integrationsModel.getError_message());
                        }
                        break;
                    case "local_delivery":
                        CartLocalDeliveryModel details = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                        // Date and time are checked separately, so either field or both can turn
                        // red.
                        if (TextUtils.isEmpty(details.getSelected_display_date())) {
                            EditText datePickerButton = (EditText) child.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout datePickerTextInputLayout =
                                    (TextInputLayout) child.findViewById(R.id.ui_datepicker_textinput);
                            datePickerTextInputLayout.setErrorEnabled(true);
                            datePickerTextInputLayout.setError("  ");
                            datePickerButton.setTextColor(Color.RED);
                        }

                        if (TextUtils.isEmpty(details.getSelected_time())) {
                            EditText timeButton = (EditText) child.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePickerTextInputLayout =
                                    (TextInputLayout) child.findViewById(R.id.ui_timePicker_textinput);
                            timePickerTextInputLayout.setErrorEnabled(true);
                            timePickerTextInputLayout.setError("  ");
                            timeButton.setTextColor(Color.RED);
                        }
                        break;
                    default:
                        // continue skips the validated = false below, so required integrations of
                        // other types never fail validation.
                        continue;
                }
                validated = false;

            }
        }
        return validated;
    }

    /**
     * Send server request for validating the cart items before actual checkout.
     * The response indicates whether the cart is valid.
     */
    private void sendValidateRequest() {
        // Sends the validate request with code 31, asking for order details and including the sync
        // token when one is stored. handleValidateResponse handles the reply.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken)) {
            bundle.putString("sync", syncToken);
        }
        sendRequest(31, bundle);
    }

    /**
     * Handles replies to requests sent through sendRequest,
     * takes required action depending on message.what and message.data
     */
    private class MessageHandler extends Handler {
        /**
         * Dispatches replies by message code. Code 9 and 27 replies save the scroll state before
         * the rows are rebuilt, and the code 35 reply restores it afterwards.
         */
        @Override
        public void handleMessage(Message msg) {
            // Each case number matches a request type passed to sendRequest (9 cart list, update
            // and delete; 27 order details; 34 cart order details; 31 validate; 16 checkout view
            // type; 43 web checkout; 59 integrations). Unknown codes are dropped.
            switch (msg.what) {
                case 8:
                    handleLoginResponse(msg);
                    break;
                case 9:
                    saveRecyclerState();
                    handleCartUpdate(msg);
                    break;
                case 16:
                    handleCheckoutClick(msg);
                    break;
                case 27:
                    saveRecyclerState();
                    handleOrderDetailsResponse(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 34:
                    handleCartResponse(msg);
                    break;
                case 35:
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                case 43:
                    handleCheckoutResponse(msg);
                    break;
                case 59:
                    handleIntegrationResponse(msg);
                    break;

            }
        }
    }

    /**
     * Wraps the shared footer view and points favoriteView and orderDetailsContainer at its
     * children. Since the footer is the view inflated in onCreateView, these are the same views
     * found there.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
            favoriteView = (RelativeLayout) v.findViewById(R.id.shopping_cart_faviorite_view);
            favoriteView.setOnClickListener(favoriteClickListener);
            orderDetailsContainer = (LinearLayout) v.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        }
    }

    /**
     * Wraps the shared integrations view. Binding it needs no work, because renderIntegrations
     * fills that view directly.
     */
    public class IntegrationsViewHolder extends RecyclerView.ViewHolder {
        public IntegrationsViewHolder(View v) {
            super(v);
        }
    }

    /**
     * View Holder that contains the cart item view elements
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child views of one cart row, looked up once when the holder is created.
         */
        RelativeLayout userImageLayout;
        RelativeLayout shippingLayout;
        ImageView productImage;
        TextView productName;
        DotProgressBar imageProgress;
        TextView shippingValue;
        TextView variantOption1;
        TextView variantOption2;
        TextView variantOption3;
        TextView quantityText;
        TextView discountedPrice;
        TextView mrpText;
        TextView discountPercent;
        ImageView removeIcon;
        TextView removeText;
        ImageView editIcon;
        TextView editText;
        TextView availabilityText;

        /**
         * A linearLayoutWidth of -1 keeps the layout's image size and paints a white background;
         * any other value sets the image width and height.
         */
        public ItemViewHolder(View itemView, int linearLayoutWidth, int squareLayoutHeight) {
            super(itemView);
            userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
            shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
            productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
            productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
            imageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
            shippingValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
            variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
            variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
            variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
            quantityText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
            discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
            mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
            discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
            removeIcon = ((ImageView) itemView.findViewById(R.id.img_remove_item));
            removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            removeText = (TextView) itemView.findViewById(R.id.txt_remove_item);
            editIcon = (ImageView) itemView.findViewById(R.id.img_edit_item);
            editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            editText = (TextView) itemView.findViewById(R.id.txt_edit_item);
            availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);

            if (linearLayoutWidth != -1) {
                productImage.getLayoutParams().width = linearLayoutWidth;
                productImage.getLayoutParams().height = squareLayoutHeight;
            } else {
                productImage.setBackgroundColor(Color.WHITE);
            }
            AnalyticsTracker.INSTANCE.setupImageProgress(activity, productImage, imageProgress);
        }
    }

    /**
     * Cart Adapter class
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The two rows after the items: the footer and the integrations row.
         */
        private final int extraRowCount = 2;
        /**
         * One Picasso instance from PicassoProvider for each adapter.
         */
        private Picasso picasso = PicassoProvider.get(getContext());

        CartAdapter() {
        }

        /**
         * Writes the flag into the fragment's field rather than the adapter, so it also applies to
         * later binds.
         */
        public CartAdapter(boolean fromPlaceOrder) {
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Stores the flag on the fragment and redraws all rows from cartItems.
         */
        public void updateItems(ArrayList<ShoppingCartItem> items, boolean fromPlaceOrder) {
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 3 items: size is 5, position 4 is the integrations row (type 3),
            // position 3 is the footer (type 2) and positions 0 to 2 are items (type 1).
            int size = cartItems != null ? cartItems.size() + extraRowCount : 0;
            if (position == size - 1) {
                // integrations row
                return 3;
            } else if (position == size - 2) {
                // footer row
                return 2;
            } else {
                // cart item row
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // An empty or null cart gives 0 rows, so the footer and the integrations row are not
            // shown either.
            if (cartItems != null && cartItems.size() > 0) {
                return cartItems.size() + extraRowCount;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 2:
                    // The footer and integrations rows reuse the single views inflated in
                    // onCreateView, so each of those view types must appear at most once in the
                    // list.
                    return new FooterViewHolder(footerView);
                case 1:
                    int linearLayoutWidth = -1;
                    int squareLayoutHeight = -1;
                    // vertical images are 1.5 times as tall as they are wide, so a 100 px width
                    // gives 150 px. square images are as tall as they are wide. Other types, or no
                    // config, keep -1.
                    if (imageConfig != null) {
                        String viewType1 = imageConfig.getImage_view_type();
                        switch (viewType1) {
                            case "vertical":
                                linearLayoutWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                squareLayoutHeight = (int) (linearLayoutWidth * 1.5);
                                break;
                            case "square":
                                linearLayoutWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                squareLayoutHeight = linearLayoutWidth;
                                break;
                        }
                    }
                    // Inflated with a null parent, so the row takes no layout params from the
                    // RecyclerView.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, null);
                    return new ItemViewHolder(itemView, linearLayoutWidth, squareLayoutHeight);
                case 3:
                    return new IntegrationsViewHolder(integrationsView);
                default:
                    // An unknown view type returns null; getItemViewType only produces 1, 2 and 3.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                // Binding the footer recomputes the order details and the totals; the integrations
                // row needs no binding.
                case 2:
                    //Populate Order Details and other views of footer.
                    displayOrderDetails();
                    break;
                case 1:
                    try {
                        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

                        // position indexes cartItems directly, which works because the item rows
                        // come before the two extra rows.
                        final ShoppingCartItem item = (ShoppingCartItem) cartItems.get(position);
                        final String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();
                        String imageUrl;
                        ImageInfo image = null;
                        ImageInfo cartImageInfo = null; //explicit image set to cartItem

                        // Picks the row image in three steps. First, the product image whose id
                        // matches the first image of the cart item's variant. If the variant gives
                        // no image id, the product's first image. If the id matched nothing, the
                        // product image without a type whose file name equals the variant image's
                        // file name.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            String id = "";
                            ArrayList<ImageInfo> images;
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantList = product.getVariantList();
                                for (int i = 0; i < variantList.size(); i++) {
                                    if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId)) {
                                        if (variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                            // Variant available, get featured image Id.
                                            if (variantList.get(i).getImageInfoArrayList() != null &&
                                                    variantList.get(i).getImageInfoArrayList().size() > 0) {
                                                images = variantList.get(i).getImageInfoArrayList();
                                                if (images.size() > 0) {
                                                    id = images.get(0).getImageId();
                                                    cartImageInfo = images.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A non-empty id with no matching product image leaves image null,
                            // which leads to the file name fallback.
                            if (!TextUtils.isEmpty(id)) {
                                images = product.getImageInfoList();
                                for (int i = 0; i < images.size(); i++) {
                                    String imgId = images.get(i).getImageId();
                                    if (!TextUtils.isEmpty(imgId) && imgId.equalsIgnoreCase(id)) {
                                        // Found the variant featured image.
                                        image = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                //Pick the first image
                                image = product.getImageInfoList().get(0);
                            }
                            /*get the image from cart Item*/
                            if (image == null && cartImageInfo != null) {
                                try {
                                    String src = cartImageInfo.getSrc();
                                    ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                    Uri uri = Uri.parse(src);
                                    // Compares only last path segments, so images at different
                                    // hosts or paths with the same file name match.
                                    String fileName = uri.getLastPathSegment();
                                    if (!TextUtils.isEmpty(fileName)) {
                                        for (int i = 0; i < productImages.size(); i++) {
                                            ImageInfo imageInfo = productImages.get(i);
                                            if (imageInfo.getType() == null) {
                                                Uri mainUri = Uri.parse(imageInfo.getSrc());
                                                String fileN = mainUri.getLastPathSegment();
                                                if (fileName.equalsIgnoreCase(fileN)) {
                                                    image = imageInfo;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // Got the featured image info
                            if (image != null && !TextUtils.isEmpty(image.getSrc())) {
                                try {
                                    // Setup the product image view.
                                    imageUrl = image.getSrc();
                                    final int imageViewRealWidth = (int) getResources().
                                            getDimension(R.dimen.product_listitem_width);
                                    final int imageViewRealHeight = (int)
                                            getResources().getDimension(R.dimen.product_listitem_height);
                                    // Loads the image resized to the list item dimensions,
                                    // transformed and centre-cropped. The callbacks hide the row's
                                    // progress dots.
                                    picasso.load(imageUrl).resize(imageViewRealWidth,
                                            ((int) getResources().getDimension(R.dimen.product_listitem_height))).
                                            transform(new ImageTransformation(activity, imageViewRealWidth, imageViewRealHeight)).
                                            centerCrop().into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {

                                        @Override
                                        public void onError() {
                                            // Hides the row's image progress.
                                            if (itemHolder.imageProgress != null) {
                                                itemHolder.imageProgress.setVisibility(View.GONE);
                                            }
                                            // On error, retries once without resize or crop while
                                            // the fragment is attached. A second failure shows the
                                            // no-image placeholder on grey.
                                            if (activity != null && isAdded()) {
                                                picasso.load(imageUrl).transform(new ImageTransformation(activity, imageViewRealWidth, imageViewRealHeight)).
                                                        into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {

                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onSuccess() {
                                            if (itemHolder.imageProgress != null) {
                                                itemHolder.imageProgress.setVisibility(View.GONE);
                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                            ErrorConstants.appKey, getClass().getSimpleName()).execute();
                                }
                            } else {
                                // No image available, use the default image and hide progress bar.
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {
                            // Products with no images show the placeholder directly.
                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            itemHolder.imageProgress.setVisibility(View.GONE);
                        }
                        Variant var = null;
                        // Finds the cart item's variant by id, ignoring case. The last match wins,
                        // and var stays null when nothing matches.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId)) {
                                    if (variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                        var = variantList.get(i);
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }

                        // appUtils sets the labels for the name and the first option line; the
                        // option text below may overwrite that line.
                        appUtils.setProductLabels(product, itemHolder.productName, var, itemHolder.variantOption1);

                        // set the availability of the product
                        boolean isQuntCheck = false;
                        // isQuntCheck decides the out-of-stock look. With no variant it is true.
                        // With a variant it follows the variant's quantity check flag, unless
                        // skipQuantityCheck forces it true. A variant that passes also clears
                        // fromPlaceOrder.
                        if (var != null) {
                            isQuntCheck = var.isQuantityCheck();
                            if (!isQuntCheck && !skipQuantityCheck) {
                                isQuntCheck = false;
                                fromPlaceOrder = false;
                            } else {
                                isQuntCheck = true;
                            }

                        } else {
                            isQuntCheck = true;
                        }

                        /*Update availability and quantity of cart item*/
                        if (item.isAvailableForSale() && var != null) {
                            // Available item with the flag set: the quantity is struck through,
                            // the out-of-stock label appears in the discount colour, editing is
                            // disabled, and the item is marked out of stock.
                            if (isQuntCheck) {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemHolder.quantityText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.outOfStock);
                                itemHolder.editIcon.setEnabled(false);
                                itemHolder.editIcon.setClickable(false);
                                itemHolder.editText.setEnabled(false);
                                itemHolder.editText.setClickable(false);
                                item.setIsOutOfStock(true);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                itemHolder.editIcon.setEnabled(true);
                                itemHolder.editIcon.setClickable(true);
                                itemHolder.editText.setEnabled(true);
                                itemHolder.editText.setClickable(true);
                                // Clears only the strike-through bit and keeps the quantity text's
                                // other paint flags.
                                itemHolder.quantityText.setPaintFlags(itemHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }

                        } else {
                            // Unavailable item or unknown variant: the quantity is struck through,
                            // the not-available label appears and editing is disabled.
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            itemHolder.quantityText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.editIcon.setEnabled(false);
                            itemHolder.editIcon.setClickable(false);
                            itemHolder.editText.setEnabled(false);
                            itemHolder.editText.setClickable(false);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }

                        //  variant options
                        if (var != null) {
                            ArrayList<ProductOptions> varinatOptionsList = var.getOptionList();
                            String variantOptionText = "";
                            // Prefers each option's translated name over its name, skips names
                            // that contain the default title text, and joins the rest with
                            // slashes; the result is rendered as HTML.
                            for (int k = 0; k < varinatOptionsList.size(); k++) {
                                String optionText = varinatOptionsList.get(k).getName();
                                if (!optionText.contains(getResources().getString(R.string.default_title_value))) {
                                    if (!TextUtils.isEmpty(varinatOptionsList.get(k).
                                            getTranslated_name()))
                                        optionText = varinatOptionsList.get(k).
                                                getTranslated_name();
                                    variantOptionText += optionText;
                                    if (k < varinatOptionsList.size() - 1) {
                                        variantOptionText = variantOptionText + " / ";
                                    }
                                }

                            }
                            if (!TextUtils.isEmpty(variantOptionText)) {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemHolder.variantOption1.setText(Html
                                        .fromHtml(variantOptionText));
                            } else {
                                itemHolder.variantOption1.setVisibility(View.GONE);
                            }
                            float mrp = var.getOriginal_price();
                            float price =  var.getPrice();

                            // The compare price shows only when it is above 0. The discount badge
                            // shows only when the compare price is non-zero and the variant's
                            // total discount is above 0; otherwise both are hidden.
                            if (mrp > 0) {
                                itemHolder.mrpText.setVisibility(View.VISIBLE);
                                itemHolder.mrpText.setText(appUtils.formatPrice(String.valueOf(mrp),"product.compare_at_price"));
                            } else {
                                itemHolder.mrpText.setVisibility(View.GONE);
                            }

                            itemHolder.discountedPrice.setText(appUtils.formatPrice(String.valueOf(price),"product.compare_at_price"));
                            float discount_percentage = 0;
                            if (mrp != 0) {
                                discount_percentage = var.getTotal_discount();
                            }
                            if (discount_percentage > 0) {
                                String discountVal = appUtils.formatDiscount(String.valueOf(discount_percentage));
                                itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                itemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discountVal));
                            } else {
                                itemHolder.mrpText.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }
                            // The compare price is struck through; it has already been hidden when
                            // there is no discount.
                            itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            //set shipping charges

                            if (var.isShippingRequires()) {
                                itemHolder.shippingLayout.setVisibility(View.VISIBLE);
                                // Variants that require shipping show a formatted charge when it
                                // is above 0, and the shipping applicable text otherwise.
                                if (var.getShippingCharges() > 0.0) {
                                    itemHolder.shippingValue.setText(appUtils.formatPrice(String.valueOf(var.getShippingCharges()),"display_price_type_shipping_rate"));
                                } else {
                                    itemHolder.shippingValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemHolder.shippingLayout.setVisibility(View.GONE);
                            }

                        } else {

                            itemHolder.shippingLayout.setVisibility(View.GONE);
                        }

                        // remove and edit product
                        itemHolder.removeIcon.setTag(Integer.valueOf(position));
                        // The tags carry the row position. The edit listener reads it from the
                        // tag, while the remove listeners use the bound position directly.
                        itemHolder.removeText.setTag(Integer.valueOf(position));

                        // Both the remove icon and the remove text delete this row, passing its
                        // availability label so that an out-of-stock row is flagged in the
                        // request.
                        itemHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeCartItem(position, itemHolder.availabilityText);
                            }
                        });

                        itemHolder.removeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeCartItem(position, itemHolder.availabilityText);
                            }
                        });

                        itemHolder.editIcon.setTag(Integer.valueOf(position));
                        itemHolder.editText.setTag(Integer.valueOf(position));

                        // Edit opens EditItemDialog through the shared listener.
                        itemHolder.editIcon.setOnClickListener(quantityClickListener);
                        itemHolder.editText.setOnClickListener(quantityClickListener);

                        // Tapping the image area opens product details with a minimal ProductModel
                        // holding the id and title, plus the cart item's variant id.
                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.log(cartPageTag + "cartViewHolder-mainRelativeLayout-setOnClickListener-id-"
                                        + product.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel productModel = new ProductModel();
                                productModel.setProduct_id(product.getProduct_id());
                                productModel.setTitle(product.getTitle());
                                intent.putExtra("TAG", productModel);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId,
                                ErrorConstants.appKey, getClass().getSimpleName()).execute();
                    }
                    break;
            } // End switch

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
