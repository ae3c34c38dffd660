/*
 * Runs the app's main tabbed screen: a view pager of feature fragments built from tab feature
 * JSON, a side drawer built from a saved drawer arrangement, and routing of intents, push data and
 * deep links to product, collection, container, browser or tab targets. onCreate wires the pager
 * and drawer, loads both, registers the broadcast receivers that onDestroy unregisters, then
 * handles the launch intent. currentPosition, currentFragment and the static menuHistory list
 * drive toolbar updates, result dispatch and back navigation. Service replies reach
 * MenuMessageHandler through a Messenger. MenuAdapter renders drawer rows, expanding nested lists
 * or sliding in a sub-drawer tracked by AppGlobals.subMenuStack.
 */
package com.zalvevik.app713744883;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LiveStreamingListActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import com.zalvevik.app713744883.adapter.MenuPagerAdapter;
import com.zalvevik.app713744883.cart.ShoppingCartFragment;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.ScreenCallback;
import com.zalvevik.app713744883.fragments.CartFragment3;
import com.zalvevik.app713744883.fragments.CategoryGridFragment;
import com.zalvevik.app713744883.fragments.CategoryListFragment;
import com.zalvevik.app713744883.fragments.DefaultCategoryFragment;
import com.zalvevik.app713744883.fragments.HomeFragment;
import com.zalvevik.app713744883.fragments.HomeFragment2;
import com.zalvevik.app713744883.fragments.MenuFragment;
import com.zalvevik.app713744883.fragments.MorePageFragment;
import com.zalvevik.app713744883.fragments.PullNotificationsFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment;
import com.zalvevik.app713744883.fragments.ProfileFragment2;
import com.zalvevik.app713744883.fragments.SearchFragment;
import com.zalvevik.app713744883.fragments.WishListFragment;
import com.zalvevik.app713744883.fragments.ListingFragment;
import com.zalvevik.app713744883.fragments.CollectionFragment;
import com.zalvevik.app713744883.view.CustomViewPager;
import com.zalvevik.app713744883.view.SlidingTabLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.b.AppHelper;
import privaza.android.baselib.b.BaseHelper;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.listeners.ActionListener;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.listeners.NavigationListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Fragments and helpers call back into this activity through the overriding methods below, such as
 * onFeatureSelected, onEventReceived, onDispatchResult, refreshCartCount, addToHistory and
 * toggleDrawer. Several of them read pagerAdapter, so they must not run before loadTabs has built
 * it; onEventReceived uses it outside any catch.
 */
public class MainMenuTypeThree extends BaseActivity implements FragmentCommunication, ScreenCallback, ActivityResultListener, ActionListener, NavigationListener {

    /**
     * Set to the newest activity in onCreate and handed out by getInstance.
     */
    public static MainMenuTypeThree instance;


    /**
     * Root drawer container whose drawer child is menuDrawerLayout. toggleDrawer opens and closes
     * it, and showDrawerMenu(false) locks it closed.
     */
    private DrawerLayout drawerLayout;

    /**
     * Top-level drawer list. It gets a new level-0 MenuAdapter each time loadDrawerMenu's observer
     * delivers a list of layout models.
     */
    private RecyclerView drawerListView;
    /**
     * List inside the sliding sub-drawer. openSubMenu gives it a new adapter for each category it
     * shows.
     */
    private RecyclerView subDrawerListView;
    /**
     * Built by setupDrawerToggle in onCreate. onPostCreate and onConfigurationChanged dereference
     * it, so onCreate must create it before either callback can run.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Pager whose adapter loadTabs builds from menuItems.
     */
    private CustomViewPager viewPager;
    /**
     * Shows the logout label and is visible only while a customer is logged in. A tap asks for
     * logout confirmation.
     */
    private TextView loginButton;
    /**
     * Shows the customer's name when logged in and the login title when not. A tap opens login
     * only while it shows that title.
     */
    private TextView userNameView;

    /**
     * Number of tabs. It starts at 5 and loadTabs replaces it with the tab feature count.
     * selectTab ignores any position at or above it, so with 4 tabs a request for position 4 does
     * nothing.
     */
    private int tabCount = 5;
    /**
     * Cart session. onDestroy clears its screen and menu active flags, and onResume and
     * cartUpdateReceiver read its cart-updated flag.
     */
    private CartManager appSession;
    /**
     * Tab feature objects from FeatureRegistry.getTabFeatures, which loadTabs copies one by one
     * into menuItems.
     */
    private JSONArray featureArray;
    /**
     * Adapter behind viewPager. It is null until loadTabs builds it and is replaced on each
     * rebuild, so fragment lookups always go through the newest one.
     */
    private MenuPagerAdapter pagerAdapter;
    /**
     * Tab feature objects indexed by pager position. onPageSelected reads feature_id,
     * app_feature_id and feature_name from the object at the new position, and getTabIndex
     * searches it. loadTabs only appends, so anything that rebuilds the tabs must reset it first,
     * as initUpdateReceiver does.
     */
    private JSONArray menuItems;
    /**
     * Created non-cancelable in onCreate. It is shown when logout is confirmed and dismissed when
     * the reply reaches handleLoginStatus.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Private preferences named after the package. They hold drawer_arrangement, drawer_version,
     * the deep link referrer URL and the order-layout ids that handleDeepLink reads.
     */
    protected SharedPreferences prefs;
    /**
     * Registered with the context rather than the local broadcast manager, for
     * user_update_broadcast. handleLoginStatus sends that action with sendBroadcast on logout, so
     * the drawer header refreshes.
     */
    private DrawerRefreshReceiver userUpdateReceiver;
    /**
     * Source of the app id, API key, app details and remote deep link resolution; fetched once in
     * onCreate.
     */
    private AppInfoHelper appHelper;

    /**
     * Visited pager positions, most recent first, with index 0 the page on screen. It is static,
     * so each onCreate replaces it with a new list seeded with 0. addToHistory moves a position to
     * the front and onBackPressed pops the front.
     */
    private static ArrayList<Integer> menuHistory;
    /**
     * Reply channel passed with every service request. Its handler is MenuMessageHandler.
     */
    private Messenger messenger;
    /**
     * menuDrawerLayout is the drawer panel itself. mainDrawerLayout and subDrawerLayout are its
     * two pages, which openSubMenu and goBackSubMenu swap.
     */
    private RelativeLayout mainDrawerLayout, subDrawerLayout, menuDrawerLayout;
    /**
     * Header title of the sliding sub-drawer, set to the name of the category that was opened.
     */
    private TextView titleView;
    private RelativeLayout mainLayout;
    /**
     * Drawer theme from the last loadDrawerMenu result (ConfigModel.object2). goBackSubMenu reuses
     * it when it reopens a parent sub-menu.
     */
    private ThemeModel menuTheme = null;
    /**
     * Category config from the last loadDrawerMenu result (ConfigModel.object3). It is passed to
     * drawer adapters and reused by goBackSubMenu.
     */
    private CategoryConfigModel categoryConfig = null;
    /**
     * Turned on when a HomeFragment becomes the current fragment. onDestroy then stores
     * next_launch under is_first_launch.
     */
    private boolean isFirstLaunch = false;

    private String pendingTag = "";
    /**
     * Holder of the drawer header. It contains loginButton and userNameView unless
     * setupDrawerV3LoginView has replaced them with the drawer_v3 view.
     */
    private LinearLayout loginLayout;

    /**
     * Set from the menu theme in onCreate. It enables the header cart count refreshes and hides
     * the toolbar search icon in updateToolbar.
     */
    private boolean showCartInHeader;


    /**
     * Last inflated drawer_v3 header. When the drawer version is not drawer_v3, loadDrawerMenu
     * removes it and puts the classic login views back.
     */
    private View drawerV3View;
    private BaseHelper baseHelper;
    /**
     * Cart singleton. Every badge count in this class is CartUtils.Companion.getItemCount of it.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * isCreated is true from onCreate to onDestroy. isActive turns true in onCreate and
     * onNewIntent, and false when back is pressed with no drawer open.
     */
    public static boolean isActive, isCreated;
    /**
     * Set once handleFeatureIntent has selected a tab from an intent's menu_position.
     */
    public static boolean menuPositionSelected;
    /** Read and cleared by ShoppingCartFragment.onFragmentVisible. */
    public static boolean cartFlag;
    /**
     * Feature id taken from the last feature intent. While it matches the cart config string,
     * onPageSelected skips refreshing the new page's fragment.
     */
    public static String selectedFeatureId = "";
    /**
     * Fragment on the current page. onPageSelected, fetchCurrentFragment and onResume's delayed
     * task set it; updateCurrentFragment, updateToolbar, onDispatchResult and the broadcast
     * receivers read it.
     */
    private Fragment currentFragment;
    /**
     * Acted on only when it holds a ShoppingCartFragment: drawer drags and cart or payment
     * broadcasts then call its onFragmentVisible.
     */
    private Fragment searchTabFragment;

    /**
     * Tab strip that loadTabs binds to viewPager. refreshCartCount and updateTabBadge find the
     * txt_cart_count badge in the child of its tab strip view at a tab's index.
     */
    private SlidingTabLayout slidingTabs;
    /**
     * Divider under the tabs, hidden together with them.
     */
    private TextView menuDivider;

    protected SharedPreferences.Editor prefsEditor;

    boolean initialized = false;
    boolean hasPendingLink = false;
    /**
     * Error-report credentials for handleFeatureIntent and onResume, read from AppInfoHelper in
     * onCreate.
     */
    private String appId = "";
    private String apiKey = "";


    /**
     * Pager position last selected. onNewIntent and handleTabResult move the pager back to it, and
     * onResume looks up its fragment.
     */
    public int currentPosition = 0;
    /**
     * app_feature_id of the last selected page. loadTabs uses it to reopen the same feature after
     * the tabs are rebuilt.
     */
    public String currentAppFeatureId = "";
    /**
     * Index chosen by loadTabs: the tab whose app_feature_id matches currentAppFeatureId, or 0
     * when none does.
     */
    public int initialTabIndex = 0;

    /**
     * Tears down in this order: session flags, the static HomeFragment state, receivers, then the
     * first-launch marker. unregisterReceiver on the context throws for a receiver that was never
     * registered, which can happen if onCreate's try block failed early; the empty catch absorbs
     * that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appSession.setScreenActive(false);
        appSession.setMenuActive(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(secondCallReceiver);
        // These HomeFragment fields are static and outlive this activity, so they are reset for
        // the next one.
        HomeFragment.hasProductList = false;
        HomeFragment.isLoading = false;
        HomeFragment.productTag = "";
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);

        // CartManager.isInitialized is static and is cleared here together with isCreated.
        CartManager.isInitialized = false;
        isCreated = false;
        // Stored only if a HomeFragment became current during this activity's life.
        if (isFirstLaunch) {
            storeString("is_first_launch", "next_launch");
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartEmptyReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initUpdateReceiver);
            unregisterReceiver(userUpdateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Setup order matters. The layout must be set before any findViewById, messenger must exist
     * before onServiceConnected can send a request, and setupDrawerToggle must run before
     * onPostCreate. Drawer and tabs load before the launch intent is handled, so a deep link can
     * select a tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from assets once per process; later activities reuse the static typeface.
        if (AppGlobals.defaultTypeface == null)
            AppGlobals.defaultTypeface = Typeface.createFromAsset(getAssets(), "default_font.ttf");

        // Menu type 3 picks main_menu_type_3 and anything else picks activity_main. Both layouts
        // must hold every id looked up below, since results such as the fab and slidingTabs are
        // used without null checks.
        if (!TextUtils.isEmpty(AppGlobals.appConfig.getMenu_type()) && AppGlobals.appConfig.getMenu_type().equalsIgnoreCase("3")) {
            setContentView(R.layout.main_menu_type_3);
        } else {
            setContentView(R.layout.activity_main);
        }

        isActive = true;
        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        // Seeds history with page 0, the page shown after setAdapter. handleFeatureIntent removes
        // this seed when the first intent names a menu_position.
        menuHistory = new ArrayList<>();
        menuHistory.add(0);

        appHelper = AppInfoHelper.getInstance();

        // Published before receivers and tabs load, so getInstance callers see this activity
        // during the rest of setup.
        instance = this;
        isCreated = true;

        menuItems = new JSONArray();

        // Session and prefs must exist before refreshLoginState and loadDrawerMenu, which read
        // drawer_version and drawer_arrangement from prefs.
        appSession = CartManager.getSession(this);
        prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();

        appId = appHelper.getAppId();
        apiKey = appHelper.getApiKey();
        messenger = new Messenger(new MenuMessageHandler());

        slidingTabs = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.mainViewpager);
        menuDivider = findViewById(R.id.main_menu_3_divider);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_drawer_layout);
        menuDrawerLayout = (RelativeLayout) findViewById(R.id.main_menu_drawer_relativeLayout);
        mainDrawerLayout = (RelativeLayout) findViewById(R.id.main_drawer_relativeLayout);
        subDrawerLayout = (RelativeLayout) findViewById(R.id.sub_drawer_relativeLayout);
        loginButton = findViewById(R.id.textView_login);
        userNameView = findViewById(R.id.textView_name);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        baseHelper = BaseHelper.getInstance();
        // Registered outside the later try block. A 2ndCall broadcast with count 2 reloads the
        // drawer menu.
        LocalBroadcastManager.getInstance(this).registerReceiver(secondCallReceiver,
                new IntentFilter("2ndCall"));

        // Every page change, whether swiped, tapped or set by code, updates currentPosition,
        // history, analytics and currentFragment here.
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // A position beyond menuItems throws JSONException, which the catch reports
                    // instead of letting it crash.
                    JSONObject featureObj = menuItems.getJSONObject(position);
                    currentPosition = position;
                    // Every selection is recorded, including those made by onBackPressed, so the
                    // page on screen stays at the front of menuHistory.
                    addToHistory(position);
                    String featureId = featureObj.getString("feature_id");
                    currentAppFeatureId = featureObj.getString("app_feature_id");
                    trackScreenView(featureObj.getString("feature_name"), featureId);

                    // While selectedFeatureId is the cart feature, the new page's fragment is
                    // neither fetched nor refreshed, and currentFragment keeps its old value.
                    if (!selectedFeatureId.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.config_shop_cart))) {
                        if (pagerAdapter != null) {
                            currentFragment = pagerAdapter.getFragment(position);
                            updateCurrentFragment();
                            // Hides the soft keyboard. Without a focused view there is no window
                            // token, hence the check.
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                inputManager.hideSoftInputFromWindow(MainMenuTypeThree.this.getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(MainMenuTypeThree.this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
                }
            }
        });

        // The divider colour is transparent, so only the tab background colour from
        // FeatureRegistry shows.
        slidingTabs.setDividerColors(getResources().getColor(R.color.transparent));
        slidingTabs.setBackgroundColor(FeatureRegistry.getTabBackgroundColor());

        ImageView btnBack = (ImageView) findViewById(R.id.sub_drawer_back_ImageView);
        titleView = (TextView) findViewById(R.id.textView_title);
        subDrawerListView = (RecyclerView) findViewById(R.id.menu_layout_drawer_Sub_ListView);
        // The back arrow in the sub-drawer pops one level of AppGlobals.subMenuStack.
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackSubMenu();
            }
        });

        // Raises the tab bar above its siblings in z-order.
        slidingTabs.bringToFront();
        // A hidden tab bar also turns off swiping. Pages then change only through selectTab,
        // onFeatureSelected and the other calls that set the current item.
        if (AppGlobals.appConfig.getMenuThemeModel() != null && AppGlobals.appConfig.getMenuThemeModel().getHide_tabbar()) {
            slidingTabs.setVisibility(View.GONE);
            menuDivider.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        }
        drawerListView = findViewById(R.id.menu_layout_drawer_ListView);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        // Sets the first login and name labels before the click listeners below compare against
        // them.
        this.refreshLoginState();

        // Acts only while the label shows the login title; a tap on a logged-in name does nothing.
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userNameView.getText().toString().equals(getString(R.string.title_login))) {
                    // When openCustomLogin returns false, no custom login screen opened. The stock
                    // LoginActivity then starts with request 201, and onActivityResult uses its
                    // result to refresh the labels.
                    if (!MyApplication.getInstance().openCustomLogin(MainMenuTypeThree.this)) {
                        Intent intent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                        intent.putExtra("is_guest_login", false);
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        });

        // The logout button always confirms through a dialog that has a cancel button.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performHaptic(v, 6);
                showLogoutDialog(getString(R.string.dialog_logout_message), true);
            }
        });

        this.setupDrawerToggle();

        // The theme's drawer flag decides whether the drawer is shown and loaded or hidden and
        // locked; with no menu theme the drawer stays locked. An exception from showDrawerMenu
        // skips the showCartInHeader check.
        if (AppGlobals.appConfig.getMenuThemeModel() != null) {
            try {
                showDrawerMenu(AppGlobals.appConfig.getMenuThemeModel().getDrawer());
                if (AppGlobals.appConfig.getMenuThemeModel().isShow_cart_on_header()) {
                    showCartInHeader = true;
                }
            } catch (Exception e) {
            }
        } else
            showDrawerMenu(false);

        // loadTabs catches its own errors. A throw from a later step here stops the remaining
        // receivers from being registered, and the empty catch hides it.
        try {
            loadTabs();

            LocalBroadcastManager.getInstance(this).registerReceiver(notificationsReceiver,
                    new IntentFilter("pull_notifications_update_broadcast"));

            LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver,
                    new IntentFilter("deferred_deep_link"));

            // The field is assigned inside the call, so onDestroy can unregister the same object.
            registerReceiver(userUpdateReceiver = new DrawerRefreshReceiver(),
                    new IntentFilter("user_update_broadcast"));

            // Launch handling order: the asynchronous dynamic link lookup starts first, then the
            // intent's own target and data are handled right away, and checkDynamicLink starts a
            // second lookup.
            checkFirebaseDynamicLink(getIntent());
            handleLaunchIntent(getIntent());
            checkDynamicLink();

            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver,
                    new IntentFilter("cart_update_broadcast"));

            LocalBroadcastManager.getInstance(this).registerReceiver(cartEmptyReceiver,
                    new IntentFilter("cart_empty_broadcast"));

            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver,
                    new IntentFilter("payment_polling_broadcast"));

            LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver,
                    new IntentFilter("init_update_broadcast"));
        } catch (Exception e) {
        }

        AppHelper.register(this, this);

    }

    /**
     * Refreshes the header cart count each time the screen becomes visible, when that count is
     * shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (showCartInHeader) {
            updateCartCount();
        }
    }

    /**
     * Writes the item count to the inherited cartCountView, or an empty label when there is none.
     * For example, 3 items show 3 and 0 items show nothing.
     */
    private void updateCartCount() {
        if (localCart != null) {
            int cartCount = CartUtils.Companion.getItemCount(localCart);
            if (cartCount > 0) {
                cartCountView.setText(String.valueOf(cartCount));
            } else {
                cartCountView.setText("");
            }
        } else {
            cartCountView.setText("");
        }
    }

