/*
 * Drives a sign-up screen whose fields are defined by a background service. onCreate builds the
 * static views and applies stored config, and onServiceConnected asks the service for the form
 * over a Messenger. MessageHandler routes each reply by its TAG to handleInitMessage or
 * handleRegisterMessage. renderForm keeps FormModel entries and their child views in step, and the
 * register button checks web-view errors before submitRegistration validates and sends the models.
 * A successful reply may post to a configured hook whose actions steer navigation, then cart sync
 * and analytics run before the activity finishes with RESULT_OK.
 */
package com.zalvevik.app713744883.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.zalvevik.app713744883.view.LinkClickMovement;
import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.checkout.HookRequest;
import ecommerce.plobalapps.shopify.checkout.ReferralRequest;
import ecommerce.plobalapps.shopify.checkout.cart.CartManager;
import ecommerce.plobalapps.shopify.checkout.cart.CartSyncRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.utils.AppData;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;

/**
 * All mutable state lives in the fields below. Rx observers here observe on the main thread and
 * MessageHandler is created on it, so those callbacks touch fields on the UI thread. The JsBridge
 * entry points run elsewhere and hop to the UI thread with runOnUiThread before writing.
 */
public class LoginRegisterActivity extends BaseActivity {

    /**
     * hookUrl holds the link of the last hook entry whose call flag is true in the stored login
     * config; while it is empty, a successful registration skips the hook request. mobileNumber
     * comes from the launching intent. When it is set, renderForm drops the password,
     * confirm_password and contact_number fields, and submitRegistration sends the number as its
     * own bundle entry.
     */
    private String logTag = "RegPg-", hookUrl, mobileNumber;
    /**
     * fieldErrors maps a web element id to the last failure message its page reported through
     * JsBridge.validateData, and any entry blocks registration in validateInvalidFields.
     * customerProperties collects key/value pairs pushed by pages through addCustomerProperty and
     * is copied into the hook payload.
     */
    private HashMap<String, String> fieldErrors, customerProperties;
    /**
     * Reply target passed with every service request, so the service's answers arrive in
     * MessageHandler.
     */
    private Messenger messenger;
    private LinearLayout formLayout, integrationLayout, belowRegisterLayout, termsLayout;
    private TextView registerButton, termsText;
    private AppInfoHelper customerDataHelper;
    private LayoutInflater inflater;
    /**
     * Kept parallel to the children of formLayout: renderForm adds a model and its view at the
     * same index, and submitRegistration looks up the view for model i with
     * formLayout.getChildAt(i). Each text watcher captures its model's index when the view is
     * built.
     */
    private ArrayList<FormModel> formModels;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Also acts as the busy flag: onBackPressed ignores Back while it is visible, which covers
     * submission and cart sync.
     */
    private DotProgressBar progressBar;
    /**
     * Read from the payment_amount extra, 0 when absent, and used as the value of the
     * completed-registration event.
     */
    private float paymentAmount;
    /**
     * Element ids from the restricted_action_ids preference. A below-register web view whose id is
     * listed hides the register button until its page finishes loading. Stays null when the
     * preference is empty or holds an empty array.
     */
    private ArrayList<String> restrictedActionIds;
    private boolean isGuestLogin;
    private CheckBox termsCheckBox;
    /**
     * Span laid over each inline field error so TextInputLayout draws it with AppData.customFont.
     */
    private ErrorSpan errorSpan;

    /**
     * Put under the "register" extra of the result intents this screen sets before finishing after
     * a registration.
     */
    private final int registerResultCode = 10;
    /**
     * Request code for the camera permission prompt; the file-browser prompt uses the literal 4,
     * and onRequestPermissionsResult branches on these two values.
     */
    private final int cameraPermissionRequest = 2;
    /**
     * Source screen from the launching intent, forwarded in analytics and in the login redirect
     * result; empty when the extra is absent.
     */
    private String sourceScreen = "";
    /**
     * Both default to true and are changed only by Boolean values in the register config.
     * showNativeForm false hides the whole native block, and showAppName false hides just the app
     * name.
     */
    private boolean showAppName = true, showNativeForm = true;
    /**
     * When true, syncCart skips the cart sync request and finishes at once.
     */
    private boolean isFromBuyNow = false;

