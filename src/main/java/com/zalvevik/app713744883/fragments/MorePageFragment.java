/*
 * Builds the app's "more" tab: store info pages and policies shown as tappable rows, configurable
 * feature links and sections, currency, language and store pickers, login or logout, rate and
 * share. Data reaches it two ways: requests go through the host activity's sendServiceRequest, and
 * replies come back to MessageHandler, which dispatches on msg.what; policies and the page
 * arrangement also come from RxJava calls that are observed on the main thread. The stored strings
 * PAGE_RESPONSE and POLICIES_RESPONSE hold the newest fetched lists. The static CartManager caches
 * hold the version still on screen while the "new updates" banner offers the newer one.
 * onCreateView must run first: it binds the views, the inflater and the messenger that every reply
 * handler, receiver and renderer uses. It also registers the receivers that onDestroy unregisters.
 */
package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.MyApplication;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.activities.ContactUsActivity;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ReviewActivity;
import com.zalvevik.app713744883.activities.SplashActivity;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;

import ecommerce.plobalapps.shopify.checkout.policies.PolicyRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.SessionManager;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The fields activity, appUtils, networkChecker and sharedPreferences, and the helpers
 * getStoredString, storeString, getStoredBoolean and showMessage, are not declared in this class.
 * They are inherited from BaseFragment, and the code below relies on them being ready by
 * onCreateView.
 */
public class MorePageFragment extends BaseFragment {

    /**** Variable declaration ****/

    private String shareText;
    /**
     * Inflated once in onCreateView. onUserResponse later looks up the login row through it, so a
     * config reply that arrives before inflation throws inside that handler's try and is reported.
     */
    private View rootView;
    private RelativeLayout contactUsLayout;
    private RelativeLayout currencyLayout;
    private RelativeLayout multiLangLayout;
    private RelativeLayout storeLayout;
    private TextView contactUsTextView;
    private LinearLayout moreLinearLayout;
    private LinearLayout showLoveLayout;
    private TextView moreTextView;
    private TextView showLoveTextView;
    private TextView currencyTextView;
    private TextView currencyNameTextView;
    private TextView multiLangTextView;
    private TextView multiLangNameTextView;
    private TextView storeNameTextView;
    private TextView storeLabelTextView;
    /**
     * Shown by the layout until the policies section is resolved. Every branch that renders
     * policies, or gives up on them, hides it.
     */
    private DotProgressBar moreProgressBar;
    /**
     * The banner becomes visible when a fetched page or policy list differs from the stored one.
     * Tapping it runs newUpdatesClickListener, which swaps in the stored newer lists.
     */
    private TextView newUpdatesTextView;

    /****  Arraylist used to store dynamic list  ****/
    private ArrayList<CurrencyModel> currencyList;
    /**
     * Null until a settings reply enables multi-language and parseLanguages fills it. The language
     * row's click guard checks for null and empty, and the dialog's list indices match this list's
     * order.
     */
    private ArrayList<LanguageModel> languageList;

    /**
     * Created and registered only once, guarded by the null check in onCreateView. It listens for
     * the non-local "logout_broadcast" through the activity, and onDestroy unregisters it through
     * the same activity.
     */
    private LogoutReceiver logoutReceiver;
    /**
     * Holds the feature rows that renderArrangement builds for the default "top" position.
     * cartCountReceiver walks its direct children and matches their tags against "31".
     */
    private LinearLayout topIntegrationsLayout;
    /**
     * Receives the arrangement rows whose position is "above_login"; all other positions go to
     * topIntegrationsLayout.
     */
    private LinearLayout aboveLoginLayout;
    private AppInfoHelper appDetailsManager;
    private PAEventLogger eventLogger;
    /**
     * Taken from the "is_MainActivityContainer" argument. openFeature uses it to choose between
     * starting a new MainActivityContainer and handing the feature to the host through
     * onFeatureSelected.
     */
    private boolean isMainActivityContainer;
    /**
     * Rebuilt from scratch on every successful settings reply. The store row is shown only when
     * this list has at least one entry.
     */
    private ArrayList<StoreModel> storeList;
    private SessionManager sessionManager;
    private LinearLayout infoLinearLayout;
    /**
     * Kept from onCreateView because renderInfoPages and renderArrangement inflate rows later,
     * from replies and broadcasts. Both therefore depend on onCreateView having run.
     */
    private LayoutInflater inflater;
    /**
     * Every sendToHost call passes this as the reply channel. Its MessageHandler is built with the
     * no-argument Handler constructor on the thread running onCreateView, so replies are handled
     * on that thread's looper.
     */
    private Messenger messenger;
    private TextView infoTextView;
    private TextView logoutTextView;
    private DotProgressBar infoProgressBar;
    /**
     * The host activity cast to FragmentCommunication. If the host does not implement it, the cast
     * throws inside onCreateView's try and the views bound after it stay null.
     */
    private FragmentCommunication featureConfigManager;
    private ImageView loginArrowImage;
    /**
     * Set in onCreateView when the launcher activity's class name contains "PreviewMainActivity".
     * It routes logout to showPreviewLogoutDialog, makes restartApp open ReviewActivity, and makes
     * onUserResponse skip login-state handling.
     */
    private boolean isPreviewApp = false;
    int pagePosition = -1;
    /**
     * Starts false and is changed by onUserResponse, onLogoutResponse and LogoutReceiver. The
     * login row's click reads it to choose between the logout dialog and the login screen.
     */
    private boolean isLoggedIn = false;
    /**
     * Overwritten for each row that renderInfoPages builds, so after a render it holds the title
     * of the last row with content.
     */
    private String currentTitle = "";
    private boolean isGuestLogin = true;

    /****  Declare items for currency and language ****/

    private int selectedCurrencyIndex = 0;
    /**
     * Passed as the preselected item to the language dialog. parseLanguages moves it to the index
     * whose value matches the selected language; if nothing matches, it keeps its old value (0 at
     * first), and that entry is preselected.
     */
    private int selectedLanguageIndex = 0;
    /**
     * Stays "external" until a settings reply carries tag_more_webview_type. renderInfoPages tags
     * URL rows with the customtabview string only while this is "external", and each row's click
     * checks it again.
     */
    private String webviewType = "external";

