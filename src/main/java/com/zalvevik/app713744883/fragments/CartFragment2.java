package com.zalvevik.app713744883.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.buy3.api.ApiClient;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.loaders.ProductLoader;
import ecommerce.plobalapps.shopify.checkout.GiftCardRemover;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import com.zalvevik.app713744883.common.CartDataBuilder;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.AppSession;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import android.graphics.Color;
import android.os.Message;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import org.json.JSONArray;
import org.json.JSONException;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.CartController;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.zalvevik.app713744883.view.LinkClickMovement;
import privaza.android.baselib.b.AppUtility;
import privaza.android.baselib.model.ObserverModel;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebSettings;
import android.widget.DatePicker;
import ecommerce.plobalapps.shopify.checkout.hooks.HookRequestTask;
import ecommerce.plobalapps.shopify.checkout.limespot.LimespotSetupTask;
import ecommerce.plobalapps.shopify.checkout.nosto.NostoRecommendationsTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.utils.AppConstants;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import com.zalvevik.app713744883.checkout.CheckoutLauncher;
import ecommerce.plobalapps.shopify.checkout.CheckoutTask;
import privaza.android.baselib.utils.GlobalState;
import privaza.android.baselib.model.PaymentOptionsModel;
import com.zalvevik.app713744883.activities.GuestLoginActivity;
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity;
import ecommerce.plobalapps.shopify.core.checkout.FastCheckoutManager;
import ecommerce.plobalapps.shopify.repository.CartRepository;
import privaza.android.baselib.utils.AppConfig;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.tasks.CartLoader;
import ecommerce.plobalapps.shopify.tasks.CheckoutUpdater;
import android.util.Log;
import android.webkit.ValueCallback;
import privaza.android.baselib.core.CartSession;
import android.os.Handler;
import android.view.Window;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.checkout.ApplyCouponTask;
import ecommerce.plobalapps.shopify.checkout.DiscountRemover;
import ecommerce.plobalapps.shopify.db.CartLineDetailsDBHelper;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.utils.FeatureFlags;
import privaza.android.baselib.utils.PreferenceHelper;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import ecommerce.plobalapps.shopify.buy3.queries.product.ProductByVariantQuery;
import ecommerce.plobalapps.shopify.cart.CartStore;
import privaza.android.baselib.ImageLoaderHelper;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.FragmentActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import java.net.URLDecoder;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.helpers.AttributeFormatter;
import privaza.android.baselib.helpers.PriceUtils;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.CartLineDetailsModel;
import android.os.SystemClock;

/**
 * Cart screen. It builds the cart list, its footer and its integration views, and reloads when
 * config-update, integration-API or cart-empty broadcasts arrive. When the arguments carry
 * product_id, it first adds that product to the cart.
 */
public class CartFragment2 extends BaseFragment implements ActionListener  {


