/*
 * Builds a plain splash screen in code, then waits for the service binding before sending request
 * 1. The reply comes back on the main looper through ReplyHandler into handleAppDetails.
 * Separately, the receiver registered in onCreate can halt the screen at any time. Both paths go
 * through stopWith, whose stopped flag makes handleAppDetails drop any reply that arrives after
 * the screen was halted. The receiver lives from onCreate to onDestroy, and the static isActive
 * and instance fields expose whether a splash is currently alive.
 */
package com.zalvevik.app713744883.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvevik.app713744883.R;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppGlobals;

/**
 * The launcher. Once the service is bound it asks for the app's details (request 1). A 200/0
 * reply registers the device (request 61, as the preview start does) and opens the main menu of
 * the configured type ("7": drawer, else tabs), handing it the launch intent's data and extras
 * (links from outside). A 402/1 reply means the free trial has expired: its message is shown and
 * the menu is not opened. Forced updates and maintenance arrive as local broadcasts from the init
 * request.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set true in onCreate and cleared in onDestroy.
     */
    public static boolean isActive;
    /**
     * The most recently created splash. onDestroy clears it only while it still points at the one
     * being destroyed, so tearing down an older instance cannot wipe a newer one.
     */
    private static SplashActivity instance;

    // Named, not referenced, so the launcher does not depend on the screens' classes.
    private static final String MENU_TYPE_SEVEN = "com.zalvevik.app713744883.MainMenuTypeSeven";
    /**
     * Opened for every menu type other than "7", including a null or empty one.
     */
    private static final String MENU_TYPE_THREE = "com.zalvevik.app713744883.MainMenuTypeThree";
    private static final String MAINTENANCE = "com.zalvevik.app713744883.activities.ForceMaintenanceActivity";

    /**
     * Wraps ReplyHandler and is passed along with request 1 so the service can answer this
     * activity.
     */
    private Messenger replyMessenger;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Latches true once stopWith runs. After that every service reply is ignored, so a late
     * success cannot open the menu over an update, maintenance or error message.
     */
    private boolean stopped;

    public static SplashActivity getInstance() {
        return instance;
    }

    /**
     * Both actions first halt the splash so a pending reply is dropped. Maintenance then hands the
     * broadcast's details to the maintenance screen and closes the splash, while an update is
     * shown in place by showForceUpdate.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String details = intent.getStringExtra("extra_details");
            if ("force_update_broadcast".equals(intent.getAction())) {
                stopWith(null);
                showForceUpdate(details);
            } else if ("force_maintenance_broadcast".equals(intent.getAction())) {
                stopWith(null);
                Intent maintenance = new Intent();
                maintenance.setClassName(SplashActivity.this, MAINTENANCE);
                maintenance.putExtra("extra_details", details);
                startActivity(maintenance);
                finish();
            }
        }
    };

    /**
     * Bound to the main looper so handleAppDetails can touch views. Message code 1 is the reply to
     * request 1, and any other code gets the default handling.
     */
    private class ReplyHandler extends Handler {
        ReplyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handleAppDetails(msg.getData());
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isActive = true;
        // Created here, before the service connects, because onServiceConnected sends it with the
        // request.
        replyMessenger = new Messenger(new ReplyHandler());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(this);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        root.addView(name);
        root.addView(progressBar);
        root.addView(messageView);
        setContentView(root);

        // Registered before any request is sent, so the force broadcasts are already being
        // listened for when the init request runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction("force_update_broadcast");
        filter.addAction("force_maintenance_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(initReceiver, filter);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Marks this launch as not a preview before asking for the details.
        AppGlobals.appInfo.setIs_preview_app(false);
        sendServiceRequest(1, new Bundle(), replyMessenger);
    }

    /**
     * Only the status/error pair decides the outcome: 200/0 opens the menu, 402/1 shows the trial
     * message, and 426, 404/1 or 200/1 only hide the spinner. Any other pair shows an error. A
     * missing or empty RESPONSE fails JSON parsing and ends in the catch, while {} parses to
     * status 0 and takes the last branch.
     */
    private void handleAppDetails(Bundle data) {
        if (stopped) {
            return;
        }
        String response = data.getString("RESPONSE", "");
        try {
            JSONObject object = new JSONObject(response);
            int status = object.optInt("status");
            int error = object.optInt("error");
            if (status == 200 && error == 0) {
                AppGlobals.appInfo.setIs_free_trial_expired(false);
                openMainMenu();
            } else if (status == 402 && error == 1) {
                AppGlobals.appInfo.setIs_free_trial_expired(true);
                // message and error_msg are joined by a newline and stopWith trims the result. For
                // example, a missing message turns "\nX" into just "X".
                stopWith(object.optString("message") + "\n" + object.optString("error_msg"));
            } else if (status == 426 || ((status == 404 || status == 200) && error == 1)) {
                // Handled by the force-update or maintenance broadcast.
                progressBar.setVisibility(android.view.View.GONE);
            } else {
                // The base URL failure string is used only when error_msg is absent. For example,
                // {"status":500} shows that string.
                stopWith(object.optString("error_msg", getString(R.string.base_url_failure)));
            }
        } catch (Exception e) {
            stopWith(getString(R.string.base_url_failure));
        }
    }

    private void openMainMenu() {
        // Only "7", in any letter case, picks the drawer. Null, "" or "3" pick the tab menu.
        String menuType = AppGlobals.appConfig.getMenu_type();
        Intent intent = new Intent();
        intent.setClassName(this, !TextUtils.isEmpty(menuType) && menuType.equalsIgnoreCase("7") ? MENU_TYPE_SEVEN : MENU_TYPE_THREE);
        // A link or push that started the launcher goes on to the menu's deep-link code.
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        sendServiceRequest(61, null);
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
        // Finishing removes the splash from the back stack, so Back from the menu does not return
        // to it.
        finish();
    }

    /**
     * Halts the splash by setting the latch and hiding the spinner, then shows the message trimmed
     * when it is not null. The broadcast paths pass null, which leaves the current text as it is.
     */
    private void stopWith(String message) {
        stopped = true;
        progressBar.setVisibility(android.view.View.GONE);
        if (message != null) {
            messageView.setText(message.trim());
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initReceiver);
        isActive = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