    /**** Shows the cached pages once the user taps the "new updates" banner ****/
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        // Reached only while the banner is visible, which happens only after a page or policy list
        // has been cached.
        @Override
        public void onClick(View view) {
            try {
                AppLogger.log("MorPg-new_updates_available_click-setOnClickListener");
                // A cache is non-null only when a fetch differed from the stored string. By then
                // storeString has already saved the newer response, so reading the preference here
                // renders the new list. Nulling the cache afterwards stops later identical replies
                // from rendering the old copy again.
                if (CartManager.pageResponseCache != null) {
                    String pageResponse = getStoredString("PAGE_RESPONSE", "");
                    // new JSONArray throws on an empty stored string. The catch below then reports
                    // the error before the banner is hidden, so the banner stays visible.
                    renderInfoPages(new JSONArray(pageResponse), getResources().getString(R.string.caller_info));
                    CartManager.pageResponseCache = null;
                }
                if (CartManager.policiesResponseCache != null) {
                    String policyResponse = getStoredString("POLICIES_RESPONSE", "");
                    // The policies string was already filtered by handle when it was stored from
                    // PolicyRequest, but a list stored by onPolicyResponse is rendered exactly as
                    // it arrived.
                    renderInfoPages(new JSONArray(policyResponse), getResources().getString(R.string.caller_more));
                    CartManager.policiesResponseCache = null;
                }
                // Hidden only after both swaps have succeeded.
                newUpdatesTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                // The report is tagged with the current app id, so AppGlobals.appDetails must be
                // set before this point or the report itself throws.
                new ErrorReportTask(getActivity(), e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * Listens on the local "more_page_content_update_broadcast" registered in onCreateView. Each
     * broadcast fetches the more-page configuration again and rebuilds the feature rows.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMoreConfig();
        }
    };

    /**** Updates the badge count on the feature views tagged "31" ****/
    private BroadcastReceiver cartCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the local "pull_notifications_update_broadcast". Only rows tagged "31" by
            // renderArrangement have a badge. Here their count is always AppGlobals.unreadNotificationCount,
            // hidden at 0.
            if (AppGlobals.showCartCount && topIntegrationsLayout != null && topIntegrationsLayout.getChildCount() > 0) {
                for (int index = 0; index < topIntegrationsLayout.getChildCount(); index++) {
                    View childView = topIntegrationsLayout.getChildAt(index);
                    if (childView.getTag() != null && childView.getTag().equals("31")) {
                        TextView tvCartCount = childView.findViewById(R.id.txt_cart_count);
                        if (AppGlobals.unreadNotificationCount == 0) {
                            tvCartCount.setVisibility(View.GONE);
                        } else {
                            tvCartCount.setText(String.valueOf(AppGlobals.unreadNotificationCount));
                            tvCartCount.setVisibility(View.VISIBLE);
                            // A fresh drawable is tinted for each badge with SRC_ATOP, so the
                            // circle's own alpha keeps its shape. Unlike createCircleBackground,
                            // this path uses the badge colour as it is, even when it is white.
                            Drawable backgroundWithIndicator = getResources().getDrawable(R.drawable.circle_background);
                            backgroundWithIndicator.setColorFilter(appUtils.getBadgeColor("31"), PorterDuff.Mode.SRC_ATOP);
                            tvCartCount.setTextColor(appUtils.getFeatureTextColor("31"));
                            tvCartCount.setBackground(backgroundWithIndicator);
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.log("MorPg-onCreateView");
            // getArguments() is assumed non-null here. With no arguments this throws, the catch
            // reports it, and every view binding after this line is skipped.
            pagePosition = getArguments().getInt("page_position");
            this.inflater = inflater;
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            rootView = inflater.inflate(R.layout.more_page, container, false);
            sessionManager = SessionManager.getInstance();
            newUpdatesTextView = rootView.findViewById(R.id.home_new_updates_available);
            newUpdatesTextView.setOnClickListener(newUpdatesClickListener);
            appDetailsManager = AppInfoHelper.getInstance();
            eventLogger = PAEventLogger.getInstance(activity);
            // The cast must succeed before any reply arrives, because onLogoutResponse calls
            // onSessionChanged through it.
            featureConfigManager = (FragmentCommunication) activity;
            // Created before any sendToHost call below, so every request carries a reply channel.
            messenger = new Messenger(new MessageHandler());
            infoProgressBar = rootView.findViewById(R.id.more_info_progressBar);
            infoTextView = rootView.findViewById(R.id.txtview_info);
            moreLinearLayout = rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = rootView.findViewById(R.id.more_progressBar);
            moreTextView = rootView.findViewById(R.id.txtview_more);
            showLoveLayout = rootView.findViewById(R.id.layout_show_yor_love);
            storeLayout = rootView.findViewById(R.id.layout_store);
            storeNameTextView = rootView.findViewById(R.id.txtview_store_selected_name);
            storeLabelTextView = rootView.findViewById(R.id.txtview_store_label);
            currencyLayout = rootView.findViewById(R.id.layout_currency);
            currencyTextView = rootView.findViewById(R.id.txtview_currency);
            currencyNameTextView = rootView.findViewById(R.id.txtview_currency_name);
            multiLangLayout = rootView.findViewById(R.id.layout_multi_lang);
            multiLangTextView = rootView.findViewById(R.id.txtview_multi_lang);
            multiLangNameTextView = rootView.findViewById(R.id.txtview_multi_lang_name);
            showLoveTextView = rootView.findViewById(R.id.txtview_show_love);
            logoutTextView = rootView.findViewById(R.id.txtview_logout);
            // The package-name preferences file, assigned before loadPolicies reads
            // POLICIES_RESPONSE from it. The store switch and preview logout later clear this same
            // file.
            sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            infoLinearLayout = rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrowImage = rootView.findViewById(R.id.imageView_loginarrow);
            // On a first creation isLoggedIn is still false, so the arrow shows until
            // onUserResponse or onLogoutResponse reports the real state.
            if (isLoggedIn) {
                loginArrowImage.setVisibility(View.GONE);
            } else {
                loginArrowImage.setVisibility(View.VISIBLE);
            }
            topIntegrationsLayout = rootView.findViewById(R.id.layout_top_integrations);
            aboveLoginLayout = rootView.findViewById(R.id.above_login_integrations);
            contactUsLayout = rootView.findViewById(R.id.layout_contact_us);
            contactUsTextView = rootView.findViewById(R.id.txtview_profile);
            // Records the page click under the contact_us label before opening ContactUsActivity.
            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPageClick(getString(R.string.contact_us));

                    Intent intent = new Intent(v.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            RelativeLayout manageOrdersLayout = rootView.findViewById(R.id.layout_manage_orders);
            manageOrdersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            final RelativeLayout logoutLayout = rootView.findViewById(R.id.layout_logout);
            // Compares the class name of the app's own launcher activity. If
            // getLaunchIntentForPackage returns null, this throws, and the outer catch skips the
            // remaining setup.
            if (getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                isPreviewApp = true;
                logoutTextView.setText(getString(R.string.preview_logout));
            }
            // Three outcomes: preview builds always use the preview dialog; otherwise a logged-in
            // user gets the logout confirmation and a logged-out user is sent to login.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log("MorPg-layout_logout-setOnClickListener");
                    if (isPreviewApp) {
                        showPreviewLogoutDialog();
                    } else {
                        if (isLoggedIn) {
                            showLogoutDialog();
                        } else {
                            // openCustomLogin returns true when it has handled login itself. Only
                            // otherwise does the stock LoginActivity open, marked as a non-guest
                            // login from the more screen.
                            if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("is_guest_login", false);
                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    }
                }
            });
            RelativeLayout rateUsLayout = rootView.findViewById(R.id.layout_rate_us);
            rateUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.log("MorPg-layout_rate_us-setOnClickListener");
                    // The store link is play_store_base_url followed by this app's package name.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(rateIntent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    trackRateApp();
                }
            });
            RelativeLayout shareAppLayout = rootView.findViewById(R.id.layout_share_app);
            shareAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.log("MorPg-layout_share_app-setOnClickListener");
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // Deep linking switches the appended link from the store URL to
                    // deep_link_host. shareText is set only by the config reply in onUserResponse;
                    // before that it is null, and Java string concatenation writes it as "null".
                    if (AppGlobals.appDetails != null && AppGlobals.appDetails.is_deep_linking_enable()) {
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));

                    } else {
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }
                    // Opens a chooser titled "Share with" over every app that accepts text/plain,
                    // then logs the share to the analytics sinks.
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    trackShareApp();
                }
            });
            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The currency row does nothing until onSettingsResult has parsed a non-empty
                    // currency list.
                    if (currencyList != null && currencyList.size() > 0) {
                        showCurrencyDialog(selectedCurrencyIndex);
                    }
                }
            });
            multiLangLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (languageList != null && languageList.size() > 0) {
                        showLanguageDialog(selectedLanguageIndex);
                    }
                }
            });
            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (storeList != null && storeList.size() > 0) {
                        // The selector reports the tapped index into storeList. Everything that
                        // follows resets the app for the chosen store and restarts it from
                        // SplashActivity.
                        AppInfoHelper.getInstance().showStoreSelector(activity, false, storeList, new ItemClickListener() {
                            @Override
                            public void onClicked(View view, int position) {
                                StoreModel model = storeList.get(position);
                                // The chosen store is stored in the MULTI_STORE_DB area through
                                // sessionManager before any clearing, and the package preferences
                                // wiped below do not hold it.
                                sessionManager.saveValue(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", model.toString());

                                LinkedHashMap<String, Object> hyperTrack = new LinkedHashMap<>();
                                hyperTrack.put("App Id", model.getApp_id());
                                hyperTrack.put("App Name", model.getName());
                                // A logout request goes out only when a user is logged in, with
                                // the more-pages source screen attached for analytics.
                                if (isLoggedIn) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    sendToHost(23, bundle);
                                }
                                // Session, feature stack and the store-switch event are handled
                                // before the preference file is wiped.
                                appUtils.clearSession();
                                if (AppGlobals.featureStack.size() > 0) {
                                    AppGlobals.featureStack.clear();
                                }
                                appUtils.trackEvent("Store Switched", hyperTrack);
                                SharedPreferences preferences = activity.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // Clears the whole package preferences file, including
                                // PAGE_RESPONSE, POLICIES_RESPONSE and any stored currency.
                                editor.clear();
                                editor.commit();
                                SDKUtility.getInstance(activity).clearCheckOut();
                                /****  Clearing checkout id  ****/
                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                // Written after the clear on the same file, so the
                                // checkout-changed flag survives the wipe while the checkout id
                                // and type stay removed.
                                prefsEditor.putBoolean(AppGlobals.PrefKeys.CHECKOUT_CHANGED_KEY, true);
                                prefsEditor.remove("checkout_id");
                                prefsEditor.remove("checkout_type");
                                prefsEditor.commit();

                                // The store is re-registered with CartManager, and tracking is
                                // re-initialised, only when the chosen store has its own account
                                // id; otherwise neither call runs.
                                if (!TextUtils.isEmpty(model.getClevertap_account_id())) {
                                    CartManager.setStore(activity, model);
                                    appUtils.initCleverTap(model.getClevertap_account_id(), model.getClevertap_token());
                                    appUtils.trackEvent("Store Entered", null);
                                    appUtils.setPushToken("");
                                }
                                // The cache-clear request's reply goes to onCacheCleared, which
                                // empties the HomeFragment static lists.
                                sendToHost(24, null);
                                Intent intent = new Intent(activity, SplashActivity.class);
                                // finishAffinity closes this task's activities. The static
                                // activity stack is emptied separately, and a failure there is
                                // only printed so the restart still runs.
                                activity.finishAffinity();
                                try {
                                    AppGlobals.activityStack.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });


                    }


                }
            });
            // If an earlier fetch left an unseen newer version, the older cached list is drawn
            // first and the banner stays up until the user taps it.
            if (CartManager.pageResponseCache != null) {
                newUpdatesTextView.setVisibility(View.VISIBLE);
                renderInfoPages(CartManager.pageResponseCache, getResources().getString(R.string.caller_info));
            }
            // Requests the info pages; the reply is handled by onPageResponse, which compares it
            // with the stored copy.
            sendToHost(11, null);

            // Same pattern as the pages: the policies version still on screen is redrawn from the
            // cache and the banner is shown.
            if (CartManager.policiesResponseCache != null) {
                newUpdatesTextView.setVisibility(View.VISIBLE);
                renderInfoPages(CartManager.policiesResponseCache, getResources().getString(R.string.caller_more));
            }
            loadPolicies();


            // The settings reply (code 34) sets section titles, toggles and webviewType.
            // Rows can be built before this reply (the policies come straight from the store);
            // a row's tap reads webviewType then, so such rows follow the reply's type too.
            Bundle bundle1 = new Bundle();
            // The TAG names the screen whose settings are requested.
            bundle1.putString("TAG", getString(R.string.more_page));
            sendToHost(34, bundle1);
        } catch (Exception e) {
            // Any failure above ends the setup early, but the receivers below are still registered
            // because they sit outside this try.
            new ErrorReportTask(getActivity(), e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // The null check keeps a second onCreateView, for example after the view is recreated,
        // from registering another receiver.
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
        }
        Bundle arguments = getArguments();
        // Arguments are checked for null here, so a missing bundle leaves isMainActivityContainer
        // false.
        if (arguments != null && arguments.containsKey("is_MainActivityContainer")) {
            isMainActivityContainer = arguments.getBoolean("is_MainActivityContainer", false);
        }
        // Both local receivers are unregistered in onDestroy, not onDestroyView. They can fire
        // while the view is gone, and their handlers use the retained view fields.
        LocalBroadcastManager.getInstance(activity).registerReceiver(cartCountReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("more_page_content_update_broadcast"));
        appUtils.trackScreen(getString(R.string.tag_analytics_more), getActivity());
        return rootView;
    }

    /**** Shows the cached policies and refreshes them from the store when online ****/
    private void loadPolicies() {
        // With a non-empty cached list, the visible policies are drawn at once and a refresh is
        // requested only when online. With nothing cached, a fetch is made only when online. A
        // cached empty array "[]" hides the section and makes no request.
        try {
            String policiesResponse = sharedPreferences.getString("POLICIES_RESPONSE", "");
            if (!TextUtils.isEmpty(policiesResponse)) {
                JSONArray policies = new JSONArray(policiesResponse);
                if (policies.length() > 0) {
                    JSONArray visiblePolicies = new JSONArray();
                    for (int index = 0; index < policies.length(); index++) {
                        // Entries without a "handle" key are kept. Entries with one are dropped
                        // when appUtils.isHandleHidden reports that handle as hidden. For example,
                        // three policies where one has a hidden handle render as two rows.
                        if (policies.getJSONObject(index).has("handle")) {
                            if (!appUtils.isHandleHidden(policies.getJSONObject(index).getString("handle"))) {
                                visiblePolicies.put(policies.getJSONObject(index));
                            }
                        } else {
                            visiblePolicies.put(policies.getJSONObject(index));
                        }
                    }
                    // Cached policies are drawn before the network result, so the section fills
                    // without waiting.
                    renderInfoPages(visiblePolicies, getResources().getString(R.string.caller_more));
                    if (networkChecker.isConnected()) {
                        // The query runs on the io scheduler and results arrive on the main
                        // thread, where views may be touched.
                        new PolicyRequest(SDKUtility.graphClient()).buildQuery().execute().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                            @Override
                            public void onNext(Object object) {
                                // The emitted object is cast to JSONArray; a different type throws
                                // inside onNext.
                                handlePolicies((JSONArray) object);
                            }

                            public void handlePolicies(JSONArray policyArray) {
                                if (policyArray != null) {
                                    try {
                                        JSONArray filteredPolicies = new JSONArray();
                                        for (int index = 0; index < policyArray.length(); index++) {
                                            if (policyArray.getJSONObject(index).has("handle")) {
                                                if (!appUtils.isHandleHidden(policyArray.getJSONObject(index).getString("handle"))) {
                                                    filteredPolicies.put(policyArray.getJSONObject(index));
                                                }
                                            } else {
                                                filteredPolicies.put(policyArray.getJSONObject(index));
                                            }
                                        }
                                        // Compares the stored string with the newly filtered
                                        // array's toString. A stored "[{A}]" against a fetched
                                        // "[{A},{B}]" differs, so the old version is cached, the
                                        // banner shows, and the new one is stored below.
                                        String cachedResponse = getStoredString("POLICIES_RESPONSE", "");
                                        if (TextUtils.isEmpty(cachedResponse)) {
                                            renderInfoPages(filteredPolicies, getResources().getString(R.string.caller_more));
                                        } else if (!cachedResponse.equals(filteredPolicies.toString())) {
                                            // If a cache already exists, it is kept, so two
                                            // updates in a row still leave on screen the version
                                            // the user last saw.
                                            if (CartManager.policiesResponseCache == null) {
                                                CartManager.policiesResponseCache = new JSONArray(cachedResponse);
                                            }
                                            newUpdatesTextView.setVisibility(View.VISIBLE);
                                        } else if (CartManager.policiesResponseCache != null) {
                                            renderInfoPages(CartManager.policiesResponseCache, getResources().getString(R.string.caller_more));
                                        } else {
                                            renderInfoPages(filteredPolicies, getResources().getString(R.string.caller_more));
                                        }
                                        // The fresh filtered list is always stored last, so the
                                        // next comparison and the banner tap see it.
                                        storeString("POLICIES_RESPONSE", filteredPolicies.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // On a network error the section stays if it already has rows
                                    // from the cache; otherwise it is hidden, and the spinner goes
                                    // away in both cases.
                                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                        moreLinearLayout.setVisibility(View.VISIBLE);
                                        moreTextView.setVisibility(View.VISIBLE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    } else {
                                        moreTextView.setVisibility(View.GONE);
                                        moreLinearLayout.setVisibility(View.GONE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    }
                                } catch (Exception exception) {
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }
                        });
                    }
                } else {
                    // A stored list that parses to zero entries leaves nothing to draw, so the
                    // section is hidden without a request.
                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTextView.setVisibility(View.GONE);
                        moreLinearLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            } else if (networkChecker.isConnected()) {
                new PolicyRequest(SDKUtility.graphClient()).buildQuery().execute().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(Object object) {
                        handlePolicies((JSONArray) object);
                    }

                    public void handlePolicies(JSONArray policyArray) {
                        if (policyArray != null) {
                            try {
                                JSONArray filteredPolicies = new JSONArray();
                                for (int index = 0; index < policyArray.length(); index++) {
                                    if (policyArray.getJSONObject(index).has("handle")) {
                                        if (!appUtils.isHandleHidden(policyArray.getJSONObject(index).getString("handle"))) {
                                            filteredPolicies.put(policyArray.getJSONObject(index));
                                        }
                                    } else {
                                        filteredPolicies.put(policyArray.getJSONObject(index));
                                    }
                                }
                                // The stored string is read again when the reply arrives, not at
                                // subscribe time, so a list stored in between by onPolicyResponse
                                // is taken into account.
                                String cachedResponse = getStoredString("POLICIES_RESPONSE", "");
                                if (TextUtils.isEmpty(cachedResponse)) {
                                    // With no stored copy, the filtered list is drawn directly and
                                    // there is no banner.
                                    renderInfoPages(filteredPolicies, getResources().getString(R.string.caller_more));
                                } else if (!cachedResponse.equals(filteredPolicies.toString())) {
                                    if (CartManager.policiesResponseCache == null) {
                                        CartManager.policiesResponseCache = new JSONArray(cachedResponse);
                                    }
                                    newUpdatesTextView.setVisibility(View.VISIBLE);
                                } else if (CartManager.policiesResponseCache != null) {
                                    renderInfoPages(CartManager.policiesResponseCache, getResources().getString(R.string.caller_more));
                                } else {
                                    renderInfoPages(filteredPolicies, getResources().getString(R.string.caller_more));
                                }
                                storeString("POLICIES_RESPONSE", filteredPolicies.toString());
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Same fallback as the cached path: rows already present keep the
                            // section visible.
                            if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                moreLinearLayout.setVisibility(View.VISIBLE);
                                moreTextView.setVisibility(View.VISIBLE);
                                moreProgressBar.setVisibility(View.GONE);
                            } else {
                                moreTextView.setVisibility(View.GONE);
                                moreLinearLayout.setVisibility(View.GONE);
                                moreProgressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception exception) {
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Public so the host can log a screen view for the more tab when it becomes visible.
     */
    public void trackMorePageView() {
        trackFeatureClick(getString(R.string.tag_analytics_more));
    }

    /**
     * Sends one analytics event whose action is the screens tag, with the given feature name and
     * only the platform macro.
     */
    private void trackFeatureClick(String featureName) {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            eventObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appUtils.logAnalyticsEvent(macros, eventObject);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * One share is reported three ways: the macro-based analytics event with send_nothing set to
     * "1", a plain "share" event with an empty bundle, and a tracked "share" event with
     * af_content_type.
     */
    private void trackShareApp() {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            appUtils.logAnalyticsEvent(macros, eventObject);
            appUtils.logEvent("share", new Bundle());
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_content_type", getString(R.string.action_app_shared));
            appUtils.trackEvent("share", eventValues);
        } catch (Exception e) {
            // Failures here use the generic error tag and message, not the app id as the
            // onCreateView reports do.
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Pages without a name are not reported. Otherwise the same page name goes into the macro map,
     * the "more_pages" bundle and the tracked event values.
     */
    private void trackPageClick(String pageName) {
        try {
            if (TextUtils.isEmpty(pageName)) {
                return;
            }
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_page_name), pageName);
            JSONObject eventObject = new JSONObject();
            eventObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
            appUtils.logAnalyticsEvent(macros, eventObject);
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_page_name), pageName);
            appUtils.logEvent("more_pages", bundle);
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("name", pageName);
            appUtils.trackEvent("more_pages", eventValues);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like trackShareApp, but with the rate action. The Facebook rate event, with value -1.0, is
     * logged only when the Facebook SDK reports it is initialised.
     */
    private void trackRateApp() {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            eventObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            appUtils.logAnalyticsEvent(macros, eventObject);
            if (com.facebook.FacebookSdk.isInitialized()) {
                Bundle bundle = new Bundle();
                appUtils.logValueEvent("fb_mobile_rate", -1.0, bundle);
            }
            Bundle bundle = new Bundle();
            appUtils.logEvent("app_rated", bundle);
            appUtils.trackEvent("af_rate", null);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Preview builds start ReviewActivity before closing the task. Other builds close the task
     * first and then start SplashActivity.
     */
    public void restartApp(String languageCode) {
        if (isPreviewApp) {
            startActivity(new Intent(activity, ReviewActivity.class));
            activity.finishAffinity();
        } else {
            activity.finishAffinity();
            startActivity(new Intent(activity, SplashActivity.class));
        }
    }

    /**
     * On OK: clears the package preferences file, sends the cache-clear request and then the
     * logout request, and replaces the current activity with ReviewActivity.
     */
    private void showPreviewLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
            // The cache-clear request carries no bundle; only the logout request carries the
            // source screen.
            sendToHost(24, null);
            sendToHost(23, bundle);
            Intent intent = new Intent(activity, ReviewActivity.class);
            activity.finish();
            activity.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Pages and policies are re-requested only when the menu flagged this tab as the one just
     * selected. The flag is cleared again by onPageResponse and onPolicyResponse.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainMenuTypeThree.menuPositionSelected) {
            if (MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
                sendToHost(11, null);
                loadPolicies();
            }
        }
        // Two requests share code 8, one tagged with the login-state key and one with the config
        // key. onUserResponse tells the replies apart by their TAG and login-state entries.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendToHost(8, bundle);
        AppLogger.log("MorPg-onResume");
        Bundle bundle1 = new Bundle();
        bundle1.putString("TAG", getResources().getString(R.string.config));
        sendToHost(8, bundle1);
    }

    /**
     * On OK, sends the logout request. The app restarts only when the first entry of the feature
     * stack has id "loginscreen"; otherwise the reply to onLogoutResponse just updates the login
     * row.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
            sendToHost(23, bundle);
            dialog.dismiss();
            if (AppGlobals.featureStack.size() > 0 && AppGlobals.featureStack.get(0).getId().equals("loginscreen")) {
                // Preview builds open ReviewActivity. Other builds restart through SplashActivity
                // after finishing this activity.
                if (isPreviewApp) {
                    Intent intent = new Intent(activity, ReviewActivity.class);
                    startActivity(intent);
                    activity.finish();
                } else {
                    activity.finish();
                    Intent intent = new Intent(activity, SplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /** Requests the pages and the policies again; the menus call it when this tab shows again. */
    public void loadData() {
        // Same pair of refreshes that onResume does when the menu flag is set.
        sendToHost(11, null);
        loadPolicies();
    }

    /**
     * Requests made while the fragment is detached are dropped. The host must extend BaseActivity,
     * or the cast throws.
     */
    public void sendToHost(int requestCode, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendServiceRequest(requestCode, bundle, messenger);
        }
    }

    /**
     * Applies a currency switch confirmed by the host. The replaced currency's code is saved as
     * the earlier selection before AppGlobals takes the new one.
     */
    private void onCurrencyResult(Message msg) {
        try {
            if (isAdded()) {
                Bundle deviceBundle = msg.getData();
                // The reply carries the dialog position and the chosen model under "ID". A failed
                // reply shows the connection message only when offline; when online, it is ignored
                // silently.
                if (deviceBundle.getBoolean("REQUEST_STATUS")) {
                    int position = deviceBundle.getInt(getString(R.string.tag_position));
                    CurrencyModel currencyModel = deviceBundle.getParcelable("ID");
                    currencyNameTextView.setText(currencyModel.getName());
                    selectedCurrencyIndex = position;
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    // The chosen currency is stored as its toString form under
                    // tag_selected_currency.
                    prefsEditor.putString(getString(R.string.tag_selected_currency), currencyModel.toString());
                    prefsEditor.commit();
                    // Change events, with the previous name and code, are sent only when there was
                    // a previous currency to compare against.
                    if (AppGlobals.appDetails.getSelectedCurrency() != null) {
                        LinkedHashMap<String, Object> hyperTrack = new LinkedHashMap<>();
                        hyperTrack.put("Name", currencyModel.getName());
                        hyperTrack.put("Code", currencyModel.getCurrency_code());
                        hyperTrack.put("Previous Code", AppGlobals.appDetails.getSelectedCurrency().getCurrency_code());
                        hyperTrack.put("Previous Name", AppGlobals.appDetails.getSelectedCurrency().getName());
                        appUtils.trackEvent("Currency Changed", hyperTrack);

                        Bundle mFirebaseAnalytics = new Bundle();
                        mFirebaseAnalytics.putString("currency_name", currencyModel.getName());
                        mFirebaseAnalytics.putString("currency_code", currencyModel.getCurrency_code());
                        mFirebaseAnalytics.putString("previous_currency_code", AppGlobals.appDetails.getSelectedCurrency().getCurrency_code());
                        mFirebaseAnalytics.putString("previous_currency_name", AppGlobals.appDetails.getSelectedCurrency().getName());
                        appUtils.logEvent("currency_changed", mFirebaseAnalytics);

                        Map<String, Object> mFacebookAnalytics = new HashMap<>();
                        mFacebookAnalytics.put("currency_name", currencyModel.getName());
                        mFacebookAnalytics.put("currency_code", currencyModel.getCurrency_code());
                        mFacebookAnalytics.put("previous_currency_code", AppGlobals.appDetails.getSelectedCurrency().getCurrency_code());
                        mFacebookAnalytics.put("previous_currency_name", AppGlobals.appDetails.getSelectedCurrency().getName());
                        appUtils.trackEvent("currency_changed", mFacebookAnalytics);
                    }
                    if (AppGlobals.appDetails.getSelectedCurrency() != null) {
                        // Must run before setSelectedCurrency below, or the new code would be
                        // saved as the earlier one.
                        sharedPreferences.edit().putString(getActivity().getString(R.string.tag_earlier_selected_currency), AppGlobals.appDetails.getSelectedCurrency().getCurrency_code()).apply();
                    }
                    AppGlobals.appDetails.setSelectedCurrency(currencyModel);
                } else if (!networkChecker.isConnected()) {
                    showMessage(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the more-page settings: show-your-love and contact-us toggles, the currency,
     * language and store pickers, section titles and webviewType. Replies that arrive after the
     * fragment is detached are ignored.
     */
    private void onSettingsResult(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }
            Bundle deviceBundle = msg.getData();
            boolean reqStatus = deviceBundle.getBoolean("REQUEST_STATUS");
            if (reqStatus) {
                boolean isContactUSEnabled = deviceBundle.getBoolean(getString(R.string.is_contact_us));
                boolean is_show_your_love = deviceBundle.getBoolean(getString(R.string.is_show_your_love));

                /**** Show "show your love" option based on its value  ****/
                if (is_show_your_love) {
                    showLoveLayout.setVisibility(View.VISIBLE);
                    showLoveTextView.setVisibility(View.VISIBLE);
                } else {
                    showLoveLayout.setVisibility(View.GONE);
                    showLoveTextView.setVisibility(View.GONE);
                }

                // When the store currency flag is also set, the list comes from the stored
                // tag_shopify_currency_list string. Otherwise it comes from the reply's own list.
                // The row shows in both cases, even if parsing yields nothing.
                boolean is_multi_currency = deviceBundle.getBoolean(getString(R.string.tag_multi_currency));
                boolean is_shopify_currency = deviceBundle.getBoolean(getString(R.string.tag_shopify_currency));
                /**** if multi currency is enabled get the currency list and show it****/

                if (is_multi_currency) {
                    if (is_shopify_currency) {
                        parseShopifyCurrencies(getStoredString(getString(R.string.tag_shopify_currency_list), ""), AppGlobals.appDetails.getSelectedCurrency());

                    } else {
                        String currencyListString = deviceBundle.getString(getString(R.string.tag_multi_currency_list));
                        parseCurrencies(currencyListString, AppGlobals.appDetails.getSelectedCurrency());
                    }
                    currencyLayout.setVisibility(View.VISIBLE);
                    currencyTextView.setVisibility(View.VISIBLE);

                } else {
                    currencyLayout.setVisibility(View.GONE);
                    currencyTextView.setVisibility(View.GONE);
                }

                /**** if multi language is enabled get the language list and show it ****/
                boolean is_multi_lang = deviceBundle.getBoolean(getString(R.string.tag_multi_lang));
                // The language list arrives in the reply as a JSON string and is matched against
                // the language currently selected in AppGlobals.
                if (is_multi_lang) {
                    String languageListString = deviceBundle.getString(getString(R.string.tag_multi_lang_list));
                    parseLanguages(languageListString, AppGlobals.appDetails.getSelectedLanguage());
                    multiLangLayout.setVisibility(View.VISIBLE);
                    multiLangTextView.setVisibility(View.VISIBLE);
                } else {
                    multiLangLayout.setVisibility(View.GONE);
                    multiLangTextView.setVisibility(View.GONE);
                }

                /**** if the app has several stores show the store row, which opens the store selector ****/
                storeList = new ArrayList<>();
                // A missing store list defaults to "[]", giving an empty list and a hidden store
                // row. A malformed entry throws and skips every setting after this line.
                JSONArray stores = new JSONArray(deviceBundle.getString(getString(R.string.tag_multi_store_list), "[]"));
                for (int index = 0; index < stores.length(); index++) {
                    storeList.add(StoreModel.fromJson(stores.getJSONObject(index)));
                }
                storeLayout.setVisibility(storeList.size() > 0 ? View.VISIBLE : View.GONE);

                // Each title is replaced only when its key is present, so missing keys keep the
                // layout's text.
                if (deviceBundle.containsKey(getString(R.string.tag_more_title))) {
                    moreTextView.setText(deviceBundle.getString(getString(R.string.tag_more_title)));
                }
                if (deviceBundle.containsKey(getString(R.string.tag_info_title))) {
                    infoTextView.setText(deviceBundle.getString(getString(R.string.tag_info_title)));
                }
                if (deviceBundle.containsKey(getString(R.string.tag_show_love_title))) {
                    showLoveTextView.setText(deviceBundle.getString(getString(R.string.tag_show_love_title)));
                }
                if (deviceBundle.containsKey(getString(R.string.tag_showContactUs_title))) {
                    contactUsTextView.setText(deviceBundle.getString(getString(R.string.tag_showContactUs_title)));
                }
                // Rows built before this reply keep their tags, but their clicks read the new
                // webviewType.
                if (deviceBundle.containsKey(getString(R.string.tag_more_webview_type))) {
                    webviewType = deviceBundle.getString(getString(R.string.tag_more_webview_type));
                }

                /**** Show "contact us" option based on its value  ****/
                if (isContactUSEnabled) {
                    contactUsLayout.setVisibility(View.VISIBLE);
                    contactUsTextView.setVisibility(View.VISIBLE);
                } else {
                    contactUsLayout.setVisibility(View.GONE);
                    contactUsTextView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**** Parse the currency list in JSON format ****/

    private void parseCurrencies(String currenciesString, CurrencyModel selectedCurrency) {
        // The code to preselect is the selected currency's code if one exists, otherwise the app's
        // default currency. For example, with no selection, a default of "EUR" and values [USD,
        // EUR], index 1 is selected and its name is shown.
        currencyList = new ArrayList<>();
        String currency;
        if (selectedCurrency != null) {
            currency = selectedCurrency.getCurrency_code();
        } else {
            currency = AppGlobals.appDetails.getCurrency();
        }
        try {
            JSONArray currencies = new JSONArray(currenciesString);
            for (int index = 0; index < currencies.length(); index++) {
                CurrencyModel currencyModel = new CurrencyModel();

                JSONObject json = currencies.getJSONObject(index);
                // Each entry needs "value", "format", "decimal" and "label". A missing key throws,
                // parsing stops, and the list keeps only the entries before it.
                String currency_code = json.getString("value");
                String currency_format = json.getString("format");
                String decimal = json.getString("decimal");
                String name = json.getString("label");
                currencyModel.setDecimal(decimal);
                currencyModel.setCurrency_code(currency_code);
                currencyModel.setCurrency_format(currency_format);
                try {
                    // The display name comes from java.util.Currency in the device's default
                    // locale. An unknown code throws IllegalArgumentException, and the JSON label
                    // is used instead.
                    Currency c = Currency.getInstance(currency_code);
                    name = c.getDisplayName();
                } catch (Exception e) {
                    name = json.getString("label");
                }
                currencyModel.setName(name);
                /**** Get the position of the selected currency ****/
                if (currency.equals(currency_code)) {
                    selectedCurrencyIndex = index;
                    currencyNameTextView.setText(name);
                }
                currencyList.add(currencyModel);
            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
        }
    }


    /**
     * Reads the stored store-currency list, whose entries carry currency_code, currency_format,
     * decimal, name, country_code and position, and preselects by name.
     */
    private void parseShopifyCurrencies(String currenciesString, CurrencyModel selectedCurrency) {
        currencyList = new ArrayList<>();

        try {
            JSONArray currencies = new JSONArray(currenciesString);
            for (int index = 0; index < currencies.length(); index++) {
                CurrencyModel currencyModel = new CurrencyModel();

                JSONObject json = currencies.getJSONObject(index);
                String currency_code = json.getString("currency_code");
                String currency_format = json.getString("currency_format");
                String decimal = json.getString("decimal");
                String name = json.getString("name");
                String countryCode = json.getString("country_code");
                int position = json.getInt("position");
                currencyModel.setCurrency_code(currency_code);
                currencyModel.setCurrency_format(currency_format);
                currencyModel.setDecimal(decimal);
                currencyModel.setName(name);
                currencyModel.setCountryCode(countryCode);
                currencyModel.setPosition(position);
                /**** Get the position of the selected currency ****/
                if (currencyModel.getName().equalsIgnoreCase(selectedCurrency.getName())) {
                    selectedCurrencyIndex = index;
                    currencyNameTextView.setText(currencyModel.getName());
                }
                currencyList.add(currencyModel);
            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
        }
    }

    /**
     * Parses the language list and preselects the entry whose "value" equals the selected
     * language's country code. With no selected language, the code stays "", which matches only an
     * entry whose value is "".
     */
    private void parseLanguages(String languagesString, LanguageModel selectedLanguage) {
        languageList = new ArrayList<>();
        String language = "";
        try {
            if (selectedLanguage != null) {
                language = selectedLanguage.getCountry_code();
            }
            if (TextUtils.isEmpty(language) && selectedLanguage != null) {
                language = selectedLanguage.getCountry_code();
            }
            JSONArray languages = new JSONArray(languagesString);
            for (int index = 0; index < languages.length(); index++) {
                LanguageModel languageModel = new LanguageModel();

                JSONObject json = languages.getJSONObject(index);
                // "value" is stored as the country code, which the language dialog compares to
                // decide whether anything changed.
                String country_code = json.getString("value");
                // Namespace and source type are optional and stay unset when absent.
                if (json.has("language_namespace")) {
                    languageModel.setLanguage_namespace(json.getString("language_namespace"));
                }
                if (json.has("source_type")) {
                    languageModel.setSource_type(json.getString("source_type"));
                }
                languageModel.setCountry_code(country_code);
                String name = json.getString("label");
                languageModel.setName(name);
                /**** Get the position of the selected language ****/
                if (language.equals(country_code)) {
                    selectedLanguageIndex = index;
                    multiLangNameTextView.setText(name);
                }
                if (language.equals(country_code)) {
                    selectedLanguageIndex = index;
                    multiLangNameTextView.setText(name);
                }

                languageList.add(languageModel);
            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
        }
    }

    /**
     * Applies a pages reply. The menu flag is cleared even when the fragment is detached, so a
     * late reply still ends the onResume refresh cycle.
     */
    private void onPageResponse(Message msg) {
        try {
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if (!isAdded()) {
                return;
            }
            Bundle deviceBundle1 = msg.getData();
            boolean reqStatus1 = deviceBundle1.getBoolean("REQUEST_STATUS");
            if (reqStatus1) {
                // The raw response string is compared with PAGE_RESPONSE. Unlike the policies
                // path, no handle filtering is done.
                String response = deviceBundle1.getString("TAG");
                String pageResponse = getStoredString("PAGE_RESPONSE", "");
                if (TextUtils.isEmpty(pageResponse)) {
                    renderInfoPages(new JSONArray(response), getResources().getString(R.string.caller_info));
                } else {
                    // A differing response caches the old stored version, unless one is cached
                    // already, and shows the banner. The screen keeps the old rows until the tap.
                    if (!pageResponse.equals(response)) {
                        if (CartManager.pageResponseCache == null) {
                            CartManager.pageResponseCache = new JSONArray(pageResponse);
                        }
                        newUpdatesTextView.setVisibility(View.VISIBLE);
                    } else {
                        if (CartManager.pageResponseCache != null) {
                            renderInfoPages(CartManager.pageResponseCache, getResources().getString(R.string.caller_info));
                        } else {
                            renderInfoPages(new JSONArray(response), getResources().getString(R.string.caller_info));
                        }
                    }
                }
                // The response is stored even when it differs, so the banner tap renders the
                // newest version from preferences.
                storeString("PAGE_RESPONSE", response);

            } else {
                    // On failure, existing rows keep the info section visible; otherwise the
                    // title, list and spinner are hidden.
                    if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                        infoLinearLayout.setVisibility(View.VISIBLE);
                        infoTextView.setVisibility(View.VISIBLE);
                    } else {
                        infoTextView.setVisibility(View.GONE);
                        infoLinearLayout.setVisibility(View.GONE);
                        infoProgressBar.setVisibility(View.GONE);
                    }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same flow as onPageResponse for the policies list, but with no handle filtering applied to
     * the reply.
     */
    private void onPolicyResponse(Message msg) {
        try {
            if (MainMenuTypeThree.menuPositionSelected) {
                MainMenuTypeThree.menuPositionSelected = false;
            }
            if (!isAdded()) {
                return;
            }
            Bundle deviceBundle1 = msg.getData();
            boolean reqStatus1 = deviceBundle1.getBoolean("REQUEST_STATUS");
            if (reqStatus1) {
                String response = deviceBundle1.getString("TAG");
                String pageResponse = getStoredString("POLICIES_RESPONSE", "");
                if (TextUtils.isEmpty(pageResponse)) {
                    renderInfoPages(new JSONArray(response), getResources().getString(R.string.caller_more));
                } else {
                    if (!pageResponse.equals(response)) {
                        if (CartManager.policiesResponseCache == null) {
                            CartManager.policiesResponseCache = new JSONArray(pageResponse);
                        }
                        newUpdatesTextView.setVisibility(View.VISIBLE);
                    } else {
                        if (CartManager.policiesResponseCache != null) {
                            renderInfoPages(CartManager.policiesResponseCache, getResources().getString(R.string.caller_more));
                        } else {
                            renderInfoPages(new JSONArray(response), getResources().getString(R.string.caller_more));
                        }
                    }
                }
                // Overwrites POLICIES_RESPONSE with the unfiltered reply, which
                // newUpdatesClickListener later renders as it is.
                storeString("POLICIES_RESPONSE", response);

            } else {
                if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                    moreLinearLayout.setVisibility(View.VISIBLE);
                    moreTextView.setVisibility(View.VISIBLE);
                    moreProgressBar.setVisibility(View.GONE);
                } else {
                    moreTextView.setVisibility(View.GONE);
                    moreLinearLayout.setVisibility(View.GONE);
                    moreProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles both code-8 replies. "user_update_broadcast" is sent for every reply, failed ones
     * included, before the status is checked.
     */
    private void onUserResponse(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }
            Intent intent = new Intent("user_update_broadcast");
            activity.sendBroadcast(intent);
            Bundle deviceBundle1 = msg.getData();
            boolean reqStatus1 = deviceBundle1.getBoolean("REQUEST_STATUS");
            if (reqStatus1) {
                if (!isPreviewApp) {
                    // The login state changes only when the reply carries it, so the config reply
                    // leaves isLoggedIn as it was.
                    if (deviceBundle1.containsKey(getString(R.string.is_user_loged_in))) {
                        isLoggedIn = deviceBundle1.getBoolean(getString(R.string.is_user_loged_in));
                    }
                    if (isLoggedIn) {
                        logoutTextView.setText(getString(R.string.logout));
                        loginArrowImage.setVisibility(View.GONE);
                    } else {
                        logoutTextView.setText(getString(R.string.title_login));
                        loginArrowImage.setVisibility(View.VISIBLE);
                    }
                }
                // Only the reply tagged with the config key carries the config JSON, which
                // supplies the share text, the login-row toggle and the guest-login flag.
                if (deviceBundle1.containsKey("TAG") && deviceBundle1.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                    String rawJson = deviceBundle1.getString(getString(R.string.config));
                    JSONObject configObject = new JSONObject(rawJson);
                    shareText = configObject.getString(getString(R.string.share_app));
                    if (!isPreviewApp) {
                        // getBoolean throws when a key is missing, which is caught and reported
                        // and leaves the login row's visibility unchanged.
                        boolean isLoginRequired = configObject.getBoolean(getString(R.string.is_login_btn_req));
                        isGuestLogin = configObject.getBoolean(getString(R.string.guest_login));
                        RelativeLayout logoutLayout = rootView.findViewById(R.id.layout_logout);
                        if (isLoginRequired) {
                            logoutLayout.setVisibility(View.VISIBLE);
                        } else {
                            logoutLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Empties the HomeFragment static lists after a cache-clear reply, whatever its status. Errors
     * are reported only while the fragment is attached.
     */
    private void onCacheCleared(Message msg) {
        try {
            Bundle bundle = msg.getData();
            HomeFragment.products.clear();
            HomeFragment.customBanners.clear();
            HomeFragment.smartBanners.clear();
            HomeFragment.products.clear();
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles the logout reply: the host is told that the session changed, and the login row is
     * redrawn from the reply's login-state entry.
     */
    private void onLogoutResponse(Message msg) {
        try {
            Bundle deviceBundle1 = msg.getData();
            boolean reqStatus1 = deviceBundle1.getBoolean("REQUEST_STATUS");
            if (reqStatus1) {
                featureConfigManager.onSessionChanged();
                if (deviceBundle1.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = deviceBundle1.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (isLoggedIn) {
                    logoutTextView.setText(getString(R.string.logout));
                    loginArrowImage.setVisibility(View.GONE);
                } else {
                    // Outside preview apps, the Intercom user is logged out and re-registered as
                    // unidentified. This is skipped when the Intercom client's class is named
                    // "InvalidIntercom".
                    if (!AppGlobals.appDetails.is_preview_app() && !Intercom.client().getClass().getSimpleName().equalsIgnoreCase("InvalidIntercom")) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    Intent intent = new Intent("user_update_broadcast");
                    activity.sendBroadcast(intent);
                    logoutTextView.setText(getString(R.string.title_login));
                    loginArrowImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(activity, e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Draws a page list into the info or the more section, chosen by the caller string. Each entry
     * becomes a row if it has a non-empty url, body_html or body, checked in that order. An entry
     * with both url and body_html therefore opens the url.
     */
    private void renderInfoPages(JSONArray pages, String caller) {
        AppLogger.log("MorPg-initInfoPages");
        // Only the target section is cleared, so a policies render leaves the info rows in place
        // and the reverse.
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLinearLayout.removeAllViews();
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreLinearLayout.removeAllViews();
        }

        for (int pageCount = 0; pageCount < pages.length(); pageCount++) {
            try {
                final JSONObject item = pages.getJSONObject(pageCount);
                boolean url_check = false, body_html_check = false, body_check = false;
                String url = "";
                String tag = "";
                if (item.has("url") && !TextUtils.isEmpty(item.getString("url"))) {
                    url = item.getString("url");
                    url_check = true;
                    // Only URL rows can get the customtabview tag; body-only rows keep an empty
                    // tag and open inside the app.
                    if (webviewType.equals("external")) {
                        tag = getString(R.string.customtabview);
                    }
                } else if (item.has("body_html") && !TextUtils.isEmpty(item.getString("body_html"))) {
                    url = item.getString("body_html");
                    body_html_check = true;
                } else if (item.has("body") && !TextUtils.isEmpty(item.getString("body"))) {
                    url = item.getString("body");
                    body_check = true;
                }

                if (url_check || body_html_check || body_check) {
                    View view = inflater.inflate(R.layout.more_list_item, null);
                    final TextView textView = view.findViewById(R.id.more_list_item_TextView);

                    // The divider is hidden by list position, for the entry at the last index of
                    // the array.
                    if (pages != null && pageCount == pages.length() - 1) {
                        TextView divider = view.findViewById(R.id.more_list_item_divider_TextView);
                        divider.setVisibility(View.GONE);
                    }
                    currentTitle = "";
                    if (item.has("title")) {
                        currentTitle = item.getString("title");
                        // A title of "" or the literal text "null" shows no text. Other titles are
                        // rendered as HTML.
                        if (TextUtils.isEmpty(currentTitle) || currentTitle.toString().equals("null")) {
                            textView.setText("");
                            currentTitle = "";
                        } else {
                            textView.setText(Html.fromHtml(currentTitle));
                        }
                    }

                    view.setTag(tag);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppLogger.log("MorPg-infoView-setOnClickListener");
                                // The tag is used only while webviewType is still "external";
                                // otherwise launchType is empty and the row opens inside the app.
                                String launchType = webviewType.equals("external") ? (String) v.getTag() : "";
                                trackFeatureClick(getString(R.string.tag_analytics_webview));
                                // optString gives "" for rows without a url, which only matters on
                                // the Custom Tab path, reached only by URL rows.
                                String localizedUrl = item.optString("url");
                                if (AppGlobals.PrefKeys.isLocalizationEnabled && !TextUtils.isEmpty("")) {
                                    if (AppGlobals.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(appUtils.getCountryCode())) {
                                        if (!appUtils.getCountryCode().equalsIgnoreCase(AppGlobals.appDetails.getSelectedLanguage().getCountry_code())) {
                                            if (item.has("url")) {
                                                String toBeReplaced = "/";
                                                if (!localizedUrl.contains(toBeReplaced + AppGlobals.appDetails.getSelectedLanguage().getCountry_code() + "/")) {
                                                    toBeReplaced = Uri.parse(localizedUrl).getHost();
                                                    localizedUrl = localizedUrl.replace(toBeReplaced, toBeReplaced + "/");
                                                    item.remove("url");
                                                    item.put("url", localizedUrl);
                                                }
                                            }
                                        }
                                    }
                                }
                                // launchType is the tag set when the row was built (the
                                // customtabview string, or empty for rows that open inside the
                                // app), and empty once the settings reply set another type.
                                if (!TextUtils.isEmpty(launchType) && launchType.equalsIgnoreCase(getString(R.string.customtabview))) {
                                    trackPageClick(textView.getText().toString());
                                    // The URL is localized before the decision, so the
                                    // internal-link check sees the URL that will actually open.
                                    localizedUrl = appUtils.buildLocalizedUrl(localizedUrl);
                                    // If the app itself handles the URL, it opens in
                                    // MainActivityContainer as a deep-link webview with
                                    // container_id "4". Otherwise it opens in a Custom Tab styled
                                    // with the theme colour.
                                    if (isInternalLink(localizedUrl)) {
                                        JSONObject featureObject = new JSONObject();
                                        featureObject.put("feature_name", " ");
                                        featureObject.put("container_id", "4");
                                        featureObject.put("app_details", appDetailsManager.getAppDetails(getActivity()));
                                        featureObject.put("is_deeplink", true);
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("webview_url", localizedUrl);
                                        featureObject.put("elements_json", jsonObject);
                                        Intent intent = new Intent(getActivity(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureObject.toString());
                                        startActivity(intent);
                                    } else {
                                        Uri uri = Uri.parse(localizedUrl);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(appUtils.getThemeColor());
                                        builder.setShowTitle(true);
                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        builder.addDefaultShareMenuItem();
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    // In-app rows pass the whole page JSON as elements_json with
                                    // container_id "3", so the container receives url, body_html
                                    // or body as they are.
                                    JSONObject featureObject = new JSONObject();
                                    if (item.has("title")) {
                                        featureObject.put("feature_name", item.getString("title"));
                                    } else {
                                        featureObject.put("feature_name", "");
                                    }
                                    featureObject.put("container_id", "3");
                                    featureObject.put("elements_json", item);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureObject.toString());
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }

                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
                            }

                        }
                    });

                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoLinearLayout.addView(view);
                    }
                    // This branch runs only for the more section.
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
                        // Rows for the more section are also gated by the stored tag_more flag. The info
                        // section always takes them.
                        if (getStoredBoolean(getResources().getString(R.string.tag_more), false)) {
                            moreLinearLayout.addView(view);
                        }

                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
            }
        }
        // Final visibility for the section just drawn: shown with its title when it has rows,
        // otherwise hidden; the spinner is hidden either way.
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                infoLinearLayout.setVisibility(View.VISIBLE);
                infoTextView.setVisibility(View.VISIBLE);
                infoProgressBar.setVisibility(View.GONE);
            } else {
                infoLinearLayout.setVisibility(View.GONE);
                infoTextView.setVisibility(View.GONE);
                infoProgressBar.setVisibility(View.GONE);
            }
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                moreLinearLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                moreProgressBar.setVisibility(View.GONE);
            } else {
                moreTextView.setVisibility(View.GONE);
                moreLinearLayout.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.GONE);
            }
        }


    }

    /**** Checks whether the link is handled by this app itself ****/
    private boolean isInternalLink(String url) {
        // Resolves a VIEW intent for the URL with MATCH_DEFAULT_ONLY. It returns true only when
        // the best match is in this app's own package; no match gives null and false.
        Intent dummyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(dummyIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String otherPackageName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            otherPackageName = resolveInfo.activityInfo.packageName;
        }
        return TextUtils.equals(getActivity().getPackageName(), otherPackageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**** Created dialog option to show the list of currencies ****/

    private void showCurrencyDialog(final int selectedItemIndex) {
        // Names are added in list order, so the dialog index `which` is also the index into
        // currencyList.
        ArrayList<String> currencyNameList = new ArrayList<>();
        for (int index = 0; index < currencyList.size(); index++) {
            String currencyName = currencyList.get(index).getName();
            currencyNameList.add(currencyName);
        }
        CharSequence[] names = currencyNameList.toArray(new CharSequence[currencyNameList.size()]);
        AlertDialog.Builder builder;
        // On Lollipop and later, the dialog uses the platform Material light alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(getString(R.string.change_currency));
        /**** Pre select the item based on selected currency  ****/
        builder.setSingleChoiceItems(names, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Offline taps show the connection message and leave the dialog open. Online taps
                // send code 60 and close it, and onCurrencyResult applies the result.
                if (networkChecker.isConnected()) {
                    AppLogger.log("MorPg-createCurrencyOptionDialog-setSingleChoiceItems-itemPosition-" + which);
                    Bundle bundle = new Bundle();
                    bundle.putInt(getString(R.string.tag_position), which);
                    // The model is sent as a Parcelable under "ID", which onCurrencyResult reads
                    // back.
                    bundle.putParcelable("ID", currencyList.get(which));
                    sendToHost(60, bundle);

                    dialog.dismiss();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the languages, preselecting selectedItemIndex. Choosing a different language wipes
     * session and store data and restarts the app.
     */
    private void showLanguageDialog(final int selectedItemIndex) {
        ArrayList<String> languageNameList = new ArrayList<>();
        for (int index = 0; index < languageList.size(); index++) {
            String currencyName = languageList.get(index).getName();
            languageNameList.add(currencyName);
        }
        CharSequence[] names = languageNameList.toArray(new CharSequence[languageNameList.size()]);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(getString(R.string.change_language));
        /**** Pre select the item based on selected language  ****/
        builder.setSingleChoiceItems(names, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LanguageModel llanguageModel = languageList.get(which);
                // Tapping the language that is already selected does nothing, not even closing the
                // dialog. With no language selected yet, any choice goes ahead.
                if (AppGlobals.appDetails.getSelectedLanguage() == null || !AppGlobals.appDetails.getSelectedLanguage().getCountry_code().equals(llanguageModel.getCountry_code())) {
                    appUtils.clearSession();
                    Utility utilInstance = Utility.getInstance(activity);
                    try {
                        // A failure while clearing the SDK is swallowed, so the remaining cleanup
                        // still runs.
                        SDKUtility checkoutInstance = SDKUtility.getInstance(activity);
                        checkoutInstance.clearSDK();
                    } catch (Exception e) {

                    }
                    utilInstance.clearEcomData();
                    // Wipes the separate "caching" preferences file completely.
                    SharedPreferences spref = activity.getSharedPreferences("caching", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.clear();

                    editor.commit();
                    SDKUtility.getInstance(activity).clearCheckOut();
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    prefsEditor.remove("checkout_id");
                    prefsEditor.remove("checkout_type");
                    // The page and policy strings are set to "" rather than removed, so the next
                    // load treats them as empty and draws fresh lists without a banner.
                    prefsEditor.putString(getResources().getString(R.string.review_client_details), "");
                    prefsEditor.putString("PAGE_RESPONSE", "");
                    prefsEditor.putString("POLICIES_RESPONSE", "");
                    // The new language is stored as its toString form under "multi_language", next
                    // to the checkout-changed flag.
                    prefsEditor.putString("multi_language", llanguageModel.toString());
                    prefsEditor.putBoolean(AppGlobals.PrefKeys.CHECKOUT_CHANGED_KEY, true);
                    // The static caches are cleared too, so no old-language list is redrawn before
                    // the restart.
                    CartManager.pageResponseCache = null;
                    CartManager.policiesResponseCache = null;
                    prefsEditor.commit();
                    multiLangNameTextView.setText(llanguageModel.getName());
                    dialog.dismiss();
                    // The previous language is read from AppGlobals, which this method does not
                    // update before the restart.
                    LanguageModel previousLanguage = AppGlobals.appDetails.getSelectedLanguage();
                    LinkedHashMap<String, Object> hyperTrack = new LinkedHashMap<>();
                    hyperTrack.put("Name", llanguageModel.getName());
                    hyperTrack.put("Code", llanguageModel.getCountry_code());
                    hyperTrack.put("Previous Code", previousLanguage == null ? null : previousLanguage.getCountry_code());
                    hyperTrack.put("Previous Name", previousLanguage == null ? null : previousLanguage.getName());
                    appUtils.trackEvent("Language Changed", hyperTrack);

                    Bundle mFirebaseAnalytics = new Bundle();
                    mFirebaseAnalytics.putString("language_name",llanguageModel.getName());
                    mFirebaseAnalytics.putString("language_code",llanguageModel.getCountry_code());
                    mFirebaseAnalytics.putString("previous_language_code", previousLanguage == null ? null : previousLanguage.getCountry_code());
                    mFirebaseAnalytics.putString("previous_language_name", previousLanguage == null ? null : previousLanguage.getName());
                    appUtils.logEvent("language_changed", mFirebaseAnalytics);

                    Map<String, Object> mFacebookAnalytics = new HashMap<>();
                    mFacebookAnalytics.put("language_name", llanguageModel.getName());
                    mFacebookAnalytics.put("language_code", llanguageModel.getCountry_code());
                    mFacebookAnalytics.put("previous_language_code", previousLanguage == null ? null : previousLanguage.getCountry_code());
                    mFacebookAnalytics.put("previous_language_name", previousLanguage == null ? null : previousLanguage.getName());
                    appUtils.trackEvent("language_changed", mFacebookAnalytics);
                    // The restart goes through restartApp, which chooses ReviewActivity or
                    // SplashActivity depending on the preview flag.
                    restartApp(llanguageModel.getCountry_code());
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, which must have run, since unregistering an
        // unknown receiver throws IllegalArgumentException.
        activity.unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartCountReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The arrangement is fetched on every start, so the feature rows follow the current
        // configuration each time the tab returns.
        fetchMoreConfig();
    }

    /**
     * Requests the "more_page_configuration" config with an empty JSON object. Errors are ignored,
     * and a result whose object1 is a JSON string is passed to renderArrangement.
     */
    private void fetchMoreConfig() {
        JSONObject configObject = new JSONObject();
        new GetConfigHandler(activity, "more_page_configuration", configObject).sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object object) {
                handleConfig((ConfigModel) object);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleConfig(ConfigModel config) {
                try {
                    // object1 is cast to String; a result without it leaves the current rows as
                    // they are.
                    if (config.object1 != null) {
                        String configData = (String) config.object1;
                        JSONObject configObject = new JSONObject(configData);
                        renderArrangement(configObject);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**** Builds the configurable feature links and sections of the more page ****/
    public void renderArrangement(JSONObject jsonObject) {
        // Rebuilds both feature containers from an "arrangement" array, but only when the
        // top-level "show" is true. Each shown entry is either a feature link or a "no_link"
        // section and goes above the login row or to the top. An exception stops the loop, keeping
        // the rows already added.
        try {
            if (jsonObject != null) {
                if (jsonObject.has("show") && jsonObject.getBoolean("show")) {
                    if (jsonObject.has("arrangement")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("arrangement");
                        // Both containers are cleared only when a new arrangement exists, so a
                        // config with show false keeps the previous rows.
                        topIntegrationsLayout.removeAllViews();
                        aboveLoginLayout.removeAllViews();
                        if (jsonArray.length() > 0) {
                            // The top container is made visible for a non-empty arrangement even
                            // if every entry turns out hidden.
                            topIntegrationsLayout.setVisibility(View.VISIBLE);
                        }
                        View integrationView;
                        String feature_name = "";
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONObject object = jsonArray.getJSONObject(count);
                            if (object.has("show") && object.getBoolean("show")) {
                                String linkType = object.getString("link_type");
                                integrationView = null;
                                switch (linkType) {
                                    case "feature_link":
                                        integrationView = inflater.inflate(R.layout.items_more_page, null);
                                        TextView tvCategoryTitle = integrationView.findViewById(R.id.txtView_title);
                                        if (object.has("title")) {
                                            feature_name = object.getString("title");
                                            tvCategoryTitle.setText(object.getString("title"));
                                        }

                                        final String finalFeatureName = feature_name;
                                        // The row's behaviour comes from the app's feature JSON
                                        // for this id. If that JSON is empty, the row is added
                                        // without a tag, badge or click action.
                                        String featureJson = appUtils.getFeatureJson(object.getString("id"));
                                        if (!TextUtils.isEmpty(featureJson)) {
                                            final JSONObject featureObject = new JSONObject(featureJson);
                                            final String appFeatureId = featureObject.getString("app_feature_id");
                                            final String featureId = featureObject.getString("feature_id");
                                            final String layoutId = featureObject.getString("layout_id");
                                            // Feature id 31 carries a count badge. For the two
                                            // notification inbox layouts it shows the unread
                                            // count, otherwise AppGlobals.unreadNotificationCount. A count below
                                            // 1 hides the badge.
                                            if (featureId.equals("31")) {
                                                TextView tvCartCount = integrationView.findViewById(R.id.txt_cart_count);
                                                // For the first inbox layout, the count comes from
                                                // CartManager's unread count; for example, 3 shows
                                                // "3" and 0 hides the badge.
                                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                                    int unreadCount = CartManager.getInstance(activity).getUnreadCount();
                                                    if (unreadCount < 1) {
                                                        tvCartCount.setVisibility(View.GONE);
                                                    } else {
                                                        tvCartCount.setText(String.valueOf(unreadCount));
                                                        tvCartCount.setVisibility(View.VISIBLE);
                                                        tvCartCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                                        tvCartCount.setBackground(createCircleBackground(featureId));
                                                    }
                                                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                    int unreadCount = CartManager.getInstance(activity).getUnreadCount();
                                                    if (unreadCount < 1) {
                                                        tvCartCount.setVisibility(View.GONE);
                                                    } else {
                                                        tvCartCount.setText(String.valueOf(unreadCount));
                                                        tvCartCount.setVisibility(View.VISIBLE);
                                                        tvCartCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                                        tvCartCount.setBackground(createCircleBackground(featureId));
                                                    }

                                                } else {
                                                    if (AppGlobals.unreadNotificationCount == 0) {
                                                        tvCartCount.setVisibility(View.GONE);
                                                    } else {
                                                        tvCartCount.setText(String.valueOf(AppGlobals.unreadNotificationCount));
                                                        tvCartCount.setVisibility(View.VISIBLE);
                                                        tvCartCount.setTextColor(appUtils.getFeatureTextColor(featureId));
                                                        tvCartCount.setBackground(createCircleBackground(featureId));
                                                    }
                                                }
                                            }

                                            // The feature id becomes the view tag, which is how
                                            // cartCountReceiver later finds rows tagged "31".
                                            integrationView.setTag(featureId);
                                            integrationView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Layout "53" opens MainActivityContainer with
                                                        // container_id "0". The bundle built here is not
                                                        // attached to the intent; only feature_details is
                                                        // sent.
                                                        if (!TextUtils.isEmpty(layoutId) && layoutId.equals("53")) {
                                                            featureObject.put("container_id", "0");
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("app_details", AppInfoHelper.getInstance().getAppDetails(activity).toString());
                                                            bundle.putString("feature_details", featureObject.toString());
                                                            bundle.putString("app_feature_id", appFeatureId);
                                                            Intent intent = new Intent(activity, MainActivityContainer.class);
                                                            intent.putExtra("feature_details", featureObject.toString());
                                                            activity.startActivity(intent);
                                                        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                            // The notification inbox layout opens through
                                                            // AnalyticsTracker instead of a container.
                                                            AnalyticsTracker.INSTANCE.openAppInbox(activity, finalFeatureName);
                                                        } else if (appUtils.getCartJson().length() > 0) {
                                                            // With the feature enabled and an app feature id
                                                            // present, the feature id is mapped to a container
                                                            // id and a new MainActivityContainer starts. In
                                                            // every other case openFeature decides.
                                                            if (appUtils.isFeatureEnabled(appFeatureId)) {
                                                                if (!TextUtils.isEmpty(appFeatureId)) {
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
                                                                    } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                                                                        featureObject.put("container_id", "CONTAINER_WISHLIST");
                                                                    } else if ("32".equalsIgnoreCase(featureId)) {
                                                                        featureObject.put("container_id", "CONTAINER_SEARCH");
                                                                    }
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("app_details", appDetailsManager.getAppDetails(activity).toString());
                                                                    bundle.putString("feature_details", featureObject.toString());
                                                                    bundle.putString("app_feature_id", appFeatureId);
                                                                    Intent intent = new Intent(activity, MainActivityContainer.class);
                                                                    intent.putExtra("feature_details", featureObject.toString());
                                                                    activity.startActivity(intent);
                                                                    eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalFeatureName, getString(R.string.more_page));
                                                                } else {
                                                                    openFeature(featureObject, featureId, appFeatureId);
                                                                    eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalFeatureName, getString(R.string.more_page));
                                                                }
                                                            } else {
                                                                openFeature(featureObject, featureId, appFeatureId);
                                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalFeatureName, getString(R.string.more_page));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        // Every feature row gets the top_margin_16 dimension as
                                        // its bottom margin.
                                        params.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_16);
                                        integrationView.setLayoutParams(params);
                                        break;
                                    case "no_link":
                                        // Only the "section" type is built for no_link entries;
                                        // other types leave integrationView null, so nothing is
                                        // added.
                                        if (object.getString("type").equals("section")) {
                                            integrationView = inflater.inflate(R.layout.more_page_section_item, null);
                                            TextView tvTitle = integrationView.findViewById(R.id.more_page_section_item_header_textview);
                                            LinearLayout linearLayout = integrationView.findViewById(R.id.more_page_section_item_LinearLayout);
                                            if (object.has("title")) {
                                                tvTitle.setText(object.getString("title"));
                                            } else {
                                                // A section without a title hides its header, but
                                                // its items are still listed.
                                                tvTitle.setVisibility(View.GONE);
                                            }
                                            if (object.has("items")) {
                                                // Without a layout_id, items stack vertically as
                                                // text rows; "horizontal_icon_only" lays them out in
                                                // a row as icons.
                                                String layoutId = "vertical";
                                                if (object.has("layout_id")) {
                                                    layoutId = object.getString("layout_id");
                                                }
                                                JSONArray arrayItems = object.getJSONArray("items");
                                                if (arrayItems.length() > 0) {
                                                    if (layoutId.equals("horizontal_icon_only")) {
                                                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                    }
                                                    for (int itemCount = 0; itemCount < arrayItems.length(); itemCount++) {
                                                        final JSONObject itemObject = arrayItems.getJSONObject(itemCount);
                                                        // Each item needs a boolean "show". A missing key
                                                        // throws and ends the whole arrangement render.
                                                        if (itemObject.getBoolean("show")) {
                                                            View infoView = inflater.inflate(R.layout.more_list_item, null);
                                                            if (layoutId.equals("horizontal_icon_only")) {
                                                                // The inflated text row is discarded and replaced by
                                                                // an image item for icon-only sections.
                                                                infoView = inflater.inflate(R.layout.more_page_image_item, null);
                                                                LinearLayout layoutImage = infoView.findViewById(R.id.more_page_image_LinearLayout);
                                                                ImageView imageView = infoView.findViewById(R.id.more_page_image_ImageView);
                                                                String url = "";
                                                                if (itemObject.has("icon_url")) {
                                                                    url = itemObject.getString("icon_url");
                                                                }
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    // Icons load through AnalyticsTracker; an item
                                                                    // without an icon_url hides its image.
                                                                    AnalyticsTracker.INSTANCE.loadImage(activity, imageView, url);
                                                                } else {
                                                                    imageView.setVisibility(View.GONE);
                                                                }
                                                                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                // Weight 1 gives each icon an equal share of the
                                                                // row's width.
                                                                layoutParamsImage.weight = 1;
                                                                layoutParamsImage.gravity = Gravity.CENTER;
                                                                infoView.setLayoutParams(layoutParamsImage);
                                                                infoView.setPadding((int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8));
                                                                linearLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                                                            } else {
                                                                TextView textView = infoView.findViewById(R.id.more_list_item_TextView);
                                                                // The divider of the last item in the items array is
                                                                // hidden.
                                                                if (itemCount == arrayItems.length() - 1) {
                                                                    TextView divider = infoView.findViewById(R.id.more_list_item_divider_TextView);
                                                                    divider.setVisibility(View.GONE);
                                                                }

                                                                if (itemObject.has("title")) {
                                                                    // Items with an empty title, or the literal text
                                                                    // "null", show no text.
                                                                    feature_name = itemObject.getString("title");
                                                                    if (TextUtils.isEmpty(feature_name) || feature_name.equals("null")) {
                                                                        textView.setText("");
                                                                        feature_name = "";
                                                                    } else {
                                                                        textView.setText(Html.fromHtml(feature_name));
                                                                    }
                                                                } else {
                                                                    feature_name = "";
                                                                }
                                                            }
                                                            infoView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        AppLogger.log("MorPg-infoView-setOnClickListener");
                                                                        // Items without a url do nothing when tapped. A
                                                                        // link_type equal to external_webview opens a Custom
                                                                        // Tab; any other value opens the item in the app
                                                                        // with container_id "3".
                                                                        if (itemObject.has("url")) {
                                                                            String localizedUrl = itemObject.getString("url");
                                                                            if (itemObject.getString("link_type").equals(getString(R.string.external_webview))) {
                                                                                Uri uri = Uri.parse(appUtils.buildLocalizedUrl(localizedUrl));
                                                                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                                                builder.setToolbarColor(appUtils.getThemeColor());
                                                                                builder.setShowTitle(true);
                                                                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                                                builder.addDefaultShareMenuItem();
                                                                                CustomTabsIntent customTabsIntent = builder.build();
                                                                                customTabsIntent.launchUrl(getActivity(), uri);
                                                                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                            } else {
                                                                                JSONObject featureObject = new JSONObject();
                                                                                if (itemObject.has("title")) {
                                                                                    featureObject.put("feature_name", itemObject.getString("title"));
                                                                                } else {
                                                                                    featureObject.put("feature_name", "");
                                                                                }
                                                                                featureObject.put("container_id", "3");
                                                                                featureObject.put("elements_json", itemObject);
                                                                                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                                intent.putExtra("feature_details", featureObject.toString());
                                                                                getActivity().startActivity(intent);
                                                                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TAG, ErrorConstants.ERROR_MESSAGE, getClass().getSimpleName()).execute();
                                                                    }

                                                                }
                                                            });
                                                            linearLayout.addView(infoView);

                                                        }

                                                    }
                                                }
                                            }


                                        }
                                }
                                if (integrationView != null) {
                                    String position = "top";
                                    // isNull is true for both a missing key and a JSON null, and
                                    // both fall back to "top".
                                    if (!object.isNull("position")) {
                                        position = object.getString("position");
                                    }
                                    if (position.equals("above_login")) {
                                        aboveLoginLayout.addView(integrationView);
                                    } else {
                                        topIntegrationsLayout.addView(integrationView);
                                    }

                                }

                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the feature id to a container id and opens it, or hands the feature to the host. Ids
     * that match no mapping keep whatever container_id the feature JSON already had.
     */
    public void openFeature(JSONObject featureObject, String featureId, String appFeatureId) {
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
            } else if ("32".equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_SEARCH");
            }
            // Inside MainActivityContainer a new container is started. Otherwise the host's
            // onFeatureSelected switches features with a fresh ConfigModel and the "more_page"
            // source.
            if (isMainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appDetailsManager.getAppDetails(activity).toString());
                bundle.putString("feature_details", featureObject.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureObject.toString());
                activity.startActivity(intent);
            } else {
                ConfigModel configModel = new ConfigModel();
                featureConfigManager.onFeatureSelected(appFeatureId, "more_page", configModel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tints the circle with the feature's badge colour; white is swapped for black.
     */
    private Drawable createCircleBackground(String featureId) {
        Drawable backgroundWithIndicator = getResources().getDrawable(R.drawable.circle_background);
        int color = appUtils.getBadgeColor(featureId);
        if (color == Color.WHITE) {
            color = Color.BLACK;
        }
        backgroundWithIndicator.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return backgroundWithIndicator;
    }

    /**
     * Runs on the global "logout_broadcast" and marks the user as logged out. Exceptions, for
     * example from views not yet bound, are swallowed.
     */
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                logoutTextView.setText(getString(R.string.title_login));
                loginArrowImage.setVisibility(View.VISIBLE);
                isLoggedIn = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Routes host replies by msg.what to their handler; codes not listed are ignored. The handlers
     * check isAdded themselves where they need to.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    onUserResponse(msg);
                    break;
                case 11:
                    onPageResponse(msg);
                    break;
                case 34:
                    onSettingsResult(msg);
                    break;
                case 38:
                    onPolicyResponse(msg);
                    break;
                case 60:
                    onCurrencyResult(msg);
                    break;
                case 23:
                    onLogoutResponse(msg);
                    break;
                case 24:
                    onCacheCleared(msg);
                    break;
            }
        }
    }
}
