/*
 * Runs the app's main drawer screen. A left drawer lists menu features, a right drawer holds a
 * cart fragment, and a center container shows the chosen features as stacked fragments. Menu taps,
 * drawer-header clicks, fragment callbacks, referral replies and many deep links each resolve to a
 * feature JSON object and call openFeature. openFeature builds the fragment and lets showFragment
 * push it onto the shared AppState.fragmentStack, while currentFeatureId records the visible
 * feature so choosing it again only closes the drawer. The menu is built once the base activity
 * reports its service connected, and links in the launch or a new intent are handled 100 ms after
 * being posted to the main looper.
 */
package com.zalvevik.app713744883;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.adapter.MenuAdapter;
import com.zalvevik.app713744883.adapter.MenuPagerAdapter;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LiveStreamingListActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.cart.ShoppingCartFragment;
import com.zalvevik.app713744883.fragments.DefaultCategoryFragment;
import com.zalvevik.app713744883.fragments.CategoryListFragment;
import com.zalvevik.app713744883.fragments.HomeFragment;
import com.zalvevik.app713744883.fragments.HomeFragment2;
import com.zalvevik.app713744883.fragments.MorePageFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment2;
import com.zalvevik.app713744883.fragments.SearchFragment;
import com.zalvevik.app713744883.fragments.WishListFragment;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.checkout.DeepLinkRequest;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.listeners.NavigationListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.utils.AppState;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.LogoutTask;

/**
 * Drawer-based main activity that also serves as the FragmentCommunication,
 * ActivityResultListener, ActionListener and NavigationListener target for its fragments; the
 * static instance field lets other screens reach it while it lives.
 */
