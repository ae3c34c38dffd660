/*
 * Runs the preview-code entry screen: the user types a code or taps the demo button, and the code
 * goes with the device's app details to a bound service, whose replies come back through a
 * Messenger to ReplyHandler. A successful reply is parsed by processAppDetails and stored in the
 * package-named SharedPreferences, then drives a chain of view animations, a splash and logo image
 * load, and finally scheduleLaunch, which opens one of two main-menu activities. On later starts a
 * stored code skips the intro, and onServiceConnected replays the stored details and asks the
 * service again with that code. A 402 reply clears the preferences and broadcasts an expired-trial
 * intent, which this activity itself receives and answers with a contact form.
 */
package com.zalvevik.app713744883.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvevik.app713744883.MainMenuTypeSeven;
import com.zalvevik.app713744883.MainMenuTypeThree;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.services.FreeTrialRequestHandler;
import com.zalvevik.app713744883.services.RegisterDeviceTask;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.limespot.LimeSpotService;

import io.reactivex.Observer;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;

/**
 * Keeps its state in fields shared by the animation listeners and the reply handler, which all run
 * on the main thread; that is why a listener can read a field such as homeX or scaleUpAnimation
 * that is assigned after the listener is attached.
 */
public class ReviewActivity extends BaseActivity implements androidx.activity.result.ActivityResultCaller {

    /**
     * Bound in bindViews, except reviewImage, which onCreate binds next to progressBar and the two
     * background layouts.
     */
    private ImageView circleImage, homeImage, cloudOneImage, cloudTwoImage, cloudThreeImage, mobileImage, reviewImage;
    private DotProgressBar progressBar;
    private TextView companyNameText, previewAppText, makeStoreText, goMobileText,
            greatNewsText, loadingText, emptyHdpiText, emptyText, emptyMobileText, emptyMobileIvText,
            emptyCircleText;
    private Button submitButton, demoAppButton;
    private RelativeLayout backgroundLayout, topBackgroundLayout;
    private String pushToken;
    private EditText codeEditText;
    private LinearLayout bottomLayout, emptyLayout, bodyLayout, subBottomLayout, companyNameLayout;
    /**
     * showLogoOnSplash is compared with "1" before each logo load and again in logoTarget;
     * processAppDetails overwrites it from theme_json.show_logo_on_splash, so it must run before
     * those checks for the theme to take effect.
     */
    private String showLogoOnSplash = "1", logoFlag = "1";
    private Animation fadeInAnimation, bounceAnimation, cloudOneAnimation, cloudTwoAnimation, cloudThreeAnimation;
    private ScaleAnimation scaleDownAnimation, scaleUpAnimation, shrinkAnimation;
    /**
     * leadsSent becomes true the first time a scheduleLaunch runnable passes its check, so a later
     * runnable, for example one from a second splash-image load, sends code 14 again but neither
     * tracks nor opens the menu again.
     */
    private boolean launched = false, leadsSent = false;
    private Map<String, String> attributes = new HashMap<>();

    /**
     * X position of homeImage in pixels, read when its bounce ends; the three cloud drift
     * animations derive their offsets from it, and it stays 0 until then.
     */
    private float homeX;
    /**
     * Wraps a ReplyHandler and is the reply address for every sendServiceRequest from this
     * activity and for the free-trial request.
     */
    private Messenger serviceMessenger;
    /**
     * Both pairs open the same preferences file, named after the package, so keys written through
     * either pair are read by the other.
     */
    private SharedPreferences sharedPrefs, sharedPrefsCopy;
    private SharedPreferences.Editor prefsEditorCopy, prefsEditor;
    private AppInfoHelper appDetailsHelper;
    /**
     * The code most recently submitted, or the sample code; processAppDetails stores it under
     * preview_activity_preview_code only when it is non-empty, and the 402 broadcast carries it.
     */
    private String previewCode = "";
    /**
     * True when onCreate found no stored code; scheduleLaunch then also logs the preview-app
     * analytics event.
     */
    private boolean isFirstLaunch = false;
    /**
     * Set for the sample code, either from the demo button or when the stored code is the sample;
     * it keeps scheduleLaunch from registering an Intercom user.
     */
    private boolean isSampleApp = false;
    /**
     * Created on first need and reused; it is shown non-cancelable, so only the reply paths that
     * cancel or dismiss it take it away.
     */
    private ProgressDialog progressDialog;


