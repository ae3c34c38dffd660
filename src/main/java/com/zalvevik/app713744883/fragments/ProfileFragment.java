/*
 * Builds and runs the account screen. It shows the signed-in customer's name and email, and
 * enables or greys out the orders and address rows by login state. It renders server-configured
 * profile rows and web-based integration panels, and handles login, logout, password change and
 * the action confirmed in the bottom dialog. Service work goes out through dispatchRequest as
 * numbered requests carrying a Messenger, and replies come back to MessageHandler, which routes
 * each code to a handle…Result method that updates the views. loadAccountConfig fetches the
 * account config with RxJava, fills the integration list and profile rows, then re-requests login
 * status. Three receivers registered in onCreateView and removed in onDestroy refresh badges,
 * login state and config when broadcasts arrive, and the JsBridge inner class lets integration
 * pages open screens, post requests or share text.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.activities.TrackOrderActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.clevertap.android.sdk.CTInboxListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.checkout.PasswordUpdateRequest;
import ecommerce.plobalapps.shopify.checkout.api.ApiRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.callbacks.SuccessCallback;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.PreferenceHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The class is both the listener for the bottom dialog's confirm action (onAction) and the inbox
 * listener registered in initViews. Views are looked up once in initViews and kept in fields so
 * the asynchronous reply handlers can reach them later.
 */
@SuppressWarnings("All")
public class ProfileFragment extends BaseFragment implements BottomDialogFragment.OnActionListener, CTInboxListener {

    /**
     * Holds the web integration panels positioned below_profile; renderIntegrations empties and
     * refills it, and a failed bridge request in JsBridge hides it as a whole.
     */
    private LinearLayout integrationsContainer;
    private TextView editProfileButton;
    private TextView changePasswordButton;
    private LinearLayout editProfileLayout;
    /**
     * Created on the first openAddresses call and reused afterwards, so the same sheet instance is
     * checked before being shown again.
     */
    private AddressSelectionFragment addressSheet;
    /**
     * Kept from onCreateView, together with the inflater, because renderIntegrations and
     * renderProfileItems inflate rows later, once the asynchronous config reply arrives.
     */
    private View rootView = null;
    private LayoutInflater inflater = null;
    /**
     * Holds one row per shown profile feature; rows built from stored feature data carry that JSON
     * as a string tag, which notificationReceiver parses back to find the rows whose badges it
     * updates.
     */
    private LinearLayout featuresContainer;
    /**
     * Overlay shown while the request sent by onAction runs; handleLogoutResult and
     * handleSessionResult hide it again.
     */
    private FrameLayout loaderContainer;
    /**
     * Reply channel passed to the service with every request; it wraps MessageHandler, which is
     * created in initViews on the main thread, so every reply is handled on that thread.
     */
    private Messenger messenger;
    /**
     * The hosting activity cast in initViews, so the host must implement FragmentCommunication or
     * onCreateView throws a ClassCastException.
     */
    private FragmentCommunication hostCallback;
    private RelativeLayout addressLayout;
    private RelativeLayout myOrderLayout;
    private RelativeLayout favoritesLayout;
    private TextView userNameView;
    private TextView userEmailView;
    private Button loginButton;
    private TextView deleteAccountView;
    /**
     * True when the host activity's simple class name equals MainActivityContainer;
     * openFeatureScreen then starts a new container activity instead of asking the host to switch
     * features.
     */
    private boolean hostedInContainer;
    private ArrayList<WishListItem> wishListItems = null;
    /**
     * Filled from the account config's object1; it stays null until the first config reply, and
     * isIntegrationUrl returns false while it is null.
     */
    private ArrayList<IntegrationsModel> integrations;
    private PAEventLogger eventLogger;
    private AppInfoHelper appInfo;
    /**
     * The last customer parsed from a successful customer-details reply in handleCustomerResult.
     */
    private Customer customer;
    /**
     * True while a logout or session-expired dialog is open, so access-denied replies from the
     * customer and order requests do not stack a second dialog on top; the dialog's buttons clear
     * it.
     */
    private boolean logoutPending = false;
    private boolean loadEnabled = true;
    private ErrorSpan errorSpan;
    /**
     * Set while a password request is in flight; the submit handler will not start another until
     * onTaskCompleted or onTaskFailed clears it.
     */
    private boolean passwordUpdating = false;
    /**
     * The most recent change-password sheet, kept so the success callback in updatePassword can
     * dismiss it.
     */
    private BottomSheetDialog passwordDialog;
    private boolean inAppUpdateSuppressed = false;

