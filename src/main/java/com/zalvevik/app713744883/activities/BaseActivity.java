package com.zalvevik.app713744883.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvevik.app713744883.R;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import privaza.android.baselib.b.AppHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.CartManager;

/**
 * Base of the app's screens. It binds to ShopifyService for the activity's lifetime and calls
 * onServiceConnected once bound. Requests go to the service as Messages whose what is the request
 * code; the service answers on the replyTo Messenger. Requests sent before the binding completes
 * are kept and sent once it does.
 */
public class BaseActivity extends AppCompatActivity {

    /** Named, not referenced, so this class does not depend on the service's own classes. */
    private static final String SERVICE_CLASS = "com.zalvevik.app713744883.services.ShopifyService";

    protected SharedPreferences sharedPreferences;
    protected AppHelper appHelper;
    protected NetworkChecker networkChecker;
    protected CompositeDisposable disposables = new CompositeDisposable();

    // Views of the shared custom toolbar (layout custom_toolbar); null when the layout has none.
    protected Toolbar toolbar;
    protected TextView titleView;
    protected ImageView backIcon;
    protected View searchIconView;
    protected TextView cartEditText;
    protected TextView cartCountView;
    protected View cartIconView;
    protected View footerBar;

    protected boolean isCheckoutScreen;

    private Messenger serviceMessenger;
    private boolean bound;
    private final ArrayList<Message> pendingRequests = new ArrayList<>();
    private AlertDialog loadingDialog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            ArrayList<Message> queued = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
            for (Message msg : queued) {
                send(msg);
            }
            BaseActivity.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        appHelper = AppHelper.getInstance(this);
        networkChecker = NetworkChecker.getInstance(this);
        Intent intent = new Intent();
        intent.setClassName(this, SERVICE_CLASS);
        bound = bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLiveStreams();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        serviceMessenger = null;
        disposables.clear();
        hideLoadingState();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindToolbarViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindToolbarViews();
    }

    private void bindToolbarViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.textview_title);
        backIcon = findViewById(R.id.imageView_navigation_view);
        searchIconView = findViewById(R.id.imageView_search_view);
        cartEditText = findViewById(R.id.cart_edit_custom_menu_textView);
        cartCountView = findViewById(R.id.cart_count);
        cartIconView = findViewById(R.id.cart_icon_layout);
        // The tab bar at the bottom of the tab menu.
        footerBar = findViewById(R.id.sliding_tabs);
    }

    /** Called once the service is bound; subclasses send their first requests here. */
    protected void onServiceConnected(ComponentName name, IBinder service) {
    }

    /** Sends a request without a reply target; subclasses override it to pass their Messenger. */
    public void sendServiceRequest(int code, Bundle data) {
        sendServiceRequest(code, data, null);
    }

    public void sendServiceRequest(int code, Bundle data, Messenger replyTo) {
        Message msg = Message.obtain(null, code);
        msg.setData(data != null ? data : new Bundle());
        msg.replyTo = replyTo;
        if (serviceMessenger == null) {
            pendingRequests.add(msg);
        } else {
            send(msg);
        }
    }

    private void send(Message msg) {
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setToolbarTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            setTitle(title);
        }
    }

    public void showMessage(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A dialog with one OK button; finishOnOk closes the screen after it. */
    public void showAlertDialog(String message, final boolean finishOnOk, final DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onClick(dialog, which);
                        }
                        if (finishOnOk) {
                            finish();
                        }
                    }
                }).show();
    }

    /** The app must be updated: the dialog cannot be dismissed and opens the store listing. */
    public void showForceUpdate(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        finish();
                    }
                }).show();
    }

    public void performHaptic(View view, int feedbackConstant) {
        if (view != null) {
            view.performHapticFeedback(feedbackConstant);
        }
    }

    /** Whether touch feedback (vibration) is on in the device's settings. */
    public boolean isHapticEnabled() {
        return android.provider.Settings.System.getInt(getContentResolver(),
                android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return CartManager.getInstance(this).getCartItems();
    }

    public void showLoadingState() {
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.please_wait)
                    .setCancelable(false)
                    .create();
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingState() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Redraws the toolbar actions (cart count, edit, search) after the screen's state changed. */
    public void refreshScreen() {
        invalidateOptionsMenu();
    }

    public void storeString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void storeBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getStoredString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean getStoredBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    // Hooks the screens override; each does nothing here.

    protected void onScreenReady() {
    }

    protected void onScreenResumed() {
    }

    public void onBackStackChanged() {
    }

    public void handlePrimaryAction() {
    }

    protected void handleSecondaryAction() {
    }

    /** Called on every resume; the live-stream list reloads its streams here. */
    protected void loadLiveStreams() {
    }
}