    /**
     * Created on the main thread in onCreate with the no-argument Handler constructor, so every
     * service reply is handled on that thread and may touch views directly.
     */
    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches by reply code: 1 carries the answer to a request sent with code 1, 24
            // starts the launch timer, 42 goes to handleCustomerMessage, 60 opens the menu and 63
            // answers the free-trial form.
            switch (msg.what) {
                case 1:
                    handleResponse(msg);
                    break;
                case 24:
                    handleLaunchMessage(msg);
                    break;
                case 42:
                    handleCustomerMessage(msg);
                    break;
                case 60:
                    handleOpenMenu(msg);
                    break;
                case FREE_TRIAL_REQUEST:
                    // A refused request shows the server's answer (its message).
                    String answer = msg.getData().getString("RESPONSE", "");
                    try {
                        answer = new JSONObject(answer).optString("message", answer);
                    } catch (Exception e) {
                        // not JSON: shown as it came
                    }
                    // For example, a refused request whose RESPONSE is {"message":"Invalid phone"}
                    // shows Invalid phone, while a body that is not JSON is shown whole.
                    showMessage(msg.getData().getBoolean("REQUEST_STATUS") ? "Thank you, your request has been sent." : answer);
                    break;
                default:
                    // Any other code goes to the default Handler handling, which does nothing with
                    // it.
                    super.handleMessage(msg);
            }
        }
    }

    /** The reply code of the free-trial request (FreeTrialRequestHandler answers under it). */
    private static final int FREE_TRIAL_REQUEST = 63;

    /**
     * The expired-trial broadcast (custom.intent.action.FreeTrial) shows its message with a form
     * for the user's e-mail and phone; Send posts them with the preview code as a free-trial
     * request to the maker's server. The trial stays expired: nothing here opens the app.
     */
    private final BroadcastReceiver freeTrialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras gets an empty Bundle, so the dialog opens with a null
            // title and message instead of failing.
            showFreeTrialForm(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        }
    };

    /**
     * Builds the e-mail and phone fields in code and shows them in a dialog titled with the
     * broadcast's message and error_msg. params is the broadcast's own extras, so Send adds the
     * contact fields and app details to that bundle and posts all of it, including the preview
     * code the sender put there.
     */
    private void showFreeTrialForm(final Bundle params) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText emailText = new EditText(this);
        emailText.setId(R.id.email);
        emailText.setHint(R.string.email);
        final EditText phoneText = new EditText(this);
        phoneText.setId(R.id.phone_input);
        phoneText.setHint("Phone");
        form.addView(emailText);
        form.addView(phoneText);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(params.getString("message"))
                .setMessage(params.getString("error_msg"))
                .setView(form)
                .setPositiveButton("Send", (dialog, which) -> {
                    // The keys come from string resources, so renaming email or id_phone there
                    // changes the field names the request sends.
                    params.putString(getString(R.string.email), emailText.getText().toString().trim());
                    params.putString(getString(R.string.id_phone), phoneText.getText().toString().trim());
                    params.putString("app_details", appDetailsHelper.getAppDetails(getApplicationContext()).toString());
                    // The answer returns to ReplyHandler under FREE_TRIAL_REQUEST, where it is
                    // shown as a message.
                    new FreeTrialRequestHandler(FREE_TRIAL_REQUEST, serviceMessenger, getApplicationContext(), params).sendFreeTrialRequest();
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration at the start of onCreate, so each instance registers once
        // and unregisters once.
        unregisterReceiver(freeTrialReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_main);
        // Registered first in onCreate, because handleResponse and processAppDetails send this
        // action with sendBroadcast and this activity's receiver answers it with the form. On API
        // 33 and later the receiver is registered as not exported, so other apps cannot send to
        // it.
        IntentFilter freeTrialFilter = new IntentFilter("custom.intent.action.FreeTrial");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(freeTrialReceiver, freeTrialFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(freeTrialReceiver, freeTrialFilter);
        }
        // Must precede the preference checks below, which change the visibility of bottomLayout
        // and bodyLayout and start animations on the bound views.
        bindViews();

        // Marks the global app info as a preview app; scheduleLaunch checks this before
        // registering the Intercom user.
        AppGlobals.appInfo.setIs_preview_app(true);
        reviewImage = (ImageView) findViewById(R.id.review_main_imageView);
        progressBar = (DotProgressBar) findViewById(R.id.progressBarReview);
        backgroundLayout = (RelativeLayout) findViewById(R.id.preview_main_background);
        topBackgroundLayout = (RelativeLayout) findViewById(R.id.review_top_background);

        // serviceMessenger has to exist before any sendServiceRequest or free-trial request, since
        // both pass it as the reply address.
        serviceMessenger = new Messenger(new ReplyHandler());
        appDetailsHelper = AppInfoHelper.getInstance();
        sharedPrefsCopy = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditorCopy = sharedPrefsCopy.edit();
        sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();

        // With no stored code the intro animation plays and the input fields appear at its end;
        // with a stored code the input area is hidden at once and onServiceConnected later replays
        // the stored details.
        if (sharedPrefs != null) {
            String previewCode = sharedPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (TextUtils.isEmpty(previewCode)) {
                isFirstLaunch = true;
                startIntroAnimations();
            } else {
                topBackgroundLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            }
        }
        // Stored once, as whole seconds, the first time the key is missing; for example 5,250 ms
        // is stored as 5. A 402 reply clears all preferences, so the next onCreate stamps it
        // again.
        if (sharedPrefs.getLong("first_launch", -1) == -1) {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            prefsEditor.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis()));
            prefsEditor.commit();
        }

        // Read once here, then replaced by refreshPushToken when Play services report success.
        pushToken = appHelper.getPushToken();

        initTokenIfAvailable();

        // Must exist before any image load passes imageHolder.backgroundTarget or imageHolder.logoTarget.
        imageHolder = new ImageHolder();
        // A force-update message kept from an earlier 426 reply is shown again on every start
        // until the preferences are cleared.
        if (!TextUtils.isEmpty(sharedPrefs.getString(getString(R.string.preview_force_update), ""))) {
            showForceUpdate(sharedPrefs.getString(getString(R.string.preview_force_update), ""));
        }
        // submitCode is also reached from the keyboard Done action set in bindViews.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        // Any exception from starting the session is swallowed.
        initSession();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    /**
     * Runs the first-launch intro as a chain in which each animation's end starts the next: the
     * circle grows, dips to 90% and back, the home image bounces, then the company name and the
     * first cloud start together. The name's fade leads to the preview text and then to the code
     * field and both buttons; the first cloud's entry starts its endless drift and the second
     * cloud, which in turn starts the third. The listeners use animation fields assigned further
     * down, which works because the chain only starts at the last statement.
     */
    private void startIntroAnimations() {
        String densityBucket = getDensityBucket();
        // HDPI and XXHDPI hide the circle spacer text; every other bucket shows the whole spacer
        // layout instead.
        if (densityBucket.equalsIgnoreCase("HDPI") || densityBucket.equalsIgnoreCase("XXHDPI")) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        circleImage.setVisibility(View.VISIBLE);
        Animation circleScaleUp = AnimationUtils.loadAnimation(this, R.anim.anim_circle_scale_up);
        circleScaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(scaleDownAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Scales to 90% around the view's centre in 200 ms; fillAfter keeps the 90% size so
        // scaleUpAnimation, which starts at 0.9, continues without a jump.
        scaleDownAnimation = new ScaleAnimation(1f, 0.9f, 1f, .9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setFillAfter(true);

        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(scaleUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Mirrors scaleDownAnimation, from 0.9 back to full size; its end makes the home image
        // visible and starts its bounce.
        scaleUpAnimation = new ScaleAnimation(0.9f, 1f, .9f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setFillAfter(true);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        // Same fade resource as fadeInAnimation but a separate instance, because each instance
        // holds one listener and this one must reveal the input views rather than the preview
        // text.
        final Animation showText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        cloudOneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_one_left_in);
        // Overrides the resource duration with 300 ms; fillAfter keeps the cloud at its entry
        // position until the drift animation replaces it.
        cloudOneAnimation.setDuration(300);
        cloudOneAnimation.setFillAfter(true);
        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_two_right_in);
        cloudTwoAnimation.setDuration(300);
        cloudTwoAnimation.setFillAfter(true);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // homeX is read here, after the home bounce and before cloudOneAnimation starts,
                // so every cloud drift built later uses the settled position.
                homeX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneAnimation);
                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(showText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Three instances of one resource so the code field and the two buttons each run their own
        // animation.
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation slideDownAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation slideDownAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        showText.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.startAnimation(slideDownAnimation2);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.startAnimation(slideDownAnimation);
                demoAppButton.setVisibility(View.VISIBLE);
                demoAppButton.startAnimation(slideDownAnimation3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The endless drift replaces the entry animation on the first cloud; it is built
                // only now because it needs homeX.
                TranslateAnimation animation1 = createCloudOneMove();
                cloudOneImage.startAnimation(animation1);
                cloudTwoImage.startAnimation(cloudTwoAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_three_right_in);
        cloudThreeAnimation.setDuration(300);
        cloudThreeAnimation.setFillAfter(true);
        cloudTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation animation1 = createCloudTwoMove();
                cloudTwoImage.startAnimation(animation1);
                cloudThreeImage.startAnimation(cloudThreeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Only the third cloud is made visible here; the first two keep the visibility
                // they have in the layout.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation animation1 = createCloudThreeMove();
                cloudThreeImage.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts the chain; every field the listeners use has been assigned by now.
        circleImage.startAnimation(circleScaleUp);

    }

    private void initTokenIfAvailable() {
        // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) when the services are
        // usable; any other result keeps the token read in onCreate and skips device registration.
        int gsmR = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // 0: Google Play services are available
        if (gsmR == 0) {
            pushToken = refreshPushToken();
        }
    }

    /**
     * Rereads the push token and, if it is non-empty, registers the device with it and the device
     * id through RegisterDeviceTask; returns the token, which may be empty.
     */
    public String refreshPushToken() {
        pushToken = appHelper.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(getApplicationContext(), pushToken, appHelper.getDeviceId());
            registerDeviceTask.execute();
        }
        return pushToken;
    }

    /**
     * TranslateAnimation values are offsets from the view's laid-out position. With homeX 300 the
     * first cloud swings between 250 and 200 px every 2 s, reversing forever.
     */
    private TranslateAnimation createCloudOneMove() {
        TranslateAnimation anim = new TranslateAnimation(homeX - 50, homeX - 100, 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Negative offsets move the second cloud left; with homeX 300 it swings between -230 and -200
     * px.
     */
    private TranslateAnimation createCloudTwoMove() {
        TranslateAnimation anim = new TranslateAnimation(-(homeX - 70), -(homeX - 100), 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * With homeX 300 the third cloud swings between -320 and -280 px, a 40 px range whatever homeX
     * is.
     */
    private TranslateAnimation createCloudThreeMove() {
        TranslateAnimation anim = new TranslateAnimation(-(homeX + 20), -(homeX - 20), 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Halves both axes over duration ms, pivoting at the horizontal centre and at 1.1 times the
     * view's height, just below its bottom edge, so the view shrinks down toward that point;
     * fillAfter keeps the half size.
     */
    public ScaleAnimation createShrinkAnimation(int duration) {
        ScaleAnimation shrink = new ScaleAnimation(1f, .5f, 1f, .5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1.1f);
        shrink.setDuration(duration);
        shrink.setFillAfter(true);
        return shrink;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Lets Intercom handle a pending push message on each resume; any exception is printed
            // and the resume continues.
            Intercom.client().handlePushMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the intro views, applies density-specific tweaks and sets the code field and demo
     * button listeners. If any lookup or tweak throws, the remaining bindings and listeners are
     * skipped and the exception goes to ErrorReportTask.
     */
    private void bindViews() {
        try {
            circleImage = (ImageView) findViewById(R.id.preview_activity_circle_iv);
            homeImage = (ImageView) findViewById(R.id.preview_activity_home_iv);
            cloudOneImage = (ImageView) findViewById(R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = (ImageView) findViewById(R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = (ImageView) findViewById(R.id.preview_activity_cloud_three_iv);
            mobileImage = (ImageView) findViewById(R.id.preview_activity_mobile_iv);

            companyNameText = (TextView) findViewById(R.id.textview_companyname);
            previewAppText = (TextView) findViewById(R.id.textview_previewapp);
            demoAppButton = (Button) findViewById(R.id.button_demoapp);
            makeStoreText = (TextView) findViewById(R.id.textview_makestore);
            goMobileText = (TextView) findViewById(R.id.textview_gomobile);
            greatNewsText = (TextView) findViewById(R.id.textview_greatnews);
            loadingText = (TextView) findViewById(R.id.textview_loading);
            emptyHdpiText = (TextView) findViewById(R.id.textview_empty_hdpi);
            emptyText = (TextView) findViewById(R.id.textview_empty);
            emptyMobileText = (TextView) findViewById(R.id.textview_empty_mobile);
            emptyMobileIvText = (TextView) findViewById(R.id.textview_empty_mobile_iv);
            submitButton = (Button) findViewById(R.id.review_main_button);
            codeEditText = (EditText) findViewById(R.id.review_main_editText);
            bottomLayout = (LinearLayout) findViewById(R.id.bottom_linearlayout);
            subBottomLayout = (LinearLayout) findViewById(R.id.subbottom_linearlayout);
            companyNameLayout = (LinearLayout) findViewById(R.id.companyname_linearlayout);
            bodyLayout = (LinearLayout) findViewById(R.id.body_linearlayout);
            emptyLayout = (LinearLayout) findViewById(R.id.empty_linearlayout);
            emptyCircleText = (TextView) findViewById(R.id.textview_empty_circle);
            String density = getDensityBucket();
            if (density.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                // Layout params are in pixels, so on HDPI the circle becomes 260 by 260 px and the
                // home image 200 by 220 px.
                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;
                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (density.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }
            // Done submits like the button; returning false for other actions lets the field
            // handle them normally.
            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitCode();
                        return true;
                    }
                    return false;
                }
            });
            // Requests the fixed sample code without the empty check or keyboard hiding of
            // submitCode, and marks the session as the sample app.
            demoAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewCode = "plobalsampleapp";
                    isSampleApp = true;
                    requestApp(previewCode);
                }
            });
        } catch (Exception e) {
            new ErrorReportTask(this, e,
                    ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName());
        }

    }

    /**
     * Sends the code for lookup only when networkChecker reports a connection; the non-cancelable
     * dialog stays up until a reply path cancels it. The request goes out with code 1 and carries
     * app_details and ID, and its answer reaches handleResponse through ReplyHandler.
     */
    private void requestApp(String previewCode) {
        if (networkChecker.isConnected()) {
            storeString("is_first_launch", "is_first_launch");
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ReviewActivity.this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString("app_details", appDetailsHelper.getAppDetails(getApplicationContext()).toString());
            bundle.putString("ID", previewCode);
            sendServiceRequest(1, bundle);
            onRequestSent();
        } else {
            // Offline, nothing is stored or sent and only the check-internet message appears.
            showMessage(getString(R.string.check_internet));
        }
    }

    private void initSession() {
        try {
            appHelper.startSession();
        } catch (Exception e) {
        }
    }

    /**
     * Created in onCreate before any image load; onServiceConnected and showBrandingAndImages both
     * pass its targets.
     */
    private ImageHolder imageHolder;

    /**
     * Slides out the bottom layout, then the preview text, then the company name, one after
     * another, and finally calls animateHomeAndClouds. Each view's visibility is changed when its
     * animation ends so it stays hidden afterwards.
     */
    private void hideBottomViews() {
        Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_down_out);
        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_down_out);
        Animation animSlideDown2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_down_out);
        Animation animSlideDown4 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_down_out);
        bottomLayout.startAnimation(animSlideDown);
        // The listener is attached after startAnimation; this works because the end callback comes
        // later on the main thread.
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(animSlideDown2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animSlideDown2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(animSlideDown4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animSlideDown4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyNameText.setVisibility(View.INVISIBLE);
                animateHomeAndClouds();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves the circle, the home image and later the clouds down by fixed pixel amounts per
     * density, then bounces the home image, shrinks it and starts showBrandingAndImages. For XHDPI
     * the circle moves 130 px and the home 200 px, and 100 ms later all three clouds move 130 px.
     * LDPI and MDPI get no movement but still run the rest of the chain.
     */
    private void animateHomeAndClouds() {
        final Handler hd = new Handler();
        final String densityBucket = getDensityBucket();
        if (densityBucket.equalsIgnoreCase("XHDPI")) {
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (densityBucket.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        } else if (densityBucket.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);
        } else if (densityBucket.equalsIgnoreCase("XXHDPI")) {
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileIvText.setVisibility(View.VISIBLE);
        }
        // Runs 100 ms after the first moves, on the Handler created on the main thread.
        final Runnable r = new Runnable() {
            public void run() {

                if (densityBucket.equalsIgnoreCase("XHDPI")) {
                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (densityBucket.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                } else if (densityBucket.equalsIgnoreCase("XXHDPI")) {
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                } else if (densityBucket.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }
                final Animation animationBounceHome = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_home);
                homeImage.startAnimation(animationBounceHome);
                final Animation animationReduce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_circle);
                animationBounceHome.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A further 100 ms pause between the home bounce and the shrink, which
                        // shows the mobile image and ends in showBrandingAndImages.
                        final Handler hd = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                mobileImage.setVisibility(View.VISIBLE);
                                shrinkAnimation = createShrinkAnimation(200);
                                homeImage.startAnimation(shrinkAnimation);
                                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        makeStoreText.setVisibility(View.VISIBLE);
                                        showBrandingAndImages();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        };
                        hd.postDelayed(r, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        };
        hd.postDelayed(r, 100);
    }

    /**
     * Maps the exact densityDpi to a bucket name; only the five standard values match, so a device
     * at 440 or 560 dpi gets "Not perfect density". Callers compare these names
     * case-insensitively, so a new name here must be matched there too.
     */
    private String getDensityBucket() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;
        String densityBucket = "";
        switch (dens) {
            case DisplayMetrics.DENSITY_LOW:
                densityBucket = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBucket = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBucket = "XXHDPI";
                break;
            default:
                densityBucket = "Not perfect density";
                break;
        }
        return densityBucket;
    }

    /**
     * Fades in the branding texts one after another and, when the loading text has faded in, loads
     * the splash and logo images. The background target's callbacks, on success or failure, go to
     * onImagesLoaded, which schedules the launch.
     */
    private void showBrandingAndImages() {
        Animation brandingFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        Animation brandingFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        makeStoreText.startAnimation(brandingFadeIn);
        brandingFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(brandingFadeIn2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        final Animation brandingFadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        brandingFadeIn2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(brandingFadeIn3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        brandingFadeIn3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Splash and logo paths are read from AppGlobals.appInfo when this fade ends, and
                // the logo is requested only when showLogoOnSplash is "1".
                ImageLoader.with(ReviewActivity.this).load
                        (AppGlobals.appInfo.getSplash_path()).into(imageHolder.backgroundTarget);
                if (showLogoOnSplash.equals("1")) {
                    ImageLoader.with(ReviewActivity.this).load(AppGlobals.appInfo.getLogo_path()).into(imageHolder.logoTarget);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the status bar colour on API 21 and later and hides the toolbar on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.preview_main_color));
        }
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard first, then trims the field; for example "  ab12 " is sent as "ab12". A
     * blank field only shows "Please Enter Code". The is_first_launch flag is stored before the
     * network check, so it is stored even when offline, unlike in requestApp.
     */
    private void submitCode() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(codeEditText.getWindowToken(),
                0);
        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            previewCode = codeEditText.getText().toString().trim();
            storeString("is_first_launch", "is_first_launch");
            if (networkChecker.isConnected()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ReviewActivity.this);
                }
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appDetailsHelper.getAppDetails(getApplicationContext()).toString());
                bundle.putString("ID", previewCode);
                // Same request as requestApp: code 1 with app_details and ID, answered through
                // ReplyHandler into handleResponse.
                sendServiceRequest(1, bundle);
                onRequestSent();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else {
            showMessage("Please Enter Code");
        }
    }

    @Override
    public void sendServiceRequest(int msg, Bundle data) {
        // Every request of this activity goes out with serviceMessenger so its reply comes back to
        // ReplyHandler.
        sendServiceRequest(msg, data, serviceMessenger);
    }

    /**
     * On success, processAppDetails parses and stores the answer; if stored client details exist
     * afterwards, the outro animation begins, which ends in the image load and the launch.
     * processAppDetails catches Exception itself, so this catch covers mainly the check and the
     * animation start. On failure the body is parsed for status and error: 402 with error 1 clears
     * the preferences and triggers the free-trial form, anything else shows app-not-found only
     * when no details are stored, and an unparsable body shows the base-URL failure message.
     */
    private void handleResponse(Message msg) {
        Bundle data = msg.getData();
        boolean requestStatus = data.getBoolean("REQUEST_STATUS");
        String response = data.getString("RESPONSE", "");
        if (requestStatus) {
            try {
                processAppDetails(response, true);
                if (!TextUtils.isEmpty(sharedPrefs.getString(getResources().getString(R.string.review_client_details), ""))) {
                    hideBottomViews();
                }
            } catch (Exception e) {
                ErrorReportTask errorReportTask = new ErrorReportTask(this, e,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                        getClass().getSimpleName());
                errorReportTask.execute();
                showMessage(getString(R.string.unexpected_error));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        } else {
            try {
                JSONObject responseObject = new JSONObject(response);
                int error = responseObject.getInt("error");
                int status = responseObject.getInt("status");
                // Same handling as the 402 branch of processAppDetails: every key in the
                // preferences file is cleared, the expired flag is set, and a broadcast with
                // message, error_msg, an empty error_code and the current previewCode reaches
                // freeTrialReceiver.
                if (status == 402 && error == 1) {
                    prefsEditor.clear();
                    prefsEditor.commit();
                    AppGlobals.appInfo.setIs_free_trial_expired(true);
                    String strMessage = responseObject.getString("message");
                    String strSubMessage = responseObject.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", strMessage);
                    intent.putExtra("error_msg", strSubMessage);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);
                } else {
                    // With stored details present, a refused answer shows nothing.
                    if (TextUtils.isEmpty(sharedPrefs.getString(getString(R.string.review_client_details), ""))) {
                        showMessage(getString(R.string.msg_app_not_found));
                    }
                }
            } catch (Exception e) {
                showMessage(getString(R.string.base_url_failure));
                new ErrorReportTask(this, e,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                        getClass().getSimpleName());
            }
            // Cancelled after every failure path, including a parse error.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    private void handleLaunchMessage(Message msg) {
        // The message contents are not read; code 24 only starts the 1.2 s launch timer.
        scheduleLaunch();
    }

    /**
     * isUpdateAvailable is true for a fresh server answer and false for a replay of stored
     * details; only a replay calls AppGlobals.applyAppDetails, and only a fresh answer updates the
     * stored copy. The dialog is cancelled first on every path. Branches follow status and error:
     * 200/0 accepts the app, 426/1 forces an update, 402/1 ends the trial, 404/1 or 200/1 announce
     * maintenance, and anything else shows error_msg. A missing error or status key throws
     * JSONException, caught at the end and shown as the base-URL failure.
     */
    private void processAppDetails(String response, boolean isUpdateAvailable) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (!TextUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                int error = object.getInt("error");
                int status = object.getInt("status");
                if (status == 200 && error == 0) {
                    AppGlobals.appInfo.setIs_free_trial_expired(false);
                    // The field is empty when no code was submitted in this instance, as after an
                    // onServiceConnected replay, so the code already stored is not overwritten
                    // then.
                    if (!TextUtils.isEmpty(previewCode)) {
                        prefsEditor.putString(getString(R.string.preview_activity_preview_code), previewCode);
                    }
                    prefsEditor.commit();
                    JSONObject jsonObject = object.getJSONObject("app");
                    if (!isUpdateAvailable) {
                        AppGlobals.applyAppDetails(jsonObject);
                    }
                    Bundle bundle = new Bundle();
                    // An empty customer_account sends request 42; a value equal to the disabled
                    // string sends request 23 only when a user is logged in; any other value sends
                    // nothing.
                    if (TextUtils.isEmpty(AppGlobals.appInfo.getCustomer_account())) {
                        sendServiceRequest(42, bundle);
                    } else if (AppGlobals.appInfo.getCustomer_account().equals(getString(R.string.disabled))) {
                        if (AppGlobals.appInfo.getCustomer_account().equals(getString(R.string.disabled)) && Utility.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                            sendServiceRequest(23, null);
                        }
                    }
                    // Stays true when modified_date is absent, when it differs from the stored
                    // one, or on a cached replay. In each of those cases
                    // appHelper.refreshData runs. For example, stored "X" and received "X"
                    // skips both the write and the refresh.
                    boolean isAppModified = true;
                    if (isUpdateAvailable) {
                        if (jsonObject.has("modified_date")) {
                            String date = jsonObject.getString("modified_date");
                            if (date.equals(sharedPrefs.getString("modified_date", ""))) {
                                isAppModified = false;
                            } else {
                                prefsEditor.putString(getString(R.string.review_client_details), response);
                                prefsEditor.putString("modified_date", date);
                                prefsEditor.commit();
                                Intent intent1 = new Intent("init_update_broadcast");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                            }
                        } else {
                            prefsEditor.putString(getString(R.string.review_client_details), response);
                            prefsEditor.commit();
                            Intent intent1 = new Intent("init_update_broadcast");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        }
                    }
                    if (isAppModified) {
                        appHelper.refreshData();
                    }
                    JSONObject themeObject = jsonObject.getJSONObject("theme_json");
                    if (themeObject.has("show_logo_on_splash")) {
                        showLogoOnSplash = themeObject.getString("show_logo_on_splash");
                    }
                    // The LimeSpot data is fetched again only when the token is empty or the
                    // stored LIMESPOTEXPIRE_DATE, in milliseconds, is not after now. A missing
                    // expiry reads as 0 and so always counts as expired; for example token "t"
                    // with expiry 0 is fetched again.
                    if (AppGlobals.LimeSpot.enabled) {
                        long currentTime = System.currentTimeMillis();
                        long expireTime = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
                        boolean isExpired = true;
                        if (!TextUtils.isEmpty(AppGlobals.LimeSpot.token) && currentTime < expireTime) {
                            isExpired = false;
                        }
                        if (isExpired) {
                            // isRequestRunning is global and set before subscribing, so
                            // overlapping calls start at most one fetch; onResult and onError
                            // clear it.
                            if (!AppGlobals.LimeSpot.isRequestRunning) {
                                AppGlobals.LimeSpot.isRequestRunning = true;
                                LimeSpotService limeSpot = new LimeSpotService(getApplicationContext());
                                // The fetch runs on the io scheduler and callbacks arrive on the
                                // main thread, so onResult can broadcast without switching
                                // threads.
                                limeSpot.fetchData().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                                    @Override
                                    public void onNext(Object o) {
                                        onResult((Bundle) o);
                                    }

                                    public void onResult(Bundle mBundle) {
                                        AppGlobals.LimeSpot.isRequestRunning = false;
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ReviewActivity.this).sendBroadcast(intent);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        AppGlobals.LimeSpot.isRequestRunning = false;
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                    }
                                });
                            }
                        }
                    }
                    // A dependency_json without ecomm or platform throws here and lands in the
                    // catch, after the earlier steps have already taken effect.
                    if (jsonObject.has("dependency_json")) {
                        JSONObject dependencyObject = jsonObject.getJSONObject("dependency_json");
                        JSONObject ecommerceObject = dependencyObject.getJSONObject("ecomm");
                        String platform = ecommerceObject.getString("platform");
                        AppGlobals.appInfo.setPlatform(platform);
                        appDetailsHelper.updateEcommerce(getApplicationContext(), ecommerceObject, false);
                    }
                } else if (status == 426 && error == 1) {
                    // A null or absent message skips both storing and showing the force update.
                    if (!object.isNull("message")) {
                        String strMessage = object.getString("message");
                        prefsEditor.putString(getString(R.string.preview_force_update), strMessage);
                        prefsEditor.commit();
                        showForceUpdate(strMessage);
                    }
                } else if (status == 402 && error == 1) {
                    prefsEditor.clear();
                    prefsEditor.commit();
                    AppGlobals.appInfo.setIs_free_trial_expired(true);
                    String strMessage = object.getString("message");
                    String strSubMessage = object.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", strMessage);
                    intent.putExtra("error_msg", strSubMessage);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);
                } else if ((status == 404 || status == 200) && error == 1) {
                    String message = object.getString("message");
                    Intent intent = new Intent("force_maintenance_broadcast");
                    intent.putExtra("extra_details", message);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    showMessage(object.getString("error_msg"));
                }
            } else {
                // No response: fall back to the stored app details
                String previousDetails = sharedPrefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(previousDetails)) {
                    // The stored string is non-empty, so the replay parses it and cannot come back
                    // through this branch.
                    processAppDetails(previousDetails, false);
                } else {
                    showMessage(getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            showMessage(getString(R.string.base_url_failure));
            new ErrorReportTask(this, e,
                    ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName());
        }
    }

    private void handleOpenMenu(Message msg) {
        try {
            // Code 60 is requested by scheduleLaunch when the selected currency has a zero rate,
            // so the menu opens only after the service answers; any exception while opening is
            // swallowed.
            openMainMenu();
        } catch (Exception e) {
        }
    }

    private void handleCustomerMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean response = bundle.getBoolean("REQUEST_STATUS");
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this, e,
                    ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * If client details are stored, replays them as a non-update, loads splash and logo, hides all
     * input views, shows the waiting dialog and re-requests the stored code with code 1 so the
     * service can return fresher details. Without stored details nothing happens here and the
     * intro screen stays.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {

        if (!TextUtils.isEmpty(sharedPrefs.getString(getString(R.string.review_client_details), ""))) {
            // The replay must come before the logo check below, since it sets showLogoOnSplash
            // from the stored theme.
            processAppDetails(sharedPrefs.getString(getString(R.string.review_client_details), ""), false);
            // The background load leads through onImagesLoaded to scheduleLaunch, and a successful
            // fresh reply can lead there again through the outro chain; leadsSent lets only the
            // first runnable open the menu.
            ImageLoader.with(this).load
                    (AppGlobals.appInfo.getSplash_path()).into(imageHolder.backgroundTarget);
            if (showLogoOnSplash.equals("1")) {
                ImageLoader.with(this).load(AppGlobals.appInfo.getLogo_path()).into(imageHolder.logoTarget);
            }
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            topBackgroundLayout.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ReviewActivity.this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read into a local, so the previewCode field keeps its earlier value, normally empty
            // on this path.
            String previewCode = sharedPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(previewCode)) {
                if (previewCode.equals("plobalsampleapp")) {
                    isSampleApp = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("app_details",
                        appDetailsHelper.getAppDetails(this).toString());
                bundle.putString("ID", previewCode);
                sendServiceRequest(1, bundle);
            }
        }
    }

    /**
     * After 1.2 s, sends code 14, then, once per activity and only when the trial is not expired,
     * records the lead and opens the menu. When the platform equals shopify, ignoring case, it
     * tracks an event labelled like "A+Shopify+Shop+7" for name Shop and client id 7. An expired
     * trial sends code 14 and opens nothing.
     */
    private void scheduleLaunch() {
        final Handler hd = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Code 14 goes out every time a runnable fires, even after leadsSent is set.
                sendServiceRequest(14, null);
                if (!leadsSent && !AppGlobals.appInfo.is_free_trial_expired()) {
                    leadsSent = true;
                    try {
                        if (!TextUtils.isEmpty(AppGlobals.appInfo.getPlatform()) && AppGlobals.appInfo.getPlatform().equalsIgnoreCase("shopify")) {
                            appHelper.trackEvent(getString(R.string.platform_leads),
                                    getString(R.string.action_preview_click),
                                    "A+Shopify+" + AppGlobals.appInfo.getName() + "+" +
                                            AppGlobals.appInfo.getClient_id(), 0L, "AppViewed-S");
                            // Intercom registration is limited to preview apps that are not the
                            // sample; isFirstLaunch further limits the analytics event to starts
                            // that found no stored code.
                            if (AppGlobals.appInfo.is_preview_app() && !isSampleApp) {
                                registerIntercomUser();
                                if (isFirstLaunch) {
                                    JSONObject jsonObject = new JSONObject();
                                    String intercomAttributeName = getString(R.string.tag_analytics_preview_app);
                                    jsonObject.put(getString(R.string.tag_analytics_feature_name), intercomAttributeName);
                                    jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                                    HashMap<String, Object> intercomMap = new HashMap<String, Object>();
                                    intercomMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                                    appHelper.logAnalyticsEvent(intercomMap, jsonObject);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ErrorReportTask errorReportTask = new ErrorReportTask(ReviewActivity.this, e,
                                ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                                getClass().getSimpleName());
                        errorReportTask.execute();
                    }
                    // A selected currency with rate exactly 0.0 requests code 60 and leaves the
                    // menu to handleOpenMenu; a null currency or any other rate opens it now.
                    // Exceptions here are outside the try above.
                    if (AppGlobals.appInfo.getSelectedCurrency() != null &&
                            AppGlobals.appInfo.getSelectedCurrency().getRate() == 0.0d) {
                        Bundle bundle = new Bundle();
                        sendServiceRequest(60, bundle);
                    } else {
                        openMainMenu();
                    }
                }

            }
        };
        hd.postDelayed(r, 1200);
    }

    /**
     * Sends code 61 before leaving, then starts MainMenuTypeSeven when menu_type is "7" in any
     * case and MainMenuTypeThree for anything else, including an empty type. Both get the start
     * feature's JSON, fade in, and finish this activity so Back does not return here.
     */
    private void openMainMenu() {
        sendServiceRequest(61, null);
        if (!TextUtils.isEmpty(AppGlobals.appInfo.getMenu_type()) && AppGlobals.appInfo.getMenu_type().equalsIgnoreCase("7")) {
            Intent i = new Intent(ReviewActivity.this, MainMenuTypeSeven.class);
            i.putExtra("feature_json", appHelper.getFeatureJson(AppGlobals.appInfo.getStart_feature()));
            startActivity(i);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        } else {
            Intent i = new Intent(ReviewActivity.this, MainMenuTypeThree.class);
            i.putExtra("feature_json", appHelper.getFeatureJson(AppGlobals.appInfo.getStart_feature()));
            startActivity(i);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        }
    }

    /**
     * Needs a client id; without one nothing is registered. Uses the Intercom user id with the
     * e-mail when both are present and the client id alone otherwise, then shows the launcher,
     * pads it by the top_margin_50 dimension and sends the push token if one can be read.
     */
    private void registerIntercomUser() {
        try {
            if (!TextUtils.isEmpty(AppGlobals.appInfo.getClient_id())) {
                if (!TextUtils.isEmpty(AppGlobals.appInfo.getEmail()) && !TextUtils.isEmpty(AppGlobals.appInfo.getIntercom_user_id())) {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppGlobals.appInfo.getIntercom_user_id()).withEmail(AppGlobals.appInfo.getEmail()));
                } else {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppGlobals.appInfo.getClient_id()));
                }
                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
                Intercom.client().setBottomPadding((int) getResources().getDimension(R.dimen.top_margin_50));
                // The token from onCreate may be empty, so it is read again before sending.
                if (TextUtils.isEmpty(pushToken)) {
                    pushToken = appHelper.getPushToken();
                }
                if (!TextUtils.isEmpty(pushToken)) {
                    IntercomPushClient intercomPushClient = new IntercomPushClient();
                    intercomPushClient.sendTokenToIntercom(getApplication(), pushToken);
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ReviewActivity.this, e,
                    ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so Back does not finish this activity;
        // it stays in its task behind the launcher.
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    private void onRequestSent() {

    }

    /**
     * Keeps the loaded bitmaps. Both backgroundTarget callbacks shown, for a Bitmap and for onBitmapFailed, call
     * onImagesLoaded, while logoTarget only places the logo and never triggers the launch.
     */
    private class ImageHolder {
        /**
         * Stays null until a successful background load, and onImagesLoaded then keeps the
         * layout's existing background.
         */
        private Bitmap background = null;
        private Bitmap logo = null;
        private Target backgroundTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageHolder.this.background = bitmap;
                onImagesLoaded();
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                // A failed background load still leads to the launch, just without a new
                // background.
                onImagesLoaded();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };
        private Target logoTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageHolder.this.logo = bitmap;
                // The logo is shown only when showLogoOnSplash is still "1" when it arrives;
                // otherwise the image view is hidden.
                if (ImageHolder.this.logo != null) {
                    if (showLogoOnSplash.equals("1")) {
                        reviewImage.setVisibility(View.VISIBLE);
                        reviewImage.setImageBitmap(ImageHolder.this.logo);
                    } else {
                        reviewImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }
        };

        /**
         * Switches the screen to its loading state by hiding every input view and showing the dot
         * progress bar, sets the background if one loaded, dismisses the dialog and schedules the
         * launch. It runs once per background load, so each load schedules a launch, and leadsSent
         * limits the menu opening to the first.
         */
        public void onImagesLoaded() {
            topBackgroundLayout.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (background != null) {
                BitmapDrawable backgroundDrawable = new BitmapDrawable(background);
                topBackgroundLayout.setBackground(backgroundDrawable);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            scheduleLaunch();
        }
    }


}