public class MainMenuTypeSeven extends BaseActivity implements View.OnClickListener,FragmentCommunication,
        ActivityResultListener,ActionListener , NavigationListener{

    /**
     * Taken from the preferences in onCreate and taken again inside the deep-link reply handler
     * just before the referral values are written; each of those writes is followed by commit, so
     * they reach storage synchronously.
     */
    protected SharedPreferences.Editor editor;
    private MenuAdapter menuAdapter;
    private CartManager cartManager;
    protected FragmentManager fragmentManager;
    /**
     * Assigned near the end of onCreate's try block, so it stays unset if setup throws before that
     * point; other code reads it through getInstance.
     */
    public static MainMenuTypeSeven instance;
    private Fragment cartFragment;
    private TextView userTitleView;
    /**
     * app_feature_id of the feature most recently opened, or returned to by back navigation. The
     * selection paths compare against it, so picking the feature already on screen closes the
     * drawer instead of stacking a second copy. It starts empty, and onResume treats empty as
     * nothing shown yet.
     */
    private String currentFeatureId = "";
    private int[] location = new int[2];
    private Utility utility;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout leftDrawerLayout,rightDrawerLayout;
    private RecyclerView menuRecyclerView;
    /**
     * Menu features read from FeatureRegistry, filled only in setupMenu after the service
     * connects; the null and length checks around its uses cover callbacks and deep links that run
     * before that.
     */
    private JSONArray menuItems;
    private AppInfoHelper appInfoHelper;
    private String appId = "", apiKey = "";
    private int pendingIndex = 0;
    /**
     * Becomes true once onCreate finishes its setup and false again in onDestroy.
     */
    public static boolean isRunning;
    /**
     * Row index handed to MenuAdapter as the initial selection. It is taken from the menu_position
     * of an incoming feature_json, otherwise it stays 0 so the first row is highlighted.
     */
    private int menuPosition = 0;
    /**
     * True when menuPosition came from an intent; cleared whenever the user, the header click or a
     * menu callback picks a row by hand.
     */
    private boolean menuPositionSet = false;

    /**
     * The View.OnClickListener, ActionListener and bundle-event callbacks below are implemented
     * empty, so these events are accepted and dropped.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onActionCompleted() {

    }

    @Override
    public void onBundleEvent(String s, Bundle bundle) {

    }


    /**
     * Process-wide cart singleton; both badge methods count its items through CartUtils.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Registered with Context.registerReceiver rather than LocalBroadcastManager, so a
     * "user_update_broadcast" can come from any sender; each one re-reads the customer name into
     * the drawer header.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserName();
        }
    };

    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A local "cart_update_broadcast" only rewrites the badge text; it does not change the
            // badge's visibility.
            updateCartBadge();
        }
    };

    private BroadcastReceiver pullNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows are redrawn only when pull notifications are enabled and setupMenu has already
            // built the adapter; broadcasts that arrive earlier are dropped.
            if (AppState.pullNotificationsEnabled && menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver deferredLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {
                // The "data" extra is cast without a check to a map of string keys and string
                // values and handed straight to handleDeepLinkParams, which swallows any exception
                // raised while reading it.
                Map<String, String> deepLinkData = (Map<String, String>) intent.getSerializableExtra("data");
                handleDeepLinkParams(deepLinkData);
            }
        }
    };

    /**
     * Cleared each time setupMenu runs.
     */
    private ArrayList<View> viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.top_bottom_in,R.anim.top_bottom_out);
        setContentView(R.layout.main_menu_type_7);

        // Everything that needs views or singletons sits in one try block. A failure is sent
        // through ErrorReportTask and the activity stays on screen with whatever was built,
        // without instance or isRunning being set.
        try {
            appInfoHelper = AppInfoHelper.getInstance();
            appId = appInfoHelper.getAppId();
            apiKey = appInfoHelper.getApiKey();
            // CartManager also holds the menu and page refresh flags that onResume and
            // onDrawerOpened consume.
            cartManager = CartManager.getInstance(this);
            editor = sharedPreferences.edit();
            // initViews must run before setupDrawerToggle, which uses drawerLayout, and before the
            // receivers are registered, since their handlers write to userTitleView and
            // cartCountView.
            initViews();
            setupDrawerToggle();
            registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            // Local registrations; each has a matching unregister call in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pullNotificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(deferredLinkReceiver, new IntentFilter("deferred_deep_link"));
            // From here on sharedPreferences points at the package-named private file, the same
            // file handleDeepLinkIntent and handleDeepLink open to read and clear the stored
            // referrer URL.
            sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            instance = this;
            isRunning= true;
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this, e, appId, apiKey, "");
            errorReportTask.execute();
            e.printStackTrace();
        }

        // Placed outside the try block, so the listener is registered even when setup failed.
        CommonUtils.registerListener(this,this);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent!= null){

            try{
                // A "feature_json" extra names a feature to show on top of the current one; it
                // must hold app_feature_id or the parse throws and the empty catch drops the whole
                // request.
                if(intent.hasExtra("feature_json")) {
                    Bundle bundle = intent.getExtras(); //gives a bundle of all extras passed with the intent
                    String featureJson = bundle.getString("feature_json"); //retrieves the feature json
                    JSONObject featureObject = new JSONObject(featureJson);

                    if(!currentFeatureId.equals(featureObject.getString("app_feature_id"))){
                        // When the named feature differs from the visible one and carries
                        // menu_position, the menu highlight moves to that row before the feature
                        // opens.
                        if(menuAdapter != null && featureObject.has("menu_position")) {
                            int currentIndex = featureObject.getInt("menu_position");
                            menuPosition = currentIndex;
                            menuPositionSet = true;
                            menuAdapter.setSelectedPosition(currentIndex);
                        }
                    }

                    // Runs even when the feature is already visible; showFragment then removes the
                    // stacked fragment with the same app_feature_id and adds a fresh one on top.
                    openFeature(featureObject);


                }
            }catch (Exception e){

            }


            // Deep-link and dynamic-link handling is posted 100 ms later on the main looper rather
            // than run inline, the same delay setupMenu uses for the launch intent.
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // handleDeepLinkIntent reads the intent's extras and data first; the
                        // dynamic-link lookup then runs asynchronously and may open a second
                        // screen when it returns.
                        handleDeepLinkIntent(intent);
                        fetchDynamicLink(intent);
                    }
                }, 100);

            }
            catch (Exception e)
            {
                ErrorReportTask errorReportTask = new ErrorReportTask(this, e, appId, apiKey, "");
                errorReportTask.execute();
            }
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        try {
            // onScreenResumed calls refreshScreen on each resume, before the CartManager refresh
            // flags are checked.
            onScreenResumed();
            // Other code sets CartManager flags asking for a menu redraw, a page reload, or both.
            // Each flag is cleared once consumed, so one request causes one refresh.
            if(cartManager.isMenuRefreshNeeded() || cartManager.isPageRefreshNeeded()){
                if(cartManager.isMenuRefreshNeeded()){
                    if(menuAdapter != null)
                        menuAdapter.notifyDataSetChanged();
                    cartManager.setMenuRefreshNeeded(false);
                }
                cartManager.setPageRefreshNeeded(false);
                // Skipped until a feature has been shown, because fragmentManager is only assigned
                // in showFragment and currentFeatureId is empty before openFeature.
                if(!TextUtils.isEmpty(currentFeatureId) && fragmentManager != null && menuItems != null && menuItems.length() > 0) {
                    for(int index = 0; index < menuItems.length(); index++){
                        JSONObject featureObject = menuItems.getJSONObject(index);
                        // Each menu feature's fragment is looked up by its app_feature_id, the tag
                        // showFragment adds it under; features never opened have no fragment and
                        // are passed over.
                        Fragment fragment = fragmentManager.findFragmentByTag(featureObject.getString("app_feature_id"));
                        if(fragment != null){
                            // Only the listed fragment types get a reload call: the cart is told
                            // it is visible, the wishlist reloads favorites and the others reload
                            // data. Any exception ends the sweep silently.
                            if(fragment instanceof ShoppingCartFragment)
                                ((ShoppingCartFragment) fragment).onFragmentVisible(true);
                            else if(fragment instanceof HomeFragment)
                                ((HomeFragment)fragment).loadData();
                            else if(fragment instanceof HomeFragment2)
                                ((HomeFragment2)fragment).loadData();
                            else if(fragment instanceof DefaultCategoryFragment)
                                ((DefaultCategoryFragment)fragment).loadData();
                            else if(fragment instanceof CategoryListFragment)
                                ((CategoryListFragment)fragment).loadData();
                            else if(fragment instanceof MorePageFragment)
                                ((MorePageFragment)fragment).loadData();
                            else if(fragment instanceof WishListFragment)
                                ((WishListFragment) fragment).loadFavorites();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so coming back from another activity shows a fresh count.
        updateCartBadge();
    }

    /**
     * The badge text is the item count, or empty when the count is zero or no cart exists; for
     * example 3 items show "3" and 0 items show nothing. Visibility is left as it is, unlike
     * refreshCartCount.
     */
    private void updateCartBadge() {
        if (localCart != null) {
            final int count = CartUtils.INSTANCE.getCartCount(localCart);
            if (count > 0) {
                cartCountView.setText(String.valueOf(count));
            } else {
                cartCountView.setText("");
            }
        } else {
            cartCountView.setText("");
        }
    }

    /**
     * Looks up the drawer views, applies the menu theme, wires the header click and widens the
     * left swipe edge. It runs from onCreate before the menu exists.
     */
    private void initViews() {
        drawerLayout = findViewById(R.id.main_menu_7_drawer_layout);
        leftDrawerLayout = findViewById(R.id.main_menu_7_drawer_relativeLayout);
        rightDrawerLayout = findViewById(R.id.main_menu_7_drawer_right_relativeLayout);
        RecyclerView list = findViewById(R.id.menu_layout_7_ListView);
        menuRecyclerView = list;
        list.setLayoutManager(new LinearLayoutManager(this));
        viewList = new ArrayList<View>();
        RelativeLayout inflatedDrawerHeaderLayout =  findViewById(R.id.drawer_7_header_title_LinearLayout);
        userTitleView = findViewById(R.id.drawer_7_header_title_textView);
        // The right drawer's width comes from FeatureRegistry rather than from the layout file.
        rightDrawerLayout.getLayoutParams().width=FeatureRegistry.getDrawerWidth();
        //DrawerTheme
        if(AppState.appData.getMenuThemeModel()!= null){
            // Color.parseColor throws on a color string it cannot read; the empty catch then
            // leaves the rest of the theme unapplied and reports nothing.
            try {
                ThemeModel theme = AppState.appData.getMenuThemeModel();
                //BG color
                if(!TextUtils.isEmpty(theme.getBg_color())) {
                    leftDrawerLayout.setBackgroundColor(Color.parseColor(theme.getBg_color()));
                }

                if(!TextUtils.isEmpty(theme.getText_color())){

                    int textColor = Color.parseColor(theme.getText_color());

                    ImageView imageView = findViewById(R.id.drawer_7_header_group_imageView);
                    View divider = findViewById(R.id.drawer_7_header_divider);

                    divider.setBackgroundColor(textColor);
                    // The divider takes the text color at 30% opacity and the header icon at image
                    // alpha 128 of 255, about half, so both sit lighter than the name text.
                    divider.setAlpha(0.3f);

                    imageView.setColorFilter(textColor);
                    imageView.setImageAlpha(128);

                    userTitleView.setTextColor(textColor);

                }

            }catch (Exception e){

            }

        }

        // The header click closes the drawer first, then chooses between the native profile page
        // and the login screen.
        inflatedDrawerHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer(false);
                // A native profile needs the tag_isNativeMyProfile flag plus non-empty customer
                // account settings that do not equal the "disabled" string; an empty setting also
                // turns it off.
                boolean isNativeProfile = sharedPreferences.getBoolean(getString(R.string.tag_isNativeMyProfile),false);
                if(isNativeProfile){
                    // utility is already set here, because initViews calls updateUserName before
                    // any click can happen.
                    String features = utility.getCustomerAccountSettings();
                    if(!TextUtils.isEmpty(features)) {
                        if(features.equalsIgnoreCase(getString(R.string.disabled))) isNativeProfile = false;
                    }else{
                        isNativeProfile = false;
                    }
                }
                if(isNativeProfile){
                    boolean isUserLoggedIn = utility.IsUserLoggedIn();
                    // A logged-in customer is taken to the menu item whose feature_id is
                    // config_shop_profile; if that feature is already on screen the drawer is just
                    // closed again.
                    if(isUserLoggedIn) {
                        try {
                            if (menuItems != null && menuItems.length() > 0) {
                                for (int index = 0; index < menuItems.length(); index++) {
                                    JSONObject featureObject = menuItems.getJSONObject(index);
                                    if (featureObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                        if (!currentFeatureId.equals(featureObject.getString("app_feature_id"))) {
                                            if(menuAdapter != null) {
                                                menuAdapter.setSelectedPosition(index);
                                            }
                                            menuPositionSet = false;
                                            if(menuItems != null && menuItems.length() > index) {
                                                // The row index is stored in the feature JSON, so
                                                // onBackPressed can restore the highlight when this
                                                // fragment is back on top of the stack.
                                                featureObject.put("menu_position", index);
                                                openFeature(featureObject);
                                            }
                                        } else {
                                            toggleDrawer(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        }catch (Exception e){

                        }
                    }
                    else {
                        // openCustomLogin returns false when no custom login screen was opened;
                        // only then is LoginActivity started.
                        boolean isEmailUser = MyApplication.getInstance().openCustomLogin(MainMenuTypeSeven.this);
                        if(!isEmailUser) {
                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_source_screen_more));
                            // Request code 201 comes back to onActivityResult, which refreshes the
                            // header name when the result carries login 10.
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }else{

                    // Without a native profile the header opens the profile menu item whatever the
                    // login state, using the same search and highlight steps as above.
                    try {
                        if (menuItems != null && menuItems.length() > 0) {
                            for (int index = 0; index < menuItems.length(); index++) {
                                JSONObject featureObject = menuItems.getJSONObject(index);
                                if (featureObject.getString("feature_id").equals(getString(R.string.config_shop_profile))) {
                                    if (!currentFeatureId.equals(featureObject.getString("app_feature_id"))) {
                                        if(menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(index);
                                        }
                                        menuPositionSet = false;
                                        if(menuItems != null && menuItems.length() > index) {
                                            featureObject.put("menu_position", index);
                                            openFeature(featureObject);
                                        }
                                    }else {
                                        toggleDrawer(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){

                    }

                }
            }
        });

        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        // The floating action button stays hidden on this screen.
        floatingActionButton.setVisibility(View.GONE);

        updateUserName();

        // Widen the swipe area at the left edge that opens the drawer
        try {
            // Depends on the private field names mLeftDragger and mEdgeSize inside DrawerLayout
            // and ViewDragHelper; if the library names them differently, getDeclaredField throws,
            // the report path runs and the default edge width stays.
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);
            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // The existing edge width is multiplied by four, so an edge of 20 px becomes 80 px.
            mEdgeSize.setInt(draggerObj, edge * 4);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }
    }


    /**
     * Fragment most recently created by openFeature or exposed by back navigation;
     * onDispatchResult sends add-to-cart results to it.
     */
    private Fragment currentFragment;

    /**
     * Builds the cart feature as a side-drawer fragment in the right container; it does not go on
     * AppState.fragmentStack, so back navigation does not remove it.
     */
    private void showCartFragment(){
        JSONObject cartObject = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_cart));
        if (cartObject != null) {
            // MenuPagerAdapter picks the fragment class from the cart feature JSON, the same
            // factory openFeature uses for menu features.
            cartFragment = MenuPagerAdapter.createFragment(this, cartObject);
            Bundle arguments = new Bundle();
            arguments.putString("app_details", appInfoHelper.getAppDetails(this).toString());
            arguments.putString("feature_details", cartObject.toString());
            arguments.putInt("page_position",0);
            // "drawer" tells the cart fragment that it lives in the side drawer, as opposed to
            // "primary", which showFragment sets when the cart is the main feature.
            arguments.putString("typeOfCart","drawer");
            cartFragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Tagged with the config_shop_cart string, while the main-feature copy of the cart is
            // tagged with its app_feature_id, so the two instances can exist side by side.
            transaction.add(R.id.main_menu_7_right_frame_container,cartFragment,getString(R.string.config_shop_cart));

            transaction.commit();
        }
    }

    /**
     * Called from onServiceConnected, once the service has supplied the registry data the menu is
     * read from.
     */
    private void setupMenu() {
        try {
            menuItems = FeatureRegistry.getMenuFeatures();

            JSONObject jObject = null;

            // The launch intent may carry a feature_json to open in place of the first menu item.
            Intent intent = getIntent();
            if(intent != null) {
                if(intent.hasExtra("feature_json")) {
                    Bundle bundle = intent.getExtras();
                    String featureJson = bundle.getString("feature_json");
                    if(!TextUtils.isEmpty(featureJson)) {
                        jObject = new JSONObject(featureJson);
                        // Its menu_position becomes the adapter's initial selection and marks the
                        // position as set from the intent.
                        if(jObject.has("menu_position")) {
                            menuPosition = jObject.getInt("menu_position");
                            menuPositionSet = true;
                        }
                    }
                }

                // The launch intent's live-stream flag, target_url, data URI and any dynamic link
                // are processed 100 ms later on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handleDeepLinkIntent(intent);
                        fetchDynamicLink(getIntent());
                    }
                }, 100);

            }

            // With no requested feature the first menu item opens at position 0. An empty menu
            // makes getJSONObject(0) throw, and the catch reports it before the adapter or the
            // cart drawer are built.
            if(jObject == null) {
                jObject = menuItems.getJSONObject(0);
                jObject.put("menu_position", 0);
            }

            //Opens the first menu feature by default.
            openFeature(jObject);

            // The adapter is created after the first feature has opened, which is why the earlier
            // selection paths check menuAdapter for null.
            menuAdapter = new MenuAdapter(this,menuItems,FeatureRegistry.getThemeColor(),menuPosition, new ItemClickListener() {
                @Override
                public void onClicked(View view, int position) {
                    // Negative positions are ignored.
                    if (position >= 0) {
                        try {
                            JSONObject jObject = menuItems.getJSONObject(position);
                            // The login feature row does not open a fragment; it goes through
                            // handleLogout, which shows a logout prompt or a login screen.
                            if (!jObject.getString("feature_id").equals(getResources().getString(R.string.config_login))) {
                                if (!currentFeatureId.equals(jObject.getString("app_feature_id"))) {
                                    if(menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(position);
                                    }
                                    menuPositionSet = false;
                                    if(menuItems != null && menuItems.length() > position) {
                                        jObject.put("menu_position", position);
                                        openFeature(jObject);
                                    }
                                } else {
                                    // Tapping the row of the visible feature only closes the
                                    // drawer.
                                    toggleDrawer(false);
                                }
                            } else {
                                handleLogout();
                            }
                        } catch (Exception e) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "");
                            errorReportTask.execute();
                        }
                    }

                }
            });

            menuRecyclerView.setAdapter(menuAdapter);

            viewList.clear();

            // The cart drawer is added after the main feature, so both exist once the menu is
            // live.
            showCartFragment();

        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }
    }

    private void setupDrawerToggle() {
        // Links the toolbar icon to the drawer layout and reacts as the drawers move.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,toolbar,R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }


            @Override
            public void onDrawerClosed(View drawerView) {
                // Rebuilds the options menu after a drawer closes.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // While settling with neither drawer yet open, a drawer is moving out from closed;
                // the drawer cart is told it is visible at that point so its contents can refresh
                // before it appears.
                if(newState == DrawerLayout.STATE_SETTLING){
                    if(!drawerLayout.isDrawerOpen(Gravity.END) && !drawerLayout.isDrawerOpen(Gravity.START)){
                        if(cartFragment instanceof ShoppingCartFragment){
                            ((ShoppingCartFragment)cartFragment).onFragmentVisible(true);
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // Opening the left drawer consumes CartManager's menu refresh flag, the same flag
                // onResume handles, and redraws the rows.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    if(cartManager.isMenuRefreshNeeded()){
                        cartManager.setMenuRefreshNeeded(false);
                        if(menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }
                }
                // Hides the soft keyboard so it does not stay over an opened drawer.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Adds the fragment to the center container and pushes it onto the shared stack. The feature
     * JSON must hold feature_id, feature_name and app_feature_id, otherwise getString throws and
     * the error is reported with nothing shown.
     */
    public void showFragment(Fragment fragment, JSONObject jObject) {

        try {
            if (fragment != null) {
                String containerId = jObject.getString("feature_id");
                String featureName = jObject.getString("feature_name");
                String appFeatureId = jObject.getString("app_feature_id");
                FeatureRegistry.setCurrentFeatureName(featureName);
                Bundle arguments = new Bundle();
                arguments.putString("app_details", appInfoHelper.getAppDetails(this).toString());
                // The whole feature JSON, including any menu_position, travels in the arguments;
                // onBackPressed and the stack scan below read it back.
                arguments.putString("feature_details", jObject.toString());
                arguments.putString("app_feature_id", appFeatureId);
                arguments.putInt("page_position",0);
                // A cart opened as the main feature is marked "primary", against "drawer" for the
                // side-drawer copy.
                if(containerId.equals(getString(R.string.config_shop_cart))){
                    arguments.putString("typeOfCart","primary");
                }
                // fragmentManager is only assigned here, so onResume, onBackPressed and
                // onEventReceived see null until the first feature is shown.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(arguments);
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Stacked fragments with the same app_feature_id are removed so the feature is not
                // stacked twice; for example a stack of Home then Search, reopening Home, is left
                // with Search and then gets the new Home on top.
                if (AppState.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppState.fragmentStack.size(); i++) {
                        // Each stacked fragment must still carry the feature_details argument set
                        // above, or the scan throws and the whole call is reported.
                        String argumentsIterator = AppState.fragmentStack.get(i).getArguments().getString("feature_details");
                        JSONObject jObjectIterator = new JSONObject(argumentsIterator);
                        String appFeatureIdIterator = jObjectIterator.getString("app_feature_id");
                        if (appFeatureId.equalsIgnoreCase(appFeatureIdIterator)) {
                            transaction.remove(AppState.fragmentStack.get(i));
                            AppState.fragmentStack.remove(i);
                        }
                    }

                    // The fragment beneath the new one gets a direct onPause call and is hidden,
                    // not removed, so back navigation can show it again with its state intact.
                    if (!AppState.fragmentStack.isEmpty()) {
                        AppState.fragmentStack.lastElement().onPause();
                        transaction.hide(AppState.fragmentStack.lastElement());
                    }

                }


                // Tagged with the app_feature_id, the tag onResume and onEventReceived use to find
                // the fragment later.
                transaction.add(R.id.main_menu_7_frame_container, fragment, appFeatureId);




                // Pushed before the commit, so the stack already lists the fragment while the
                // transaction is still pending.
                AppState.fragmentStack.push(fragment);

                transaction.commit();

                // Sets the toolbar title to the feature name.
                setToolbarTitle(jObject.getString("feature_name"));

                // The cart icon and the right drawer lock follow the new feature.
                updateToolbarForFeature(containerId);

                // Closes whichever drawer is open, now that the feature is on screen.
                toggleDrawer(false);
            } else {
                Logger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }
    }


    @Override
    public void toggleDrawer(boolean open) {
        if (open) {
            drawerLayout.openDrawer(leftDrawerLayout);
        } else {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(leftDrawerLayout);
            }else if(drawerLayout.isDrawerOpen(Gravity.END)){
                drawerLayout.closeDrawer(rightDrawerLayout);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toolbar icon with the drawer state once the activity's views are restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the toggle adjust its icon to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, left before right. With no stacked fragment or one
        // stacked fragment the default back handling leaves the screen; deeper stacks pop one
        // feature.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            toggleDrawer(false);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            toggleDrawer(false);
        } else if (AppState.fragmentStack.size() < 1) {
            super.onBackPressed();
        } else if (AppState.fragmentStack.size() == 1) {
            try {
                Bundle arguments = AppState.fragmentStack.get(AppState.fragmentStack.size() - 1).getArguments();
                JSONObject jObject = new JSONObject(arguments.getString("feature_details"));
                String containerId = jObject.getString("feature_id");
                super.onBackPressed();
            } catch (Exception e) {
                ErrorReportTask errorReportTask = new ErrorReportTask(this, e, appId, apiKey, "");
                errorReportTask.execute();
            }

        } else {
            // Pops the top fragment and shows the one below in one transaction, then restores the
            // toolbar, cart lock, menu highlight and currentFeatureId from that fragment's stored
            // feature JSON. For example a stack of Home at row 0 and Cart at row 2 becomes just
            // Home, with row 0 highlighted and the cart icon back.
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Fragments get direct onPause and onResume calls here, as in showFragment,
                // because hide and show do not move a fragment through those lifecycle states.
                AppState.fragmentStack.lastElement().onPause();
                transaction.remove(AppState.fragmentStack.pop());
                AppState.fragmentStack.lastElement().onResume();
                transaction.show(AppState.fragmentStack.lastElement());
                transaction.commit();


                currentFragment = AppState.fragmentStack.get(AppState.fragmentStack.size() - 1);
                Bundle arguments = currentFragment.getArguments();
                JSONObject jObject = new JSONObject(arguments.getString("feature_details"));
                String containerId = jObject.getString("feature_id");
                String featureName = jObject.getString("feature_name");
                updateToolbarForFeature(containerId);
                // Features opened without a menu_position, such as a feature_link from a referral,
                // leave the highlight where it was.
                if(jObject.has("menu_position")) {
                    if(menuAdapter != null)
                        menuAdapter.setSelectedPosition(jObject.getInt("menu_position"));
                }
                currentFeatureId = jObject.getString("app_feature_id");


                setToolbarTitle(featureName);

            } catch (Exception e) {
                ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
                errorReportTask.execute();

            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the saved fragment state stops the FragmentManager from recreating fragments on
        // restore; AppState.fragmentStack would not hold them, and setupMenu opens a feature again
        // once the service connects.
        outState.remove("android:support:fragments");
    }

    /**
     * Records the feature as current, creates its fragment with MenuPagerAdapter and passes it to
     * showFragment; currentFeatureId changes even when no fragment is created, and a JSON error is
     * reported.
     */
    public void openFeature(JSONObject featureObject) {
        try {
            String containerId = featureObject.getString("feature_id");
            currentFeatureId = featureObject.getString("app_feature_id");
            currentFragment = MenuPagerAdapter.createFragment(this, featureObject);
            if (currentFragment != null) {
                showFragment(currentFragment, featureObject);
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }

    }

    @Override
    public void onMenuChanged() {
        // Redraws the menu rows and then shuts both drawers.
        refreshMenu();
        try {
            drawerLayout.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }
    }

    private void refreshMenu() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared stack holds this activity's fragments, so it is emptied when the activity is
        // destroyed.
        AppState.fragmentStack.clear();
        isRunning=false;
        unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pullNotificationsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deferredLinkReceiver);

    }

    /**
     * A user counts as logged in here only when both stored IDs are non-empty. Such a user gets a
     * Yes/No prompt, and Yes runs LogoutTask with the ErrorConstants app credentials.
     */
    private void handleLogout() {
        try {
            String fbUsername = UserBasicInfo.getFbUserName();
            String plobalUserId = UserBasicInfo.getPlobalUserId();

            if (!TextUtils.isEmpty(fbUsername) && !TextUtils.isEmpty(plobalUserId)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Do you want to Logout?");

                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        LogoutTask logoutTask = new LogoutTask(getApplicationContext(), ErrorConstants.APP_ID, ErrorConstants.API_KEY);
                        logoutTask.execute();
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.create().show();
            } else {
                // Otherwise a custom login opens if one exists, else LoginActivity starts without
                // a request code, so no result comes back here.
                boolean isEmailUser = MyApplication.getInstance().openCustomLogin(this);

                if (!isEmailUser) {
                    Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                    intent.putExtra("app_id", ErrorConstants.APP_ID);
                    intent.putExtra("api_key", ErrorConstants.API_KEY);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReportTask errorReportTask = new ErrorReportTask(this,e,appId,apiKey,"");
            errorReportTask.execute();
        }
    }

    @Override
    public void onFeatureSelected(String featureId, String resultTo) {
        try{

            if(!TextUtils.isEmpty(featureId)){
                if(FeatureRegistry.getFeatureByFeatureId(featureId)!= null){
                    if(menuItems != null && menuItems.length() > 0){
                        for (int index = 0; index < menuItems.length(); index++) {
                            JSONObject featureObject = menuItems.getJSONObject(index);
                            if (featureId.equals(featureObject.getString("feature_id"))) {
                                if (!currentFeatureId.equals(featureObject.getString("app_feature_id"))) {
                                    if(menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(index);
                                    }
                                    if(menuItems != null && menuItems.length() > index) {
                                        featureObject.put("menu_position", index);
                                        openFeature(featureObject);
                                    }
                                } else {
                                    toggleDrawer(false);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            switch (resultTo) {
                case "drawer":
                    toggleDrawer(false);
            }
        }catch(Exception e){

        }
    }

    @Override
    public void onFeatureSelected(String featureId, String resultTo, ConfigModel configModel) {
        try{
            if(!TextUtils.isEmpty(featureId)){
                if(FeatureRegistry.getFeatureByAppFeatureId(featureId)!= null){
                    if(menuItems != null && menuItems.length() > 0){
                        for (int index = 0; index < menuItems.length(); index++) {
                            JSONObject featureObject = menuItems.getJSONObject(index);
                            if (featureId.equals(featureObject.getString("app_feature_id"))) {
                                if (!currentFeatureId.equals(featureObject.getString("app_feature_id"))) {
                                    if(menuAdapter != null) {
                                        menuAdapter.setSelectedPosition(index);
                                    }
                                    if(menuItems != null && menuItems.length() > index) {
                                        featureObject.put("menu_position", index);
                                        openFeature(featureObject);
                                    }
                                } else {
                                    toggleDrawer(false);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            switch (resultTo) {
                case "drawer":
                    toggleDrawer(false);
            }
        }catch(Exception e){

        }
    }



    @Override
    public void refreshCartCount() {
        try{
            if(localCart != null) {
                int count = CartUtils.INSTANCE.getCartCount(localCart);
                if(count > 0) {
                    cartCountView.setVisibility(View.VISIBLE);
                    cartCountView.setText(String.valueOf(count));
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
            } else {
                cartCountView.setVisibility(View.GONE);
            }

        }catch (Exception e){
            ErrorReportTask errorReportTask = new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    //on service connect,setup the drawer menu
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // The menu is built only from this callback. An empty currency then triggers
        // sendServiceRequest with request 14 and no payload.
        setupMenu();
        String currency = AppState.appData.getCurrency();
        if(TextUtils.isEmpty(currency)){
            sendServiceRequest(14,null);
        }
    }


    /**
     * Handles a launch or new intent in order: the live-stream flag, then target_url, then a
     * pending or data URI, falling back to a stored referrer URL. Failures are reported with the
     * class name.
     */
    private void handleDeepLinkIntent(Intent intent) {

        try{
            SharedPreferences sharedPreferences = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);

            if (intent != null) {
                String targetUrl;
                if(intent.hasExtra("target_url")){
                    targetUrl = intent.getStringExtra("target_url");
                }else{
                    targetUrl = "";
                }

                // Check if the intent contains "live_streaming_redirect"
                if (intent.hasExtra("live_streaming_redirect") && intent.getBooleanExtra("live_streaming_redirect", false)) {
                    // The live streaming list opens in addition to any later link handling, not in
                    // place of it.
                    Intent liveVideoIntent = new Intent(this, LiveStreamingListActivity.class);
                    startActivity(liveVideoIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }

                // A target_url whose products path value is non-empty opens product details and
                // returns. The value becomes a handle when the URL host is the shop host and an ID
                // otherwise.
                if(!TextUtils.isEmpty(targetUrl)){
                    Uri targetUri = Uri.parse(targetUrl);
                    String productId = "";
                    String collectionId = "";

                    productId = FeatureRegistry.getPathValue(targetUrl,"products");
                    if(!TextUtils.isEmpty(productId)) {
                        Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();
                        if(FeatureRegistry.isShopHost(this,targetUri.getHost())){
                            productModel.setProductHandle(productId);
                        }else{
                            productModel.setProduct_id(productId);
                        }
                        productIntent.putExtra("TAG", productModel);
                        productIntent.putExtra("ID", 0);
                        startActivity(productIntent);
                        return;
                    }

                    // A collections value opens ProductActivity the same way, adding the URL's
                    // title query value when there is one.
                    collectionId = FeatureRegistry.getPathValue(targetUrl,"collections");
                    if(!TextUtils.isEmpty(collectionId)) {
                        Intent intent2 = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();
                        if(FeatureRegistry.isShopHost(this,targetUri.getHost())){
                            categoryModel.setHandle(collectionId);
                        }else{
                            categoryModel.setCategory_id(collectionId);
                        }

                        intent2.putExtra(getString(R.string.categorymodel), categoryModel);

                        String title = FeatureRegistry.getQueryValue(targetUrl,"title");

                        if(!TextUtils.isEmpty(title)){
                            intent2.putExtra(getString(R.string.title), title);
                        }

                        intent2.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(intent2);
                        return;

                    }
                    // Any other target_url goes to handleDeepLink, and processing then continues
                    // with the intent's own data.
                    if (targetUri != null) {
                        handleDeepLink(targetUri,targetUrl);

                    }
                }

                // A pending deep link stored in AppState wins over the intent data and is cleared,
                // so it is handled only once.
                Uri data;
                if(!TextUtils.isEmpty(AppState.pendingDeepLink)) {
                    data = Uri.parse(AppState.pendingDeepLink);
                    AppState.pendingDeepLink = "";
                }else {
                    data = intent.getData();
                }

                // Closes the splash screen if it is still active, so back does not return to it;
                // errors doing so are ignored.
                try{
                    if(SplashActivity.isActive && SplashActivity.getInstance() != null) {
                        SplashActivity.getInstance().finish();
                    }
                }catch (Exception e){

                }

                // With no URI, the referrer URL saved in preferences is used; handleDeepLink
                // clears it after opening a product or collection.
                if (data == null) {
                    String referrerUrl = sharedPreferences.getString(getString(R.string.deeplink_referrer_url), "");
                    Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + referrerUrl);
                    if (!TextUtils.isEmpty(referrerUrl))
                        data = Uri.parse(referrerUrl);

                }

                if(data != null){
                    handleDeepLink(data, "");
                }

            }
        }catch (Exception e){
            ErrorReportTask errorReportTask = new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Copies each query parameter into a JSON object; "?title=Sale&q=shoes" gives
     * {"title":"Sale","q":"shoes"}. A repeated name keeps its first value, since getQueryParameter
     * returns the first occurrence, and a failing put is printed and skipped.
     */
    public JSONObject buildQueryParams(Uri url) {
        final JSONObject query = new JSONObject();
        for (final String name : url.getQueryParameterNames()) {
            final String value = url.getQueryParameter(name);
            try {
                query.put(name, value);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return query;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 202 with register 10 refreshes the header name and, outside preview apps,
        // registers the stored user ID and email with the Intercom client.
        if(requestCode == 202){
            if(data!= null){
                int register = data.getIntExtra("register",0);
                if(register == 10){
                    updateUserName();

                    if(!AppState.appData.is_preview_app()){
                        Utility utility = Utility.getInstance(this);
                        String userId = utility.getKeyValuePair("ID");
                        if(!TextUtils.isEmpty(userId)) {
                            Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId).withEmail(utility.getKeyValuePair("EMAIL")));
                        }
                    }
                }
            }
        }

        // Request 201 with login 10 refreshes the name. Every request code other than 201 is also
        // passed to the superclass, 202 included.
        if (requestCode == 201) {
            if (data != null) {
                if (data.getIntExtra("login", 0) == 10) {
                    updateUserName();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateUserName() {
        // Also sets the utility field that the drawer header click reads.
        utility = Utility.getInstance(this);
        // The full name is shown only when logged in and a customer object exists; otherwise the
        // guest title is used.
        if(utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null){
            userTitleView.setText(SDKUtility.getCustomer().firstName+" "+SDKUtility.getCustomer().lastName);
        }
        else {
            userTitleView.setText(getString(R.string.guest_title));
        }
    }

    private void updateToolbarForFeature(String featureId) {
        // When the cart is the main feature its toolbar icon is hidden and the right drawer is
        // locked shut, so the cart is not open in two places; any other feature unlocks the drawer
        // and shows the icon.
        if(featureId.equals(getString(R.string.config_shop_cart))){
            cartIconView.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,rightDrawerLayout);
        }
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,rightDrawerLayout);
            cartIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventReceived(String key, Object value){
        try{
            // Events reach the profile fragment found by its app_feature_id tag. The "_35" keys
            // cast it to ProfileFragment and the others to ProfileFragment2; a mismatched type or
            // a null fragmentManager throws, and the empty catch swallows it.
            switch (key){
                case "user_profile_page":
                    JSONObject jsonObject = FeatureRegistry.getFeatureByFeatureId(getResources().
                            getString(R.string.config_shop_profile));
                    if(jsonObject!=null){
                        String featureID = jsonObject.getString("app_feature_id");
                        ProfileFragment2 fragment = (ProfileFragment2) fragmentManager.findFragmentByTag(featureID);
                        if(fragment!=null){
                            fragment.loadData();
                        }
                    }
                    break;
                case "user_profile_page_35":
                    JSONObject jsonObject1 = FeatureRegistry.getFeatureByFeatureId(getResources().
                            getString(R.string.config_shop_profile));
                    if(jsonObject1!=null){
                        String featureID = jsonObject1.getString("app_feature_id");
                        ProfileFragment fragment = (ProfileFragment) fragmentManager.findFragmentByTag(featureID);
                        if(fragment!=null){

                            fragment.requestLoginStatus();

                        }
                    }
                    break;
                case "user_profile_page_update_address_35":
                    jsonObject1 = FeatureRegistry.getFeatureByFeatureId(getResources().
                            getString(R.string.config_shop_profile));
                    if(jsonObject1!=null){
                        String featureID = jsonObject1.getString("app_feature_id");
                        ProfileFragment fragment = (ProfileFragment) fragmentManager.findFragmentByTag(featureID);
                        if(fragment!=null){

                            fragment.requestLoginStatus();

                        }
                    }
                    break;

                case "user_profile_page_update_address":
                    jsonObject1 = FeatureRegistry.getFeatureByFeatureId(getResources().
                            getString(R.string.config_shop_profile));
                    if(jsonObject1!=null){
                        String featureID = jsonObject1.getString("app_feature_id");
                        ProfileFragment2 fragment = (ProfileFragment2) fragmentManager.findFragmentByTag(featureID);
                        if(fragment!=null){
                            fragment.requestProfileUpdate();
                        }
                    }
                    break;
            }

        }catch (Exception e){

        }
    }

    //---deeplinking-----------------------------------------------------------------------

    @Override
    public void onRefreshRequested() {
        // Refresh requests from fragments and each resume both go to the base class refreshScreen.
        refreshScreen();
    }

    // called on resume
    @Override
    protected void onScreenResumed() {
        refreshScreen();
    }


    /**
     * Posts the path, the query and, for a logged-in customer, customer details to the store's
     * deep-link script. The request runs on an I/O thread and the reply is handled on the main
     * thread; errors are dropped.
     */
    private void sendDeepLinkRequest(String path, JSONObject query, String source){
        try{
            JSONObject deeplinkParams = new JSONObject();

            if(Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null){
                deeplinkParams.put("data",AppInfoHelper.getInstance().getCustomerDetails(getApplicationContext(),(AddressModel) null));
            }

            deeplinkParams.put("path",path);
            deeplinkParams.put("query",query);

            // The URL is the configured base URL plus the script path, with the store's domain as
            // the store query value.
            String testURL = privaza.android.baselib.utils.PrefsHelper.getInstance(this).getBaseUrl(this) + "scripts/deeplink?store="+AppState.appData.getMyshopify_domain();
            DeepLinkRequest request = new DeepLinkRequest(getApplicationContext(), deeplinkParams, testURL);
            request.send().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((JSONObject) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(JSONObject deeplinkResponse) {
                            // A non-empty link_type is needed to navigate; the id may stay empty,
                            // and a missing link_type leaves the reply unused except for its
                            // referral data.
                            String linkType,linkId = "";
                            if(deeplinkResponse != null) {
                                try {
                                    if(deeplinkResponse.has("link_type")){
                                        linkType = deeplinkResponse.getString("link_type");
                                    }else{
                                        linkType = "";
                                    }
                                    if(deeplinkResponse.has("id")){
                                        linkId = deeplinkResponse.getString("id");
                                    }
                                    // A "data" array is saved as referral_data with referral_time
                                    // in whole seconds; the millisecond clock is divided by 1000,
                                    // so 5,250 ms becomes 5.
                                    if(deeplinkResponse.has("data")) {
                                        editor = sharedPreferences.edit();
                                        editor.putString("referral_data",deeplinkResponse.getJSONArray("data").toString()).commit();
                                        Calendar calendar = Calendar.getInstance();
                                        TimeZone zone = TimeZone.getTimeZone("GMT");
                                        calendar.setTimeZone(zone);
                                        long timestamp = (long)calendar.getTimeInMillis();
                                        timestamp/=1000L;
                                        editor.putLong("referral_time",timestamp).commit();
                                    }

                                    if(!TextUtils.isEmpty(linkType)) {
                                        // source is the link's title query value, passed in by
                                        // handleDeepLink, and becomes the collection title in
                                        // openReferralTarget.
                                        openReferralTarget(getApplicationContext(), linkType, linkId, source);
                                    }




                                } catch (Exception e) {

                                }
                            }

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks a screen by targetItem, compared without case. webview opens the in-app web container,
     * external_webview opens a Custom Tab, feature_link opens a registry feature, login and
     * register open their screens, and products and collections open lists; targetValue is the
     * URL, ID or feature ID.
     */
    private void openReferralTarget(Context context, String targetItem, String targetValue, String targetTitle) {
        if(!TextUtils.isEmpty(targetItem)){
            if(targetItem.equalsIgnoreCase(getString(R.string.webview))) {
                try {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("feature_name", "");
                        params.put("container_id", "4");//Webview

                        // The web container gets the app details along with the target URL under
                        // elements_json.
                        JSONObject appDetails = appInfoHelper.getAppDetails(this);
                        params.put("app_details", appDetails);

                        JSONObject elementsJson = new JSONObject();
                        elementsJson.put("webview_url", targetValue);
                        params.put("elements_json", elementsJson);

                        Intent myIntent = new Intent(this, MainActivityContainer.class);
                        myIntent.putExtra("feature_details",params.toString());
                        startActivity(myIntent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    ErrorReportTask errorReportTask = new ErrorReportTask(getApplicationContext(), e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, getClass().getSimpleName());
                    errorReportTask.execute();
                }
            }
            if(targetItem.equalsIgnoreCase(getString(R.string.external_webview))) {
                try {
                    if(!TextUtils.isEmpty(targetValue)) {
                        CommonUtils util = CommonUtils.getInstance(getApplicationContext());
                        // The target goes through CommonUtils.buildUrl before parsing, and the tab
                        // uses the theme color, a title, a back-arrow close icon and a share item.
                        String url = util.buildUrl(targetValue);
                        Uri weburi = Uri.parse(url);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                        builder.setToolbarColor(util.getThemeColor());
                        builder.setShowTitle(true);
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.back_arrow));
                        builder.addDefaultShareMenuItem();
                        builder.build().launchUrl(context, weburi);
                    }
                }catch (Exception e){
                    ErrorReportTask errorReportTask = new ErrorReportTask(getApplicationContext(), e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, getClass().getSimpleName());
                    errorReportTask.execute();
                }
            }
            else if(targetItem.equalsIgnoreCase("feature_link")){
                // A feature_link is looked up by app_feature_id and opened without a
                // menu_position, so the menu highlight does not move.
                JSONObject object = FeatureRegistry.getFeatureByAppFeatureId(targetValue);
                if(object != null) {
                    openFeature(object);
                }
            }
            else if(targetItem.equalsIgnoreCase("login")){
                boolean isEmailUser  = MyApplication.getInstance().openCustomLogin(this);
                if(!isEmailUser) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_source_screen_more));
                    // Uses request 201 as the drawer header does, so a successful login refreshes
                    // the name.
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
            else if(targetItem.equalsIgnoreCase("register")){
                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                // Request 202 lets onActivityResult register the new user once sign-up returns.
                startActivityForResult(intent,202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
            else if(targetItem.equalsIgnoreCase("products")){
                Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                productModel.setProduct_id(targetValue);
                productIntent.putExtra("TAG", productModel);
                productIntent.putExtra("ID", 0);
                startActivity(productIntent);
            }
            else if(targetItem.equalsIgnoreCase("collections")){
                Intent intent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategory_id(targetValue);
                intent.putExtra(getString(R.string.categorymodel), categoryModel);
                if(!TextUtils.isEmpty(targetTitle)){
                    intent.putExtra(getString(R.string.title), targetTitle);
                }
                intent.putExtra("ID", targetValue);
                startActivity(intent);
            }
            ((Activity)context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Handles deferred link parameters by priority: feature_link first, then a non-empty webview
     * URL, then deep_link_value. An empty map does nothing and any exception is swallowed.
     */
    private void handleDeepLinkParams(Map<String, String> referrerParams) {
        try {
            if(referrerParams.size()>0) {
                //feature_link special case
                if(referrerParams.containsKey("feature_link")){
                    String feature_link = referrerParams.get("feature_link");
                    if(!TextUtils.isEmpty(feature_link)){
                        if(menuItems != null && menuItems.length() > 0){
                            for (int index = 0; index < menuItems.length(); index++) {
                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                // Only a feature present in the menu can open this way; an
                                // app_feature_id found nowhere in menuItems is ignored.
                                if (feature_link.equals(jObjectIterator.getString("app_feature_id"))) {

                                    if (!currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                        if (menuAdapter != null)
                                            menuAdapter.setSelectedPosition(index);
                                        currentFeatureId = feature_link;
                                        if(menuItems != null && menuItems.length() > index) {
                                            jObjectIterator.put("menu_position", index);
                                            openFeature(jObjectIterator);
                                        }
                                    } else {
                                        toggleDrawer(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                else if(referrerParams.containsKey("webview") && !TextUtils.isEmpty(referrerParams.get("webview"))){
                    JSONObject params = new JSONObject();
                    params.put("feature_name", " ");
                    params.put("container_id", "4");//Webview
                    // is_deeplink marks the web container as opened from a link.
                    params.put("is_deeplink", true);

                    JSONObject elementsJson = new JSONObject();
                    elementsJson.put("webview_url", referrerParams.get("webview"));
                    params.put("elements_json", elementsJson);

                    Intent myIntent = new Intent(this, MainActivityContainer.class);
                    myIntent.putExtra("feature_details",params.toString());
                    startActivity(myIntent);
                }
                else {
                    //deep link value
                    handleDeepLinkValue(referrerParams.get("deep_link_value"));
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Works like target_url handling, but the choice between handle and ID depends on the value
     * containing the deep_link_shop_domain string rather than on the parsed host. Values with
     * neither products nor collections go on to handleDeepLink.
     */
    private void handleDeepLinkValue(String value) {
        if(!TextUtils.isEmpty(value)){
            String productId = "";
            String collectionId = "";

            productId = FeatureRegistry.getPathValue(value,"products");
            if(!TextUtils.isEmpty(productId)) {
                Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();

                if(value.contains(getString(R.string.deep_link_shop_domain))){
                    productModel.setProductHandle(productId);
                }else{
                    productModel.setProduct_id(productId);
                }

                productIntent.putExtra("TAG", productModel);
                productIntent.putExtra("ID", 0);
                startActivity(productIntent);

                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }

            collectionId = FeatureRegistry.getPathValue(value,"collections");
            if(!TextUtils.isEmpty(collectionId)) {
                Intent intent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();

                if(value.contains(getString(R.string.deep_link_shop_domain))){
                    categoryModel.setHandle(collectionId);
                }else{
                    categoryModel.setCategory_id(collectionId);
                }

                intent.putExtra(getString(R.string.categorymodel), categoryModel);
                String title = FeatureRegistry.getQueryValue(value,"title");
                if(!TextUtils.isEmpty(title)){
                    intent.putExtra(getString(R.string.title), title);
                }
                intent.putExtra("ID", categoryModel.getCategory_id());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }

            Uri data = Uri.parse(value);
            if(data!= null){
                handleDeepLink(data,value);
            }
        }
    }

    private void fetchDynamicLink(Intent intent){
        // The one-element array lets the success callback store the link it receives.
        final Uri[] deepLink = {null};

        // Asks Firebase Dynamic Links for a link carried by the intent; callbacks are tied to this
        // activity's lifecycle and failures are ignored.
        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        if (pendingDynamicLinkData != null) {
                            deepLink[0] = pendingDynamicLinkData.getLink();
                        }


                        if (deepLink[0] != null) {

                            // The first dynamic link is remembered in AppState.lastDynamicLink and
                            // handled. A later link that differs from it closes any open product
                            // screens first and is then handled; a repeat of the remembered link
                            // is ignored.
                            if(TextUtils.isEmpty(AppState.lastDynamicLink)){
                                AppState.lastDynamicLink = deepLink[0].toString();
                                if(ProductActivity.isActive && ProductActivity.getInstance() != null){
                                    ProductActivity.getInstance().finish();
                                }
                                handleDeepLink(deepLink[0],"");

                            }else if(!AppState.lastDynamicLink.equalsIgnoreCase(deepLink[0].toString())){
                                if(ProductActivity.isActive && ProductActivity.getInstance() != null){
                                    ProductActivity.getInstance().finish();
                                }
                                if(ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null){
                                    ProductDetailsActivity.getInstance().finish();
                                }
                                handleDeepLink(deepLink[0],"");
                            }

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e) {}
                });

    }


    /**
     * Routes a link URI to a screen by its path segments, falling back to the deep-link service;
     * targetUrl is opened in a Custom Tab only when the URI has no path segments.
     */
    private void handleDeepLink(Uri data,String targetUrl){
        if(data!=null) {
            try {
                // Stays true unless the locale branch below handles the link as a language switch.
                boolean isDeepLinked = true;
                String languageList = "";
                // The locale branch needs localization enabled, a selected language with a country
                // code and a non-empty language list.
                if (!TextUtils.isEmpty(data.toString()) && AppState.Localization.enabled
                        && AppState.appData.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppState.appData.getSelectedLanguage().getCountry_code())
                        && AppState.Localization.enabled && !TextUtils.isEmpty(languageList)){
                    Utility utility = Utility.getInstance(this);
                    boolean isLocaleDeepLink = false;
                    JSONObject languageObject = null;
                    try {
                        JSONObject languagesNode = new JSONObject(languageList);
                        if (!languagesNode.isNull("languages")) {
                            JSONArray languages = languagesNode.getJSONArray("languages");
                            if (languages.length() > 0) {
                                for (int i = 0; i < languages.length(); i++) {
                                    languageObject = languages.getJSONObject(i);
                                    if (languageObject.has("value")) {
                                        // A link equal to the shop URL plus a language value, with
                                        // or without a trailing slash, counts as a locale link and
                                        // opens the profile menu item.
                                        String locale_url = "https://" + utility.getShop_url() + "/" + languageObject.getString("value") + "/";
                                        String locale_url2 = "https://" + utility.getShop_url() + "/" + languageObject.getString("value");

                                        if (locale_url.equals(data.toString()) || locale_url2.equals(data.toString())) {
                                            isLocaleDeepLink = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    if(isLocaleDeepLink){

                        try {
                            String feature_id = getString(R.string.config_shop_profile);
                            JSONObject jsonObject = FeatureRegistry.getFeatureByFeatureId(feature_id);
                            String currentFeatureId = jsonObject.getString("app_feature_id");
                            if(!TextUtils.isEmpty(currentFeatureId) && languageObject != null){
                                if(menuItems != null && menuItems.length() > 0){
                                    for (int index = 0; index < menuItems.length(); index++) {
                                        JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                        if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                            if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                                if (menuAdapter != null)
                                                    menuAdapter.setSelectedPosition(index);
                                                this.currentFeatureId = currentFeatureId;
                                                if(menuItems != null && menuItems.length() > index) {
                                                    jObjectIterator.put("menu_position", index);
                                                    openFeature(jObjectIterator);
                                                }
                                            } else {
                                                toggleDrawer(false);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }


                        }catch (Exception e){

                        }

                        isDeepLinked = false;
                    }
                }

                if(isDeepLinked){
                    SharedPreferences sharedPreferences = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);

                    Logger.log("Deeplinking", "Deeplinking url = " + data.toString());
                    // getPathSegments splits the path; the last segment, path and query feed the
                    // search and orders branches further down.
                    List<String> data_array = data.getPathSegments();
                    String cur_data_string = data.getLastPathSegment();
                    String path = data.getPath();
                    String query = data.getQuery();
                    JSONObject queryParam = buildQueryParams(data);
                    String title = data.getQueryParameter("title");
                    if (data_array != null) {


                        if (data_array != null && data_array.size() > 0) {
                            String keyword1 = "";
                            String keyword2 = "";

                            // Sorts the segments: a first segment containing "home" is skipped, a
                            // segment containing any listed word becomes keyword1, any other
                            // becomes keyword2, and later segments overwrite earlier ones.
                            // "/collections/summer/products/shirt" ends with keyword1 "products"
                            // and keyword2 "shirt". Matching is by substring, so a segment such as
                            // "carts" counts as cart.
                            for (int i = 0; i < data_array.size(); i++) {

                                if (i == 0 && data_array.get(i).contains("home")) {
                                    continue;
                                }
                                if (data_array.get(i).contains("products")
                                        || data_array.get(i).contains("collections")
                                        || data_array.get(i).contains("pages")
                                        || data_array.get(i).contains("policies")
                                        || data_array.get(i).contains("account")
                                        || data_array.get(i).contains("cart")
                                        || data_array.get(i).contains("blogs")
                                        || data_array.get(i).contains("search")
                                        || data_array.get(i).contains("live")
                                        || data_array.get(i).contains("orders")
                                        || data_array.get(i).contains("wishlist")){
                                    keyword1 = data_array.get(i);
                                }else{
                                    keyword2 = data_array.get(i);
                                }

                            }

                            // Links with both keywords, or any orders link, are handled in this
                            // block; keyword1 alone goes to the block after it.
                            if(!TextUtils.isEmpty(keyword1) && (!TextUtils.isEmpty(keyword2) || keyword1.contains("orders"))){
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                //Products
                                if(keyword1.contains("products")){
                                    // Opens product details for keyword2, as a handle on the shop
                                    // host or as an ID elsewhere, then clears the stored referrer
                                    // URL so it is not replayed.
                                    Intent myIntent = new Intent(this, ProductDetailsActivity.class);
                                    ProductModel productModel = new ProductModel();

                                    if(FeatureRegistry.isShopHost(this,data.getHost())){
                                        productModel.setProductHandle(keyword2);
                                    }else{
                                        productModel.setProduct_id(keyword2);
                                    }

                                    myIntent.putExtra("TAG", productModel);
                                    myIntent.putExtra("ID", 0);
                                    startActivity(myIntent);
                                    editor.putString(getString(R.string.deeplink_referrer_url),"").commit();

                                    return;
                                }
                                //Collections
                                if(keyword1.contains("collections")){
                                    // Collections open ProductActivity the same way, with the
                                    // title query value if there is one, and also clear the
                                    // referrer URL.
                                    Intent myIntent = new Intent(this, ProductActivity.class);
                                    CategoryModel categoryModel = new CategoryModel();

                                    if(FeatureRegistry.isShopHost(this,data.getHost())){
                                        categoryModel.setHandle(keyword2);
                                    }else{
                                        categoryModel.setCategory_id(keyword2);
                                    }

                                    myIntent.putExtra(getString(R.string.categorymodel), categoryModel);
                                    if(!TextUtils.isEmpty(title)){
                                        myIntent.putExtra(getString(R.string.title), title);
                                    }

                                    myIntent.putExtra("ID", keyword2);
                                    startActivity(myIntent);

                                    editor.putString(getString(R.string.deeplink_referrer_url),"").commit();

                                    return;
                                }
                                // Words other than pages, blogs and orders are handled here. A
                                // two-part link whose keyword1 is cart, search or otherwise
                                // unmatched below returns without opening anything.
                                if(!keyword1.contains("pages") && !keyword1.contains("blogs") && !keyword1.contains("orders")){
                                    //Live
                                    if(!TextUtils.isEmpty(keyword1) && keyword1.contains("live")){
                                        startActivity(new Intent(getApplicationContext(), LiveStreamingListActivity.class));
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        return;
                                    }
                                    //Policies
                                    if(keyword1.contains("policies")){
                                        // Policy links show the full URL in the in-app web
                                        // container.
                                        JSONObject params = new JSONObject();
                                        params.put("feature_name", " ");
                                        params.put("container_id", "4");//Webview
                                        params.put("app_details", appInfoHelper.getAppDetails(this));
                                        params.put("is_deeplink",true);

                                        JSONObject elementsJson = new JSONObject();
                                        elementsJson.put("webview_url", data.toString());
                                        params.put("elements_json", elementsJson);

                                        Intent myIntent1 = new Intent(this, MainActivityContainer.class);
                                        myIntent1.putExtra("feature_details", params.toString());
                                        startActivity(myIntent1);
                                        return;
                                    }
                                    //Account
                                    if(keyword1.contains("account")){
                                        if(!TextUtils.isEmpty(keyword2)){
                                            // account/login opens the profile menu item for a
                                            // logged-in customer, else a login screen;
                                            // account/register does the same with the register
                                            // screen. Other account sub-paths do nothing.
                                            if(keyword2.equalsIgnoreCase("login")){
                                                boolean isLogin = Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null;
                                                if(isLogin){
                                                    String currentFeatureId = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                                    if(!TextUtils.isEmpty(currentFeatureId) && queryParam != null){
                                                        if(menuItems != null && menuItems.length() > 0){
                                                            for (int index = 0; index < menuItems.length(); index++) {
                                                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                                                if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                                                    if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                                                        if (menuAdapter != null)
                                                                            menuAdapter.setSelectedPosition(index);
                                                                        this.currentFeatureId = currentFeatureId;
                                                                        if(menuItems != null && menuItems.length() > index) {
                                                                            jObjectIterator.put("menu_position", index);
                                                                            openFeature(jObjectIterator);
                                                                        }
                                                                    } else {
                                                                        toggleDrawer(false);
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }else {
                                                    boolean isEmailUser  = MyApplication.getInstance().openCustomLogin(this);
                                                    if(!isEmailUser) {
                                                        Intent intent = new Intent(this, LoginActivity.class);
                                                        intent.putExtra("app_id", ErrorConstants.APP_ID);
                                                        intent.putExtra("api_key", ErrorConstants.API_KEY);
                                                        intent.putExtra("is_guest_login", false);
                                                        startActivity(intent);
                                                    }
                                                }
                                                return;
                                            }
                                            if(keyword2.equalsIgnoreCase("register")){
                                                boolean isLogin = Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null;
                                                if(isLogin){
                                                    String currentFeatureId = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                                    if(!TextUtils.isEmpty(currentFeatureId) && queryParam != null){
                                                        if(menuItems != null && menuItems.length() > 0){
                                                            for (int index = 0; index < menuItems.length(); index++) {
                                                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                                                if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                                                    if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                                                        if (menuAdapter != null)
                                                                            menuAdapter.setSelectedPosition(index);
                                                                        this.currentFeatureId = currentFeatureId;
                                                                        if(menuItems != null && menuItems.length() > index) {
                                                                            jObjectIterator.put("menu_position", index);
                                                                            openFeature(jObjectIterator);
                                                                        }
                                                                    } else {
                                                                        toggleDrawer(false);
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }else {
                                                    Intent intent = new Intent(this, LoginRegisterActivity.class);
                                                    startActivity(intent);
                                                }
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    //Wishlist
                                    if(!TextUtils.isEmpty(keyword1) && keyword1.contains("wishlist")){
                                        openWishlist();
                                    }
                                    return;
                                }

                                //Pages || Blogs
                                if(!TextUtils.isEmpty(path) && path.contains("search-results")){
                                    // For pages, blogs and orders, a path containing
                                    // "search-results" opens search, keyed by the query with "q="
                                    // removed, or by the last segment when there is no query.
                                    String searchKey = query != null ? query.replaceAll("q=","") : cur_data_string;

                                    JSONObject params = new JSONObject();
                                    params.put("feature_name", getString(R.string.tag_analytics_search));
                                    params.put("container_id", "CONTAINER_SEARCH");
                                    params.put("feature_name", getString(R.string.search));

                                    params.put("search_key", searchKey);
                                    params.put("is_deeplink",true);

                                    Intent myIntent1 = new Intent(this, MainActivityContainer.class);
                                    myIntent1.putExtra("feature_details",params.toString());
                                    startActivity(myIntent1);

                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                    return;
                                }

                                //Orders
                                if(!TextUtils.isEmpty(path) && path.contains("orders")){
                                    // Orders open order tracking for a logged-in customer;
                                    // otherwise the login redirect is tracked and a login screen
                                    // opens.
                                    if(Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null){
                                        startActivity(new Intent(this, TrackOrderActivity.class));
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        return;
                                    }
                                    boolean isEmailUser  = MyApplication.getInstance().openCustomLogin(this);
                                    if(!isEmailUser) {
                                        AnalyticsTracker.INSTANCE.trackLoginRedirect(this);
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        intent.putExtra("app_id", ErrorConstants.APP_ID);
                                        intent.putExtra("api_key", ErrorConstants.API_KEY);
                                        intent.putExtra("is_guest_login", false);
                                        startActivity(intent);
                                    }
                                    return;
                                }

                                //Live
                                if(!TextUtils.isEmpty(path) && path.contains("live")){
                                    startActivity(new Intent(getApplicationContext(), LiveStreamingListActivity.class));
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    return;
                                }

                                //Wishlist
                                if(!TextUtils.isEmpty(path) && path.contains("wishlist")){
                                    openWishlist();
                                    return;
                                }

                                // Any remaining pages or blogs link shows the full URL in the
                                // in-app web container.
                                JSONObject params = new JSONObject();
                                params.put("feature_name", " ");
                                params.put("container_id", "4");//Webview
                                params.put("app_details", appInfoHelper.getAppDetails(this));
                                params.put("is_deeplink",true);

                                JSONObject elementsJson = new JSONObject();
                                elementsJson.put("webview_url", data.toString());
                                params.put("elements_json", elementsJson);

                                Intent myIntent1 = new Intent(this, MainActivityContainer.class);
                                myIntent1.putExtra("feature_details", params.toString());
                                startActivity(myIntent1);
                                return;
                            }

                            //Keyword segment only
                            if (!TextUtils.isEmpty(keyword1)){
                                //Wishlist
                                if(!TextUtils.isEmpty(keyword1) && keyword1.contains("wishlist")){
                                    openWishlist();
                                    return;
                                }

                                //Cart
                                if(keyword1.contains("cart")){
                                    // A cart link opens the cart menu item. If the registry has no
                                    // cart feature, the call chain throws and the outer catch
                                    // swallows it.
                                    String currentFeatureId = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_cart)).getString("app_feature_id");
                                    if(!TextUtils.isEmpty(currentFeatureId) && queryParam != null){
                                        if(menuItems != null && menuItems.length() > 0){
                                            for (int index = 0; index < menuItems.length(); index++) {
                                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                                if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                                    if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                                        if (menuAdapter != null)
                                                            menuAdapter.setSelectedPosition(index);
                                                        this.currentFeatureId = currentFeatureId;
                                                        if(menuItems != null && menuItems.length() > index) {
                                                            jObjectIterator.put("menu_position", index);
                                                            openFeature(jObjectIterator);
                                                        }
                                                    } else {
                                                        toggleDrawer(false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                                //Account
                                if(keyword1.contains("account")){
                                    // An account link opens the profile menu item whatever the
                                    // login state.
                                    String currentFeatureId = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                    if(!TextUtils.isEmpty(currentFeatureId) && queryParam != null){
                                        if(menuItems != null && menuItems.length() > 0){
                                            for (int index = 0; index < menuItems.length(); index++) {
                                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                                if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                                    if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                                        if (menuAdapter != null)
                                                            menuAdapter.setSelectedPosition(index);
                                                        this.currentFeatureId = currentFeatureId;
                                                        if(menuItems != null && menuItems.length() > index) {
                                                            jObjectIterator.put("menu_position", index);
                                                            openFeature(jObjectIterator);
                                                        }
                                                    } else {
                                                        toggleDrawer(false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                                //Search
                                if((!TextUtils.isEmpty(keyword1) && keyword1.equalsIgnoreCase("search")) || keyword1.equalsIgnoreCase("search-results")){
                                    // The search key is the query with each "q=" removed, so
                                    // "q=shoes" gives "shoes". Without a query it is the last
                                    // segment, unless that segment is "search" itself, which
                                    // leaves the key null.
                                    String searchKey;

                                    if(query!= null){
                                        searchKey = query.replaceAll("q=","");
                                    }else if(!cur_data_string.equalsIgnoreCase("search")){
                                        searchKey = cur_data_string;
                                    }else{
                                        searchKey = query;
                                    }

                                    JSONObject params = new JSONObject();
                                    params.put("feature_name", getString(R.string.tag_analytics_search));
                                    params.put("container_id", "CONTAINER_SEARCH");
                                    params.put("feature_name", getString(R.string.search));
                                    params.put("search_key", searchKey);
                                    params.put("is_deeplink",true);

                                    Intent myIntent1 = new Intent(this, MainActivityContainer.class);
                                    myIntent1.putExtra("feature_details",params.toString());
                                    startActivity(myIntent1);

                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                                return;

                            }

                            //No known keyword. Resolve the link through the deep link service
                            sendDeepLinkRequest(path,queryParam,title);
                            // Unrecognised paths are left to sendDeepLinkRequest above, which
                            // opens its target only after the network reply.
                            return;
                        }


                        //No path segments (data_array)
                        if (!TextUtils.isEmpty(targetUrl)) {
                            // With no path segments, a non-empty targetUrl opens in a Custom Tab
                            // themed with the registry color; otherwise nothing happens.
                            Uri productsWeburi = Uri.parse(targetUrl);
                            CustomTabsIntent.Builder builderProduct = new CustomTabsIntent.Builder();
                            builderProduct.setToolbarColor(FeatureRegistry.getThemeColor());
                            builderProduct.setShowTitle(true);
                            builderProduct.setCloseButtonIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.back_arrow));
                            builderProduct.addDefaultShareMenuItem();
                            builderProduct.build().launchUrl(this, productsWeburi);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }

                    }
                }

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onDispatchResult(Bundle bundle) {
        // Add-to-cart results go to the current fragment when it is a SearchFragment,
        // HomeFragment2, WishListFragment or ProfileFragment2; other fragment types ignore the
        // bundle.
        if(currentFragment!= null) {

            //searchFragment
            if (currentFragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) currentFragment;
                searchFragment.onAddToCartResult(bundle);
            }

            //HomeFragment2

            else if (currentFragment instanceof HomeFragment2) {
                HomeFragment2 homeFragment2 = (HomeFragment2) currentFragment;
                homeFragment2.addToCart4(bundle);
            }

            //wishlistFragment
            else  if(currentFragment instanceof  WishListFragment){
                WishListFragment wishListFragment = (WishListFragment) currentFragment;
                wishListFragment.handleAddToCartResult(bundle);
            }

            else if(currentFragment instanceof ProfileFragment2){
                ProfileFragment2 profileFragment2 = (ProfileFragment2) currentFragment;
                profileFragment2.handleAddToCartResult(bundle);
            }

        }
    }

    /**
     * Returns the menu index of the first item whose feature_id equals searchPage ignoring case,
     * or -1 when none matches or reading fails; it re-reads the registry instead of using the
     * menuItems field.
     */
    public int findFeatureIndex(String searchPage){
        try{
            JSONArray menuItems = FeatureRegistry.getMenuFeatures();
            for(int i = 0; i<menuItems.length(); i++){
                JSONObject menuItem = menuItems.getJSONObject(i);
                if(menuItem.has("feature_id") ){
                    if(searchPage.equalsIgnoreCase(menuItem.getString("feature_id"))){
                        return i;
                    }
                }
            }
        }catch (Exception e){
            ErrorReportTask errorReportTask = new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, getClass().getSimpleName());
            errorReportTask.execute();
        }

        return -1;
    }

    /**
     * Opens the wishlist either as its menu item or as a standalone screen, named after the
     * feature or after the default label. Errors are swallowed.
     */
    public void openWishlist(){
        try{
            JSONObject jsonObject = null;
            String currentFeatureId = "";
            String fav_name = "";
            boolean isFeatureValid = false;

            jsonObject = FeatureRegistry.getFeatureByFeatureId(getString(R.string.config_shop_fav));
            if(jsonObject != null){
                currentFeatureId = jsonObject.getString("app_feature_id");
                if(jsonObject.has("feature_name")){
                    fav_name = jsonObject.getString("feature_name");
                }
                // A registry entry counts as usable only if FeatureRegistry.isFeatureAvailable
                // accepts its app_feature_id; with no entry at all the feature is treated as
                // unusable.
                isFeatureValid = FeatureRegistry.isFeatureAvailable(currentFeatureId);
            }else{
                isFeatureValid = false;
            }

            if(TextUtils.isEmpty(fav_name)){
                fav_name = getString(R.string.label_favorite);
            }

            // If the feature is not valid but the wishlist page is in the menu, select it there.
            // Otherwise open the wishlist as a separate screen.

            if(!isFeatureValid){
                int favClassPosition = findFeatureIndex(getResources().getString(R.string.config_shop_fav));
                // An index of -1 means the wishlist is not in the menu, so the standalone screen
                // opens instead.
                if(favClassPosition != -1){

                    if(!TextUtils.isEmpty(currentFeatureId) && jsonObject != null){
                        if(menuItems != null && menuItems.length() > 0){
                            for (int index = 0; index < menuItems.length(); index++) {
                                JSONObject jObjectIterator = menuItems.getJSONObject(index);
                                if (currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {

                                    if (!this.currentFeatureId.equals(jObjectIterator.getString("app_feature_id"))) {
                                        if (menuAdapter != null)
                                            menuAdapter.setSelectedPosition(index);
                                        this.currentFeatureId = currentFeatureId;
                                        if(menuItems != null && menuItems.length() > index) {
                                            jObjectIterator.put("menu_position", index);
                                            openFeature(jObjectIterator);
                                        }
                                    } else {
                                        toggleDrawer(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    isFeatureValid = true;
                }
            }
            if(isFeatureValid){
                JSONObject params = new JSONObject();
                params.put("feature_name", fav_name);
                // The standalone screen uses container_id 6 with the favourite flag and the chosen
                // name.
                params.put("container_id", "6");
                params.put("favourite", true);

                Intent intent = new Intent(this, MainActivityContainer.class);
                intent.putExtra("feature_details", params.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }catch (Exception e){

        }

    }

    /**
     * Returns the activity last assigned in onCreate.
     */
    public static MainMenuTypeSeven getInstance(){
        return instance;
    }
}
