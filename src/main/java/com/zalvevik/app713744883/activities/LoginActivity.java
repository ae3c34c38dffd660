/*
 * Signs a shopper in and returns a result to the caller whose "login" extra is 10 on success. It
 * offers several routes: email and password sent to a bound service through a Messenger, Google
 * through Firebase, Facebook through an activity-result launcher, a phone-verification screen
 * followed by a profile sheet, or a web integration that posts customer data over a JavaScript
 * bridge. Social routes branch on the preference "m-p-sct_ky": when it is empty they fetch, log
 * in, create or re-password a Storefront customer in a callback chain; otherwise submitSocialLogin
 * builds an encrypted, signed body for a multipass login. Most success routes then run the
 * configured login hook if one was loaded, or record the login and optionally sync the cart before
 * finishing. Async callbacks share the customer, mobileNumber, typedEmail, profileSheet and
 * progressDialog fields, and loadLoginConfig must run during onCreate because it may register the
 * Facebook result launcher.
 */
package com.zalvevik.app713744883.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.browser.customtabs.CustomTabsIntent;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.JsBridgeBase;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callbacks.GraphCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StorefrontConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.requests.CustomerUpdateRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CreateCustomerTask;
import ecommerce.plobalapps.shopify.tasks.CustomerLoginTask;
import ecommerce.plobalapps.shopify.tasks.CustomerRequest;
import ecommerce.plobalapps.shopify.tasks.MultipassLoginTask;
import ecommerce.plobalapps.shopify.tasks.ScriptPostRequest;
import ecommerce.plobalapps.shopify.tasks.ScriptRunner;
import ecommerce.plobalapps.shopify.tasks.SocialLoginRequest;
import ecommerce.plobalapps.shopify.tasks.cart.CartSyncHelper;
import ecommerce.plobalapps.shopify.checkout.cart.CartSyncRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