    /**
     * Static fields are shared by every instance of this fragment and outlive any single view, so
     * values written here carry over when the screen is recreated.
     */
    private static boolean firstLaunch = true;
    /**
     * Static, so this one Bundle is shared by every instance of this fragment and outlives any
     * single view. Whichever instance paused last decides the scroll position the next instance
     * restores.
     */
    private static Bundle savedArguments;
    private FragmentCommunication fragmentCommunication;
    // Reloads the cart when the app configuration is updated
    BroadcastReceiver cartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cart config is reloaded before the price flags are reread, so both steps see the
            // same updated configuration.
            loadCartConfig();
            refreshPriceVisibility();
        }
    };
    private AppInfoHelper productLoader;
    /**
     * Stays -1 when the arguments carry no page_position.
     */
    private int pendingIndex = -1;
    /**
     * Can still be null before the first list reply arrives. The delete and list branches
     * null-check it before use.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    // Responsible for showing the Cart Items
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View cartView = null;
    private View summaryView = null;
    private View cartIntegrationView = null;
    private LayoutInflater inflater = null;
    private final int pageSize = 10;
    private final int columnCount = 2;
    private JSONObject cartJson;
    private LinearLayout formContainer, container;
    private TextView integrationDetailsText;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrationList;
    private TextView checkoutStatusText;
    private TextView couponAppliedText;

    private ImageConfigModel imageConfig;
    private LinearLayout aboveTotalContainer, aboveItemIntegrationLayout;
    private ArrayList<IntegrationsModel> aboveItemIntegrations;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    private View topIntegrationBorder = null;
    private HashMap<String, String> couponParams;
    private RelativeLayout giftCardLayout;
    private HashMap<String, String> orderAttributes;
    private RelativeLayout favoriteLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout defaultContainer;
    private LinearLayout itemsContainer;
    // Handles the clicks on the cart items
    private TagClickListener itemClickListener = null;
    private PlaceOrderClickListener cartClickListener = null;
    private RelativeLayout appliedCouponLayout,couponCodeLayout;
    private String cartType;
    float subtotal = 0f;
    float paymentAmount = 0f;
    float discountAmount = 0f;
    private DotProgressBar progressBar = null;
    private String cartValidState = "";
    private boolean isCartLoaded = false;
    /**
     * Set when a list request goes out. Cleared when a list reply arrives or when a reply lands
     * while the fragment is detached, so that a later onFragmentVisible can send a new request.
     */
    private boolean cartRequestSent = false;

    private final String recyclerStateKey = "recycler_state";
    private String syncToken = "";

    /**
     * One flag per key. The order button shows only when every flag is true.
     */
    private HashMap<String, Boolean> checkedStates;
    private HashMap<String, String> lineItemMessages;
    // custom attributes
    private HashMap<String, String> hooks;
    private Button placeOrderButton;
    private boolean buyNowMode;

    private  boolean isCheckingOut=false;
    private  boolean isUpdating=false;
    private  boolean isPriceVisible=true;
    private  boolean isOriginalPriceVisible=true;
    private  boolean isPercentageVisible=true;
    /**
     * Counts successful updates that carried a message. Only the first one shows a toast.
     */
    private int cartUpdateCount=0;
    private Bundle pendingArgs;
    TextView messageText = null;
    private Utility utility;
    boolean isLoading = false, isRefreshing = false;
    private ImageView couponRemoveIcon;
    private TextView couponCodeText,appliedCouponText;
    private boolean isInContainer;
    private boolean isWebview = false;

    private Messenger messenger;
    private CartManager cartManager;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private Context appContext;
    private ArrayList<String> cartProductIds;
    private String checkoutId;
    private String checkoutUrl;
    private String discountCode;
    private HashMap<String, String> unusedAttributes;
    private boolean integrationsRendered;
    private Dialog offersDialog;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean addProductsOnLoad;
    SDKUtility sdkUtility;
    AppSession appSession = AppSession.getInstance();

    // Opens the favourites page in a new container activity
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AppLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject object = new JSONObject();
                object.put("feature_name", getString(R.string.label_favorite));
                object.put("container_id", "6");
                object.put("favourite", true);
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                // Passed as a float extra, so the receiving screen must read it with
                // getFloatExtra.
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("feature_details", object.toString());
                startActivity(intent);
                // This must run right after startActivity, or the custom slide animation does not
                // apply to this transition.
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                // Failures are reported in the background rather than thrown, so a tap never
                // crashes the cart.
                new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY,
                        ErrorConstants.SUB_CATEGORY, getClass().getSimpleName()).execute();
            }
        }
    };

    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildIntegrationViews();
        }
    };

    private boolean cartInvalid;
    private boolean hasValidationErrors=false;
    long lastRefreshTime=0;

    // Clears the shown cart once the cart has been emptied elsewhere
    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the fragment has been detached. The guard keeps the
            // reset away from a fragment with no host.
            if (isAdded()) {
                showEmptyCartView();
                try {
                    // cartItems starts out null. Any exception while clearing is caught and printed,
                    // so the receiver itself never throws.
                    cartItems.clear();
                    if (cartAdapter != null) {
                        cartAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        AppLogger.log("CarPg-onCreateView");
        // The host activity must implement FragmentCommunication, or this cast throws
        // ClassCastException.
        fragmentCommunication =  (FragmentCommunication)getActivity();
        //Getting current cart of user to display
        Bundle extras = getArguments();
        cartType = "primary";
        if (extras.containsKey("typeOfCart"))
            cartType = extras.getString("typeOfCart");

        Logger.debug("oCreate","onFragmentVisisble...."+cartType+"..."+integrationsRendered);
        couponParams = new HashMap<>();

        if (extras.containsKey("page_position"))
            pendingIndex = extras.getInt("page_position");

        Bundle mapbundle = getArguments();
        if (mapbundle != null) {
            if (mapbundle.containsKey("is_MainActivityContainer"))
                isInContainer = mapbundle.getBoolean("is_MainActivityContainer", false);
        }

        this.inflater = inflater;
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // any container.
        cartView = inflater.inflate(R.layout.shopping_cart_page_36, null);


        utility = Utility.getInstance(activity.getApplicationContext());
        productLoader = AppInfoHelper.getInstance();
        cartRecyclerView = (RecyclerView) cartView.findViewById(R.id.layout_shopping_cart_items);
        placeOrderButton = (Button) cartView.findViewById(R.id.btn_place_order);

        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(activity, 1));
        // Inflated against the RecyclerView so its layout params resolve, but with attachToRoot
        // false it is not added to the list here.
        summaryView = inflater.inflate(R.layout.shopping_cart_footer_36, cartRecyclerView, false);
        cartIntegrationView = inflater.inflate(R.layout.shopping_cart_integrations_36, cartRecyclerView, false);
        integrationList = new ArrayList<IntegrationsModel>();

        couponCodeLayout = (RelativeLayout) summaryView.findViewById(R.id.layout_coupon_code);
        appliedCouponLayout = (RelativeLayout) summaryView.findViewById(R.id.shopping_cart_applied_coupon_view);

        couponCodeText = (TextView) summaryView.findViewById(R.id.txtview_couponcode);
        appliedCouponText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponAppliedText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        checkoutStatusText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponRemoveIcon = (ImageView) summaryView.findViewById(R.id.img_coupon_select);
        couponRemoveIcon.setColorFilter(ContextCompat.getColor(activity, R.color.light_gray_text_color));

        orderAttributes = new HashMap<>();
        giftCardLayout = (RelativeLayout) summaryView.findViewById(R.id.layout_gift_card);

        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
        // Defaults to false when the preference has never been written.
        addProductsOnLoad = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon entry dialog opens only while no coupon is shown as applied, because
                // the applied-coupon view is GONE.
                if (appliedCouponLayout.getVisibility() == View.GONE)
                    showApplyCouponDialog();
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("CarPg-layout_gift_card-setOnClickListener");
                showGiftCardDialog();
            }
        });
        couponRemoveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });

        favoriteLayout = (RelativeLayout) summaryView.findViewById(R.id.shopping_cart_faviorite_view);
        itemsContainer = (LinearLayout) summaryView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        container = (LinearLayout) summaryView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteLayout.setOnClickListener(favoriteClickListener);
        formContainer = (LinearLayout) cartIntegrationView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView) cartIntegrationView.findViewById(R.id.shopping_cart_integration_details_textview);
        aboveTotalContainer = (LinearLayout) cartView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        topIntegrationBorder = cartView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        aboveItemIntegrationLayout = (LinearLayout) cartView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        defaultContainer = (LinearLayout) summaryView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
        progressBar = (DotProgressBar) cartView.findViewById(R.id.cart_progressBar);
        progressBar.bringToFront();
        loadingLayout = (RelativeLayout) cartView.findViewById(R.id.product_details_transparent_view);
        // Swallows touches while the loading overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        checkedStates = new HashMap<>();
        hooks = new HashMap<>();
        lineItemMessages = new HashMap<>();

        loadSyncToken();

        cartManager = CartManager.getInstance(activity);

        messenger = new Messenger(new MessageHandler());

        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        itemClickListener = new TagClickListener();
        cartClickListener = new PlaceOrderClickListener();

        try {
            // The class name is checked before the cast, so only a MainActivityContainer host
            // registers this fragment and records the cart screen. Any failure is reported instead
            // of crashing view creation.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")){
                ((MainActivityContainer) getActivity()).setCurrentFragment(this);
                trackCartScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.CATEGORY,
                    ErrorConstants.SUB_CATEGORY, getClass()
                    .getSimpleName()).execute();
        }

        // imageConfig stays null when the app config has no image settings.
        if (AppGlobals.appConfig.getImageConfigModel() != null) {
            imageConfig = AppGlobals.appConfig.getImageConfigModel();
        }


        // apiCallReceiver listens only to local broadcasts. cartEmptyReceiver is registered on the
        // Context, so only broadcasts sent through the Context reach it, not those sent through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));
        activity.registerReceiver(cartEmptyReceiver,new IntentFilter("cart_empty_broadcast"));
       
        // With a product_id, the product is fetched and added first, and the cart loads after the
        // add request. Without one, the cart loads straight away.
        if(this.getArguments().containsKey("product_id")){
            loadProduct(this.getArguments().getString("product_id"), this.getArguments().getString("variant_id"));
        }else {

            loadCartConfig();
        }

        // Each flag keeps its default of true unless its config has a non-null "show" value. A
        // value that cannot be read as a boolean also leaves the default.
        if(AppGlobals.displayConfig !=null){
            if(AppGlobals.displayConfig.percentageConfigJsonObject!=null && !AppGlobals.displayConfig.percentageConfigJsonObject.isNull("show")){
                try {
                    isPercentageVisible = AppGlobals.displayConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {

                }
            }
            if(AppGlobals.displayConfig.originalPriceConfigJsonObject!=null && !AppGlobals.displayConfig.originalPriceConfigJsonObject.isNull("show")){
                try {
                    isOriginalPriceVisible = AppGlobals.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {

                }
            }
            if(AppGlobals.displayConfig.priceConfigJsonObject!=null && !AppGlobals.displayConfig.priceConfigJsonObject.isNull("show")){
                try {
                    isPriceVisible = AppGlobals.displayConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {

                }
            }
        }

        appUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        // Registered last, so a config update can trigger a reload only once the views above
        // exist.
        LocalBroadcastManager.getInstance(activity).registerReceiver(cartReceiver,
                new IntentFilter("init_update_broadcast"));
        return cartView;
    }

    /**
     * Fetches the product and, on success, hides the loading overlay and adds the requested
     * variant. Errors are ignored here, so nothing is added on failure.
     */
    private void loadProduct(String productId, final String variantId) {
        ConfigModel configModel = new ConfigModel();
        configModel.object1 = null;
        ProductLoader productSimpleLoader = new ProductLoader(StoreConfig.getInstance(), SDKUtility.graphClient(), getActivity(), getString(R.string.tag_analytics_pdp));
        productSimpleLoader.fetch(productId, configModel,-1, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                ProductModel productResponse = (ProductModel) response;
                handleProduct(productResponse);
            }

            public void handleProduct(ProductModel productModel) {
                loadingLayout.setVisibility(View.GONE);
                addProductToCart(variantId,productModel);
            }


            @Override
            public void onError(Throwable error) {                    }
        });
    }

    /**
     * Adds one unit of the given variant. variantId must match a variant in the product's list,
     * because selectedVariant is used without a null check.
     */
    private void addProductToCart(String variantId, ProductModel productModel) {
        Variant selectedVariant = Utility.getInstance(getActivity()).getVariantByVariantId(variantId, productModel.getVariantList());

        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.setProduct(productModel);
        cartItem.setQuantity(1);
        cartItem.setVariantIndex(selectedVariant.getPosition());
        cartItem.setVariant_id(variantId);
        // The item is sent with an empty selling plan and is marked available. The subscription
        // flag is the string "1" or "0".
        cartItem.setAvailableForSale(true);
        cartItem.setSelling_plan_id("");
        if(productModel.isSubscriptionOnly())
            cartItem.setSubscriptionOnly("1");
        else
            cartItem.setSubscriptionOnly("0");

        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        bundle.putParcelable(getString(R.string.cart_item), cartItem);
        // Cleared before the add request so the cart reload that follows starts from a fresh
        // request state.
        cartRequestSent = false; // reset
        // The add request goes to the activity before the cart reload is started.
        sendRequest(9, bundle);
        loadCartConfig();
    }

    /**
     * Unlike onCreateView, this has no null or missing-key checks. Any exception stops the update,
     * so if the original-price read fails, the price flag keeps its old value. The percentage flag
     * is not reread here.
     */
    private void refreshPriceVisibility() {
        try {
            isOriginalPriceVisible = AppGlobals.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
            isPriceVisible = AppGlobals.displayConfig.priceConfigJsonObject.getBoolean("show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the offers bottom sheet for gift cards. Input is checked for emptiness first, then
     * connectivity, and only then is the code sent.
     */
    private void showGiftCardDialog() {
        AppLogger.log("CarPg-showGiftCouponDialog");
        offersDialog = new BottomSheetDialog(getActivity());
        offersDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        offersDialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressView = (RelativeLayout) offersDialog.findViewById(R.id.dialog_progressbar_view);
        //set title for offer
        TextView offerTitle = (TextView) offersDialog.findViewById(R.id.offers_new_title_textView);
        offerTitle.setText(getString(R.string.msg_offer_title_gift));
        final EditText offerInput = (EditText) offersDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout inputLayout = (TextInputLayout) offersDialog.findViewById(R.id.offer_TextInputLayout);
        inputLayout.setHint(getString(R.string.add_gift_card_code));
        final TextView applyButton = (TextView) offersDialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.offer_button_gift));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                // Trimmed, so a code of only spaces counts as empty.
                String code = offerInput.getText().toString().trim();
                if (code.isEmpty()) {
                    inputLayout.setErrorEnabled(true);
                    SpannableString errorPlaceHolderText = new SpannableString(getString(R.string.offer_empty_gift));
                    ErrorSpan errorSpan = new ErrorSpan(AppGlobals.typeface);
                    // The span runs from 0 to the full length, so the whole message uses the app
                    // typeface.
                    errorPlaceHolderText.setSpan(errorSpan, 0, errorPlaceHolderText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(errorPlaceHolderText);
                } else if (!networkChecker.isConnected()) {
                    inputLayout.setErrorEnabled(true);
                    SpannableString errorPlaceHolderText = new SpannableString(getString(R.string.internet_unavailble));
                    ErrorSpan errorSpan = new ErrorSpan(AppGlobals.typeface);
                    errorPlaceHolderText.setSpan(errorSpan, 0, errorPlaceHolderText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(errorPlaceHolderText);
                } else {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError("");
                    // While the request runs, the button is hidden and the input disabled so the
                    // same code cannot be sent twice.
                    progressView.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    offerInput.setEnabled(false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", getString(R.string.tag_apply));
                    bundle.putString(getString(R.string.tag_code), code);
                    new GiftCardRemover(-1, null, getActivity().getApplicationContext(), bundle,
                            new TaskCallback() {

                                @Override
                                public void onTaskCompleted(Object object) {
                                    // Order details are refreshed before the sheet closes, so the
                                    // new totals are in place when it disappears.
                                    displayOrderDetails();
                                    if(offersDialog!=null)
                                        offersDialog.dismiss();
                                }

                                @Override
                                public void onTaskFailed(Object object) {
                                    // The failure object must be non-null because toString is
                                    // called on it. A non-empty message stays in the sheet as an
                                    // error, and an empty one closes the sheet.
                                    if (!TextUtils.isEmpty(object.toString())) {
                                        String message = object.toString();
                                        if (!TextUtils.isEmpty(message)) {
                                            SpannableString errorPlaceHolderText = new SpannableString(message);
                                            ErrorSpan errorSpan = new ErrorSpan(AppGlobals.typeface);
                                            errorPlaceHolderText.setSpan(errorSpan, 0, errorPlaceHolderText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            inputLayout.setError(errorPlaceHolderText);
                                            inputLayout.setErrorEnabled(true);
                                        }
                                    } else {
                                        if(offersDialog!=null)
                                            offersDialog.dismiss();
                                    }
                                    // The controls are restored on every failure path, whether or
                                    // not the sheet was dismissed.
                                    progressView.setVisibility(View.GONE);
                                    applyButton.setVisibility(View.VISIBLE);
                                    offerInput.setEnabled(true);
                                }
                            }).start();
                }
            }
        });
        offersDialog.show();
    }

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the item's adapter position. A missing or negative tag means the view
            // is not an editable cart row, so no dialog opens.
            Integer pos = (Integer) v.getTag();
            if (pos != null) {
                if (pos < 0)
                    return;
                EditItemDialog dialog = new EditItemDialog(CartFragment2.this, pos);
                // Show the Edit Dialog
                dialog.show();
            }
        }
    }

    private ArrayList<String> appliedCodes;

    CartController cartController;

    private void loadCartConfig() {

        Logger.log("CardRelatedData", "CardRelatedData ");
        GetConfigHandler configHandler = new GetConfigHandler(activity, getString(R.string.cart), new JSONObject());
        configHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                handleConfigModel((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            public void handleConfigModel(final ConfigModel model) {
                // The callback can arrive after the fragment is detached. getString and the views
                // used below need an attached fragment, so nothing runs in that case.
                if (isAdded()) {
                    // Runs before the config is parsed, so the item list still shows if parsing
                    // fails later.
                    refreshCartList();
                    JSONObject object = new JSONObject();
                    try {
                        if (model.object3 != null) {

                            object = (JSONObject) model.object3;
                            Logger.debug("CardRelatedData", "CardRelatedData " + object);
                            // Defaults used when the config omits the keys: gift card hidden
                            // (isLoading false), coupon row shown (isRefreshing true).
                            isLoading = false;
                            isRefreshing = true;

                            // A non-boolean value throws here and is swallowed. Any flag not yet
                            // read keeps its default, so a bad gift card value still leaves an
                            // already-read coupon flag in place.
                            try {
                                if (object.has(getString(R.string.has_discount_coupon)))
                                    isRefreshing = object.getBoolean(getString(R.string.has_discount_coupon));//hasDiscount

                                if (object.has(getString(R.string.has_gift_card)))
                                    isLoading = object.getBoolean(getString(R.string.has_gift_card));//hasGiftcard
                            } catch (Exception e) {
                            }

                            // With both flags false the discount section is not touched here, so
                            // it keeps whatever visibility the layout gave it.
                            if (isRefreshing || isLoading) {

                                RelativeLayout relativeLayout = summaryView.findViewById(R.id.summary_discount_relativeLayout);
                                messageText = summaryView.findViewById(R.id.offers_divider);
                                relativeLayout.setVisibility(View.VISIBLE);

                                updateCouponUi();

                                // The shared divider text is hidden as soon as either row is
                                // hidden.
                                if (isLoading)
                                    giftCardLayout.setVisibility(View.VISIBLE);
                                else {
                                    giftCardLayout.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                }
                                if (isRefreshing)
                                    couponCodeLayout.setVisibility(View.VISIBLE);
                                else {
                                    couponCodeLayout.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                }

                            }
                            if (object.has("restricted_action_ids")) {
                                String codeId = object.getString("restricted_action_ids");

                                // The value is a string that itself holds a JSON array. An empty
                                // array leaves appliedCodes as it was, which may be null. A string
                                // that does not parse jumps to the outer catch and skips the
                                // reviews block, but integrations below still run.
                                JSONArray codeIdsArray = new JSONArray(codeId);
                                if (codeIdsArray.length() > 0) {
                                    appliedCodes = new ArrayList<>();
                                    for (int counter = 0; counter < codeIdsArray.length(); counter++) {
                                        appliedCodes.add(codeIdsArray.getString(counter));
                                    }
                                }
                            }
                            // isNull is true both for a missing key and for an explicit JSON null.
                            if (!object.isNull("reviews")) {
                                cartJson = object.getJSONObject("reviews");
                                if (cartJson != null) {
                                    ArrayList<JSONObject> tempList = new ArrayList<>();
                                    tempList.add(cartJson);
                                    metafieldIdentifiers = AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(tempList);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // If object3 was null, or the cast above failed, object is still the empty
                    // JSONObject. The title check then fails and integrations render without a
                    // title.
                    if (model.object2 != null) {
                        integrations = (ArrayList<IntegrationsModel>) model.object2;
                        if (integrations != null && integrations.size() > 0) {
                            if (object.has(getString(R.string.title))) {
                                try {
                                    integrationDetailsText.setText(object.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationDetailsText.setVisibility(View.VISIBLE);
                            }
                            formContainer.setVisibility(View.VISIBLE);
                            // The form container is shown before rendering so the rendered fields
                            // are visible at once.
                            renderFormFields();
                        } else {
                            formContainer.setVisibility(View.GONE);
                        }
                    }
                    // A null list clears the previously held one and hides its container. An empty
                    // list only hides the container.
                    if (model.object1 != null) {
                        aboveItemIntegrations = (ArrayList<IntegrationsModel>) model.object1;
                        if (aboveItemIntegrations != null && aboveItemIntegrations.size() > 0)
                            container.setVisibility(View.VISIBLE);
                        else
                            container.setVisibility(View.GONE);
                    } else if (aboveItemIntegrations != null) {
                        aboveItemIntegrations.clear();
                        container.setVisibility(View.GONE);
                    }
                    if (model.object4 != null) {
                        bottomIntegrations = (ArrayList<IntegrationsModel>) model.object4;
                        if (bottomIntegrations != null && bottomIntegrations.size() > 0)
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                        else
                            aboveTotalContainer.setVisibility(View.GONE);
                    } else if (bottomIntegrations != null) {
                        bottomIntegrations.clear();
                        aboveTotalContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void refreshCartList() {
        cartItems = getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            // A new adapter is set on every refresh. Scroll state is restored only after that, so
            // it applies to the new contents.
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreScrollState();
        } else {
            showEmptyCartView();
            // Only for an empty cart, and only when the cart config is present and active.
            if (Cart.getConfig() != null && Cart.getConfig().active) {

                applyCouponDelayed(true);
            }
            try {
                // For an empty cart this clears the list and refreshes any existing adapter so no
                // old rows remain.
                cartItems.clear();
                if (cartAdapter != null)
                    cartAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        ArrayList<ShoppingCartItem> list = cartManager.getCartItems();
        ArrayList<ShoppingCartItem> listCart = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Only items whose product has a null product type are shown in this list. Every item
            // must have a non-null product.
            if (list.get(i).getProduct().getProduct_type() == null) {
                listCart.add(list.get(i));
            }
        }
        return listCart;
    }

    public void trackCartScreen() {
        sendCartAnalytics();
    }

    private void sendCartAnalytics() {
        try {
            JSONObject json = new JSONObject();
            String fetureName = getString(R.string.tag_analytics_cart);
            json.put(getString(R.string.tag_analytics_feature_name), fetureName);
            json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> hash = new HashMap<>();
            hash.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AppUtils.sendAnalyticsEvent(hash, json);
        } catch (Exception e) {

            new ErrorReportTask(getActivity(), e, AppData.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log("CarPg-onPause");
        saveScrollState();
        // Cleared so that integration forms render again after the next resume.
        integrationsRendered = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("CarPg-onResume");
        // Clears the menu's pending selection once the cart itself is the selected feature.
        if (MainMenuTypeThree.menuPositionSelected && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart)))
            MainMenuTypeThree.selectedFeatureId = "";
        isUpdating = false;
        Logger.log("onResume", "onFragmentVisisble...1." + cartType + "..." + integrationsRendered);

        cartRequestSent = false;
        if (cartType.equals("primary")) {
            // A missing saved currency reads as "" and so counts as a change whenever the current
            // code is non-empty. cartType must be non-null for the check above.
            if (addProductsOnLoad && !sharedPreferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppData.config.getSelectedCurrency().getCurrency_code())) {
                onFragmentVisible(true);
            } else
                onFragmentVisible(false);
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Request code 34 asks the activity for the cart order details.
        sendRequest(34, bundle);
    }

    private void displayOrderDetails() {
        AppLogger.log("CarPg-displayOrderDetails");
        // With no summary rows the method returns early, so the total and the footer keep their
        // previous values.
        if (orderDetailsItems == null || orderDetailsItems.size() == 0) {
            return;
        }
        itemsContainer = summaryView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();
        TextView valueTxtView;
        TextView nameTxtView;
        // Reset on every call, so calling this again rebuilds the total instead of adding to the
        // previous one. Example: subtotal 100 (add), discount 15 (not add), shipping 5 (add) gives
        // 100 - 15 + 5 = 90.
        paymentAmount = 0f;
        for (int counter = 0; counter < orderDetailsItems.size(); counter++) {
            OrderDetailsItemModel item = orderDetailsItems.get(counter);
            View view = inflater.inflate(R.layout.order_details_item, null);
            nameTxtView = view.findViewById(R.id.order_details_item_name_textview);
            valueTxtView = view.findViewById(R.id.order_details_item_value_textview);
            String name = item.getName();
            float amount = item.getAmount();
            nameTxtView.setText(name);
            // Free is shown only for an exact zero on a row whose name matches the shipping label,
            // ignoring case. The row still adds 0 to the total.
            if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && amount == 0) {
                valueTxtView.setText(getString(R.string.label_free));
                valueTxtView.setTextColor(getResources().getColor(R.color.green));
            } else if (AppData.Settings.useMoneyFormat) {
                if (name.equals(getString(R.string.discount))) {
                    valueTxtView.setText(AppUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                } else {
                    valueTxtView.setText(AppUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                }

            } else {
                valueTxtView.setText(AppUtils.formatAmount(String.valueOf(item.getAmount())));
            }
            if (item.isAdd()) {
                paymentAmount = paymentAmount + item.getAmount();
            } else {
                paymentAmount = paymentAmount - item.getAmount();
            }
            itemsContainer.addView(view);
        }
        TextView totalView = summaryView.findViewById(R.id.txt_edit_total_value);
        totalView.setText(AppUtils.formatPrice(String.valueOf(paymentAmount), "cart.total"));

        /* udpate the footer content */
        updateFooterState();
    }

    private void openListPage() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.list));
        // Request code 27 asks the activity to open the list page.
        sendRequest(27, bundle);
    }

    private void updateFooterState() {
        buyNowMode = false;
        TextView totalItemsView = cartView.findViewById(R.id.txtview_item_count);
        TextView totalAmountView = cartView.findViewById(R.id.txtview_total);
        int totalItemCount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            // Counts units, not lines. Example: two lines with quantities 3 and 1 give 4.
            totalItemCount = totalItemCount + cartItems.get(i).getQuantity();
            // Any single item with a selling plan hides the gift card row for the whole cart,
            // whatever the config says.
            if (cartItems.get(i).getSelling_plan_id() != null && !cartItems.get(i).getSelling_plan_id().isEmpty()) {
                buyNowMode = true;
            }
        }
        if (buyNowMode) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (messageText != null) {
                messageText.setVisibility(View.GONE);
            }

        } else if (isLoading) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (messageText != null)
                messageText.setVisibility(View.VISIBLE);
        }
        totalItemsView.setText(String.format(activity.getString(R.string.msg_items_count), String.valueOf(totalItemCount)));
        totalAmountView.setText(String.format(activity.getString(R.string.msg_total_tems_count), AppUtils.formatPrice(String.valueOf(paymentAmount), "cart.total")));

        // The place-order button is wired only once there are items and summary rows to show.
        placeOrderButton.setOnClickListener(cartClickListener);
        placeOrderButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.solid_style_background_color));

        RelativeLayout cart_item_layout = cartView.findViewById(R.id.layout_item_rupees);
        cart_item_layout.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = cartRecyclerView;
        recyclerView.setVisibility(View.VISIBLE);

        RelativeLayout layoutPriceDetails = summaryView.findViewById(R.id.layout_price_details);
        layoutPriceDetails.setVisibility(View.VISIBLE);

        RelativeLayout placeOrder = cartView.findViewById(R.id.layout_place_order);
        placeOrder.setVisibility(View.VISIBLE);

        // This local is the empty-cart layout, not the giftCardLayout field; it is hidden because
        // the cart has items.
        RelativeLayout giftCardLayout = cartView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        giftCardLayout.setVisibility(View.GONE);
    }

    public void sendRequest(int tagCode, Bundle bundle) {
        // A no-op once the fragment is detached. Replies come back through messenger.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(tagCode, bundle, messenger);
        }
    }


    private void handleWishlistResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                int operation = bundle.getInt("ID");
                // -1 reports an add; any other ID reports a removal. A failed request shows
                // nothing.
                if (operation != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.appId, ErrorConstants.extra, fragmentCommunication.getClass().getSimpleName()).execute();
        }
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void handleIntegrationResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey(getString(R.string.type))) {
                String type = bundle.getString(getString(R.string.type));
                switch (type) {
                    // All four recommendation types share one rendering path and differ only in
                    // the type passed to the adapter.
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                        View integrationView = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBarRelativeLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        // The spinner is hidden on both success and failure. On failure the whole
                        // integration view is removed from the container.
                        progressBarRelativeLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            ArrayList productlist = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout itemsLayout = integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            itemsLayout.setVisibility(View.VISIBLE);
                            boolean loadCustomProductFields = true;
                            RecyclerView recyclerView = integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            final ProductListAdapter adapter = new ProductListAdapter(activity.getApplicationContext(), productlist, type, getString(R.string.tag_analytics_cart), cartJson, false);
                            recyclerView.setAdapter(adapter);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                loadCustomProductFields = false;
                                productLoader.loadProductDetails(activity.getApplicationContext(), productlist, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            // Runs only when the metafield load above did not, so at most one
                            // product-detail load starts per result.
                            if (loadCustomProductFields && AppUtils.hasProductCustomFields()) {
                                productLoader.loadProductDetails(activity.getApplicationContext(), productlist, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            // Also fetches the products on load when that mode is set, using the
                            // same adapter.
                            if (addProductsOnLoad) {
                                fetchProducts(productlist, adapter);
                            }
                        } else {
                            container.removeView(integrationView);
                        }
                        break;
                    case "local_delivery":
                        if (requestStatus) {
                            renderFormFields();
                        } else {
                            // A failed request still renders the form while the device is online.
                            // Offline, the check-internet message is shown.
                            if (networkChecker.isConnected()) {
                                renderFormFields();
                            } else {
                                String MESSAGE = getString(R.string.check_internet);
                                showMessage(MESSAGE);
                            }
                        }

                        break;
                    default:
                        break;
                }
            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    String MESSAGE = bundle.getString(getString(R.string.message));
                    showMessage(MESSAGE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName()).execute();
        }

    }


    private void restoreScrollState() {
        if (savedArguments != null) {
            // Nothing is restored until some instance has paused at least once.
            Parcelable listState = savedArguments.getParcelable("recycler_state");
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    private void saveScrollState() {
        savedArguments = new Bundle();
        // Must run while the layout manager still exists, which is why it is called from onPause.
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        savedArguments.putParcelable("recycler_state", listState);
    }


    private void handleLoginResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // Only replies tagged as the logged-in check are handled; others are ignored.
            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                boolean flag = bundle.getBoolean(getString(R.string.is_user_loged_in));
                if (flag) {
                    if (networkChecker.isConnected()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The transparent background keeps the cart visible under the spinner.
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                } else {
                    // A custom login handler gets the first chance. The built-in login screen
                    // opens only if it declines, and carries the payment amount under request code
                    // 303.
                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("payment_amount", this.paymentAmount);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(intent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.extra, getClass().getSimpleName()).execute();
        }

    }
    float discount;
    float total;
    AppUtility appUtility;
    TextView messageTextView;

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
                        loadingLayout.setVisibility(View.GONE);
                        if (!status) {
                            showMessage(data.getString(getString(R.string.message)));
                        }
                    } else {
                        tag.equalsIgnoreCase(getString(R.string.tag_details));
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            initSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    private void handleOrderDetailsResponse(Message message) {
        if (isAdded()) {
            try {
                Bundle data = message.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (status && data.containsKey(getString(R.string.cart_order_details))) {
                    data.getBoolean(getString(R.string.cart_order_details));
                    refreshCartList();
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
                try {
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
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName()).execute();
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
                try {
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
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName()).execute();
                }

            }

        } catch (Exception e) {
            String message = e.getMessage();
        }
    }


    private void fetchProducts(ArrayList<ProductModel> products, ProductListAdapter list) {

        productLoader.loadProductDetails(activity.getApplicationContext(), products,
                null, true, true, null, new TaskCallback() {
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
    TextView textView;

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
                    try {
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
                                    sendRequest(59, bundle);
                                }
                                if (callAPI && !AppConstants.Limespot.isApiCallRunning) {
                                    AppConstants.Limespot.isApiCallRunning = true;
                                    LimespotSetupTask limespotSetup = new LimespotSetupTask(getContext());
                                    limespotSetup.execute()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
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
                                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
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
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !integrationList.contains(integration)) {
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
                                    if (!isSameOrigin(integration.getValue(), url)) {
                                        openUrl(url);
                                        return true;
                                    }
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
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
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
                                                if (markDirty && AppUtils.hasProductCustomFields()) {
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
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName()).execute();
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
                    CartDataBuilder.getInstance().buildInfo(activity.getApplicationContext(), (AddressModel) null);
            try {
                checkoutDetails.put("screen", "cart");
                checkoutDetails.put("event", integration.getEvent());
                checkoutDetails.put("is_webview", isWebview);
                checkoutDetails.put(
                        "cart",
                        CartDataBuilder.getInstance().buildCart(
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
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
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
                                            } else if (!networkChecker.isConnected()) {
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
                                    sendRequest(59, bundle);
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
                                                                            androidx.core.content.ContextCompat.getColor(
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
                                                                            androidx.core.content.ContextCompat.getColor(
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

    private boolean fromPlaceOrder;

    boolean isLoaded, isRefreshed;

    private String cartToken;

    long lastUpdateTime;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveStateToBundle();
            initSavedState();
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Keeps the place-order flag and the cart list in pendingArgs, creating the bundle on first
     * use.
     */
    private void saveStateToBundle() {
        if (this.pendingArgs == null) {
            this.pendingArgs = new Bundle();
        }
        this.pendingArgs.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        this.pendingArgs.putSerializable("Synclist", cartItems);
    }

    private void initSavedState() {
        try {
            if (this.pendingArgs == null) {
                this.pendingArgs = new Bundle();
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces pendingArgs with the restored bundle, which is null on a fresh start.
        // saveStateToBundle creates a new one when needed.
        this.pendingArgs = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop so a cart marked invalid earlier doesn't make hasOutOfStockItems flag
        // quantity-checked items when the fragment comes back.
        cartInvalid = false;
    }

    public void setTruncatedText(final TextView textView, final int maxLines, final String readMoreTitle, final String tagDispalyString, final int presetMaxLines) {

        // The tag keeps the first text ever set, so later calls made with shortened text don't
        // overwrite it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself before changing the text, so it runs once per call
                // and the setText calls below do not trigger it again.
                obs.removeGlobalOnLayoutListener(this);

                String display = "";

                // A maxLines of 0 collapses to one line. A positive value collapses only when the
                // text has more lines than that. Any negative value shows the full text followed
                // by the title, which is the expanded state.
                if (maxLines == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Cuts the line so the title fits in its place. With getLineEnd(0) = 40 and a
                    // 9-character title, characters 0 to 31 are kept, then a space and the title.
                    // The line must be at least one character shorter than the title's length, or
                    // longer, or subSequence throws.
                    display = textView.getText().subSequence(0, lineEndIndex - readMoreTitle.length() + 1)
                            + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The shortened text is parsed again as HTML, so markup or entities in it are
                    // interpreted before the span is placed.
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() > maxLines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    display = textView.getText().subSequence(0, lineEndIndex - readMoreTitle.length() + 1)
                            + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() <= maxLines) {
                    // The text fits, so the full string is shown with no link and no listener is
                    // registered again.
                    textView.setText(tagDispalyString);
                } else {
                    display = tagDispalyString + " " + readMoreTitle;
                    textView.setText(display);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addReadMoreSpan(Html.fromHtml(textView.getText()
                                            .toString())
                                    , textView, maxLines, readMoreTitle, tagDispalyString, presetMaxLines), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private SpannableStringBuilder addReadMoreSpan(Spanned spannedText, final TextView textView, final int maxLines,
                                                   final String readMore, final String tagDispalyString, final int presetMaxLines) {

        String stringSpannedText = spannedText.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);

        // The span covers only the first occurrence of the title. If the title is absent, the text
        // is returned without a link.
        if (stringSpannedText.contains(readMore)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Setting the same params again requests a new layout pass, which the listener
                    // added by the setTruncatedText call below then receives.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    // Any state other than -1, including 0, counts as collapsed and expands with
                    // -1 and the view-less title. From -1 it collapses back to presetMaxLines.
                    if (maxLines != -1) {
                        setTruncatedText(textView, -1, getString(R.string.view_less), tagDispalyString, presetMaxLines);
                    } else {
                        setTruncatedText(textView, presetMaxLines, getString(R.string.view_more), tagDispalyString, presetMaxLines);
                    }
                }
            }, stringSpannedText.indexOf(readMore),
                    stringSpannedText.indexOf(readMore) + readMore.length(), 0);
        }

        return ssb;

    }

    /**
     * Only a successful reply tagged as the list switches the cart into place-order mode. The flag
     * is saved before the adapter is rebuilt with it.
     */
    private void handleListBundle(Bundle bundle) {
        AppLogger.log("CarPg-handleProductOutOfStock");
        try {
            boolean isRequestSuccess = bundle.getBoolean("REQUEST_STATUS");

            if (isRequestSuccess) {
                if (bundle.containsKey("TAG")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                        fromPlaceOrder = true;
                        saveStateToBundle();
                        cartAdapter = new CartAdapter(fromPlaceOrder);
                        cartRecyclerView.setAdapter(cartAdapter);
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * There are two paths. Web checkout ignores the message and goes straight to the cart URL
     * after an optional login step. Otherwise only replies tagged as validation are acted on. A
     * missing TAG or cartValid value throws and ends in the error report below.
     */
    private void handleCartValidation(Message message) {
        try {
            boolean isWebCheckout = activity
                    .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean(getActivity().getString(R.string.tag_isWebCheckout), false);

            if (isWebCheckout) {
                // Login is forced only when the store requires customer accounts and no customer
                // is signed in. The result returns under request code 304, and checkout stops
                // here.
                if (utility.getCustomerAccountSettings() != null &&
                        utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                    if (SDKUtility.getCustomer() == null) {
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_source_screen_place_order));
                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                            loginIntent.putExtra("hooks", hooks);
                        }
                        if (orderAttributes.size() != 0) {
                            loginIntent.putExtra("order_attributes", orderAttributes);
                        }
                        if (integrations != null && integrations.size() > 0) {
                            loginIntent.putExtra(getString(R.string.integrations), integrations);
                        }
                        loginIntent.putExtra("is_guest_login", false);
                        startActivityForResult(loginIntent, 304);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        return;
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                cartToken = sdkUtility.getCart().webUrl;
                proceedToCheckout();

            } else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                Bundle bundle = message.getData();
                boolean isRequestSuccess = bundle.getBoolean("REQUEST_STATUS");

                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                    if (isRequestSuccess) {
                        cartValidState = bundle.getString(getString(R.string.cartValid));

                        // Compared as text, ignoring case. Any other value shows the server
                        // message, or nothing if the reply carries none.
                        if (cartValidState.equalsIgnoreCase("true")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            // Regular carts first request the view type (request 16) with the
                            // token cleared. Buy-now uses the cart's web URL and needs a signed-in
                            // customer.
                            if (!buyNowMode) {
                                cartToken = "";
                                bundle = new Bundle();
                                bundle.putString("ID", getString(R.string.get_view_type));
                                sendRequest(16, bundle);
                            } else {
                                cartToken = sdkUtility.getCart().webUrl;

                                if ((utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null)) {
                                    reapplyCoupon(true);
                                } else {
                                    // If the app's own login screen opens, nothing more happens
                                    // here. Otherwise LoginActivity is used, answering under
                                    // request code 201.
                                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            loginIntent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0)
                                            loginIntent.putExtra("order_attributes", orderAttributes);
                                        loginIntent.putExtra("isFromPlaceOrder", true);
                                        loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                                getString(R.string.tag_source_screen_place_order));
                                        startActivityForResult(loginIntent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    }
                                }
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.message))) {
                                showValidationRetryDialog(bundle
                                        .getString(getString(R.string.message)));
                            }
                        }
                    } else {
                        // A failed validation during an update refreshes the fragment instead of
                        // showing a dialog.
                        if (isUpdating) {
                            onFragmentVisible(true);
                        } else {
                            if (bundle.containsKey(getString(R.string.message))) {
                                showValidationRetryDialog(bundle
                                        .getString(getString(R.string.message)));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void proceedToCheckout() {
        // Treated as signed in when a customer exists and either has an access token or a checkout
        // already exists. In the latter case the token passed on may be null.
        if (SDKUtility.getCustomer() != null &&
                (SDKUtility.getCustomer().accessToken != null ||
                        sdkUtility.getCheckoutNew() != null)) {

            // Buy-now clears any existing checkout before reapplying coupons, whether or not this
            // branch is taken.
            if (buyNowMode) {
                if (null != sdkUtility.getCheckoutNew()) {
                    sdkUtility.clearCheckOut();
                }
                reapplyCoupon(false);
                return;
            }

            new CheckoutLauncher().launch(sdkUtility, activity, integrations, orderAttributes, null, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    reapplyCoupon(false);
                }

                // If updating the checkout fails, a new checkout is created through CheckoutTask
                // instead.
                @Override
                public void onTaskFailed(Object error) {
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    startOrderSubmission(true);
                }
            });
        } else {
            if (buyNowMode) {
                if (null != sdkUtility.getCheckoutNew()) {
                    sdkUtility.clearCheckOut();
                }
                reapplyCoupon(false);
                return;
            }
            startOrderSubmission(false);
        }
    }

    private void startOrderSubmission(final boolean isLoggedIn) {

        new CheckoutTask(-1, null, activity.getApplicationContext(),
                integrations, orderAttributes, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reapplyCoupon(false);
            }

            @Override
            public void onTaskFailed(Object error) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showMessage(error.toString());
            }
        }).execute();
    }

    private void continueCheckout(boolean isLoggedIn) {
        try {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");

            // The "Other" payment option is stored, and native checkout turned off, only for
            // guests who already have a checkout.
            if (!isLoggedIn && sdkUtility.getCheckoutNew()!=null) {
                GlobalState.isNativeCheckout=false;
                appUtils.savePaymentOption(sdkUtility.getCheckoutNew().id, paymentOptionsModel);
            }

            JSONObject featureMap = new JSONObject();
            featureMap.put("feature_name", getString(R.string.title_checkout));
            featureMap.put("container_id", "1");

            JSONObject jo = new JSONObject();
            jo.put("webview_url", sdkUtility.getCart().webUrl);

            // Only signed-in or buy-now flows pass the cart web URL to the container. Other flows
            // open the checkout feature without it.
            if (isLoggedIn || buyNowMode) {
                featureMap.put("elements_json", jo);
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);

            intent.putExtra("feature_details", featureMap.toString());
            intent.putExtra("payment_amount", paymentAmount);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            intent.putExtra(getString(R.string.tag_is_from_buy_now), false);

            // The result returns under request code 301.
            startActivityForResult(intent, 301);
            this.activity.overridePendingTransition(
                    R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {

            // Failures here are only printed. The loader stays hidden and no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first item that blocks checkout, so hasValidationErrors then reflects
     * only the items checked before it. Any exception, such as from a null variant, is reported
     * and the method returns false.
     */
    private boolean hasOutOfStockItems() {
        try {
            AppLogger.log("CarPg-checkForOutOfStockItems");
            // Reset on every call so the result of an earlier run doesn't linger.
            hasValidationErrors = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem item = cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(
                        item.getVariant_id(), item.getProduct().getVariantList());

                if (!item.isAvailableForSale()) return true;

                // An available quantity of -1 means it is not tracked. With 3 available and 5
                // requested, this flags a validation error but does not by itself count as out of
                // stock.
                if (item.getAvailQuantity() != -1
                        && item.getAvailQuantity() < item.getQuantity()) {
                    if (!hasValidationErrors) hasValidationErrors = true;
                }

                boolean isProductOutOfStock = (item.getAvailQuantity() != -1);
                if (!variant.isQuantityCheck()) {
                    isProductOutOfStock = false;
                }
                if (cartInvalid) {
                    if (variant.isQuantityCheck()) {
                        isProductOutOfStock = true;
                    }
                }
                // A known stock count overrides the flags above: 0 is out of stock and a positive
                // count is not. So cartInvalid decides only when the count is -1.
                if (item.getAvailQuantity() == 0) {
                    isProductOutOfStock = true;
                } else if (item.getAvailQuantity() > 0) {
                    isProductOutOfStock = false;
                }

                // A subscription-only item without a selling plan blocks checkout whatever its
                // stock.
                if(TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")){
                    isProductOutOfStock = true;
                }

                if (isProductOutOfStock) {
                    return true;
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
        return false;
    }
    private ArrayList<String> pendingRequests;
    boolean cartLoaded;
    boolean checkoutInProgress;
    /**
     * Handles add, update, delete, list and add-all replies. The "TAG" value is compared
     * case-insensitively against string resources, so those resources and the senders' tags must
     * stay in step. Any exception goes to ErrorReportTask and is not rethrown.
     */
    private void handleCartMessage(Message msg) {
        try {
            // Runs before any branch below refreshes the list, so the saved state is taken from
            // the list as it was before this message.
            saveScrollState();
            // getString and getResources need an attached fragment. When detached, only the
            // request flag and the loaders are reset.
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                if (messageBundle.containsKey("TAG")) {
                    String TAG = messageBundle.getString("TAG");
                    if (TAG.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            refreshCartList();
                            openListPage();
                            updateCouponUi();
                            // A missing "FROM" counts as a user action. Only "FROM_CODE"
                            // suppresses the cart_update event.
                            String fromSource = "FROM_USER_ACTION";
                            if (messageBundle.containsKey("FROM")) {
                                fromSource = messageBundle.getString("FROM");
                            }
                            if (!fromSource.equals("FROM_CODE")) {
                                dispatchEvent("cart_update");
                            }
                            //show add to cart
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.added_to_your_bag));
                            }
                        } else {
                            //show error message
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.no_quantity));
                            }
                        }

                    } else if (TAG.equalsIgnoreCase(getString(R.string.tag_update))) {
                        //refresh cart list if everything is successfull
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            // An empty list switches to the empty-cart view instead of refreshing
                            // rows.
                            if (cartItems.size() == 0) {
                                showEmptyCartView();
                            } else {
                                refreshCartList();
                            }
                            if (messageBundle.containsKey(getString(R.string.tag_update))) {
                                String message = getResources().
                                        getString(R.string.product_update_to_cart);
                                String fromSource = "FROM_USER_ACTION";
                                if (messageBundle.containsKey("FROM")) {
                                    fromSource = messageBundle.getString("FROM");
                                }
                                if (!fromSource.equals("FROM_CODE")) {
                                    dispatchEvent("cart_update");
                                }
                                // The toast shows only while the counter is exactly 1. Later
                                // updates on this fragment instance stay silent.
                                cartUpdateCount++;
                                if (cartUpdateCount == 1) {
                                    showMessage(message);
                                }
                            }
                            //if faster checkout is enable , call faster checkout api
                            if (AppConfig.FastCheckout.isEnabled) {
                                // The spinner shows during the fast-checkout refresh. Both
                                // callbacks hide it, so a failed refresh does not leave it
                                // spinning.
                                progressBar.setVisibility(View.VISIBLE);
                                FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        //called when everything is fine
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onTaskFailed(Object error) {
                                        //called if faster checkout fails
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            openListPage();
                            try {
                                // Bundle.getBoolean returns false for a missing key, so the coupon
                                // UI refreshes only when the sender set the flag.
                                if (messageBundle.getBoolean("update_cart_discount_ui")) {
                                        updateCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            //show error message
                            if (messageBundle.containsKey(getString(R.string.tag_update))) {
                                String error = messageBundle.getString(getString(R.string.tag_update));
                                showMessage(error);
                            }
                        }
                    } else if (TAG.equalsIgnoreCase(getString(R.string.delete))) {
                        //refresh cart list if everything is successfull
                        if (requestStatus) {
                            if (cartItems != null && cartItems.size() == 0) {
                                // The adapter gets the empty list before the empty view is shown,
                                // so no stale rows stay bound.
                                cartAdapter.updateItems(cartItems, fromPlaceOrder);
                                showEmptyCartView();
                            } else {
                                refreshCartList();
                            }
                            openListPage();
                            try {
                                if (messageBundle.getBoolean("update_cart_discount_ui", false)) {
                                    updateCouponUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (messageBundle.containsKey(getString(R.string.delete))) {
                                String error = messageBundle.getString(getString(R.string.delete));
                                showMessage(error);
                            }
                            // Unlike add and update, a successful delete always dispatches
                            // cart_update, whatever "FROM" says.
                            dispatchEvent("cart_update");
                            if (AppConfig.FastCheckout.isEnabled) {
                                progressBar.setVisibility(View.VISIBLE);
                                FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        //called when everything is fine
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onTaskFailed(Object error) {
                                        //called if faster checkout fails
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // Other screens are told about the change only after a successful
                            // delete, both through the local broadcast and through
                            // fragmentCommunication.
                            Intent intent2 = new Intent(
                                    "cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                    intent2);
                            fragmentCommunication.refreshCartCount();

                        } else {
                            //show error message
                            if (messageBundle.containsKey(getString(R.string.delete))) {
                                String error = messageBundle.getString(getString(R.string.delete));
                                showMessage(error);
                            }
                        }
                        // Runs for both success and failure of a delete.
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        openListPage();
                    } else if (TAG.equalsIgnoreCase(getString(R.string.list))) {
                        // The list reply ends the in-flight request, so the next onFragmentVisible
                        // may ask again.
                        cartRequestSent = false;
                        // The list bundle is applied for every platform except "zepo".
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo")) {
                            handleListBundle(messageBundle);
                        }

                        // fast Checkout
                        if (AppConfig.FastCheckout.isEnabled) {
                            // With fast checkout, items are reloaded from CartRepository. onNext
                            // puts the same list object into cartManager and into this fragment.
                            // An error leaves the current items in place.
                            CartRepository.getInstance().getCartItems(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<ArrayList<ShoppingCartItem>>() {
                                @Override
                                public void onNext(ArrayList<ShoppingCartItem> list) {
                                    cartManager.setCartItems(list);
                                    CartFragment2.this.cartItems = list;
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                        }
                        openListPage();
                        try {
                            if (messageBundle.getBoolean("update_cart_discount_ui")) {
                                // Discounts are reconciled only when the sender asked for it and
                                // Cart has a config.
                                if (Cart.getConfig() != null) {
                                    reconcileDiscount();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With items present, the loader stays up while pendingRequests still
                        // holds entries. A null pendingRequests counts as none. With no items, the
                        // loader is always hidden.
                        if (cartItems != null && cartItems.size() > 0) {
                            if (pendingRequests == null || pendingRequests.size() <= 0) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                    } else if (TAG.equalsIgnoreCase(getString(R.string.add_all))) {
                        //refresh cart list after adding all items
                        if (messageBundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            if (requestStatus) {
                                if (messageBundle.containsKey(getString(R.string.cart_item))) {
                                    // An empty result only clears the adapter. The coupon UI is
                                    // refreshed only when items exist.
                                    if (cartItems.size() == 0) {
                                        cartAdapter.updateItems(cartItems,
                                                fromPlaceOrder);
                                    } else {
                                        updateCouponUi();
                                        refreshCartList();
                                    }
                                    //if faster checkout is enable , call faster checkout api
                                    if (AppConfig.FastCheckout.isEnabled) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        FastCheckoutManager.instance.refreshCheckout(activity.getApplicationContext(), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                //called when everything is fine
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onTaskFailed(Object error) {
                                                //called if faster checkout fails
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                                openListPage();
                            }
                        }
                    }
                } else {
                    // A message without "TAG" only hides the loaders.
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                // Clears the in-flight flag even when detached. Otherwise a reply arriving after
                // detach would block every later list request.
                cartRequestSent = false;
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }

            // Integration views are rebuilt after every message, including while detached. The
            // bottom container is hidden when there is nothing to render.
            if (aboveItemIntegrations != null && aboveItemIntegrations.size() > 0) {
                container.setVisibility(View.VISIBLE);
                buildIntegrationViews();
            }
            if (bottomIntegrations != null && bottomIntegrations.size() > 0) {
                aboveTotalContainer.setVisibility(View.VISIBLE);
                renderWebviewIntegrations();
            } else {
                aboveTotalContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Acts only on successful list replies. requestStatus is checked first, so a failed reply
     * never reads "TAG".
     */
    private void handleCartListMessage(Message msg) {
        try {
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                if (requestStatus && messageBundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    // orderDetailsItems is replaced by the parcelable list stored under the list
                    // key before the list is redrawn.
                    orderDetailsItems = messageBundle.getParcelableArrayList(getResources().getString(R.string.list));
                    try {
                        //refresh cart list
                        refreshCartList();
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                                getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a list request when the page becomes visible, unless the cart is marked invalid.
     * cartRequestSent prevents a second request while one is still in flight.
     */
    public void onFragmentVisible(boolean isVisible) {
        Logger.info("OnResume", "onFragmentVisisble..." + cartType + "....." + isVisible);
        if (isVisible && !cartInvalid) {
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if(!cartRequestSent) {
                Logger.debug("CarPg-","Cart Request Sent");
                cartRequestSent = true;
                // The list stays hidden behind the loader until the reply arrives.
                cartRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putBoolean("update_cart_discount_ui", false);
                bundle.putString("TAG",
                        getString(R.string.list));
                // The sync token is attached only when it is non-empty.
                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }
                // A list request started here always resets the webview flag.
                isWebview = false;
                sendRequest(9, bundle);
            } else {
                Logger.debug("CarPg-","Cart Request Ignored");
            }

        }
    }

    /**
     * On success, opens the checkout container with an "other" payment option and an order id of
     * "0". On failure, the retry dialog is shown only when the reply carries a message.
     */
    private void handleCheckoutMessage(Message msg) {
        try {
            if (isAdded()) {
                Bundle messageBundle = msg.getData();
                boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
                loadingLayout.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");

                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("feature_name", getString(R.string.title_checkout));
                        jsonObject.put("container_id", "1");

                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", jsonObject.toString());
                        // paymentAmount is passed as a float extra, so the receiving screen must
                        // read it as a float.
                        intent.putExtra("payment_amount", paymentAmount);
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intent, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                                getClass().getSimpleName()).execute();
                    }
                } else {
                    if (messageBundle.containsKey(getString(R.string.message))) {
                        String message = messageBundle.getString(getString(R.string.message));
                        showValidationRetryDialog(message);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }
    /**
     * Chooses the checkout route from the reply: payment sheet, one-page checkout, login, guest
     * login, or a webview request.
     */
    private void routeToCheckout(Message msg) {
        try {
            if(!isAdded()){
                return;
            }
            Bundle messageBundle = msg.getData();
            boolean requestStatus = messageBundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            // A failed reply shows the account-detail dialog when online and a connectivity
            // message when offline, then stops.
            if (!requestStatus) {
                if (networkChecker.isConnected()) {
                    showAccountDetailFailedDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                return;
            }

            // Replies for any other ID are ignored.
            if (!messageBundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                return;
            }
            // true takes the native routes below. false goes to the webview request unless the
            // native-login preference is set.
            if (messageBundle.getBoolean(getString(R.string.get_view_type))) {
                if (messageBundle.containsKey("TAG")) {
                    String gCheckoutKey = messageBundle.getString("TAG");
                    // With checkoutVersion "version_1", the payment sheet is used whatever "TAG"
                    // says.
                    if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                        showPaymentSheet(gCheckoutKey);
                    } else {
                        // "required" or "optional" means a login is involved. Any other value goes
                        // straight to guest checkout.
                        if (gCheckoutKey.equalsIgnoreCase(getString(R.string.required)) ||
                                gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                            if (messageBundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                intent.putExtra("payment_amount", paymentAmount);

                                // hooks must be non-null here because it is read without a check.
                                // It is forwarded only when it holds this key.
                                if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                    intent.putExtra("hooks",hooks);
                                }
                                if (integrations != null && integrations.size() > 0) {
                                    intent.putExtra(getString(R.string.integrations), integrations);
                                }
                                // This branch null-checks orderAttributes. The login and webview
                                // branches below call size() on it directly, so it must be
                                // non-null there.
                                if (orderAttributes != null && orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                startActivityForResult(intent, 300);
                                activity.overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            } else {
                                // When the custom login handler returns true it has taken over,
                                // and LoginActivity is not started.
                                if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", hooks);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    // "optional" lets the login screen offer guest login.
                                    // "required" does not.
                                    if (gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            // Do guest checkout
                            Intent intent = new Intent(activity, GuestLoginActivity.class);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra("payment_amount", paymentAmount);
                            intent.putExtra("is_guest_login", true);

                            if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                intent.putExtra("hooks",hooks);
                            }
                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            startActivityForResult(intent, 203);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }

                }
            } else {
                try {
                    // Without the native-login preference, the webview checkout request is sent
                    // directly, with no login check here.
                    if (sharedPreferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        if (messageBundle.containsKey("TAG")) {
                            String gCheckoutKey = messageBundle.getString("TAG");
                            //if user is already logged in
                            //else check the gcheckout parameter for login type
                            if (gCheckoutKey.equalsIgnoreCase(getString(R.string.required)) ||
                                    gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                if (messageBundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                    Bundle bundle = new Bundle();
                                    if (integrations != null && integrations.size() > 0) {
                                        bundle.putSerializable(getString(R.string.integrations), integrations);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        bundle.putSerializable("order_attributes", orderAttributes);
                                    }
                                    // Marks the request as a webview checkout for the receiver.
                                    bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                    sendRequest(43, bundle);
                                } else {
                                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        if (gCheckoutKey.equalsIgnoreCase(getString(R.string.optional))) {
                                            intent.putExtra("is_guest_login", true);
                                        } else {
                                            intent.putExtra("is_guest_login", false);
                                        }
                                        startActivityForResult(intent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                // Do guest checkout
                                Intent intent = new Intent(activity, GuestLoginActivity.class);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("payment_amount", paymentAmount);
                                intent.putExtra("is_guest_login", true);

                                if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                                    intent.putExtra("hooks",hooks);
                                }
                                if (integrations != null && integrations.size() > 0) {
                                    intent.putExtra(getString(R.string.integrations), integrations);
                                }
                                startActivityForResult(intent, 203);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        }
                    } else {
                        Bundle bundle = new Bundle();
                        if (integrations != null && integrations.size() > 0) {
                            bundle.putSerializable(getString(R.string.integrations), integrations);
                        }
                        if (orderAttributes.size() != 0) {
                            bundle.putSerializable("order_attributes", orderAttributes);
                        }
                        bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                        sendRequest(43, bundle);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId, getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.appId, ErrorConstants.storeId,
                    getClass().getSimpleName()).execute();
        }
    }

    private int selectedPosition = -1;

    private void trackCartAnalytics() {
        String productString = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            String pId = item.getProduct().getProduct_id();
            String vId = item.getVariant_id();
            Variant variant = utility.getVariantByVariantId(vId, item.getProduct().getVariantList());
            float price = variant.getPrice();
            // A price of zero or less falls back to the variant's original price. Each item's
            // variant id must resolve in its product's variant list.
            if (price <= 0f) {
                price = variant.getOriginal_price();
            }
            String priceStr = "" + price;
            priceStr = appUtils.formatPrice(priceStr);
            int quantity = item.getQuantity();
            // totalQuantity counts units while cartItems.size() counts lines. Quantities 2 and 3
            // give 5 units on 2 lines.
            totalQuantity += quantity;

            if (i == 0) {
                // The first item has no leading separator. Two items give
                // "pId_A_p_<price>_q_2_pId_B_p_<price>_q_1", where <price> is the value returned
                // by formatPrice.
                productString = "pId_" + pId + "_p_" + priceStr + "_q_" + quantity;
            } else {
                productString = productString + "_pId_" + pId + "_p_" + priceStr + "_q_" + quantity;
            }
        }

        if (!TextUtils.isEmpty(productString)) {
            // The product string is built but only checked for emptiness. It is non-empty exactly
            // when the cart has at least one item. The amount is rounded to the nearest whole
            // number: 19.5 gives 20, 19.4 gives 19.
            appUtils.trackCart(activity, Math.round(paymentAmount), totalQuantity, cartItems.size());
        }
    }


    private void showAccountDetailFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            // Retry sends request 16 again and shows the transparent loading
                            // overlay while it runs.
                            sendRequest(16, bundle);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);


                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
                        }


                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        // Not cancellable, so the dialog closes only through Try again or Close.
        alert.setCancelable(false);
        alert.show();
    }


    // Handles results returned by the login, checkout and cart validation screens.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            AppLogger.log("CarPg-onActivityResult-requestCode" + requestCode);

            switch (requestCode) {
                case 201:
                    if (intent != null) {

                        int login = intent.getIntExtra("login", 0);

                        // Login code 10 reapplies the coupon when a cart token exists. Otherwise
                        // it sends request 16, the same request the retry button of
                        // showAccountDetailFailedDialog sends.
                        if (login == 10) {
                            if (networkChecker.isConnected()) {
                                if (!TextUtils.isEmpty(cartToken)) {
                                    reapplyCoupon(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    // Colour 0 is fully transparent, so the loading overlay blocks
                                    // input without hiding the cart behind it.
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ID", getString(R.string.get_view_type));
                                    sendRequest(16, bundle);
                                }
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        } else if (intent.hasExtra(getString(R.string.cartValid)) && (cartValidState = intent.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                            Bundle extras = intent.getExtras();
                            ArrayList<ShoppingCartItem> cartItemsList = extras.getParcelableArrayList(getString(R.string.validate_list));
                            // A missing or empty list leaves cartInvalid, the adapter and the
                            // footer unchanged.
                            if (cartItemsList != null && cartItemsList.size() > 0) {
                                cartInvalid = true;
                                if (cartAdapter != null) {
                                    cartAdapter.updateItems(cartItemsList, fromPlaceOrder);
                                    updateFooterState();
                                } else {
                                    cartAdapter = new CartAdapter(fromPlaceOrder);
                                    cartRecyclerView.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;
                case 304:
                    // Any other result code leaves the screen as it is.
                    if (resultCode == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                        // The token is read from the SDK cart just before proceedToCheckout, so
                        // checkout uses the cart as it stands on return.
                        cartToken = sdkUtility.getCart().id;
                        proceedToCheckout();

                    }
                    break;
                case 300:
                    // Same invalid-cart handling as request 201, except that a null intent is
                    // checked in the same condition.
                    if (intent != null && intent.hasExtra(getString(R.string.cartValid)) && (cartValidState = intent.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                        Bundle extras = intent.getExtras();
                        ArrayList<ShoppingCartItem> cartItemsList = extras.getParcelableArrayList(getString(R.string.validate_list));
                        if (cartItemsList != null && cartItemsList.size() > 0) {
                            cartInvalid = true;
                            if (cartAdapter != null) {
                                cartAdapter.updateItems(cartItemsList, fromPlaceOrder);
                                updateFooterState();
                            } else {
                                cartAdapter = new CartAdapter(fromPlaceOrder);
                                cartRecyclerView.setAdapter(cartAdapter);
                            }
                        }
                    }
                    break;
                case 301:
                    if (intent != null) {
                        String orderId = "";
                        if (intent.hasExtra("orderId")) {
                            orderId = intent.getStringExtra("orderId");
                        }
                        // An order id of "0" is treated the same as no order id. Both fall through
                        // to the url, buy-now and reload branches below.
                        if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                            Bundle bundle = new Bundle();
                            if (intent.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel model = intent.getExtras().getParcelable(getString(R.string.tag_payment_model));
                                bundle.putParcelable(getString(R.string.tag_payment_model), model);
                            } else {
                                PaymentOptionsModel otherPaymentModel = new PaymentOptionsModel();
                                otherPaymentModel.setName("Other");
                                otherPaymentModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), otherPaymentModel);
                            }
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", orderId);

                            Intent orderSuccessIntent = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
                            orderSuccessIntent.putExtra("payment_amount", paymentAmount);

                            // Integrations are attached only when the list is non-empty. An empty
                            // list produces no extra at all.
                            if (integrations != null && integrations.size() > 0) {
                                orderSuccessIntent.putExtra(getString(R.string.integrations), integrations);
                            }
                            orderSuccessIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                            orderSuccessIntent.putExtra("EXTRA", bundle);
                            startActivity(orderSuccessIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (intent.hasExtra("url")) {
                            Intent checkoutIntent = new Intent(activity, OnePageCheckoutActivity.class);
                            checkoutIntent.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                checkoutIntent.putExtra(getString(R.string.integrations), integrations);
                            }
                            if (orderAttributes != null && orderAttributes.size() != 0) {
                                checkoutIntent.putExtra("order_attributes", orderAttributes);
                            }
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel otherPaymentModel = new PaymentOptionsModel();
                            otherPaymentModel.setName("Other");
                            otherPaymentModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), otherPaymentModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);

                            checkoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                            checkoutIntent.putExtra("EXTRA", bundle);
                            startActivityForResult(checkoutIntent, 300);
                        } else if (buyNowMode) {
                            if (Cart.getConfig() != null) {
                                CheckoutConfig config = Cart.config;
                                Logger.debug("Discount", "discount");
                            }

                        } else {
                            // An existing checkout is updated only when returning from the
                            // previous menu. Its callbacks do nothing, so this path never shows or
                            // hides the loader.
                            if (intent.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility.getCheckoutNew() != null) {
                                CheckoutUpdater order = new CheckoutUpdater(-1, null, activity, SDKUtility.getCustomer().accessToken, "",
                                        integrations, orderAttributes, sdkUtility.getCheckoutNew().id, "Y", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                                order.start();
                            } else {
                                // In every other case the cart is reloaded, and the discount state
                                // is reconciled with Cart's config when it completes.
                                CartLoader cartLoader = new CartLoader(-1, null, activity.getApplicationContext(), null, false, "", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        boolean b = false;
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0);
                                        if (sdkUtility.getLocalDiscount() != null) {
                                            Logger.debug("Checkoutcart...2",
                                                    sdkUtility.getLocalDiscount().description + "...."
                                                            + sdkUtility.getLocalDiscount().active);
                                            // Because && binds tighter than ||, b is true when the
                                            // local discount is inactive, or when a config exists,
                                            // is active and has the same description as the local
                                            // discount, ignoring case. Only a true b hides the
                                            // loader at the end of this callback.
                                            b = (!sdkUtility.getLocalDiscount().active
                                                    || Cart.getConfig() != null
                                                    && Cart.getConfig().active
                                                    && Cart.getConfig().description
                                                    .equalsIgnoreCase(sdkUtility.getLocalDiscount().description));
                                            // An inactive local discount both sets b true and
                                            // resets the cart. So the loader is hidden at the end
                                            // even though applyCouponDelayed has just been queued.
                                            if (!sdkUtility.getLocalDiscount().active) {
                                                Cart.reset();
                                                applyCouponDelayed(true);
                                            }
                                        } else {
                                            // With no local discount, the cart is reset and the
                                            // coupon reapplied when there is no config or its
                                            // description is not empty. b stays false on this
                                            // path, so the loader shown above is not hidden by
                                            // this callback.
                                            if (Cart.getConfig() == null
                                                    || !Cart.getConfig().description
                                                    .isEmpty()) {
                                                Cart.reset();
                                                applyCouponDelayed(true);
                                            }
                                        }
                                        if (b) {
                                            progressBar.setVisibility(View.GONE);
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        Logger.debug("Checkoutcart...fail", object.toString());
                                        progressBar.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                                cartLoader.start();
                            }

                        }
                    }

                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Shows a non-cancellable cart alert whose only action is OK.
     */
    private void showValidationErrorDialog(String cartValidMessage) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(cartValidMessage);
            dialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a non-cancellable cart alert with a Retry button. Retry checks the connection and any
     * required integration fields, then places the order again through a cta_click dispatch.
     */
    private void showValidationRetryDialog(String cartValidMessage) {
        try {
            AppLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));

            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(cartValidMessage);
            dialogBuilder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (networkChecker.isConnected()) {
                        boolean checkForRequiredFields = true;
                        if (integrations != null && integrations.size() > 0) {
                            checkForRequiredFields = validateRequiredFields();
                            if (!checkForRequiredFields) {
                                // Scroll past the cart items to the required fields section
                                cartRecyclerView.scrollToPosition(cartItems.size() + 1);
                            }
                        }
                        if (checkForRequiredFields) {

                            // isUpdating stays true from here until the dispatch completes.
                            isUpdating = true;
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);
                                final JSONObject obj = new JSONObject();
                                obj.put("type", "place_order");
                                dispatchEventWithCallback("cta_click", obj, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        isUpdating = false;
                                        // A ShoppingCartItem result validates that item, and null
                                        // or any other type validates the whole cart. A JSONObject
                                        // result does neither, so the loader shown before the
                                        // dispatch stays visible.
                                        if (object != null && object instanceof ShoppingCartItem) {
                                            ShoppingCartItem item = (ShoppingCartItem) object;
                                            trackCartAnalytics();

                                            requestValidate(item);
                                        } else if (object == null || !(object instanceof JSONObject)) {
                                            trackCartAnalytics();
                                            requestValidate(null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        // A failure reopens this same dialog, so the user can
                                        // retry any number of times.
                                        loadingLayout.setVisibility(View.GONE);
                                        showValidationRetryDialog(getString(R.string.cart_valiaton_failed));

                                    }

                                });
                            } catch (Exception ignored) {

                            }
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                    // The dialog is dismissed whichever branch ran, including the offline message.
                    dialog.dismiss();
                }
            });
            // When the message is the offline text, the second button only closes the dialog.
            // Otherwise Cancel clears cartRequestSent and reapplies the coupon before closing.
            if (!cartValidMessage.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                dialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cartRequestSent = false;
                        applyCouponDelayed(true);
                        dialog.dismiss();
                    }
                });
            } else {
                dialogBuilder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }

    }

    void showEmptyCartView() {
        try {
            ((RelativeLayout) cartView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
            // The list view is looked up here if the empty state is shown before the list has been
            // bound.
            if (cartRecyclerView == null) {
                cartRecyclerView = (RecyclerView) cartView.findViewById(R.id.layout_shopping_cart_items);
            }
            cartRecyclerView.setVisibility(View.GONE);
            ((RelativeLayout) summaryView.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
            ((RelativeLayout) cartView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
            ((RelativeLayout) cartView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
            ImageView errorImageView = (ImageView) cartView.findViewById(R.id.error_screen_purpose_image);
            Button errorButton = (Button) cartView.findViewById(R.id.error_screen_retry_btn);
            int height = (int) getResources().getDimension(R.dimen.home_page_item_height);
            // The button width is taken from the home item height dimension.
            errorButton.getLayoutParams().width = height;
            errorButton.setText(getString(R.string.continue_shopping));
            TextView errorTv = (TextView) cartView.findViewById(R.id.error_screen_description);
            errorImageView.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
            errorImageView.setImageResource(R.drawable.new_error_empty_cart);
            errorTv.setText(getString(R.string.shopping_cart_is_empty));
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppLogger.log("CarPg-shopNowButton-setOnClickListener");
                        // A null cartType makes the string switch throw, and the catch below
                        // reports it.
                        switch (cartType) {
                            // A secondary cart closes its activity with the reverse slide
                            // animation.
                            case "secondary":
                                activity.finish();
                                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                                break;
                            case "drawer":
                                // Inside a container the host activity is finished instead of
                                // navigating home.
                                if (!isInContainer) {
                                    fragmentCommunication.onFeatureSelected(activity.getString(R.string.config_shop_home), cartType);
                                } else {
                                    activity.finish();
                                }
                                break;
                            default:
                                if (!isInContainer) {
                                    String finalShopCall = activity.getString(R.string.config_shop_home);
                                    fragmentCommunication.onFeatureSelected(finalShopCall, "change_tab_to_home");
                                } else {
                                    activity.finish();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, ErrorConstants.TAG, ErrorConstants.TYPE, getContext().getClass().getSimpleName()).execute();
                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * position must be a valid index into cartItems. Anything else throws, and the catch reports
     * it without showing the loader.
     */
    public void removeCartItem(int position, TextView textView) {
        try {
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));

            // A visible text view adds the out-of-stock key to the delete request.
            if (textView.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), item);
            bundle.putString("source_screen", getString(R.string.cart));
            isWebview = false;
            // Request 9 carries the delete tag, the item and the cart source screen. isWebview is
            // cleared just before it is sent.
            sendRequest(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.TAG, ErrorConstants.TYPE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Returns false if any required field in formContainer is still empty, and marks each such
     * field in red or with an error. Every child view must carry its IntegrationsModel as its tag,
     * because the tag is cast without a check.
     */
    private boolean validateRequiredFields() {
        boolean isValid = true;
        EditText ok = null;
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            View v = formContainer.getChildAt(i);
            IntegrationsModel model = (IntegrationsModel) v.getTag();
            if (model.isRequired() && (TextUtils.isEmpty(model.getValue()))) {
                switch (model.getType()) {
                    case "local_delivery":
                        CartLocalDeliveryModel local = (CartLocalDeliveryModel) model.getDetailsObject();
                        if (TextUtils.isEmpty(local.getSelected_display_date())) {
                            ok = v.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout textInputLayout = v.findViewById(R.id.ui_datepicker_textinput);
                            textInputLayout.setErrorEnabled(true);
                            // A blank error string turns on the error state and colour without
                            // showing any text under the field.
                            textInputLayout.setError("  ");
                            ok.setTextColor(Color.RED);
                        }
                        // Date and time are checked separately, so both pickers can be flagged in
                        // one pass.
                        if (TextUtils.isEmpty(local.getSelected_time())) {
                            ok = v.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout textInputLayout = v.findViewById(R.id.ui_timePicker_textinput);
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError("  ");
                            ok.setTextColor(Color.RED);
                        }
                        break;
                    case "checkbox":
                         // The checkbox is still counted as invalid when it has no error message;
                         // only the message is optional.
                         if (!TextUtils.isEmpty(model.getError_message())) {
                            showMessage(model.getError_message());
                        }
                        break;
                    case "note":
                        TextInputLayout textInputLayout = (TextInputLayout) v.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError("  ");
                        break;
                    default:
                        // Other field types do not block validation
                        continue;
                }
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * The sync token is sent only when one has been loaded, and the item only when given. A null
     * item still sends the validate request.
     */
    private void requestValidate(ShoppingCartItem shoppingCartItem) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "" + getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken))
            bundle.putString("sync", syncToken);
        if (shoppingCartItem != null) {
            bundle.putParcelable("extra_details", shoppingCartItem);
        }
        sendRequest(31, bundle);
    }

    /*
     * updates the quantity of the specified Item in the Cart
     * @param pos
     * The Position of the Cart Item to be updated.
     *
     * @param qty
     * The new quantity.
     */
    public void updateCartItem(int pos, int qty, String webDetails) {
        // Get the Cart Item at the specified position
        ShoppingCartItem cartItem = cartItems.get(pos);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // A transparent overlay blocks touches while the cart stays visible under the progress
        // dots.
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        // Create a new Bundle to pass with the request
        Bundle args = new Bundle();
        args.putString("TAG", "" + getString(R.string.tag_update));
        // The new quantity travels under the "ID" key, which the receiving side reads as the
        // quantity for this request.
        args.putInt("ID", qty);
        args.putString("FROM", webDetails);
        args.putBoolean("send_order_details", true);
        // Add the current CartItem to the Bundle
        args.putParcelable(getString(R.string.cart_item), cartItem);
        args.putString("source_screen", getString(R.string.cart));
        // Cleared so a later integration event reports this change as native, not as coming from a
        // web view.
        isWebview = false;
        sendRequest(9, args);
    }

    /**
     * Uses request code 9, the same channel as item updates and add_all, with the buy-now flag off
     * so the regular cart is cleared.
     */
    private void clearCart() {
        Bundle args = new Bundle();
        args.putString("TAG", "" + getString(R.string.clear_list));
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        isWebview = false;
        sendRequest(9, args);
    }

    private void loadSyncToken() {
        // An empty stored value keeps the token already in memory rather than wiping it.
        String token = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(token))
            syncToken = token;
    }

    private void updateCouponUi() {
        // Skipped while the fragment is not visible, since it only changes views.
        if (isVisible()) {
            // With no coupon in the session but an active config, the config's code is used as the
            // coupon code.
            if (CartSession.couponCode.isEmpty() && Cart.getConfig() != null && Cart.getConfig().active) {
                CartSession.couponCode = Cart.getConfig().description;
            }
            if (!TextUtils.isEmpty(CartSession.couponCode)) {
                // The applied layout is on screen, but the local discount is gone and the config
                // is not web-based. The UI goes back to the entry state, and the coupon is
                // removed.
                if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && Cart.getConfig() != null && !Cart.getConfig().active) {
                    couponCodeText.setVisibility(View.VISIBLE);
                    appliedCouponLayout.setVisibility(View.GONE);
                    couponRemoveIcon.setVisibility(View.GONE);
                    showMessage(getResources().getString(R.string.discount_no_longer_available));
                    applyCouponDelayed(false);
                } else if (Cart.getConfig() != null && Cart.getConfig().active) {
                    couponCodeText.setVisibility(View.GONE);
                    appliedCouponLayout.setVisibility(View.VISIBLE);
                    couponRemoveIcon.setVisibility(View.VISIBLE);
                    String mobileDiscount = CartSession.couponCode;
                    String discountCode = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");
                    // Strips the stored mobile discount code from the displayed text. For example,
                    // "SAVE10MOB" with stored "MOB" shows "SAVE10".
                    if (!TextUtils.isEmpty(discountCode) && mobileDiscount.contains(discountCode)) {
                        mobileDiscount = mobileDiscount.replace(discountCode, "");
                    }
                    Spanned couponApplied = Html.fromHtml("<font color=\"#0099cc\">" + mobileDiscount + "</font>" + " " + getString(R.string.msg_discount_applied) + "</font>");
                    appliedCouponText.setText(couponApplied);
                    String price = appUtils.formatPrice(Cart.getConfig().name);
                    // A "%" in the template means it has a format slot, so the price is passed as
                    // an argument; otherwise the price is appended after a space. For example,
                    // "You saved %s" is filled in place, and "You saved" becomes "You saved " +
                    // price.
                    if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf("%".charAt(0)))) {
                        couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message, price));
                    } else {
                        couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + price);
                    }
                    couponAppliedText.setVisibility(View.VISIBLE);
                    // When enabled is set, the checkout status line replaces the applied-amount
                    // line.
                    if (Cart.getConfig().enabled) {
                        checkoutStatusText.setVisibility(View.VISIBLE);
                        couponAppliedText.setVisibility(View.GONE);
                    } else {
                        checkoutStatusText.setVisibility(View.GONE);
                    }
                }

            } else {
                // The entry state is restored only when the config holds no code, since a code is
                // itself copied in as the coupon.
                if (Cart.getConfig() == null || Cart.getConfig().description.isEmpty()) {
                    couponCodeText.setVisibility(View.VISIBLE);
                    appliedCouponLayout.setVisibility(View.GONE);
                    couponRemoveIcon.setVisibility(View.GONE);
                }
                // The session has no coupon, yet the cart's first option is still marked applied,
                // so it is removed to match.
                if(sdkUtility.getCart()!= null && sdkUtility.getCart().options.size() >0 && sdkUtility.getCart().options.get(0).selected){
                    applyCouponDelayed(false);
                }
            }
        }
    }

    private void showApplyCouponDialog() {
        AppLogger.log("CarPg-showApplyCouponDialog");
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progress_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar just_progress = (DotProgressBar) dialog.findViewById(R.id.progressbar);
        TextView offers_new_title_textView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        offers_new_title_textView.setText(getString(R.string.offer_title_coupon));

        final EditText offer_code = (EditText) dialog.findViewById(R.id.editTxt_offer);

        // Prefills the current coupon and puts the cursor at its end for editing.
        if (!TextUtils.isEmpty(CartSession.couponCode)) {
            offer_code.setText(CartSession.couponCode);
            offer_code.setSelection(offer_code.getText().length());
        }

        final TextInputLayout offer_TextInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        offer_TextInputLayout.setHint(getString(R.string.offer_hint_coupon));

        final TextView proceed_button = (TextView) dialog.findViewById(R.id.btn_offer);
        proceed_button.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        proceed_button.setAllCaps(true);
        proceed_button.setOnClickListener(v -> onApplyCouponClicked(offer_code, offer_TextInputLayout, just_progress, proceed_button, dialog, v));
        dialog.show();
    }

    private void onApplyCouponClicked(EditText offer_code, TextInputLayout offer_TextInputLayout, DotProgressBar just_progress,
            TextView proceed_button, BottomSheetDialog dialog, View v) {
        try {
            performHaptic(v, 6);
            AppLogger.log("CarPg-showApplyCouponDialog-tv_proceed_button");
            String codeEdittext = offer_code.getText().toString();
            // Checks run in order: empty input, then connectivity, then the apply request. Only
            // the last one leaves the dialog busy.
            if (codeEdittext.isEmpty()) {
                offer_TextInputLayout.setErrorEnabled(true);
                // This haptic type is used only from API level 30 (R) up.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(offer_TextInputLayout, 17);
                }
                SpannableString spannable = new SpannableString(getString(R.string.offer_empty_coupon));
                spannable.setSpan(new ErrorSpan(CartSession.appContext), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offer_TextInputLayout.setError(spannable);
            } else if (!networkChecker.isConnected()) {
                offer_TextInputLayout.setErrorEnabled(true);
                performHaptic(offer_TextInputLayout, 1);
                SpannableString spannable = new SpannableString(getString(R.string.internet_unavailble));
                spannable.setSpan(new ErrorSpan(CartSession.appContext), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offer_TextInputLayout.setError(spannable);
            } else {
                offer_TextInputLayout.setError("");
                offer_TextInputLayout.setErrorEnabled(false);
                performHaptic(offer_TextInputLayout, 1);

                // The button stays hidden and the field disabled here. This method never restores
                // them; that happens on the apply path.
                just_progress.setVisibility(View.VISIBLE);
                proceed_button.setVisibility(View.INVISIBLE);
                offer_code.setEnabled(false);

                applyCouponFromInput(codeEdittext, dialog, offer_TextInputLayout, just_progress, proceed_button, offer_code);
            }
        } catch (Exception e1) {
            Log.e("Error", e1.getMessage());
        }
    }

    private void showRemoveCouponWarning(String message) {
        try {
            AppLogger.log("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(activity).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The flag is cleared before the removal request is queued, so
                                // anything reading it during removal sees no coupon.
                                CartSession.isCouponApplied = false;
                                applyCouponDelayed(true);
                            } catch (Exception e) {

                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Fire-and-forget form: nothing is notified when the observers finish.
     */
    private void dispatchEvent(String event) {
        dispatchEventWithCallback(event, null, null);
    }

    /**
     * Sends event to every integration observer whose "on" matches. taskCallback fires at the end
     * only when no observer matched; otherwise a web view reply triggers it.
     */
    private void dispatchEventWithCallback(String event, Object object, final TaskCallback taskCallback) {
        boolean isMessaged = false;
        if (integrationList.size() > 0) {
            for (int j = 0; j < integrationList.size(); j++) {
                IntegrationsModel integrationsModel = integrationList.get(j);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    final ObserverModel observerModel = observerModelArrayList.get(i);
                    if (event.equals(observerModel.on)) {
                        WebView webView = null;
                        if(integrationsModel.getDetailsObject() instanceof  View){
                             webView = ((View) integrationsModel.getDetailsObject()).findViewById(R.id.webview_1_webview);
                        }
                        switch (integrationsModel.getType()) {
                            case "webview":
                                try {
                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                        // For an integration listed in appliedCodes, place order
                                        // stays hidden and its checked state stays false until the
                                        // script replies.
                                        placeOrderButton.setVisibility(View.GONE);
                                        checkedStates.put(integrationsModel.getIntegration_id(), false);
                                    }
                                    AppInfoHelper infoHelper = AppInfoHelper.getInstance();
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject resultObject = CartDataBuilder.getInstance().buildInfo(activity.getApplicationContext(), (AddressModel) null);
                                    resultObject.put("screen", "cart");
                                    resultObject.put("is_webview", isWebview);
                                    resultObject.put("event", integrationsModel.getEvent());
                                    resultObject.put("cart", CartDataBuilder.getInstance().buildCart(activity.getApplicationContext(), cartManager.getCartItems(), integrations, orderAttributes));
                                    jsonObject.put("json_data", resultObject);
                                    final String jsonObjectStr = jsonObject.toString();
                                    if (!TextUtils.isEmpty(jsonObjectStr)) {
                                        // The action is a script template. "jsonData" is replaced
                                        // by the JSON text, and the "javascript:" prefix is
                                        // dropped because evaluateJavascript takes script source,
                                        // not a URL.
                                        if (observerModel.action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                            webView.evaluateJavascript(observerModel.action.replace("jsonData", jsonObjectStr).replace("javascript:", ""),
                                                    new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String s) {
                                                            handleJsResult(s);
                                                        }

                                                        public void handleJsResult(String s) {
                                                            // The reply can arrive after the fragment is
                                                            // detached, so the views are touched only while it
                                                            // is still added.
                                                            if (isAdded()) {
                                                                progressBar.setVisibility(View.GONE);
                                                                loadingLayout.setVisibility(View.GONE);
                                                                if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                                                    // Marks this integration as answered so the checkout
                                                                    // button can be shown again.
                                                                    checkedStates.put(integrationsModel.getIntegration_id(), true);
                                                                    updateCheckoutButton();
                                                                }
                                                                boolean isSuccess = false;
                                                                if (!TextUtils.isEmpty(s)) {
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(s);
                                                                        // A "wait_for_bridge" reply goes to the callback as is; any other reply is read as cart data
                                                                        if (!jsonObject.isNull("type") && jsonObject.getString("type").equals("wait_for_bridge")) {
                                                                            // The loader stays up because the bridge will answer
                                                                            // later. The callback gets the reply itself, not
                                                                            // null.
                                                                            progressBar.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                            isSuccess = true;
                                                                            if (taskCallback != null) {
                                                                                taskCallback.onTaskCompleted(jsonObject);
                                                                            }
                                                                        } else {
                                                                            isSuccess = false;
                                                                            // The reply replaces the whole cart, and the
                                                                            // callback below still receives null.
                                                                            addCartItemsFromJson(jsonObject);
                                                                        }
                                                                    } catch (Exception ignore) {
                                                                    }
                                                                }
                                                                // An empty reply, a parse failure or a cart-data
                                                                // reply all end with the callback getting null.
                                                                if (!isSuccess) {
                                                                    if (taskCallback != null) {
                                                                        taskCallback.onTaskCompleted(null);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else if (observerModel.action.contains("all_data")) {
                                            // Same substitution with the "all_data" placeholder,
                                            // but no loader is shown and the reply is not parsed.
                                            webView.evaluateJavascript(observerModel.action.replace("all_data", jsonObjectStr).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleJsResult(s);
                                                }

                                                public void handleJsResult(String s) {
                                                    if (appliedCodes != null && appliedCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && appliedCodes.contains(integrationsModel.getIntegration_id())) {
                                                        placeOrderButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (taskCallback != null) {
                                                        taskCallback.onTaskCompleted(null);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                break;
                        }
                        // Set for any matching observer, whatever the integration type.
                        isMessaged = true;
                    }
                }
            }
        }
        if (!isMessaged && taskCallback != null) {
            taskCallback.onTaskCompleted(null);
        }
    }


    /**
     * Expects {"json_data":{"cart":{"items":[...]}}}. Any other shape or a parse error leaves the
     * cart unchanged, since the exception is dropped.
     */
    public void addCartItemsFromJson(JSONObject object) {
        try {
            if (object != null) {
                // This local list shadows the cartItems field, which stays unchanged here.
                ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                JSONObject resultObject = object;
                if (resultObject.has("json_data")) {
                    resultObject = resultObject.getJSONObject("json_data");
                    if (resultObject.has("cart")) {
                        JSONObject jsonObject = resultObject.getJSONObject("cart");
                        if (jsonObject.has("items")) {
                            JSONArray itemArray = jsonObject.getJSONArray("items");
                            // The cart is cleared as soon as an items array exists, before any
                            // item is parsed. An array with no parseable items therefore leaves
                            // the cart empty.
                            clearCart();
                            for (int j = 0; j < itemArray.length(); j++) {
                                ShoppingCartItem item = parseCartItem(itemArray.getJSONObject(j));
                                if (item != null) {
                                    cartItems.add(item);
                                }
                            }
                        }
                    }

                    // Sent only when at least one item parsed. The clear request above is queued
                    // first on the same request code.
                    if(cartItems.size() >0) {
                        Bundle args = new Bundle();
                        args.putString("TAG", "" + getString(R.string.add_all));
                        args.putString("source_screen", getString(R.string.cart));
                        args.putParcelableArrayList(getString(R.string.cart_item), cartItems);
                        isWebview = false;
                        sendRequest(9, args);
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    PreferenceHelper cartHelper;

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
        buyNowDialogFragment.show(activity.getSupportFragmentManager(), buyNowDialogFragment.getTag());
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
                            errorMessage.setSpan(new ErrorSpan(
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

    /** Places the error text of the field (Gravity constants, e.g. 17 = centre). */
    private void setErrorGravity(TextInputLayout layout, int gravity) {
        TextView errorView = layout.findViewById(com.google.android.material.R.id.textinput_error);
        if (errorView != null) {
            errorView.setGravity(gravity);
        }
    }

    /**
     * Brings the cart's discount in line with the locally chosen one. Nothing happens until the
     * cart exists.
     */
    private void reconcileDiscount() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().active) {
                    // The codes are compared without regard to case. If the cart already holds the
                    // same applied code, nothing is re-sent.
                    if (Cart.getConfig() != null && Cart.getConfig().active &&
                            Cart.getConfig().description.equalsIgnoreCase(sdkUtility.getLocalDiscount().description)) {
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
                        applyCouponFromInput(sdkUtility.getLocalDiscount().description, null, null,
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
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(apiCallReceiver);
        activity.unregisterReceiver(cartEmptyReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops local cart broadcasts from reaching the destroyed fragment.
        LocalBroadcastManager
                .getInstance(activity).unregisterReceiver(cartReceiver);

    }

    // Re-applies the current discount code, if any, before the checkout continues
    private void reapplyCoupon(boolean needToRemoveDiscount) {
        // In buy-now mode the existing checkout is cleared before the discount step.
        if (buyNowMode) {
            sdkUtility.clearCheckOut();
        }
        String discountCode;
        // With no cart config, the code is treated as empty and checkout continues directly.
        if (Cart.getConfig() != null) {
            discountCode = Cart.getConfig().description;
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
        }).start();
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
    private String extraMessage;
    private String bottomMessageColor;
    private LinearLayout containerLayout;
    float startX;
    float startY;
    float currentX;
    boolean shoppingPage;
    boolean proceedToCheckout;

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
                    String msg = (!valid && object.has("message")) ? object.getString("message") : null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(valid){
                                if(couponParams.size() >0 && couponParams.containsKey(couponCode))
                                    couponParams.remove(couponCode);
                            }else{
                                if (msg != null){
                                    couponParams.put(couponCode,msg);
                                }
                            }
                        }
                    });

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
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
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
                                        } catch (Exception e) { }
                                    }
                                });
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
                final HashMap<String, String> values = new HashMap<>();
                while(keys.hasNext()){
                    String key = keys.next();
                    try {
                        String value = objpage.getString(key);
                        values.put(key, value);
                    } catch (Exception e) {
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderAttributes.putAll(values);
                        dispatchEvent("cart_update");
                    }
                });
            }catch (Exception e){}
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String jsonString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(orderAttributes.containsKey(jsonString)){
                        orderAttributes.remove(jsonString);
                        if(orderAttributes.size() ==0) orderAttributes = new HashMap<>();
                        dispatchEvent("cart_update");
                    }
                }
            });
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
                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        builder.setToolbarColor(appUtils.getThemeColor());
                        builder.setShowTitle(true);
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(
                                getResources(), R.drawable.back_arrow));
                        builder.addDefaultShareMenuItem();

                        builder.build().launchUrl(activity, uri);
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
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new io.reactivex.observers.DisposableObserver() {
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
                                                sendRequest(9, bundle);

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

                        com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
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
                                sendRequest(9, bundle);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int deleteButtonSelectedPosition = 0;

    private LinearLayout ll_emptyCartView;

    float touchDownX;
    float touchDownY;
    float touchMoveDistance;
    boolean isSwiping;
    long touchDownTime;

    public class EditItemDialog extends Dialog {
        int mSelectedPosition = 0;
        EditText edt_qty_product = null;
        Variant selectedVariant = null;
        CartFragment2 fragment;

        public EditItemDialog(CartFragment2 fragment, int selectedPosition) {
            // Uses the fragment's activity as context, so the fragment must be attached when the
            // dialog is created.
            super(getActivity());
            this.fragment = fragment;
            mSelectedPosition = selectedPosition;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);

            populateViews();
        }

        private void populateViews() {
            try {
                ShoppingCartItem shoppingCartItem = cartItems.get(mSelectedPosition);
                ProductModel product = shoppingCartItem.getProduct();

                TextView txt_product_title = findViewById(R.id.txt_product_title);
                if(!TextUtils.isEmpty(product.getTitle())) {
                    txt_product_title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    txt_product_title.setText("");
                }

                if( product.getVariantList() != null && product.getVariantList().size()>0 ) {
                    // The first variant is the fallback when no variant id matches the cart item.
                    selectedVariant = product.getVariantList().get(0);

                    ArrayList<Variant> variants = product.getVariantList();
                    for (int i = 0; i<variants.size(); i++) {
                        if(!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(shoppingCartItem.getVariant_id())) {
                            String variantId = variants.get(i).getVariants_Id();
                            // The id match ignores case. If several variants match, the last one
                            // wins.
                            if(shoppingCartItem.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variants.get(i);
                            }
                        }
                    }
                }

                if(product.getOptionList() != null && selectedVariant != null) {
                    TextView view_product_variant_option_1 = findViewById(R.id.txt_product_variant_option_1);
                    TextView view_product_variant_option_2 = findViewById(R.id.txt_product_variant_option_2);
                    TextView view_product_variant_option_3 = findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    String option = "";
                    for (int i = 0; i<options.size(); i++) {
                        String eachOption = "";
                        if(options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())) {
                            eachOption = options.get(i).getName();
                            // Option names containing the default title are left out, so a product
                            // with no real variation shows no option text.
                            if (eachOption.contains(getResources().getString(R.string.default_title_value))){
                                //Handle product without variation(Default title appears) ex-: iPhoneX, iPad Mini etc...
                            } else {
                                option = option + Html.fromHtml(eachOption);
                                //Showing '/' if option not the last one.
                                if (i < options.size() - 1){
                                    option = option + " / ";
                                }
                            }
                        }
                    }
                    // Only the first option row is filled. It is hidden when no option text was
                    // built.
                    if(!TextUtils.isEmpty(option)) {
                        view_product_variant_option_1.setVisibility(View.VISIBLE);
                        view_product_variant_option_1.setText(option);
                    } else {
                        view_product_variant_option_1.setVisibility(View.GONE);
                    }
                } else {
                    // Without options or a selected variant, the whole product info block is
                    // hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                edt_qty_product = findViewById(R.id.spinner_product_quantity);
                edt_qty_product.setText(String.valueOf(cartItems.get(mSelectedPosition).getQuantity()));
                // Moves the cursor to the end of the prefilled quantity.
                edt_qty_product.setSelection(edt_qty_product.getText().length());

                Button btn_edited = findViewById(R.id.btn_add_edited_item);
                btn_edited.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtils.isEmpty(edt_qty_product.getText().toString())) {
                            int quantity = Integer.parseInt(edt_qty_product.getText().toString());
                            AppLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-"+quantity);
                            // Quantities below 1 are refused with a message, and the dialog stays
                            // open.
                            if(quantity<1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if(quantity!= cartItems.get(mSelectedPosition).getQuantity()){
                                // The cart is only updated when the quantity actually changed. An
                                // unchanged value just closes the dialog.
                                deleteButtonSelectedPosition = 0;
                                fragment.updateCartItem(mSelectedPosition, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button btn_cancel = findViewById(R.id.btn_cancel_edit_item);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.HOMEPAGE, ErrorConstants.APP_PART_HOMEPAGE, this.getClass().getSimpleName()).execute();
            }

        }

    }


    /**
     * Adapter for the recycler view
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private com.squareup.picasso.Picasso imageLoader;

        private int extraItemCount = 2;

        CartAdapter(){
            super();
            imageLoader = ImageLoaderHelper.getImageLoader(getContext());
        }

        public CartAdapter(boolean inFavorites) {
            CartFragment2.this.fromPlaceOrder = inFavorites;
            imageLoader = ImageLoaderHelper.getImageLoader(getContext());
        }

        public void updateItems(ArrayList<ShoppingCartItem> shoppingCartItems, boolean inFavorites) {
            // Stores the caller's list reference itself, so the adapter and the fragment read the
            // same list.
            CartFragment2.this.cartItems = shoppingCartItems;
            CartFragment2.this.fromPlaceOrder = inFavorites;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position){

            // The last one to three positions are fixed rows, not cart items. Without a footer
            // message the header is second to last (2) and the placeholder last (3). With one, the
            // header is third to last, the placeholder second to last and the message last (4).
            // For example, three items and no message give positions 0-2 as items, 3 as header and
            // 4 as placeholder. extraItemCount is only updated in getItemCount, so that has to run
            // first for the offsets to match the current footer state.
            int shoppingCartItemsSize = cartItems != null? cartItems.size()+extraItemCount:0;

            if(TextUtils.isEmpty(extraMessage)){
                if(position == (shoppingCartItemsSize -1)) {
                    return 3;
                }else if(position == (shoppingCartItemsSize -2)){
                    return 2;
                }else
                return 1;
            }else{
                if(position == (shoppingCartItemsSize -1)) {
                    return 4;
                }else if(position == (shoppingCartItemsSize -2)){
                    return 3;
                }else if(position == (shoppingCartItemsSize -3)){
                    return 2;
                }else
                    return 1;
            }

        }

        @Override
        public int getItemCount(){
            // A null or empty list gives zero rows, so the header, placeholder and footer message
            // are hidden too, not just the items.
            if(cartItems != null && cartItems.size()>0)
               {
               if(TextUtils.isEmpty(extraMessage)){
                    extraItemCount = 2;
                }else{
                    extraItemCount = 3;
                }
                   return cartItems.size() + extraItemCount;
               }else{
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewID){
            // The -1 values are kept unless the image type is "square" or "vertical". For
            // "vertical" the height is 1.5 times the width, so a width of 200 px gives a height of
            // 300 px.
            int width = -1;
            int height = -1;
            //the below properties are relevant to modify the width and height of product image dynamically
            View view = null;
            switch (viewID){
                case 1:
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                            case "vertical":
                                width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            default:
                                break;
                        }
                    }
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    return new ItemViewHolder(view, width, height);
                case 2:
                   // Wraps the one shared summaryView instance. A View can only have one parent, so
                   // only one header holder can be in use at a time.
                   return new HeaderViewHolder(summaryView);
                case 3:
                   // Same single-instance rule as the header, using the shared cartIntegrationView.
                   return new PlaceholderViewHolder(cartIntegrationView);
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    return new MessageViewHolder(view);

            }

            // Any view type other than 1 to 4 falls through to here.
            return null;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View view) {

                super(view);

                /**
                 * Favorite view options click listeners
                 */
                favoriteLayout = (RelativeLayout) view
                        .findViewById(R.id.shopping_cart_faviorite_view);
                // Each header holder assigns the fragment's favoriteLayout and itemsContainer
                // fields. They always point at the most recently created header.
                favoriteLayout.setOnClickListener(favoriteClickListener);

                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }

        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View view) {

                super(view);

            }

        }

        public class MessageViewHolder extends RecyclerView.ViewHolder {

            TextView messageView;

            public MessageViewHolder(View view) {
                super(view);
                messageView = view.findViewById(R.id.shopping_cart_extra_message_textview);
            }

        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            switch (viewHolder.getItemViewType()) {
                case 1: {
                    try {
                        // cart item row
                        final ItemViewHolder holder = (ItemViewHolder) viewHolder;

                        // get the item at current position
                        final ShoppingCartItem item = cartItems.get(position);
                        boolean show = false;

                        // A stored subscription setting decides whether selling-plan items can be
                        // bought here. The value is a JSON object with a "show" flag. If it is
                        // missing, empty, unparseable or has no "show" key, show stays false and
                        // every item with a selling plan is later marked not available.
                        String subscriptionProduct = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(subscriptionProduct)) {
                            try {
                                JSONObject fbProduct = new JSONObject(subscriptionProduct);
                                if (fbProduct.has("show"))
                                    show = fbProduct.getBoolean("show");
                                else
                                    show = false;
                            } catch (Exception e) {
                                show = false;
                            }
                        } else
                            show = false;
                        // When subscriptions are hidden, a selling-plan item gets no subscription
                        // line. Otherwise the line is built only if the item carries a
                        // subscription JSON string.
                        if (!show && !TextUtils.isEmpty(item.getSelling_plan_id())) {

                            holder.subscriptionTextView.setVisibility(View.GONE);
                            holder.subscriptionTextView.setText("");

                        } else {

                            if (!TextUtils.isEmpty(item.getSubscriptionString())) {

                                holder.subscriptionTextView.setVisibility(View.VISIBLE);
                                holder.subscriptionTextView.setTextColor(Color.BLACK);

                                String subscription = item.getSubscriptionString();
                                // The subscription string must hold "planName", "price",
                                // "currencyStr" and "discountStr". A missing key throws, and the
                                // outer catch reports it, leaving the row partly bound.
                                JSONObject mainObject = new JSONObject(subscription);
                                String planName = mainObject.getString("planName");
                                String price = mainObject.getString("price");
                                String currencyStr = mainObject.getString("currencyStr");
                                String discountStr = mainObject.getString("discountStr");

                                String remaining_term = item.getSelling_plan_name();

                                // Removes the dollar sign and the "USD" code so formatPrice can
                                // apply the store's own formatting. Percentage discounts skip
                                // formatting and keep their "%" sign. For example, "$5" becomes
                                // "5" and is then formatted, while "10%" is left as it is.
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");

                                // The subscription type defaults to "native" when unset. Only
                                // "native" counts as Shopify; "recharge" or any other value does
                                // not.
                                String str_subscription = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                boolean isShopify = false;
                                if (str_subscription.equalsIgnoreCase("recharge")) {
                                    // recharge subscriptions are not native
                                } else if (str_subscription.equalsIgnoreCase("native")) {
                                    isShopify = true;
                                }


                                // The selling plan name is shown only for native subscriptions,
                                // and only when it differs from the plan name (compared
                                // case-insensitively). Otherwise it becomes empty.
                                if (planName.equalsIgnoreCase(remaining_term))
                                    remaining_term = "";
                                if (!isShopify) remaining_term = "";

                                if (!discountStr.contains("%")) {
                                    discountStr = appUtils.formatPrice(String.valueOf(discountStr), "product.price");
                                }
                                // A price of "0" in the subscription data falls back to the price
                                // of the variant at the item's variant index. That index must be
                                // valid for the variant list.
                                if(price.equalsIgnoreCase("0")){
                                    price = String.valueOf(item.getProduct().getVariantList().get(item.getVariantIndex()).getPrice());
                                }

                                price = appUtils.formatPrice(price, "product.price");

                                // Example: planName "Monthly", empty term, discount "10%", price
                                // "$20.00" gives "Monthly  (10% Off) : $20.00". A "0%" discount
                                // drops the "(… Off)" part.
                                if (discountStr.equalsIgnoreCase("0%") || discountStr.equalsIgnoreCase("$0")) {
                                    subscription = planName + " "+remaining_term + " :  " + price;
                                } else {
                                    subscription = planName + " "+remaining_term + " (" + discountStr + " Off) : " + price;
                                }


                                // Rendered as HTML, so markup in the plan name or price is
                                // interpreted.
                                holder.subscriptionTextView.setText(Html.fromHtml(subscription));


                            } else {
                                holder.subscriptionTextView.setText("");
                                holder.subscriptionTextView.setVisibility(View.GONE);
                            }
                        }



                        // get the variant
                        String variant_id = item.getVariant_id();

                        // get prodect model
                        final ProductModel product = item.getProduct();


                        // Image choice, in order: the product image whose id matches the first
                        // image of the cart variant. If the variant has no image, the product's
                        // first image. If the id matches nothing, the product image whose file
                        // name matches. If all of these fail, the placeholder.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo temp_info = null;
                            String image_id = "";
                            if (product.getVariantList() != null
                                    && product.getVariantList().size() > 0) {

                                ArrayList<Variant> variantList = product.getVariantList();
                                // There is no break, so when several variants match the id, the
                                // last match wins.
                                for (int i = 0; i < variantList.size(); i++) {

                                    String variants_Id = variantList.get(i)
                                            .getVariants_Id();
                                    if (!TextUtils.isEmpty(variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id
                                            .equalsIgnoreCase(variants_Id)) {

                                        if (variantList.get(i).getImageInfoArrayList() != null
                                                && variantList.get(i).getImageInfoArrayList().size() > 0) {
                                            ArrayList<ImageInfo> variantImages = variantList.get(i).getImageInfoArrayList();

                                            if (variantImages.size() > 0) {
                                                image_id = variantImages.get(0).getImageId();
                                                temp_info = variantImages.get(0);
                                            }
                                        }
                                    }

                                }
                            }
                            ImageInfo imageInfoFromId = null;
                            if (!TextUtils.isEmpty(image_id)) {
                                ArrayList<ImageInfo> imageList = product.getImageInfoList();
                                for (int i = 0; i < imageList.size(); i++) {

                                    String id = imageList.get(i).getImageId();
                                    if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(image_id)) {
                                        imageInfoFromId = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                // Reached when no variant image id was found, including when the
                                // variant matched but has no images.
                                imageInfoFromId = product.getImageInfoList().get(0);
                            }
                            // if no image id was found from the above method,
                            // check if the name ends with same files
                            if (imageInfoFromId == null && temp_info != null) {

                                try {
                                    final String srcUrl = temp_info.getSrc();
                                    ArrayList<ImageInfo> mainList = product.getImageInfoList();
                                    Uri uriUrl = Uri.parse(srcUrl);
                                    final String tempSrc = uriUrl.getLastPathSegment();
                                    if (!TextUtils.isEmpty(tempSrc)) {

                                        for (int i = 0; i < mainList.size(); i++) {
                                            if (mainList.get(i).getType() == null) {
                                                Uri tempUriId = Uri.parse(mainList.get(i).getSrc());
                                                String temp = tempUriId.getLastPathSegment();
                                                if (tempSrc.equalsIgnoreCase(temp)) {
                                                    imageInfoFromId = mainList.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }

                            if (imageInfoFromId != null && !TextUtils.isEmpty(imageInfoFromId
                                    .getSrc())) {
                                    try {
                                        String url = imageInfoFromId.getSrc();
                                        //load an image
                                        //set height and width
                                        int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        int height = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        imageLoader.load(url).resize(
                                                width,
                                                (int) getResources().getDimension(R.dimen.product_listitem_height)).transform(new ResizeTransformation(activity, width, height)).centerCrop().into(holder.productImage, new PicassoImageLoadedCallback(holder.productImageProgress) {
                                                @Override
                                                public void onSuccess() {
                                                    // The fragment may be detached by the time the load
                                                    // finishes, and getResources would then throw.
                                                    // Callbacks only touch the UI while isAdded() is
                                                    // true.
                                                    if (isAdded()) {
                                                        if (progressBar != null)
                                                            progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                    if (isAdded()) {
                                                        if (progressBar != null)
                                                            progressBar.setVisibility(View.GONE);

                                                        imageLoader.load(url).transform(new ResizeTransformation(activity, width, height)).into(
                                                                holder.productImage, new PicassoImageLoadedCallback(holder.productImageProgress) {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        if (isAdded()) {
                                                                            holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                            holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                        }
                                                                    }
                                                                }
                                                        );

                                                    }
                                                }
                                            });

                                    } catch (Exception e) {
                                        // Image load setup errors are only reported. Here "this"
                                        // is the adapter, so the report carries the adapter's
                                        // class name.
                                        e.printStackTrace();

                                        FragmentActivity activity = getActivity();
                                        String project_token = ErrorConstants.PROJECT_TOKEN;
                                        String urlpath = ErrorConstants.URL_PATH;
                                        String filename = this.getClass().getSimpleName();
                                        new ErrorReportTask(activity, e, project_token, urlpath, filename)
                                                .execute();
                                    }
                                } else {
                                holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                holder.productImageProgress.setVisibility(View.GONE);
                                holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {

                            holder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            holder.productImageProgress.setVisibility(View.GONE);

                        }

                        // The matched variant is the last one whose id equals the item's variant
                        // id, ignoring case. It stays null when nothing matches. In that case the
                        // item counts as not available, and the variant, price and shipping block
                        // is skipped.
                        Variant cartVariant = null;
                        if (product.getVariantList() != null
                                && product.getVariantList().size() > 0) {

                            ArrayList<Variant> variantList = product.getVariantList();

                            for (int i = 0; i < variantList.size(); i++) {
                                String variants_Id = variantList.get(i)
                                        .getVariants_Id();
                                if (!TextUtils.isEmpty(variants_Id) && !TextUtils.isEmpty(variant_id)) {
                                    if (variant_id.equalsIgnoreCase(variants_Id)) {
                                        cartVariant = variantList.get(i);
                                    }
                                }
                            }
                        }

                        // set the product title
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            holder.productNameTextView.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            holder.productNameTextView.setText("");
                        }

                        appUtils.setProductLabels(product, holder.productNameTextView, cartVariant, holder.variantOption1TextView);


                        boolean trackInventory = true;

                        // An available quantity of -1 means stock is not tracked. It also clears
                        // fromPlaceOrder for the whole fragment.
                        if (item.getAvailQuantity() == -1) {
                            fromPlaceOrder = false;
                            trackInventory = false;
                        } else {
                            trackInventory = true;
                        }

                        // Both conditions must hold. Tracked stock of 0 shows out of stock and
                        // flags the item. A positive stock shows "only N available" in orange.
                        if (item.isAvailableForSale() && cartVariant != null) {
                            if (trackInventory) {
                                if (item.getAvailQuantity() == 0) {
                                    holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    holder.qtyValueTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.availabilityTextView.setVisibility(View.VISIBLE);
                                    holder.availabilityTextView.setText(R.string.outOfStock);
                                    item.setIsOutOfStock(true);
                                    holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    holder.qtyValueTextView.setText(String.format(activity.getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    holder.qtyValueTextView.setPaintFlags(holder.qtyValueTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    holder.availabilityTextView.setVisibility(View.VISIBLE);
                                    holder.availabilityTextView.setText(String.format(activity.getString(R.string.msg_only_product_available), item.getAvailQuantity()));
                                    holder.availabilityTextView.setTextColor(getResources().getColor(R.color.orange_color));
                                }
                            } else {

                                holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                holder.availabilityTextView.setVisibility(View.GONE);
                                holder.qtyValueTextView.setPaintFlags(holder.qtyValueTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else { // product not available
                            holder.qtyValueTextView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            holder.qtyValueTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }


                        // check if edit cart
                        if (item.getAvailQuantity() == 0 || !item.isAvailableForSale()) { // soldout
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        // performHaptic is called only on API 23 and above.
                                        if (Build.VERSION.SDK_INT >= 23)
                                            performHaptic(view, 6);
                                        // Moving an item to the wishlist removes it from the cart
                                        // first. It then selects the product's first variant id,
                                        // or an empty string if there is none or lookup fails.
                                        // Request 10 is sent only when the product is not already
                                        // in the wishlist (index -1).
                                        removeCartItem(position, holder.availabilityTextView);

                                        String default_variant = "";

                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                default_variant = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = default_variant;


                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                // The VARIANT extra is added only when a default
                                                // variant id was found.
                                                if (!TextUtils.isEmpty(default_variant)) {
                                                    bundle.putString("VARIANT", default_variant);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        } else {  // product available
                            holder.addToCartLayout.setVisibility(View.VISIBLE);
                            holder.soldOutLayout.setVisibility(View.GONE);

                            // The cursor is placed after the digits so typing appends to the
                            // current quantity.
                            holder.quantityEditText.setText(PriceUtils.getPrice(String.valueOf(item.getQuantity())));
                            holder.quantityEditText.setSelection(holder.quantityEditText.getText().length());
                            holder.quantityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the keyboard Done action is handled and consumed. Any
                                    // other action returns false, so default handling still runs.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkChecker.isConnected()) {
                                            if (!TextUtils.isEmpty(holder.quantityEditText.getText().toString())) {
                                                // The text is parsed as an int. A value below 1
                                                // removes the line; a different value updates it
                                                // with the "FROM_USER_ACTION" source. An unchanged
                                                // value makes no cart call, but the keyboard is
                                                // still hidden.
                                                int quantity = Integer.parseInt(holder.quantityEditText.getText().toString());
                                                AppLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);

                                                if (quantity < 1) {
                                                    // remove the product from cart
                                                    removeCartItem(position, holder.availabilityTextView);

                                                } else if (quantity != cartItems.get(position).getQuantity()) {
                                                    // update cart items
                                                    updateCartItem(position, quantity, "FROM_USER_ACTION");
                                                }
                                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            // add listener for plus and minus operators
                            holder.plusButton.setOnClickListener(view -> CartAdapter.this.onPlusClicked(holder, position, view));

                            // add minus listener for updating cart
                            holder.minusButton.setOnClickListener(view -> CartAdapter.this.onMinusClicked(holder, position, view));

                        }

                        // subscription items that cannot be bought here
                        if (!TextUtils.isEmpty(item.getSelling_plan_id()) && !show) {

                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));

                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                        String default_variant = "";

                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                default_variant = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = default_variant;

                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(default_variant)) {
                                                    bundle.putString("VARIANT", default_variant);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        } else if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {

                            holder.availabilityTextView.setVisibility(View.VISIBLE);
                            holder.availabilityTextView.setText(R.string.product_not_available_onstore_subscription_only);
                            holder.availabilityTextView.setTextColor(getResources().getColor(R.color.product_discount_color));

                            holder.soldOutLayout.setVisibility(View.VISIBLE);
                            holder.addToCartLayout.setVisibility(View.GONE);
                            holder.soldOutRemoveTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                            // Unlike the other wishlist handlers, this one sets no default variant
                            // and sends no VARIANT extra.
                            holder.soldOutFavoriteTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (networkChecker.isConnected()) {
                                        removeCartItem(position, holder.availabilityTextView);

                                        int index_no = cartManager.getWishListIndex(item.getProduct());
                                        if (index_no == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());

                                            sendRequest(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });

                        }

                        // set the variant information
                        if (cartVariant != null) {

                            ArrayList<ProductOptions> optionList = cartVariant
                                    .getOptionList();
                            String variantSelected = "";
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    String attributeName = optionList.get(i).getName();
                                    // Options whose name contains the default title value are left
                                    // out. The rest are joined with " / ", for example "Red" and
                                    // "M" give "Red / M".
                                    if (!attributeName.contains(getResources().getString(R.string.default_title_value))) {
                                        variantSelected += attributeName;
                                        if (i < optionList.size() - 1) {
                                            variantSelected += " / ";
                                        }
                                    }
                                }
                            }

                            // custom attributes
                            String customAttributesToDisplay = "";
                            if (item.getCustomAttributes() != null && item.getCustomAttributes().size() > 0) {

                                HashMap<String, String> customAttributes = item.getCustomAttributes();

                                ArrayList<String> hiddenAttributes = new ArrayList<>();

                                // hide_from_display must hold a JSON array of attribute names. Any
                                // other value throws, and the outer catch reports it.
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hide_from_display = customAttributes.get("hide_from_display");
                                    JSONArray hiddenAttributesArray = new JSONArray(hide_from_display);
                                    for (int i = 0; i < hiddenAttributesArray.length(); i++) {
                                        hiddenAttributes.add(hiddenAttributesArray.getString(i));
                                    }
                                }

                                // HashMap iteration order is unspecified, so custom attributes may
                                // appear in any order. The linked-products key, the hide list
                                // itself and every listed name are skipped.
                                for (Map.Entry<String, String> mapEntry : customAttributes.entrySet()) {
                                    String attributeName = mapEntry.getKey();
                                    // ignore if key is pa_linked_products || hide_from_display || hide attributes
                                    if (attributeName.equals("pa_linked_products") || attributeName.equals("hide_from_display") || hiddenAttributes.contains(attributeName))
                                        continue;
                                    String attributeValue = mapEntry.getValue();

                                    customAttributesToDisplay += AttributeFormatter.INSTANCE.format(attributeName, attributeValue);
                                }
                            }


                            if (!TextUtils.isEmpty(variantSelected)
                                    || !TextUtils.isEmpty(customAttributesToDisplay)) {
                                holder.variantOption1TextView.setVisibility(View.VISIBLE);
                                // Variant options and custom attributes go on separate lines via
                                // "<br/>", and the text is rendered as HTML.
                                holder.variantOption1TextView.setText(Html.fromHtml(variantSelected + "<br/>" + customAttributesToDisplay));
                            } else {

                                holder.variantOption1TextView.setVisibility(View.GONE);
                            }
                            // custom item message
                            if (!TextUtils.isEmpty(item.getLine_item_unique_id()) && lineItemMessages.containsKey(item.getLine_item_unique_id())) {
                                try {
                                    String itemMessage = lineItemMessages.get(item.getLine_item_unique_id());
                                    JSONObject itemMessageJson = new JSONObject(itemMessage);

                                    if (!itemMessageJson.isNull("message")) {
                                        String message = itemMessageJson.getString("message");

                                        if (!itemMessageJson.isNull("color")) {
                                            String color = itemMessageJson.getString("color");
                                            // Color.parseColor takes forms such as "#RRGGBB" or
                                            // "#AARRGGBB" and throws on anything else.
                                            holder.variantOption2TextView.setTextColor(Color.parseColor(color));
                                        }

                                        holder.variantOption2TextView.setVisibility(View.VISIBLE);
                                        holder.variantOption2TextView.setText(Html.fromHtml(message));

                                    } else {
                                        holder.variantOption2TextView.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            } else {
                                holder.variantOption2TextView.setVisibility(View.GONE);
                            }


                            // set the MRP price, we show this only for variants
                            // that have compareAtPrice
                            float compareAtPrice = cartVariant.getOriginal_price();


                            // set the actual price
                            // apply formatting as per message preferences
                            float price = cartVariant.getPrice();

                            // Each cart-line discount becomes "title (-amount)", with lines joined
                            // by newlines. For example: "SAVE10 (-$2.00)" and "VIP (-$1.00)" on
                            // two lines.
                            if (item.getCartLineDetailsModel() != null && item.getCartLineDetailsModel().size() > 0) {

                                String discounts = "";
                                for (int i = 0; i < item.getCartLineDetailsModel().size(); i++) {

                                    CartLineDetailsModel cartLineDetailsModel = item.getCartLineDetailsModel().get(i);
                                    holder.discountLabelTextView.setVisibility(View.VISIBLE);
                                    // The one-argument URLDecoder.decode uses the platform default
                                    // charset and turns "+" into a space.
                                    discounts = discounts + URLDecoder.decode(cartLineDetailsModel.getDiscountTile()) + " (-" + appUtils.formatPrice(String.valueOf(cartLineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";

                                    if (i < item.getCartLineDetailsModel().size() - 1) {
                                        discounts = discounts + "\n";
                                    }

                                }

                                holder.discountLabelTextView.setText(discounts);
                                holder.discountLabelTextView.setTextColor(getResources().getColor(R.color.dark_green));

                            }

                            // the compare-at price is shown only when enabled and set
                            if (isOriginalPriceVisible && compareAtPrice > 0) {
                                holder.mrpTextView.setVisibility(View.VISIBLE);
                                String compareAtPricefornatted = appUtils.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price");

                                holder.mrpTextView.setText(compareAtPricefornatted);
                            } else {
                                holder.mrpTextView.setVisibility(View.GONE);
                            }


                            String priceStr = appUtils.formatPrice(String.valueOf(price), "product.price");
                            holder.discountedPriceTextView.setText(priceStr);

                            // a discount only applies when there is a compare-at price
                            float discount = 0;
                            // The variant's total discount counts only when a compare-at price is
                            // set. A zero discount hides both the MRP and the percentage.
                            if (compareAtPrice != 0) {
                                discount = cartVariant.getTotal_discount();
                            }

                            if (discount > 0) {
                                if (isPercentageVisible) {
                                    String discountPercent = appUtils.formatDiscount(String.valueOf(discount));
                                    holder.discountPercentTextView.setVisibility(View.VISIBLE);
                                    holder.discountPercentTextView.setText(String.format(getString(R.string.msg_percentage_off), discountPercent));
                                } else {
                                    holder.discountPercentTextView.setVisibility(View.GONE);
                                }
                            } else {
                                holder.mrpTextView.setVisibility(View.GONE);
                                holder.discountPercentTextView.setVisibility(View.GONE);
                            }

                            // The strike-through is applied on every bind, whether or not the MRP
                            // is visible.
                            holder.mrpTextView.setPaintFlags(holder.mrpTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            if (cartVariant.isShippingRequires()) {
                                holder.shippingLayout.setVisibility(View.VISIBLE);
                                // A positive shipping charge is shown formatted. Zero or less
                                // shows the generic "shipping applicable" text.
                                if (cartVariant.getShippingCharges() > 0) {
                                    double shipValue = cartVariant.getShippingCharges();
                                    String shippingValueStr = appUtils.formatPrice(String.valueOf(shipValue), "display_price_type_shipping_rate");
                                    holder.shippingValueTextView.setText(shippingValueStr);
                                } else {
                                    holder.shippingValueTextView.setText(getResources()
                                            .getString(R.string.shipping_applicable));
                                }
                            } else {
                                holder.shippingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            holder.shippingLayout.setVisibility(View.GONE);
                        }

                        // open the product details on click
                        holder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                // Only the product id and title go to the details screen. The
                                // cart's variant id is passed separately under "ID".
                                ProductModel tmpProduct = new ProductModel();
                                tmpProduct.setProduct_id(product.getProduct_id());
                                tmpProduct.setTitle(product.getTitle());
                                intent.putExtra("TAG", tmpProduct);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                // overridePendingTransition must follow startActivity to affect
                                // this transition.
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {
                        FragmentActivity activity = getActivity();
                        String project_token = ErrorConstants.PROJECT_TOKEN;
                        String urlpath = ErrorConstants.URL_PATH;
                        String filename = this.getClass().getSimpleName();
                        new ErrorReportTask(activity, e, project_token, urlpath, filename)
                                .execute();
                    }
                    break;
                }
                case 2: {
                    // load order details
                    displayOrderDetails();
                    break;
                }
                case 4: {
                    final MessageViewHolder holder = (MessageViewHolder) viewHolder;

                    if (!TextUtils.isEmpty(extraMessage)) {
                        // An unparseable colour is ignored, and the text keeps its previous
                        // colour.
                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                int colorValue = Color.parseColor(bottomMessageColor);
                                holder.messageView.setTextColor(colorValue);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        holder.messageView.setText(extraMessage);
                    } else {
                        // The text is cleared when there is no message, so a reused holder does
                        // not show stale text.
                        holder.messageView.setText("");
                    }
                    break;
                }
            }

        }
		public class ItemViewHolder extends RecyclerView.ViewHolder {

			ImageView productImage;
			EditText quantityEditText;

			DotProgressBar productImageProgress;
			ImageView minusButton;
			ImageView plusButton;
			TextView productNameTextView;
			TextView variantOption1TextView;
			TextView variantOption2TextView;
			TextView variantOption3TextView;
			TextView qtyValueTextView;
			TextView soldOutFavoriteTextView;
			TextView soldOutRemoveTextView;
			TextView discountedPriceTextView;
			TextView mrpTextView;
			TextView discountPercentTextView;
			TextView shippingValueTextView;

			RelativeLayout soldOutLayout;
			RelativeLayout addToCartLayout;
			RelativeLayout shippingLayout;
			RelativeLayout userImageLayout;
			TextView subscriptionTextView;
			TextView availabilityTextView;
			TextView discountLabelTextView;

			public ItemViewHolder(View itemView, int imageWidth, int imageHeight) {
				super(itemView);

				userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);

				shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);

				productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
				productNameTextView = (TextView) itemView.findViewById(R.id.txtview_product_name);
				subscriptionTextView = (TextView) itemView.findViewById(R.id.tvSubscriptionString);
				productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
				shippingValueTextView = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);

				quantityEditText = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);

				soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
				addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
				minusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
				plusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);


				soldOutFavoriteTextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
				soldOutRemoveTextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);

				variantOption1TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
				variantOption2TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
				variantOption3TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);

				qtyValueTextView = (TextView) itemView.findViewById(R.id.txt_item_qty_value);

				discountedPriceTextView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
				mrpTextView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
				discountPercentTextView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
				availabilityTextView = (TextView) itemView.findViewById(R.id.item_availability_textview);
				discountLabelTextView = (TextView) itemView.findViewById(R.id.item_discount_lable_textview);

				// Set image size to image view
				if (imageWidth != -1) {
					ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
					layoutParams.width = imageWidth;
					layoutParams.height = imageHeight;
				}

				AnalyticsTracker.INSTANCE.setupImageProgress(activity, productImage, productImageProgress);

			}
		}

		@Override
		public long getItemId(int position) {
			// Ids equal adapter positions, so an item's id changes when rows above it are added or
			// removed.
			return position;
		}

		private void onPlusClicked(ItemViewHolder itemViewHolder, int position, View view) {
			int quantity;

			// Tap tracking runs only on API 23 and above; the quantity change itself happens on
			// every version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				performHaptic(view, 6);
			}

			// Every user quantity tap restarts this counter at zero.
			cartUpdateCount = 0;

			if (networkChecker.isConnected()) {
				// Only non-empty text is parsed; an empty field shows a toast and sends no update.
				if (!TextUtils.isEmpty(itemViewHolder.quantityEditText.getText().toString())) {
					quantity = Integer.parseInt(itemViewHolder.quantityEditText.getText().toString());

					// This logs the value after the increment, while the minus handler logs the
					// value before its decrement.
					AppLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + (quantity + 1));

					quantity++;
					// A request goes out only when the new value differs from the stored quantity.
					// If the field shows 3 while the item holds 4, plus yields 4 and nothing is
					// sent.
					if (quantity != cartItems.get(position).getQuantity()) {
						updateCartItem(position, quantity, "FROM_USER_ACTION");
					}
				} else {
					showMessage(getString(R.string.cart_edit_quantity_empty));
				}
			}

			else {
				showMessage(getString(R.string.internet_unavailble));
			}
		}

		private void onMinusClicked(ItemViewHolder itemViewHolder, int position, View view) {
			int quantity;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				performHaptic(view, 6);
			}

			cartUpdateCount = 0;
			if (networkChecker.isConnected()) {

				if (!TextUtils.isEmpty(itemViewHolder.quantityEditText.getText().toString())) {

					quantity = Integer.parseInt(itemViewHolder.quantityEditText.getText().toString());
					AppLogger.log("CarPg-minus_ImageView-setOnClickListener-quantity-" + quantity);
					quantity--;
					// Going below 1 removes the item instead of sending a zero quantity. A field
					// showing 1 becomes 0 and triggers removal.
					if (quantity < 1) {
						removeCartItem(position, itemViewHolder.availabilityTextView);
					} else {
						// Same rule as plus: a field showing 5 over a stored 4 yields 4 after
						// minus, so no update is sent.
						if (quantity != cartItems.get(position).getQuantity()) {
							updateCartItem(position, quantity, "FROM_USER_ACTION");
						}
					}
				} else {
					showMessage(getString(R.string.cart_edit_quantity_empty));
				}

			} else {
				showMessage(getString(R.string.internet_unavailble));
			}
		}
    }

    long timestamp;

    Cart cartInstance;

	private class MessageHandler extends Handler {

		// dispatches messages by their what code
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 9: {
					// Scroll state is saved before cart data is handled; only the coupon response
					// below restores it.
					saveScrollState();
					handleCartMessage(msg);
				}

				break;

				case 10: {
					handleLoginResult(msg);
				}
				break;

				case 8: {
					handleWishlistResult(msg);
				}
				break;

				case 31: {
					handleCartValidation(msg);
				}
				break;
				case 34: {
					handleOrderDetailsResponse(msg);
				}
				break;
				case 35: {
					handleCouponResponse(msg);
					restoreScrollState();
				}
				break;

				case 27: {
					saveScrollState();
					handleCartListMessage(msg);

				}
				break;
				case 43: {
					handleCheckoutMessage(msg);
				}
				break;
				case 16: {
					routeToCheckout(msg);

				}
				break;

				case 59: {
					handleIntegrationResult(msg);

				}
				break;
				// Unknown what codes are ignored.
				default:
					break;
			}
		}
	}

	class PlaceOrderClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			performHaptic(view, 16);

			AppLogger.log("CarPg-PlaceOrderClickListener-onClick");

			// ignore repeated taps within one second
			if (SystemClock.elapsedRealtime() - lastRefreshTime < 1000) {
				return;
			}
			// The stamp is taken only for accepted taps, so the one-second window runs from the
			// last tap that got through. If a tap is accepted at 5000 ms, a tap at 5800 is dropped
			// and one at 6000 proceeds. elapsedRealtime keeps counting through sleep and ignores
			// wall-clock changes.
			lastRefreshTime = SystemClock.elapsedRealtime();

			if (networkChecker.isConnected()) {

				if (checkErrorMessages()) {
					boolean hasOutIfStockItem = hasOutOfStockItems();

					// Checks run in order: error messages, then the validation flag, then stock.
					// Validation errors and out-of-stock items both end in the same dialog.
					if(hasValidationErrors){
						showValidationErrorDialog(getString(R.string.cart_fail_validation_message));
					}else if (!hasOutIfStockItem) {
						boolean requiredFieldsValidated = true;

						// Required fields are checked only when integrations exist; a null or
						// empty list counts as validated.
						if (integrations != null && integrations.size() > 0) {
							requiredFieldsValidated = validateRequiredFields();

							if (!requiredFieldsValidated) {
								cartRecyclerView.scrollToPosition(cartItems.size() + 1);
							}
						}

						if (requiredFieldsValidated) {
							try {
								progressBar.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.VISIBLE);
								// Color 0 is fully transparent ARGB, so the overlay shows the
								// progress bar without hiding the cart.
								loadingLayout.setBackgroundColor(0);

								JSONObject eventData = new JSONObject();
								eventData.put("type", "place_order");
								dispatchEventWithCallback("cta_click", eventData, new TaskCallback() {
									@Override
									public void onTaskCompleted(Object result) {
										// A cart item result is passed on to validation, a JSON
										// result is left alone, and anything else, null included,
										// validates with no item.
										if (result != null && result instanceof ShoppingCartItem) {
										    ShoppingCartItem isApplyCoupon = (ShoppingCartItem) result;
											trackCartAnalytics();
											requestValidate(isApplyCoupon);

										} else if (result != null && result instanceof JSONObject) {
											// a JSON result needs no further handling here
										} else {
											trackCartAnalytics();
											requestValidate(null);
										}
									}

									@Override
									public void onTaskFailed(Object error) {
									     // On failure the overlay is hidden before the retry
									     // dialog, so the cart is usable again.
									     loadingLayout.setVisibility(View.GONE);

										showValidationRetryDialog(getString(R.string.cart_valiaton_failed));
									}
								});
							} catch (Exception e) {
							}
						}
					}else {
						showValidationErrorDialog(getString(R.string.cart_fail_validation_message));
					}
				}

			} else {
				showValidationRetryDialog(getString(R.string.internet_unavailble));
			}
		}
	}

}
