/*
 * Shows one shop screen as a fragment inside this activity, chosen by the container_id in the
 * feature_details JSON extra. onCreate reads the extras into fields. onStart, or
 * onServiceConnected for the images list, then calls createFragment to map the id to a fragment
 * and showFragment to build its arguments and replace the frame content, recording the result as
 * currentFragment. That fragment and containerId then drive the toolbar menu, back handling, the
 * refresh on resume, the two local broadcast receivers and the routing of add-to-cart results.
 * Each cart button opens another instance of this same activity with container id "2".
 */
package com.zalvevik.app713744883.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.cart.ShoppingCartFragment;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.fragments.AddressSelectionFragment;
import com.zalvevik.app713744883.fragments.CategoryGridFragment;
import com.zalvevik.app713744883.fragments.CategoryListFragment;
import com.zalvevik.app713744883.fragments.DefaultCategoryFragment;
import com.zalvevik.app713744883.fragments.EditProfileFragment;
import com.zalvevik.app713744883.fragments.HomeFragment;
import com.zalvevik.app713744883.fragments.HomeFragment2;
import com.zalvevik.app713744883.fragments.HomeFragment3;
import com.zalvevik.app713744883.fragments.ImagesGridFragment;
import com.zalvevik.app713744883.fragments.ImagesListFragment;
import com.zalvevik.app713744883.fragments.InboxFragment;
import com.zalvevik.app713744883.fragments.MorePageFragment;
import com.zalvevik.app713744883.fragments.MyOrdersFragment;
import com.zalvevik.app713744883.fragments.PhoneVerificationFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment2;
import com.zalvevik.app713744883.fragments.PullNotificationsFragment;
import com.zalvevik.app713744883.fragments.SearchFragment;
import com.zalvevik.app713744883.fragments.SettingsFragment;
import com.zalvevik.app713744883.fragments.SupportFragment;
import com.zalvevik.app713744883.fragments.CartFragment;
import com.zalvevik.app713744883.fragments.CartFragment3;
import com.zalvevik.app713744883.fragments.WishListFragment;
import com.zalvevik.app713744883.fragments.WebCheckoutFragment;
import com.zalvevik.app713744883.fragments.sheet.WebViewFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppState;
import privaza.android.baselib.utils.CartCounter;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Of the listener callbacks declared here, those with bodies act on the toolbar, open the address
 * sheet or forward results to currentFragment; the empty ones leave the event unhandled in this
 * activity.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, FragmentCommunication, ActivityResultListener, ActionListener {

    /**
     * Assigned only in showFragment, so it stays null until a fragment is first committed;
     * onBackPressed then throws inside its try and falls through to the plain back behaviour.
     */
    protected FragmentManager fragmentManager;
    /**
     * Last fragment committed by showFragment or handed in through setCurrentFragment. Until the
     * first show it is null, which is how onStart shows the screen only once, and many
     * createFragment cases return it again when its type already matches.
     */
    private Fragment currentFragment;
    /**
     * Starts empty, is filled from container_id in onCreate and is set again by every
     * createFragment call. It selects the fragment, the menu layout in onPrepareOptionsMenu and
     * the fragment tag that onBackPressed looks up.
     */
    private String containerId = "";
    private String featureName = "";
    private String featureType = "";
    private String featureLabel = "";
    private boolean isFromBuyNow = false;
    private boolean isMainContainer = true;
    private boolean isSubcategory = false;
    private float paymentAmount;
    private PaymentOptionsModel paymentModel;
    /**
     * Optional "TAG" bundle extra. When it is present, showFragment writes its arguments into this
     * same object instead of a fresh bundle.
     */
    private Bundle tagBundle = null;
    private AppInfoHelper appDetailsManager;
    /**
     * Filled by createFragment for the cart, profile, home and category cases, and by showFragment
     * from app_feature_id. Later shows pass it on to search and category screens.
     */
    private String featureId = "";
    /**
     * Read from the "position" extra only in onServiceConnected, and passed to the fragment only
     * when it is above zero.
     */
    private int position = 0;
    private String orderId;
    private String layoutId = "";
    private String path = "";
    private boolean isFavourite = false;
    private boolean isDeeplink = false;
    private boolean supportChat = false;
    /**
     * Cleared by showFragment when the feature has no usable name. Search screens opened by deep
     * link then receive is_title=false.
     */
    private boolean showTitle = true;
    private String searchKey = "";
    /**
     * Used only for the cart badge count shown in the my-orders menu.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Compared, ignoring case, with "Splash Screen" to hide the toolbar and to forward
     * responseData to the fragment.
     */
    public String sourcePage;
    private String responseData;
    private CartManager cartManager;
    /**
     * Parsed feature_details extra. It supplies the flags read in onCreate, the config lookups in
     * createFragment and the title and feature id in showFragment.
     */
    private JSONObject featureDetails;
    ArrayList<CustomerImageModel> customerImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_main_container);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra leaves the buy-now flag false; the flag is later put into the fragment
            // arguments.
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            }
        }
        Logger.log("is_from_buy_now", "" + this.getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }
        appDetailsManager = AppInfoHelper.getInstance();
        // The amount defaults to 0 and orderId to null when the extras are missing; both go into
        // the arguments and the amount also goes to any cart screen opened from the menu.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0f);
        orderId = getIntent().getStringExtra("orderId");
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        RelativeLayout liveStreamingButton = (RelativeLayout) findViewById(R.id.layout_live_Streaming_button);
        // Both the floating button and the live-streaming button stay hidden on every container
        // screen.
        fab.setVisibility(View.GONE);
        liveStreamingButton.setVisibility(View.GONE);
        cartManager = CartManager.getInstance(this);
        try {
            if (intent != null) {
                // feature_details must be present and must parse with a container_id. If not, the
                // catch reports the error, and every flag after that point and both receiver
                // registrations are skipped. containerId then stays "", so onStart's
                // createFragment("") returns null and showFragment only logs.
                String feature_details = intent.getExtras().getString("feature_details");
                featureDetails = new JSONObject(feature_details);
                containerId = featureDetails.getString("container_id");
                // Each optional key keeps its field default when absent, for example favourite
                // stays false and path stays "".
                if (featureDetails.has("favourite")) {
                    isFavourite = featureDetails.getBoolean("favourite");
                }
                if (featureDetails.has("is_deeplink")) {
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                }
                // support_chat comes from the intent extras, not from the JSON; when set it stops
                // onBackStackChanged from showing the loading state.
                if (intent.hasExtra("support_chat")) {
                    supportChat = intent.getBooleanExtra("support_chat",false);
                }
                if (featureDetails.has("search_key")) {
                    searchKey = featureDetails.getString("search_key");
                }
                if (featureDetails.has("isSubcategory")) {
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                }
                if (featureDetails.has("path")) {
                    path = featureDetails.getString("path");
                }
                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }
                if (intent.hasExtra("TAG"))
                    tagBundle = intent.getBundleExtra("TAG");
                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
                }
                if (intent.hasExtra("response_data")) {
                    responseData = intent.getStringExtra("response_data");
                }
            }
            // Both receivers listen only on the app-local broadcast manager and are unregistered
            // in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver, new IntentFilter("payment_polling_broadcast"));
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screens opened from the splash screen have no toolbar.
        if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
            toolbar.setVisibility(View.GONE);
        }
        // The images list is shown from onServiceConnected instead, once the position extra has
        // been read. Every other container is shown here, once; on later returns to the
        // foreground the fragment already shown is kept as it is.
        if (currentFragment == null && !containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }

    }

    /**
     * Builds the argument bundle for fragment and commits a replace into the main frame. The
     * tagBundle parameter hides the field of the same name, so assigning to it here never changes
     * the field.
     */
    public void showFragment(Fragment fragment, JSONObject featureObject, Bundle tagBundle, int position) {
        try {
            if (fragment != null) {
                if (fragment instanceof WebCheckoutFragment) {
                    // Only the web checkout screen sets the inherited checkout flag; no other
                    // fragment clears it here.
                    isCheckoutScreen = true;
                }
                // When a tag bundle is given, bundle is that very object, so every put below also
                // lands in the caller's bundle, which is the field when onStart or
                // onServiceConnected calls this.
                Bundle bundle = new Bundle();
                if (tagBundle != null) {
                    bundle = tagBundle;
                }
                // A JSON null comes back from getString as the text "null", so that text is
                // treated like an empty title and the title is hidden, as is a missing
                // feature_name. A null featureObject throws and ends up in the error report below.
                String title = featureObject.optString("feature_name").trim();
                if (!TextUtils.isEmpty(title) && !title.toString().equals("null")) {
                    setToolbarTitle(Html.fromHtml(title));
                } else {
                    setTitle("");
                    showTitle = false;
                }
                // The favourite flag is written only when true; false is left absent.
                if (isFavourite) {
                    bundle.putBoolean("favourite", isFavourite);
                }
                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    bundle.putString("response_data", responseData);
                    bundle.putString("SOURCE PAGE", "Splash Screen");
                }
                // The search screen is matched both by its name and by id "4".
                if (containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    if (!TextUtils.isEmpty(featureId)) {
                        // featureId holds whatever an earlier showFragment or createFragment call
                        // left; on the first show the else branch below puts the feature's own.
                        bundle.putString("app_feature_id", featureId);
                    }
                    // Deep-link extras are added only when the feature JSON set is_deeplink;
                    // is_title is written only when it is false.
                    if (isDeeplink) {
                        bundle.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey))
                            bundle.putString("search_key", searchKey);
                        if (!showTitle)
                            bundle.putBoolean("is_title", showTitle);
                    }
                }
                // A category screen with a tag bundle gets only these extra keys on top of what
                // the bundle already holds. Each is written only when set, and the layout id only
                // for the category 3, 4 and 5 layouts.
                if (tagBundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    if (!TextUtils.isEmpty(layoutId) &&
                            (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) {
                        tagBundle.putString("layout_id", layoutId);
                    }
                    if (isSubcategory) {
                        tagBundle.putBoolean("isSubcategory", isSubcategory);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        tagBundle.putString("path", path);
                    }
                    if (!TextUtils.isEmpty(featureId)) {
                        tagBundle.putString("app_feature_id", featureId);
                    }
                } else {
                    // Every other case, including a category with no tag bundle, gets the full
                    // set: app details, the feature JSON, payment amount, orderId, feature id,
                    // container flags, buy-now flag and payment model.
                    bundle.putString("app_details", appDetailsManager.getAppDetails(MainActivityContainer.this).toString());
                    bundle.putString("feature_details", featureObject.toString());
                    bundle.putFloat("payment_amount", paymentAmount);
                    bundle.putString("orderId", orderId);
                    if (featureObject.has("app_feature_id")) {
                        bundle.putString("app_feature_id", featureObject.getString("app_feature_id"));
                        // Remembers the feature id, so later shows of a search or category screen
                        // can pass it on.
                        featureId = featureObject.getString("app_feature_id");
                    }
                    bundle.putBoolean("is_MainActivityContainer", isMainContainer);
                    bundle.putString("typeOfCart", "secondary");
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                    // Rebinds the parameter, so after either branch tagBundle is not null and
                    // holds the same object as bundle.
                    tagBundle = bundle;
                }
                // Example: with position 3 the fragment receives position=3; with the default 0 no
                // key is written.
                if (position > 0) {
                    tagBundle.putInt("position", position);
                }
                // Both product_id and variant_id must be present; with only one, neither is
                // forwarded.
                if (getIntent().hasExtra("product_id") &&
                        getIntent().hasExtra("variant_id")) {
                    tagBundle.putString("product_id", getIntent().getStringExtra("product_id"));
                    tagBundle.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }
                // My orders always receives the layout id from the feature JSON, even when it is
                // "".
                if (containerId.equals("CONTAINER_MY_ORDERS")) {
                    tagBundle.putString("layout_id", layoutId);
                }

                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(tagBundle);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Tagging with containerId lets onBackPressed find this fragment again with
                // findFragmentByTag.
                ft.replace(R.id.main_frame_container, fragment, containerId);
                ft.commit();
                // Set right after commit, so the menu, receivers and resume logic see the new
                // screen at once.
                currentFragment = fragment;
            } else {
                Logger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Lets a fragment push a new toolbar title under the same "null" rule as showFragment, without
     * changing showTitle.
     */
    @Override
    public void onTitleChanged(String CONTAINER_ID, String title) {
        if (!TextUtils.isEmpty(title) && !title.toString().equals("null")) {
            setToolbarTitle(Html.fromHtml(title));
        } else {
            setTitle("");
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * The images list is shown only from here, after the position extra is read, instead of from
     * onStart.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String feature_details = intent.getExtras().getString("feature_details");
                // The container_id lookup is kept only for its side effect: a missing key throws
                // to the outer catch and nothing is shown.
                new JSONObject(feature_details).getString("container_id");
                customerImages = new ArrayList<>();
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                // A bad position extra is swallowed by this inner catch, so position keeps its
                // earlier value and the list is still shown.
                try{
                    if (intent.hasExtra("position")) {
                        position = intent.getIntExtra("position", 0);
                    }
                }catch (Exception e){
                }

            }
            // Example: container CONTAINER_IMAGES_LIST with position 4 shows ImagesListFragment
            // with position=4 in its arguments.
            if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Maps a container id to a fragment and records the id as the current containerId. Several
     * cases return the existing currentFragment when it already has the wanted type, so
     * showFragment then replaces it with itself. Unknown ids return null.
     */
    private Fragment createFragment(String containerId) {
        Logger.log("appdebug", "container_id " + containerId);
        this.containerId = containerId;
        Fragment fragmet = null;
        // This local hides the layoutId field; the config layout chosen here never replaces the
        // one taken from the feature JSON.
        String layoutId = "";
        switch (containerId) {
            case "0":
                // The inbox shows the toolbar with key "31", which makes updateToolbar hide the
                // search icon.
                updateToolbar(true, "31");
                if (currentFragment != null && currentFragment instanceof InboxFragment) {
                    return currentFragment;
                }
                return new InboxFragment();

            case "1":
                if (currentFragment != null && currentFragment instanceof WebCheckoutFragment) {
                    return currentFragment;
                }
                return new WebCheckoutFragment();

            case "2":
                // The cart layout comes from the feature's own config when app_feature_id is
                // present, otherwise from the default cart config. A failed lookup leaves layoutId
                // "" for ShoppingCartFragment.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        featureId = featureDetails.getString("app_feature_id");
                        JSONObject configModel = appHelper.getConfigByFeatureId(featureId);
                        layoutId = configModel.getString("layout_id");
                    } else {
                        layoutId = appHelper.getConfigByKey(getString(R.string.config_shop_cart)).getString("layout_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    return currentFragment;
                }
                return new ShoppingCartFragment(layoutId);

            case "3":
                return new SupportFragment();

            case "4":
                // Re-runs onPrepareOptionsMenu so the web view screen gets its cart action under
                // the new containerId.
                invalidateOptionsMenu();
                if (currentFragment != null && currentFragment instanceof WebViewFragment) {
                    return currentFragment;
                }
                return new WebViewFragment();

            case "5":
                // The profile variant is picked by AppInfoHelper from the config. If the lookup
                // throws, null is returned and showFragment only logs it.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        featureId = featureDetails.getString("app_feature_id");
                        JSONObject configModel = appHelper.getConfigByFeatureId(featureId);
                        fragmet = appDetailsManager.getProfileFragment(getApplicationContext(), configModel);
                    } else {
                        JSONObject configModel = appHelper.getConfigByKey(getString(R.string.config_shop_profile));
                        fragmet = appDetailsManager.getProfileFragment(getApplicationContext(), configModel);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
                }
                return fragmet;
            // The named id and "6" both open the wishlist.
            case "CONTAINER_WISHLIST":
            case "6"://wishlist
                if (currentFragment != null && currentFragment instanceof WishListFragment) {
                    return currentFragment;
                }
                return new WishListFragment();

            case "7"://more page
                return new MorePageFragment();

            case "8"://home
                // If the config lookup fails the empty catch leaves layoutId "", which matches no
                // variant and gives HomeFragment.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        featureId = featureDetails.getString("app_feature_id");
                        JSONObject configModel = appHelper.getConfigByFeatureId(featureId);
                        layoutId = configModel.getString("layout_id");
                    } else {
                        layoutId = appHelper.getConfigByKey(getString(R.string.config_shop_home)).getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // Example: a config layout equal to layout_id_home_3 in any letter case gives
                // HomeFragment3, layout_id_home_2 gives HomeFragment2, and anything else gives
                // HomeFragment.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_3))) {
                    return new HomeFragment3();
                }
                else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_home_2))){
                    return new HomeFragment2();
                }
                else
                    return new HomeFragment();

            case "31":
                return new PullNotificationsFragment();

            case "CONTAINER_CATEGORY"://category
                // Same lookup as the home case but with the categories config key; a failure
                // leaves layoutId "" and so gives DefaultCategoryFragment.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        featureId = featureDetails.getString("app_feature_id");
                        JSONObject configModel = appHelper.getConfigByFeatureId(featureId);
                        layoutId = configModel.getString("layout_id");
                    } else {
                        layoutId = appHelper.getConfigByKey(getString(R.string.config_shop_categories)).getString("layout_id");
                    }
                } catch (Exception e) {
                }
                // Layout category_4 gives the grid, and category_2 or category_3 give the list.
                // category_3 is compared case-sensitively while the other two ignore case; any
                // other layout gives the default screen.
                if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))){
                    if (currentFragment != null && currentFragment instanceof CategoryGridFragment) {
                        return currentFragment;
                    }
                    return new CategoryGridFragment();
                }
                else if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_2)) || layoutId.equals(getString(R.string.layout_id_category_3))){
                    if (currentFragment != null && currentFragment instanceof CategoryListFragment) {
                        return currentFragment;
                    }
                    return new CategoryListFragment();
                }
                else {
                    return new DefaultCategoryFragment();
                }


            case "CONTAINER_SEARCH":
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    return currentFragment;
                }
                return new SearchFragment();

            case "CONTAINER_MY_ORDERS"://my orders
                if (currentFragment != null && currentFragment instanceof MyOrdersFragment) {
                    return currentFragment;
                }
                return new MyOrdersFragment();
            case "CONTAINER_SETTINGS":
                return new SettingsFragment();

            case "edit_profile_info":
                return new EditProfileFragment();

            case "phone_number_verification":
                if (currentFragment != null && currentFragment instanceof PhoneVerificationFragment) {
                    return currentFragment;
                }
                return new PhoneVerificationFragment();
            case "CONTAINER_IMAGES_GRID":
                return new ImagesGridFragment();
            case "CONTAINER_IMAGES_LIST":

                return new ImagesListFragment();

        }
        // Ids with no case here give null; showFragment then logs and shows nothing.
        return null;
    }

    /** The toolbar actions onPrepareOptionsMenu shows or hides per container. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates every toolbar action; onPrepareOptionsMenu then shows or hides them per
        // container.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    /**
     * Runs when the menu is first shown and again after each invalidateOptionsMenu, and adjusts
     * the inflated items for the current containerId. An empty id leaves the menu as inflated.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(containerId)) {
            switch (containerId) {
                case "CONTAINER_SEARCH": {
                    // The search screen hides the whole toolbar, yet the cart action and its badge
                    // are still set up.
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    View v = menu.findItem(R.id.action_cart).getActionView();

                    TextView cartTxt = (TextView) v.findViewById(R.id.cart_custom_menu_textView);
                    cartTxt.setTextColor(appHelper.getFeatureTextColor(getString(R.string.config_shop_cart)));

                    // The badge shows the number of cart entries, for example "3" for three items;
                    // with an empty cart it is hidden.
                    ArrayList<ShoppingCartItem> cartListItem = getCartItems();

                    if (cartListItem.size() > 0) {
                        cartTxt.setText(String.valueOf(cartListItem.size()));
                        cartTxt.setVisibility(View.VISIBLE);

                    } else {
                        cartTxt.setVisibility(View.GONE);

                    }
                    // Opens a new container activity on the cart (id "2") and forwards the payment
                    // amount; any failure while building the intent is ignored.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                JSONObject feature = new JSONObject();
                                feature.put("feature_name",appHelper.getFeatureName(MainActivityContainer.this.getString(R.string.config_shop_cart)));
                                feature.put("container_id", "2");

                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", feature.toString());
                                intent.putExtra("payment_amount", paymentAmount);

                                startActivity(intent);
                            } catch (Exception e) {

                            }

                        }
                    });

                    break;
                }
                case "CONTAINER_WISHLIST":
                case "CONTAINER_CATEGORY":
                case "5"://PROFILE
                case "6"://wishlist
                case "7"://more page
                case "8":
                    // Within this group only the home id changes the menu: search is hidden when
                    // the home screen is HomeFragment2 and the menu theme asks for search on top.
                    if(containerId.equals("8")) {
                        if(currentFragment !=null && currentFragment instanceof HomeFragment2 && AppState.appConfig.getMenuThemeModel()!=null) {
                            if (AppState.appConfig.getMenuThemeModel().isShow_search_on_top()) {
                                menu.findItem(R.id.action_search).setVisible(false);
                            }
                        }
                    }
                    break;

                // The web view screen shows the cart action, which goes through openCart.
                case "4":
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(view -> {
                            openCart(view);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "31":
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                // The inbox hides search and then, with no break, also gets the cart-screen
                // handling below.
                case "0":
                    if (currentFragment != null && currentFragment instanceof InboxFragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                    }
                    // falls through to the cart edit handling
                case "2":

                    // The cart edit action is set up only when the current screen is
                    // CartFragment3, and is shown only when the cart has items.
                    menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                    if (currentFragment != null && currentFragment instanceof CartFragment3) {
                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItems = getCartItems();
                        MenuItem editCart = menu.findItem(R.id.action_cart_edit);
                        View v = editCart.getActionView();
                        // Kept in a field so cartUpdateReceiver can show or hide the edit label as
                        // the cart changes.
                        cartEditText = (TextView) v.findViewById(R.id.cart_edit_custom_menu_textView);
                        cartEditText.setTextColor(appHelper.getFeatureTextColor(getString(R.string.config_shop_cart)));
                        if (cartItems.size() > 0) {
                            cartEditText.setVisibility(View.VISIBLE);
                            editCart.setVisible(true);
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    CartFragment3 cartFragment = (CartFragment3) currentFragment;
                                    // Toggle: when the label reads Edit, the cart is put into busy
                                    // mode and the label becomes Done; any other label turns busy
                                    // mode off and restores Edit.
                                    if (cartEditText.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.setCartBusy(true);
                                        cartEditText.setText(getString(R.string.done));
                                    } else {
                                        cartFragment.setCartBusy(false);
                                        cartEditText.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                // The images list keeps the toolbar but hides both cart and search; the grid below
                // hides the toolbar itself.
                case "CONTAINER_IMAGES_LIST":
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                case "CONTAINER_IMAGES_GRID":
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                case "phone_number_verification":
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "edit_profile_info":
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                // My orders counts the badge with CartCounter over the shared local cart rather
                // than with getCartItems.
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(R.id.action_search).setVisible(false);

                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        View v = menu.findItem(R.id.action_cart).getActionView();
                        TextView cartTxt = (TextView) v.findViewById(R.id.cart_custom_menu_textView);
                        cartTxt.setTextColor(appHelper.getFeatureTextColor(getString(R.string.config_shop_cart)));
                        int cartItems = CartCounter.Totals.count(localCart);
                        if (cartItems > 0) {
                            cartTxt.setText(String.valueOf(cartItems));
                            cartTxt.setVisibility(View.VISIBLE);
                        } else {
                            cartTxt.setVisibility(View.GONE);
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject feature = new JSONObject();
                                    feature.put("feature_name",appHelper.getFeatureName(MainActivityContainer.this.getString(R.string.config_shop_cart)));
                                    feature.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", feature.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Opens the cart in a new container activity, as the inline cart listeners above do.
     */
    private void openCart(View v) {
        try {
            JSONObject feature = new JSONObject();
            feature.put("feature_name", appHelper.getFeatureName(MainActivityContainer.this.getString(R.string.config_shop_cart)));
            feature.put("container_id", "2");
            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            intent.putExtra("payment_amount", paymentAmount);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The current screen is looked up by its containerId tag. A web view with its overlay enabled
     * absorbs the press, and web checkout asks for confirmation first. Every other case, including
     * a failed lookup, sets RESULT_OK and leaves with the slide-out animation.
     */
    @Override
    public void onBackPressed() {

        try {
            Fragment fragment = fragmentManager.findFragmentByTag(containerId);
            if (fragment != null) {
                if (fragment instanceof WebViewFragment) {
                    // Only the overlay flag is read; when it is false the press falls through to
                    // finishing the activity.
                    boolean consumed = ((WebViewFragment) fragment).isOverlayEnabled();
                    if (consumed) return;
                } else if (fragment instanceof WebCheckoutFragment) {
                    showLeaveDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Yes leaves through leaveAfterConfirm; No only closes the dialog and keeps the checkout
     * screen.
     */
    private void showLeaveDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> leaveAfterConfirm(dialog, which))
                .setNegativeButton(R.string.no_button, (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /**
     * Calls the superclass back handling directly, so this class's onBackPressed and its dialog
     * are not entered again.
     */
    private void leaveAfterConfirm(DialogInterface dialog, int which) {
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the two registrations made in onCreate; exceptions here are ignored.
            LocalBroadcastManager.getInstance(MainActivityContainer.this).unregisterReceiver(cartUpdateReceiver);
            LocalBroadcastManager.getInstance(MainActivityContainer.this).unregisterReceiver(paymentPollingReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Handles cart_update_broadcast. It runs only once the cart manager is ready: it keeps the
     * CartFragment3 edit label in step with the item count and, when cart sync is enabled, updates
     * the sync flag and refreshes a ShoppingCartFragment.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (cartManager.isReady()) {
                    if (currentFragment != null && currentFragment instanceof CartFragment3) {
                        ArrayList<ShoppingCartItem> cartListItem = getCartItems();
                        if (cartListItem.size() > 0) {
                            // Uses the label stored by onPrepareOptionsMenu; if the menu has not
                            // set it yet, the call throws and the outer catch ignores it.
                            cartEditText.setVisibility(View.VISIBLE);
                        } else {
                            cartEditText.setVisibility(View.GONE);
                        }
                    }
                    if (AppState.CartSyncState.enabled) {
                        Log.d("##cartSyncBroadcast..","I m coming here3");
                    if (intent != null && intent.hasExtra("cart_sync")) {
                        Log.d("##cartSyncBroadcast..","I m coming here4");
                            // cart_sync=false marks a sync as required and true clears it; without
                            // the extra the flag is left unchanged.
                            if (!intent.getBooleanExtra("cart_sync", true)) {
                                AppState.CartSyncState.syncRequired = true;
                            } else {
                                AppState.CartSyncState.syncRequired = false;
                            }

                    }
                    // This refresh sits inside the sync-enabled block, so it runs only when sync
                    // is enabled and the broadcast carries source_screen.
                    if ((intent != null && intent.hasExtra("source_screen")) && currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                        ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                    }
                }
                }
            } catch (Exception e) {

            }

        }
    };

    /**
     * Handles payment_polling_broadcast by refreshing a visible ShoppingCartFragment; other
     * screens ignore it.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    onAppReady();
                    ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                }
            } catch (Exception e) {

            }
        }
    };

    /** A fragment shown here makes itself the current one (the cart screens do on creating their view). */
    public void setCurrentFragment(Fragment fragment) {
        // Lets a fragment replace currentFragment without going through showFragment, so later
        // menu, receiver and resume handling follow it.
        currentFragment = fragment;
    }

    /**
     * For a CartFragment, sends its cart request and plays the slide-in transition; any other
     * fragment, or a failure, does nothing.
     */
    public void runFragmentExit(Fragment fragment) {
        try {
            if (fragment instanceof CartFragment) {// shop cart
                ((CartFragment) fragment).sendCartRequest();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the current screen every time the activity returns to the foreground.
        resumeFragment();
    }

    /**
     * The first matching type wins, and each one gets its own refresh. Both cart screens also show
     * the toolbar with the cart key, which hides the search icon.
     */
    private void resumeFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof CartFragment3) {
                    ((CartFragment3) currentFragment).refreshCart();
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof InboxFragment) {
                    updateToolbar(true, "31");
                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2) currentFragment).loadData();
                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).requestLoginStatus();
                } else if (currentFragment instanceof WishListFragment) {
                    ((WishListFragment) currentFragment).onAttachedToContainer();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The loading state is shown on back-stack changes except in support chat; onScreenReady
        // hides it again.
        if (!supportChat) {
            showLoadingState();
        }
    }

    @Override
    public void onAppReady() {

    }

    @Override
    protected void onScreenReady() {
        hideLoadingState();
    }

    @Override
    public void onSessionChanged() {

    }

    @Override
    public void onEventReceived(final String event, final Object o) {
        // The four profile and address events all open the address selection sheet; every other
        // event is ignored.
        switch (event) {

            case "user_profile_page":
            case "user_profile_page_update_address":
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
                showProfileDialog();
                break;
            default:
                break;
        }
    }

    public void showProfileDialog() {
        AddressSelectionFragment fragmentAddressSelection = new AddressSelectionFragment();
        Bundle bundle = new Bundle();
        // The sheet is told it was opened from the profile page.
        bundle.putString("source_screen", "user_profile_page");
        fragmentAddressSelection.setArguments(bundle);
        fragmentAddressSelection.show(getSupportFragmentManager(), fragmentAddressSelection.getTag());
    }

    @Override
    public void onFeatureSelected(String event, String CONTAINER_ID, ConfigModel configModel) {

    }

    @Override
    public void onBundleEvent(String event, Bundle bundle) {
    }

    /**
     * b shows or hides the toolbar. The cart key or "31" hides the search icon, any other
     * non-empty key shows it, and an empty key leaves it unchanged.
     */
    public void updateToolbar(boolean b, String featureKey) {
        if (toolbar != null) {
            if (b) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(featureKey)) {
            if (featureKey.equals(getString(R.string.config_shop_cart))) {
                ImageView searchIcon = (ImageView) findViewById(R.id.imageView_search_view);
                if (searchIcon != null) {
                    searchIcon.setVisibility(View.GONE);
                }
            } else if (featureKey.equals("31")) {
                ImageView searchIcon = (ImageView) findViewById(R.id.imageView_search_view);
                if (searchIcon != null) {
                    searchIcon.setVisibility(View.GONE);
                }
            } else {
                ImageView searchIcon = (ImageView) findViewById(R.id.imageView_search_view);
                if (searchIcon != null) {
                    searchIcon.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onDispatchResult(Bundle data) {
        // Passes an add-to-cart result to whichever of the four screen types is current; for any
        // other screen, or none, the result is dropped.
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                ((SearchFragment) currentFragment).onAddToCartResult(data);
            } else if (currentFragment instanceof HomeFragment2) {
                ((HomeFragment2) currentFragment).addToCart4(data);
            } else if (currentFragment instanceof WishListFragment) {
                ((WishListFragment) currentFragment).handleAddToCartResult(data);
            } else if (currentFragment instanceof ProfileFragment2) {
                ((ProfileFragment2) currentFragment).handleAddToCartResult(data);
            }
        }
    }

}