public class LoginActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Prefix added to every AppLogger entry from this screen, so its lifecycle and click steps can
     * be picked out of the log.
     */
    private String logPrefix = "LogPg-";

    private TextView forgotPasswordLink;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    /**
     * Swapped with progressBar while a password login is in flight: attemptLogin hides it and
     * shows the bar, and handleLoginResponse or the cart sync path puts it back.
     */
    private TextView loginButton;
    private DotProgressBar progressBar;
    private LoginButton facebookLoginButton;
    private TextView orText;

    /**
     * Value put under the "login" extra of every success result. onActivityResult compares the
     * register and guest replies against it, and compares the phone screen's "login" extra against
     * the literal 10, which equals it.
     */
    private final int loginSuccessCode = 10;
    /**
     * Put under "login" only by handleCartResponse, and only when the last password attempt
     * failed.
     */
    private final int loginFailedCode = 2;
    /**
     * Outcome of the latest password login, 0 until a reply arrives; handleCartResponse reads it
     * to choose 10 or 2 for the result.
     */
    private int loginResult = 0;
    /**
     * Wraps ServiceMessageHandler. sendServiceRequest passes it with each request, so the
     * service's replies are delivered to this activity's handler.
     */
    private Messenger messenger;
    /**
     * Message text from the last service reply, passed to showMessage when the password login
     * fails.
     */
    private String responseMessage = "";
    /**
     * When the launching intent sets it, a successful password login finishes at once and skips
     * hooks, cart sync and onLoginSuccess.
     */
    boolean isFromCheckout = false;
    private ErrorSpan errorSpan;
    /**
     * Checkout order attributes from the launching intent, forwarded to the guest screen only when
     * non-empty.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Together with isShopPayCheckout, makes the guest button return success directly instead of
     * opening the guest screen.
     */
    private boolean isSubscriptionCheckout = false;
    private AppInfoHelper sessionManager;
    /**
     * Link of the login hook picked from the saved configuration. When non-empty,
     * handleLoginResponse and finishLogin call runLoginHooks instead of finishing directly.
     */
    private String hookLink;
    /**
     * Hook map from the launching intent, only forwarded to the guest screen.
     */
    private HashMap<String, String> hooks;
    private LinearLayout integrationContainer;
    private boolean isShopPayCheckout = false;
    /**
     * Integrations delivered by the live login config; renderIntegrations builds its views from
     * this list.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Integration list from the launching intent, only forwarded to the guest screen.
     */
    private ArrayList<IntegrationsModel> integrationList;
    private boolean isFromPlaceOrder = false;
    private boolean fromBuyNow = false;
    /**
     * Amount from the launching intent. It is forwarded to the register and guest screens and
     * logged as the value of the "Login" event.
     */
    private float paymentAmount;
    /**
     * Name of the screen that opened login. It decides the finish route in handleLoginResponse,
     * hides toolbar navigation in onStart, and is sent with analytics.
     */
    private String sourceScreen = "";
    /**
     * User agent string applied to the integration web views and to their popups.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    /**
     * Customer being signed in by whichever social or phone path is running. It is set before the
     * async calls and read back in their callbacks and in handleLoginResponse.
     */
    private Customer customer;
    /**
     * Created on first need and then reused by startGoogleSignIn, searchCustomer and
     * checkSocialLogin; each path dismisses it when its result arrives.
     */
    private AlertDialog progressDialog;
    private FirebaseAuth firebaseAuth;
    private MaterialButton facebookButton;
    private MaterialButton googleButton;
    /**
     * Created only when the saved arrangement shows Facebook; onActivityResult forwards Facebook
     * request codes to it.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Registered in loadLoginConfig; the SDK Facebook button launches it with the requested
     * permissions.
     */
    private ActivityResultLauncher<Collection<String>> facebookLoginLauncher;
    /**
     * Auto-managed Google client, used both to sign out and to build the sign-in intent.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Both display flags stay true until the live config overrides them; isGuestLogin comes from
     * "is_guest_login" and is true when that extra is absent.
     */
    private boolean showAppName = true, showLoginForm = true, isGuestLogin;
    /**
     * Listener that turns a signed-in Firebase user into a customer login; onStop removes it.
     */
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Bottom sheet that asks for names and email after phone verification. The success, failure
     * and email-error paths each dismiss it if it is showing.
     */
    private BottomSheetDialog profileSheet;
    /**
     * Verified phone number from the phone screen, later written to the Storefront customer and
     * sent in multipass payloads.
     */
    private String mobileNumber = "";
    /**
     * Message view made visible by showEmailError when the email lookup does not return a
     * customer.
     */
    private TextView emailErrorView;
    private TextView phoneSignupButton;
    /**
     * Email typed in the profile sheet, or the looked-up email when that lookup fails.
     * handleLoginResponse compares it with the username field to decide whether to attach the
     * phone number.
     */
    private String typedEmail = "";

    /**
     * Runs on every return to the foreground, so a screen-view event is sent each time, not only
     * on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log(logPrefix + "onResume");
        trackScreenView();
    }

    /**
     * Builds the feature name and "screens" action as JSON plus a platform macro map and passes
     * both to appHelper. Any exception is reported through ErrorReportTask instead of reaching the
     * lifecycle caller.
     */
    private void trackScreenView() {
        try {
            JSONObject object = new JSONObject();
            String view = getString(R.string.tag_analytics_login);
            object.put(getString(R.string.tag_analytics_feature_name), view);
            object.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> data = new HashMap<>();
            data.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appHelper.logAnalyticsEvent(data, object);
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back is ignored while the dot progress bar is visible, so the user cannot leave while a
     * password login is pending; otherwise the screen leaves with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    /**
     * initViews runs before the intent extras are read. That is enough because the extras read
     * here are only used later, from click handlers and login callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppLogger.log(logPrefix + "onCreate");
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra keeps its field's default (false, null or "") when absent; the hasExtra
            // checks only skip the read.
            if (intent.hasExtra("isFromCheckout")) {
                isFromCheckout = intent.getBooleanExtra("isFromCheckout",
                        false);
            }
            if (intent.hasExtra(getString(R.string.tag_is_subscription_checkout))) {
                isSubscriptionCheckout = intent.getBooleanExtra(getString(R.string.tag_is_subscription_checkout),
                        false);
            }
            isShopPayCheckout = intent.getBooleanExtra(getString(R.string.tag_is_shop_pay_checkout),
                    false);
            if (intent.hasExtra("isFromPlaceOrder")) {
                isFromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder",
                        false);
            }

            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra("hooks")) {
                // The hook map, integration list and order attributes arrive as Serializable
                // extras and are cast unchecked; they are only forwarded to the guest screen.
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                integrationList = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }

            if (intent.hasExtra("order_attributes")) {
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            // A missing amount becomes 0.
            paymentAmount = intent.getFloatExtra("payment_amount", 0f);
        }
        // The app-name view keeps its layout text unless the configuration supplies a non-empty
        // name.
        if (!TextUtils.isEmpty(AppConfig.config.getName())) {
            TextView appname = ((TextView) findViewById(R.id.TextView_app_name));
            appname.setText(AppConfig.config.getName());
        }
        // The Messenger and its Handler are created on the main thread, so service replies are
        // handled there, and both exist before any click can call sendServiceRequest.
        messenger = new Messenger(new ServiceMessageHandler());
        // One span styles every validation message with the app font.
        errorSpan = new ErrorSpan(AppConfig.fontTypeface);

        sessionManager = AppInfoHelper.getInstance();
        appHelper.trackScreen(getString(R.string.tag_analytics_login), this);
        // Requests an ID token for the web client id, which signInWithGoogle exchanges for a
        // Firebase credential. It also requests the email, which is used as a fallback when the
        // Firebase user has none.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        firebaseAuth = FirebaseAuth.getInstance();
        // On sign-in, the display name is split on single spaces: "Ana Maria Lopez" gives first
        // name "Ana" and last name "Maria", the third word is dropped, and a one-word name leaves
        // the last name empty. Without an email it logs out of Facebook and shows an alert; with
        // one it takes the fetch-and-link path or the multipass path, depending on the stored key.
        // Sign-out events only log, and any exception is dropped.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                try {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        Log.d(logPrefix, "onAuthStateChanged:signed_in:" + user.getUid());
                        String fullName = user.getDisplayName();
                        String firstname = "";
                        String lastname = "";
                        if (!TextUtils.isEmpty(fullName)) {
                            String[] name = fullName.split(" ");
                            firstname = name[0];
                            lastname = name.length > 1 ? name[1] : "";
                        }
                        String socialId = user.getUid();
                        String email = user.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            String savedKey = sharedPreferences.getString("m-p-sct_ky", "");
                            if (TextUtils.isEmpty(savedKey)) {
                                customer = new Customer(socialId, null, firstname, lastname, email, null, null, null, null);
                                fetchCustomerThenLogin(customer, "login_with_facebook", "");
                            } else {
                                JSONObject object = new JSONObject();
                                object.put("email", email);
                                object.put("first_name", firstname);
                                object.put("last_name", lastname);
                                submitSocialLogin(object, false, "login_with_facebook");
                            }
                        } else {
                            if (FacebookSdk.isInitialized()) {
                                if (Profile.getCurrentProfile() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                            }
                            showAlertDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                        }
                    } else {
                        Log.d(logPrefix, "onAuthStateChanged:signed_out");
                    }
                } catch (Exception ignored) {
                }
            }
        };
        facebookButton = (MaterialButton) findViewById(R.id.btnFacebook);
        googleButton = (MaterialButton) findViewById(R.id.btnGoogle);
        // Google sign-in starts from this button; Facebook sign-in is wired to the SDK LoginButton
        // in loadLoginConfig.
        googleButton.setOnClickListener(v -> onGoogleClick(v));
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
    }

    private void onGoogleClick(View v) {
        startGoogleSignIn();
    }

    /**
     * Finds the form views, attaches the handlers for login, register, guest, phone sign-up and
     * forgot password, applies the guest flag, and ends by loading the login configuration.
     */
    private void initViews() {
        AppLogger.log(logPrefix + "initializeIDS");
        TextView guestButton = (TextView) findViewById(R.id.checkoutAsGuestButton);
        integrationContainer = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);
        forgotPasswordLink = (TextView) findViewById(R.id.txtView_forgot_password);
        usernameLayout = (TextInputLayout) findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = (TextInputLayout) findViewById(R.id.login_password_TextInputLayout);
        // OR-ing the underline flag into the current paint flags keeps any other flags already set
        // on the link.
        forgotPasswordLink.setPaintFlags(forgotPasswordLink
                .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordLink
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToForgotPassword();
                    }
                });
        emailErrorView = (TextView) findViewById(R.id.email_error_message_textView);
        usernameField = (EditText) findViewById(R.id.editTxt_edit_username);
        passwordField = (EditText) findViewById(R.id.editTxt_password);
        // The password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextAppearance(this, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        // The keyboard's Done action hides the keyboard and runs the same connectivity check and
        // login as the button. Returning true consumes Done, while false leaves every other action
        // to default handling.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                AppLogger.log(logPrefix + "et_password-setOnEditorActionListener");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (networkChecker.isConnected()) {
                        attemptLogin();
                    } else {
                        showMessage(getResources().getString(R.string.check_internet));
                    }
                    return true;
                }
                return false;
            }
        });
        loginButton = (TextView) findViewById(R.id.btn_login);
        progressBar = (DotProgressBar) findViewById(R.id.login_progressBar);
        orText = (TextView) findViewById(R.id.txt_or);
        phoneSignupButton = findViewById(R.id.signup_with_phone_Button);
        // Opens the phone-verification container for a result under request code 1008; its reply
        // is handled at the end of onActivityResult. Any failure while building the intent is
        // dropped silently.
        phoneSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("container_id", "phone_number_verification");
                    object.put("feature_name", getString(R.string.login));
                    Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                    intent.putExtra("feature_details", object.toString());
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                }

            }
        });
        final TextView registerText = (TextView) findViewById(R.id.btnRegister_ActivityLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HapticFeedbackConstants.CONFIRM exists only from API 30, so the haptic is
                // guarded by the R version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(v, HapticFeedbackConstants.CONFIRM);

                }
                AppLogger.log(logPrefix + "btn_login-setOnClickListener");
                // Offline taps show the internet message instead of starting validation.
                if (networkChecker.isConnected()) {

                    attemptLogin();
                } else {
                    showMessage(getResources().getString(R.string.check_internet));
                }
            }
        });
        // Read here rather than in onCreate because the guest button's visibility just below
        // depends on it.
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
                AppLogger.log(logPrefix + "btnRegister-setOnClickListener");
                // Forwards the amount, source screen, guest flag and buy-now flag to the register
                // screen. Its reply returns under request code 202, where a "register" value of 10
                // becomes a login success.
                Intent registerIntent = new Intent(getApplicationContext(),
                        LoginRegisterActivity.class);
                registerIntent.putExtra("payment_amount", paymentAmount);
                registerIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                        sourceScreen);
                registerIntent.putExtra("is_guest_login", isGuestLogin);
                registerIntent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(registerIntent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // When guest login is off, the guest button and its spacer are removed from the layout.
        if (!isGuestLogin) {
            guestButton.setVisibility(View.GONE);
            findViewById(R.id.view_space).setVisibility(View.GONE);
        }

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log(logPrefix + "checkoutAsGuestButton-setOnClickListener");
                // Subscription and Shop Pay checkouts treat guest as an immediate success, so the
                // caller gets "login" 10 without a guest screen.
                if (isSubscriptionCheckout || isShopPayCheckout) {
                    Intent output = new Intent();
                    output.putExtra("login", loginSuccessCode);
                    setResult(Activity.RESULT_OK, output);
                    finish();
                } else {
                    // Otherwise the guest screen gets the checkout context. Optional extras are
                    // added only when present and non-empty, and its reply returns under request
                    // code 203.
                    Intent go = new Intent(getApplicationContext(), GuestLoginActivity.class);
                    go.putExtra("payment_amount", paymentAmount);
                    if (isFromPlaceOrder) {
                        go.putExtra("isFromPlaceOrder", true);
                    }
                    if (hooks != null) {
                        go.putExtra("hooks", hooks);
                    }
                    if (integrationList != null && integrationList.size() > 0) {
                        go.putExtra(getString(R.string.integrations), integrationList);
                    }
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                        go.putExtra("order_attributes", orderAttributes);
                    }
                    go.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                    // Reads the subscription flag from the launching intent's extras bundle
                    // directly; an absent key gives false.
                    go.putExtra(getString(R.string.tag_is_subscription_checkout), getIntent().getExtras().getBoolean(getString(R.string.tag_is_subscription_checkout)));
                    go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(go, 203);
                }
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // Must stay on onCreate's call path: loadLoginConfig may call registerForActivityResult,
        // which Android only allows before the activity reaches STARTED.
        loadLoginConfig();
    }

    private void attemptLogin() {
        AppLogger.log(logPrefix + "sendLoginRequest");
        String email = usernameField.getText().toString().trim();
        String pass = passwordField.getText().toString().trim();
        if (email.isEmpty()) {

            usernameLayout.setErrorEnabled(true);
            // Resets the layout's error text before the styled message is applied.
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_email));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(ss1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(usernameLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (!appHelper.isValidEmail(email.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_valid_email));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(ss1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(usernameLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (pass.isEmpty() && pass.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.please_enter_password));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(ss1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(passwordLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (pass.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString ss1 = new SpannableString(getString(R.string.short_password_msg));
            ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(ss1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(passwordLayout, HapticFeedbackConstants.REJECT);
            }
        } else {
            // Clears the previous reply text and swaps the button for the progress bar, which also
            // blocks back navigation. It then sends the trimmed email and password under "EMAIL"
            // and "PASSWORD" with message code 8, and the reply comes back through
            // ServiceMessageHandler to handleLoginResponse.
            responseMessage = "";
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("EMAIL", email);
            bundle.putString("PASSWORD", pass);
            sendServiceRequest(8, bundle);
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);

        }
    }

    /**
     * Serves window.open calls from integration pages. Each call builds a new JavaScript-enabled
     * WebView inside a light AlertDialog, gives it its own CustomerDataBridge bound to the same
     * trusted URL, and hands it back through the WebViewTransport. popupWebView and popupDialog
     * keep only the latest popup, which onCloseWindow and the bridge later close.
     */
    class PopupChromeClient extends WebChromeClient {
        /** The integration's address: only pages on its host may call the popup's bridge. */
        private final String trustedUrl;

        PopupChromeClient(String trustedUrl) {
            this.trustedUrl = trustedUrl;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            popupWebView = new WebView(LoginActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            // LinkWebViewClient returns false for every URL, so navigation inside the popup stays
            // in the popup.
            popupWebView.setWebViewClient(new LinkWebViewClient());
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.getSettings().setUserAgentString(userAgent);
            WebSettings newWebSettings = popupWebView.getSettings();
            newWebSettings.setJavaScriptEnabled(true);
            newWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            newWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            newWebSettings.setSupportMultipleWindows(true);
            newWebSettings.setDomStorageEnabled(true);
            // The bridge is given the popup's own WebView, so its page check looks at what the
            // popup shows, not at the parent page.
            CustomerDataBridge bridge = new CustomerDataBridge(LoginActivity.this, popupWebView, trustedUrl);
            popupWebView.addJavascriptInterface(bridge, "AndroidBridge");
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            popupDialog = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);
            popupDialog.show();
            // Clearing these two flags lets the WebView inside the dialog take focus and bring up
            // the soft keyboard for form fields.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // WebView expects the new view through the transport in resultMsg.obj. Sending the
            // message completes the window creation, and returning true reports that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Logger.warn("onCloseWindow", "called");
            try {
                popupWebView.destroy();
            } catch (Exception e) {
            }
            try {
                popupDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches on request code: 202 register, 203 guest, Facebook SDK codes, 9001 Google, and
     * 1008 phone verification. Every code except 1008 returns before the phone handling below.
     * Exceptions in the dispatch are reported and end the method before the profile sheet is
     * built.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            AppLogger.log(logPrefix + "onActivityResult");
            // Only a register reply whose "register" value is 10 closes this screen; any other
            // reply leaves the user on the login form.
            if (requestCode == 202) {
                if (data != null
                        && data.getIntExtra("register", 0) == loginSuccessCode) {
                    Intent output = new Intent();
                    output.putExtra("login", loginSuccessCode);
                    setResult(Activity.RESULT_OK, output);
                    sessionManager.onLoginSuccess(this);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (requestCode == 203) {
                if (data != null) {
                    // A checkout failure from the guest screen is passed up to the caller. It
                    // carries cartValid "false" and the validation list only when the guest screen
                    // reported an invalid cart.
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent output = new Intent();
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            if (data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                                output.putExtra(getString(R.string.cartValid), "false");
                                output.putExtra(getString(R.string.validate_list), data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                            }
                        }
                        output.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(Activity.RESULT_OK, output);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (data.getIntExtra("guest_login", 0) == loginSuccessCode) {
                        Intent output = new Intent();
                        output.putExtra("login", loginSuccessCode);
                        setResult(Activity.RESULT_OK, output);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            // Checked separately from the chain above. The progress dialog shown by
            // startGoogleSignIn is closed whatever the outcome, and a failed or cancelled sign-in
            // ends here with no message.
            if (requestCode == 9001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    if (networkChecker.isConnected()) {
                        GoogleSignInAccount account = result.getSignInAccount();
                        signInWithGoogle(account);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
            // Every non-phone request code ends here. Below, data is used without a null check, so
            // a null would land in the reporting catch.
            if (requestCode != 1008) {
                return;
            }
            int phoneResult = data.getIntExtra("login", 0);
            // 10 means the phone screen found an existing customer and sent it in "user_data" as
            // JSON; its fields are read with empty defaults.
            if (phoneResult == 10) {
                String userData = data.getStringExtra("user_data");
                if (!TextUtils.isEmpty(userData)) {
                    JSONObject response = new JSONObject(userData);
                    if (response.has("email")) {
                        String customerEmail = response.getString("email");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String firstname = "";
                                    String lastname = "";
                                    String customerId = "";
                                    if (response.has("first_name")) {
                                        firstname = response.getString("first_name");
                                    }

                                    if (response.has("last_name")) {
                                        lastname = response.getString("last_name");
                                    }

                                    if (response.has("id")) {
                                        customerId = response.getString("id");
                                    }

                                    if (response.has("phone")) {
                                        mobileNumber = response.getString("phone");
                                    }

                                    // With no stored key, the email goes through lookupCustomer;
                                    // otherwise a multipass login is sent with the phone number
                                    // and updatePhone set.
                                    String savedKey = sharedPreferences.getString("m-p-sct_ky", "");
                                    if (TextUtils.isEmpty(savedKey)) {
                                        customer = new Customer(customerId, null, firstname, lastname, customerEmail, null, null, null, null);
                                        lookupCustomer(customerEmail);
                                    } else {
                                        JSONObject object = new JSONObject();
                                        object.put("email", customerEmail);
                                        object.put("first_name", firstname);
                                        object.put("last_name", lastname);
                                        object.put("phone_number", mobileNumber);
                                        submitSocialLogin(object, true, "login_with_phone_number");
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                }
                return;
            }
            // Only 11 continues to the profile sheet below; any other value ends here.
            if (phoneResult != 11) {
                return;
            }
        } catch (Exception error) {
            new ErrorReportTask(this, error,
                    ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID,
                    getClass().getSimpleName()).execute();
            return;
        }
        // The phone number was verified but no customer exists yet: ask for the profile details.
        try {
            // The previous mobileNumber is kept when the reply carries none.
            if (data.hasExtra("mobile_number")) {
                mobileNumber = data.getStringExtra("mobile_number");
            }
            // A missing "id" leaves the customer id empty.
            String customerId = data.hasExtra("id") ? data.getStringExtra("id") : "";
            // The sheet cannot be cancelled by back or an outside tap; only its close icon and
            // cancel buttons dismiss it.
            profileSheet = new BottomSheetDialog(this, R.style.SheetDialog);
            profileSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_login_animation);
            LayoutInflater li = getLayoutInflater();
            profileSheet.setCancelable(false);
            View sheetView = li.inflate(R.layout.add_profile_info, null);
            final TextView cancelButton = sheetView.findViewById(R.id.btn_cancel);
            final TextView loginButton = sheetView.findViewById(R.id.btn_login);
            final TextView cancelActionButton = sheetView.findViewById(R.id.cancel_action_button_textView);
            final EditText lastName = (EditText) sheetView.findViewById(R.id.editText_lastname);
            final EditText firstName = (EditText) sheetView.findViewById(R.id.editText_firstname);
            final EditText email = (EditText) sheetView.findViewById(R.id.editText_email);
            final TextInputLayout firstNameLayout = sheetView.findViewById(R.id.firstname_TextInputLayout);
            final TextInputLayout lastNameLayout = sheetView.findViewById(R.id.lastname_TextInputLayout);
            final TextInputLayout emailLayout = sheetView.findViewById(R.id.email_TextInputLayout);
            ImageView iv_close = sheetView.findViewById(R.id.iv_close);
            // Hides the keyboard of any focused field before the sheet appears; failures here are
            // ignored so the sheet still opens.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow()
                            .getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
            profileSheet.setContentView(sheetView);

            // Resize mode with the keyboard shown keeps the fields above the keyboard.
            profileSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Expands the sheet fully when it is shown, so the whole form is visible instead of
            // the default collapsed height.
            profileSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;

                    View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileSheet.dismiss();
                }
            });
            cancelActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileSheet.dismiss();
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
                    }
                    String firstname = firstName.getText().toString();
                    String lastname = lastName.getText().toString();
                    typedEmail = email.getText().toString();
                    boolean canVeify = true;
                    if (TextUtils.isEmpty(firstname)) {
                        firstNameLayout.setError("");
                        firstNameLayout.requestFocus();
                        String emailErrorText = getString(R.string.please_enter_firstname);
                        SpannableString firstnameError = new SpannableString(emailErrorText);
                        firstnameError.setSpan(errorSpan, 0, firstnameError.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        firstNameLayout.setError(firstnameError);
                        firstNameLayout.setErrorEnabled(true);
                        canVeify = false;
                    } else {
                        firstNameLayout.setErrorEnabled(false);
                    }
                    if (canVeify && TextUtils.isEmpty(lastname)) {
                        lastNameLayout.setError("");
                        lastNameLayout.requestFocus();
                        String emailErrorText = getString(R.string.please_enter_lastname);
                        SpannableString lastnameError = new SpannableString(emailErrorText);
                        lastnameError.setSpan(errorSpan, 0, lastnameError.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lastNameLayout.setError(lastnameError);
                        lastNameLayout.setErrorEnabled(true);
                        canVeify = false;
                    } else {
                        lastNameLayout.setErrorEnabled(false);
                    }

                    if (canVeify && TextUtils.isEmpty(typedEmail)) {
                        emailLayout.setError("");
                        emailLayout.requestFocus();
                        String emailErrorText = getString(R.string.please_enter_email);
                        SpannableString emailErrorSpan = new SpannableString(emailErrorText);
                        emailErrorSpan.setSpan(errorSpan, 0, emailErrorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        emailLayout.setError(emailErrorSpan);
                        emailLayout.setErrorEnabled(true);
                        canVeify = false;
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(typedEmail).matches()) {
                        showMessage(getString(R.string.please_enter_valid_email));
                        emailLayout.setError("");
                        emailLayout.requestFocus();
                        String emailErrorText = getString(R.string.please_enter_email);
                        SpannableString emailErrorSpan = new SpannableString(emailErrorText);
                        emailErrorSpan.setSpan(errorSpan, 0, emailErrorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        emailLayout.setError(emailErrorSpan);
                        emailLayout.setErrorEnabled(true);
                        canVeify = false;
                    } else {
                        emailLayout.setErrorEnabled(false);
                    }
                    if (canVeify) {
                        if (networkChecker.isConnected()) {
                            // The customer is built before the search so its callback can pass it
                            // on without reading the sheet again.
                            customer = new Customer(customerId, null, firstname, lastname, typedEmail, null, null, null, null);
                            // searchCustomer answers "create" when no customer id is found and
                            // "exits" otherwise. With no stored key, "create" goes to
                            // fetchCustomerThenLogin and a found customer goes to lookupCustomer;
                            // with a key, both send the same multipass payload with the phone
                            // number.
                            searchCustomer(typedEmail, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object results) {
                                    try {
                                        String response = (String) results;
                                        String savedKey = sharedPreferences.getString("m-p-sct_ky", "");
                                        if (!TextUtils.isEmpty(response) && response.equals("create")) {
                                            if (TextUtils.isEmpty(savedKey)) {
                                                fetchCustomerThenLogin(customer, "login_with_phone_number", mobileNumber);
                                            } else {
                                                JSONObject object = new JSONObject();
                                                object.put("email", typedEmail);
                                                object.put("first_name", firstname);
                                                object.put("last_name", lastname);
                                                object.put("phone_number", mobileNumber);
                                                submitSocialLogin(object, true, "login_with_phone_number");
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(savedKey)) {
                                                lookupCustomer(typedEmail);
                                            } else {
                                                JSONObject object = new JSONObject();
                                                object.put("email", typedEmail);
                                                object.put("first_name", firstname);
                                                object.put("last_name", lastname);
                                                object.put("phone_number", mobileNumber);
                                                submitSocialLogin(object, true, "login_with_phone_number");
                                            }

                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // Search failures leave the sheet open; searchCustomer has already
                                // closed the progress dialog.
                                @Override
                                public void onTaskFailed(Object error) {
                                }
                            });
                        } else {
                            // Offline submits keep the sheet and its input as they are.
                            showMessage(getString(R.string.internet_unavailble));
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileSheet.dismiss();
                }
            });
            profileSheet.show();
        } catch (Exception error) {
        }

    }

    /**
     * Asks the social-login endpoint about the email and expects JSON like
     * {"error":0,"data":{...}} holding email, names, id and password. A match builds the customer
     * with the decoded password and goes straight to createOrLinkCustomer, or to multipass when a
     * key is stored. A non-zero error, a failed request or an exception while handling the match
     * shows the email error and prefills the username field with the email. It also keeps that
     * email as typedEmail if none was typed, so a following password login can attach the phone
     * number. An empty response does nothing.
     */
    public void lookupCustomer(String enteredEmail) {
        checkSocialLogin(enteredEmail, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object results) {
                try {
                    String response = (String) results;
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        // A reply without "error" is treated the same as a non-zero error.
                        if (object.has("error") && object.getInt("error") == 0) {
                            if (object.has("data")) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                if (jsonObject.has("email")) {
                                    String customerEmail = jsonObject.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String firstname = "";
                                                String lastname = "";
                                                String customerId = "";
                                                String customerPassword = "";
                                                if (jsonObject.has("first_name")) {
                                                    firstname = jsonObject.getString("first_name");
                                                }

                                                if (jsonObject.has("last_name")) {
                                                    lastname = jsonObject.getString("last_name");
                                                }

                                                if (jsonObject.has("id")) {
                                                    customerId = jsonObject.getString("id");
                                                }
                                                if (jsonObject.has("password")) {
                                                    customerPassword = jsonObject.getString("password");
                                                }
                                                customer = new Customer(customerId, null, firstname, lastname, customerEmail, null, null, null, null);
                                                // Invalid Base64 throws from decodePassword and
                                                // lands in the catch below, which falls back to the
                                                // email error.
                                                customer.password = decodePassword(customerPassword);
                                                String savedKey = sharedPreferences.getString("m-p-sct_ky", "");
                                                if (TextUtils.isEmpty(savedKey)) {
                                                    createOrLinkCustomer(customer, "login_with_phone_number", mobileNumber);
                                                } else {
                                                    JSONObject object = new JSONObject();
                                                    object.put("email", customerEmail);
                                                    object.put("first_name", firstname);
                                                    object.put("last_name", lastname);
                                                    object.put("phone_number", mobileNumber);
                                                    submitSocialLogin(object, true, "login_with_phone_number");
                                                }
                                            } catch (Exception e) {
                                                showEmailError();
                                                usernameField.setText(customerEmail);
                                                if (TextUtils.isEmpty(typedEmail)) {
                                                    typedEmail = customerEmail;
                                                }
                                            }
                                        }
                                    });

                                }
                            }
                        } else {
                            showEmailError();
                            usernameField.setText(enteredEmail);
                            if (TextUtils.isEmpty(typedEmail)) {
                                typedEmail = enteredEmail;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                showEmailError();
                usernameField.setText(enteredEmail);
                if (TextUtils.isEmpty(typedEmail)) {
                    typedEmail = enteredEmail;
                }
            }
        });
    }

    /**
     * Shows the email message and closes the profile sheet if it is open, which returns the user
     * to the password form.
     */
    private void showEmailError() {
        emailErrorView.setVisibility(View.VISIBLE);
        if (profileSheet != null && profileSheet.isShowing()) {
            profileSheet.dismiss();
        }
    }

    /**
     * Handles the service's reply to message code 8, which carries "REQUEST_STATUS" and a message
     * text. With cart sync off, the button is restored at once; with it on, the progress bar stays
     * until syncCartAndFinish ends the screen. A failure restores the button, records code 2 and
     * shows the server message; an exception restores the button and is reported.
     */
    private void handleLoginResponse(Message responseMessage) {
        try {
            Bundle bundle = responseMessage.getData();
            boolean requestStatus = bundle
                    .getBoolean("REQUEST_STATUS");
            this.responseMessage = bundle
                    .getString(getString(R.string.message));
            if (!AppConfig.CartSync.enabled) {
                progressBar.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
            if (requestStatus) {
                loginResult = loginSuccessCode;
                // The result is set before routing so that each later finish carries "login" 10.
                setResult(Activity.RESULT_OK, new Intent().putExtra("login", loginSuccessCode));
                // From checkout, setResult(RESULT_OK) replaces the result just set, so the caller
                // gets RESULT_OK without the "login" extra.
                if (isFromCheckout) {
                    trackLoginEvent("Shopify");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    try {
                        // The phone number is attached only when this password login uses the
                        // email typed in the profile sheet (ignoring case) and a verified number
                        // exists. The customer is then updated with the password just typed; both
                        // updates run without being awaited and their outcomes are ignored.
                        if (!TextUtils.isEmpty(typedEmail) && !TextUtils.isEmpty(mobileNumber) && usernameField.getText().toString().equalsIgnoreCase(typedEmail)) {
                            updateCustomerPhone(mobileNumber);
                            if (this.customer != null) {
                                this.customer.password = passwordField.getText().toString();
                                new CustomerRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()), this.customer, "UPDATE").getObservable().observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Customer>() {
                                    @Override
                                    public void onNext(Customer customer) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                    }
                    // A configured hook takes over the rest of the flow.
                    if (!TextUtils.isEmpty(hookLink)) {
                        runLoginHooks();
                    } else {
                        // For place-order flows and the splash, my-orders and live-stream sources,
                        // the caller gets the result without onLoginSuccess or a login event;
                        // other sources get both. Either way, cart sync finishes the screen when
                        // it is enabled.
                        if (isFromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) &&
                                (sourceScreen.equals("Splash Screen") ||
                                        sourceScreen.equals(getString(R.string.tag_source_screen_my_orders)) ||
                                        sourceScreen.equals(getString(R.string.tag_source_screen_live_stream))))) {
                            if (AppConfig.CartSync.enabled) {
                                syncCartAndFinish();
                            } else {
                                Intent output = new Intent();
                                output.putExtra("login", loginSuccessCode);
                                setResult(Activity.RESULT_OK, output);
                                finish();
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            sessionManager.onLoginSuccess(this);
                            trackLoginEvent("Shopify");
                            if (AppConfig.CartSync.enabled) {
                                syncCartAndFinish();
                            } else {
                                finish();
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    }
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                loginResult = loginFailedCode;
                showMessage(this.responseMessage);
            }
        } catch (Exception error) {
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            new ErrorReportTask(this, error,
                    ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * For an even length the loop runs once and keeps the second half, which is then
     * Base64-decoded: an 8-character input has initialLength 4 and keeps characters 4 to 7. An
     * empty input skips the loop and decodes to an empty string. The bytes become a String in the
     * platform default charset, and invalid Base64 throws IllegalArgumentException to the caller.
     */
    private String decodePassword(String base64String) {
        int initialLength = base64String.length() / 2;
        while (base64String.length() > initialLength) {
            base64String = base64String.substring(initialLength);
        }
        byte[] data = new byte[0];
        try {
            // UTF-8 is supported on every Java platform, so this checked exception cannot occur
            // here; if it did, data would stay empty.
            data = Base64.decode(base64String.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(data);
    }

    /**
     * Reports one login under the given method name to several sinks. These are the app analytics
     * event with name, email, id and source read from the Utility key-value store, and a "Login"
     * value event with paymentAmount when the Facebook SDK is initialized. Service requests with
     * code 59 go out for Limespot and Klaviyo when each is enabled, and a "login" event carries
     * the email hashed with getSHA256_Base64. Exceptions are reported, not thrown.
     */
    private void trackLoginEvent(String method) {
        try {
            Utility sdkUtility = Utility.getInstance(this);
            JSONObject loginObject = new JSONObject();
            loginObject.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_login));
            loginObject.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_login));
            HashMap analyticsParams = new HashMap<>();

            // The name is the first and last name joined with one space.
            analyticsParams.put(getString(R.string.tag_analytics_macro_cust_name), sdkUtility.getKeyValuePair("FIRSTNAME") + " " + sdkUtility.getKeyValuePair("LASTNAME"));
            analyticsParams.put(getString(R.string.tag_analytics_macro_cust_email), sdkUtility.getKeyValuePair("EMAIL"));
            analyticsParams.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            analyticsParams.put(getString(R.string.tag_analytics_macro_cust_id), sdkUtility.getKeyValuePair("ID"));
            analyticsParams.put(getString(R.string.tag_analytics_macro_login_type), method);

            appHelper.logAnalyticsEvent(analyticsParams, loginObject);
            if (FacebookSdk.isInitialized()) {
                final Bundle firebaseParams = new Bundle();
                firebaseParams.putString("Identity", sdkUtility.getKeyValuePair("ID"));
                appHelper.logValueEvent("Login", paymentAmount, firebaseParams);
            }
            if (AppConfig.Limespot.enabled) {
                Bundle limespotBundle = new Bundle();
                limespotBundle.putString("TAG", "LIMESPOT");
                limespotBundle.putString(getString(R.string.type), "Users");
                sendServiceRequest(59, limespotBundle);
            }
            if (AppConfig.Klaviyo.enabled) {
                Bundle klaviyoBundle = new Bundle();
                klaviyoBundle.putString("TAG", "klaviyo");
                klaviyoBundle.putString(getString(R.string.type), "User Login");
                klaviyoBundle.putString(getString(R.string.param), "User Login");
                sendServiceRequest(59, klaviyoBundle);
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", sdkUtility.getKeyValuePair("FIRSTNAME") + " " + sdkUtility.getKeyValuePair("LASTNAME"));
            bundle.putString("email", sdkUtility.getSHA256_Base64(sdkUtility.getKeyValuePair("EMAIL")));
            bundle.putString("source", sourceScreen);
            bundle.putString("identity", sdkUtility.getKeyValuePair("ID"));
            bundle.putString("method", method);
            appHelper.logEvent("login", bundle);

        } catch (Exception e) {
            new ErrorReportTask(this, e,
                    ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles service replies with code 9. It finishes the screen only when the reply's TAG
     * matches the list string and not the merge one, returning "login" 10 if the last password
     * login succeeded and 2 otherwise. Other tags, and replies without TAG, leave the screen open.
     */
    private void handleCartResponse(Message responseMessage) {
        AppLogger.log(logPrefix + "_handleCartResponse");
        try {
            Bundle bundle = responseMessage.getData();
            bundle.getBoolean("REQUEST_STATUS");

            if (bundle.containsKey("TAG")) {
                String flag = bundle.getString("TAG");

                if (!flag.equalsIgnoreCase(getString(R.string.merge))
                        && flag.equalsIgnoreCase(getString(R.string.list))) {
                    Intent output = new Intent();
                    if (loginResult == loginSuccessCode) {
                        output.putExtra("login", loginSuccessCode);
                    } else {
                        output.putExtra("login", loginFailedCode);
                    }
                    setResult(RESULT_OK, output);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception error) {
            new ErrorReportTask(this, error,
                    ErrorConstants.APP_ID,
                    ErrorConstants.DEVICE_ID,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes service replies by what: 8 to handleLoginResponse and 9 to handleCartResponse, with
     * other codes ignored. It is created in onCreate, so it runs on the main thread's looper.
     */
    private class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleLoginResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
            }

        }
    }

    /**
     * Adds this activity's messenger, so replies to any request sent from here reach
     * ServiceMessageHandler.
     */
    @Override
    public void sendServiceRequest(int msgValue, Bundle data) {
        sendServiceRequest(msgValue, data, messenger);
    }

    /**
     * The toolbar title is set once the service connection is up.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        setToolbarTitle(Html.fromHtml(getString(R.string.title_login)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * When the screen is opened from the splash screen, the toolbar navigation icon and back icon
     * are hidden, leaving no on-screen way back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(sourceScreen)) {
            switch (sourceScreen) {
                case "Splash Screen":
                    toolbar.setNavigationIcon(null);
                    backIcon.setImageResource(R.drawable.back_arrow);
                    backIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Removes the auth listener and signs out of Firebase every time the screen stops, so a
     * Firebase session does not outlive this screen's visibility.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
        if (firebaseAuth != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    /**
     * Opens the forgot-password screen without waiting for a result; this screen stays underneath.
     */
    private void goToForgotPassword() {
        AppLogger.log(logPrefix + "goToForgotPassword");
        Intent forgotPasswordIntent = new Intent(this,
                ForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Fetches the customer with a "GET" CustomerRequest on an IO thread and observes the result on
     * the main thread. The fetched customer goes to createOrLinkCustomer with the same login
     * method and phone number, and any error calls onLoginFailed. A null customer does nothing.
     */
    private void fetchCustomerThenLogin(Customer customer, String loginWith, String mobileNumber) {
        if (customer != null) {
            Disposable disposable = new CustomerRequest(getApplicationContext(),
                    sessionManager.getAppDetails(getApplicationContext()), customer, "GET").getObservable()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Customer>() {
                        @Override
                        public void onNext(Customer fetchedCustomer) {
                            createOrLinkCustomer(fetchedCustomer, loginWith, mobileNumber);
                        }

                        @Override
                        public void onError(Throwable t) {
                            onLoginFailed();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Tries a customer login with the customer's email and password, and success ends in
     * finishLogin. On "UNIDENTIFIED_CUSTOMER" it creates the account with first name, last name,
     * email, password and an empty fifth value. A null error at either step, or an exception while
     * starting the task, ends the flow with no message.
     */
    private void createOrLinkCustomer(Customer customer, String loginWith, String mobileNumber) {
        try {
            CustomerLoginTask updateOrCreateCustomer = new CustomerLoginTask(-1,
                    null, getApplicationContext(), customer.email, customer.password,
                    new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            finishLogin(loginWith, mobileNumber);
                        }

                        @Override
                        public void onTaskFailed(Object error) {
                            if (error != null) {
                                ResponseModel responseModel = (ResponseModel) error;
                                // "UNIDENTIFIED_CUSTOMER" is the only login failure that leads to
                                // creating an account; every other code ends with the failure
                                // alert.
                                if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("UNIDENTIFIED_CUSTOMER")) {
                                    CreateCustomerTask createCustomerTask = new CreateCustomerTask(-1, null, getApplicationContext(), null, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object response) {
                                            finishLogin(loginWith, mobileNumber);
                                        }

                                        @Override
                                        public void onTaskFailed(Object error) {
                                            if (error != null) {
                                                ResponseModel responseModel = (ResponseModel) error;
                                                // A "TAKEN" reply on create moves on to setting the
                                                // password through updateCustomerPassword, "INVALID"
                                                // shows the server text, and other codes call
                                                // onLoginFailed.
                                                if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("TAKEN")) {
                                                    updateCustomerPassword(customer, loginWith, mobileNumber);
                                                } else if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("INVALID")) {
                                                    showAlertDialog(responseModel.getResponse(), false, null);
                                                } else {
                                                    onLoginFailed();
                                                }

                                            }
                                        }
                                    });
                                    createCustomerTask.execute(customer.firstName, customer.lastName, customer.email, customer.password, "");
                                } else {
                                    onLoginFailed();
                                }
                            }
                        }
                    });
            updateOrCreateCustomer.execute();
        } catch (Exception error) {
        }
    }

    /**
     * Sets the customer's password through the Storefront customer update, using the cached
     * customer access token. It then logs in again with that password and sends an "UPDATE"
     * CustomerRequest before finishLogin; a failure at any of the three steps calls onLoginFailed.
     * SDKUtility.getInstance runs before the static graphClient and token accessors are read.
     */
    private void updateCustomerPassword(Customer customer, String loginWith, String mobileNumber) {
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
        input.setPassword(customer.password);
        SDKUtility.getInstance(this);
        new CustomerUpdateRequest(StorefrontConfig.getInstance(), SDKUtility.graphClient()).updateCustomer(SDKUtility.getCustomerAccessToken()
                .accessToken, input, new GraphCallbacks.GraphCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer customerUpdate) {
                CustomerLoginTask createOrUpdateCustomer = new CustomerLoginTask(-1,
                        null, getApplicationContext(), customerUpdate.getEmail(), customer.password,
                        new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object response) {
                                // Only after the re-login succeeds is the customer sent as
                                // "UPDATE", and only that update's success reaches finishLogin.
                                new CustomerRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()), customer, "UPDATE").getObservable()
                                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                        .subscribeWith(new DisposableObserver<Customer>() {
                                            @Override
                                            public void onNext(Customer updatedCustomer) {
                                                finishLogin(loginWith, mobileNumber);
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                onLoginFailed();
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                            }

                            @Override
                            public void onTaskFailed(Object error) {
                                onLoginFailed();
                            }
                        });
                createOrUpdateCustomer.execute();
            }

            @Override
            public void onFailure(Throwable t, ResponseModel responseModel) {
                onLoginFailed();
            }
        });
    }


    /**
     * Closes the profile sheet and shows the internet message when offline, or the generic failure
     * alert otherwise. It also logs out of Facebook when a profile is active, so the next attempt
     * starts without a cached Facebook session.
     */
    private void onLoginFailed() {
        if (profileSheet != null && profileSheet.isShowing()) {
            profileSheet.dismiss();
        }
        if (!networkChecker.isConnected()) {
            showMessage(getString(R.string.check_internet));
        } else {
            showAlertDialog(getString(R.string.facebook_login_failed), false, null);
        }
        if (FacebookSdk.isInitialized()) {
            if (Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }


    /**
     * Shared success end of the create-or-link chain. It sets the "login" 10 result first, closes
     * the sheet, and records the method and tags. It then runs the hook if one is configured, or
     * calls onLoginSuccess and finishes directly or through cart sync.
     */
    private void finishLogin(String loginWith, String mobileNumber) {

        Intent output = new Intent();
        output.putExtra("login", loginSuccessCode);
        setResult(Activity.RESULT_OK, output);
        if (profileSheet != null && profileSheet.isShowing()) {
            profileSheet.dismiss();
        }
        trackLoginMethod(loginWith, mobileNumber);
        // Handle hooks
        if (!TextUtils.isEmpty(hookLink)) {
            runLoginHooks();
        } else {
            sessionManager.onLoginSuccess(this);
            if (AppConfig.CartSync.enabled) {
                syncCartAndFinish();
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }
    }

    /**
     * Tags the customer with the method string, then maps it to an analytics name: Facebook,
     * Google, or Mobile Number, which also pushes the phone number. An empty method is tracked as
     * "Shopify"; any other string is tagged but sends no login event.
     */
    private void trackLoginMethod(String loginWith, String mobileNumber) {
        if (!TextUtils.isEmpty(loginWith)) {
            updateCustomerTags(loginWith);
            switch (loginWith) {
                case "login_with_facebook":
                    trackLoginEvent("Facebook");
                    break;
                case "login_with_google":
                    trackLoginEvent("Google");
                    break;
                case "login_with_phone_number":
                    trackLoginEvent("Mobile Number");
                    updateCustomerPhone(mobileNumber);
                    break;
            }
        } else {
            trackLoginEvent("Shopify");
        }
    }

    /**
     * Works in two parts. The live config is fetched on an IO thread and applied on the main
     * thread: object1 and object2, when Boolean, set the app-name and form flags, and a non-empty
     * object3 list is rendered as integrations. The saved configuration is parsed right away,
     * before that fetch returns, for the hook link and the social-login arrangement. An empty
     * saved string makes new JSONObject throw, so no hook or arrangement applies, while the live
     * fetch still proceeds; its errors are ignored.
     */
    private void loadLoginConfig() {
        try {
            GetConfigHandlerNew.INSTANCE.getLoginConfig(getApplicationContext()).observeOn(
                    AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                    new DisposableObserver<ConfigModel>() {
                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                if (configModel.object1 != null) {
                                    if (configModel.object1 instanceof Boolean) {
                                        showAppName = (Boolean) configModel.object1;
                                    }
                                }
                                if (configModel.object2 != null) {
                                    if (configModel.object2 instanceof Boolean) {
                                        showLoginForm = (Boolean) configModel.object2;
                                    }
                                }
                                // With the form hidden, both the form and the other-options block
                                // disappear. The SDK Facebook button is made visible, but it only
                                // gets a click handler if the saved arrangement also shows
                                // Facebook.
                                if (!showLoginForm) {
                                    LinearLayout loginLayout = (LinearLayout) findViewById(R.id.layout_login_details);
                                    loginLayout.setVisibility(View.GONE);
                                    LinearLayout otherContainer = (LinearLayout) findViewById(R.id.layout_other_login_options);
                                    otherContainer.setVisibility(View.GONE);
                                    if (FacebookSdk.isInitialized()) {
                                        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                        facebookLoginButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (!showAppName) {
                                        TextView appname = ((TextView) findViewById(R.id.TextView_app_name));
                                        appname.setVisibility(View.GONE);
                                    }
                                }
                                if (configModel.object3 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object3;
                                    if (integrations != null && integrations.size() > 0) {
                                        renderIntegrations();
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // The saved login configuration is read from preferences under the integrations string
            // joined with the login analytics tag.
            String savedConfig = sharedPreferences.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject jsonObject = new JSONObject(savedConfig);
            if (!jsonObject.isNull("scripts")) {
                JSONObject scriptsObject = jsonObject.getJSONObject("scripts");
                if (!scriptsObject.isNull("hooks")) {
                    if (scriptsObject.getJSONArray("hooks").length() > 0) {
                        JSONArray hooksArray = scriptsObject.getJSONArray("hooks");
                        // Every hook with "call" true overwrites hookLink, so the last one wins:
                        // [{"call":true,"link":"A"},{"call":true,"link":"B"}] leaves "B". A hook
                        // without "call" throws and skips the rest of the saved config, the
                        // arrangement included.
                        for (int i = 0; i < hooksArray.length(); i++) {
                            JSONObject hooks = hooksArray.getJSONObject(i);
                            if (hooks.getBoolean("call")) {
                                hookLink = hooks.getString("link");
                            }
                        }
                    }
                }
            }
            // Arrangement entries are acted on only when their "show" is true.
            if (!jsonObject.isNull("social_login")) {
                JSONObject scriptsObject = jsonObject.getJSONObject("social_login");
                if (!scriptsObject.isNull("arrangement")) {
                    if (scriptsObject.getJSONArray("arrangement").length() > 0) {
                        JSONArray arrangementArray = scriptsObject.getJSONArray("arrangement");
                        for (int i = 0; i < arrangementArray.length(); i++) {
                            JSONObject arrangementObject = arrangementArray.getJSONObject(i);
                            if (arrangementObject.getBoolean("show")) {
                                // Only the "Facebook" arrangement type is handled; other types
                                // pass through the switch with no effect.
                                switch (arrangementObject.getString("type")) {
                                    case "Facebook":
                                        if (FacebookSdk.isInitialized()) {
                                            facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                            facebookLoginButton.setVisibility(View.VISIBLE);
                                            try {
                                                // This manager is also the one onActivityResult
                                                // feeds with Facebook request codes.
                                                facebookCallbackManager = CallbackManager.Factory.create();
                                                // The result callback reads LoginClient.Result from
                                                // the "com.facebook.LoginFragment:Result" extra. It
                                                // returns silently when there is no data, no result
                                                // or no token, which covers a cancelled login.
                                                facebookLoginLauncher = registerForActivityResult(LoginManager.getInstance().createLogInActivityResultContract(facebookCallbackManager, null), new ActivityResultCallback<CallbackManager.ActivityResultParameters>() {
                                                    @Override
                                                    public void onActivityResult(CallbackManager.ActivityResultParameters result) {
                                                        if (result.getData() == null) {
                                                            return;
                                                        }
                                                        LoginClient.Result loginResult = (LoginClient.Result) result.getData().getParcelableExtra("com.facebook.LoginFragment:Result");
                                                        if (loginResult == null || loginResult.token == null) {
                                                            return;
                                                        }
                                                        AccessToken accessToken = loginResult.token;
                                                        // Asks the Graph "me" endpoint for id, first_name,
                                                        // last_name and email asynchronously; its callback
                                                        // goes to onFacebookProfile.
                                                        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
                                                            onFacebookProfile(object, response);

                                                        });
                                                        Bundle parameters = new Bundle();
                                                        parameters.putString("fields", "id,first_name,last_name,email");
                                                        request.setParameters(parameters);
                                                        request.executeAsync();
                                                    }

                                                    // Requires an email: with one, the customer goes
                                                    // through fetchCustomerThenLogin tagged
                                                    // "login_with_facebook"; without one, Facebook is
                                                    // logged out and an alert explains the missing
                                                    // email. A null object, as on a failed request, does
                                                    // nothing, and a missing id or name only prints a
                                                    // stack trace.
                                                    private void onFacebookProfile(JSONObject object, GraphResponse response) {
                                                        if (object != null) {
                                                            try {
                                                                String customerId = object.getString("id");
                                                                String firstName = object.getString("first_name");
                                                                String lastName = object.getString("last_name");
                                                                String email = "";
                                                                if (object.has("email")) {
                                                                    email = object.getString("email");
                                                                }
                                                                if (!TextUtils.isEmpty(email)) {
                                                                    customer = new Customer(customerId, null, firstName, lastName, email, null, null, null, null);
                                                                    fetchCustomerThenLogin(customer, "login_with_facebook", "");
                                                                } else {
                                                                    if (FacebookSdk.isInitialized()) {
                                                                        if (Profile.getCurrentProfile() != null) {
                                                                            LoginManager.getInstance().logOut();
                                                                        }
                                                                    }

                                                                    showAlertDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The click launches the login with the public_profile
                                            // and email permissions; nothing happens if the
                                            // launcher failed to register.
                                            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        if (FacebookSdk.isInitialized()) {
                                                            if (facebookLoginLauncher != null) {
                                                                facebookLoginLauncher.launch(Arrays.asList("public_profile", "email"));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Shows the link in a dismissable dialog with no title. The plain WebViewClient keeps
     * navigation inside the dialog's WebView, and the dialog's progress bar is hidden at once.
     */
    private void openWebDialog(String link) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webView1 = (WebView) dialog.findViewById(R.id.webview_1_webview);
        final DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView1.setVisibility(View.VISIBLE);
        webView1.setWebViewClient(new WebViewClient());
        webView1.loadUrl(link);
        webView1.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * The latest popup WebView and its dialog. PopupChromeClient creates and closes them, and
     * CustomerDataBridge dismisses the dialog after a login.
     */
    WebView popupWebView;
    AlertDialog popupDialog;

    /**
     * Sends the hook script a customer object when the user is logged in and a Storefront customer
     * is cached: names, email, screen "login_register", event "login" and, if present, the app's
     * customer details as "shopify_data". Otherwise the object stays empty. The script's "actions"
     * array is handled in order, and a single action object may hold several of the keys below. A
     * reply that cannot be handled, or an error from the runner, clears the cached customer with
     * SDKUtility.setCustomer(null).
     */
    private void runLoginHooks() {
        try {
            JSONObject customerObject = new JSONObject();
            if (Utility.getInstance(this).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    customerObject.put("firstName", SDKUtility.getCustomer().firstName);
                    customerObject.put("lastName", SDKUtility.getCustomer().lastName);
                    customerObject.put("email", SDKUtility.getCustomer().email);
                    customerObject.put("screen", "login_register");
                    customerObject.put("event", "login");
                    JSONObject appDetails = AppInfoHelper.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null);
                    if (appDetails.has("customer_details")) {
                        customerObject.put("shopify_data", appDetails.getJSONObject("customer_details"));
                    }
                }
            }
            ScriptRunner runner = new ScriptRunner(this, customerObject, hookLink);
            runner.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    try {
                        JSONObject response = new JSONObject(s);
                        if (response.has("actions")) {
                            JSONArray actions = response.getJSONArray("actions");
                            for (int i = 0; i < actions.length(); i++) {
                                // An action with "error" sends service request 23 with the login
                                // screen as source, shows the text, and stops processing the
                                // remaining actions.
                                if (actions.getJSONObject(i).has("error")) {
                                    Bundle extraData = new Bundle();
                                    extraData.putString(getString(R.string.tag_analytics_macro_source_screen),
                                            getString(R.string.login_screen));
                                    sendServiceRequest(23, extraData);
                                    showMessage(actions.getJSONObject(i).getString("error"));
                                    break;
                                }
                                // "open_app" completes the login: result, onLoginSuccess, login
                                // event, then cart sync or finish.
                                if (actions.getJSONObject(i).has("open_app")) {
                                    actions.getJSONObject(i).getString("open_app");
                                    Intent output = new Intent();
                                    output.putExtra("login", loginSuccessCode);
                                    setResult(Activity.RESULT_OK, output);
                                    sessionManager.onLoginSuccess(LoginActivity.this);
                                    trackLoginEvent("Shopify");
                                    if (AppConfig.CartSync.enabled) {
                                        syncCartAndFinish();
                                    } else {
                                        finish();
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                                // "open_browser" opens the URL in a Custom Tab tinted with the
                                // theme color, showing the page title, a back-arrow close icon and
                                // the share item.
                                if (actions.getJSONObject(i).has("open_browser")) {
                                    Uri uri = Uri.parse(actions.getJSONObject(i).getString("open_browser"));
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(appHelper.getThemeColor());
                                    builder.setShowTitle(true);
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                    builder.addDefaultShareMenuItem();
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(LoginActivity.this, uri);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                                // "open_in_app" opens the web container with the URL and title. A
                                // missing "title" throws JSONException before the inner try, so
                                // the outer catch clears the cached customer.
                                if (actions.getJSONObject(i).has("open_in_app")) {
                                    String webviewUrl = actions.getJSONObject(i).getString("open_in_app");
                                    String featureTitle = actions.getJSONObject(i).getString("title");

                                    AppInfoHelper builder = new AppInfoHelper();
                                    JSONObject container = new JSONObject();

                                    try {
                                        if (!TextUtils.isEmpty(featureTitle)) {
                                            container.put("feature_name", featureTitle);
                                        } else {
                                            container.put("feature_name", "");
                                        }
                                        container.put("container_id", "4");
                                        container.put("app_details", builder.getAppDetails(LoginActivity.this));
                                        JSONObject elements = new JSONObject();
                                        elements.put("webview_url", webviewUrl);
                                        container.put("elements_json", elements);
                                        Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", container.toString());
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // "open_dialog" shows the URL through openWebDialog on the UI
                                // thread.
                                if (actions.getJSONObject(i).has("open_dialog")) {
                                    String webviewUrl = actions.getJSONObject(i).getString("open_dialog");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openWebDialog(webviewUrl);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        SDKUtility.getInstance(LoginActivity.this);
                        SDKUtility.setCustomer(null);
                    }

                }

                // A runner error is reported as request 23, the cached customer is cleared, and
                // the screen stays open with the result set earlier.
                @Override
                public void onError(Throwable e) {
                    Bundle extraData = new Bundle();
                    extraData.putString(getString(R.string.tag_analytics_macro_source_screen),
                            getString(R.string.login_screen));
                    sendServiceRequest(23, extraData);
                    SDKUtility.getInstance(LoginActivity.this);
                    SDKUtility.setCustomer(null);
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the integration container from the integrations list. Each "webview" entry gets a
     * JavaScript-enabled WebView with the customer bridge bound to the entry's URL, a
     * popup-capable chrome client and the shared user agent; other types build no view. Only views
     * positioned "above_app_name" are added, and adding one makes the container visible. An
     * exception stops the remaining entries.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void renderIntegrations() {
        integrationContainer.removeAllViews();
        try {
            for (int index = 0; index < integrations.size(); index++) {
                IntegrationsModel integrationsModel = integrations.get(index);
                View details = null;
                switch (integrationsModel.getType()) {
                    case "webview":
                        details = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) details.findViewById(R.id.webview_1_progressBar);
                        final WebView webView1 = (WebView) details.findViewById(R.id.webview_1_webview);
                        CustomerDataBridge bridge = new CustomerDataBridge(this, webView1, integrationsModel.getValue());
                        webView1.addJavascriptInterface(bridge, "AndroidBridge");
                        webView1.setWebViewClient(new LinkWebViewClient());
                        webView1.setWebChromeClient(new PopupChromeClient(integrationsModel.getValue()));
                        webView1.getSettings().setUserAgentString(userAgent);
                        WebSettings newWebSettings = webView1.getSettings();
                        newWebSettings.setJavaScriptEnabled(true);
                        newWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        newWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        newWebSettings.setSupportMultipleWindows(true);
                        webView1.getSettings().setDomStorageEnabled(true);
                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        String savedData = "";
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String integration_id = integrationsModel.getIntegration_id();
                            // Cached HTML is looked up by integration id plus version: id "12"
                            // with an empty version reads key "cart_webviews12". When found, it
                            // loads with the entry's URL as base; otherwise the URL itself loads.
                            savedData = sharedPreferences.getString("cart_webviews" + integration_id + version, "");
                        }
                        if (TextUtils.isEmpty(savedData)) {
                            webView1.loadUrl(integrationsModel.getValue());
                        } else {
                            webView1.loadDataWithBaseURL(integrationsModel.getValue(), savedData, "text/html; charset=UTF-8",
                                    null, integrationsModel.getValue());
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        new JSONObject();
                        if (observerModelArrayList != null) {
                            observerModelArrayList.size();
                        }
                        // The inflated view is kept on the model.
                        integrationsModel.setDetailsObject(details);
                        // Replaces the LinkWebViewClient set above: this client hides the progress
                        // bar once a page finishes and lets the WebView load every URL itself.
                        webView1.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {


                                progressBar.setVisibility(View.GONE);
                                webView1.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }


                        });


                        break;
                }

                if (details != null) {
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        details.setTag(integrationsModel);
                        integrationContainer.setVisibility(View.VISIBLE);
                        integrationContainer.addView(details);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns false for every URL, so the WebView loads each navigation itself instead of handing
     * it to another app.
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (host != null &&
                    !host.contains("m.facebook.com") &&
                    !host.contains("facebook.co") &&
                    !host.contains("google.co") &&
                    !host.contains("www.facebook.com") &&
                    !host.contains(".google.com") &&
                    !host.contains(".google") &&
                    !host.contains("accounts.google.com/signin/oauth/consent") &&
                    !host.contains("accounts.youtube.com") &&
                    !host.contains("accounts.google.com") &&
                    !host.contains("accounts.google.co.in") &&
                    !host.contains("www.accounts.google.com") &&
                    !host.contains("oauth.googleusercontent.com") &&
                    !host.contains("content.googleapis.com") &&
                    host.contains("ssl.gstatic.com")) {
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.warn("onReceivedSslError", "onReceivedSslError");
        }
    }

    public class CustomerDataBridge extends JsBridgeBase {
        private Context context;
        /** The web view the bridge is in, and the integration's address, on whose host alone pages may call it. */
        private final WebView webView;
        private final String trustedUrl;

        public CustomerDataBridge(Context context, WebView webView, String trustedUrl) {
            super(context);
            this.context = context;
            this.webView = webView;
            this.trustedUrl = trustedUrl;
        }


        @JavascriptInterface
        public void customerData(String message) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!isShownPageOf(webView, trustedUrl)) {
                return;
            }
            try {
                JSONObject customerObject = new JSONObject(message);
                if (customerObject.has("customer")) {
                    JSONObject customer = customerObject.getJSONObject("customer");
                    if (customer.has("email")) {
                        String userEmail = customer.getString("email");
                        // JavaScript bridge methods run on a WebView background thread, so the
                        // login and the dialog work are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject customerInfo = new JSONObject();
                                    customerInfo.put("email", userEmail);
                                    if (customer.has("name")) {
                                        String[] name = customer.getString("name").split(" ");
                                        customerInfo.put("first_name", name[0]);
                                        if (name.length > 1) {
                                            customerInfo.put("last_name", name[1]);
                                        }
                                    }
                                    submitSocialLogin(customerInfo, false, "");
                                    if (popupDialog != null && popupDialog.isShowing()) {
                                        popupDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Adds a "created_at" timestamp, then derives keys from the SHA-256 digest of the stored key:
     * bytes 0–15 are the encryption key, and bytes 16–31 go to sign as the iv. The body is the
     * ciphertext followed by the signature, Base64-encoded URL-safe with no padding or line
     * breaks, and sent with MultipassLoginTask. Any exception while building it ends the method
     * with no message.
     */
    public void submitSocialLogin(JSONObject socialLogin, boolean updatePhone, String loginWith) {
        try {
            // The English locale gives Western digits, and the Z pattern writes a numeric zone
            // offset such as +0530.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            socialLogin.put("created_at", DATE_FORMAT.format(new Date()));
            String secretKey = sharedPreferences.getString("m-p-sct_ky", "");
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] KeyMAterial = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            KeyMAterial.toString().length();
            byte[] encryptionKeyBytes = Arrays.copyOfRange(KeyMAterial, 0, 16);
            byte[] iv = Arrays.copyOfRange(KeyMAterial, 16, 32);
            byte[] requestBodyAsCipherText = sessionManager.encrypt(socialLogin, encryptionKeyBytes);
            byte[] requestVectorBytes = sessionManager.sign(iv, requestBodyAsCipherText);
            // The buffer holds the ciphertext first and the signature straight after it, so its
            // length is the sum of both.
            byte[] requestBytes = new byte[requestBodyAsCipherText.length + requestVectorBytes.length];
            System.arraycopy(requestBodyAsCipherText, 0, requestBytes, 0, requestBodyAsCipherText.length);
            System.arraycopy(requestVectorBytes, 0, requestBytes, requestBodyAsCipherText.length, requestVectorBytes.length);
            byte[] body = Base64.encode(requestBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String enBody = new String(body);
            new MultipassLoginTask(getApplicationContext(), enBody, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object response) {
                    // On success it sets the result, closes the sheet, calls onLoginSuccess,
                    // updates the phone when the payload has "phone_number", then tags and tracks
                    // the method. This path runs no login hooks and no cart sync.
                    Intent output = new Intent();
                    output.putExtra("login", loginSuccessCode);
                    setResult(Activity.RESULT_OK, output);
                    if (profileSheet != null) {
                        if (profileSheet.isShowing()) {
                            profileSheet.dismiss();
                        }
                    }
                    sessionManager.onLoginSuccess(LoginActivity.this);
                    try {
                        if (socialLogin.has("phone_number")) {
                            updateCustomerPhone(socialLogin.getString("phone_number"));
                        }
                        if (!TextUtils.isEmpty(loginWith)) {
                            updateCustomerTags(loginWith);
                            switch (loginWith) {
                                case "login_with_facebook":
                                    trackLoginEvent("Facebook");
                                    break;
                                case "login_with_google":
                                    trackLoginEvent("Google");
                                    break;
                                case "login_with_phone_number":
                                    trackLoginEvent("Mobile Number");
                                    break;
                            }
                        } else {
                            trackLoginEvent("Shopify");
                        }
                    } catch (Exception e) {
                    }
                    // For phone logins with an incomplete profile, the edit-profile screen opens
                    // under request code 180. This screen finishes right after either way, so no
                    // reply for 180 is handled here.
                    if (updatePhone) {
                        try {
                            if (!AnalyticsTracker.INSTANCE.isCustomerProfileComplete(LoginActivity.this)) {
                                JSONObject object = new JSONObject();
                                object.put("feature_name", getString(R.string.edit_profile));
                                object.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", object.toString());
                                startActivityForResult(intent, 180);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {
                        }
                    }
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in,
                            R.anim.shopify_right_out);
                }

                // "INVALID_MULTIPASS_REQUEST" shows the server text; anything else, including a
                // null error, goes to onLoginFailed.
                @Override
                public void onTaskFailed(Object error) {
                    if (error != null) {
                        ResponseModel responseModel = (ResponseModel) error;
                        if (!TextUtils.isEmpty(responseModel.getResponseCodeString()) &&
                                responseModel.getResponseCodeString().equalsIgnoreCase("INVALID_MULTIPASS_REQUEST")) {
                            showAlertDialog(responseModel.getResponse(), false, null);
                        } else {
                            onLoginFailed();
                        }
                    } else {
                        onLoginFailed();
                    }
                }
            }).execute();
        } catch (Exception error) {
        }
    }

    /**
     * Connection failures of the auto-managed Google client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Signs out of Firebase and Google first, so the account picker appears again instead of
     * silently reusing the last account. It then starts the picker under request code 9001 with
     * the progress dialog up, and onActivityResult closes the dialog.
     */
    private void startGoogleSignIn() {
        if (networkChecker.isConnected()) {
            if (progressDialog == null) {
                progressDialog = AnalyticsTracker.INSTANCE.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            firebaseAuth.signOut();
            Auth.GoogleSignInApi.signOut(googleApiClient);
            Intent googleSignInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(googleSignInIntent, 9001);
        } else {
            showMessage(getString(R.string.check_internet));
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential and signs in. The completion
     * listener is bound to this activity, so it is dropped when the activity stops. A failure or a
     * null user calls onLoginFailed. Without a stored key it takes the fetch-and-link path tagged
     * "login_with_google"; otherwise it uses multipass.
     */
    private void signInWithGoogle(GoogleSignInAccount account) {
        try {
            AuthCredential authCredential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    try {
                        if (!task.isSuccessful()) {
                            onLoginFailed();
                            return;
                        }
                        FirebaseUser user = task.getResult().getUser();
                        if (user != null) {
                            String savedKey = sharedPreferences.getString("m-p-sct_ky", "");
                            if (TextUtils.isEmpty(savedKey)) {
                                String fullName = user.getDisplayName();
                                String firstname = "";
                                String lastname = "";
                                if (!TextUtils.isEmpty(fullName)) {
                                    String[] name = fullName.split(" ");
                                    firstname = name[0];
                                    lastname = name.length > 1 ? name[1] : "";
                                }
                                String socialId = user.getUid();
                                String email = user.getEmail();
                                // The Google account's email stands in when the Firebase user has
                                // none; the display name is split as in the auth listener.
                                if (TextUtils.isEmpty(email)) {
                                    email = account.getEmail();
                                }
                                customer = new Customer(socialId, null, firstname, lastname, email, null, null, null, null);
                                fetchCustomerThenLogin(customer, "login_with_google", "");
                            } else {
                                String email = user.getEmail();
                                if (TextUtils.isEmpty(email)) {
                                    email = account.getEmail();
                                }
                                JSONObject object = new JSONObject();
                                object.put("email", email);
                                String fullName = user.getDisplayName();
                                if (!TextUtils.isEmpty(fullName)) {
                                    String[] name = fullName.split(" ");
                                    object.put("first_name", name[0]);
                                    if (name.length > 1) {
                                        object.put("last_name", name[1]);
                                    }
                                }
                                // The multipass payload omits last_name when the display name has
                                // one word.
                                submitSocialLogin(object, false, "login_with_google");
                            }
                        } else {
                            onLoginFailed();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Writes a non-empty number to the Storefront customer using the cached customer access token.
     * Empty numbers are skipped, and success and failure are both ignored.
     */
    private void updateCustomerPhone(String mobileNumber) {
        if (!TextUtils.isEmpty(mobileNumber)) {
            Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
            input.setPhone(mobileNumber);
            SDKUtility.getInstance(this);
            new CustomerUpdateRequest(StorefrontConfig.getInstance(), SDKUtility.graphClient()).updateCustomer(SDKUtility.getCustomerAccessToken()
                    .accessToken, input, new GraphCallbacks.GraphCallback<Storefront.Customer>() {
                @Override
                public void onSuccess(Storefront.Customer customer) {
                }

                @Override
                public void onFailure(Throwable t, ResponseModel responseModel) {
                }
            });
        }
    }

    /**
     * Adds the method string to the cached customer's tags unless the list's text already contains
     * it, then posts the whole list to scripts/customer-update as one comma-separated string. For
     * example, tags [vip] and "login_with_google" give "vip, login_with_google". The add changes
     * the cached customer's own list, and the outcome of the post is ignored.
     */
    private void updateCustomerTags(String loginWith) {
        try {
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                List<String> tagList = SDKUtility.getCustomer().tags;
                boolean isExists = !TextUtils.isEmpty(tagList.toString()) && tagList.toString().contains(loginWith);
                if (!isExists) {
                    tagList.add(loginWith);
                }
                String tags = tagList.toString().replace("[", "").replace("]", "");
                JSONObject object = new JSONObject();
                object.put("customer_id", SDKUtility.getCustomer().id);
                object.put("tags", tags);
                new ScriptPostRequest(this, object, privaza.android.baselib.utils.PrefsHelper.getInstance(this).getBaseUrl(this) + "scripts/customer-update").getObservable()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String response) {
                            }

                            @Override
                            public void onError(Throwable t) {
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
     * Posts {"query": email} to scripts/customer-search and reports "exits" when appHelper finds a
     * customer id in the reply, or "create" otherwise. Request errors and exceptions report
     * failure with an empty string, and the progress dialog is closed in every reply path.
     */
    private void searchCustomer(String enteredEmail, TaskCallback taskCallback) {
        try {
            if (progressDialog == null) {
                progressDialog = AnalyticsTracker.INSTANCE.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            JSONObject object = new JSONObject();
            object.put("query", enteredEmail);
            new ScriptPostRequest(this, object, privaza.android.baselib.utils.PrefsHelper.getInstance(this).getBaseUrl(this) + "scripts/customer-search").getObservable()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String response) {
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                if (appHelper.getCustomerId(response) != null) {
                                    taskCallback.onTaskCompleted("exits");
                                } else {
                                    taskCallback.onTaskCompleted("create");
                                }
                            } catch (Exception e) {
                                taskCallback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                taskCallback.onTaskFailed("");
                            } catch (Exception e) {
                                taskCallback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void checkSocialLogin(String contactNumber, TaskCallback taskCallback) {
        try {
            if (progressDialog == null) {
                progressDialog = AnalyticsTracker.INSTANCE.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            String baseURL = appHelper.getBaseUrl(this);
            String url = baseURL + "social-login?app_key=" + AppConfig.config.getApp_key() + "&email=" + Uri.encode(contactNumber) + "&check_and_return_user=1";
            SocialLoginRequest socialLoginTask = new SocialLoginRequest(url, this);
            socialLoginTask.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                taskCallback.onTaskCompleted(s);
                            } catch (Exception e) {
                                taskCallback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                taskCallback.onTaskFailed("");
                            } catch (Exception ex) {
                                taskCallback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception error) {
        }
    }

    /**
     * Ends the screen with "login" 10 whatever happens to the cart, and finishes at once when no
     * customer is cached. Otherwise the sync reply's "version" is stored under "cart_syncversion".
     * TYPE "local" clears the sync flag and pushes the local cart; any other TYPE sets the flag
     * and merges the remote cart before finishing. Empty replies, parse errors and request errors
     * also finish with success.
     */
    private void syncCartAndFinish() {
        if (SDKUtility.getCustomer() != null) {
            new CartSyncRequest(getApplicationContext(), getString(R.string.login)).getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String TYPE = "";
                            int version = 0;
                            if (object.has("TYPE")) {
                                TYPE = object.getString("TYPE");
                            }
                            if (object.has("version")) {
                                version = object.getInt("version");
                            }
                            if (TYPE.equals("local")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("cart_syncversion", version);
                                // commit writes synchronously, so the version is stored before the
                                // screen finishes.
                                editor.commit();
                                storeBoolean("cart_synccart_sync_flag", false);
                                CartSyncHelper.INSTANCE.syncLocalCart(getApplicationContext(), null);
                                Intent output = new Intent();
                                output.putExtra("login", loginSuccessCode);
                                setResult(Activity.RESULT_OK, output);
                                finish();
                            } else {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("cart_syncversion", version);
                                editor.commit();
                                storeBoolean("cart_synccart_sync_flag", true);
                                CartSyncHelper.INSTANCE.syncRemoteCart(getApplicationContext(), object,
                                        new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                Intent output = new Intent();
                                                output.putExtra("login", loginSuccessCode);
                                                // Only a successful remote merge adds "cart_sync"
                                                // false to the result.
                                                output.putExtra("cart_sync", false);
                                                setResult(Activity.RESULT_OK, output);
                                                finish();
                                            }

                                            @Override
                                            public void onTaskFailed(Object error) {
                                                Intent output = new Intent();
                                                output.putExtra("login", loginSuccessCode);
                                                setResult(Activity.RESULT_OK, output);
                                                finish();
                                            }
                                        }, true);

                            }
                        } catch (Exception e) {
                            Intent output = new Intent();
                            output.putExtra("login", loginSuccessCode);
                            setResult(Activity.RESULT_OK, output);
                            finish();
                        }
                    } else {
                        Intent output = new Intent();
                        output.putExtra("login", loginSuccessCode);
                        setResult(Activity.RESULT_OK, output);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed sync request still counts as a successful login; only the progress
                    // bar is hidden first.
                    progressBar.setVisibility(View.INVISIBLE);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("login", loginSuccessCode));
                    finish();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            Intent output = new Intent();
            output.putExtra("login", loginSuccessCode);
            setResult(Activity.RESULT_OK, output);
            finish();
        }
    }
}