    /**
     * Logs a screen-view event every time the screen returns to the foreground, not only on first
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log(logTag + "onResume");
        trackScreenView();
    }

    /**
     * Builds a feature/action JSON plus a platform macro map and hands both to
     * appHelper.logAnalyticsEvent. A failure is sent as an error report, so a resume is never
     * interrupted by analytics.
     */
    private void trackScreenView() {
        try {
            JSONObject tracker = new JSONObject();
            String moduleName = getString(R.string.tag_analytics_register);
            tracker.put(getString(R.string.tag_analytics_feature_name), moduleName);
            tracker.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> screenParams = new HashMap<>();
            screenParams.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appHelper.logAnalyticsEvent(screenParams, tracker);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back is honoured only while the progress bar is hidden, so a registration or cart sync in
     * flight cannot be left mid-request. The exit animation reverses the one used when the screen
     * finishes forward.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    /**
     * Pending WebView file-chooser callback. WebView waits for onReceiveValue on it, so each path
     * shown that answers it (picked files, camera photo, dialog cancel, refused permission) also
     * sets it back to null.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Camera-or-files dialog from showBrowseDialog; it is dismissed once a choice completes or
     * permission is refused.
     */
    private Dialog browseDialog;

    /**
     * Order matters: initViews must run before loadConfig, because loadConfig's web view branch
     * toggles registerButton. formLayout must also exist before the service's init reply reaches
     * renderForm. The messenger is built here so sendServiceRequest has a reply target.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        AppLogger.log(logTag + "onCreate");

        // Starts empty; the first init reply fills it through renderForm.
        formModels = new ArrayList<>();
        inflater = getLayoutInflater();
        customerDataHelper = AppInfoHelper.getInstance();

        initViews();
        messenger = new Messenger(new MessageHandler());

        // payment_amount defaults to 0 and is_guest_login to true when the extras are missing.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        // Copied only when present, so mobileNumber otherwise stays null. The TextUtils.isEmpty
        // checks later treat null and empty alike as no number.
        if (getIntent().hasExtra("mobile_number")) {
            mobileNumber = getIntent().getStringExtra("mobile_number");
        }
        errorSpan = new ErrorSpan(AppData.customFont);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are read only if present, so sourceScreen keeps "" and isFromBuyNow
            // keeps false otherwise.
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            }
        }
        // Receives config integrations positioned above_app_name in renderIntegrations.
        integrationLayout = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);

        // Without an app name in AppData, the view keeps the text from its layout.
        if (!TextUtils.isEmpty(AppData.appModel.getName())) {
            ((TextView) findViewById(R.id.layout_register_app_name)).setText(AppData.appModel.getName());
        }
        // Receives stored-config web views whose position is below_register.
        belowRegisterLayout = (LinearLayout) findViewById(R.id.activity_register_integrations);

        customerProperties = new HashMap<>();
        fieldErrors = new HashMap<>();
        // Config loads after both maps exist, because web views created there expose a JsBridge
        // that writes into fieldErrors and customerProperties.
        loadConfig();

        // Listens for local referral broadcasts while the activity is alive; onDestroy unregisters
        // the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver,
                new IntentFilter("referral_apicall_broadcast"));
    }

    /**
     * Rebuilds the form from scratch. Models and views are cleared first, so a repeated init reply
     * does not duplicate fields. Each entry needs input_type and label, and a missing one throws
     * inside the try; that entry alone is reported and skipped. The optional keys required, id,
     * min, max and dependent_on are copied when present.
     */
    private void renderForm(JSONArray formEntries) {

        AppLogger.log(logTag + "initForm");
        formModels.clear();
        formLayout.removeAllViews();
        for (int i = 0; i < formEntries.length(); i++) {
            View inputView = null;
            try {
                String inputType = "";
                String label = "";
                FormModel model = new FormModel();
                // getJSONObject and getString throw JSONException for a missing or mistyped value,
                // which lands in the per-entry catch below.
                JSONObject fieldDetail = formEntries.getJSONObject(i);
                inputType = fieldDetail.getString("input_type");

                label = fieldDetail.getString("label");
                if (fieldDetail.has("required")) {
                    model.setRequired(fieldDetail.getBoolean("required"));
                }
                if (fieldDetail.has("id")) {
                    model.setId(fieldDetail.getString("id"));
                }

                if (fieldDetail.has("min")) {
                    model.setMinimum_range(fieldDetail.getString("min"));
                }
                if (fieldDetail.has("max")) {
                    model.setMaximum_range(fieldDetail.getString("max"));
                }
                // dependent_on is an index into formModels naming the field that a
                // confirm-password entry must match. It is read against the built list, so it
                // counts positions after any skipped entries.
                if (fieldDetail.has("dependent_on")) {
                    model.setDependent_on(fieldDetail.getInt("dependent_on"));
                }
                model.setLabel(label);
                model.setInput_type(inputType);
                // With a mobile number already known, these three ids get no model and no view,
                // which keeps the remaining indices aligned.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    if (model.getId().equalsIgnoreCase("password") || model.getId().equalsIgnoreCase("confirm_password")
                            || model.getId().equalsIgnoreCase("contact_number")) {
                        continue;
                    }
                }

                // The model is added before its view is built because each create* method finds
                // its model at formModels.size() - 1, and its watcher keeps that index. An
                // input_type matching no case below still leaves its model in the list without a
                // view.
                formModels.add(model);
                // number and every material_* type use the TextInputLayout field, and text, email,
                // password and confirm_password use the plain EditText. submitRegistration's
                // inline errors rely on this split when they look up the TextInputLayout by id.
                switch (inputType) {
                    case "midtext":
                        inputView = createMidTextField(formModels.size() - 1);
                        break;
                    case "text":
                        inputView = createEditTextField(formModels.size() - 1);
                        break;
                    case "number":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "material_name":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "material_last_name":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "email":
                        inputView = createEditTextField(formModels.size() - 1);
                        break;
                    case "material_email":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "password":
                        inputView = createEditTextField(formModels.size() - 1);
                        break;
                    case "material_password":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "confirm_password":
                        inputView = createEditTextField(formModels.size() - 1);
                        break;
                    case "material_confirm_password":
                        inputView = createMaterialField(formModels.size() - 1);
                        break;
                    case "submit":
                        inputView = createButtonField(formModels.size() - 1);
                        break;
                }
                // The model becomes the view's tag, and only entries that produced a view are
                // attached to formLayout.
                if (inputView != null) {
                    inputView.setTag(model);
                    if (!inputType.equals("time")) {
                        formLayout.addView(inputView);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        // Screen tracking runs once per rendered form, after every entry has been processed.
        appHelper.trackScreen(getString(R.string.tag_analytics_register), this);
    }

    /**
     * Two sources feed the screen. The register config arrives asynchronously from
     * GetConfigHandlerNew, fetched on the io scheduler and handled on the main thread; it can
     * toggle the app name and the native form and add integrations. The rest runs at once from
     * SharedPreferences: restricted ids, the hook link and below-register web views. Any exception
     * in that part stops the remaining steps silently.
     */
    private void loadConfig() {
        try {
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object response) {
                            // The emitted item is cast to ConfigModel; a different type throws
                            // ClassCastException out of onNext.
                            ConfigModel configModel = (ConfigModel) response;
                            handleConfig(configModel);
                        }

                        // object1 and object2 are applied only when they are Booleans, and object3
                        // is cast to the integration list. Any exception here is swallowed,
                        // leaving the earlier values in place.
                        public void handleConfig(ConfigModel configModel){
                            try {
                                if (configModel.object1 != null) {
                                    if (configModel.object1 instanceof Boolean) {
                                        showAppName = (boolean) configModel.object1;
                                    }
                                }
                                if (configModel.object2 != null) {
                                    if (configModel.object2 instanceof Boolean) {
                                        showNativeForm = (boolean) configModel.object2;
                                    }
                                }
                                // Hiding the native block makes the app-name flag irrelevant, so
                                // showAppName is checked only when the native form is shown.
                                if (!showNativeForm) {
                                    findViewById(R.id.layout_register_native_linearlayout).setVisibility(View.GONE);
                                } else {
                                    if (!showAppName) {
                                        findViewById(R.id.layout_register_app_name).setVisibility(View.GONE);
                                    }
                                }
                                if (configModel.object3 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object3;
                                    // Integrations render only for a non-empty list; otherwise
                                    // integrationLayout stays as laid out.
                                    if (integrations != null && integrations.size() > 0) {
                                       renderIntegrations();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // Stored login integrations config under a key built from two string resources. When
            // the preference is missing, the "" default makes the JSONObject constructor throw
            // JSONException, so restricted ids, hooks and web views are all skipped.
            String configString = sharedPreferences.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject config = new JSONObject(configString);
            // restricted_action_ids holds a JSON array of strings. For example, ["a1","b2"] gives
            // a two-item list, while [] leaves restrictedActionIds null.
            String restrictedIds = sharedPreferences.getString("restricted_action_ids", "");
            if (!TextUtils.isEmpty(restrictedIds)) {
                JSONArray restrictedArray = new JSONArray(restrictedIds);
                if (restrictedArray.length() > 0) {
                    restrictedActionIds = new ArrayList<>();
                    for (int i = 0; i < restrictedArray.length(); i++) {
                        restrictedActionIds.add(restrictedArray.getString(i));
                    }
                }
            }
            // Every nested section is optional: isNull guards scripts, hooks and webviews, and
            // empty arrays are passed over.
            if (!config.isNull("scripts")) {
                JSONObject scriptsDetail = config.getJSONObject("scripts");
                if (!scriptsDetail.isNull("hooks")) {
                    if (scriptsDetail.getJSONArray("hooks").length() > 0) {
                        JSONArray elementsArray = scriptsDetail.getJSONArray("hooks");
                        // Each hook entry is visited, and every one with call true overwrites
                        // hookUrl. With [{call:true,link:A},{call:true,link:B}] the success path
                        // posts to B. A missing call key throws and ends the synchronous config
                        // step.
                        for (int i = 0; i < elementsArray.length(); i++) {
                            JSONObject hookData = elementsArray.getJSONObject(i);
                            boolean showHook = hookData.getBoolean("call");
                            if (showHook) {
                                hookUrl = hookData.getString("link");
                            }
                        }
                    }
                }
                if (!scriptsDetail.isNull("webviews")) {
                    if (scriptsDetail.getJSONArray("webviews").length() > 0) {
                        JSONArray elementsArray = scriptsDetail.getJSONArray("webviews");
                        View inflatedView = null;
                        for (int i = 0; i < elementsArray.length(); i++) {
                            JSONObject webviewData = elementsArray.getJSONObject(i);
                            // Only entries with show true are built. id is optional, but type,
                            // link and position are required, and a missing one aborts the rest of
                            // the config step.
                            if (webviewData.getBoolean("show")) {
                                String id = "";
                                if (webviewData.has("id")) {
                                    id = webviewData.getString("id");
                                }
                                String type = webviewData.getString("type");
                                String link = webviewData.getString("link");
                                String position = webviewData.getString("position");
                                switch (type) {
                                    case "webview":
                                        RelativeLayout bottomBarLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);
                                        // A restricted web view blocks registration while it
                                        // loads: the register button is hidden and the bottom
                                        // progress bar is shown and raised above its siblings
                                        // until onPageFinished restores them.
                                        if (restrictedActionIds != null) {
                                            if (restrictedActionIds.size() > 0) {
                                                if (!TextUtils.isEmpty(id)) {
                                                    if (restrictedActionIds.contains(id)) {
                                                        registerButton.setVisibility(View.GONE);
                                                        bottomBarLayout.setVisibility(View.VISIBLE);
                                                        bottomBarLayout.bringToFront();
                                                    }
                                                }
                                            }
                                        }
                                        // Each web view gets its own inflated layout with the
                                        // loader hidden, JavaScript enabled, FileChooserClient and
                                        // a JsBridge. Page scripts reach the bridge as
                                        // AndroidBridge to report validation results, add customer
                                        // properties and open the file chooser.
                                        inflatedView = inflater.inflate(R.layout.webview_integrations, null);
                                        DotProgressBar progressBar = (DotProgressBar) inflatedView.findViewById(R.id.webview_1_progressBar);
                                        WebView webview = (WebView) inflatedView.findViewById(R.id.webview_1_webview);
                                        progressBar.setVisibility(View.GONE);
                                        webview.setVisibility(View.VISIBLE);
                                        webview.setWebViewClient(new WebViewClient());
                                        webview.setWebChromeClient(new FileChooserClient());
                                        webview.getSettings().setJavaScriptEnabled(true);
                                        webview.addJavascriptInterface(new JsBridge(LoginRegisterActivity.this), "AndroidBridge");
                                        webview.loadUrl(link);
                                        // Copied to a local so the anonymous client below can
                                        // capture it.
                                        String finalId = id;
                                        // Replaces the plain WebViewClient installed above; its
                                        // onPageFinished undoes the blocking state set for
                                        // restricted ids.
                                        webview.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                // The register button comes back only for a
                                                // restricted id, the case that hid it. The bottom
                                                // bar is hidden on every page finish, restricted or
                                                // not.
                                                if (restrictedActionIds != null) {
                                                    if (restrictedActionIds.size() > 0) {
                                                        if (!TextUtils.isEmpty(finalId)) {
                                                            if (restrictedActionIds.contains(finalId)) {
                                                                registerButton.setVisibility(View.VISIBLE);
                                                                bottomBarLayout.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                }
                                                bottomBarLayout.setVisibility(View.GONE);
                                                webview.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        break;
                                }
                                // Only below_register placements are attached; other positions are
                                // built but added to no layout.
                                if (inflatedView != null && position.equals("below_register")) {
                                    belowRegisterLayout.addView(inflatedView);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public class JsBridge extends JsBridgeBase {

        private Context context;

        public JsBridge(Context context) {

            super(context);
            this.context = context;

        }
        /**
         * Expects JSON such as {"valid":false,"id":"zip","message":"Bad"}. An invalid report with
         * a message stores it under the id, and a later valid report for the same id removes it.
         * Reports without valid are ignored, an invalid one without message changes nothing, and
         * malformed JSON or a missing id is swallowed.
         */
        @JavascriptInterface
        public void validateData(String responseString) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject response = new JSONObject(responseString);
                if (response.has("valid")) {
                    boolean isValid = response.getBoolean("valid");
                    String elementID = response.getString("id");
                    String message = response.has("message") ? response.getString("message") : null;
                    // valid, id and message are read before the hop to the UI thread, so only
                    // finished values cross threads.
                    LoginRegisterActivity.this.runOnUiThread(() -> {
                        if (isValid) {
                            if (fieldErrors.size() > 0) {
                                if (fieldErrors.containsKey(elementID)) {
                                    fieldErrors.remove(elementID);
                                }
                            }
                        } else {
                            if (message != null) {
                                fieldErrors.put(elementID, message);
                            }
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * A later call with the same key replaces the earlier value. The map is read only when the
         * hook payload is built after a successful registration.
         */
        @JavascriptInterface
        public void addCustomerProperty(String key, String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            LoginRegisterActivity.this.runOnUiThread(() -> customerProperties.put(key, value));
        }

        /**
         * Opens the camera-or-files dialog. The result goes to the WebView callback that
         * FileChooserClient stored when the page's file input asked for a file.
         */
        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            LoginRegisterActivity.this.runOnUiThread(() -> showBrowseDialog());
        }
    }

    /**
     * Plain EditText with the label as hint. Its watcher copies every edit into the model at
     * position, so submitRegistration reads values from the models, not from the views.
     */
    private View createMidTextField(final int position) {
        View inputView = inflater.inflate(R.layout.ui_midtext, null);
        EditText et = (EditText) inputView.findViewById(R.id.ui_midText);
        et.setHint(formModels.get(position).getLabel());
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return inputView;

    }

    /**
     * Plain EditText used for text, email, password and confirm_password entries. After the label
     * hint is set, input_type picks the keyboard: phone for contact_number, masked text for both
     * password types, email text without suggestions, digits for number. Each of those branches
     * also applies the shared text style and hint color.
     */
    private View createEditTextField(final int position) {
        View inputView = inflater.inflate(R.layout.ui_edittext, null);
        EditText et = (EditText) inputView.findViewById(R.id.ui_editText);
        et.setHint(formModels.get(position).getLabel());
        String fieldId = formModels.get(position).getId();
        switch (fieldId) {
            case "name":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "mobile_no":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
        if (formModels.get(position).getInput_type().equalsIgnoreCase("contact_number")) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password")) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        // onTextChanged stores the whole current text, so a model's value always equals what is on
        // screen; clearing the field stores an empty string.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return inputView;
    }

    /**
     * Button whose text is the label passed through appHelper.formatLabel. Registration itself is
     * started from registerButton in initViews.
     */
    private View createButtonField(final int position) {
        View inputView = inflater.inflate(R.layout.ui_button, null);
        Button bt = (Button) inputView.findViewById(R.id.ui_button);
        bt.setText(appHelper.formatLabel(formModels.get(position).getLabel()));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return inputView;
    }

    /**
     * TextInputLayout field used for number and every material_* entry; submitRegistration later
     * finds its TextInputLayout by id to show inline errors. The label goes on the layout as a
     * floating hint.
     */
    private View createMaterialField(final int position) {
        View inputView = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText et = (EditText) inputView.findViewById(R.id.ui_Material_EditText_EditText);
        inputLayout.setHint(formModels.get(position).getLabel());
        String fieldId = formModels.get(position).getId();
        switch (fieldId) {
            case "lastname":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "contact_number":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "name":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    et.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
        // Password types are masked and capped at 40 characters, email and name types are capped
        // at 255, and number gets a phone keyboard with no cap.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("name")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {
            et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);
            et.setTextAppearance(this, R.style.textStyle);
            et.setHintTextColor(getResources().getColor(R.color.hint_color));
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return inputView;
    }

    /**
     * Resolves the static views and wires the register button. The terms row is hidden when
     * neither a privacy URL nor a terms URL is stored; otherwise its text becomes HTML links.
     */
    private void initViews() {
        AppLogger.log(logTag + "initializeIDS");
        formLayout = (LinearLayout) findViewById(R.id.layout_register_details);

        termsCheckBox = (CheckBox) findViewById(R.id.ui_checkbox);
        termsText = (TextView) findViewById(R.id.Terms_and_condition_text);

        termsLayout = (LinearLayout) findViewById(R.id.lin_checkBox);

        if (TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))
                && TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
            termsLayout.setVisibility(View.GONE);

        } else {
            // Clickable is set explicitly on the checkbox in this branch, the only one where the
            // row stays visible.
            termsCheckBox.setClickable(true);
            // With privacy URL P and terms URL T, firstText becomes " <a href=P>privacy</a> and <a
            // href=T>terms</a>", using the string resources for the words. With only T it is " <a
            // href=T>terms</a>". If building it throws, the row is hidden but the text below is
            // still set.
            String firstText = "";
            try {
                String secondText = "";
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    firstText = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> ";
                    firstText = String.format(firstText, sharedPreferences.getString(getString(R.string.tag_privacy_url), ""));
                }
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))) {
                    secondText = String.format("<a href=%s>" + getString(R.string.terms_of_service) + "</a>", sharedPreferences.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(firstText)) {
                        firstText = firstText + getString(R.string.and) + " " + secondText;
                    } else {
                        firstText = " " + secondText;
                    }
                }
            } catch (Exception e) {
                termsLayout.setVisibility(View.GONE);
            }
            String text = getString(R.string.register_tos) + "     " + firstText + "     ";
            termsText.setText(Html.fromHtml(text));
            // Taps on the links go through LinkClickMovement to openUrlInChrome rather than the
            // default link handling.
            termsText.setMovementMethod(new LinkClickMovement((url) -> openUrlInChrome(url)));
        }

        registerButton = (TextView) findViewById(R.id.btn_register);
        progressBar = (DotProgressBar) findViewById(R.id.register_progressBar);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // HapticFeedbackConstants.CONFIRM exists only from API 30 (Build.VERSION_CODES.R),
                // so older devices get no feedback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(v, HapticFeedbackConstants.CONFIRM);
                }
                AppLogger.log(logTag + "btn_register-setOnClickListener");
                // Errors reported by web views are checked first. The native fields are validated
                // and submitted only when none are pending.
                if (validateInvalidFields()) {
                    submitRegistration();
                }

            }
        });
    }

    /**
     * Tries the browser package set on the intent first. If it is not installed, startActivity
     * throws ActivityNotFoundException, and the same intent is reissued without a package through
     * a chooser. Returns true on both paths.
     */
    private boolean openUrlInChrome(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }
        return true;
    }

    /**
     * Validates formModels in order, then either sends them to the service or reports a problem.
     * There are three outcomes: an inline TextInputLayout error for material and number fields
     * with no toast; a toast from errorMsg for plain fields and the terms check; or a register
     * request with the button swapped for the progress bar. isValid is true only when the loop
     * passes the last model with isValidFieldValue still true.
     */
    private void submitRegistration() {
        try {
            boolean isValid = false;

            // With a mobile number from the intent, the first contact_number model, if any, is
            // removed, so the number reaches the service only through the separate contact_number
            // bundle entry.
            if (!TextUtils.isEmpty(mobileNumber)) {
                for (int i = 0; i < formModels.size(); i++) {
                    FormModel model = formModels.get(i);
                    if (model.getId().equalsIgnoreCase("contact_number")) {
                        formModels.remove(model);
                        break;
                    }
                }
            }
            // i walks formModels. isValidFieldValue records any failed format check, and
            // toShowToast turns false once an inline error has been shown.
            int i = 0;
            String errorMsg = "";
            boolean isValidFieldValue = true;
            boolean toShowToast = true;
            // stops at the first required field that is empty or invalid
            while (true) {
                if (i < formModels.size()) {
                    // Reset on each pass, so a message set while checking an earlier optional
                    // field is replaced when the next pass begins.
                    errorMsg = getString(R.string.please_enter);
                    // Required and empty. Material types and number get an inline error on the
                    // TextInputLayout found through formLayout.getChildAt(i), and the toast is
                    // suppressed. Any other type appends its label to errorMsg and leaves the loop
                    // at once, skipping the isValid assignment, so isValid stays false and the
                    // toast shows the please-enter text followed by the label.
                    if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {
                        if (formModels.get(i).getInput_type().equals("material_name")) {
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // Clearing the error, focusing the field, setting the span-styled
                            // message and enabling the error is the pattern repeated for every
                            // inline error in this method.
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString firstNameError = new SpannableString(getString(R.string.please_enter_firstname));
                            firstNameError.setSpan(errorSpan, 0, firstNameError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(firstNameError);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }
                            inputLayout.setErrorEnabled(true);

                        } else if (formModels.get(i).getInput_type().equals("material_last_name")) {
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString lastNameError = new SpannableString(getString(R.string.please_enter_lastname));
                            lastNameError.setSpan(errorSpan, 0, lastNameError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(lastNameError);
                            inputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }

                        } else if (formModels.get(i).getInput_type().equals("material_email")) {
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString emailError = new SpannableString(getString(R.string.please_enter_email));
                            emailError.setSpan(errorSpan, 0, emailError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(emailError);
                            inputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }

                        } else if (formModels.get(i).getInput_type().equals("material_password")) {
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString passwordError = new SpannableString(getString(R.string.please_enter_password));
                            passwordError.setSpan(errorSpan, 0, passwordError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(passwordError);
                            inputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }

                        } else if (formModels.get(i).getInput_type().equals("material_confirm_password")) {
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString conformPasswordError = new SpannableString(getString(R.string.please_enter_confirm_password));
                            conformPasswordError.setSpan(errorSpan, 0, conformPasswordError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(conformPasswordError);
                            inputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }

                        } else {
                            // Plain fields have no TextInputLayout and fall back to the toast.
                            // number fields were built by createMaterialField and share the inline
                            // path.
                            if (!formModels.get(i).getInput_type().equals("number")) {
                                errorMsg += formModels.get(i).getLabel();
                                break;
                            }
                            View inputView = formLayout.getChildAt(i);
                            TextInputLayout inputLayout = (TextInputLayout) inputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            inputLayout.setError("");
                            inputLayout.requestFocus();
                            SpannableString numberError = new SpannableString(getString(R.string.please_enter_mobile_no));
                            numberError.setSpan(errorSpan, 0, numberError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputLayout.setError(numberError);
                            inputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(inputLayout, HapticFeedbackConstants.REJECT);
                            }
                        }
                        // An inline error is already visible, so the toast is suppressed; break
                        // leaves the loop with isValid still false.
                        toShowToast = false;
                        break;
                    }
                    // Reached only for fields that are not required, since a required empty field
                    // has already left the loop. Filled values are format-checked. A failure
                    // clears isValidFieldValue but the loop moves on, so the form is rejected at
                    // the end after the remaining fields are checked.
                    if (!formModels.get(i).isRequired() || TextUtils.isEmpty(formModels.get(i).getValue())) {
                        switch (formModels.get(i).getInput_type()) {
                            case "contact_number":
                                // A contact number passes when PhoneNumberUtils accepts it as a
                                // global number and it has 10 to 13 characters: +1234567890 (11
                                // characters) passes, 98765 (5) fails.
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                        && (!PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
                                        || formModels.get(i).getValue().length() > 13
                                        || formModels.get(i).getValue().length() < 10)) {
                                    errorMsg = getString(R.string.please_enter_valid_mobile_no);
                                    isValidFieldValue = false;
                                }
                                break;
                            case "email":
                                // Email format is checked with Patterns.EMAIL_ADDRESS on the whole
                                // value.
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                        && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                    errorMsg = getString(R.string.please_enter_valid_email);
                                    isValidFieldValue = false;
                                }
                                break;
                            // Passwords shorter than 5 characters fail: "abcd" fails and "abcde"
                            // passes.
                            case "password":
                                if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                    errorMsg = getString(R.string.short_password_msg);
                                    isValidFieldValue = false;
                                }
                                break;
                            // Must be at least 5 characters and, after trimming both sides, equal
                            // the value of the model at dependent_on. An out-of-range index or a
                            // missing value throws; the exception is reported and the field counts
                            // as valid.
                            case "confirm_password":
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    try {
                                        int dependentOnIndex = formModels.get(i).getDependent_on();
                                        String dependentOnValue = formModels.get(dependentOnIndex).getValue();
                                        if (formModels.get(i).getValue().length() < 5) {
                                            errorMsg = getString(R.string.short_password_msg);
                                            isValidFieldValue = false;
                                        } else if (!formModels.get(i).getValue().trim().equals(dependentOnValue.trim())) {
                                            errorMsg = getString(R.string.unmatch_password_msg);
                                            isValidFieldValue = false;
                                        }
                                    } catch (Exception e) {
                                        new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                    }
                                }
                                break;
                        }
                        i++;
                        continue;
                    }
                    // Required and filled: each type runs its own check and sets hasError. A true
                    // hasError falls through to the isValid assignment below and ends the loop.
                    boolean hasError;
                    switch (formModels.get(i).getInput_type()) {

                        case "material_name": {
                            View nameInputView = formLayout.getChildAt(i);
                            TextInputLayout nameInputLayout = (TextInputLayout) nameInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                nameInputLayout.setError("");
                                nameInputLayout.requestFocus();
                                SpannableString nameError = new SpannableString(getString(R.string.please_enter_valid_name));
                                nameError.setSpan(errorSpan, 0, nameError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                nameInputLayout.setError(nameError);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(nameInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                nameInputLayout.setErrorEnabled(true);
                                hasError = true;
                                toShowToast = false;
                                isValidFieldValue = false;
                                break;
                            }
                            // A passing field has its inline error switched off, so an error from
                            // an earlier tap disappears once the value is fixed.
                            nameInputLayout.setErrorEnabled(false);
                            hasError = false;
                            break;
                        }
                        case "material_last_name": {
                            View lastNameInputView = formLayout.getChildAt(i);
                            TextInputLayout lastNameInputLayout = (TextInputLayout) lastNameInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                lastNameInputLayout.setError("");
                                lastNameInputLayout.requestFocus();
                                SpannableString lastNameError = new SpannableString(getString(R.string.please_enter_valid_lastname));
                                lastNameError.setSpan(errorSpan, 0, lastNameError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                lastNameInputLayout.setError(lastNameError);
                                lastNameInputLayout.setErrorEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(lastNameInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                hasError = true;
                                toShowToast = false;
                                isValidFieldValue = false;
                                break;
                            }
                            lastNameInputLayout.setErrorEnabled(false);
                            hasError = false;
                            break;
                        }
                        case "number": {
                            View numberInputView = formLayout.getChildAt(i);
                            TextInputLayout numberInputLayout = (TextInputLayout) numberInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // The value fails when it is not a global phone number or has more
                            // than 13 or fewer than 10 characters. The failure is shown inline
                            // with the mobile-number message.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
                                    || formModels.get(i).getValue().length() > 13
                                    || formModels.get(i).getValue().length() < 10) {
                                numberInputLayout.setError("");
                                numberInputLayout.requestFocus();
                                SpannableString numberError = new SpannableString(getString(R.string.please_enter_valid_mobile_no));
                                numberError.setSpan(errorSpan, 0, numberError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                numberInputLayout.setError(numberError);
                                numberInputLayout.setErrorEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(numberInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                hasError = true;
                                toShowToast = false;
                                isValidFieldValue = false;
                                break;
                            }
                            numberInputLayout.setErrorEnabled(false);
                            hasError = false;
                            break;
                        }
                        // Plain email fields report through the toast: errorMsg is set and
                        // toShowToast stays true.
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                errorMsg = getString(R.string.please_enter_valid_email);
                                hasError = true;
                                isValidFieldValue = false;
                                break;
                            }
                            hasError = false;
                            break;
                        case "material_email": {
                            View emailInputView = formLayout.getChildAt(i);
                            TextInputLayout emailInputLayout = (TextInputLayout) emailInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                emailInputLayout.setError("");
                                emailInputLayout.requestFocus();
                                SpannableString emailError = new SpannableString(getString(R.string.please_enter_valid_email));
                                emailError.setSpan(errorSpan, 0, emailError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                emailInputLayout.setError(emailError);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(emailInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                emailInputLayout.setErrorEnabled(true);
                                hasError = true;
                                toShowToast = false;
                                isValidFieldValue = false;
                                break;
                            }
                            emailInputLayout.setErrorEnabled(false);
                            hasError = false;
                            break;
                        }
                        // Plain password fields shorter than 5 characters report through the
                        // toast, like plain email.
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                errorMsg = getString(R.string.short_password_msg);
                                hasError = true;
                                isValidFieldValue = false;
                                break;
                            }
                            hasError = false;
                            break;
                        // Inline counterpart of the plain password rule, with the same 5-character
                        // minimum.
                        case "material_password": {
                            View passwordInputView = formLayout.getChildAt(i);
                            TextInputLayout passwordInputLayout = (TextInputLayout) passwordInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                passwordInputLayout.setError("");
                                passwordInputLayout.requestFocus();
                                SpannableString passwordError = new SpannableString(getString(R.string.short_password_msg));
                                passwordError.setSpan(errorSpan, 0, passwordError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                passwordInputLayout.setError(passwordError);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(passwordInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                passwordInputLayout.setErrorEnabled(true);
                                hasError = true;
                                toShowToast = false;
                                isValidFieldValue = false;
                                break;
                            }
                            passwordInputLayout.setErrorEnabled(false);
                            hasError = false;
                            break;
                        }
                        // Compares trimmed values with the model at dependent_on, and a mismatch
                        // uses the toast. On an exception, control falls out of the try to the
                        // assignment below, so the field counts as valid.
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentOnIndex = formModels.get(i).getDependent_on();
                                    String dependentOnValue = formModels.get(dependentOnIndex).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(dependentOnValue.trim())) {
                                        errorMsg = getString(R.string.unmatch_password_msg);
                                        hasError = true;
                                        isValidFieldValue = false;
                                    } else {
                                        hasError = false;
                                    }
                                    break;
                                } catch (Exception e) {
                                    new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }
                            }
                            hasError = false;
                            break;
                        // Inline variant: a mismatch is shown on the field's TextInputLayout.
                        // Unlike the plain confirm-password rule for optional fields, no minimum
                        // length is checked here.
                        case "material_confirm_password": {
                            View conformPasswordInputView = formLayout.getChildAt(i);
                            TextInputLayout conformPasswordInputLayout = (TextInputLayout) conformPasswordInputView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentOnIndex = formModels.get(i).getDependent_on();

                                    String dependentOnValue = formModels.get(dependentOnIndex).getValue();

                                    String confirmPasswordValue = formModels.get(i).getValue();
                                    if (!confirmPasswordValue.trim().equals(dependentOnValue.trim())) {
                                        conformPasswordInputLayout.setError("");
                                        conformPasswordInputLayout.requestFocus();
                                        SpannableString matchPasswordError = new SpannableString(getString(R.string.unmatch_password_msg));
                                        matchPasswordError.setSpan(errorSpan, 0, matchPasswordError.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        conformPasswordInputLayout.setError(matchPasswordError);
                                        conformPasswordInputLayout.setErrorEnabled(true);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            performHaptic(conformPasswordInputLayout, HapticFeedbackConstants.REJECT);
                                        }
                                        hasError = true;
                                        isValidFieldValue = false;
                                        toShowToast = false;
                                    } else {
                                        conformPasswordInputLayout.setErrorEnabled(false);
                                        hasError = false;
                                    }
                                    break;
                                } catch (Exception e) {
                                    new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                    hasError = false;
                                    break;
                                }
                            }
                            hasError = false;
                            break;
                        }
                        // Types without a rule here, such as text, midtext and submit, are
                        // accepted once filled.
                        default:
                            hasError = false;
                            break;
                    }

                    // A passing field advances to the next model; a failing one reaches the
                    // assignment below with isValidFieldValue already false.
                    if (!hasError) {
                        i++;
                        continue;
                    }
                }
                // Reached either past the last model or on a failing required field; the break
                // ends the loop in both cases.
                isValid = isValidFieldValue;
                break;
            }
            // The terms checkbox is enforced only while its row and box are visible. An unchecked
            // box turns an otherwise valid form into a toast naming the linked documents, built
            // from the privacy and terms words joined by the "and" string.
            if (isValid && termsLayout.getVisibility() == View.VISIBLE
                    && termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
                String firstText = "";
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    firstText = getString(R.string.privacy_policy);
                }
                if (!TextUtils.isEmpty(sharedPreferences.getString(getString(R.string.tag_tos_url), ""))) {
                    String secondText = getString(R.string.terms_of_service);
                    if (!TextUtils.isEmpty(firstText)) {
                        firstText = firstText + " " + getString(R.string.and) + " " + secondText + " ";
                    } else {
                        firstText = secondText;
                    }

                }
                errorMsg = String.format(getString(R.string.register_tos_error), firstText);
                isValid = false;
            }

            if (isValid) {
                Bundle bundle_register = new Bundle();
                // The button is hidden and the progress bar shown, which also blocks Back, until
                // handleRegisterMessage reverses both.
                registerButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The register TAG routes the reply back to handleRegisterMessage, and the whole
                // formModels list travels as a Serializable under the list key.
                bundle_register.putSerializable("TAG", getResources().getString(R.string.register));
                bundle_register.putSerializable(getResources().getString(R.string.list), formModels);
                if (!TextUtils.isEmpty(mobileNumber)) {
                    bundle_register.putString("contact_number", mobileNumber);
                }
                // Request code 20 carries both the init and register requests; the TAG inside the
                // bundle tells them apart.
                sendServiceRequest(20, bundle_register);
                return;
            }
            // toShowToast is false only when an inline error is on screen, so a form never shows
            // both an inline error and a toast.
            if (toShowToast) {
                showMessage(errorMsg);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the service's init reply. On success, the form JSON under the list key is a format
     * string whose placeholders are filled in order with the name, last name, email, password and
     * confirm-password labels. Its form array then goes to renderForm. On failure, the service's
     * message is shown.
     */
    private void handleInitMessage(Message msg) {
        Bundle data = msg.getData();
        boolean state = data.getBoolean("REQUEST_STATUS");
        if (state) {
            String json = data.getString(getString(R.string.list));
            try {
                // String.format ignores surplus arguments, so a JSON with fewer than five
                // placeholders still parses. A malformed format or missing form array is reported,
                // and no fields are built.
                json = String.format(json, getString(R.string.msg_name), getString(R.string.last_name), getString(R.string.email),
                        getString(R.string.password), getString(R.string.register_confirm_pass));
                JSONObject postData = new JSONObject(json);
                renderForm(postData.getJSONArray("form"));
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }

        } else {
            try {
                String message = data.getString(getResources().getString(R.string.message));
                showMessage(message);
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppData.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles the register reply. The button and progress bar are restored first, so Back and
     * another attempt work again even while a hook request is pending.
     */
    private void handleRegisterMessage(Message msg) {
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        Bundle data = msg.getData();
        boolean state = data.getBoolean("REQUEST_STATUS");
        String message = data.getString(getResources().getString(R.string.message));
        if (state) {
            // With a hook configured, success is not final here: the hook's response decides
            // whether and where the screen goes. Without one, the else branch moves on directly.
            if (!TextUtils.isEmpty(hookUrl)) {
                try {
                    // Customer fields are added only when a customer is logged in and loaded;
                    // otherwise an empty object is posted. Page-collected customerProperties go in
                    // last, so a property with a built-in key such as email replaces that value.
                    JSONObject jsonObject = new JSONObject();
                    if (Utility.getInstance(this).IsUserLoggedIn()) {
                        if (SDKUtility.getCustomer() != null) {
                            jsonObject.put("firstName", SDKUtility.getCustomer().firstName);
                            jsonObject.put("lastName", SDKUtility.getCustomer().lastName);
                            jsonObject.put("email", SDKUtility.getCustomer().email);
                            jsonObject.put("screen", "login_register");
                            jsonObject.put("event", "register");
                            JSONObject customer = AppInfoHelper.getInstance().getCustomerDetails(getApplicationContext(), null);
                            if (customer.has("customer_details")) {
                                jsonObject.put("shopify_data", customer.getJSONObject("customer_details"));
                            }
                            for (Map.Entry<String, String> entry
                                    : customerProperties.entrySet()) {
                                jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                            }
                        }
                    }
                    // HookRequest runs on the io scheduler, and its response is handled on the
                    // main thread.
                    new HookRequest(this, jsonObject, hookUrl).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String response) {
                            handleActions(response);
                        }

                        // Walks the actions array in order, and one entry or response can combine
                        // several actions. For [{"error":"Exists"},{"redirectTo":"loginscreen"}],
                        // an alert appears whose OK button returns to login. The second entry is
                        // not redirected on its own, because errorShown is already true.
                        public void handleActions(String actionResponse) {

                            try {
                                JSONObject actionObject = new JSONObject(actionResponse);
                                if (actionObject.has("actions")) {
                                    String[] redirectTo = {""};
                                    JSONArray actionsArray = actionObject.getJSONArray("actions");
                                    boolean errorShown = false;
                                    for (int i = 0; i < actionsArray.length(); i++) {
                                        // An error entry sends service request 23 with the login
                                        // screen as source and shows an alert with the error text.
                                        // The redirect for the OK button is taken only from the
                                        // entry right after the error.
                                        if (actionsArray.getJSONObject(i).has("error")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                            sendServiceRequest(23, bundle);
                                            final int index = i;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                        builder.setMessage(actionsArray.getJSONObject(index).getString("error"));
                                                        builder.setCancelable(true);

                                                        if (index + 1 < actionsArray.length()
                                                                && actionsArray.getJSONObject(index + 1).has("redirectTo")) {
                                                            redirectTo[0] = actionsArray.getJSONObject(index + 1).getString("redirectTo");
                                                        }
                                                        String finalRedirectTo = redirectTo[0];
                                                        builder.setPositiveButton(
                                                                "Ok",
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        // Only loginscreen triggers navigation from the
                                                                        // alert; it returns the register result and
                                                                        // finishes. Any other target just closes the dialog.
                                                                        if (!TextUtils.isEmpty(finalRedirectTo)) {
                                                                            if (finalRedirectTo.equals("loginscreen")) {
                                                                                Intent loginIntent = new Intent();
                                                                                loginIntent.putExtra("register", registerResultCode);
                                                                                setResult(RESULT_OK, loginIntent);
                                                                                finish();
                                                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                            }
                                                                        }
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                            // errorShown stays true for the rest of the array,
                                            // turning off plain redirectTo handling for later
                                            // entries.
                                            errorShown = true;
                                        }

                                        // Without an earlier error, redirectTo loginscreen
                                        // finishes with the source screen in the result; other
                                        // targets are ignored.
                                        if (!errorShown) {
                                            if (actionsArray.getJSONObject(i).has("redirectTo")) {
                                                if (actionsArray.getJSONObject(i).getString("redirectTo").equals("loginscreen")) {
                                                    Intent loginIntent = new Intent();
                                                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                    setResult(RESULT_OK, loginIntent);
                                                    finish();
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            }
                                        }
                                        // open_app completes registration the same way as the
                                        // no-hook path: cart sync when enabled, otherwise
                                        // finishing with the register result, followed by
                                        // registration analytics.
                                        if (actionsArray.getJSONObject(i).has("open_app")) {
                                            actionsArray.getJSONObject(i).getString("open_app");
                                            if (AppData.CartSync.enabled) {
                                                syncCart();
                                            } else {
                                                Intent loginIntent = new Intent();
                                                loginIntent.putExtra("register", registerResultCode);
                                                setResult(RESULT_OK, loginIntent);
                                                finish();
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }

                                            trackRegistrationEvents();
                                        }
                                        // open_browser opens the URL in a Custom Tab tinted with
                                        // the theme color, with a back-arrow close icon and a
                                        // share item; this activity stays open underneath.
                                        if (actionsArray.getJSONObject(i).has("open_browser")) {
                                            String browserUrl = actionsArray.getJSONObject(i).getString("open_browser");
                                            Uri uri = Uri.parse(browserUrl);
                                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                            builder.setToolbarColor(appHelper.getThemeColor());
                                            builder.setShowTitle(true);
                                            Bitmap backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                            builder.setCloseButtonIcon(backIcon);
                                            builder.addDefaultShareMenuItem();
                                            CustomTabsIntent customTabsIntent = builder.build();

                                            customTabsIntent.launchUrl(LoginRegisterActivity.this, uri);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                        // open_in_app starts MainActivityContainer with
                                        // feature_details JSON holding container_id "4", the app
                                        // details and the link as webview_url. A JSON failure is
                                        // only printed.
                                        if (actionsArray.getJSONObject(i).has("open_in_app")) {
                                            String webLink = actionsArray.getJSONObject(i).getString("open_in_app");
                                            AppInfoHelper clientDetailsHelper = new AppInfoHelper();
                                            JSONObject dataObject = new JSONObject();
                                            try {
                                                dataObject.put("container_id", "4");
                                                dataObject.put("app_details", clientDetailsHelper.getAppDetails(LoginRegisterActivity.this));
                                                JSONObject elementObject = new JSONObject();
                                                elementObject.put("webview_url", webLink);
                                                dataObject.put("elements_json", elementObject);
                                                Intent webviewIntent = new Intent(LoginRegisterActivity.this, MainActivityContainer.class);
                                                webviewIntent.putExtra("feature_details", dataObject.toString());
                                                startActivity(webviewIntent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // open_dialog shows the URL in a cancelable WebView
                                        // dialog.
                                        if (actionsArray.getJSONObject(i).has("open_dialog")) {

                                            String webUrl = actionsArray.getJSONObject(i).getString("open_dialog");

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showWebViewDialog(webUrl);
                                                }
                                            });

                                        }
                                    }

                                }
                            } catch (Exception ee) {
                                // Malformed hook JSON clears the cached customer through
                                // SDKUtility.setCustomer(null), after SDKUtility.getInstance has
                                // been called with this activity.
                                SDKUtility.getInstance(LoginRegisterActivity.this);
                                SDKUtility.setCustomer(null);
                            }

                        }

                        // A failed hook request sends the same request 23 as an error action and
                        // clears the cached customer.
                        @Override
                        public void onError(Throwable e) {
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                            sendServiceRequest(23, bundle);

                            SDKUtility.getInstance(LoginRegisterActivity.this);

                            SDKUtility.setCustomer(null);

                        }

                        @Override
                        public void onComplete() {
                        }
                    });

                } catch (Exception e) {
                }
            } else {
                // No hook: with cart sync enabled, syncCart decides when to finish; otherwise the
                // register result is returned now. Analytics run in both cases.
                if (AppData.CartSync.enabled) {
                    syncCart();
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra("register", registerResultCode);
                    setResult(RESULT_OK, loginIntent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                trackRegistrationEvents();
            }
        } else {
            // Failure: the service's message is shown in a dialog, and the form stays for another
            // try.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reports the registration to every enabled analytics channel, using profile values read
     * through Utility.getKeyValuePair. It sends a feature event, a value event when FacebookSdk is
     * initialized, service request 59 for each of two AppData flags that are on, and a sign_up
     * event. An exception stops the remaining channels and is reported.
     */
    private void trackRegistrationEvents() {
        try {
            Utility utility = Utility.getInstance(this);
            JSONObject registrationObject = new JSONObject();
            String moduleName = getString(R.string.tag_analytics_register);
            registrationObject.put(getString(R.string.tag_analytics_feature_name), moduleName);
            registrationObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_register));
            HashMap<String, Object> metrics = new HashMap<>();
            // The stored FIRSTNAME and LASTNAME joined by one space; for example, Ann and Lee give
            // "Ann Lee".
            String username = utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME");
            metrics.put(getString(R.string.tag_analytics_macro_cust_name), username);
            metrics.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            metrics.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            metrics.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            appHelper.logAnalyticsEvent(metrics, registrationObject);

            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                params.putString("Identity", utility.getKeyValuePair("ID"));
                // paymentAmount is the event value, 0 when the launching intent had no
                // payment_amount.
                appHelper.logValueEvent("fb_mobile_complete_registration", paymentAmount, params);
            }
            if (AppData.LimeSpot.enabled) {
                Bundle limeParams = new Bundle();
                limeParams.putString("TAG", "LIMESPOT");
                limeParams.putString(getString(R.string.type), "Users");
                // The same request code 59 serves both channels; the TAG string in each bundle
                // tells the service which one is meant.
                sendServiceRequest(59, limeParams);
            }
            if (AppData.Klaviyo.enabled) {
                Bundle klaviOne = new Bundle();
                klaviOne.putString("TAG", "klaviyo");
                klaviOne.putString(getString(R.string.type), "User Login");
                klaviOne.putString(getString(R.string.param), "User Registration");
                sendServiceRequest(59, klaviOne);
            }

            new AppInfoHelper();

            Bundle bundle = new Bundle();
            bundle.putString("name", username);
            // The email in the sign_up bundle goes through utility.getSHA256_Base64 instead of
            // being sent as stored.
            bundle.putString("email", utility.getSHA256_Base64(utility.getKeyValuePair("EMAIL")));
            bundle.putString("source", sourceScreen);
            bundle.putString("identity", utility.getKeyValuePair("ID"));
            appHelper.logEvent("sign_up", bundle);

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes every request through this screen's messenger, so replies land in MessageHandler.
     */
    @Override
    public void sendServiceRequest(int message, Bundle data) {
        sendServiceRequest(message, data, messenger);

    }

    /**
     * Once the background service is bound, the toolbar title is set and the init request is sent.
     * Its reply builds the form, so the form stays empty until the service connects.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        AppLogger.log(logTag + "onBackgroundServiceConnected");
        setToolbarTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle bundle_init = new Bundle();
        bundle_init.putSerializable("TAG", getResources().getString(R.string.init));
        sendServiceRequest(20, bundle_init);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Continues the browse dialog after the permission prompt. allGranted is true only for a
     * non-empty result in which every entry is granted, so a prompt interrupted with empty arrays
     * counts as a refusal. Code 2 starts the camera for result 403, and code 4 opens a document
     * picker for result 402.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = grantResults.length > 0;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            // Indexing [0] here relies on allGranted, which implies at least one result.
            Logger.d("", "Permission: " + permissions[0] + "was " + grantResults[0]);
            if (requestCode == cameraPermissionRequest) {
                // The granted camera permission is remembered in preferences; a refusal below
                // stores false under the same key.
                storeBoolean(getString(R.string.has_camera_permission), true);
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 403);
                browseDialog.dismiss();
            }
            if (requestCode == 4) {
                String[] categoryArray = {"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint",
                        "application/vnd.ms-excel", "text/plain"};

                String mimeType = "";
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, categoryArray);
                } else {
                    for (int j = 0; j < categoryArray.length; j++) {
                        mimeType = mimeType + categoryArray[j] + "|";
                    }
                    mimeType = mimeType.substring(0, mimeType.length() - 1);
                    i.setType(mimeType);
                }
                // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream.
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(i, "File Browser"), 402);
                browseDialog.dismiss();
            }
        } else {
            // A refusal answers the WebView with no files, so the page's chooser does not stay
            // pending, then explains the refusal in an alert.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
            storeBoolean(getString(R.string.has_camera_permission), false);
            browseDialog.dismiss();
            showAlertDialog(getString(R.string.no_file_browser_permission), false, null);
        }
    }

    /**
     * Delivers the picker or camera outcome to the stored WebView callback and clears it. Request
     * codes other than 402, 403 and 0 leave the callback untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] result = null;
        switch (requestCode) {
            case 402: {
                try {
                    // Without a pending callback there is nobody to answer, so the result is
                    // dropped.
                    if (null == fileCallback) return;
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();

                        // Multi-select results fill the array from ClipData, but a non-null data
                        // string then replaces it with that single URI.
                        if (clipData != null) {
                            result = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                result[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            result = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                    browseDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            }
            case 403: {
                try {

                    if (null == fileCallback) return;

                    if (data != null && resultCode == Activity.RESULT_OK) {
                        // Without EXTRA_OUTPUT, the camera returns only a thumbnail Bitmap in the
                        // data extra. It is written as a quality-90 JPEG at the root of external
                        // storage, named by the current time in milliseconds, and that file's URI
                        // goes to the page.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        Date date = new Date();
                        String name = date.getTime() + ".jpg";
                        File destination = new File(Environment.getExternalStorageDirectory(),
                                name);
                        FileOutputStream fo = null;
                        try {
                            fo = new FileOutputStream(destination);
                            fo.write(bytes.toByteArray());
                            fo.close();
                            result = new Uri[]{Uri.fromFile(destination)};
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (fo != null) {
                                try {
                                    fo.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }

                    }
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                    browseDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            }
            // A result for request code 0 answers the callback with null and closes the dialog.
            case 0: {
                try {

                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    browseDialog.dismiss();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Builds the camera-or-files dialog. Each option only requests permissions; the actual camera
     * or picker launch happens in onRequestPermissionsResult. Cancelling the dialog answers the
     * WebView callback with null, so the page's file input is not left waiting.
     */
    private void showBrowseDialog() {
        try {
            browseDialog = new Dialog(this);
            browseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            browseDialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout cameraLayout = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);

            RelativeLayout galleryLayout = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView browseTextView = (TextView) browseDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            browseTextView.setText(getString(R.string.file_browser));
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera option asks for camera plus both storage permissions, since the
                    // photo is written to external storage afterwards.
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissions, cameraPermissionRequest);
                }
            });

            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file option asks only for the two storage permissions and uses request
                    // code 4.
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissions, 4);

                }
            });
            browseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } catch (Exception e) {
                    }
                }
            });
            browseDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows a URL in a cancelable dialog reusing the web view layout. The plain WebViewClient
     * keeps link navigation inside the dialog, and the layout's progress bar is hidden since
     * nothing reports loading.
     */
    private void showWebViewDialog(String webLink) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView wv = (WebView) dialog.findViewById(R.id.webview_1_webview);

        ((DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar)).setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(webLink);
        wv.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * Answers a still-pending callback with null before storing the new one, so at most one
     * chooser callback is outstanding. Returning true tells WebView the result will be delivered
     * later. showBrowseDialog itself is opened only through JsBridge.openFileChooser.
     */
    class FileChooserClient extends WebChromeClient {
        public FileChooserClient() {

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            fileCallback = filePathCallback;
            return true;
        }
    }

    /**
     * Joins every stored web-view error with <br/> into one alert and returns false; two errors A
     * and B give "A<br/>B", in HashMap iteration order. Returns true when there are no errors, or
     * when every stored message is empty.
     */
    private boolean validateInvalidFields() {
        if (fieldErrors.size() > 0) {
            String message = "";

            for (String key : fieldErrors.keySet()) {
                if (!TextUtils.isEmpty(message)) {
                    message += "<br/>";
                }
                String value = fieldErrors.get(key);
                message += value;
            }
            if (!TextUtils.isEmpty(message)) {
                showAlertDialog(message, false, null);
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Rebuilds integrationLayout from the config integrations. Only webview types are built, each
     * with JavaScript, DOM storage, multiple-window support and the bridge. Views positioned
     * above_app_name are shown, and each built view is also stored on its model through
     * setDetailsObject.
     */
    public void renderIntegrations() {
        integrationLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                View inflatedView = null;
                IntegrationsModel integrationsModel = integrations.get(i);
                String cartString = "";
                String version;
                switch (integrationsModel.getType()) {

                    case "webview":
                        inflatedView = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar loader = (DotProgressBar) inflatedView.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) inflatedView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        JsBridge specificJsBridge=new JsBridge(this);
                        webView.addJavascriptInterface(specificJsBridge,"AndroidBridge");
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        // When an integration id is set, cached HTML is looked up under
                        // "cart_webviews" + id + version; id 12 with version v2 gives
                        // cart_webviews12v2. An empty version adds nothing to the key.
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String webId = integrationsModel.getIntegration_id();
                            cartString = sharedPreferences.getString("cart_webviews" + webId + version, "");
                        }

                        // Cached HTML is loaded with the integration URL as base, so relative
                        // links resolve against it; otherwise the URL itself is loaded.
                        if (TextUtils.isEmpty(cartString)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), cartString, "text/html; charset=UTF-8", null, null);
                        }


                        ArrayList<ObserverModel> integrationsArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject jsonObject = new JSONObject();
                        if (integrationsArrayList != null) {
                            int s = integrationsArrayList.size();

                        }
                        integrationsModel.setDetailsObject(inflatedView);

                        // Returning false from shouldOverrideUrlLoading lets the WebView load each
                        // navigation itself. onPageFinished swaps the loader for the page.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                loader.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;

                }

                if (inflatedView != null) {
                    // Making the container visible only when a view is added keeps it hidden for
                    // configs with no above_app_name integrations.
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        inflatedView.setTag(integrationsModel);
                        integrationLayout.setVisibility(View.VISIBLE);
                        integrationLayout.addView(inflatedView);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so referral broadcasts stop reaching a
        // destroyed activity.
        if (referralReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
    }

    /**
     * Any referral_apicall_broadcast sent through LocalBroadcastManager while the activity is
     * alive starts syncReferralData; the intent's contents are not read.
     */
    private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncReferralData();
        }
    };

