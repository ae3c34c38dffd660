package com.zalvevik.app713744883.fragments;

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
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.TaskCallback;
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
    private AppInfoHelper shopifyThemeHelper;
    /**
     * Stays -1 when the arguments carry no page_position.
     */
    private int pendingIndex = -1;
    private ArrayList<ShoppingCartItem> items = null;
    private CartAdapter mAdapter = null;
    private RecyclerView recyclerView = null;
    private View shoppingCartView = null;
    private View footerView = null;
    private View cartIntegrationView = null;
    private LayoutInflater layoutInflater = null;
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
    private TagClickListener itemClickListener = null;
    private CartClickListener cartClickListener = null;
    private RelativeLayout appliedCouponLayout,couponCodeLayout;
    private String cartType;
    float subtotal = 0f;
    float paymentAmount = 0f;
    float discountAmount = 0f;
    private DotProgressBar progressBar = null;
    private String cartValidState = "";
    private boolean isCartLoaded = false;
    private boolean cartRequestSent = false;

    private final String recyclerStateKey = "recycler_state";
    private String syncToken = "";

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
                clearCartState();
                try {
                    // items starts out null. Any exception while clearing is caught and printed,
                    // so the receiver itself never throws.
                    items.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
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

        layoutInflater = inflater;
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // any container.
        shoppingCartView = inflater.inflate(R.layout.shopping_cart_page_36, null);


        utility = Utility.getInstance(context.getApplicationContext());
        shopifyThemeHelper = AppInfoHelper.getInstance();
        recyclerView = (RecyclerView) shoppingCartView.findViewById(R.id.layout_shopping_cart_items);
        placeOrderButton = (Button) shoppingCartView.findViewById(R.id.btn_place_order);

        recyclerView.setLayoutManager(new PAGridLayoutManager(context, 1));
        // Inflated against the RecyclerView so its layout params resolve, but with attachToRoot
        // false it is not added to the list here.
        footerView = inflater.inflate(R.layout.shopping_cart_footer_36, recyclerView, false);
        cartIntegrationView = inflater.inflate(R.layout.shopping_cart_integrations_36, recyclerView, false);
        integrationList = new ArrayList<IntegrationsModel>();

        couponCodeLayout = (RelativeLayout) footerView.findViewById(R.id.layout_coupon_code);
        appliedCouponLayout = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_applied_coupon_view);

        couponCodeText = (TextView) footerView.findViewById(R.id.txtview_couponcode);
        appliedCouponText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponAppliedText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        checkoutStatusText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponRemoveIcon = (ImageView) footerView.findViewById(R.id.img_coupon_select);
        couponRemoveIcon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray_text_color));

        orderAttributes = new HashMap<>();
        giftCardLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gift_card);

        sdkUtility = SDKUtility.getInstance(context.getApplicationContext());
        // Defaults to false when the preference has never been written.
        addProductsOnLoad = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);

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

        favoriteLayout = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        itemsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        container = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteLayout.setOnClickListener(favoriteClickListener);
        formContainer = (LinearLayout) cartIntegrationView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView) cartIntegrationView.findViewById(R.id.shopping_cart_integration_details_textview);
        aboveTotalContainer = (LinearLayout) shoppingCartView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        topIntegrationBorder = shoppingCartView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        aboveItemIntegrationLayout = (LinearLayout) shoppingCartView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        defaultContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
        progressBar = (DotProgressBar) shoppingCartView.findViewById(R.id.cart_progressBar);
        progressBar.bringToFront();
        loadingLayout = (RelativeLayout) shoppingCartView.findViewById(R.id.product_details_transparent_view);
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

        cartManager = CartManager.getInstance(context);

        messenger = new Messenger(new MessageHandler());

        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        itemClickListener = new TagClickListener();
        cartClickListener = new CartClickListener();

        try {
            // The class name is checked before the cast, so only a MainActivityContainer host
            // registers this fragment and records the cart screen. Any failure is reported instead
            // of crashing view creation.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")){
                ((MainActivityContainer) getActivity()).registerFragment(this);
                trackCartScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.CATEGORY,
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
        LocalBroadcastManager.getInstance(context).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));
        context.registerReceiver(cartEmptyReceiver,new IntentFilter("cart_empty_broadcast"));
       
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

        analyticsHelper.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        // Registered last, so a config update can trigger a reload only once the views above
        // exist.
        LocalBroadcastManager.getInstance(context).registerReceiver(cartReceiver,
                new IntentFilter("init_update_broadcast"));
        return shoppingCartView;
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
        sendActivityRequest(9, bundle);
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
                } else if (!networkHelper.isConnected()) {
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

    /**
     * Each clickable row carries its list position as an Integer tag. A tag of another type would
     * throw ClassCastException. A null or negative index opens no dialog.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();

            if ((index != null) && (index >= 0)) {
                new EditItemDialog(CartFragment2.this, index).show();
            }
        }
    }

}