    /**
     * Inflates the layout, then initViews wires listeners and starts the config load. appInfo and
     * eventLogger are assigned after initViews, but they are read only in click handlers and
     * asynchronous callbacks, which run later on the main thread. The three receivers registered
     * here are unregistered in onDestroy, so both lists must change together. userUpdateReceiver
     * uses the activity's own registration, and the other two use LocalBroadcastManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile_35, container, false);
        initViews();
        eventLogger = PAEventLogger.getInstance(activity);
        appInfo = AppInfoHelper.getInstance();
        errorSpan = new ErrorSpan(AppData.typeface);

        // Decides how openFeatureScreen navigates; only the simple class name is compared, not the
        // class itself.
        if (activity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName()))
            hostedInContainer = true;

        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        activity.registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(profileContentReceiver, new IntentFilter("profile_page_content_update_broadcast"));
        // Arguments can ask the screen to open the address sheet as soon as it appears; see
        // handleRedirect.
        handleRedirect(getArguments());
        appUtils.trackScreen(getString(R.string.tag_analytics_my_profile), activity);
        return rootView;
    }

    /**
     * Reveals the update banner when the stored latest_app_version is greater than 118, the same
     * number this class sends as the Version-No header. A missing preference reads as 0, so the
     * banner stays hidden, for example. The getView check covers calls made before the view
     * exists, and the early return honours inAppUpdateSuppressed.
     */
    private void showInAppUpdate() {
        if (inAppUpdateSuppressed)
            return;
        if (PreferenceHelper.getInstance().getLong(activity, activity.getPackageName(), "latest_app_version", 0) > 118L && getView() != null) {
            InAppUpdateDialogView inAppUpdateDialogView = getView().findViewById(R.id.inappView);
            inAppUpdateDialogView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when REDIRECT_TO equals addresses (ignoring case), the user is logged in and
     * SDKUtility holds a customer. Online it opens the address sheet, and offline it shows the
     * no-internet message; the Address Viewed event is logged in both cases. A null bundle or any
     * other value does nothing.
     */
    public void handleRedirect(Bundle data) {

        if (data != null) {
            if (data.containsKey("REDIRECT_TO")) {
                if (data.getString("REDIRECT_TO").equalsIgnoreCase("addresses")) {
                    if (Utility.getInstance(activity.getApplicationContext()).IsUserLoggedIn()) {
                        if (SDKUtility.getCustomer() != null) {
                            if (networkChecker.isConnected()) {
                                openAddresses();
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                            trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                        }
                    }

                }
            }
        }
    }

    /**
     * Looks up the views, attaches every click listener and ends by calling loadAccountConfig,
     * whose reply later fills the integration and feature rows. The Messenger is created here on
     * the main thread, so its Handler is bound to the main looper and service replies can update
     * views directly.
     */
    private void initViews() {
        AppLogger.log("ProPg-initComponents");
        hostCallback = (FragmentCommunication) activity;
        // MessageHandler uses the no-argument Handler constructor, which binds it to the looper of
        // the thread running this line.
        messenger = new Messenger(new MessageHandler());
        loaderContainer = rootView.findViewById(R.id.loaderCnt);
        addressLayout = rootView.findViewById(R.id.profile_35_address_relativeLayout);
        myOrderLayout = rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favoritesLayout = rootView.findViewById(R.id.profile_35_fav_relativeLayout);
        userNameView = rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = rootView.findViewById(R.id.profile_35_user_email);
        integrationsContainer = rootView.findViewById(R.id.profile_top_integrations);
        featuresContainer = rootView.findViewById(R.id.profile_35_features_integrations);
        editProfileLayout = rootView.findViewById(R.id.layout_edit_profile);
        editProfileButton = rootView.findViewById(R.id.btn_edit_profile);
        changePasswordButton = rootView.findViewById(R.id.btn_change_password);
        // Opens the edit-profile container (container_id edit_profile_info) in a new
        // MainActivityContainer; onActivityResult builds the same payload after a login that added
        // a phone number.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", getString(R.string.edit_profile));
                    jsonObject.put("container_id", "edit_profile_info");
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePasswordDialog();
            }
        });

        loginButton = rootView.findViewById(R.id.profile_35_login_button);
        deleteAccountView = rootView.findViewById(R.id.btn_delete_account);
        // The button's text is its state: when it reads the login title, a tap starts login, and
        // otherwise it offers logout. handleLoginStatusResult, handleSessionResult and
        // onActivityResult set that text, so changing either string resource changes what a tap
        // does.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Haptic feedback is used here from API M, while the dialog buttons and the
                // verification path use it only from API R.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    performHaptic(v, 16);
                }
                if (loginButton.getText().toString().equals(getString(R.string.title_login))) {
                    AppLogger.log("ProPg-btn_myprofile_login-setOnClickListener");
                    // When openCustomLogin returns true, a custom login screen replaces
                    // LoginActivity. Otherwise LoginActivity starts under request code 201, which
                    // onActivityResult handles.
                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        intent.putExtra("is_guest_login", false);
                        startActivityForResult(intent, 201);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                } else {
                    AppLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                    // When the cart is set to clear on logout, the message warns about that; both
                    // calls pass true, so the dialog gets a Cancel button and can be dismissed.
                    if (AppData.CartSettings.clearOnLogout) {
                        showLogoutDialog(getString(R.string.dialog_logout_message_with_cart_clear_message), true);
                    } else {
                        showLogoutDialog(getString(R.string.dialog_logout_message), true);
                    }

                }
            }
        });
        // Shows BottomDialogFragment as a child fragment; confirming it calls back into onAction
        // on this fragment.
        deleteAccountView.setOnClickListener(v -> showVerificationDialog(v));

        // Registers this fragment as the inbox listener and starts the inbox. Both listener
        // callbacks below are empty, so the inbox counts on feature rows are read from CartManager
        // when rows are rendered or refreshed.
        com.clevertap.android.sdk.CleverTapAPI cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance((Context) activity);
        if (cleverTapApi != null) {
            cleverTapApi.setCTNotificationInboxListener(this);
            cleverTapApi.initializeInbox();
        }

        // Starts the favorites container (container_id 6 with favourite true) and also tells the
        // host to switch to its favourite tab. Any exception is reported through ErrorReportTask
        // rather than thrown.
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppLogger.log("ProPg-favRelativeLayout-setOnClickListener");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", activity.getString(R.string.label_favorite));
                    jsonObject.put("container_id", "6");
                    jsonObject.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    hostCallback.onFeatureSelected(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Favorites Viewed");
                    trackEventWithSource(activity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
        // Navigation depends on the layout id stored for the orders screen. A stored 2 is used as
        // it is; any other value, including the default 0, is resolved by
        // AnalyticsTracker.getLayoutVersion together with the stored fallback id. A resolved 1
        // opens the orders container with 1, a resolved 2 opens it with the raw stored id, and
        // anything else opens TrackOrderActivity. Both events are logged even if navigation
        // throws; offline, only a message is shown.
        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-myOrderRelativeLayout-setOnClickListener");
                if (networkChecker.isConnected()) {
                    try {
                        String layout_id = sharedPreferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                        String fallback_layout_id = sharedPreferences.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                        // Example: a stored 2 skips resolution and opens the container with
                        // layout_id 2. A stored 0 with fallback 1 goes to whatever
                        // getLayoutVersion returns for that pair.
                        if (!layout_id.equals("2"))
                            layout_id = AnalyticsTracker.INSTANCE.getLayoutVersion(layout_id, fallback_layout_id);
                        if (layout_id.equals("1")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("feature_name", getString(R.string.my_orders));
                            jsonObject.put("container_id", "CONTAINER_MY_ORDERS");
                            jsonObject.put("layout_id", layout_id);
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", jsonObject.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (layout_id.equals("2")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("feature_name", getString(R.string.my_orders));
                            jsonObject.put("container_id", "CONTAINER_MY_ORDERS");
                            jsonObject.put("layout_id", sharedPreferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", jsonObject.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                    }
                    trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "My Orders Viewed");
                    trackEventWithSource(activity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        });

        // Offline taps show a message but still log both address events, just as online taps do.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.log("ProPg-myAddressRelativeLayout-setOnClickListener");
                if (networkChecker.isConnected()) {
                    openAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                trackEventWithSource(activity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });

        // This row opens the settings container, passing the app details and an empty
        // elements_json object.
        RelativeLayout featuresContainer2 = rootView.findViewById(R.id.profile_35_notification_relativeLayout);
        featuresContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", getString(R.string.settings));
                    jsonObject.put("container_id", "CONTAINER_SETTINGS");
                    jsonObject.put("app_details", appInfo.getAppDetails(activity));
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject.put("elements_json", jsonObject2);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }
        });
        // Config is requested every time the view is created; profileContentReceiver repeats the
        // call when the content broadcast arrives.
        loadAccountConfig();
    }

    /**
     * Shows the dialog whose confirmation reaches onAction; haptic feedback here needs API R.
     */
    private void showVerificationDialog(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            performHaptic(view, 16);
        }
        BottomDialogFragment.Companion.newInstance().show(getChildFragmentManager(), BottomDialogFragment.class.getSimpleName());
    }


    /**
     * Reuses one sheet and shows it only when it is neither added nor visible, so repeated taps do
     * not add it twice. The arguments are reset each time with source_screen user_profile_page_35.
     */
    public void openAddresses() {
        if (addressSheet == null)
            addressSheet = new AddressSelectionFragment();
        if (!addressSheet.isAdded() && !addressSheet.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", "user_profile_page_35");
            addressSheet.setArguments(bundle);
            addressSheet.showDialog(activity.getSupportFragmentManager(), addressSheet.getTag());
        }
    }

    /**
     * Sends one event whose only attribute maps the source-screen key to screenName; any failure
     * is reported through ErrorReportTask instead of being thrown.
     */
    private void trackEvent(String screenName, String eventName) {
        try {
            LinkedHashMap<String, Object> customAttributes = new LinkedHashMap<>();
            customAttributes.put(getString(R.string.tag_analytics_macro_source_screen), screenName);
            appUtils.trackEvent(eventName, customAttributes);

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs the same event twice: once through logEvent with a Bundle and once through trackEvent
     * with a map, each holding source mapped to screenName. renderProfileItems calls it with the
     * app feature id as source and the row title as the event name.
     */
    private void trackEventWithSource(String screenName, String eventName) {
        try {
            Bundle customAttributes = new Bundle();
            customAttributes.putString("source", screenName);
            appUtils.logEvent(eventName, customAttributes);

            Map<String, Object> firebaseAttributes = new HashMap<>();
            firebaseAttributes.put("source", screenName);
            appUtils.trackEvent(eventName, firebaseAttributes);

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Request 201 comes from the login screen: an extra login equal to 10 switches the screen to
     * the logged-in state, and a phone_number extra may then send the user on to edit profile.
     * Request 301 comes from the in-app container opened by JsBridge and only re-renders
     * integrations. Any other code, such as 202 from the register screen, returns without work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean phoneNumberAdded = false;
        try {
            AppLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    // A null result intent leaves the screen unchanged; later onResume still
                    // re-requests the login status.
                    if (data == null)
                        return;
                    // These updates are local and immediate; requestLoginStatus then asks the
                    // service, so handleLoginStatusResult can fill in the name and email.
                    if (data.getIntExtra("login", 0) == 10) {
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountView.setEnabled(true);
                        renderIntegrations();
                        requestLoginStatus();
                    }
                    // Without the phone_number extra nothing more happens. With it,
                    // phoneNumberAdded carries the flag past the switch to the second block.
                    if (!data.hasExtra("phone_number")) {
                        return;
                    }
                    phoneNumberAdded = data.getBooleanExtra("phone_number", false);
                    break;

                case 301:
                    renderIntegrations();
                    return;

                default:
                    return;
            }
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
            return;
        }
        try {
            // Opens edit profile only when a phone number was added and AnalyticsTracker still
            // reports the profile as incomplete; errors here are swallowed.
            if (phoneNumberAdded && !AnalyticsTracker.INSTANCE.isCustomerProfileComplete(activity)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name", getString(R.string.edit_profile));
                jsonObject.put("container_id", "edit_profile_info");
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the integration panels from integrations. Only entries of type webview get a view,
     * and only those positioned below_profile are added, so other types or positions render
     * nothing. While integrations is still null, size() throws and the catch leaves the container
     * empty. The method runs after config, customer details, login and logout, so it must always
     * start by clearing the container.
     */
    public void renderIntegrations() {
        integrationsContainer.removeAllViews();
        try {

            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integration = integrations.get(i);
                View integrationView = null;
                switch (integration.getType()) {
                    case "webview":
                        // Each panel gets its own WebView with JavaScript and DOM storage on and a
                        // JsBridge exposed as AndroidBridge, so page scripts can call openURLNew,
                        // redirectTo and shareData.
                        integrationView = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar = integrationView.findViewById(R.id.webview_1_progressBar);
                        integrationsContainer.setPadding(0, 20, 0, 0);
                        final DotProgressBar progress = progressBar;
                        final WebView webView = integrationView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        JsBridge jsBridge = new JsBridge(getContext());
                        webView.addJavascriptInterface(jsBridge, "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);
                        JSONObject headers = new JSONObject();
                        JSONObject param = new JSONObject();
                        // The request body is json_data: the customer details plus the shop
                        // domain, the integration label, the integration id and
                        // get_customer_details set to 1. It is posted to the integration's value
                        // URL with the Version-No header.
                        JSONObject data = appInfo.getCustomerDetails((Context) activity, (AddressModel) null);
                        data.put("shop", AppData.appConfig.getMyshopify_domain());
                        data.put("integration", integration.getLabel());
                        data.put("info", integration.getId());
                        data.put("get_customer_details", 1);
                        param.put("json_data", data);
                        try {
                            headers.put("Version-No", String.valueOf(118L));
                        } catch (Exception e) {
                        }

                        // The HTML reply is loaded with the integration URL as base URL, so
                        // relative references resolve against it. An empty reply leaves the
                        // progress bar showing, while an error hides both the bar and the WebView.
                        // observeOn delivers onNext and onError on the main thread, where the
                        // views may be touched.
                        new ApiRequest(integration.getValue(), param, headers).getObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        String str = (String) o;
                                        loadHtml(str);

                                    }

                                    public void loadHtml(String html) {
                                        if (!TextUtils.isEmpty(html)) {
                                            progress.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            webView.loadDataWithBaseURL(integration.getValue(), html, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progress.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                }

                if (integrationView != null) {
                    // The tag holds the model object itself, unlike feature rows, whose tag is a
                    // JSON string.
                    integrationView.setTag(integration);

                    // Positions other than below_profile have no case, so such views are built and
                    // requested but never added.
                    switch (integration.getPosition()) {
                        case "below_profile":
                            integrationsContainer.addView(integrationView);
                            break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Sets logoutPending before showing, so reply handlers do not open a second dialog. With
     * shouldCancell false, the dialog ignores back and outside touches and has no Cancel button,
     * so the flag stays set until OK. With true, it becomes cancelable and Cancel clears the flag.
     */
    private void showLogoutDialog(String message, boolean shouldCancell) {
        logoutPending = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips all work if the fragment was detached while the dialog was open.
                if (isAdded()) {
                    logoutPending = false;
                    AppLogger.log("ProPg-logout-setOnClickListener");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        performHaptic(getView(), 16);
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    // Request 23 ends the session, and its reply goes to handleSessionResult. When
                    // the app's first launch screen is the login screen, a non-preview app also
                    // finishes this activity and restarts from SplashActivity.
                    dispatchRequest(23, bundle);
                    if (AppData.launchScreens.size() > 0 && AppData.launchScreens.get(0).getId().equals("loginscreen")) {
                        if (!AppData.appConfig.is_preview_app()) {
                            activity.finish();
                            Intent intent = new Intent(activity, SplashActivity.class);
                            startActivity(intent);
                        }

                    }
                    dialog.dismiss();
                }
            }
        });

        if (shouldCancell) {
            dialogBuilder.setCancelable(true);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        performHaptic(getView(), 16);
                    logoutPending = false;
                    dialog.dismiss();
                }
            });
        }
        dialogBuilder.create().show();
    }

    /**
     * Handles the reply to request 23 and always hides the loader first. On success it tells the
     * host the session changed. If the reply lacks the logged-in flag or has it false, it logs the
     * user out of Intercom and registers an anonymous user (except in preview apps). It then gives
     * every row the logged-out look and re-renders integrations. A failed reply changes nothing
     * else.
     */
    private void handleSessionResult(Message msg) {
        try {
            loaderContainer.setVisibility(View.INVISIBLE);
            Bundle result = msg.getData();
            if (result.getBoolean("REQUEST_STATUS")) {
                hostCallback.onSessionChanged();
                if (!result.containsKey(getString(R.string.is_user_loged_in))
                        || !result.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (!AppData.appConfig.is_preview_app()) {
                            Intercom.client().logout();
                            Intercom.client().registerUnidentifiedUser();
                        }
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountView.setEnabled(false);
                    // Alpha 0.3 together with disabled and non-clickable marks a row as
                    // unavailable; handleLoginStatusResult restores alpha 1 and both flags on
                    // login.
                    myOrderLayout.setAlpha(0.3f);
                    myOrderLayout.setEnabled(false);
                    myOrderLayout.setClickable(false);
                    addressLayout.setAlpha(0.3f);
                    addressLayout.setEnabled(false);
                    addressLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                  renderIntegrations();
                } else {
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountView.setEnabled(true);
                }
            }
        } catch (Exception e) {
            if (isAdded())
                new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends request 8 tagged with the logged-in key; handleLoginStatusResult acts only on replies
     * carrying that same tag. Nothing is sent while the fragment is detached, because getString
     * needs an attached fragment.
     */
    public void requestLoginStatus() {
        try {
            if (isAdded()) {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.is_user_loged_in));
                dispatchRequest(8, data);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Login state is re-requested on every resume, so returning from login, register or other
     * screens refreshes the header; the update banner check runs after super.onResume.
     */
    @Override
    public void onResume() {
        AppLogger.log("ProPg-onResume");
        requestLoginStatus();
        super.onResume();
        showInAppUpdate();
    }

    /**
     * Handles the reply to request 62 sent by onAction. It asks the service to clear the cart (9)
     * and the list (10), wipes the local CartManager store, shows the reply's message as a toast
     * and hides the loader.
     */
    private void handleLogoutResult(Message msg) {
        Bundle data = msg.getData();
        String errorMessage = data.getString("message");
        requestCartClear();
        requestClearList();
        CartManager.getStore(activity).clearAll();
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        loaderContainer.setVisibility(View.GONE);
    }

    /**
     * Request 10 has no case in MessageHandler, so its reply causes no change on this screen.
     */
    private void requestClearList() {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        dispatchRequest(10, data);
    }

    /**
     * Marks the clear as not coming from buy-now; MessageHandler turns the reply (9) into a local
     * cart_update_broadcast.
     */
    private void requestCartClear() {

        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        data.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        dispatchRequest(9, data);
    }

    /**
     * Handles reply 49; everything is skipped if the fragment is detached. A successful reply with
     * a TAG and a customer JSON string is parsed with Gson, stored in customer and shown: first
     * and last name joined by a space, or whichever one is present. The email view is hidden when
     * the email is empty. A failed reply whose message equals the access-denied text opens a
     * non-cancelable session-expired dialog, unless one is already pending.
     */
    private void handleCustomerResult(Message msg) {
        Bundle result = msg.getData();
        boolean requestStatus = result.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (requestStatus) {
                if (result.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String obString = result.getString(getString(R.string.customer_details));
                    if (obString != null) {
                        Customer customer = gson.fromJson(obString, Customer.class);
                        this.customer = customer;
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            userNameView.setText(customer.firstName);
                        }
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            } else
                                userNameView.setText(customer.lastName);
                        }
                        // Emails on the store domain are shortened by removing the domain text and
                        // then every @ sign, so an address made of a name, an @ and the shop
                        // domain shows as just the name. Other addresses show in full.
                        if(!TextUtils.isEmpty(customer.email)){
                            String email = customer.email;
                            if(email.contains(AppData.appConfig.getMyshopify_domain())){
                                email = email.replace(AppData.appConfig.getMyshopify_domain(), "");
                                email = email.replace("@","");
                            }
                            userEmailView.setText(email);
                        }
                        else    userEmailView.setVisibility(View.GONE);
                        renderIntegrations();
                    }

                }
            } else {
                String errorMessage = result.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(errorMessage)) {
                    if (errorMessage.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!logoutPending) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }

                    }
                }
            }
        }
    }

    /**
     * Handles reply 48. On failure with the access-denied message, it opens the non-cancelable
     * session-expired dialog unless one is pending, just as handleCustomerResult does. Exceptions
     * are reported only while the fragment is attached.
     */
    private void handleOrderHistoryResult(Message msg) {
        try {
            Bundle result = msg.getData();
            boolean requestStatus = result.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (requestStatus) {
                    if (result.containsKey("TAG")) {
                        ArrayList orderModels = (ArrayList) result.getSerializable(getResources().getString(R.string.order_history));
                    }
                } else {
                    String errorMessage = result.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (errorMessage.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!logoutPending) {
                                showLogoutDialog(getString(R.string.session_expire), false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded())
                new ErrorReportTask(getActivity(), e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles reply 8 when its TAG matches the logged-in key. When logged in, it enables the
     * orders and address rows, shows the name and edit area, and sets the button to logout. It
     * then fills the name and email from cached customer JSON and requests fresh customer details
     * (49) and the order list (48). When logged out, it greys the rows, puts the login prompt in
     * the email view and sets the button to login.
     */
    private void handleLoginStatusResult(Message msg) {
        try {
            Bundle result = msg.getData();
            boolean requestStatus = result.getBoolean("REQUEST_STATUS");
            if (result.containsKey("TAG")) {
                if (result.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (result.getBoolean(getString(R.string.is_user_loged_in))) {
                        userNameView.setVisibility(View.VISIBLE);
                        editProfileLayout.setVisibility(View.VISIBLE);
                        myOrderLayout.setAlpha(1f);
                        myOrderLayout.setEnabled(true);
                        myOrderLayout.setClickable(true);
                        addressLayout.setAlpha(1f);
                        addressLayout.setEnabled(true);
                        addressLayout.setClickable(true);
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountView.setEnabled(true);
                        Utility utility = Utility.getInstance(getContext());
                        // The cached copy gives the header text at once, before reply 49 replaces
                        // it; an empty value means nothing is cached, and the views keep their
                        // current text.
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
                        String customer = sharedPref.getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customer)) {
                            Gson gson = new Gson();
                            Customer customer1 = gson.fromJson(customer, Customer.class);
                            if (!TextUtils.isEmpty(customer1.firstName)) {
                                userNameView.setText(customer1.firstName);
                            }
                            if (!TextUtils.isEmpty(customer1.lastName)) {
                                if (!TextUtils.isEmpty(customer1.firstName)) {
                                    userNameView.setText(customer1.firstName + " " + customer1.lastName);
                                } else
                                    userNameView.setText(customer1.lastName);
                            }
                            if(!TextUtils.isEmpty(customer1.email)){
                                String email = customer1.email;
                                if(email.contains(AppData.appConfig.getMyshopify_domain())){
                                    email = email.replace(AppData.appConfig.getMyshopify_domain(), "");
                                    email = email.replace("@","");
                                }
                                userEmailView.setText(email);

                            }
                            else    userEmailView.setVisibility(View.GONE);
                        }
                        // Both requests go out back to back, but their replies arrive
                        // independently through MessageHandler, in whatever order the service
                        // answers.
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.customer_details));
                        dispatchRequest(49, data);
                         data = new Bundle();
                        data.putString("TAG", getString(R.string.order_list));
                        dispatchRequest(48, data);


                    } else {
                        myOrderLayout.setAlpha(0.3f);
                        myOrderLayout.setEnabled(false);
                        myOrderLayout.setClickable(false);
                        addressLayout.setAlpha(0.3f);
                        addressLayout.setEnabled(false);
                        addressLayout.setClickable(false);
                        userEmailView.setVisibility(View.VISIBLE);
                        userEmailView.setText(getString(R.string.myprofile_login));
                        loginButton.setVisibility(View.VISIBLE);
                        userNameView.setVisibility(View.GONE);
                        editProfileLayout.setVisibility(View.GONE);
                        loginButton.setText(getString(R.string.title_login));
                        deleteAccountView.setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reloads the account config when profile_page_content_update_broadcast arrives through
     * LocalBroadcastManager, which rebuilds the feature rows and integrations.
     */
    BroadcastReceiver profileContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadAccountConfig();
        }
    };

    /**
     * Registered on the activity rather than LocalBroadcastManager, so it hears
     * user_update_broadcast sent with Context.sendBroadcast; it re-requests the login status.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestLoginStatus();
        }
    };

    // message handler
    private class MessageHandler extends Handler {
        /**
         * Routes service replies by message.what; each case matches a code this class sends
         * through dispatchRequest. Code 9 only broadcasts cart_update_broadcast locally, and codes
         * without a case are ignored.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 8:
                    handleLoginStatusResult(message);
                    break;
                case 9:
                    Intent intent = new Intent("cart_update_broadcast");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    break;
                case 23:
                    handleSessionResult(message);
                    break;
                case 62:
                    handleLogoutResult(message);
                    break;
                case 48:
                    handleOrderHistoryResult(message);
                    break;
                case 49:
                    handleCustomerResult(message);
                    break;
            }
        }
    }

    /**
     * Sends the request through the hosting BaseActivity, with this fragment's Messenger as the
     * reply target. When the fragment is detached, the request is dropped silently; the cast
     * requires the host to extend BaseActivity.
     */
    public void dispatchRequest(int requestCode, Bundle data) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(requestCode, data, messenger);
        }
    }

    /**
     * Fetches the account config on the io scheduler and handles the result on the main thread.
     * When present, object1 becomes the integration list and object3 the array of profile rows.
     * The login status is then re-requested, so the new rows match it. Errors, and replies
     * arriving after detachment, leave the screen as it was.
     */
    private void loadAccountConfig() {
        new GetConfigHandler(activity.getApplicationContext(), "account", new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (isAdded()) {
                                // Each part is optional; a config that lacks object1 keeps the
                                // previous integration list.
                                if (configModel.object1 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object1;
                                    renderIntegrations();
                                }
                                if (configModel.object3 != null) {
                                    JSONArray profileFeatures = (JSONArray) configModel.object3;
                                    renderProfileItems(profileFeatures);
                                }
                                requestLoginStatus();
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
    }


    /**
     * Rebuilds one row for each feature whose show flag is true; features without show, or with
     * show false, are skipped. Each row looks up its stored feature JSON by id. When none is
     * found, the row still appears with its title, but it gets no tag, icon, badge or click
     * handler. The container is made visible when the array is non-empty, and this method never
     * hides it.
     */
    public void renderProfileItems(JSONArray profileFeatures) {
        try {

            // the title carries over to following items that have none
            String title_text = "";
            featuresContainer.removeAllViews();
            View itemView = null;
            if (profileFeatures.length() > 0)
                featuresContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < profileFeatures.length(); i++) {
                final JSONObject feature = profileFeatures.getJSONObject(i);

                itemView = inflater.inflate(R.layout.user_profile35_line_item, null);
                TextView title = itemView.findViewById(R.id.profile_35_line_item_title_textview);
                if (feature.has("show")) {
                    if (feature.getBoolean("show")) {
                        if (feature.has("title"))
                            title.setText(title_text = feature.getString("title"));
                        // Captured per row, so the click handler logs the title in effect for this
                        // row, including one carried over from an earlier row.
                        final String final_title = title_text;


                        String dbValue = appUtils.getFeatureJson(feature.getString("id"));

                        if (!TextUtils.isEmpty(dbValue)) {
                            final JSONObject featureObject = new JSONObject(dbValue);
                            String featureImage = appUtils.getFeatureImage(featureObject);
                            final String appFeatureId = featureObject.getString("app_feature_id");
                            final String featureId = featureObject.getString("feature_id");
                            final String layoutId = featureObject.getString("layout_id");
                            // Feature 31 rows carry a badge. Two configurable layout ids take the
                            // inbox count from CartManager, and any other layout uses
                            // AppGlobals.unreadNotificationCount. A count below 1 hides the badge:
                            // 0 hides it, while 3 shows the text 3 with the feature's text and
                            // badge colors.
                            if (featureId.equals("31")) {
                                TextView badgeCount = itemView.findViewById(R.id.profile_35_line_item_badge_count);
                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox)) ) {
                                    int appInboxSize = CartManager.getInstance(activity).getInboxCount();
                                    if (appInboxSize < 1) {
                                        badgeCount.setVisibility(View.GONE);
                                    } else {
                                        badgeCount.setText(String.valueOf((appInboxSize)));
                                        badgeCount.setVisibility(View.VISIBLE);
                                        badgeCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                        badgeCount.setBackground(createBadgeBackground(featureId));

                                    }
                                }
                                else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox)) ) {
                                    int appInboxSize = CartManager.getInstance(activity).getInboxCount();
                                    if (appInboxSize < 1) {
                                        badgeCount.setVisibility(View.GONE);
                                    } else {
                                        badgeCount.setText(String.valueOf((appInboxSize)));
                                        badgeCount.setVisibility(View.VISIBLE);
                                        getResources().getDrawable(R.drawable.circle_background).setColorFilter(appUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        badgeCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                        badgeCount.setBackground(createBadgeBackground(featureId));

                                    }
                                }else {
                                    if (AppGlobals.unreadNotificationCount < 1) {
                                        badgeCount.setVisibility(View.GONE);
                                    } else {
                                        badgeCount.setText(String.valueOf((AppGlobals.unreadNotificationCount)));
                                        badgeCount.setVisibility(View.VISIBLE);
                                        getResources().getDrawable(R.drawable.circle_background).setColorFilter(appUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        badgeCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                        badgeCount.setBackground(createBadgeBackground(featureId));

                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(featureImage)) {

                                ImageView iconView = itemView.findViewById(R.id.profile_35_line_item_imageView);
                                ImageLoader.with(activity).load(featureImage).fit().centerInside().into(iconView);
                            }

                            // The tag is the feature JSON as text; notificationReceiver parses it
                            // back to find feature 31 rows.
                            itemView.setTag(featureObject.toString());
                            // The first inbox layout opens a container with container_id 0, and
                            // the second opens the app inbox through AnalyticsTracker with this
                            // row's title. For other rows, an enabled feature with an app feature
                            // id gets a container_id chosen from its feature id and starts a
                            // container activity directly. An enabled feature with an empty id, or
                            // a disabled one, goes through openFeatureScreen. Every branch that
                            // does not throw then calls trackEventWithSource.
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if(!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox)) ){
                                            featureObject.put("container_id","0");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("app_details", appInfo.getAppDetails(activity).toString());
                                            bundle.putString("feature_details", featureObject.toString());
                                            bundle.putString("app_feature_id", appFeatureId);
                                            Intent intent = new Intent(activity, MainActivityContainer.class);
                                            intent.putExtra("feature_details", featureObject.toString());
                                            activity.startActivity(intent);
                                        }
                                        else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox)) ) {
                                            AnalyticsTracker.INSTANCE.openAppInbox(activity, final_title);
                                        }
                                        else if (appUtils.isFeatureEnabled(appFeatureId)) {
                                            if (TextUtils.isEmpty(appFeatureId)) {
                                                openFeatureScreen(featureObject, featureId, appFeatureId);
                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, final_title, getString(R.string.source_screen_account));
                                            } else {
                                                // This table matches openFeatureScreen's, except
                                                // that feature id 32 is also mapped here. An
                                                // unmatched id leaves container_id as stored in the
                                                // feature JSON, if it has one.
                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "7");
                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "5");
                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "2");
                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "CONTAINER_CATEGORY");
                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "8");
                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "31");
                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                    featureObject.put("container_id", "CONTAINER_SEARCH");
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putString("app_details", appInfo.getAppDetails(activity).toString());
                                                bundle.putString("feature_details", featureObject.toString());
                                                bundle.putString("app_feature_id", appFeatureId);
                                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                                intent.putExtra("feature_details", featureObject.toString());
                                                activity.startActivity(intent);
                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, final_title, getString(R.string.source_screen_account));
                                            }
                                        } else {
                                            openFeatureScreen(featureObject, featureId, appFeatureId);
                                            eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, final_title, getString(R.string.source_screen_account));
                                        }
                                        trackEventWithSource(appFeatureId,final_title);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // Rows are laid out match-parent with a top margin taken from
                        // top_margin_10 and appended in array order.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        param.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        itemView.setLayoutParams(param);

                        featuresContainer.addView(itemView);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets container_id from the feature id using the same table as the row click handler, minus
     * the 32 case, and changes featureObject in place. Inside MainActivityContainer it starts
     * another container activity with that JSON. Elsewhere it hands appFeatureId to the host
     * through onFeatureSelected, with more_page and an empty ConfigModel. Exceptions are
     * swallowed.
     */
    public void openFeatureScreen(JSONObject featureObject, String featureId, String appFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "31");
            }
            // The bundle built here is not passed on; only the feature_details extra reaches the
            // new activity.
            if (hostedInContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appInfo.getAppDetails(activity).toString());
                bundle.putString("feature_details", featureObject.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureObject.toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel configModel = new ConfigModel();
                hostCallback.onFeatureSelected(appFeatureId, "more_page", configModel);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Unregisters the three receivers added in onCreateView, using the same activity and receiver
     * objects that were registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(profileContentReceiver);
        activity.unregisterReceiver(userUpdateReceiver);
    }

    /**
     * Adds the outcome message under the reset_password key next to the source screen; success and
     * failure both use the event name Password Updated and differ only by this message.
     */
    private void trackPasswordEvent(String eventName, String message) {
        try {
            LinkedHashMap<String, Object> customAttributes = new LinkedHashMap<>();
            customAttributes.put(getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_my_profile));
            customAttributes.put(getString(R.string.reset_password), message);
            appUtils.trackEvent(eventName, customAttributes);

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.TYPE, ErrorConstants.LEVEL, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a new bottom sheet on every call, stores it in passwordDialog and expands it fully
     * when shown. The eye icon stays hidden until the first submit press. Submit validates both
     * fields and calls updatePassword only when the device is online and no update is in flight.
     */
    public void showChangePasswordDialog() {
        passwordDialog = new BottomSheetDialog(activity);
        passwordDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View contentView = getLayoutInflater().inflate(R.layout.item_change_password, null);
        final EditText editTextPassword = contentView.findViewById(R.id.editText_password);
        final EditText editTextConfirmPassword = contentView.findViewById(R.id.editText_confirm_password);

        TextView buttonSubmit = contentView.findViewById(R.id.btnEdit_profile);
        TextView dialogTitleTextView = contentView.findViewById(R.id.title_textView);

        TextView passwordTextView = contentView.findViewById(R.id.txt_password);
        TextView confirmPasswordTextView = contentView.findViewById(R.id.confirm_password);

        TextInputLayout confirmPasswordTextInputLayout = contentView.findViewById(R.id.confirm_password_TextInputLayout);
        TextInputLayout passwordTextInputLayout = contentView.findViewById(R.id.password_TextInputLayout);

        final ImageView passwordImageView = contentView.findViewById(R.id.password_imageView);
        passwordImageView.setVisibility(View.GONE);

        final DotProgressBar buttonProgressBar = contentView.findViewById(R.id.btnEdit_profile_progressBar);

        // A null transformation method means the text is shown in plain form; each tap switches
        // between masked and plain and moves the cursor to the end. With an empty field, it only
        // prompts for a password.
        passwordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editTextPassword.getText().toString().trim())) {
                    if (editTextPassword.getTransformationMethod() == null) {
                        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
                        editTextPassword.setSelection(editTextPassword.getText().length());
                        passwordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                    } else {
                        editTextPassword.setTransformationMethod(null);
                        editTextPassword.setSelection(editTextPassword.getText().length());
                        passwordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                    }
                } else {
                    showMessage(getString(R.string.please_enter_password));
                }

            }
        });

        passwordDialog.setContentView(contentView);
        // Forces the sheet's behavior to expanded when it appears, so the whole form is visible at
        // once.
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialogC = (BottomSheetDialog) dialog;
                BottomSheetBehavior behavior =
                        BottomSheetBehavior.from(dialogC.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        // An empty password sets an error on its field, and one of 5 characters or fewer shows the
        // short-password message, so 6 is the minimum. The empty-confirm error appears only when
        // the password passed. Whenever the password is non-empty, the confirm length and a
        // trimmed match are also checked. Example: abc123 with a confirm of abc123 plus a trailing
        // space (7 characters) passes both checks, while abc12 fails the length check.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordImageView.setVisibility(View.VISIBLE);
                String password = editTextPassword.getText().toString();
                String confirm_password = editTextConfirmPassword.getText().toString();
                boolean validate = true;
                if (TextUtils.isEmpty(password)) {
                    passwordTextInputLayout.setError("");
                    passwordTextInputLayout.requestFocus();
                    SpannableString spanErr = new SpannableString(getString(R.string.please_enter_password));
                    // The error text is styled with errorSpan, built from AppData.typeface in
                    // onCreateView, and covers the whole message.
                    spanErr.setSpan(errorSpan, 0, spanErr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passwordTextInputLayout.setError(spanErr);
                    passwordTextInputLayout.setErrorEnabled(true);
                    validate = false;
                } else {
                    if ((password).length() <= 5) {
                        showMessage(getString(R.string.short_password_msg));
                        validate = false;
                    }
                    passwordTextInputLayout.setErrorEnabled(false);
                }
                if (validate && TextUtils.isEmpty(confirm_password)) {
                    confirmPasswordTextInputLayout.setError("");
                    confirmPasswordTextInputLayout.requestFocus();
                    SpannableString spanErr = new SpannableString(getString(R.string.please_enter_confirm_password));
                    spanErr.setSpan(errorSpan, 0, spanErr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirmPasswordTextInputLayout.setError(spanErr);
                    confirmPasswordTextInputLayout.setErrorEnabled(true);
                    validate = false;
                } else {
                    if (!TextUtils.isEmpty(password)) {
                        if ((confirm_password).length() <= 5) {
                            showMessage(getString(R.string.short_password_msg));
                            validate = false;
                        } else if (!(password.trim()).equals(confirm_password.trim())) {
                            showMessage(getString(R.string.unmatch_password_msg));
                            validate = false;
                        }
                    }
                    confirmPasswordTextInputLayout.setErrorEnabled(false);
                }
                // An offline device and an update already in flight both take the else branch, so
                // nothing is sent and the no-internet message appears.
                if (validate) {
                    if (networkChecker.isConnected() && !passwordUpdating) {
                        updatePassword(confirm_password, buttonProgressBar, buttonSubmit);

                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            }
        });

        passwordDialog.show();

    }

    /**
     * Swaps the submit button for the progress bar, sets passwordUpdating and sends
     * PasswordUpdateRequest with the new password; the other constructor arguments are fixed. On
     * success, it dismisses the sheet, sends a global logout_broadcast and asks the user to
     * confirm the end of the session. On failure, it restores the button so the user can retry.
     * Both paths clear passwordUpdating and log Password Updated with the outcome message.
     */
    public void updatePassword(String confirm_password, DotProgressBar progressBar, TextView saveTextView) {
        progressBar.setVisibility(View.VISIBLE);
        saveTextView.setVisibility(View.GONE);
        passwordUpdating = true;
        new PasswordUpdateRequest(-1, null, activity, "", "", "", "", confirm_password, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                passwordUpdating = false;
                // The sheet may already be closed if the user dismissed it while the request ran.
                if (passwordDialog != null && passwordDialog.isShowing())
                    passwordDialog.dismiss();
                showMessage(getString(R.string.password_successfully_updated));
                progressBar.setVisibility(View.GONE);
                saveTextView.setVisibility(View.VISIBLE);
                // Sent through Context.sendBroadcast, so it reaches receivers registered with the
                // activity or system, not LocalBroadcastManager ones.
                Intent i = new Intent("logout_broadcast");
                activity.sendBroadcast(i);

                // Confirming repeats the logout flow from showLogoutDialog: request 23, then a
                // restart from SplashActivity when the first launch screen is the login screen in
                // a non-preview app. Here the source-screen value is the my-profile screen tag
                // rather than the analytics value.
                showConfirmDialog(getString(R.string.session_expire), false, new SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        AppLogger.log("Base-logout-setOnClickListener");
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        dispatchRequest(23, bundle);
                        if (AppData.launchScreens.size() > 0 && AppData.launchScreens.get(0).getId().equals("loginscreen")) {
                            if (!AppData.appConfig.is_preview_app()) {
                                activity.finish();
                                Intent intent = new Intent(activity, SplashActivity.class);
                                startActivity(intent);
                            }
                        }

                    }

                });
                trackPasswordEvent("Password Updated", getString(R.string.password_successfully_updated));
            }

            @Override
            public void onTaskFailed(Object result) {
                passwordUpdating = false;
                progressBar.setVisibility(View.GONE);
                saveTextView.setVisibility(View.VISIBLE);
                showMessage(getString(R.string.password_updated_failed));
                trackPasswordEvent("Password Updated", getString(R.string.password_updated_failed));

            }
        }).send();
    }


    /**
     * Called when the bottom dialog is confirmed. Online, it shows the loader with a transparent
     * background over the screen and sends request 62, whose reply handleLogoutResult uses to
     * clear the cart and lists. Offline, it only shows a toast.
     */
    @Override
    public void onAction() {
        if (NetworkChecker.getInstance(activity).isConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            loaderContainer.findViewById(R.id.product_details_transparent_view)
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            loaderContainer.setVisibility(View.VISIBLE);
            dispatchRequest(62, bundle);
        } else {
            String message = activity.getResources().getString(R.string.check_internet);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes feature 31 badges when the local notification update arrives and notifications are
     * enabled. It walks the rendered rows and parses each tag back to JSON. Only the notification
     * inbox layout uses the CartManager inbox count; every other layout uses
     * AppGlobals.unreadNotificationCount. Any exception ends the walk silently.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppData.notificationsEnabled) {
                try {
                    if (featuresContainer != null) {
                        if (featuresContainer.getChildCount() > 0) {
                            for (int i = 0; i < featuresContainer.getChildCount(); i++) {
                                View itemView = featuresContainer.getChildAt(i);
                                // Rows without a tag were built without stored feature data and
                                // have no badge to update.
                                if (itemView.getTag() != null) {
                                    JSONObject item = new JSONObject(itemView.getTag().toString());
                                    String featureId = item.getString("feature_id");
                                    String layoutId = item.getString("layout_id");
                                    if (featureId.equals("31")) {
                                        TextView badgeCount = itemView.findViewById(R.id.profile_35_line_item_badge_count);

                                        if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                            int appInboxSize = CartManager.getInstance(activity).getInboxCount();
                                            if (appInboxSize < 1) {
                                                badgeCount.setVisibility(View.GONE);
                                            } else {
                                                badgeCount.setText(String.valueOf((appInboxSize)));
                                                badgeCount.setVisibility(View.VISIBLE);
                                                getResources().getDrawable(R.drawable.circle_background).setColorFilter(appUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                                badgeCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                                badgeCount.setBackground(createBadgeBackground(featureId));

                                            }
                                        } else {
                                            if (AppGlobals.unreadNotificationCount < 1) {
                                                badgeCount.setVisibility(View.GONE);
                                            } else {
                                                badgeCount.setText(String.valueOf((AppGlobals.unreadNotificationCount)));
                                                badgeCount.setVisibility(View.VISIBLE);
                                                getResources().getDrawable(R.drawable.circle_background).setColorFilter(appUtils.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                                badgeCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                                badgeCount.setBackground(createBadgeBackground(featureId));

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };


    /**
     * Tints the circle drawable with the feature's badge color using SRC_ATOP; a returned color of
     * -1 is replaced by black.
     */
    private Drawable createBadgeBackground(String key) {
        Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
        int color = appUtils.getBadgeColor(key);
        if (color == -1) color = Color.BLACK;

        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return drawable;
    }

    /**
     * Returns true only when the URL's scheme and host equal, ignoring case, those of some
     * integration's value; paths, ports and queries are not compared. A null list, a URL without
     * scheme or host, and entries with no value are rejected or skipped. JsBridge uses the result
     * to decide whether customer details are merged into data it sends.
     */
    private boolean isIntegrationUrl(String webUrl) {
        ArrayList<IntegrationsModel> list = integrations;
        Uri target = Uri.parse(webUrl);
        if (list == null || target.getHost() == null || target.getScheme() == null)
            return false;
        for (IntegrationsModel integration : list) {
            if (integration == null || integration.getValue() == null)
                continue;
            Uri known = Uri.parse(integration.getValue());
            if (target.getScheme().equalsIgnoreCase(known.getScheme())
                    && target.getHost().equalsIgnoreCase(known.getHost()))
                return true;
        }
        return false;
    }

    /**
     * Both inbox callbacks are required by CTInboxListener and do nothing here.
     */
    @Override
    public void inboxDidInitialize() {
    }

    @Override
    public void inboxMessagesDidUpdate() {
    }

    public class JsBridge extends JsBridgeBase {
        private Context context;

        public JsBridge(Context context) {
            super(context);
            this.context = context;
        }


        /**
         * Takes a JSON string from page script. With type in_app, it opens a container
         * (container_id 4) titled by title and passes the page JSON as elements_json, and request
         * 301 then re-renders integrations. Customer details are merged in only when url, or else
         * webview_url, points at a known integration. Any other or missing type posts the JSON to
         * its url and shows a non-empty HTML reply in a dialog. Malformed JSON ends the call
         * silently.
         */
        @JavascriptInterface
        public void openURLNew(String url) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(url);
                String type = "";
                if (jsonObject.has("type"))
                    type = jsonObject.getString("type");
                switch (type) {
                    case "in_app": {
                        AppInfoHelper appInfo = new AppInfoHelper();
                        JSONObject requestDetails = new JSONObject();
                        // getString throws when title is missing, and the outer catch turns that
                        // into a silent return; an empty title becomes an empty feature name.
                        String title = jsonObject.getString("title");
                        if (!TextUtils.isEmpty(title))
                            requestDetails.put("feature_name", title);
                        else
                            requestDetails.put("feature_name", "");
                        requestDetails.put("container_id", "4");
                        requestDetails.put("app_details", appInfo.getAppDetails(ProfileFragment.this.activity));
                        // Merged customer keys overwrite keys of the same name already in the
                        // page's JSON.
                        JSONObject info = isIntegrationUrl(jsonObject.optString("url", jsonObject.optString("webview_url"))) ? appInfo.getCustomerDetails((Context) ProfileFragment.this.activity, (AddressModel) null) : new JSONObject();
                        Iterator infoKeys = info.keys();
                        while (infoKeys.hasNext()) {
                            try {
                                String key = (String) infoKeys.next();
                                jsonObject.put(key, info.get(key));
                            } catch (Exception ex) {
                            }
                        }
                        requestDetails.put("elements_json", jsonObject);
                        Intent intent = new Intent(ProfileFragment.this.activity, MainActivityContainer.class);

                        intent.putExtra("feature_details", requestDetails.toString());
                        ProfileFragment.this.startActivityForResult(intent, 301);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            // Reached for every type other than in_app. A missing url throws, and the catch drops
            // the call.
            try {
                String webUrl = jsonObject.getString("url");
                // The posted body is the page's JSON plus customer details when the URL matches an
                // integration, sent with the same Version-No header as renderIntegrations.
                JSONObject data = isIntegrationUrl(webUrl) ? AppInfoHelper.getInstance().getCustomerDetails((Context) ProfileFragment.this.activity, (AddressModel) null) : new JSONObject();
                Iterator infoKeys = data.keys();
                while (infoKeys.hasNext()) {
                    try {
                        String key = (String) infoKeys.next();
                        jsonObject.put(key, data.get(key));
                    } catch (Exception ex) {
                    }
                }
                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(118L));
                } catch (Exception e) {
                }
                new ApiRequest(webUrl, jsonObject, headers).getObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(Object o) {
                                String html = (String) o;
                                showIfNotEmpty(html);

                            }

                            public void showIfNotEmpty(String html) {
                                if (!TextUtils.isEmpty(html)) {
                                    showWebDialog(html);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request hides the whole integration container, not only
                                // the panel whose page made the call.
                                integrationsContainer.setVisibility(View.GONE);
                            }

                        });
            } catch (Exception ex) {
            }
        }

        /**
         * Shows the HTML in a cancelable, untitled dialog that reuses the panel layout. A fresh
         * JsBridge lets the dialog's page call the same methods, including ones that open further
         * dialogs.
         */
        private void showWebDialog(String html) {
            DotProgressBar progressBar;
            final WebView webView;
            final Dialog dialog = new Dialog(ProfileFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            webView = dialog.findViewById(R.id.webview_1_webview);
            progressBar = dialog.findViewById(R.id.webview_1_progressBar);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadData(html, "text/html; charset=UTF-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            JsBridge jsBridge = new JsBridge(ProfileFragment.this.activity);
            webView.addJavascriptInterface(jsBridge, "AndroidBridge");
            dialog.show();

        }

        /**
         * Reads app_feature_id from the JSON. loginscreen starts login exactly as the login button
         * does: a custom login if openCustomLogin handles it, or else request 201. registerscreen
         * starts LoginRegisterActivity with CLEAR_TOP under request 202. Any other value, or bad
         * JSON, does nothing.
         */
        @JavascriptInterface
        public void redirectTo(String params) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.has("app_feature_id"))
                    featureId = jsonObject.getString("app_feature_id");
                switch (featureId) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().openCustomLogin(ProfileFragment.this.requireActivity())) {
                            Intent intent = new Intent(ProfileFragment.this.activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(ProfileFragment.this.getString(R.string.tag_analytics_macro_source_screen), ProfileFragment.this.getString(R.string.tag_source_screen_my_profile));
                            ProfileFragment.this.startActivityForResult(intent, 201);
                            ProfileFragment.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent intent = new Intent(ProfileFragment.this.activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProfileFragment.this.startActivityForResult(intent, 202);
                        ProfileFragment.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Opens the system share chooser with the given text as plain text, titled with Sharing
         * via plus the app name; failures are ignored.
         */
        @Override
        @JavascriptInterface
        public void shareData(String shareData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareData);
                ProfileFragment.this.startActivity(Intent.createChooser(sharingIntent, "Sharing via" + " " + ProfileFragment.this.getString(R.string.app_name)));
            } catch (Exception e) {
            }
        }
    }
}