    /**
     * Opening first refreshes the login labels so the header is current. Closing acts only when
     * the start drawer is open.
     */
    @Override
    public void toggleDrawer(boolean in) {
        if (in) {
            refreshLoginState();
            drawerLayout.openDrawer(menuDrawerLayout);
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(menuDrawerLayout);
            else
                drawerLayout.isDrawerOpen(GravityCompat.END);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the drawer toggle on the inherited toolbar and adds it as the drawer listener. On
     * close its callbacks refresh the options menu and header badge. On open they hide the
     * keyboard and refresh unread counts. When a drag starts from closed, they refresh a cart
     * shown in the search tab.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
                if (showCartInHeader) {
                    updateCartCount();
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();

                // hiding keyboard on opening drawer
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(MainMenuTypeThree.this.getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                // Re-reads the unread count into AppGlobals before broadcasting, so
                // notificationsReceiver redraws tab badges and drawer rows with the new value.
                if (AppGlobals.pullNotificationsEnabled) {

                    AppGlobals.unreadNotificationCount = CartManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                    Intent myIntent = new Intent("pull_notifications_update_broadcast");
                    LocalBroadcastManager.getInstance(MainMenuTypeThree.this).sendBroadcast(myIntent);
                }
            }

            /**
             * Called when a drawer's position changes.
             *
             * @param drawerView The child view that was moved
             * @param slideOffset A value between 0 and 1 indicating the offset from 0 at the pull from
             *            0 position to 1 at the settle from 1 position.
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Only the start of a drag with both drawers closed counts, not each later state
                // change.
                if (newState == DrawerLayout.STATE_DRAGGING && (!drawerLayout.isDrawerOpen(GravityCompat.END) && !drawerLayout.isDrawerOpen(GravityCompat.START))) {
                    if (AppGlobals.appConfig.getMenuThemeModel() != null && AppGlobals.appConfig.getMenuThemeModel().isShow_search_on_top()) {
                        if (searchTabFragment instanceof ShoppingCartFragment) {
                            // searchRefreshPending works as a one-shot flag: yes triggers one
                            // refresh and is then set to no.
                            if (AppGlobals.searchRefreshPending.equalsIgnoreCase("yes")) {
                                AppGlobals.searchRefreshPending = "no";
                                ((ShoppingCartFragment) searchTabFragment).onFragmentVisible(true);
                            }
                        }
                    }
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Only the upper bound is checked. The pager then moves and fires onPageSelected if the page
     * changes. With tabCount 5, selectTab(5) is ignored while selectTab(3) moves to the fourth
     * tab.
     */
    private void selectTab(int position) {
        if (position < tabCount) {
            currentPosition = position;
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Refreshes whatever fragment is current and sets the toolbar for it. The first check handles
     * search and ShoppingCartFragment. The second chain runs only the first type that matches, so
     * its order decides the refresh for a class that passes more than one test. The text given to
     * updateToolbar is the feature config string it uses to choose header icons.
     */
    private void updateCurrentFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof SearchFragment) {
                    // Search hides the toolbar entirely and passes 32 as its feature text.
                    updateToolbar(false, "32");
                } else if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                    updateToolbar(true, getString(R.string.config_shop_cart));
                }


                if (currentFragment instanceof CartFragment3)

                {
                    ((CartFragment3) currentFragment).refreshCart();
                    updateToolbar(true, getString(R.string.config_shop_cart));

                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2) currentFragment).loadData();
                    updateToolbar(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).requestLoginStatus();
                    updateToolbar(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof HomeFragment2) {
                    ((HomeFragment2) currentFragment).loadData();
                    updateToolbar(true, getString(R.string.config_shop_home));
                } else if (currentFragment instanceof CollectionFragment) {
                    updateToolbar(true, getString(R.string.config_shop_home));
                } else if (currentFragment instanceof HomeFragment) {
                    // A HomeFragment gets no refresh or toolbar change here; it only marks the
                    // first launch for onDestroy.
                    isFirstLaunch = true;
                } else if (currentFragment instanceof ListingFragment) {
                    ((ListingFragment) currentFragment).refreshList();
                } else if (currentFragment instanceof PullNotificationsFragment) {
                    ((PullNotificationsFragment) currentFragment).loadNotifications();
                } else if (currentFragment instanceof WishListFragment) {
                    ((WishListFragment) currentFragment).loadFavorites();
                    updateToolbar(true, getString(R.string.config_shop_fav));
                } else if (currentFragment instanceof MorePageFragment) {
                    updateToolbar(true, getString(R.string.config_shop_more));
                } else if (currentFragment instanceof WishListFragment) {
                    updateToolbar(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof CategoryGridFragment) {
                    updateToolbar(true, getString(R.string.config_shop_categories));
                } else if (currentFragment instanceof DefaultCategoryFragment || currentFragment instanceof CategoryListFragment) {
                    updateToolbar(true, getString(R.string.config_shop_categories));
                }
                // Footer and header badge follow the new fragment only when the cart is shown in
                // the header.
                if (showCartInHeader)
                    updateCartVisibility();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Reply to service request 14, which onServiceConnected sends when the app currency is empty.
     * On success the pager is set back to currentPosition.
     */
    private void handleTabResult(Message msg) {
        try {
            Bundle b = msg.getData();
            if (b.getBoolean("REQUEST_STATUS")) {
                viewPager.setCurrentItem(currentPosition);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fragments call this to switch pages. It finds the fragment registered under tag and, if that
     * fragment's arguments hold page_position, moves the pager there. The data string then picks
     * the extra action: change_tab_to_favourite on the profile tag, change_tab_to_home when no
     * move happened, or drawer to close the drawer.
     */
    @Override
    public void onFeatureSelected(String tag, String data) {
        try {
            if (pagerAdapter != null) {
                Fragment f = pagerAdapter.getFragmentByTag(tag);
                boolean moveToPosition = false;
                // Records that a page_position jump happened, so change_tab_to_home below does not
                // override it.
                if (f != null) {
                    Bundle args = f.getArguments();
                    if (args != null && args.containsKey("page_position")) {
                        int pos = args.getInt("page_position");
                        viewPager.setCurrentItem(pos);
                        moveToPosition = true;
                    }
                }

                // With a non-empty account status other than disabled, f is cast to
                // ProfileFragment2. The profile tag must then map to that type, or the catch
                // reports the failure.
                if (tag.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && data.equalsIgnoreCase("change_tab_to_favourite")) {
                    Utility utility = Utility.getInstance(this);
                    String accountStatus = utility.getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountStatus)) {
                        if (accountStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            WishListFragment wishFragment = new WishListFragment();
                            wishFragment.setFeatureName("Favorite");
                        } else {
                            ((ProfileFragment2) f).showFavourites();
                        }
                    } else {
                        WishListFragment wishFragment = new WishListFragment();
                        wishFragment.setFeatureName("Favorite");
                    }
                }
                // Example: when the tag is not found and data is change_tab_to_home, page 0 is
                // selected.
                if (!moveToPosition && data.equalsIgnoreCase("change_tab_to_home")) {
                    viewPager.setCurrentItem(0);
                }
            }

            // This switch runs even while pagerAdapter is still null, so drawer closing works
            // before the tabs load.
            switch (data) {
                case "drawer":
                    toggleDrawer(false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Same flow as the two-argument version, with two differences: the fragment is looked up by
     * feature rather than by tag, and a CollectionFragment receives configModel. The drawer value
     * of data is not handled here.
     */
    @Override
    public void onFeatureSelected(String tag, String data, ConfigModel configModel) {
        try {
            if (pagerAdapter != null) {
                Fragment f = pagerAdapter.getFragmentForFeature(tag);
                boolean moveToPosition = false;
                if (f != null) {
                    Bundle args = f.getArguments();
                    if (args != null && args.containsKey("page_position")) {
                        int pos = args.getInt("page_position");
                        viewPager.setCurrentItem(pos);
                        moveToPosition = true;
                    }

                    if (f instanceof CollectionFragment) {
                        ((CollectionFragment) f).updateConfig(configModel);
                    }
                }

                if (tag.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && data.equalsIgnoreCase("change_tab_to_favourite")) {
                    Utility utility = Utility.getInstance(this);
                    String accountStatus = utility.getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountStatus)) {
                        if (accountStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            WishListFragment wishFragment = new WishListFragment();
                            wishFragment.setFeatureName("Favorite");
                        } else {
                            ((ProfileFragment2) f).showFavourites();
                        }
                    } else {
                        WishListFragment wishFragment = new WishListFragment();
                        wishFragment.setFeatureName("Favorite");
                    }
                }

                if (!moveToPosition && data.equalsIgnoreCase("change_tab_to_home")) {
                    viewPager.setCurrentItem(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * An open start drawer closes first, and an open end drawer swallows the press; otherwise
     * history decides. Example: visiting pages 0, 2, 1 gives history [1, 2, 0]. Back shows 2 ([2,
     * 0]), back again shows 0 ([0]), and the next back empties the list and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(menuDrawerLayout);
        else if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
            if (menuHistory.size() > 0)
                menuHistory.remove(0);
            if (menuHistory.size() > 0)
                viewPager.setCurrentItem(menuHistory.get(0));
            else {
                super.onBackPressed();
                overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            }
            // isActive goes false on any back press handled here, including one that only switches
            // tabs.
            isActive = false;
        }

    }

    /**
     * Runs when the base activity's service connects. Only then are the currency request and the
     * intent's feature handled.
     */
    @Override
    protected void onServiceConnected(ComponentName arg0, IBinder arg1) {
        Intent intent = this.getIntent();

        if (TextUtils.isEmpty(AppGlobals.appConfig.getCurrency())) {
            sendServiceRequest(14, null);
        }

        if (intent != null) {
            handleFeatureIntent(intent, false);
        }
    }

    /**
     * Opens the feature described by the feature_json extra. External features start
     * MainActivityContainer with a container_id chosen from the feature id. All other features
     * select their tab by menu_position and record the feature id. isFromNewIntent keeps an intent
     * that arrives while the activity runs from rewriting history.
     */
    private void handleFeatureIntent(Intent intent, boolean isFromNewIntent) {
        try {
            if (intent.hasExtra("feature_json")) {

                String feature_json = intent.getExtras().getString("feature_json");
                if (!TextUtils.isEmpty(feature_json)) {
                    JSONObject requiredFeature = new JSONObject(feature_json);
                    String appFeatureId = requiredFeature.getString("app_feature_id");
                    String featureId = requiredFeature.getString("feature_id");
                    String layoutId = requiredFeature.getString("layout_id");
                    String featureName = requiredFeature.getString("feature_name");
                    boolean isFeatureEnabled = false;
                    // A feature counts as external only when FeatureRegistry says so and its
                    // feature_id is non-empty; otherwise it is treated as a tab.
                    if (FeatureRegistry.isExternalFeature(appFeatureId) && !TextUtils.isEmpty(featureId)) {
                        boolean openContainer = true;
                        // Each known feature id maps to a fixed container_id. An unknown id starts
                        // the container with no container_id added.
                        if ((getString(R.string.config_shop_more)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "7");
                        } else if ((getString(R.string.config_shop_profile)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "5");
                        } else if ((getString(R.string.config_shop_cart)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "2");
                        } else if ((getString(R.string.config_shop_categories)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("isSubcategory", false);
                            requiredFeature.put("container_id", "CONTAINER_CATEGORY");
                        } else if ((getString(R.string.config_shop_home)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "8");
                        } else if ("31".equalsIgnoreCase(featureId)) {
                            // For feature 31, the notification inbox layout opens the inbox
                            // directly and no container starts. Any other layout uses container
                            // 31.
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                com.clevertap.android.sdk.CleverTapAPI clevertapDefaultInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance((Context) this);
                                if (clevertapDefaultInstance != null) {
                                    clevertapDefaultInstance.initializeInbox();
                                }
                                AnalyticsTracker.INSTANCE.openAppInbox(this, featureName);
                                openContainer = false;
                            } else {
                                requiredFeature.put("container_id", "31");
                            }
                        } else if ((getString(R.string.config_shop_fav)).equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "CONTAINER_WISHLIST");
                        } else if ("32".equalsIgnoreCase(featureId)) {
                            requiredFeature.put("container_id", "CONTAINER_SEARCH");
                        }
                        //open activity
                        if (openContainer) {
                            Intent requiredIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                            requiredIntent.putExtra("feature_details", requiredFeature.toString());
                            startActivity(requiredIntent);
                        }
                        isFeatureEnabled = false;
                    } else {
                        isFeatureEnabled = true;
                    }
                    if (isFeatureEnabled) {
                        // On the first intent, the seed 0 from onCreate is dropped before
                        // selecting, so history starts at the requested tab. Example: history [0]
                        // with menu_position 2 becomes [] and then [2]. The de-duplication in
                        // addToHistory keeps a second add of 2 from doubling the entry.
                        if (requiredFeature.has("menu_position")) {
                            if (!isFromNewIntent)
                                menuHistory.remove(0);
                            int position = requiredFeature.getInt("menu_position");
                            selectTab(position);
                            if (!isFromNewIntent)
                                addToHistory(position);
                            MainMenuTypeThree.menuPositionSelected = true;
                            Logger.log("Menu position", String.valueOf(position));
                            requiredFeature.getString("feature_id");
                        }
                        if (requiredFeature.has("feature_id")) {
                            MainMenuTypeThree.selectedFeatureId = requiredFeature.getString("feature_id");
                        }
                    }

                }
            }

        } catch (Exception e) {

            // Errors here are reported with the app's own id and key rather than the
            // ErrorConstants pair used elsewhere.
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
            e.printStackTrace();

        }
    }

    /**
     * Handles an intent delivered to the running activity. The new intent is not set as the
     * activity's intent, so checkDynamicLink still reads the original one. Whatever the handlers
     * do, the pager is finally set to currentPosition, which any tab selection above has already
     * updated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isActive = true;

            //check if page intent
            handleFeatureIntent(intent, true);
            checkFirebaseDynamicLink(intent);
            handleLaunchIntent(intent);
            checkDynamicLink();
        }
        viewPager.setCurrentItem(currentPosition);
        Logger.log("selected tab", String.valueOf(currentPosition));
    }


    /**
     * Every request from this activity carries messenger, so replies land in MenuMessageHandler.
     */
    @Override
    public void sendServiceRequest(int requestId, Bundle payload) {
        sendServiceRequest(requestId, payload, messenger);
    }


    /**
     * Clears the cart-updated flag before refreshing, so the same change is not counted twice. It
     * then schedules a fragment refresh and sends a screen analytics event for the current page's
     * fragment type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appSession.isCartUpdated()) {
            appSession.setCartUpdated(false);
            refreshCartCount();
        }

        // Runs on the main looper 200 ms later. pagerAdapter is read at that time and must have
        // been built by then.
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFragment = pagerAdapter.getFragment(currentPosition);
                updateCurrentFragment();
            }
        }, 200);

        try {
            if (pagerAdapter != null) {
                // Example: when the current page is a WishListFragment, the event carries the
                // favorite analytics tag as feature name, the screens action and the platform
                // macro.
                Fragment f = pagerAdapter.getFragment(currentPosition);

                if (f instanceof ShoppingCartFragment) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_cart);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if (f instanceof HomeFragment) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_home);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if (f instanceof HomeFragment2) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_home);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if ((f instanceof DefaultCategoryFragment) || (f instanceof CategoryListFragment)) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_category);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if (f instanceof MorePageFragment) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_more);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if (f instanceof WishListFragment) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_favorite);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                } else if (f instanceof ProfileFragment2 || f instanceof ProfileFragment) {
                    JSONObject trackingObj = new JSONObject();
                    String featureName = getString(R.string.tag_analytics_my_profile);
                    trackingObj.put(getString(R.string.tag_analytics_feature_name), featureName);
                    trackingObj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureRegistry.trackAnalytics(params, trackingObj);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }

    }


    /**
     * Searches menuItems in order for a case-insensitive feature_id match. It returns the first
     * matching index, or -1 when nothing matches or reading throws. Example: feature ids 12, 27,
     * 31 with a query of 27 give 1.
     */
    public int getTabIndex(String selectedFeatureId) {
        try {
            for (int i = 0; i < menuItems.length(); i++) {
                JSONObject obj = menuItems.getJSONObject(i);
                if (obj.has("feature_id")) {
                    String featureId = obj.getString("feature_id");
                    if (selectedFeatureId.equalsIgnoreCase(featureId)) {
                        return i;

                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }

        return -1;
    }

    /**
     * With a cart tab, the count goes into that tab's txt_cart_count badge, hidden at 0 and shown
     * as 2 for two items, and the header count is refreshed. Without one, the tab strip is redrawn
     * and the adapter refreshed between its beforeRefresh and afterRefresh hooks.
     */
    @Override
    public void refreshCartCount() {
        try {
            int position = getTabIndex(getResources().getString(R.string.config_shop_cart));
            if (position != -1) {
                // The tab view at the cart's index must be a RelativeLayout holding
                // txt_cart_count. Any other type throws ClassCastException, which the catch
                // reports.
                RelativeLayout cartView = (RelativeLayout) slidingTabs.getTabStripView().getChildAt(position);
                TextView cartCountView = (TextView) cartView.findViewById(R.id.txt_cart_count);
                int cartCount = 0;
                if (localCart != null) {
                    cartCount = CartUtils.Companion.getItemCount(localCart);
                }
                if (cartCount > 0) {
                    cartCountView.setVisibility(View.VISIBLE);
                    cartCountView.setText(String.valueOf(cartCount));
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
                updateCartCount();
            } else {
                if (slidingTabs != null)
                    slidingTabs.invalidate();

                if (pagerAdapter != null) {
                    pagerAdapter.beforeRefresh();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.afterRefresh();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Moves pos to the front and drops its earlier entry, so each position appears once. Example:
     * [1, 2, 0] with pos 2 becomes [2, 1, 0], and with pos 3 becomes [3, 1, 2, 0].
     */
    @Override
    public void addToHistory(int pos) {
        for (int i = 0; i < menuHistory.size(); i++) {
            if (pos == menuHistory.get(i)) {
                menuHistory.remove(i);
                break;
            }
        }
        menuHistory.add(0, pos);
    }

    /**
     * Only a count extra of exactly 2 reloads the drawer. Other counts, and a missing extra read
     * as 0, are ignored.
     */
    BroadcastReceiver secondCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            if (i.getAction().equals("2ndCall")) {
                int status = i.getIntExtra("count", 0);
                if (status == 2)
                    loadDrawerMenu();
            }
        }
    };

    /**
     * Rebuilds tabs and drawer from the latest configuration. menuItems is reset first because
     * loadTabs appends. currentAppFeatureId is kept, so the same feature stays selected.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            menuItems = new JSONArray();
            loadTabs();
            loadDrawerMenu();
        }
    };

    /**
     * Builds the pager from FeatureRegistry's tab features: copies them into menuItems, finds the
     * start tab, creates the adapter and binds the tab strip. Page 0 is already current after
     * setAdapter, so selecting it would fire no page change; that page's fragment data is loaded
     * here instead. Any other start tab goes through selectTab.
     */
    private void loadTabs() {
        try {
            featureArray = FeatureRegistry.getTabFeatures();
            int size = featureArray.length();
            if (size != tabCount)
                tabCount = size;

            initialTabIndex = 0;
            for (int i = 0; i < tabCount; i++) {
                JSONObject data = featureArray.getJSONObject(i);
                menuItems.put(data);

                // Example: tabs with app_feature_id a, b, c and currentAppFeatureId b give
                // initialTabIndex 1. An empty id keeps 0.
                if (!currentAppFeatureId.isEmpty() && data.getString("app_feature_id").equalsIgnoreCase(currentAppFeatureId)){
                    initialTabIndex = i;
                }
            }

            currentPosition = initialTabIndex;
            pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), this, menuItems);
            viewPager.setAdapter(pagerAdapter);

            // With no tab features this read throws and the catch reports it. By then the adapter
            // is set but the tab strip is not bound.
            String selectedFeatureId = menuItems.getJSONObject(currentPosition).getString("feature_id");
            slidingTabs.setViewPager(viewPager);
            Fragment f = pagerAdapter.getFragment(currentPosition);
            // Runs 300 ms later, so currentFragment picks up the start page's fragment even though
            // no page change fired.
            new Handler().postDelayed(this::fetchCurrentFragment, 300);
            if (currentPosition == 0) {
                if (f instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) f).onFragmentVisible(true);
                } else if (f instanceof HomeFragment)
                    ((HomeFragment) f).loadData();
                else if (f instanceof HomeFragment2) {
                    ((HomeFragment2) f).loadData();
                } else if (f instanceof DefaultCategoryFragment) {
                    ((DefaultCategoryFragment) f).loadData();
                } else if (f instanceof CategoryListFragment) {
                    ((CategoryListFragment) f).loadData();
                } else if (f instanceof MorePageFragment) {
                    ((MorePageFragment) f).loadData();
                } else if (f instanceof WishListFragment) {
                    ((WishListFragment) f).loadFavorites();
                } else if (f instanceof CategoryGridFragment) {
                    ((CategoryGridFragment) f).loadData();
                }
            } else {
                selectTab(currentPosition);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Errors are only printed, and currentFragment keeps its old value.
     */
    private void fetchCurrentFragment() {
        try {
            currentFragment = pagerAdapter.getFragment(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment registered under the more tag must be a MenuFragment. Any other type throws
     * ClassCastException, which the catch reports.
     */
    @Override
    public void refreshMoreTab() {
        try {
            Fragment f = pagerAdapter.getFragmentByTag(getString(R.string.config_shop_more));
            if (f != null) {
                ((MenuFragment) f).refreshMenu();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes a launch or new intent. A live streaming redirect wins and returns. Otherwise a
     * target_url opens product details, a collection, or the generic deep link handler. Only if
     * neither a product nor a collection was opened does the intent's data also get processed:
     * first a pending AppGlobals deep link, then the intent URI, then the saved referrer URL.
     */
    private void handleLaunchIntent(Intent intent) {
        try {

            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            String targetURL = "";
            Uri data = null;

            if (intent != null) {

                if (intent.hasExtra("target_url")) {
                    targetURL = intent.getStringExtra("target_url");
                }

                // live streaming push click actions
                if (intent.hasExtra("live_streaming_redirect") && intent.getBooleanExtra("live_streaming_redirect", false)) {
                    // The stream id is passed on only when present; the list screen opens either
                    // way.
                    Intent streamIntent = new Intent(this, LiveStreamingListActivity.class);
                    if (intent.hasExtra("stream_id")) {
                        streamIntent.putExtra("stream_id", intent.getStringExtra("stream_id"));
                    }
                    startActivity(streamIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }

                if (!TextUtils.isEmpty(targetURL)) {

                    Uri targetURI = Uri.parse(targetURL);
                    String value = FeatureRegistry.getPathValue(targetURL, "products");

                    if (!TextUtils.isEmpty(value)) {
                        //open product details
                        Intent i = new Intent(this, ProductDetailsActivity.class);
                        ProductModel model = new ProductModel();
                        // A link on the shop's own host carries a handle and any other host
                        // carries an id, so the model gets whichever field matches.
                        if (FeatureRegistry.isShopHost(this, targetURI.getHost())) {
                            model.setProductHandle(value);
                        } else {
                            model.setProduct_id(value);
                        }
                        i.putExtra("TAG", model);
                        i.putExtra("ID", 0);
                        startActivity(i);
                        return;
                    }

                    value = FeatureRegistry.getPathValue(targetURL, "collections");

                    if (!TextUtils.isEmpty(value)) {
                        //open a collection activity
                        Intent i = new Intent(this, ProductActivity.class);
                        CategoryModel model = new CategoryModel();
                        if (FeatureRegistry.isShopHost(this, targetURI.getHost())) {
                            model.setHandle(value);
                        } else {
                            model.setCategory_id(value);
                        }
                        i.putExtra(getString(R.string.categorymodel), model);

                        // The title query parameter, when present, becomes the collection screen's
                        // title.
                        String collectionName = FeatureRegistry.getQueryValue(targetURL, "title");
                        if (!TextUtils.isEmpty(collectionName))
                            i.putExtra(getString(R.string.title), collectionName);
                        i.putExtra("ID", model.getCategory_id());
                        startActivity(i);
                        return;
                    }


                    if (targetURI != null) {
                        handleDeepLink(targetURI, targetURL);
                    }


                }

                // A pending deep link from AppGlobals takes priority over the intent's data. It is
                // cleared, so it is used once.
                if (!TextUtils.isEmpty(AppGlobals.pendingDeepLink)) {
                    data = Uri.parse(AppGlobals.pendingDeepLink);
                    AppGlobals.pendingDeepLink = "";
                } else
                    data = intent.getData();
                try {
                    // A splash screen still marked active is finished here.
                    if (SplashActivity.isActive && SplashActivity.getInstance() != null) {
                        SplashActivity.getInstance().finish();
                    }
                } catch (Exception e) {

                }

                // if nothing then might be deferred deeplink
                if (data == null) {
                    // A saved referrer URL stands in for missing intent data. handleDeepLink
                    // clears it after opening a product or collection, so it is not replayed.
                    String referrerUrl = prefs.getString(getString(R.string.deeplink_referrer_url), "");

                    Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + referrerUrl);

                    if (!TextUtils.isEmpty(referrerUrl))
                        data = Uri.parse(referrerUrl);
                }


                // handleDeepLink does nothing for null, so a plain launch with no link ends here.
                handleDeepLink(data, "");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps each distinct query parameter name to its first value. Example: a=1&b=2&a=3 gives
     * {"a":"1","b":"2"}.
     */
    public JSONObject queryParamsToJson(Uri url) {
        JSONObject obj = new JSONObject();
        for (String param : url.getQueryParameterNames()) {
            String value = url.getQueryParameter(param);
            try {
                obj.put(param, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Opens a feature from its encoded id. External features with an app feature id start
     * MainActivityContainer, with a container_id chosen from the feature id and extras carrying
     * app details. All others select their tab 100 ms later and, for the profile feature, pass the
     * extras to ProfileFragment.handleRedirect. Any exception, including a missing key, is
     * swallowed.
     */
    public void openFeatureLink(String encodedJson, Bundle extras) {

        try {
            String body = FeatureRegistry.getFeatureJson(encodedJson);
            if (!TextUtils.isEmpty(body)) {
                final JSONObject rootObject = new JSONObject(body);
                new JSONObject();
                String appFeatureId = rootObject.getString("app_feature_id");
                String featureId = rootObject.getString("feature_id");
                String layoutId = rootObject.getString("layout_id");
                if (FeatureRegistry.isExternalFeature(appFeatureId)) {
                    // temp is the registry's feature object for appFeatureId. container_id is put
                    // into it before it is serialised into the intent.
                    final JSONObject temp = FeatureRegistry.getFeatureObject(appFeatureId);
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        if ((getString(R.string.config_shop_more)).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "7");
                        } else if ((getString(R.string.config_shop_profile)).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "5");
                        } else if ((getString(R.string.config_shop_cart)).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "2");
                        } else if ((getString(R.string.config_shop_categories)).equalsIgnoreCase(featureId)) {
                            temp.put("isSubcategory", false);
                            temp.put("container_id", "CONTAINER_CATEGORY");
                        } else if ((getString(R.string.config_shop_home)).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "8");
                        } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "CONTAINER_IMAGES_GRID");
                        } else if ("31".equalsIgnoreCase(featureId)) {
                            // For feature 31 the layout decides: one inbox layout uses container
                            // 0, the other opens the notification inbox and returns without
                            // starting a container, and any other layout uses 31.
                            if (layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                temp.put("container_id", "0");
                            } else if (layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                String featureName = rootObject.getString("feature_name");
                                openNotificationInbox(featureName);
                                return;
                            } else {
                                temp.put("container_id", "31");
                            }
                        } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "CONTAINER_WISHLIST");
                        } else if ("32".equalsIgnoreCase(featureId)) {
                            temp.put("container_id", "CONTAINER_SEARCH");
                        }

                        // Callers may pass null extras. A new bundle is made then, so app details
                        // and the app feature id always travel with the intent under TAG.
                        if (extras == null) {
                            extras = new Bundle();
                        }

                        extras.putString("app_details", appHelper.getAppDetails(getApplicationContext()).toString());
                        extras.putString("app_feature_id", appFeatureId);
                        Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                        i.putExtra("TAG", extras);
                        i.putExtra("feature_details", temp.toString());
                        startActivity(i);
                    } else {
                        Bundle finalExtras = extras;
                        // Runs on the main looper 100 ms later. If selectTab changes the page and
                        // selectedFeatureId is not the cart feature, onPageSelected has already
                        // updated currentFragment. A ProfileFragment there then receives the
                        // redirect extras, such as REDIRECT_TO addresses from handleDeepLink.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int position = rootObject.getInt("menu_position");
                                    String featureName = rootObject.getString("feature_name");
                                    setToolbarTitle(featureName);
                                    selectTab(position);
                                    toggleDrawer(false);
                                    if ((getString(R.string.config_shop_profile)).equalsIgnoreCase(featureId)) {
                                        if (currentFragment != null) {
                                            if (currentFragment instanceof ProfileFragment) {
                                                ((ProfileFragment) currentFragment).handleRedirect(finalExtras);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                    }
                } else {
                    // Features that are not external take the same delayed tab selection and
                    // profile redirect.
                    Bundle finalExtras1 = extras;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int position = rootObject.getInt("menu_position");
                                String featureName = rootObject.getString("feature_name");
                                setToolbarTitle(featureName);
                                selectTab(position);
                                toggleDrawer(false);
                                if ((getString(R.string.config_shop_profile)).equalsIgnoreCase(featureId)) {
                                    if (currentFragment != null) {
                                        if (currentFragment instanceof ProfileFragment) {
                                            ((ProfileFragment) currentFragment).handleRedirect(finalExtras1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Initialises the inbox only when a default instance exists, then opens it through
     * AnalyticsTracker with the feature name.
     */
    private void openNotificationInbox(String featureName) {
        com.clevertap.android.sdk.CleverTapAPI clevertapDefaultInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance((Context) this);
        if (clevertapDefaultInstance != null) {
            clevertapDefaultInstance.initializeInbox();
        }
        AnalyticsTracker.INSTANCE.openAppInbox(this, featureName);
    }


    /**
     * Sends one screen event whose feature name comes from featureId: home, category, cart or
     * profile, and more for anything else. Profile becomes my-profile only when the native profile
     * pref is set and the account setting is non-empty and not disabled. Every other profile case
     * uses favorite.
     */
    private void trackScreenView(String screenName, String featureId) {
        try {

            HashMap<String, Object> params = new HashMap<>();
            params.put(getString(R.string.tag_analytics_macro_screen_name), screenName);
            String key = getString(R.string.tag_analytics_home);
            if (featureId.equalsIgnoreCase(getString(R.string.config_shop_home))) {
                key = getString(R.string.tag_analytics_home);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
                key = getString(R.string.tag_analytics_category);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
                if (prefs.getBoolean(getString(R.string.tag_isNativeMyProfile), false)) {
                    Utility utility = Utility.getInstance(this);
                    String accountStatus = utility.getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(accountStatus)) {
                        if (accountStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled)))
                            key = getString(R.string.tag_analytics_favorite);
                        else
                            key = getString(R.string.tag_analytics_my_profile);
                    } else
                        key = getString(R.string.tag_analytics_favorite);
                } else {
                    key = getString(R.string.tag_analytics_favorite);
                }
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
                key = getString(R.string.tag_analytics_cart);
            } else {
                key = getString(R.string.tag_analytics_more);
            }
            JSONObject obj = new JSONObject();
            obj.put(getString(R.string.tag_analytics_feature_name), key);
            obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            FeatureRegistry.trackAnalytics(params, obj);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppGlobals.appConfig.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Tags ending in "_35" target ProfileFragment and the others target ProfileFragment2. The
     * fragment under the profile tag must be the matching type, as these casts are outside any
     * catch. Both "_35" tags call requestLoginStatus, and unknown tags are ignored.
     */
    @Override
    public void onEventReceived(String tag, Object data) {
        switch (tag) {
            case "user_profile_page":
                ProfileFragment2 fragment = (ProfileFragment2) pagerAdapter.getFragmentByTag(getResources().getString(R.string.config_shop_profile));
                if (fragment != null)
                    fragment.loadData();
                break;
            case "user_profile_page_update_address":
                fragment = (ProfileFragment2) pagerAdapter.getFragmentByTag(getResources().getString(R.string.config_shop_profile));
                if (fragment != null)
                    fragment.requestProfileUpdate();
                break;
            case "user_profile_page_35":
                ProfileFragment fragment1 = (ProfileFragment) pagerAdapter.getFragmentByTag(getResources().getString(R.string.config_shop_profile));
                if (fragment1 != null)
                    fragment1.requestLoginStatus();
                break;
            case "user_profile_page_update_address_35":
                fragment1 = (ProfileFragment) pagerAdapter.getFragmentByTag(getResources().getString(R.string.config_shop_profile));
                if (fragment1 != null)
                    fragment1.requestLoginStatus();
                break;
        }
    }

    /**
     * Receives user_update_broadcast from the context, not the local manager.
     * setupDrawerV3LoginView runs here for every drawer version. It rebuilds the header only for
     * drawer_v3 but can still show or hide loginLayout from the show_loginview flag.
     */
    public class DrawerRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLoginState();
            setupDrawerV3LoginView();
        }
    }

    /**
     * Drawer list adapter, one instance per list level. listType list marks the top list and
     * sliding sub-drawer lists; sub marks an inline nested list. level is the depth used for
     * indent and submenu limits, and positionPath the analytics position trail. layoutId is the
     * drawer arrangement layout: 2 makes rows with children slide in a sub-drawer, and any other
     * value expands them inline.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        /**
         * Changed on each tracked click. Inline example: a level-1 row at position 4 under a
         * parent at position 1 sets 1-4. The level-2 adapter it opens starts from 1-4, so a click
         * on that adapter's third row gives 1-4-2.
         */
        private String positionPath = "";
        /**
         * A single-element array, so the click listeners can change it; every row of this adapter
         * shares it. In layout 2 a click sets it and a handler clears it 1500 ms later, so a
         * second tap 1 s after the first is ignored while one 2 s after goes through.
         */
        final boolean[] clickLocked = {false};

        private Context context;
        private ArrayList<LayoutModel> layoutModels;
        private CategoryModel parentCategory;
        private String listType;
        private ThemeModel theme;
        private int level;
        private CategoryConfigModel config;
        private String layoutId;
        private AppHelper helper;
        private String drawerVersion;


        public MenuAdapter(Context context, ArrayList<LayoutModel> menuObjects, String listType, int level,
                           ThemeModel theme, CategoryConfigModel config, CategoryModel parentCategory, String positionPath,
                           String layoutId) {
            this.context = context;
            this.layoutModels = menuObjects;
            this.parentCategory = parentCategory;
            this.listType = listType;
            this.positionPath = positionPath;
            this.theme = theme;
            this.level = level;
            this.config = config;
            this.layoutId = layoutId;
            helper = AppHelper.getInstance(context);
            // Read once per adapter, so a drawer version change reaches rows only through a new
            // adapter.
            drawerVersion = prefs.getString("drawer_version", "");
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return buildViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            bindMenuItem(holder, position);
        }

        @Override
        public int getItemCount() {
            if (layoutModels != null && layoutModels.size() > 0) {
                return layoutModels.size();
            } else {
                return 0;
            }

        }

        /**
         * Inflating with a null parent drops the item root's XML layout params, so the
         * RecyclerView applies its own defaults.
         */
        public MenuViewHolder buildViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.drawer_list_item, null);

            MenuViewHolder viewHolder = new MenuViewHolder(itemView);
            return viewHolder;
        }

        /**
         * Binds one row: theme, title, count badge, click behaviour, background, arrow, indent,
         * divider and icon. Any exception ends binding early and is swallowed, leaving the rest of
         * the row as inflated or as it was last bound.
         */
        public void bindMenuItem(final MenuViewHolder holder, final int position) {
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            ThemeModel drawerItemTheme = new ThemeModel();
            final boolean isAppDefault;
            try {
                final LayoutModel layoutModel = layoutModels.get(position);
                final CategoryModel category = layoutModel.getCategoryModel();


                // A category's own theme wins, but it gets the adapter theme's submenu_levels so
                // depth limits stay uniform. That setter runs on the object the category returns.
                if (category.getThemeModel() != null) {
                    drawerItemTheme = category.getThemeModel();
                    drawerItemTheme.setSubmenu_levels(theme.getSubmenu_levels());
                    isAppDefault = false;
                } else
                    isAppDefault = true;

                final ThemeModel itemTheme = isAppDefault ? theme : drawerItemTheme;


                if(itemTheme.getText_color() != null && !TextUtils.isEmpty(itemTheme.getText_color())){
                    holder.titleView.setTextColor(Color.parseColor(itemTheme.getText_color()));
                }

                // The title is left unset only for a multi_store row with subcategories in a list
                // adapter. Every other row shows the formatted category name.
                if (TextUtils.isEmpty(layoutModel.getExtra_details()) || !layoutModel.getExtra_details().equalsIgnoreCase("multi_store") || !listType.equals("list") || category.getSubCategorieLayoutModels() == null || category.getSubCategorieLayoutModels().size() <= 0) {
                    holder.titleView.setText(AppHelper.formatText(category.getCategory_name()));
                }

                // Inline nested rows show their divider and draw the title at alpha 128 of 255,
                // about half opacity.
                if (listType.equals("sub")) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(holder.titleView.getTextColors().withAlpha(128));
                }

                // Only feature_link rows whose linked feature id is 31 can show a badge. The two
                // inbox layouts count CartManager unread messages, and other layouts use
                // AppGlobals.unreadNotificationCount. A count below 1 hides the badge; a count of
                // 3 shows 3 on a circle tinted with the feature colour.
                if ((!TextUtils.isEmpty(category.getCategoryType()) && category.getCategoryType()
                        .equalsIgnoreCase("feature_link"))) {
                    String requiredFeatureId = category.getCategory_id();
                    final String encodedJson = helper.getFeatureJson(requiredFeatureId);
                    if (!TextUtils.isEmpty(encodedJson)) {
                        final JSONObject rootObject = new JSONObject(encodedJson);
                        String featureId = rootObject.getString("feature_id");
                        String layoutId = rootObject.getString("layout_id");
                        if (featureId.equals("31")) {
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                int unreadMessages = CartManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                                if (unreadMessages < 1) {
                                    holder.cartCountView.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountView.setText(String.valueOf(unreadMessages));
                                    holder.cartCountView.setVisibility(View.VISIBLE);
                                    holder.cartCountView.setTextColor(helper.getFeatureTextColor(featureId));
                                    holder.cartCountView.setBackground(getCircleBackground(featureId));
                                }
                            } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                int unreadMessages = CartManager.getInstance(MainMenuTypeThree.this).getUnreadCount();
                                if (unreadMessages < 1) {
                                    holder.cartCountView.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountView.setText(String.valueOf(unreadMessages));
                                    holder.cartCountView.setVisibility(View.VISIBLE);
                                    holder.cartCountView.setTextColor(helper.getFeatureTextColor(featureId));
                                    holder.cartCountView.setBackground(getCircleBackground(featureId));
                                }
                            } else {
                                if (AppGlobals.unreadNotificationCount < 1) {
                                    holder.cartCountView.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountView.setText(String.valueOf(AppGlobals.unreadNotificationCount));
                                    holder.cartCountView.setVisibility(View.VISIBLE);
                                    holder.cartCountView.setTextColor(helper.getFeatureTextColor(featureId));
                                    holder.cartCountView.setBackground(getCircleBackground(featureId));
                                }
                            }
                        } else {
                            holder.cartCountView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cartCountView.setVisibility(View.GONE);
                    }
                } else {
                    holder.cartCountView.setVisibility(View.GONE);
                }


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // layoutId here is the adapter's field, the drawer arrangement layout,
                            // not the feature layout read while binding. With the notification
                            // inbox layout, every row opens the inbox.
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                AnalyticsTracker.INSTANCE.openAppInbox(getApplicationContext(), category.getCategory_name());
                                return;
                            }
                            else if(!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("2")){
                                // Rows that open a sub-drawer ignore taps while clickLocked is
                                // set.
                                if (clickLocked[0]) return; // ignore taps while locked

                                clickLocked[0] = true;
                                Bundle params1 = new Bundle();

                                    // params is the row's map from binding and is reused on every
                                    // click of that row; each click overwrites its keys.
                                    params.put("ID", category.getCategory_id());
                                    params.put("LinkType", category.getCategoryType());
                                    params.put("Name", category.getCategory_name());
                                    params.put("ID", category.getCategory_id());
                                    params.put("LinkType", category.getCategoryType());
                                    params.put("Name", category.getCategory_name());
                                    params1.putString("item_id", category.getCategory_id());
                                    params1.putString("link_type", category.getCategoryType());
                                    params1.putString("item_name", category.getCategory_name());

                                    // Sub-drawer position trail: level 0 starts from the category
                                    // position, level 1 appends the category position, and level 2
                                    // appends the row index. Source is Side Panel at level 0 and
                                    // the parent's name deeper down.
                                    if (level == 0) {
                                        params.put("Source", "Side Panel");
                                        positionPath = "" + category.getPosition();
                                        params1.putString("source", "Side Panel");
                                    } else if (level == 1) {
                                        positionPath += "-" + category.getPosition();
                                    } else if (level == 2) {
                                        positionPath += "-" + position;
                                    }

                                    if (level != 0) {
                                        params.put("Source", parentCategory.getCategory_name());
                                        params1.putString("source", parentCategory.getCategory_name());
                                    }
                                    params.put("Position", positionPath);
                                    params1.putString("position", positionPath);
                                    // The same click is sent three times: two trackEvent names
                                    // with the map, and one logEvent with the bundle.
                                    helper.trackEvent("Sidepanel Clicked", params);
                                    helper.logEvent("sidepanel_clicked", params1);
                                    helper.trackEvent("sidepanel_clicked", params);


                                    // A category with children slides in the sub-drawer one level
                                    // deeper and is pushed onto AppGlobals.subMenuStack, which
                                    // goBackSubMenu pops. A leaf opens directly.
                                    if ((category.getSubCategorieLayoutModels() != null
                                            && category.getSubCategorieLayoutModels().size() > 0)) {
                                        titleView.setText(category.getCategory_name());
                                        openSubMenu(category, theme, config, level + 1, true, positionPath);
                                        AppGlobals.subMenuStack.add(category);
                                        if (theme.getBg_color() != null) {
                                            menuDrawerLayout.setBackgroundColor(Color
                                                    .parseColor(theme.getBg_color()));
                                        }
                                    } else {
                                        openCategory(context, category, config);
                                    }

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            clickLocked[0] = false;
                                        }
                                    }, 1500);

                            }
                            else {
                                if (category != null) {
                                    Bundle params1 = new Bundle();

                                    params.put("ID", category.getCategory_id());
                                    params.put("LinkType", category.getCategoryType());
                                    params.put("Name", category.getCategory_name());
                                    params1.putString("item_id", category.getCategory_id());
                                    params1.putString("link_type", category.getCategoryType());
                                    params1.putString("item_name", category.getCategory_name());

                                    // A parent with a null name is treated as the top level, so
                                    // the trail restarts at this row's category position.
                                    if (parentCategory.getCategory_name() == null) {
                                        params.put("Source", "Side Panel");
                                        params1.putString("source", "Side Panel");
                                        positionPath = "" + category.getPosition();
                                    } else {
                                        if (level == 1) {
                                            positionPath = parentCategory.getPosition() + "-" + category.getPosition();
                                        } else if (level == 2) {
                                            positionPath += "-" + position;
                                        }

                                        params.put("Source", parentCategory.getCategory_name());
                                        params1.putString("source", parentCategory.getCategory_name());
                                    }

                                    params.put("Position", positionPath);
                                    params1.putString("position", positionPath);
                                    helper.trackEvent("Sidepanel Clicked", params);
                                    helper.logEvent("sidepanel_clicked", params1);
                                    helper.trackEvent("sidepanel_clicked", params);
                                }

                                // Leaf rows open. Rows with children above the theme's
                                // submenu_levels depth toggle inline, and rows with children at or
                                // beyond it open as categories. Example: with submenu_levels 2,
                                // rows at levels 0 and 1 expand and rows at level 2 open.
                                if (category.getSubCategorieLayoutModels() == null || category.getSubCategorieLayoutModels().size() == 0) {
                                    openCategory(context, category, config);
                                } else if (theme.getSubmenu_levels() > level) {
                                    // The arrow rotation is the expanded state. Exactly 90 degrees
                                    // means collapsed, so the tap expands the row to 270 with a
                                    // new nested sub adapter one level deeper. Any other angle
                                    // collapses the list and sets 90.
                                    if (holder.arrowView.getRotation() == 90.0f) {
                                        if (itemTheme.getBg_color() != null) {
                                            holder.submenuLayout.setBackgroundColor(Color.parseColor(itemTheme.getBg_color()));
                                        }
                                        holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                                        holder.titleView.setTextColor(Color.parseColor(itemTheme.getText_color()));
                                        holder.arrowView.setRotation(270.0f);
                                        holder.subListView.setVisibility(View.VISIBLE);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                        holder.subListView.setLayoutManager(linearLayoutManager);
                                        holder.subListView.setHasFixedSize(true);
                                        MenuAdapter adapter = new MenuAdapter(context, category.getSubCategorieLayoutModels(), "sub", level + 1, theme, config, category, positionPath, layoutId);
                                        holder.subListView.setAdapter(adapter);
                                    } else {
                                        holder.arrowView.setRotation(90.0f);
                                        holder.subListView.setVisibility(View.GONE);
                                        if (!listType.equals("sub")) {
                                            if (category.getSubCategorieLayoutModels() == null || category.getSubCategorieLayoutModels().size() == 0) {
                                                holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                                            }

                                        } else {
                                            holder.titleView.setTypeface(Typeface.DEFAULT);
                                            holder.titleView.setTextColor(holder.titleView.getTextColors().withAlpha(128));
                                        }
                                    }


                                } else {
                                    openCategory(context, category, config);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });


                if (itemTheme.getBg_color() != null && !TextUtils.isEmpty(itemTheme.getBg_color())) {
                    holder.itemView.setBackgroundColor(Color.parseColor(itemTheme.getBg_color()));
                }

                // The arrow appears when the subcategory list exists and this depth is below the
                // theme's submenu_levels. In layout 2 it is reset to 0 degrees.
                if (category.getSubCategorieLayoutModels() != null && itemTheme.getSubmenu_levels() > level) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                    if (itemTheme.getIcon_color() != null && !TextUtils.isEmpty(itemTheme.getIcon_color())) {
                        holder.arrowView.setColorFilter(Color.parseColor(itemTheme.getIcon_color()));

                    }
                    if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("2")) {
                        holder.arrowView.setRotation(0.0f);

                    }
                    int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    setImageMargins(holder.arrowView, padding);
                }
                // Indent grows with depth. Level 0 uses one top_margin_21; level n uses n times
                // top_margin_35, which is also applied to the divider's start margin. Example:
                // level 2 gets twice top_margin_35.
                if (level == 0) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    holder.innerLayout.setPaddingRelative(padding, 0, 0, 0);
                }
                if (level > 0) {
                    int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_35);
                    holder.innerLayout.setPaddingRelative(level * padding, 0, 0, 0);
                    setViewMarginStart(holder.dividerView, level * padding);
                }
                // A drawer_v3 drawer in layout 2 always shows the divider, indented by level times
                // top_margin_21.
                if (!TextUtils.isEmpty(drawerVersion) && !TextUtils.isEmpty(layoutId) && drawerVersion.equalsIgnoreCase("drawer_v3") && layoutId.equalsIgnoreCase("2")) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    setViewMarginStart(holder.dividerView, level * padding);
                }

                // The icon shows only when the icon JSON has show set to true. color tints it and
                // url loads an image into it.
                if(category.getIconJsonObject() != null){
                    JSONObject object = category.getIconJsonObject();
                    if(object.has("show")){
                        boolean visibility = object.getBoolean("show");
                        if(visibility) {
                            holder.itemIconView.setVisibility(View.VISIBLE);
                            if (object.has("color"))
                                holder.itemIconView.setColorFilter(Color.parseColor(object.getString("color")));
                            if (object.has("url")) {
                                AnalyticsTracker.INSTANCE.loadImage(MainMenuTypeThree.this, holder.itemIconView, object.getString("url"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Only views whose layout params support margins are changed; others are left as they are.
         */
        private void setViewMarginStart(View v, int marginStart) {
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.setMarginStart(marginStart);
                v.requestLayout();
            }
        }

        /**
         * Sets equal left and right margins and zero vertical margins.
         */
        private void setImageMargins(ImageView imageView, int margin) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.setMargins(margin, 0, margin, 0);
                imageView.requestLayout();
            }
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            ImageView arrowView, itemIconView;
            TextView titleView, cartCountView;
            RecyclerView subListView;
            View dividerView;

            RelativeLayout submenuLayout;
            LinearLayout innerLayout;

            public MenuViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;

                arrowView = (ImageView) itemView.findViewById(R.id.drawer_icon_imageview);
                itemIconView = (ImageView) itemView.findViewById(R.id.item_icon);
                titleView = (TextView) itemView.findViewById(R.id.drawer_title_textView);
                cartCountView = (TextView) itemView.findViewById(R.id.drawer_cart_count);
                subListView = (RecyclerView) itemView.findViewById(R.id.menu_layout_drawer_subListView);
                dividerView = (View) itemView.findViewById(R.id.drawer_header_divider);
                innerLayout = (LinearLayout) itemView.findViewById(R.id.drawer_inner_linear_layout);

                submenuLayout = (RelativeLayout) itemView.findViewById(R.id.layout_submenu);
            }
        }

        /**
         * Closes the drawer, then opens the target by category kind. Children go to the category
         * container with the list and a config; category and group go to ProductActivity; product
         * goes to product details; webview opens a custom tab; app_feature opens a resolved
         * element; feature_link goes to openFeatureLink; multi_store does nothing. context must be
         * an Activity, since it is cast for the transition at the end.
         */
        public void openCategory(Context context, CategoryModel category, CategoryConfigModel config) {
            String type = category.getCategoryType();
            toggleDrawer(false);
            try {
                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                    //create json object for sending data to MainActivityContainer
                    JSONObject featureObject = new JSONObject();
                    featureObject.put("feature_name", category.getCategory_name());
                    featureObject.put("isSubcategory", false);
                    featureObject.put("container_id", "CONTAINER_CATEGORY");
                    Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureObject.toString());
                    Bundle bundledata = new Bundle();
                    bundledata.putParcelableArrayList(context.getString(R.string.list), category.getSubCategorieLayoutModels());

                    // When the category has its own configuration JSON, DynamicLayoutUtility
                    // merges it over config. Otherwise config is sent unchanged.
                    if(!TextUtils.isEmpty(category.getConfigurationJsonObject())){
                        JSONObject object = new JSONObject(category.getConfigurationJsonObject());
                        CategoryConfigModel configModel= DynamicLayoutUtility.getInstance().getCategoryThemeConfig(object, config);
                        bundledata.putParcelable(context.getString(R.string.config), configModel);
                    }else {
                        bundledata.putParcelable(context.getString(R.string.config), config);
                    }
                    intent.putExtra("TAG", bundledata);
                    context.startActivity(intent);

                } else if (type.equalsIgnoreCase(context.getString(R.string.category))) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("ID", category.getCategory_id());
                    intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                    intent.putExtra(context.getString(R.string.categorymodel), category);
                    context.startActivity(intent);


                } else if (type.equalsIgnoreCase(context.getString(R.string.product))) {
                    try {
                        Intent ProductDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                        ProductDetailsIntent.putExtra("TAG", appHelper.toProductModel(category));
                        ProductDetailsIntent.putExtra("ID", 0);
                        context.startActivity(ProductDetailsIntent);
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
                    }
                } else if (type.equalsIgnoreCase(context.getString(R.string.webview))) {
                    try {
                        String tags = category.getTags();
                        // Nothing opens when the tags are empty. Otherwise AppHelper turns them
                        // into the URL for a custom tab in the theme colour.
                        if (!TextUtils.isEmpty(tags)) {
                            AppHelper bHelper = AppHelper.getInstance(context.getApplicationContext());
                            Uri currentQualityUri = Uri.parse(bHelper.getWebUrl(tags));
                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                            builder.setToolbarColor(bHelper.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();

                            builder.build().launchUrl((Activity) context, currentQualityUri);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
                    }
                } else if (type.equalsIgnoreCase("multi_store")) {
                } else if(type.equalsIgnoreCase("group")) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("ID", category.getCategory_id());
                    intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                    intent.putExtra(context.getString(R.string.categorymodel), category);
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase("app_feature")) {

                    AppHelper helper = AppHelper.getInstance(this.context);
                    // category_id is a slash path: the first segment names the feature and the
                    // rest walk into its elements_json. Example: 12/items/3 reads
                    // elements_json.items, then element 3 of that array. The walk runs only for
                    // the categories feature; any other feature keeps elements_json itself as the
                    // result.
                    String[] segments = category.getCategory_id().split("/");
                    String requiredFeatureId = segments[0];
                    final String encodedJson = helper.getFeatureJson(requiredFeatureId);
                    if (!TextUtils.isEmpty(encodedJson)) {
                        JSONObject rootObject = new JSONObject(encodedJson);
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();

                        try {
                            JSONObject elements_json = rootObject.getJSONObject("elements_json");
                            String featureId = rootObject.getString("feature_id");
                            Object object = elements_json;
                            for (int i = 1; i < segments.length; i++) {

                                if (featureId.equals(this.context.getString(R.string.config_shop_categories))) {
                                    // At the first segment, an object value supplies a fresh
                                    // config. At each object step, the containing object's own
                                    // configuration, if any, is then merged in.
                                    if (i == 1 && !elements_json.isNull(segments[i]) && elements_json.get(segments[i]) instanceof JSONObject) {
                                        JSONObject jsonObject = elements_json.getJSONObject(segments[1]);
                                        config = dynamicLayoutUtility.getCategoryThemeConfig(jsonObject, null);
                                    }
                                    if (object instanceof JSONObject) {
                                        JSONObject jsonObject = ((JSONObject) object);
                                        object = jsonObject.get(segments[i]);

                                        if (!jsonObject.isNull("configuration")) {
                                            JSONObject categoryConfig = jsonObject.getJSONObject("configuration");
                                            config = dynamicLayoutUtility.getCategoryThemeConfig(categoryConfig, config);
                                        }
                                    } else if (object instanceof JSONArray) {
                                        JSONArray jsonObject = (JSONArray) object;
                                        // Only all-digit segments index an array; any other
                                        // segment leaves the walk where it is.
                                        if (segments[i].matches("[0-9]+")) {
                                            object = jsonObject.get(Integer.parseInt(segments[i]));
                                        }
                                    }
                                }
                            }

                            // An object ends as a single category, and an array ends as the
                            // category of its first element.
                            if (object instanceof JSONObject)
                                category = dynamicLayoutUtility.getCategoryType(this.context.getApplicationContext(), 0, (JSONObject) object, "-1");
                            else if (object instanceof JSONArray) {
                                category = ((LayoutModel) dynamicLayoutUtility.getCategoryElementsList(this.context, (JSONArray) object, "-1").get(0)).getCategoryModel();
                            }

                            appHelper.openCategory(this.context, category, config, "", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (type.equalsIgnoreCase("feature_link")) {
                    // For feature_link rows, the category id is the encoded feature id that
                    // openFeatureLink decodes.
                    MainMenuTypeThree.this.openFeatureLink(category.getCategory_id(), null);
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
            }
            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }

    }

    /**
     * Handles service replies by message id. 23 is the id showLogoutDialog sends and goes to
     * handleLoginStatus; 14 is the id onServiceConnected sends and goes to handleTabResult; 8 goes
     * to handleUserLoginUpdate. Other ids reach the default handler. It is built in onCreate, so
     * it runs on the main thread and may touch views.
     */
    private class MenuMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23: {
                    handleLoginStatus(msg);
                    break;
                }
                case 8: {
                    handleUserLoginUpdate(msg);
                    break;
                }
                case 14: {
                    handleTabResult(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }

        }

    }

    /**
     * Acts only when TAG names the login-state key. Logged in shows the logout label and the full
     * name; logged out hides the logout button.
     */
    private void handleUserLoginUpdate(Message msg) {
        try {

            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                boolean isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                if (isLoggedIn) {
                    loginButton.setText(getString(R.string.logout));
                    userNameView.setVisibility(View.VISIBLE);
                    userNameView.setText(getCustomerFullName());


                } else {
                    loginButton.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Showing the drawer also loads its contents. Hiding it locks it closed, so it cannot be
     * swiped open.
     */
    private void showDrawerMenu(boolean flag) {
        if (flag) {
            menuDrawerLayout.setVisibility(View.VISIBLE);
            loadDrawerMenu();
        } else {
            menuDrawerLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, menuDrawerLayout);
        }
    }


    /**
     * Reads the saved drawer arrangement and version from prefs. An empty object hides and locks
     * the drawer. Otherwise the login header is set up, and the item list is built on the io
     * scheduler and delivered on the main thread to the observer below. Arrangement text that is
     * not valid JSON throws, and the catch leaves the drawer as it was.
     */
    public void loadDrawerMenu() {
        String layoutId = "";
        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
        try {
            // Always resets to the drawer's main page, hiding any open sub-drawer.
            mainDrawerLayout.setVisibility(View.VISIBLE);
            subDrawerLayout.setVisibility(View.GONE);

            String arrangement = prefs.getString("drawer_arrangement", "");
            JSONObject data = new JSONObject(arrangement);
            String drawerVersion = prefs.getString("drawer_version", "");

            if (data.length() > 0) {
                if (data.has("layout_id")) {
                    layoutId = data.getString("layout_id");
                }
                // drawer_v3 builds the configurable header. Other versions put the classic login
                // views back if a v3 header was added earlier.
                if (data.has("show_loginview") && data.getBoolean("show_loginview")) {
                    if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3")) {
                        setupDrawerV3LoginView();
                    } else {
                        if (drawerV3View != null) {
                            loginLayout.removeView(drawerV3View);
                            loginLayout.addView(loginButton);
                            loginLayout.addView(userNameView);
                        }
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Copied to an effectively final local so the observer can use it.
                String finalLayoutId = layoutId;
                dynamicLayoutUtility.getDrawerArrangementList(this, data).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                handleDrawerConfig((ConfigModel) o);
                            }

                            // object1 carries the row layout models, object2 the drawer theme and
                            // object3 the category config. Each is applied only when present, so a
                            // missing list keeps the previous adapter.
                            public void handleDrawerConfig(ConfigModel model) {
                                if (model.object2 != null) {
                                    menuTheme = (ThemeModel) model.object2;
                                    if (menuTheme.getBg_color() != null) {
                                        menuDrawerLayout.setBackgroundColor(Color.parseColor(menuTheme.getBg_color()));
                                    }
                                }

                                if (model.object3 != null) {
                                    categoryConfig = (CategoryConfigModel) model.object3;
                                }
                                if (model.object1 != null) {
                                    ArrayList<LayoutModel> layoutModels = (ArrayList<LayoutModel>) model.object1;
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainMenuTypeThree.this, LinearLayoutManager.VERTICAL, false);
                                    drawerListView.setLayoutManager(linearLayoutManager);
                                    drawerListView.setHasFixedSize(true);
                                    // Root adapter: level 0, list type, an empty parent category
                                    // and position trail 0.
                                    MenuAdapter drawerAdapter = new MenuAdapter(MainMenuTypeThree.this, layoutModels, "list", 0, menuTheme, categoryConfig, new CategoryModel(), "0", finalLayoutId);
                                    drawerListView.setAdapter(drawerAdapter);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed load records the drawer as off in the shared app
                                // config. The drawer on screen is not hidden here.
                                if (AppGlobals.appConfig.getMenuThemeModel() != null) {
                                    ThemeModel menuThemeModel = AppGlobals.appConfig.getMenuThemeModel();
                                    menuThemeModel.setDrawer(false);
                                    AppGlobals.appConfig.setMenuThemeModel(menuThemeModel);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                showDrawerMenu(false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Request 201 is the login started from the name label or a login_register link; a login extra
     * of 10 refreshes the labels. Request 202 with a register extra of 10 also refreshes the
     * labels and, outside preview apps, registers the stored user ID and email with Intercom.
     * Errors are reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 201) {
                if (data != null) {
                    int columns = data.getIntExtra("login", 0);
                    if (columns == 10) {
                        refreshLoginState();
                    }
                }
            }

            else if (requestCode == 202) {
                if (data != null) {
                    int columns = data.getIntExtra("register", 0);
                    if (columns == 10) {
                        refreshLoginState();
                        if(!AppGlobals.appConfig.is_preview_app()) {

                            Utility utility = Utility.getInstance(this);
                            String userId = utility.getKeyValuePair("ID");
                            if(!TextUtils.isEmpty(userId)) {
                                Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId).withEmail(utility.getKeyValuePair("EMAIL")));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getApplicationContext(), e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Confirming shows the wait dialog and sends service request 23 tagged with the side panel
     * source; the reply reaches handleLoginStatus. With isShowCancel, the dialog can also be
     * cancelled or closed with the cancel button.
     */
    private void showLogoutDialog(String message, boolean isShowCancel) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.show();
                    Bundle data = new Bundle();
                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                    sendServiceRequest(23, data);

                    dialog.dismiss();
                }
            });

            if (isShowCancel) {
                builder.setCancelable(true);
                builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Handles the reply to the logout request, dismissing the wait dialog first. On success the
     * cart badge is refreshed. A logged-out result resets Intercom outside preview apps, shows the
     * login title and sends logout_broadcast and user_update_broadcast. A logged-in result shows
     * the first name and the logout button. A failed request changes nothing else.
     */
    private void handleLoginStatus(Message message) {

        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            progressDialog.dismiss();
            if (status) {
                refreshCartCount();
                boolean isLoggedIn = false;
                if (data.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                }

                if (!isLoggedIn) {
                    if(!AppGlobals.appConfig.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    loginButton.setVisibility(View.GONE);
                    userNameView.setText(getString(R.string.title_login));
                    // Both are context broadcasts, so userUpdateReceiver, which is registered with
                    // the context, receives the second one.
                    sendBroadcast(new Intent("logout_broadcast"));
                    sendBroadcast(new Intent("user_update_broadcast"));

                } else {
                    if (SDKUtility.getCustomer().firstName != null)
                        userNameView.setText(SDKUtility.getCustomer().firstName);
                    else
                        userNameView.setText("");

                    loginButton.setText(getString(R.string.logout));
                    loginButton.setVisibility(View.VISIBLE);



                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns first and last name joined by a space only when both are non-null. A first name X
     * with no last name gives an empty string.
     */
    private String getCustomerFullName() {
        String customerName = "";
        if (SDKUtility.getCustomer().firstName != null && SDKUtility.getCustomer().lastName != null) {
            customerName = SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName;
        }
        return customerName;
    }

    /**
     * First rebuilds the v3 header when that drawer version is saved, then sets the labels. A
     * logged-in user with a customer record gets the full name and the logout button; anyone else
     * gets the login title with the button hidden. Errors are swallowed.
     */
    public void refreshLoginState() {
        try {
            String drawerVersion = prefs.getString("drawer_version", "");
            if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3"))
                setupDrawerV3LoginView();
            if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                loginButton.setVisibility(View.VISIBLE);
                userNameView.setText(getCustomerFullName());
                loginButton.setText(AppHelper.formatText(getString(R.string.logout)));


            } else {
                userNameView.setText(AppHelper.formatText(getString(R.string.title_login)));
                loginButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


    }


    @Override
    public void handlePrimaryAction() {
        super.handlePrimaryAction();
    }

    @Override
    protected void handleSecondaryAction() {
        super.handleSecondaryAction();
    }

    /**
     * Shows or hides the inherited toolbar, then sets header icons from text. The cart text shows
     * an Edit toggle for a non-empty CartFragment3 cart, or the search icon for a
     * ShoppingCartFragment. Other texts show search unless the cart sits in the header. The home
     * text hides search for HomeFragment2 or CollectionFragment when search is shown on top.
     */
    public void updateToolbar(boolean visibility, String text) {
        if (toolbar != null) {
            if (visibility) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(text)) {
            if (text.equals(getString(R.string.config_shop_cart))) {
                if (currentFragment != null) {
                    if (currentFragment instanceof CartFragment3) {
                        final CartFragment3 cartFragment = (CartFragment3) currentFragment;
                        final ImageView searchView = (ImageView) findViewById(R.id.imageView_search_view);
                        final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchView != null) {
                            searchView.setVisibility(View.GONE);
                            // The edit label starts as Edit with the cart not busy. An empty cart
                            // hides it.
                            if (getCartItems().size() > 0) {
                                editView.setText(getString(R.string.edit));
                                cartFragment.setCartBusy(false);
                                editView.setVisibility(View.VISIBLE);
                            } else {
                                editView.setVisibility(View.GONE);
                            }
                        }

                        // The listener is replaced on every call. The label holds the state: Edit
                        // means not editing, so a tap sets the cart busy and shows Done, and a
                        // second tap reverses that.
                        editView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    if (editView.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.setCartBusy(true);
                                        editView.setText(getString(R.string.done));
                                    } else {
                                        cartFragment.setCartBusy(false);
                                        editView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (currentFragment instanceof ShoppingCartFragment) {
                        final ImageView searchView = (ImageView) findViewById(R.id.imageView_search_view);
                        final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchView != null) {
                            if (!showCartInHeader) {
                                searchView.setVisibility(View.VISIBLE);
                            } else
                                searchView.setVisibility(View.GONE);
                            editView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                final ImageView searchView = (ImageView) findViewById(R.id.imageView_search_view);
                final TextView editView = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                if (searchView != null) {
                    if (!showCartInHeader) {
                        searchView.setVisibility(View.VISIBLE);
                        if (text.equals(getString(R.string.config_shop_home))) {
                            if (currentFragment != null) {
                                if ((currentFragment instanceof HomeFragment2) || currentFragment instanceof CollectionFragment) {
                                    if (AppGlobals.appConfig.getMenuThemeModel() != null && AppGlobals.appConfig.getMenuThemeModel().isShow_search_on_top()) {
                                        searchView.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }
                    } else
                        searchView.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Slides the sub-drawer in from the right going forward and from the left going back, and
     * hides the main page when the animation ends. The list gets a layout 2 adapter for the
     * category's children, with an empty parent and trail 0.
     */
    private void openSubMenu(CategoryModel category, ThemeModel theme, CategoryConfigModel config, int level, boolean isForward, String positionPath) {
        ArrayList<LayoutModel> subMenuModels = category.getSubCategorieLayoutModels();
        Animation outE2 = null;

        if (isForward) {
            outE2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_in);
        } else
            outE2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_left_in);

        outE2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainDrawerLayout.setVisibility(View.GONE);
            }
        });
        subDrawerLayout.startAnimation(outE2);
        subDrawerLayout.setVisibility(View.VISIBLE);
        if (theme.getBg_color() != null) {
            menuDrawerLayout.setBackgroundColor(Color.parseColor(theme.getBg_color()));
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        subDrawerListView.setLayoutManager(linearLayoutManager);
        subDrawerListView.setHasFixedSize(true);
        MenuAdapter subDrawerAdapter = new MenuAdapter(MainMenuTypeThree.this, subMenuModels, "list", level, theme, config, new CategoryModel(), "0", "2");
        subDrawerListView.setAdapter(subDrawerAdapter);
    }

    /**
     * Pops the top of AppGlobals.subMenuStack. If a parent remains, it is reopened with the
     * backward slide at level 0; otherwise the sub-drawer slides out and the main page returns.
     * Example: stack [A, B] drops B and reopens A, stack [A] drops A and closes the sub-drawer,
     * and an empty stack just closes it.
     */
    private void goBackSubMenu() {
        try {
            Animation outE1 = null;
            if (AppGlobals.subMenuStack.size() > 0) {
                int position = AppGlobals.subMenuStack.size() - 1;
                AppGlobals.subMenuStack.remove(position);
                if (position > 0) {
                    CategoryModel category = AppGlobals.subMenuStack.get(position - 1);
                    if (!TextUtils.isEmpty(category.getCategory_name())) {
                        titleView.setText(category.getCategory_name());
                    }
                    openSubMenu(category, menuTheme, categoryConfig, 0, false, "0");
                } else {
                    outE1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);

                    outE1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            subDrawerLayout.setVisibility(View.GONE);
                        }
                    });
                    subDrawerLayout.startAnimation(outE1);
                    // The main page shows at once, while the sub-drawer hides only when its exit
                    // animation ends.
                    mainDrawerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                outE1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);

                outE1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        subDrawerLayout.setVisibility(View.GONE);
                    }
                });
                subDrawerLayout.startAnimation(outE1);
                mainDrawerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the drawer_v3 header from loginview_config, using after_login while a customer is
     * logged in and before_login otherwise. Each side view can carry label_html, weight, link_type
     * and id for its click, and a configuration with bg_color, text_color and bg_url. Without
     * loginview_config the layout is just shown; with show_loginview false it is hidden.
     */
    public void setupDrawerV3LoginView() {
        try {
            String arrangement = prefs.getString("drawer_arrangement", "");
            JSONObject data = new JSONObject(arrangement);
            String drawerVersion = prefs.getString("drawer_version", "");

            if (data.length() > 0) {
                if (data.has("show_loginview") && data.getBoolean("show_loginview")) {
                    if(data.has("loginview_config")) {
                        if (!TextUtils.isEmpty(drawerVersion) && drawerVersion.equalsIgnoreCase("drawer_v3")) {
                            loginLayout.setVisibility(View.VISIBLE);
                            // Removing all children also drops the classic loginButton and
                            // userNameView. loadDrawerMenu adds them back for drawers that are not
                            // v3.
                            loginLayout.removeAllViews();

                            LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
                            drawerV3View = layoutInflater.inflate(R.layout.drawer_v3, null);
                            LinearLayout drawerV3Layout = (LinearLayout) drawerV3View.findViewById(R.id.layout_drawer_v3);
                            TextView leftTextView = (TextView) drawerV3View.findViewById(R.id.textView_left_title);
                            ImageView leftImageView = (ImageView) drawerV3View.findViewById(R.id.iv_left_view);
                            RelativeLayout leftLayout = (RelativeLayout) drawerV3View.findViewById(R.id.left_view);
                            TextView rightTextView = (TextView) drawerV3View.findViewById(R.id.textView_right_title);
                            ImageView rightImageView = (ImageView) drawerV3View.findViewById(R.id.iv_right_view);
                            RelativeLayout rightLayout = (RelativeLayout) drawerV3View.findViewById(R.id.right_view);
                            if (drawerV3View != null)
                                loginLayout.addView(drawerV3View);

                            if (data.has("loginview_config")) {

                                JSONObject obj = data.getJSONObject("loginview_config");

                                if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    if (obj.has("after_login")) {
                                        JSONObject jsonObject = obj.getJSONObject("after_login");
                                        if (jsonObject.has("split")) {
                                            int split = jsonObject.getInt("split");
                                            // Zero width with a weight means the width comes from
                                            // this weight's share of the parent's weight sum.
                                            // split sizes the header, and each side's weight sizes
                                            // that side.
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                            params.weight = split;
                                            drawerV3Layout.setLayoutParams(params);
                                        }
                                        if (jsonObject.has("left_view")) {

                                            JSONObject jsonObject1 = jsonObject.getJSONObject("left_view");
                                            if (jsonObject1.has("label_html")) {
                                                if (jsonObject1.has("label_html") && !TextUtils.isEmpty(jsonObject1.getString("label_html"))) {
                                                    String customerName = getCustomerFullName();
                                                    // REPLACE_NAME in the label is replaced by the full
                                                    // name: Hi REPLACE_NAME with first name X and last
                                                    // name Y shows Hi X Y. An empty label shows the name
                                                    // alone.
                                                    String string = jsonObject1.getString("label_html").replace("REPLACE_NAME", customerName);
                                                    leftTextView.setText(Html.fromHtml(string));
                                                    leftTextView.setVisibility(View.VISIBLE);
                                                } else {
                                                    String customerName = getCustomerFullName();
                                                    leftTextView.setText(Html.fromHtml(customerName));
                                                    leftTextView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            if (jsonObject1.has("weight")) {
                                                int split = jsonObject1.getInt("weight");
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                params.weight = split;
                                                leftLayout.setLayoutParams(params);
                                            }

                                            // A missing link_type or id makes getString throw, and
                                            // the tap is ignored.
                                            leftLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        handleMenuLink(getApplicationContext(), jsonObject1.getString("link_type"), jsonObject1.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });
                                            if (jsonObject1.has("configuration")) {
                                                JSONObject leftObject = jsonObject1.getJSONObject("configuration");
                                                if (leftObject.has("bg_color")) {
                                                    leftLayout.setBackgroundColor(Color.parseColor(leftObject.getString("bg_color")));
                                                }
                                                if (leftObject.has("text_color")) {
                                                    leftTextView.setTextColor(Color.parseColor(leftObject.getString("text_color")));
                                                }
                                                if (leftObject.has("bg_url") && !TextUtils.isEmpty(leftObject.getString("bg_url"))) {
                                                    // The load callbacks are empty, so a failed
                                                    // background image leaves the view as it was.
                                                    ImageLoader.get(getApplicationContext()).load(leftObject.getString("bg_url")).into(leftImageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (jsonObject.has("right_view")) {

                                            JSONObject jsonObject2 = jsonObject.getJSONObject("right_view");
                                            if (jsonObject2.has("label_html") && !TextUtils.isEmpty(jsonObject2.getString("label_html"))) {
                                                rightTextView.setText(Html.fromHtml(jsonObject2.getString("label_html")));
                                                rightTextView.setVisibility(View.VISIBLE);
                                            }
                                            rightLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        handleMenuLink(getApplicationContext(), jsonObject2.getString("link_type"), jsonObject2.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                            if (jsonObject2.has("weight")) {
                                                int split = jsonObject2.getInt("weight");
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                params.weight = split;
                                                rightLayout.setLayoutParams(params);
                                            }
                                            try {
                                                if (jsonObject2.has("configuration")) {
                                                    JSONObject rightObject = jsonObject2.getJSONObject("configuration");
                                                    if (rightObject.has("bg_color")) {
                                                        rightLayout.setBackgroundColor(Color.parseColor(rightObject.getString("bg_color")));
                                                    }
                                                    if (rightObject.has("text_color")) {
                                                        rightTextView.setTextColor(Color.parseColor(rightObject.getString("text_color")));
                                                    }
                                                    if (rightObject.has("bg_url") && !TextUtils.isEmpty(rightObject.getString("bg_url"))) {
                                                        ImageLoader.get(getApplicationContext()).load(rightObject.getString("bg_url")).into(rightImageView, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                } else {
                                    // Before login the labels are used as given, with no name
                                    // substitution.
                                    if (obj.has("before_login")) {
                                        JSONObject jsonObject = obj.getJSONObject("before_login");
                                        if (jsonObject.has("split")) {
                                            int split = jsonObject.getInt("split");
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                            params.weight = split;
                                            drawerV3Layout.setLayoutParams(params);
                                        }
                                        if (jsonObject.has("left_view")) {

                                            JSONObject jsonObject1 = jsonObject.getJSONObject("left_view");
                                            if (jsonObject1.has("label_html")) {
                                                leftTextView.setText(Html.fromHtml(jsonObject1.getString("label_html")));
                                                leftTextView.setVisibility(View.VISIBLE);
                                            }
                                            if (jsonObject1.has("weight")) {
                                                int split = jsonObject1.getInt("weight");
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                params.weight = split;
                                                leftLayout.setLayoutParams(params);
                                            }

                                            leftLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        handleMenuLink(getApplicationContext(), jsonObject1.getString("link_type"), jsonObject1.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });
                                            if (jsonObject1.has("configuration")) {
                                                JSONObject leftObject = jsonObject1.getJSONObject("configuration");
                                                if (leftObject.has("bg_color")) {
                                                    leftLayout.setBackgroundColor(Color.parseColor(leftObject.getString("bg_color")));
                                                }
                                                if (leftObject.has("text_color")) {
                                                    leftTextView.setTextColor(Color.parseColor(leftObject.getString("text_color")));
                                                }
                                                if (leftObject.has("bg_url") && !TextUtils.isEmpty(leftObject.getString("bg_url"))) {
                                                    ImageLoader.get(getApplicationContext()).load(leftObject.getString("bg_url")).into(leftImageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (jsonObject.has("right_view")) {

                                            JSONObject jsonObject2 = jsonObject.getJSONObject("right_view");
                                            if (jsonObject2.has("label_html")) {
                                                rightTextView.setText(Html.fromHtml(jsonObject2.getString("label_html")));
                                                rightTextView.setVisibility(View.VISIBLE);
                                            }
                                            if (jsonObject2.has("weight")) {
                                                int split = jsonObject2.getInt("weight");
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                params.weight = split;
                                                rightLayout.setLayoutParams(params);
                                            }
                                            rightLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        handleMenuLink(getApplicationContext(), jsonObject2.getString("link_type"), jsonObject2.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                            if (jsonObject2.has("configuration")) {
                                                JSONObject rightObject = jsonObject2.getJSONObject("configuration");
                                                if (rightObject.has("bg_color")) {
                                                    rightLayout.setBackgroundColor(Color.parseColor(rightObject.getString("bg_color")));
                                                }
                                                if (rightObject.has("text_color")) {
                                                    rightTextView.setTextColor(Color.parseColor(rightObject.getString("text_color")));
                                                }
                                                if (rightObject.has("bg_url") && !TextUtils.isEmpty(rightObject.getString("bg_url"))) {
                                                    ImageLoader.get(getApplicationContext()).load(rightObject.getString("bg_url")).into(rightImageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    else{
                        // A header with show_loginview but no loginview_config keeps its current
                        // children and is just shown.
                        loginLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the drawer, then follows a header link when both parts are non-empty. url opens a web
     * container with linkId as its webview_url. feature_link opens login for login_register and
     * otherwise the named feature. External features start MainActivityContainer with a
     * container_id chosen from the feature id. Other features, or an empty app feature id, select
     * their tab.
     */
    public void handleMenuLink(Context context, String link_type, String linkId) {
        toggleDrawer(false);
        if (!TextUtils.isEmpty(link_type) && !TextUtils.isEmpty(linkId)) {
            try {
                if (link_type.equalsIgnoreCase("url")) {
                    JSONObject featureObj = new JSONObject();
                    featureObj.put("container_id", "4");
                    featureObj.put("app_details", appHelper.getAppDetails(getApplicationContext()));
                    JSONObject innerObj = new JSONObject();
                    innerObj.put("webview_url", linkId);
                    featureObj.put("elements_json", innerObj);
                    Intent requiredIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    requiredIntent.putExtra("feature_details", featureObj.toString());
                    startActivity(requiredIntent);
                } else if (link_type.equalsIgnoreCase("feature_link")) {
                    try {
                        if (!TextUtils.isEmpty(linkId) && linkId.equalsIgnoreCase("login_register")) {
                            if (!MyApplication.getInstance().openCustomLogin(MainMenuTypeThree.this)) {
                                Intent intent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                                intent.putExtra("is_guest_login", false);
                                startActivityForResult(intent, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            String body = FeatureRegistry.getFeatureJson(linkId);
                            if (!TextUtils.isEmpty(body)) {
                                final JSONObject rootObject = new JSONObject(body);
                                JSONArray featureObjects = FeatureRegistry.getAllFeatures();
                                // Nothing happens unless the registry holds at least one feature.
                                if (featureObjects.length() > 0) {
                                    new JSONObject();
                                    String appFeatureId = rootObject.getString("app_feature_id");
                                    String featureId = rootObject.getString("feature_id");
                                    if (FeatureRegistry.isExternalFeature(appFeatureId)) {
                                        final JSONObject temp = FeatureRegistry.getFeatureObject(appFeatureId);
                                        if (!TextUtils.isEmpty(appFeatureId)) {
                                            if ((getString(R.string.config_shop_more)).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "7");
                                            } else if ((getString(R.string.config_shop_profile)).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "5");
                                            } else if ((getString(R.string.config_shop_cart)).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "2");
                                            } else if ((getString(R.string.config_shop_categories)).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "CONTAINER_CATEGORY");
                                            } else if ((getString(R.string.config_shop_home)).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "8");
                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                temp.put("container_id", "CONTAINER_IMAGES_GRID");
                                            }
                                            Bundle b = new Bundle();
                                            b.putString("app_details", appHelper.getAppDetails(getApplicationContext()).toString());
                                            b.putString("feature_details", temp.toString());
                                            b.putString("app_feature_id", appFeatureId);
                                            Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            i.putExtra("feature_details", temp.toString());
                                            startActivity(i);
                                        } else {
                                            int position = rootObject.getInt("menu_position");
                                            String featureName = rootObject.getString("feature_name");
                                            setToolbarTitle(featureName);
                                            selectTab(position);
                                            toggleDrawer(false);
                                        }
                                    } else {
                                        int position = rootObject.getInt("menu_position");
                                        String featureName = rootObject.getString("feature_name");
                                        setToolbarTitle(featureName);
                                        selectTab(position);
                                        toggleDrawer(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, ErrorConstants.APP_ID, ErrorConstants.API_KEY, this.getClass().getSimpleName()).execute();
            }
            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Badges only tabs 27 and 31, using AppGlobals.unreadNotificationCount: 0 hides the badge and
     * 5 shows 5. Tabs missing from menuItems, or whose view is not a RelativeLayout, are skipped.
     */
    public void updateTabBadge(String featureId, JSONObject data) {
        boolean shouldUpdate = false;
        if (!TextUtils.isEmpty(featureId)) {
            switch (featureId) {
                case "27":
                case "31":
                    shouldUpdate = true;
                    break;

                default:
                    shouldUpdate = false;
                    break;
            }

            if (shouldUpdate) {
                int position = getTabIndex(featureId);
                if (position != -1) {
                    View view = slidingTabs.getTabStripView().getChildAt(position);
                    if (view instanceof RelativeLayout) {
                        RelativeLayout cartView = (RelativeLayout) view;
                        TextView cartCountView = (TextView) cartView.findViewById(R.id.txt_cart_count);
                        if (AppGlobals.unreadNotificationCount == 0) {
                            cartCountView.setVisibility(View.GONE);
                        } else {
                            cartCountView.setText(String.valueOf(AppGlobals.unreadNotificationCount));
                            cartCountView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes a dispatch result to the current fragment's handler for its type. Other fragment
     * types and a null currentFragment ignore it.
     */
    @Override
    public void onDispatchResult(Bundle data) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment)
                ((SearchFragment) currentFragment).onAddToCartResult(data);
            else if (currentFragment instanceof HomeFragment2)
                ((HomeFragment2) currentFragment).addToCart4(data);
            else if (currentFragment instanceof CollectionFragment)
                ((CollectionFragment) currentFragment).onDataReceived(data);
            else if (currentFragment instanceof WishListFragment)
                ((WishListFragment) currentFragment).handleAddToCartResult(data);
            else if (currentFragment instanceof ProfileFragment2)
                ((ProfileFragment2) currentFragment).handleAddToCartResult(data);
        }
    }

    /**
     * Tints the circle background with the feature colour, using black when FeatureRegistry
     * returns -1.
     */
    private Drawable getCircleBackground(String featureId) {
        Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
        int color = FeatureRegistry.getFeatureColor(featureId);
        if (color == -1) {
            color = Color.BLACK;
        }

        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return drawable;
    }


    /**
     * The footer bar is hidden while a ShoppingCartFragment is current and shown for every other
     * page.
     */
    private void updateCartVisibility() {
        if (currentFragment instanceof ShoppingCartFragment) {
            footerBar.setVisibility(View.GONE);
        } else {
            footerBar.setVisibility(View.VISIBLE);
        }

        if (showCartInHeader)
            updateCartCount();
    }


    /**
     * Acts only while the session's cart-updated flag is set. The flag is not cleared here, so
     * onResume still sees it. It refreshes badges and the cart page, updates the cart sync flag
     * for logged-in users when cart sync is on, and refreshes the header count.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            try {
                if (appSession.isCartUpdated()) {

                    if (currentFragment != null && currentFragment instanceof SearchFragment) {
                        refreshCartCount();
                    }
                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment3) {
                            updateToolbar(true, getString(R.string.config_shop_cart));
                        }
                        if (searchTabFragment instanceof ShoppingCartFragment) {
                            ((ShoppingCartFragment) searchTabFragment).onFragmentVisible(false);
                        }
                    }


                    Context context = MainMenuTypeThree.this.getApplicationContext();
                    Utility utility = Utility.getInstance(context);
                    // Only with cart sync enabled and a logged-in user: a cart_sync extra of false
                    // sets AppGlobals.CartSync.needsSync and true clears it. Without the extra the
                    // flag is left alone.
                    if (AppGlobals.CartSync.enabled && utility.IsUserLoggedIn()) {
                        Log.d("##cartSyncBroadcast..", "I m coming here1");
                        if (i != null && i.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here2");
                            boolean isSynced = i.getBooleanExtra("cart_sync", true);
                            if (!isSynced) {
                                AppGlobals.CartSync.needsSync = true;
                            } else {
                                AppGlobals.CartSync.needsSync = false;
                            }
                        }

                        // A source_screen extra refreshes a ShoppingCartFragment that is on
                        // screen.
                        if (i != null && i.hasExtra("source_screen")) {
                            if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                                Log.d("##morgan..", "I m coming here");
                                updateCurrentFragment();
                            }
                        }
                    }

                    if (showCartInHeader)
                        updateCartCount();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Refreshes the header count only when the cart really holds 0 items.
     */
    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                Log.d("##__test_sm", "Cart empty");
                if ((CartUtils.Companion.getItemCount(localCart)) == 0) {

                    if (showCartInHeader)
                        updateCartCount();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };


    /**
     * After a payment poll, refreshes tab badges for search, home and cart pages, the cart toolbar
     * for CartFragment3, the visible cart page and the header count. It also refreshes a cart
     * shown in the search tab when search is on top.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    refreshCartCount();
                }

                if (currentFragment != null && currentFragment instanceof CartFragment3) {
                    updateToolbar(true, getString(R.string.config_shop_cart));
                }

                if (currentFragment != null && currentFragment instanceof HomeFragment2) {
                    refreshCartCount();
                }

                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    refreshCartCount();
                    ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                }

                if (showCartInHeader)
                    updateCartCount();

                if (searchTabFragment != null && AppGlobals.appConfig.getMenuThemeModel() != null && AppGlobals.appConfig.getMenuThemeModel().isShow_search_on_top()) {
                    if (searchTabFragment instanceof ShoppingCartFragment) {
                        ((ShoppingCartFragment) searchTabFragment).onFragmentVisible(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ignored unless pull notifications are enabled. It then updates both notification tab badges
     * and rebinds the drawer rows, so their inbox badges read the new count.
     */
    private BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppGlobals.pullNotificationsEnabled) {
                updateTabBadge("31", null);
                updateTabBadge("27", null);
                if (drawerListView != null && drawerListView.getAdapter() != null)
                    drawerListView.getAdapter().notifyDataSetChanged();
            }
        }
    };


    /**
     * The data extra must be a serialized Map of strings; it is handed to handlePushData.
     */
    private BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null && data.hasExtra("data")) {

                Map<String, String> extras = (Map<String, String>) data.getSerializableExtra("data");
                handlePushData(extras);

            }

        }
    };


    /**
     * Opens favourites. When they are an in-app tab, that tab is selected. Otherwise a container
     * with id 6 opens with favourite set to true, titled with the tab's feature name or the
     * default favourite label. Errors are swallowed.
     */
    public void openWishlist() {
        try {
            String tag = "";
            boolean isExtenalFavourite = false;
            JSONObject item = FeatureRegistry.getTabFeature(getResources().getString(R.string.config_shop_fav));
            if (item != null) {
                String id = item.getString("app_feature_id");
                if (item.has("feature_name"))
                    tag = item.getString("feature_name");

                if (FeatureRegistry.isExternalFeature(id)) {
                    isExtenalFavourite = true;
                }
            }

            if (TextUtils.isEmpty(tag)) {
                tag = getString(R.string.label_favorite);
            }

            // A favourites feature that is not external but is missing from menuItems still falls
            // back to the container.
            if (!isExtenalFavourite) {
                int wishlistSection = getTabIndex(getResources().getString(R.string.config_shop_fav));
                if (wishlistSection != -1) {
                    selectTab(wishlistSection);
                } else {
                    isExtenalFavourite = true;
                }
            }

            if (isExtenalFavourite) {
                JSONObject featureObj = new JSONObject();
                featureObj.put("feature_name", tag);
                featureObj.put("container_id", "6");
                featureObj.put("favourite", true);

                Intent requiredIntent = new Intent(this, MainActivityContainer.class);
                requiredIntent.putExtra("feature_details", featureObj.toString());
                startActivity(requiredIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }

        } catch (Exception e) {

        }
    }


    public static MainMenuTypeThree getInstance() {

        return instance;
    }

    /**
     * Picks one action in priority order: feature_link, then webview, then deep_link_value. An
     * empty map does nothing.
     */
    private void handlePushData(Map<String, String> data) {
        try {
            if (data.size() > 0) {
                if (data.containsKey("feature_link") && !TextUtils.isEmpty(data.get("feature_link"))) {
                    openFeatureLink(data.get("feature_link"), null);
                } else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {
                    // The webview link opens in a web container flagged as a deep link, with a
                    // blank title.
                    JSONObject featureObj = new JSONObject();
                    featureObj.put("feature_name", " ");
                    featureObj.put("container_id", "4");
                    featureObj.put("is_deeplink", true);
                    JSONObject innerObj = new JSONObject();
                    innerObj.put("webview_url", data.get("webview"));
                    featureObj.put("elements_json", innerObj);
                    Intent requiredIntent = new Intent(this, MainActivityContainer.class);
                    requiredIntent.putExtra("feature_details", featureObj.toString());
                    startActivity(requiredIntent);
                } else {

                    handleDeepLinkValue(data.get("deep_link_value"));

                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Tries the link as a product path, then as a collection path, then hands it to
     * handleDeepLink. An empty value does nothing.
     */
    private void handleDeepLinkValue(String deep_link_value) {
        if (!TextUtils.isEmpty(deep_link_value)) {
            String value = FeatureRegistry.getPathValue(deep_link_value, "products");
            if (!TextUtils.isEmpty(value)) {
                //open product details

                Intent i = new Intent(this, ProductDetailsActivity.class);
                ProductModel model = new ProductModel();
                if (FeatureRegistry.isShopHost(this, deep_link_value)) {
                    model.setProductHandle(value);
                } else {
                    model.setProduct_id(value);
                }
                i.putExtra("TAG", model);
                i.putExtra("ID", 0);
                startActivity(i);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            value = FeatureRegistry.getPathValue(deep_link_value, "collections");
            if (!TextUtils.isEmpty(value)) {
                //open a collection activity
                Intent i = new Intent(this, ProductActivity.class);
                CategoryModel model = new CategoryModel();
                if (FeatureRegistry.isShopHost(this, deep_link_value)) {
                    model.setHandle(value);
                } else {
                    model.setCategory_id(value);
                }
                i.putExtra(getString(R.string.categorymodel), model);

                String collectionName = FeatureRegistry.getQueryValue(deep_link_value, "title");
                if (!TextUtils.isEmpty(collectionName))
                    i.putExtra(getString(R.string.title), collectionName);
                i.putExtra("ID", model.getCategory_id());
                startActivity(i);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            // Uri.parse returns a Uri for any non-null string, so whatever link is left always
            // reaches handleDeepLink.
            Uri targetURI = Uri.parse(deep_link_value);
            if (targetURI != null) {
                handleDeepLink(targetURI, deep_link_value);
                return;
            }


        }
    }


    /**
     * Reads a dynamic link from intent asynchronously. The first link of the process is stored in
     * AppGlobals.lastDynamicLink and handled. Later links are handled only when they differ from
     * the stored one. Open product detail and product list screens are finished before handling,
     * and failures are ignored.
     */
    private void checkFirebaseDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, (dynamicLinkData) -> {
                    Uri deepLink = null;
                    if (dynamicLinkData != null) {
                        deepLink = dynamicLinkData.getLink();
                    }
                    if (deepLink != null) {
                        if (TextUtils.isEmpty(AppGlobals.lastDynamicLink)) {
                            AppGlobals.lastDynamicLink = deepLink.toString();
                            if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                ProductDetailsActivity.getInstance().finish();
                            }
                            if (ProductActivity.isActive && ProductActivity.getInstance() != null) {
                                ProductActivity.getInstance().finish();
                            }
                            handleDeepLink(deepLink, "");
                        } else {
                            // if firebase deep link data matches...then ignore, or handle deep link
                            if (!AppGlobals.lastDynamicLink.equalsIgnoreCase(deepLink.toString())) {
                                // Clears the data of the current activity intent before handling a
                                // different link.
                                getIntent().setData(null);
                                if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                    ProductDetailsActivity.getInstance().finish();
                                }
                                if (ProductActivity.isActive && ProductActivity.getInstance() != null) {
                                    ProductActivity.getInstance().finish();
                                }
                                handleDeepLink(deepLink, "");
                            }
                        }
                    }

                })
                .addOnFailureListener(this, e -> {
                });

    }

    /**
     * Starts a second lookup on the activity's intent. The success callback reads the link without
     * acting on it, and failures are logged as warnings.
     */
    private void checkDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Routes a link by its path segments. A first segment home is skipped, recognised keywords set
     * subPath, and other segments become value, the last one winning. Example:
     * /products/blue-shirt gives subPath products and value blue-shirt. /account/orders/123 gives
     * subPath orders, since orders always replaces subPath, and value 123. Unmatched shapes go to
     * remote resolution. A link with no segments opens url in a custom tab when url is given.
     */
    public void handleDeepLink(Uri data, String url) {
        if (data != null) {
            try {
                boolean isHandled = false;

                // the language root check can never match while the languages JSON is empty
                if (!TextUtils.isEmpty(data.toString()) && AppGlobals.Language.enabled && AppGlobals.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppGlobals.appConfig.getSelectedLanguage().getCountry_code()) && AppGlobals.Language.enabled && !TextUtils.isEmpty("")) {

                    Utility utility = Utility.getInstance(this);


                    try {

                        JSONObject json = new JSONObject("");
                        if (!json.isNull("languages")) {
                            JSONArray languages = json.getJSONArray("languages");
                            if (languages.length() > 0) {
                                for (int i = 0; i < languages.length(); i++) {
                                    JSONObject country = languages.getJSONObject(i);
                                    if (country.has("value")) {
                                        String url1 = "https://" + utility.getShop_url() + "/" + country.getString("value") + "/";
                                        String url2 = "https://" + utility.getShop_url() + "/" + country.getString("value");
                                        if (url1.equals(data.toString()) || url2.equals(data.toString())) {
                                            //open app feature id..
                                            isHandled = true;

                                            try {
                                                JSONObject homeTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_home));
                                                String appFeatureId = homeTab.getString("app_feature_id");
                                                if (!TextUtils.isEmpty(appFeatureId)) {
                                                    openFeatureLink(appFeatureId, null);
                                                }
                                            } catch (Exception ex) {

                                            }
                                            break;
                                        }


                                    }

                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }

                if (!isHandled) {
                    Logger.log("Deeplinking", "Deeplinking url = " + data.toString());
                    List<String> params = data.getPathSegments();
                    String opion = data.getLastPathSegment();
                    String path = data.getPath();
                    String dataString = data.getQuery();
                    // Every query parameter, with its first value, goes to remote resolution along
                    // with the path and the title.
                    JSONObject queryData = queryParamsToJson(data);
                    String redirection = data.getQueryParameter("title");
                    if (params != null && params.size() > 0) {
                        String subPath = "";
                        String value = "";
                        for (int j = 0; j < params.size(); j++) {
                            if (j == 0 && params.get(j).contains("home"))
                                continue;

                            // Matching uses contains, so a segment such as mycart counts as the
                            // cart keyword.
                            if (params.get(j).contains("products")
                                    || params.get(j).contains("collections")
                                    || params.get(j).contains("pages")
                                    || params.get(j).contains("policies")
                                    || params.get(j).contains("account") || params.get(j).contains("cart")
                                    || params.get(j).contains("blogs") || params.get(j).contains("search")
                                    || params.get(j).contains("orders") || params.get(j).contains("wishlist")) {
                                if (!TextUtils.isEmpty(subPath) && !params.get(j).equals("orders")) {
                                    value = params.get(j);
                                } else {
                                    subPath = params.get(j);
                                    continue;
                                }
                            } else {
                                value = params.get(j);
                            }
                        }

                        // set when no screen in the app matched and the path must be resolved remotely
                        boolean needsLookup = false;
                        if (!TextUtils.isEmpty(subPath) && !TextUtils.isEmpty(value)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (subPath.contains("products")) {
                                Intent i = new Intent(this, ProductDetailsActivity.class);
                                ProductModel model = new ProductModel();

                                if (FeatureRegistry.isShopHost(this, data.getHost())) {
                                    model.setProductHandle(value);
                                } else {
                                    model.setProduct_id(value);
                                }
                                i.putExtra("TAG", model);
                                i.putExtra("ID", 0);
                                startActivity(i);
                                // Clearing the saved referrer URL keeps handleLaunchIntent from
                                // replaying the same deferred link on a later launch without data.
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                            } else if (subPath.contains("collections")) {
                                //open a collection activity
                                Intent i = new Intent(this, ProductActivity.class);
                                CategoryModel model = new CategoryModel();
                                if (FeatureRegistry.isShopHost(this, data.getHost())) {
                                    model.setHandle(value);
                                } else {
                                    model.setCategory_id(value);
                                }

                                i.putExtra(getString(R.string.categorymodel), model);
                                if (!TextUtils.isEmpty(redirection))
                                    i.putExtra(getString(R.string.title), redirection);
                                i.putExtra("ID", value);
                                startActivity(i);
                                editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                            } else if (subPath.contains("pages") || subPath.contains("blogs")) {

                                // Under pages or blogs, the full path picks the screen.
                                // search-results opens search with the query minus its q= prefix,
                                // or with the last segment when there is no query. orders opens
                                // order history, wishlist opens favourites, and anything else
                                // opens a page view.
                                if (!TextUtils.isEmpty(path) && path.contains("search-results")) {
                                    String searchKey = "";
                                    if (dataString != null) {
                                        searchKey = dataString.replaceAll("q=", "");
                                    } else {
                                        searchKey = opion;
                                    }
                                    JSONObject requiredFeature = new JSONObject();
                                    requiredFeature.put("feature_name", getString(R.string.tag_analytics_search));
                                    requiredFeature.put("container_id", "CONTAINER_SEARCH");
                                    requiredFeature.put("feature_name", getString(R.string.search));
                                    requiredFeature.put("search_key", searchKey);
                                    requiredFeature.put("is_deeplink", true);
                                    Intent requiredIntent = new Intent(this, MainActivityContainer.class);
                                    requiredIntent.putExtra("feature_details", requiredFeature.toString());
                                    startActivity(requiredIntent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
                                    // The orders screen version comes from the stored layout ids
                                    // for the my-orders screen. Version 1 uses the container and
                                    // anything else uses TrackOrderActivity.
                                    String keyValue = getString(R.string.tag_source_screen_my_orders);
                                    String layout_id = prefs.getString(keyValue + "layout_id", "0");
                                    String fallback_layout_id = prefs.getString(keyValue + "fallback_layout_id", "0");
                                    String version = AnalyticsTracker.INSTANCE.getLayoutVersion(layout_id, fallback_layout_id);
                                    if (version.equals("1")) {
                                        JSONObject featureObj = new JSONObject();
                                        featureObj.put("feature_name", getString(R.string.my_orders));
                                        featureObj.put("container_id", "CONTAINER_MY_ORDERS");
                                        Intent intent = new Intent(this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureObj.toString());
                                        startActivity(intent);
                                    } else {
                                        startActivity(new Intent(this, TrackOrderActivity.class));
                                    }
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
                                    openWishlist();
                                } else {
                                    openDeepLinkPage(data);
                                }
                            } else if (subPath.contains("policies")) {
                                openDeepLinkPage(data);
                            } else if (subPath.contains("account")) {
                                if (TextUtils.isEmpty(value)) {
                                    needsLookup = true;
                                } else if (value.equalsIgnoreCase("login")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        JSONObject homeTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_profile));
                                        String appFeatureId = homeTab.getString("app_feature_id");
                                        if (!TextUtils.isEmpty(appFeatureId)) {
                                            openFeatureLink(appFeatureId, null);
                                        }
                                    } else {
                                        if (!MyApplication.getInstance().openCustomLogin(MainMenuTypeThree.this)) {
                                            AnalyticsTracker.INSTANCE.trackLoginRedirect(this);
                                            Intent intent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                                            intent.putExtra("app_id", ErrorConstants.APP_ID);
                                            intent.putExtra("api_key", ErrorConstants.API_KEY);
                                            intent.putExtra("is_guest_login", false);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (value.equalsIgnoreCase("register")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        JSONObject homeTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_profile));
                                        String appFeatureId = homeTab.getString("app_feature_id");
                                        if (!TextUtils.isEmpty(appFeatureId)) {
                                            openFeatureLink(appFeatureId, null);
                                        }
                                    } else {
                                        startActivity(new Intent(MainMenuTypeThree.this, LoginRegisterActivity.class));
                                    }
                                } else if (value.equalsIgnoreCase("addresses")) {
                                    JSONObject homeTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_profile));
                                    String appFeatureId = homeTab.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(appFeatureId)) {
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("REDIRECT_TO", value);
                                        openFeatureLink(appFeatureId, bundle1);
                                    }

                                } else {
                                    needsLookup = true;
                                }
                            } else if (!TextUtils.isEmpty(subPath) && subPath.contains("wishlist")) {
                                openWishlist();
                            } else if (subPath.contains("orders")) {

                                String keyValue = getString(R.string.tag_source_screen_my_orders);
                                String layout_id = prefs.getString(keyValue + "layout_id", "0");
                                String fallback_layout_id = prefs.getString(keyValue + "fallback_layout_id", "0");
                                String version = AnalyticsTracker.INSTANCE.getLayoutVersion(layout_id, fallback_layout_id);
                                if (version.equals("1")) {
                                    JSONObject featureObj = new JSONObject();
                                    featureObj.put("feature_name", getString(R.string.my_orders));
                                    featureObj.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent intent = new Intent(this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureObj.toString());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(this, TrackOrderActivity.class);
                                    intent.putExtra("webview_url", data.toString());
                                    startActivity(intent);
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else {
                                needsLookup = true;
                            }
                        } else if (!TextUtils.isEmpty(subPath)) {
                            if (subPath.contains("cart")) {

                                JSONObject cartTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_cart));
                                if (cartTab != null) {
                                    String appFeatureId = cartTab.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(appFeatureId)) {
                                        openFeatureLink(appFeatureId, null);
                                    }

                                }
                            } else if (subPath.contains("account")) {
                                JSONObject profileTab = FeatureRegistry.getTabFeature(getString(R.string.config_shop_profile));
                                if (profileTab != null) {
                                    String appFeatureId = profileTab.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(appFeatureId)) {
                                        openFeatureLink(appFeatureId, null);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(subPath) && subPath.contains("wishlist")) {
                                openWishlist();
                            } else if (subPath.contains("orders")) {

                                String keyValue = getString(R.string.tag_source_screen_my_orders);
                                String layout_id = prefs.getString(keyValue + "layout_id", "0");
                                String fallback_layout_id = prefs.getString(keyValue + "fallback_layout_id", "0");
                                String version = AnalyticsTracker.INSTANCE.getLayoutVersion(layout_id, fallback_layout_id);
                                if (version.equals("1")) {
                                    JSONObject featureObj = new JSONObject();
                                    featureObj.put("feature_name", getString(R.string.my_orders));
                                    featureObj.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent intent = new Intent(this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureObj.toString());
                                    startActivity(intent);
                                } else if (version.equals("2")) {
                                    JSONObject featureObj = new JSONObject();
                                    featureObj.put("feature_name", getString(R.string.my_orders));
                                    featureObj.put("container_id", "CONTAINER_MY_ORDERS");
                                    featureObj.put("layout_id", prefs.getString(keyValue + "layout_id", "0"));
                                    Intent requiredIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    requiredIntent.putExtra("feature_details", featureObj.toString());
                                    startActivity(requiredIntent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    startActivity(new Intent(this, TrackOrderActivity.class));
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else if (!TextUtils.isEmpty(subPath) && (subPath.equalsIgnoreCase("search")
                                    || subPath.equalsIgnoreCase("search-results"))) {
                                /*
                                 * Handling deep link 'https://<appurl>/search?q=head&options%5Bprefix%5D=exact'
                                 * The path segments in the URL is 'search' -> next == 'https://<shop>/search/head?options[prefix]=exact'
                                 */
                                String searchKey = null;
                                // Example: path /search with query q=shoes gives searchKey shoes.
                                // With no query and a last segment of search, the key stays null.
                                if (dataString != null) {
                                    searchKey = dataString.replaceAll("q=", "");
                                } else if (!opion.equalsIgnoreCase("search")) {
                                    searchKey = opion;
                                }
                                JSONObject requiredFeature = new JSONObject();
                                requiredFeature.put("feature_name", getString(R.string.tag_analytics_search));
                                requiredFeature.put("container_id", "CONTAINER_SEARCH");
                                requiredFeature.put("feature_name", getString(R.string.search));
                                requiredFeature.put("search_key", searchKey);
                                requiredFeature.put("is_deeplink", true);
                                Intent requiredIntent = new Intent(this, MainActivityContainer.class);
                                requiredIntent.putExtra("feature_details", requiredFeature.toString());
                                startActivity(requiredIntent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else {
                                needsLookup = true;
                            }
                        } else {
                            needsLookup = true;
                        }

                        // Remote resolution runs asynchronously. A non-null result is taken as an
                        // app feature id and opened, and failures are ignored.
                        if (needsLookup) {
                            appHelper.resolveDeepLink(this, path, queryData, redirection, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object object) {
                                    if (object != null) {
                                        String appFeatureId = String.valueOf(object);
                                        openFeatureLink(appFeatureId, null);
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object message) {
                                }
                            });
                        }
                    } else if (!TextUtils.isEmpty(url)) {
                        Uri currentQualityUri = Uri.parse(url);
                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        builder.setToolbarColor(FeatureRegistry.getThemeColor());
                        builder.setShowTitle(true);
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                        builder.addDefaultShareMenuItem();

                        builder.build().launchUrl(this, currentQualityUri);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Links on the shop's host open inside the app in a web container flagged as a deep link.
     * Other hosts open in a custom tab with the theme colour.
     */
    private void openDeepLinkPage(Uri data) throws Exception {
        if (FeatureRegistry.isShopHost(this, data.getHost())) {
            JSONObject featureObj = new JSONObject();
            featureObj.put("feature_name", " ");
            featureObj.put("container_id", "4");
            featureObj.put("app_details", appHelper.getAppDetails(this));
            featureObj.put("is_deeplink", true);
            JSONObject innerObj = new JSONObject();
            innerObj.put("webview_url", data.toString());
            featureObj.put("elements_json", innerObj);
            Intent requiredIntent = new Intent(this, MainActivityContainer.class);
            requiredIntent.putExtra("feature_details", featureObj.toString());
            startActivity(requiredIntent);
        } else {
            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            builder.setToolbarColor(FeatureRegistry.getThemeColor());
            builder.setShowTitle(true);
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
            builder.addDefaultShareMenuItem();

            builder.build().launchUrl(this, data);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    @Override
    public void onBundleEvent(String tag, Bundle data) {
    }

    @Override
    public void onScreenRefresh() {
    }

}