    /**
     * Prunes expired referral entries from preferences and posts the rest to the referral script
     * endpoint. Times are in seconds. An entry with a ttl expires at referral_time + ttl, or at
     * referral_time alone when either value is 0, and is kept only while that moment is still
     * ahead. Entries without ttl are dropped.
     */
    private void syncReferralData() {
        try {
            long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
            long startTime = sharedPreferences.getLong("referral_time", 0);
            JSONArray referralArray;
            String referralString = sharedPreferences.getString("referral_data", "");
            if (!TextUtils.isEmpty(referralString)) {
                referralArray = new JSONArray(referralString);
                JSONArray validReferralArray = new JSONArray();
                for (int i = 0; i < referralArray.length(); i++) {
                    JSONObject referralObject = referralArray.getJSONObject(i);
                    if (referralObject.has("ttl")) {
                        long ttl = referralObject.getLong("ttl");
                        long expiry = startTime;
                        // Example: referral_time 1000 and ttl 600 give expiry 1600, so the entry
                        // is kept at now 1500 and dropped at 1700.
                        if (startTime > 0 && ttl > 0) {
                            expiry = startTime + ttl;
                        }
                        if (expiry > currentTime) {
                            validReferralArray.put(referralObject);
                        }
                    }
                }
                // Surviving entries are committed at once. When none survive, both keys are
                // removed, and that change is committed at the end, after the request has been
                // started.
                SharedPreferences.Editor referralEditor = sharedPreferences.edit();
                if (validReferralArray.length() > 0) {
                    referralEditor.putString("referral_data", validReferralArray.toString()).commit();

                } else {
                    referralEditor.remove("referral_data");
                    referralEditor.remove("referral_time");

                }
                try {
                    JSONObject referralObject = new JSONObject();
                    // Customer details are attached only when a user is logged in and a customer
                    // is loaded.
                    if (Utility.getInstance(this).IsUserLoggedIn()) {
                        if (SDKUtility.getCustomer() != null) {
                            referralObject.put("data", AppInfoHelper.getInstance().getCustomerDetails(getApplicationContext(), null));
                        }
                    }
                    referralObject.put("path", "/referral");
                    referralObject.put("query", validReferralArray);
                    // The endpoint is the base URL plus scripts/referral, with the store domain as
                    // query. The body carries the optional customer data, the path and the
                    // surviving entries, even when that array is empty.
                    String url = privaza.android.baselib.utils.PrefsHelper.getInstance(this).getBaseUrl(this) + "scripts/referral?store="
                            + AppData.appModel.getMyshopify_domain();
                    new ReferralRequest(getApplicationContext(), referralObject, url).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            handleReferralResponse(jsonObject);
                        }

                        public void handleReferralResponse(JSONObject responseObject) {

                        }


                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                referralEditor.commit();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reconciles the local cart with the customer's cart after registration, then finishes; every
     * branch below ends with RESULT_OK and the register extra. With no customer, or in a buy-now
     * flow, it finishes at once.
     */
    private void syncCart() {
        if(SDKUtility.getCustomer()==null || isFromBuyNow){
            setResult(RESULT_OK, new Intent().putExtra("register", registerResultCode));
            finish();
            return;
        }
        // The progress bar stays up during the request, which also blocks Back.
        progressBar.setVisibility(View.VISIBLE);
        CartSyncRequest cartSyncManager = new CartSyncRequest(getApplicationContext(),
                getString(R.string.login));
        cartSyncManager.execute()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String cartResponse) {
                        handleCartResponse(cartResponse);
                    }

                    public void handleCartResponse(String cartResponse) {
                        progressBar.setVisibility(View.GONE);

                        // An empty response, a parse failure and a request error all finish with
                        // the register result; onError also refreshes the local cart first.
                        if (!TextUtils.isEmpty(cartResponse)) {
                            try {
                                JSONObject cartObject = new JSONObject(cartResponse);
                                String syncType = "";
                                // version stays 0 when the response has none, and that 0 is what
                                // gets stored.
                                int version = 0;
                                if (cartObject.has("TYPE")) {
                                    syncType = cartObject.getString("TYPE");
                                }
                                if (cartObject.has("version")) {
                                    version = cartObject.getInt("version");
                                }
                                // TYPE local keeps the local cart: the version is stored, the sync
                                // flag is cleared and the cart is refreshed before finishing.
                                if (syncType.equals("local")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("cart_syncversion", version);
                                    editor.commit();
                                    storeBoolean("cart_synccart_sync_flag", false);
                                    CartManager.INSTANCE.updateCart(getApplicationContext(), null);

                                    Intent cartIntent = new Intent();
                                    cartIntent.putExtra("register", registerResultCode);
                                    setResult(RESULT_OK, cartIntent);
                                    finish();

                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    int finalVersion = version;
                                    // Any other TYPE goes through AnalyticsTracker.handleCartSync.
                                    // On completion the version is stored, the sync flag set and
                                    // the server cart merged; on failure the path matches the
                                    // local case.
                                    AnalyticsTracker.INSTANCE.handleCartSync(LoginRegisterActivity.this, cartResponse, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("cart_syncversion", finalVersion);
                                            editor.commit();
                                            storeBoolean("cart_synccart_sync_flag", true);
                                            progressBar.setVisibility(View.VISIBLE);
                                            CartManager.INSTANCE.mergeCart(getApplicationContext(), cartObject, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object object) {
                                                    // After a merge, cart_update_broadcast with source
                                                    // cart_sync tells local listeners the cart changed,
                                                    // and the result carries cart_sync false.
                                                    Intent intent = new Intent("cart_update_broadcast");
                                                    intent.putExtra("source_screen", "cart_sync");
                                                    LocalBroadcastManager.getInstance(LoginRegisterActivity.this).sendBroadcast(intent);
                                                    progressBar.setVisibility(View.GONE);

                                                    Intent cartIntent = new Intent();
                                                    cartIntent.putExtra("register", registerResultCode);
                                                    cartIntent.putExtra("cart_sync", false);
                                                    setResult(RESULT_OK, cartIntent);
                                                    finish();
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }

                                                // A failed merge still finishes with the register
                                                // result, without the broadcast.
                                                @Override
                                                public void onTaskFailed(Object object) {
                                                    progressBar.setVisibility(View.GONE);

                                                    Intent cartIntent = new Intent();
                                                    cartIntent.putExtra("register", registerResultCode);
                                                    setResult(RESULT_OK, cartIntent);
                                                    finish();

                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            }, true);

                                        }

                                        @Override
                                        public void onTaskFailed(Object object) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("cart_syncversion", finalVersion);
                                            editor.commit();
                                            storeBoolean("cart_synccart_sync_flag", false);
                                            CartManager.INSTANCE.updateCart(getApplicationContext(), null);

                                            Intent cartIntent = new Intent();
                                            cartIntent.putExtra("register", registerResultCode);
                                            setResult(RESULT_OK, cartIntent);
                                            finish();

                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                        }
                                    });
                                }

                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.putExtra("register", registerResultCode);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("register", registerResultCode);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        CartManager.INSTANCE.updateCart(getApplicationContext(), null);
                        intent.putExtra("register", registerResultCode);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * handles incoming Messages
     *
     */
    private class MessageHandler extends Handler {
        /**
         * Routes service replies by the TAG string, compared without case against the init and
         * register resources. Replies without a TAG, or with another TAG, are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getResources().getString(R.string.init))) {
                        handleInitMessage(msg);
                    } else if (tag.equalsIgnoreCase(getResources().getString(R.string.register))) {
                        handleRegisterMessage(msg);
                    }
                }
            }

        }


    }
}
